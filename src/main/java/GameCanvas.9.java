import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Positions are 8-bit fixed point, so fixedX >> 8 is the pixel; 2560 is pixel 10. Pools are
 * scanned for a free slot, and a spawn is dropped silently when its pool is full.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private boolean paused = false;
    private static boolean soundEnabled = true;
    private static boolean drawEnabled = true;
    private static boolean vibroEnabled = true;
    private static int screenWidth;
    private static int screenHeight;
    private static int centerX;
    private static int centerY;
    private static long frameDelay = 60L;
    private static int weaponTimer = 0;
    private static int targetWidth = 0;
    private static int randomDelay = 0;
    private static int maxWidth = 0;
    private static boolean firstStart = true;
    private boolean fireHeld = false;
    private boolean bombHeld = false;
    private static final int[] speedSteps = {40, 80};
    private static byte phase = 0;
    private Image[] backgroundImages;
    private int viewX;
    private int viewY;
    private Image[] iconImages;
    private Soldier[] soldiers;
    private byte[] recordData;
    private static final byte[] stageOrder = {1, 2, 3, 4, 5, 6, 7};
    private String[] texts;
    private int selectedItem;
    private int itemCount;
    private int firstVisible;
    private int scrollOffset;
    private int textWidth;
    private int textHeight;
    private int lineCount;
    private static final int[][] transitions = {{4, 1, 2, 1}, {5, 0, 3, 0}, {0, 3, 4, 3}, {1, 2, 5, 2}, {2, 5, 0, 5},
            {3, 4, 1, 4}};
    public static int coins = 0;
    public static Ship player;
    private Enemy[] enemies2;
    private Unit[] activeEffects;
    private Beam[] enemies;
    private Bullet[] bulletTemplates;
    private Bullet[] bullets2;
    private Beam[] enemyWeapons;
    private Beam[] enemyGroups;
    private Soldier[] bosses;
    private Soldier[] bossBullets;
    private Spark[] bonuses;
    private Spark[] bonusPool;
    private int menuTimer;
    private Arena arena;
    private Collider collider;

    private void bounceHorizontal(final int index) {
        if (enemies2[index].state != 1 && enemies2[index].state != 6) {
            // Reverses at half a width from either screen edge, and units in state 1 or 6 are left
            // alone. This uses screenWidth, while steerWithinBounds uses arena.width.
            if (enemies2[index].fixedX >> 8 >= screenWidth - (enemies2[index].width >> 1)) {
                enemies2[index].setAngle(180);
            }
            if (enemies2[index].fixedX >> 8 <= 0 + (enemies2[index].width >> 1)) {
                enemies2[index].setAngle(0);
            }
        }
    }

    private void steerWithinBounds(final int index) {
        if (enemies2[index].state != 1 && enemies2[index].state != 6) {
            // Every 50th tick, a unit at least half its height below the top gets a random heading
            // of 90 times 0–3 plus 30 or 60, for example 90·1 + 30·2 = 150. No clamping is done on
            // those ticks.
            if (enemies2[index].counter % 50 == 0) {
                if (enemies2[index].fixedY >> 8 >= 0 + (enemies2[index].height >> 1)) {
                    enemies2[index].setAngle(90 * MathUtil.random(0, 3) + 30 * MathUtil.random(1, 2));
                    return;
                }
            } else {
                // On the other ticks the unit is stepped back inside one step at a time, with its
                // velocity turned inward.
                if ((enemies2[index].fixedX >> 8) - (enemies2[index].width >> 1) <= 0) {
                    while ((enemies2[index].fixedX >> 8) - (enemies2[index].width >> 1) <= 0) {
                        if (enemies2[index].velocityX < 0) {
                            enemies2[index].setVelocity(-enemies2[index].velocityX, enemies2[index].velocityY);
                        }
                        enemies2[index].translate(1, 0);
                    }
                    enemies2[index].setVelocity(-enemies2[index].velocityX, enemies2[index].velocityY);
                }
                if ((enemies2[index].fixedY >> 8) - (enemies2[index].height >> 1) <= 0) {
                    while ((enemies2[index].fixedY >> 8) - (enemies2[index].height >> 1) <= 0) {
                        if (enemies2[index].velocityY < 0) {
                            enemies2[index].setVelocity(enemies2[index].velocityX, -enemies2[index].velocityY);
                        }
                        enemies2[index].translate(0, 1);
                    }
                }
                if ((enemies2[index].fixedX >> 8) + (enemies2[index].width >> 1) >= arena.width) {
                    while ((enemies2[index].fixedX >> 8) + (enemies2[index].width >> 1) >= arena.width) {
                        if (enemies2[index].velocityX > 0) {
                            enemies2[index].setVelocity(-enemies2[index].velocityX, enemies2[index].velocityY);
                        }
                        enemies2[index].translate(-1, 0);
                    }
                }
                // The lower limit is half the arena height, so these units stay in the upper half.
                if ((enemies2[index].fixedY >> 8) + (enemies2[index].height >> 1) >= arena.height >> 1) {
                    while ((enemies2[index].fixedY >> 8) + (enemies2[index].height >> 1) >= arena.height >> 1) {
                        if (enemies2[index].velocityY > 0) {
                            enemies2[index].setVelocity(enemies2[index].velocityX, -enemies2[index].velocityY);
                        }
                        enemies2[index].translate(0, -1);
                    }
                }
            }
        }
    }

    private void setUnitState(int index, final byte kind, final byte variant, final int timer, final int reloadTicks) {
        enemies2[index].state = 4;
        enemies2[index].setKind(variant);
        enemies2[index].frameIndex = 0;
        enemies2[index].timer = timer;
        enemies2[index].reloadTicks = reloadTicks;
    }

    private void updateUnits() {
        for (int i = activeEffects.length - 1; i >= 0; i--) {
            switch (activeEffects[i].state) {
                case 1:
                    activeEffects[i].attackTimer++;
                    // gold is read as the index of the owning enemy in enemies2, and score as the
                    // index into that enemy's stepX and stepY tables.
                    int j = activeEffects[i].gold;
                    int k;
                    (activeEffects[i]).offsetX = (enemies2[j].fixedX >> 8) + enemies2[j].stepX[activeEffects[i].score] << 8;
                    (activeEffects[i]).offsetY = (enemies2[j].fixedY >> 8) + enemies2[j].stepY[activeEffects[i].score] << 8;
                    activeEffects[i].update();
                    if (activeEffects[i].alive) {
                        for (k = 0; k < 1; k++) {
                            // armorBonus must not be zero, or the modulo throws
                            // ArithmeticException. With 20 the volley fires when attackTimer is
                            // 20, 40, 60 and so on.
                            if ((activeEffects[i]).attackTimer % (activeEffects[i]).armorBonus == 0) {
                                fireVolleyDup((activeEffects[i]).speed, (activeEffects[i]).damageBonus, (activeEffects[i]).offsetX, (activeEffects[i]).offsetY);
                            }
                        }
                    } else {
                        // Fires once at each tick listed in equipment, using the pattern at the
                        // same position in equipmentLevels, so equipmentLevels must be at least as
                        // long as equipment.
                        for (k = 0; k < (activeEffects[i]).equipment.length; k++) {
                            if ((activeEffects[i]).attackTimer == (activeEffects[i]).equipment[k]) {
                                fireVolleyDup((activeEffects[i]).speed, (activeEffects[i]).equipmentLevels[k], (activeEffects[i]).offsetX, (activeEffects[i]).offsetY);
                            }
                        }
                    }
                    if ((activeEffects[i]).level == 2) {
                        // The keypad codes map to applyDelta indices clockwise from up: 2→0, 3→1,
                        // 6→2, 9→3, 8→4, 7→5, 4→6, 1→7. 5 is never returned, so default does
                        // nothing.
                        switch (computeDirection((player.fixedX >> 8) - (enemies2[j].fixedX >> 8), (player.fixedY >> 8) - (enemies2[j].fixedY >> 8))) {
                            case 1:
                                activeEffects[i].applyDelta(7);
                                break;
                            case 2:
                                activeEffects[i].applyDelta(0);
                                break;
                            case 3:
                                activeEffects[i].applyDelta(1);
                                break;
                            case 4:
                                activeEffects[i].applyDelta(6);
                                break;
                            case 6:
                                activeEffects[i].applyDelta(2);
                                break;
                            case 7:
                                activeEffects[i].applyDelta(5);
                                break;
                            case 8:
                                activeEffects[i].applyDelta(4);
                                break;
                            case 9:
                                activeEffects[i].applyDelta(3);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Returns a keypad-style direction: 1 2 3 / 4 _ 6 / 7 8 9 (2 is up, 8 is down).
    private static byte computeDirection(final int dX, final int dY) {
        // ratio is dY times 256 over dX, so the sectors split at slopes 92/256 ≈ 0.36 and 706/256
        // ≈ 2.76. For example, dX 10 and dY 10 give 256, which is 9 (down-right), and dX -10 with
        // dY -10 gives 1 (up-left).
        int ratio;
        if (dX != 0) {
            ratio = (dY << 8) / dX;
            if (dY > 0) {
                if (ratio > 0 && ratio <= 92) {
                    return 6;
                }
                if (ratio > 92 && ratio <= 706) {
                    return 9;
                }
                if (ratio > 706) {
                    return 8;
                }
                if (ratio < -706) {
                    return 8;
                }
                if (ratio >= -706 && ratio <= -92) {
                    return 7;
                }
                if (ratio > -92 && ratio < 0) {
                    return 4;
                }

            } else if (dY >= 0) {
                if (dX > 0) {
                    return 6;
                }
                return 4;
            } else {
                if (ratio > 0 && ratio <= 92) {
                    return 4;
                }
                if (ratio > 92 && ratio <= 706) {
                    return 1;
                }
                if (ratio > 706) {
                    return 2;
                }
                if (ratio < -706) {
                    return 2;
                }
                if (ratio >= -706 && ratio <= -92) {
                    return 3;
                }
                if (ratio > -92 && ratio < 0) {
                    return 6;
                }
            }
            return 9;
        }
        // With dX zero the result is vertical; when dY is also zero (same point) it counts as
        // down, 8.
        if (dY >= 0) {
            return 8;
        }
        return 2;
    }

    /**
     * Patterns 0–5 fire fixed spreads: 90; 60 and 120; 45, 90 and 135; five from 70 to 110 in
     * steps of 10; eight every 45 degrees; twelve every 30 degrees. Pattern 6 aims at the player,
     * and unknown patterns spawn nothing. Bullets beyond the free slots are dropped.
     */
    private void fireVolley(final short weaponType, final short pattern, int spawnX, int spawnY) {
        switch (pattern) {
            case 0:
                spawnBullet(weaponType, (byte) 0, spawnX, spawnY, 90);
                break;

            case 1:
                for (int i = 0; i < 2; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, 60 + i * 60);
                }

                break;

            case 2:
                for (int i = 0; i < 3; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, 45 + i * 45);
                }

                break;

            case 3:
                for (int i = 0; i < 5; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, 70 + i * 10);
                }

                break;

            case 4:
                for (int i = 0; i < 8; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, i * 45);
                }
                break;

            case 5:
                for (int i = 0; i < 12; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, i * 30);
                }
                break;

            case 6:
                int[] directionVector = MathUtil.directionTo(spawnX, spawnY, player.fixedX, player.fixedY);
                spawnBulletVector(weaponType, (byte) 0, spawnX, spawnY, directionVector[0], directionVector[1]);
                break;
        }
    }

    /**
     * Same patterns and angles as fireVolley; this is the one used by the units in updateUnits.
     */
    private void fireVolleyDup(final short weaponType, final short pattern, int spawnX, int spawnY) {
        switch (pattern) {
            case 0:
                spawnBullet(weaponType, (byte) 0, spawnX, spawnY, 90);
                break;

            case 1:
                for (int i = 0; i < 2; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, 60 + i * 60);
                }

                break;

            case 2:
                for (int i = 0; i < 3; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, 45 + i * 45);
                }

                break;

            case 3:
                for (int i = 0; i < 5; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, 70 + i * 10);
                }

                break;

            case 4:
                for (int i = 0; i < 8; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, i * 45);
                }

                break;

            case 5:
                for (int i = 0; i < 12; i++) {
                    spawnBullet(weaponType, (byte) 0, spawnX, spawnY, i * 30);
                }

                break;

            case 6:
                int[] directionVector = MathUtil.directionTo(spawnX, spawnY, player.fixedX, player.fixedY);
                spawnBulletVector(weaponType, (byte) 0, spawnX, spawnY, directionVector[0], directionVector[1]);
                break;
        }
    }

    /**
     * Takes the highest-index free slot (state 0) and marks it in flight (state 2); when none is
     * free the shot is lost. templateIndex must be a valid index into bulletTemplates.
     */
    private void spawnBullet(final short templateIndex, final byte kind, int x, int y, final int angle) {
        for (int i = bullets2.length - 1; i >= 0; i--) {
            if (bullets2[i].state == 0) {
                bullets2[i].copyFrom(bulletTemplates[templateIndex]);
                bullets2[i].group = bulletTemplates[templateIndex].group;
                bullets2[i].flags = bulletTemplates[templateIndex].flags;
                bullets2[i].setPosition(x, y);
                bullets2[i].translate(bulletTemplates[templateIndex].speed * MathUtil.cos(angle), bulletTemplates[templateIndex].speed * MathUtil.sin(angle));
                bullets2[i].setKind(0);
                bullets2[i].state = 2;
                bullets2[i].active = true;
                break;
            }
        }
    }

    private void spawnBulletVector(final short templateIndex, final byte kind, final int x, final int y, final int dX, final int dY) {
        for (int i = bullets2.length - 1; i >= 0; i--) {
            if (bullets2[i].state == 0) {
                bullets2[i].copyFrom(bulletTemplates[templateIndex]);
                bullets2[i].group = bulletTemplates[templateIndex].group;
                bullets2[i].flags = bulletTemplates[templateIndex].flags;
                bullets2[i].setPosition(x, y);
                bullets2[i].translate(bulletTemplates[templateIndex].speed * dX, bulletTemplates[templateIndex].speed * dY);
                bullets2[i].setKind(0);
                bullets2[i].state = 2;
                bullets2[i].active = true;
                break;
            }
        }
    }

    private void updateBullets() {
        for (int i = bullets2.length - 1; i >= 0; i--) {
            // A bullet is kept only while collider.check accepts its box. Otherwise the slot is
            // reset to free, as is every empty slot.
            if (bullets2[i].state != 0 && collider.check(bullets2[i].fixedX >> 8, bullets2[i].fixedY >> 8, bullets2[i].width, bullets2[i].height, 0)) {
                switch (bullets2[i].state) {
                    case 2:
                        bullets2[i].move();
                        bullets2[i].update();
                        // Hits are ignored while player.firing is set; updateSoldiers clears it
                        // when the type 2, flagB 2 effect ends.
                        if (player.targetable && !player.firing && bullets2[i].hitTest(player, player.fixedX >> 8, player.fixedY >> 8, 1, bullets2[i].fixedX >> 8, bullets2[i].fixedY >> 8, 1, 1)) {
                            // While shielded, damage drains menuTimer instead of health. Once it
                            // reaches zero, the shield soldier whose slot spawnSoldier stored in
                            // player.ammoSlot is freed.
                            if (player.shielded) {
                                menuTimer -= bullets2[i].damage;
                                if (menuTimer <= 0) {
                                    bossBullets[player.ammoSlot].flagC = 0;
                                    (bossBullets[player.ammoSlot]).active = false;
                                    player.shielded = false;
                                }
                            } else {
                                player.takeDamage(bullets2[i].damage);
                            }
                            updatePlayerState();
                            bullets2[i].active = false;
                            bullets2[i].state = 0;
                            if (player.health <= 0) {
                                player.level = 3;
                                enemies[0].visible = false;
                                player.shotCount = 0;
                                player.setDirection(90);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Skips the reset below for bullets still in play.
                continue;
            }
            bullets2[i].state = 0;
            bullets2[i].active = false;
        }
    }

    /**
     * Claims the highest free beam slot (x == 0) and marks it active with x = 2. deltaX is kept as
     * the enemies2 index the beam follows, deltaY and length as fixed-point x and y offsets from
     * it, and damage as the lifetime in frames. Nothing spawns when no slot is free.
     */
    private void spawnHazard(final short groupIndex, final int deltaX, final int deltaY, final int length, final int damage) {
        for (int i = enemyGroups.length - 1; i >= 0; i--) {
            if ((enemyGroups[i]).x == 0) {
                // Take the look of the beam from the first template
                Beam beam = enemyGroups[i];
                Beam template = enemyWeapons[0];
                beam.sprite = template.sprite;
                // A fresh colour array, so later changes to this beam's rgb do not reach the
                // template.
                beam.rgb = new int[3];
                beam.rgb[0] = template.rgb[0];
                beam.rgb[1] = template.rgb[1];
                beam.rgb[2] = template.rgb[2];
                beam.width = template.width;
                beam.frames = template.frames;
                beam.lastX = template.lastX;
                beam.flashTicks = template.flashTicks;
                beam.looping = template.looping;
                beam.frameOrder = template.frameOrder;
                beam.frameIndex = 0;
                beam.hpTotal = 0;
                enemyGroups[i].speed = deltaX;
                enemyGroups[i].phase = deltaY;
                enemyGroups[i].frameDelay = length;
                enemyGroups[i].hpTotal = damage;
                enemyGroups[i].x = 2;
                enemyGroups[i].visible = true;
                break;
            }
        }
    }

    private void updateHazards() {
        for (int i = 0; i < enemyGroups.length; i++) {
            switch (enemyGroups[i].x) {
                case 2:
                    enemyGroups[i].hpTotal--;
                    // width << 7 is half the width in fixed point, which centres the beam on its
                    // anchor: width 16 gives 2048, that is 8 pixels.
                    enemyGroups[i].xFixed = (enemies2[enemyGroups[i].speed].fixedX) + enemyGroups[i].phase - (enemyGroups[i].width << 7);
                    enemyGroups[i].yFixed = (enemies2[enemyGroups[i].speed].fixedY) + enemyGroups[i].frameDelay;
                    // Height is reset to the full screen every frame before the hit test, so a cut
                    // made on an earlier frame never carries over.
                    enemyGroups[i].height = screenHeight;
                    if (!player.firing && player.collides(player.fixedX >> 8, player.fixedY >> 8, enemyGroups[i].xFixed >> 8, enemyGroups[i].yFixed >> 8, enemyGroups[i].width, enemyGroups[i].height)) {
                        // Damage comes from lastX copied from template 0, not from the damage
                        // argument of spawnHazard.
                        player.takeDamage(enemyGroups[i].lastX);
                        // Cut the beam off where it meets the player
                        enemyGroups[i].height = player.fixedY - ((enemies2[enemyGroups[i].speed].fixedY) + enemyGroups[i].frameDelay) >> 8;
                        updatePlayerState();
                        // Same death sequence as in updateBullets; keep the two in step.
                        if (player.health <= 0) {
                            player.level = 3;
                            enemies[0].visible = false;
                            player.shotCount = 0;
                            player.setDirection(90);
                        }
                    }
                    // The lifetime counts down once per frame; at zero the slot is freed for
                    // spawnHazard.
                    if (enemyGroups[i].hpTotal <= 0) {
                        enemyGroups[i].x = 0;
                        enemyGroups[i].visible = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void updatePlayerState() {
        // Acts only when blinkTimer is even: it moves the timer to the next odd value and shows
        // frame blinkLimit - 1. An odd timer is left as it is.
        if (player.blinkTimer % 2 == 0) {
            player.setBlink(player.blinkTimer + 1);
            ((Actor) player).frame = player.blinkLimit - 1;
        }
    }

    private void spawnSoldier(final byte groupIndex, final byte kind, int x, int y, final int dX, final int dY) {
        for (int i = bossBullets.length - 1; i >= 0; i--) {
            if (!(bossBullets[i].flagC == 0)) {
            } else {
                bossBullets[i].copyFrom(bosses[groupIndex]);
                // angle selects the branch in updateSoldiers: 0 ends on the last animation frame,
                // 1 when counter runs out, and 2 is the timed effect.
                bossBullets[i].angle = (byte) bosses[groupIndex].angle;
                bossBullets[i].flagB = bosses[groupIndex].flagB;
                bossBullets[i].flagA = bosses[groupIndex].flagA;
                bossBullets[i].setKind(kind);
                bossBullets[i].flagC = 1;
                bossBullets[i].active = true;
                bossBullets[i].setPosition(x, y);
                bossBullets[i].frameIndex = 0;
                bossBullets[i].velocityX = 0;
                bossBullets[i].velocityY = 0;
                // counter starts at 0, so a type 1 soldier is freed on its first update unless the
                // caller sets counter after spawning.
                bossBullets[i].counter = 0;
                // Remembers the group 1 slot so updateBullets can free it when the shield breaks.
                if (groupIndex == 1) {
                    player.ammoSlot = i;
                }
                break;
            }
        }
    }

    private void updateSoldiers() {
        for (int i = bossBullets.length - 1; i >= 0; i--) {
            switch (bossBullets[i].angle) {
                case 0:
                    switch (bossBullets[i].flagC) {
                        case 1:
                            // The slot is freed on the last frame, but that frame still gets one
                            // update.
                            if (bossBullets[i].frameIndex == bossBullets[i].frameCount() - 1) {
                                bossBullets[i].flagC = 0;
                                bossBullets[i].active = false;
                            }
                            bossBullets[i].update();
                            break;
                    }
                    break;
                case 1:
                    switch (bossBullets[i].flagC) {
                        case 1:
                            bossBullets[i].counter--;
                            if (bossBullets[i].counter <= 0) {
                                bossBullets[i].flagC = 0;
                                bossBullets[i].active = false;
                            } else {
                                bossBullets[i].update();
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (bossBullets[i].flagC) {
                        case 1:
                            bossBullets[i].counter--;
                            bossBullets[i].update();
                            if (bossBullets[i].flagB == 1) {
                                bossBullets[i].setPosition(player.fixedX >> 8, (player.fixedY >> 8) - 24);
                            }
                            if (bossBullets[i].flagB == 2) {
                                bossBullets[i].move();
                                // At counter 19 every in-flight bullet becomes a spark, and at 10
                                // every active enemy takes 100 damage. On each frame until counter
                                // goes negative, five kind 0 soldiers are scattered around the
                                // effect, 100 pixels lower.
                                if (bossBullets[i].counter == 19) {
                                    explodeBullets();
                                } else if (bossBullets[i].counter == 10) {
                                    damageGroups();
                                }
                                if (bossBullets[i].counter >= 0) {
                                    for (int j = 0; j < 5; j++) {
                                        // New soldiers take slots from the pool being walked, so
                                        // one placed below i is updated this frame and one above
                                        // it is not; a full pool drops them.
                                        spawnSoldier((byte) 0, (byte) 0, bossBullets[i].positionX + MathUtil.random(-bossBullets[i].cachedWidth >> 1, bossBullets[i].cachedWidth >> 1), 100 + bossBullets[i].positionY + MathUtil.random(-bossBullets[i].cachedHeight >> 1, bossBullets[i].cachedHeight >> 1), 0, 0);
                                    }
                                } else {
                                    bossBullets[i].flagC = 0;
                                    bossBullets[i].active = false;
                                    // Ending the effect lets bullets and beams hit the player
                                    // again.
                                    player.firing = false;
                                }
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void explodeBullets() {
        for (int i = 0; i < bullets2.length; i++) {
            if (bullets2[i].state == 2) {
                bullets2[i].state = 0;
                bullets2[i].active = false;
                spawnSpark((short) 1, bullets2[i].fixedX >> 8, bullets2[i].fixedY >> 8);
            }
        }
    }

    private void damageGroups() {
        for (int i = 0; i < enemies2.length; i++) {
            if (enemies2[i].active) {
                // For a shattered, multiShot enemy the damage goes to the units listed in unitIds
                // instead of to the enemy itself.
                if (enemies2[i].shattered && enemies2[i].multiShot) {
                    for (int j = 0; j < enemies2[i].unitIds.length; j++) {
                        int unitIndex = enemies2[i].unitIds[j];
                        activeEffects[unitIndex].takeDamage(100);
                        byte kind;
                        if (activeEffects[unitIndex].health <= 0) {
                            activeEffects[unitIndex].active = false;
                            activeEffects[unitIndex].state = 3;
                            kind = (byte) activeEffects[unitIndex].strength;
                            spawnSoldier((byte) 0, kind, activeEffects[unitIndex].offsetX >> 8, activeEffects[unitIndex].offsetY >> 8, 0, 0);
                            // shattered ends true while any listed unit is not yet in state 3, and
                            // false once all are, after which hits go to the enemy itself.
                            for (int k = 0; k < enemies2[i].unitIds.length; k++) {
                                if (activeEffects[enemies2[i].unitIds[k]].state != 3) {
                                    enemies2[i].shattered = true;
                                    break;
                                }
                                if (enemies2[i].type == 6) {
                                    enemies2[i].advance();
                                    enemies2[i].state = 2;
                                }
                                enemies2[i].shattered = false;
                            }
                        }
                    }
                } else {
                    enemies2[i].takeDamage(100);
                    if (enemies2[i].health <= 0) {
                        onEnemyKilled(i);
                    }
                }
            }
        }
    }

    /**
     * kind must be a valid index into bonuses; no free slot (flags 0) means no spark.
     */
    private void spawnSpark(final short kind, final int x, final int y) {
        for (int i = bonusPool.length - 1; i >= 0; i--) {
            if (bonusPool[i].flags != 0) {
            } else {
                // Each spawn allocates a new Spark rather than reusing the object already in the
                // slot.
                bonusPool[i] = null;
                bonusPool[i] = new Spark();
                bonusPool[i].copyFrom(bonuses[kind]);
                bonusPool[i].setPosition(x, y);
                bonusPool[i].setType(kind);
                // A multiple of 90 plus 45, so kinds 2 to 4 fly off diagonally.
                final int angle = MathUtil.random(0, 3) * 90 + 45;
                switch (kind) {
                    case 1:
                        bonusPool[i].scale = 10;
                        bonusPool[i].setAngle(270);
                        break;
                    case 2:
                        bonusPool[i].setAngle(angle);
                        break;
                    case 3:
                        bonusPool[i].setAngle(angle);
                        break;
                    case 4:
                        bonusPool[i].setAngle(angle);
                        break;
                    default:
                        break;
                }
                bonusPool[i].flags = 1;
                bonusPool[i].active = true;
                break;
            }
        }
    }
}
