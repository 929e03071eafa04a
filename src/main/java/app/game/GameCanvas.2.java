import javax.microedition.lcdui.Canvas;

/**
 * Main game canvas.
 */
public final class GameCanvas extends Canvas
implements Runnable {
    private static GameMIDlet midlet;
    private static int ability_index = 0;
    private static int bossTimer2 = 0;
    private int timer;
    private int animTick;
    private int animFrame;
    public static Ship player;
    private Bullet[] explosionPool;
    private Bullet[] bullets;
    private boolean gameWon;

/**
 * Fires the player's main weapon and sub weapon according to their type and level.
 */
    private void fixPattern() {
        // Both weapons spawn relative to this one snapshot of the ship position, taken before any
        // bullet is placed.
        int x = player.fixedX;
        int y = player.fixedY;
        // Main weapon: recoil selects the type and ammo[recoil] its level. Only types 0, 1, 4 and
        // 5 and levels 0 to 3 fire anything. Every main level fires only on even shotCount, so
        // once every second call.
        switch (player.recoil) {
            case 5: {
                switch (player.ammo[player.recoil]) {
                    case 0: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x, y - 2560, 270, 0);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x - 2560, y - 2560, 270, 0);
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x + 2560, y - 2560, 270, 0);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x - 2560, y - 2560, 270, 0);
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x + 2560, y - 2560, 270, 0);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x - 2560, y - 2560, 270, 0);
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x + 2560, y - 2560, 270, 0);
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x - 5120, y - 1280, 270, 0);
                        this.peek((byte)5, (byte)0, (byte)2, (byte)0, x + 5120, y - 1280, 270, 0);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Sweeping shots; gameWon holds the current sweep direction
                switch (player.ammo[player.recoil]) {
                    case 0: {
                        if (player.shotCount % 2 != 0) break;
                        // Shots fire only on even shotCount, so s = shotCount % 40 is one of 0, 2,
                        // ..., 38. The rising branch therefore covers 250 to 288 and the falling
                        // branch 290 to 252, and the equality tests can only match because of that
                        // gate. Example: rising at s = 38 gives 288 and flips the direction; the
                        // next shot at s = 0 falls from 290. The sweep ping-pongs between 250 and
                        // 290 in steps of 2.
                        if (this.gameWon) {
                            int angle;
                            angle = 250 + player.shotCount % 40;
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 288) {
                                this.gameWon = false;
                            }
                        } else {
                            int angle;
                            angle = 290 - player.shotCount % 40;
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 252) {
                                this.gameWon = true;
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 2 != 0) break;
                        if (this.gameWon) {
                            // The second shot mirrors the first about 270: the two angles always
                            // add to 540.
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 290 - player.shotCount % 40, 0);
                            int angle;
                            angle = 250 + player.shotCount % 40;
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 288) {
                                this.gameWon = false;
                            }
                        } else {
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 250 + player.shotCount % 40, 0);
                            int angle;
                            angle = 290 - player.shotCount % 40;
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 252) {
                                this.gameWon = true;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 2 != 0) break;
                        // Level 2 adds a fixed straight shot at 270 to the mirrored pair.
                        this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        if (this.gameWon) {
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 290 - player.shotCount % 40, 0);
                            int angle;
                            angle = 250 + player.shotCount % 40;
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 288) {
                                this.gameWon = false;
                            }
                        } else {
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 250 + player.shotCount % 40, 0);
                            int angle;
                            angle = 290 - player.shotCount % 40;
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 252) {
                                this.gameWon = true;
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 2 != 0) break;
                        if (this.gameWon) {
                            // The outer pair also sums to 540. Here it closes from 310/230 to
                            // 272/268. In the other branch it opens from 270/270 to 308/232, so it
                            // stays continuous across each flip.
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 310 - player.shotCount % 40, 0);
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 230 + player.shotCount % 40, 0);
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 290 - player.shotCount % 40, 0);
                            int angle;
                            angle = 250 + player.shotCount % 40;
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 288) {
                                this.gameWon = false;
                            }
                        } else {
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 270 + player.shotCount % 40, 0);
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 270 - player.shotCount % 40, 0);
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 250 + player.shotCount % 40, 0);
                            int angle;
                            angle = 290 - player.shotCount % 40;
                            this.peek((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 252) {
                                this.gameWon = true;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 0: {
                switch (player.ammo[player.recoil]) {
                    case 0: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x - 2048, y - 3840, 270, 0);
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x + 2048, y - 3840, 270, 0);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x - 4096, y - 3840, 270, 0);
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x + 4096, y - 3840, 270, 0);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x - 2048, y - 3840, 270, 0);
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x + 2048, y - 3840, 270, 0);
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x - 6144, y - 3840, 270, 0);
                        this.peek((byte)0, (byte)0, (byte)2, (byte)0, x + 6144, y - 3840, 270, 0);
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (player.ammo[player.recoil]) {
                    case 0: {
                        if (player.shotCount % 2 != 0) break;
                        // Each fanned shot gets its own kind from 1 to 8, and the angles step by
                        // 10 degrees in pairs symmetric about 270. Level 1 instead has an odd
                        // count, with a centre shot of kind 0.
                        this.peek((byte)1, (byte)1, (byte)2, (byte)0, x, y - 2560, 265, 0);
                        this.peek((byte)1, (byte)2, (byte)2, (byte)0, x, y - 2560, 275, 0);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)1, (byte)0, (byte)2, (byte)0, x, y - 2560, 270, 0);
                        this.peek((byte)1, (byte)3, (byte)2, (byte)0, x, y - 2560, 260, 0);
                        this.peek((byte)1, (byte)4, (byte)2, (byte)0, x, y - 2560, 280, 0);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)1, (byte)1, (byte)2, (byte)0, x, y - 2560, 265, 0);
                        this.peek((byte)1, (byte)2, (byte)2, (byte)0, x, y - 2560, 275, 0);
                        this.peek((byte)1, (byte)5, (byte)2, (byte)0, x, y - 2560, 255, 0);
                        this.peek((byte)1, (byte)6, (byte)2, (byte)0, x, y - 2560, 285, 0);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 2 != 0) break;
                        this.peek((byte)1, (byte)1, (byte)2, (byte)0, x, y - 2560, 265, 0);
                        this.peek((byte)1, (byte)2, (byte)2, (byte)0, x, y - 2560, 275, 0);
                        this.peek((byte)1, (byte)5, (byte)2, (byte)0, x, y - 2560, 255, 0);
                        this.peek((byte)1, (byte)6, (byte)2, (byte)0, x, y - 2560, 285, 0);
                        this.peek((byte)1, (byte)7, (byte)2, (byte)0, x, y - 2560, 245, 0);
                        this.peek((byte)1, (byte)8, (byte)2, (byte)0, x, y - 2560, 295, 0);
                        break;
                    }
                }
                break;
            }
        }
        // Sub weapon: spread selects type 2, 3, 6 or 7 and ammo[spread] its level. The fire
        // interval drops from every 30th shotCount at level 0 to every 20th at level 1. Types 2, 6
        // and 7 fire every 10th at levels 2 and 3, while type 3 stays at 20. Sub shots pass state
        // 1 and tiers 3 to 5; main shots pass state 2 and tier 0.
        switch (player.spread) {
            case 3: {
                switch (player.ammo[player.spread]) {
                    case 0: {
                        if (player.shotCount % 30 != 0) break;
                        // The left shot leaves at 135 and the right at 45; for this type the group
                        // is 0 on the left and 1 on the right.
                        this.peek((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 45, 3);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 20 != 0) break;
                        this.peek((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 45, 3);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 20 != 0) break;
                        this.peek((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 45, 3);
                        // Each higher level adds a pair 10 degrees wider (145/35, then 155/25)
                        // with the next tier.
                        this.peek((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 145, 4);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 35, 4);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 20 != 0) break;
                        this.peek((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 45, 3);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 145, 4);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 35, 4);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 155, 5);
                        this.peek((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 25, 5);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (player.ammo[player.spread]) {
                    case 0: {
                        if (player.shotCount % 30 != 0) break;
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 45, 3);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 20 != 0) break;
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 45, 3);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 10 != 0) break;
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 45, 3);
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 145, 4);
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 35, 4);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 10 != 0) break;
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 45, 3);
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 145, 4);
                        this.peek((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 35, 4);
                        // Only this outermost pair uses kind 1 and group 1; every other type 2
                        // shot passes 0 for both.
                        this.peek((byte)2, (byte)1, (byte)1, (byte)1, x - 2560, y - 2560, 155, 5);
                        this.peek((byte)2, (byte)1, (byte)1, (byte)1, x + 2560, y - 2560, 25, 5);
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (player.ammo[player.spread]) {
                    case 0: {
                        if (player.shotCount % 30 != 0) break;
                        this.peek((byte)6, (byte)0, (byte)1, (byte)0, x - 1280, y - 1280, 135, 3);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)1, x + 1280, y - 1280, 45, 3);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 20 != 0) break;
                        this.peek((byte)6, (byte)0, (byte)1, (byte)0, x - 1280, y - 1280, 135, 3);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)1, x + 1280, y - 1280, 45, 3);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 10 != 0) break;
                        this.peek((byte)6, (byte)0, (byte)1, (byte)0, x - 1280, y - 1280, 135, 3);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)1, x + 1280, y - 1280, 45, 3);
                        // Type 6 numbers each shot's group from 0 to 5 instead of marking the
                        // side.
                        this.peek((byte)6, (byte)0, (byte)1, (byte)2, x - 1280, y - 1280, 145, 4);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)3, x + 1280, y - 1280, 35, 4);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 10 != 0) break;
                        this.peek((byte)6, (byte)0, (byte)1, (byte)0, x - 1280, y - 1280, 135, 3);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)1, x + 1280, y - 1280, 45, 3);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)2, x - 1280, y - 1280, 145, 4);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)3, x + 1280, y - 1280, 35, 4);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)4, x - 1280, y - 1280, 155, 5);
                        this.peek((byte)6, (byte)0, (byte)1, (byte)5, x + 1280, y - 1280, 25, 5);
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (player.ammo[player.spread]) {
                    case 0: {
                        if (player.shotCount % 30 != 0) break;
                        // Type 7 fires forward from points above the ship, fanning from 260/280
                        // out to 240/300 as the level rises.
                        this.peek((byte)7, (byte)0, (byte)1, (byte)0, x - 1280, y - 3840, 260, 3);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)1, x + 1280, y - 3840, 280, 3);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 20 != 0) break;
                        this.peek((byte)7, (byte)0, (byte)1, (byte)0, x - 1280, y - 3840, 260, 3);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)1, x + 1280, y - 3840, 280, 3);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 10 != 0) break;
                        this.peek((byte)7, (byte)0, (byte)1, (byte)0, x - 1280, y - 3840, 260, 3);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)1, x + 1280, y - 3840, 280, 3);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)2, x - 1280, y - 3840, 250, 4);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)3, x + 1280, y - 3840, 290, 4);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 10 != 0) break;
                        this.peek((byte)7, (byte)0, (byte)1, (byte)0, x - 1280, y - 3840, 260, 3);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)1, x + 1280, y - 3840, 280, 3);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)2, x - 1280, y - 3840, 250, 4);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)3, x + 1280, y - 3840, 290, 4);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)4, x - 1280, y - 3840, 240, 5);
                        this.peek((byte)7, (byte)0, (byte)1, (byte)5, x + 1280, y - 3840, 300, 5);
                    }
                }
                break;
            }
        }
    }

