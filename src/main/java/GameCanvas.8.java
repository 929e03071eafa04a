import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Game canvas: tower, missile and enemy-hit logic. Positions are fixed point, shifted by 8.
public final class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private boolean paused = false;
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
    private static boolean drawEnabled = true;
    private static int centerX;
    private static long frameDelay = 60L;
    private static int missileCount = 0;
    private static int comboCount3 = 0;
    private static int bombCount = 0;
    private static final int[] barWidths = { 40, 80 };
    private static byte phase = 0;
    private Image[] bulletImages;
    private byte direction;
    private Image[] enemyImages;
    private int barX;
    private static final byte[] animFrames = { 1, 2, 3, 4, 5, 6, 7 };
    private int sfxDur;
    private int pickupTimer;
    private int explosionTimer;
    private int accuracy;
    private int comboTimer;
    public static Ship player;
    private Enemy[] enemies2;
    /**
     * Group members hold indexes into this array, not into enemies2.
     */
    private Unit[] activeEffects;
    private Bullet[] bullets;
    /**
     * updateMissiles reads field x of each entry as its state. Only 2 is tested, and a hit sets it
     * to 3.
     */
    private HpBar[] enemies;
    private Arena arena;
    private Collider collider;


    private void updateTower(boolean checkHits, int i) {
        // Every path in each inner switch returns, so no outer case falls through into the next
        // kind's handling. Any new path must also end in a return.
        switch (this.bullets[i].kind) {
            case 0:
            case 1:
            case 4:
            case 5:

                switch (this.bullets[i].state) {
                    case 1: {

                        return;
                    }
                    case 2: {

                        if (checkHits) {
                            towerAttack(i);
                            return;
                        }
                        return;
                    }
                    case 3: {

                        // In state 3 the bullet is freed only when frame reaches frameCount() - 1.
                        // A one-frame animation is therefore freed on the first check.
                        if (this.bullets[i].frame == this.bullets[i].frameCount() - 1) {
                            this.bullets[i].state = 0;
                            this.bullets[i].active = false;
                        }

                        return;
                    }
                    default: {
                        return;
                    }
                }
            case 2:

                switch (this.bullets[i].state) {
                    case 1: {
                        Bullet bullet = this.bullets[i];
                        // State 1 counts spawnTimer down once per call. At 0 or below, the variant
                        // picks the launch angle and moves the bullet to state 2, so a timer of 3
                        // launches on the third call. A variant not listed stays in state 1 while
                        // its timer keeps falling.
                        bullet.spawnTimer = bullet.spawnTimer - 1;
                        if (this.bullets[i].spawnTimer <= 0) {
                            switch (this.bullets[i].variant) {
                                case 0: {
                                    this.bullets[i].setAngle(270);
                                    this.bullets[i].state = 2;
                                    return;
                                }
                                case 1: {
                                    this.bullets[i].setAngle(90);
                                    this.bullets[i].state = 2;
                                    return;
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    case 2: {
                        if (checkHits) {
                            towerAttack(i);
                            return;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            case 3:

                switch (this.bullets[i].state) {
                    case 1: {
                        Bullet bullet = this.bullets[i];
                        bullet.spawnTimer = bullet.spawnTimer - 1;
                        if (this.bullets[i].spawnTimer <= 0) {
                            switch (this.bullets[i].variant) {
                                case 0: {
                                    this.bullets[i].setAngle(270);
                                    // Variant 0 aims at the first live enemy, in array order,
                                    // whose pixel x is at or left of the arena's middle. Variant 1
                                    // takes the first one right of it. With width 240 the split is
                                    // at 120, so an enemy at fixedX 30720 (120 px) counts as left.
                                    // Aiming happens only when checkHits is set. With no match,
                                    // the straight 270 launch stands.
                                    this.bullets[i].setDirection(0);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int i2 = 0; i2 < this.enemies2.length; i2++) {
                                            if (this.enemies2[i2].state != 0 && (this.enemies2[i2].fixedX >> 8) <= (this.arena.width >> 1)) {
                                                aimTowerAtEnemy(i, i2);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                }
                                case 1: {
                                    this.bullets[i].setAngle(270);
                                    this.bullets[i].setDirection(0);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int i3 = 0; i3 < this.enemies2.length; i3++) {
                                            if (this.enemies2[i3].state != 0 && (this.enemies2[i3].fixedX >> 8) > (this.arena.width >> 1)) {
                                                aimTowerAtEnemy(i, i3);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    case 2: {
                        if (checkHits) {
                            towerAttack(i);
                            return;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            case 6:

                switch (this.bullets[i].state) {
                    case 1: {
                        Bullet bullet = this.bullets[i];
                        bullet.spawnTimer = bullet.spawnTimer - 1;
                        if (this.bullets[i].spawnTimer <= 0) {
                            switch (this.bullets[i].variant) {
                                case 0: {
                                    // The six variants fan out in pairs around 270, at plus and
                                    // minus 10, 20 and 30.
                                    this.bullets[i].setAngle(260);
                                    this.bullets[i].state = 2;
                                    return;
                                }
                                case 1: {
                                    this.bullets[i].setAngle(280);
                                    this.bullets[i].state = 2;
                                    return;
                                }
                                case 2: {
                                    this.bullets[i].setAngle(250);
                                    this.bullets[i].state = 2;
                                    return;
                                }
                                case 3: {
                                    this.bullets[i].setAngle(290);
                                    this.bullets[i].state = 2;
                                    return;
                                }
                                case 4: {
                                    this.bullets[i].setAngle(240);
                                    this.bullets[i].state = 2;
                                    return;
                                }
                                case 5: {
                                    this.bullets[i].setAngle(300);
                                    this.bullets[i].state = 2;
                                    return;
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    case 2: {
                        if (checkHits) {
                            towerAttack(i);
                            return;
                        }
                        return;
                    }
                    case 3: {
                        if (this.bullets[i].frame == this.bullets[i].frameCount() - 1) {
                            this.bullets[i].state = 0;
                            this.bullets[i].active = false;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            case 7:
                switch (this.bullets[i].state) {
                    case 1:
                        Bullet bullet = this.bullets[i];
                        bullet.spawnTimer = bullet.spawnTimer - 1;
                        if (this.bullets[i].spawnTimer <= 0) {
                            switch (this.bullets[i].variant) {
                                case 0:
                                    // This is the same fan as kind 6 in a different order. Each
                                    // launch then homes on the first live enemy on its side:
                                    // angles above 270 pick the right half and angles below 270
                                    // pick the left half. moveTowerTo keeps sprite direction 0
                                    // rather than choosing one from the slope.
                                    this.bullets[i].setAngle(280);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int i4 = 0; i4 < this.enemies2.length; i4++) {
                                            if (this.enemies2[i4].state != 0 && (this.enemies2[i4].fixedX >> 8) > (this.arena.width >> 1)) {
                                                moveTowerTo(i, i4);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                case 1:
                                    this.bullets[i].setAngle(260);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int i5 = 0; i5 < this.enemies2.length; i5++) {
                                            if (this.enemies2[i5].state != 0 && (this.enemies2[i5].fixedX >> 8) <= (this.arena.width >> 1)) {
                                                moveTowerTo(i, i5);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                case 2:
                                    this.bullets[i].setAngle(290);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int i6 = 0; i6 < this.enemies2.length; i6++) {
                                            if (this.enemies2[i6].state != 0 && (this.enemies2[i6].fixedX >> 8) > (this.arena.width >> 1)) {
                                                moveTowerTo(i, i6);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                case 3:
                                    this.bullets[i].setAngle(250);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int i7 = 0; i7 < this.enemies2.length; i7++) {
                                            if (this.enemies2[i7].state != 0 && (this.enemies2[i7].fixedX >> 8) <= (this.arena.width >> 1)) {
                                                moveTowerTo(i, i7);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                case 4:
                                    this.bullets[i].setAngle(300);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int i8 = 0; i8 < this.enemies2.length; i8++) {
                                            if (this.enemies2[i8].state != 0 && (this.enemies2[i8].fixedX >> 8) > (this.arena.width >> 1)) {
                                                moveTowerTo(i, i8);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                case 5:
                                    this.bullets[i].setAngle(240);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int i9 = 0; i9 < this.enemies2.length; i9++) {
                                            if (this.enemies2[i9].state != 0 && (this.enemies2[i9].fixedX >> 8) <= (this.arena.width >> 1)) {
                                                moveTowerTo(i, i9);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    case 2:
                        if (checkHits) {
                            towerAttack(i);
                            return;
                        }
                        return;
                    case 3:
                        if (this.bullets[i].frame == this.bullets[i].frameCount() - 1) {
                            this.bullets[i].state = 0;
                            this.bullets[i].active = false;
                        }
                        return;
                    default:
                        return;

                }

        }
    }

    private void updateAllTowers() {
        for (int length = this.bullets.length - 1; length >= 0; length--) {
            // A bullet in a non-zero state that still intersects the collider is stepped. Every
            // other bullet is set to state 0 and inactive, which frees one as soon as it leaves
            // the collider. The loop runs from the last index down.
            if (this.bullets[length].state != 0 && this.collider.intersects(this.bullets[length].fixedX >> 8, this.bullets[length].fixedY >> 8, this.bullets[length].IMAGE_WIDTH, this.bullets[length].IMAGE_HEIGHT, this.bullets[length].IMAGE_HEIGHT)) {
                this.bullets[length].reset();
                this.bullets[length].advance();
                this.bullets[length].update();
                // Tower logic runs after the bullet's own per-frame calls, so its state checks and
                // hit tests see what those calls leave behind.
                updateTower(true, length);

            } else {
                this.bullets[length].state = 0;
                this.bullets[length].active = false;

            }

        }
    }

    private void aimTowerAtEnemy(int i, int i2) {
        this.bullets[i].target = i2;
        // The step from MathUtil.directionTo works on the fixed-point positions. It is multiplied
        // by the bullet's direction field before translate. The target recorded above is the one
        // the y comparison below reads.
        int[] step = MathUtil.directionTo(this.bullets[i].fixedX, this.bullets[i].fixedY, this.enemies2[i2].fixedX, this.enemies2[i2].fixedY);
        this.bullets[i].translate(this.bullets[i].direction * step[0], this.bullets[i].direction * step[1]);
        if (this.bullets[i].range == 0) {
            this.bullets[i].range = 1;
        }
        // sprite direction is chosen from the path slope, scaled by 256
        int i3 = (this.bullets[i].progress * 256) / this.bullets[i].range;
        int i4 = 0;
        if (this.bullets[i].fixedY > this.enemies2[this.bullets[i].target].fixedY) {
            // These bands apply when the bullet's fixedY is greater than the target's. Any slope
            // no band catches leaves direction 0. An exact slope of 0 also gives 0 in this branch,
            // while the other branch maps it to 2.
            if (i3 < -1207 && i3 > 394) {
                i4 = 0;
            } else if (i3 >= -1207 && i3 <= -166) {
                i4 = 1;
            } else if (i3 >= 54 && i3 <= 394) {
                i4 = 7;
            } else if (i3 > 0 && i3 < 54) {
                i4 = 6;
            } else if (i3 < 0 && i3 > -166) {
                i4 = 2;
            }
        } else if (this.bullets[i].fixedY <= this.enemies2[this.bullets[i].target].fixedY) {
            // Here the bullet's fixedY is at or below the target's, and the bands map to
            // directions 2 through 6. Slopes above 394 or below -1207 leave direction 0.
            if (i3 >= 0 && i3 < 54) {
                i4 = 2;
            } else if (i3 >= 54 && i3 <= 394) {
                i4 = 3;
            } else if (i3 > 394 && i3 < -1207) {
                i4 = 4;
            } else if (i3 >= -1207 && i3 <= -166) {
                i4 = 5;
            } else if (i3 > -166 && i3 <= 0) {
                i4 = 6;
            }
        }
        this.bullets[i].setDirection(i4);
    }

    private void moveTowerTo(int i, int i2) {
        this.bullets[i].target = i2;
        int[] step = MathUtil.directionTo(this.bullets[i].fixedX, this.bullets[i].fixedY, this.enemies2[i2].fixedX, this.enemies2[i2].fixedY);
        this.bullets[i].translate(this.bullets[i].direction * step[0], this.bullets[i].direction * step[1]);
        // This range guard matches aimTowerAtEnemy, although nothing in this method divides by
        // range.
        if (this.bullets[i].range == 0) {
            this.bullets[i].range = 1;
        }
        this.bullets[i].setDirection(0);
    }

    private void towerAttack(int i) {
        for (int length = this.enemies2.length - 1; length >= 0; length--) {
            if (this.enemies2[length].alive) {
                // A grouped enemy is hit only through its members in activeEffects, and the enemy
                // itself is never tested. If grouped is set but isGroup is not, nothing is tested.
                // An ungrouped enemy in state 6 is skipped.
                if (this.enemies2[length].grouped) {
                    if (this.enemies2[length].isGroup) {
                        for (int i2 = 0; i2 < this.enemies2[length].members.length; i2++) {
                            int member = this.enemies2[length].members[i2];
                            // The scan does not stop after a hit. One bullet can damage several
                            // members and enemies in a single call, even after finishTowerAttack
                            // has moved it out of state 2.
                            if (this.bullets[i].collidesWith(this.activeEffects[member], this.activeEffects[member].fixedX >> 8, this.activeEffects[member].fixedY >> 8, 1, this.bullets[i].fixedX >> 8, this.bullets[i].fixedY >> 8, 1, 1)) {
                                // explosionTimer adds the bullet's damage field, while the target
                                // loses the bullet's power field. The two values are separate.
                                this.explosionTimer += this.bullets[i].damage;
                                this.activeEffects[member].takeDamage(this.bullets[i].power);
                                finishTowerAttack(i);
                                if (this.activeEffects[member].health <= 0) {
                                    this.activeEffects[member].alive = false;
                                    this.activeEffects[member].state = 3;
                                    spawnSoldier((byte) 0, (byte) this.activeEffects[member].strength, this.activeEffects[member].fixedX >> 8, this.activeEffects[member].fixedY >> 8, 0, 0);
                                    // grouped ends false only when every member is in state 3. The
                                    // first member not in state 3 sets it true and ends this scan.
                                    for (int i3 = 0; i3 < this.enemies2[length].members.length; i3++) {
                                        if (this.activeEffects[this.enemies2[length].members[i3]].state != 3) {
                                            this.enemies2[length].grouped = true;
                                            break;
                                        } else {
                                            if (this.enemies2[length].groupType == 6) {
                                                this.enemies2[length].resetState();
                                                this.enemies2[length].state = 2;
                                            }

                                            this.enemies2[length].grouped = false;
                                        }
                                    }
                                }

                            }

                        }

                    }
                } else if (this.enemies2[length].state != 6) {
                    if (this.bullets[i].collidesWith(this.enemies2[length], this.enemies2[length].fixedX >> 8, this.enemies2[length].fixedY >> 8, 1, this.bullets[i].fixedX >> 8, this.bullets[i].fixedY >> 8, 1, 1)) {
                        this.explosionTimer += this.bullets[i].damage;
                        this.enemies2[length].takeDamage(this.bullets[i].power);
                        finishTowerAttack(i);
                        if (this.enemies2[length].hitPoints <= 0) {
                            onEnemyKilled(length);

                        }
                        switch (this.enemies2[length].typeId) {
                            case 38:
                            case 39:
                            case 40:
                            case 41:
                                // For types 38 to 41, a hit on an even counter bumps it to odd and
                                // copies frame into state. A later hit sees the odd counter and
                                // skips this, so counter 2 becomes 3 once. The cast selects the
                                // state field declared on Actor, which is a separate field if
                                // Enemy declares its own.
                                if (this.enemies2[length].counter % 2 == 0) {
                                    this.enemies2[length].setCounter(this.enemies2[length].counter + 1);
                                    ((Actor) this.enemies2[length]).state = this.enemies2[length].frame;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
            }
        }
    }

    private void finishTowerAttack(int i) {
        // Kinds 0, 1, 4 and 5 stop in place and enter state 3, where updateTower frees them on
        // their last animation frame. Kind 1 uses direction 9 and the others use 1. Kinds 2, 3, 6
        // and 7 call spawnSoldier at the hit point and are freed at once. Any other kind is left
        // unchanged.
        switch (this.bullets[i].kind) {
            case 0:
                this.bullets[i].state = 3;
                this.bullets[i].clearVelocity();
                this.bullets[i].setDirection(1);
                return;
            case 1:
                this.bullets[i].state = 3;
                this.bullets[i].clearVelocity();
                this.bullets[i].setDirection(9);
                return;
            case 2:
            case 3:
            case 6:
            case 7:
                spawnSoldier((byte) 0, (byte) 0, this.bullets[i].fixedX >> 8, this.bullets[i].fixedY >> 8, 0, 0);
                this.bullets[i].active = false;
                this.bullets[i].state = 0;

                return;
            case 4:
                this.bullets[i].state = 3;
                this.bullets[i].clearVelocity();
                this.bullets[i].setDirection(1);

                return;
            case 5:
                this.bullets[i].state = 3;
                this.bullets[i].clearVelocity();
                this.bullets[i].setDirection(1);


                return;
            default:
                return;

        }
    }

    private void updateMissiles() {
        for (int i = 0; i < this.enemies.length; i++) {
            // Field x serves as each entry's state. Only entries with x equal to 2 that are
            // visible are tested against enemies.
            switch (this.enemies[i].x) {
                case 2:

                    if (this.enemies[i].visible) {
                        for (int length = this.enemies2.length - 1; length >= 0; length--) {
                            if (this.enemies2[length].alive) {
                                if (this.enemies2[length].grouped) {

                                    for (int i2 = 0; i2 < this.enemies2[length].members.length; i2++) {
                                        int member = this.enemies2[length].members[i2];
                                        // Unlike towerAttack, this scan tests only members that
                                        // are still alive.
                                        if (this.activeEffects[member].alive) {
                                            if (this.activeEffects[member].overlaps(this.activeEffects[member].fixedX >> 8, this.activeEffects[member].fixedY >> 8, this.enemies[i].xFixed >> 8, this.enemies[i].yFixed >> 8, this.enemies[i].width, this.enemies[i].height)) {
                                                // A hit pins yFixed to the target's fixedY and sets
                                                // height to the pixel gap to the player less 10.
                                                // With player fixedY 51200 (200 px) and target
                                                // fixedY 25600 (100 px), height becomes 90. The scan
                                                // continues after x becomes 3, so later targets are
                                                // tested against the new yFixed and height.
                                                this.explosionTimer += this.enemies[i].lastY;
                                                this.activeEffects[member].takeDamage(this.enemies[i].lastX);
                                                this.enemies[i].yFixed = this.activeEffects[member].fixedY;
                                                this.enemies[i].height = ((player.fixedY - this.activeEffects[member].fixedY) >> 8) - 10;
                                                this.enemies[i].x = 3;
                                                if (this.activeEffects[member].health <= 0) {
                                                    this.activeEffects[member].alive = false;
                                                    this.activeEffects[member].state = 3;
                                                    spawnSoldier((byte) 0, (byte) this.activeEffects[member].strength, this.activeEffects[member].fixedX >> 8, this.activeEffects[member].fixedY >> 8, 0, 0);
                                                    for (int i3 = 0; i3 < this.enemies2[length].members.length; i3++) {
                                                        if (this.activeEffects[this.enemies2[length].members[i3]].state != 3) {
                                                            this.enemies2[length].grouped = true;
                                                            break;
                                                        } else {
                                                            if (this.enemies2[length].groupType == 6) {
                                                                this.enemies2[length].resetState();
                                                                this.enemies2[length].state = 2;
                                                            }

                                                            this.enemies2[length].grouped = false;
                                                        }
                                                    }
                                                }

                                            }

                                        }

                                    }

                                } else if (this.enemies2[length].alive && this.enemies2[length].state != 6) {
                                    if (this.enemies2[length].overlaps(this.enemies2[length].fixedX >> 8, this.enemies2[length].fixedY >> 8, this.enemies[i].xFixed >> 8, this.enemies[i].yFixed >> 8, this.enemies[i].width, this.enemies[i].height)) {
                                        this.explosionTimer += this.enemies[i].lastY;
                                        this.enemies2[length].takeDamage(this.enemies[i].lastX);
                                        this.enemies[i].yFixed = this.enemies2[length].fixedY;
                                        this.enemies[i].height = ((player.fixedY - this.enemies2[length].fixedY) >> 8) - 10;
                                        this.enemies[i].x = 3;
                                        if (this.enemies2[length].hitPoints <= 0) {
                                            onEnemyKilled(length);

                                        }

                                    }

                                }

                            }

                        }

                    }


                    break;
                default:

                    break;

            }

        }

    }

    private void onEnemyKilled(int i) {
        // A killed group clears every member directly, without the per-member spawnSoldier calls
        // that single member deaths get.
        if (this.enemies2[i].isGroup) {
            for (int i2 = 0; i2 < this.enemies2[i].members.length; i2++) {
                this.activeEffects[this.enemies2[i].members[i2]].state = 0;
                this.activeEffects[this.enemies2[i].members[i2]].alive = false;

            }

        }
        // Types 38 to 41 stay alive. They get a new mode, direction 135 or 45, turnCount 0 and
        // state 6, which every hit test skips. All other types are freed and call spawnSoldier
        // with their kind at their pixel position.
        switch (this.enemies2[i].typeId) {
            case 38:
                this.enemies2[i].setMode(10);
                this.enemies2[i].setDirection(135);
                this.enemies2[i].turnCount = 0;
                this.enemies2[i].state = 6;
                break;
            case 39:
                this.enemies2[i].setMode(0);
                this.enemies2[i].setDirection(45);
                this.enemies2[i].turnCount = 0;
                this.enemies2[i].state = 6;
                break;
            case 40:
                this.enemies2[i].setMode(0);
                this.enemies2[i].setDirection(135);
                this.enemies2[i].turnCount = 0;
                this.enemies2[i].state = 6;
                break;
            case 41:
                this.enemies2[i].setMode(0);
                this.enemies2[i].setDirection(45);
                this.enemies2[i].turnCount = 0;
                this.enemies2[i].state = 6;
                break;
            default:
                this.enemies2[i].state = 0;
                this.enemies2[i].alive = false;
                spawnSoldier((byte) 0, (byte) this.enemies2[i].kind, this.enemies2[i].fixedX >> 8, this.enemies2[i].fixedY >> 8, 0, 0);
                break;
        }
        // This runs once per kill, including types 38 to 41, because their state 6 keeps them from
        // being hit again.
        this.accuracy++;
        this.comboTimer += this.enemies2[i].score;
        // A shotType of -1 means no drop. Otherwise a roll from MathUtil.randomBetween(0, 1000)
        // must fall below dropChance, so a larger dropChance drops more often.
        if (this.enemies2[i].shotType != -1) {
            Enemy enemy = this.enemies2[i];
            if (MathUtil.randomBetween(0, 1000) < enemy.dropChance) {
                spawnSpark(this.enemies2[i].shotType, this.enemies2[i].fixedX >> 8, this.enemies2[i].fixedY >> 8);
            }

        }

    }


}