/**
 * Spawns a bullet in the last free slot of the bullet pool, copying the template of its type.
 *
 * @param poolIndex index of the bullet template
 * @param kind bullet kind
 * @param speed state stored in the spawned bullet
 * @param direction group stored in the spawned bullet
 * @param x start x
 * @param y start y
 * @param angle flight angle in degrees
 * @param tier tier stored in the spawned bullet
 */
    private void peek(byte poolIndex, byte kind, byte speed, byte direction, int x, int y, int angle, int tier) {
        // Scans from the highest index down and takes the first slot whose state is 0. When every
        // slot is busy the shot is dropped and nothing reports it.
        for (int i = this.bullets.length - 1; i >= 0; --i) {
            if (this.bullets[i].state != 0) continue;
            // copyFrom runs first so that the per-shot fields set below override the template
            // values.
            this.bullets[i].copyFrom(this.explosionPool[poolIndex]);
            this.bullets[i].setKind(kind);
            // A nonzero state marks the slot as taken for the next scan; every caller passes 1 or
            // 2, never 0.
            this.bullets[i].state = speed;
            this.bullets[i].group = direction;
            this.bullets[i].setPosition(x, y);
            // The template's speed scales both components, so changing a template changes every
            // shot spawned from it.
            this.bullets[i].translate(this.explosionPool[poolIndex].speed * MathUtil.cos(angle), this.explosionPool[poolIndex].speed * MathUtil.sin(angle));
            this.bullets[i].tier = tier;
            this.bullets[i].active = true;
            // Returns after the first free slot, so each call places at most one bullet.
            return;
        }
    }

}
