import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Game canvas: bonus pickups, nine-slice frame and digit drawing helpers, and music playback.
public final class GameCanvas extends Canvas implements Runnable {

    //GLOBAL VARIABLES    
    private static GameMIDlet midlet;

    private boolean paused = false;

    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;

    private static int screenWidth, screenHeight;
    
    private static int bombCount = 0;

    private static int bossTimer2 = 0;
    private static int bonusPoints = 0;

    private static byte difficulty3 = 1; 
    
    private Image[] bulletImages2;

    private int animFrame;

    private byte[] actionSequence;

    private int highScore;
    
    private int scratch;

    private int cellSize;

    private int comboCount2;

    public static Ship player;
    private Sprite[] bonusPool;
    
    private int menuTimer;
    private Arena arena;
    
    private Collider collider;
    
    private Player music;  
    private VolumeControl volume;

    private static byte masterVolume =  100;
    
    private boolean keysEnabled = true;    
    
    private static int centerX;
    
    
    /**
     * Scans the pool from the last slot down to 0. Positions are fixed point with 8 fractional
     * bits, so ">> 8" gives whole pixels.
     */
    private void updateEnemies2() {
        int i = bonusPool.length - 1;
        do {
            if (i < 0) {
                return;
            }
            // Only active slots that still overlap the collider area are updated. Any other slot
            // is cleared here, so a bonus that leaves that area is dropped.
            if (bonusPool[i].flags != 0 && collider.overlaps(bonusPool[i].fixedX >> 8, bonusPool[i].fixedY >> 8, bonusPool[i].frameWidth, bonusPool[i].frameHeight, bonusPool[i].frameHeight)) {
                switch (bonusPool[i].flags) {
                    case 1:
                        // The timer counts update ticks since the bonus appeared. It drives the
                        // type 1 turn at tick 10, flashing from tick 450 and expiry at tick 500.
                        bonusPool[i].timer++;
                        bonusPool[i].animate();
                        switch (bonusPool[i].type) {
                            case 0:
                                if (arena.flashPhase) {
                                    // Type 0 moves vertically by arena.spawnOffsetY only on ticks
                                    // when arena.flashPhase is set.
                                    bonusPool[i].setPosition(bonusPool[i].fixedX >> 8, (bonusPool[i].fixedY >> 8) + arena.spawnOffsetY);
                                }
                                break;
                            case 1:
                                bonusPool[i].advance();
                                if (bonusPool[i].timer == 10) {
                                    bonusPool[i].setAngle(90);
                                }
                                break;
                            case 2:
                            case 3:
                            case 4:
                                bonusPool[i].advance();
                                // bounce off the arena edges and push back inside
                                if (bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) < 0 || bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) < 0 || bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) + bonusPool[i].boxWidth(0) > arena.width || bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) + bonusPool[i].boxHeight(0) > arena.height) {
                                    // Only the first edge found outside changes the angle, once
                                    // per tick. Only diagonal headings are reflected; any other
                                    // angle, such as 90, is kept.
                                    if (bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) < 0) {
                                        int nextAngle;
                                        if ((nextAngle = bonusPool[i].angle) == 225) {
                                            nextAngle = 315;
                                        } else if (nextAngle == 135) {
                                            nextAngle = 45;
                                        }
                                        bonusPool[i].setAngle(nextAngle);
                                    } else if (bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) < 0) {
                                        int nextAngle;
                                        if ((nextAngle = bonusPool[i].angle) == 225) {
                                            nextAngle = 135;
                                        } else if (nextAngle == 315) {
                                            nextAngle = 45;
                                        }
                                        bonusPool[i].setAngle(nextAngle);
                                    } else if (bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) + bonusPool[i].boxWidth(0) > arena.width) {
                                        int nextAngle;
                                        if ((nextAngle = bonusPool[i].angle) == 45) {
                                            nextAngle = 135;
                                        } else if (nextAngle == 315) {
                                            nextAngle = 225;
                                        }
                                        bonusPool[i].setAngle(nextAngle);
                                    } else if (bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) + bonusPool[i].boxHeight(0) > arena.height) {
                                        int nextAngle;
                                        if ((nextAngle = bonusPool[i].angle) == 45) {
                                            nextAngle = 315;
                                        } else if (nextAngle == 135) {
                                            nextAngle = 225;
                                        }
                                        bonusPool[i].setAngle(nextAngle);
                                    }
                                    // These loops move the sprite one pixel at a time until its
                                    // box is fully inside the arena again, so it cannot stay stuck
                                    // outside across ticks.
                                    while (bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) < 0) {
                                        bonusPool[i].translate(1, 0);
                                    }
                                    while (bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) < 0) {
                                        bonusPool[i].translate(0, 1);
                                    }
                                    while (bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) + bonusPool[i].boxWidth(0) > arena.width) {
                                        bonusPool[i].translate(-1, 0);
                                    }
                                    while (bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) + bonusPool[i].boxHeight(0) > arena.height) {
                                        bonusPool[i].translate(0, -1);
                                    }
                                }
                                break;
                        }
                        if (bonusPool[i].timer < 500) {
                            // From tick 450 to 499 the flashing flag is set on even ticks and
                            // cleared on odd ones.
                            if (bonusPool[i].timer >= 450) {
                                if (bonusPool[i].timer % 2 == 0) {
                                    bonusPool[i].flashing = true;
                                } else {
                                    bonusPool[i].flashing = false;
                                }
                            }
                            // not picked up yet: keep the bonus alive
                            if (!bonusPool[i].hitBy(player, player.fixedX >> 8, player.fixedY >> 8, 0, bonusPool[i].fixedX >> 8, bonusPool[i].fixedY >> 8, 0, 1)) {
                                break;
                            }
                            switch (bonusPool[i].type) {
                                case 0:
                                case 1:
                                    comboCount2 += 10;
                                    break;
                                case 2:
                                    player.burstCount = player.burstCount + 1;
                                    break;
                                case 3:
                                    player.health += 50;
                                    // Health is capped at maxHealth. For example, 80 of 100 plus
                                    // 50 gives 100, not 130.
                                    player.health = ((player.health > player.maxHealth) ? player.maxHealth : player.health);
                                    break;
                                case 4:
                                    player.shielded = true;
                                    menuTimer = 100;
                                    // The spawn point is 24 px above the player's pixel position.
                                    spawnSoldier((byte) 1, (byte) 0, player.fixedX >> 8, (player.fixedY >> 8) - 24, 0, 0);
                                    break;
                            }
                        }
                        // This is reached on pickup or when the timer reaches 500. Either way the
                        // slot is freed for reuse.
                        bonusPool[i].flags = 0;
                        bonusPool[i].flashing = false;
                    default:
                }
            } else {
                bonusPool[i].flags = 0;
                bonusPool[i].flashing = false;
            }
            i--;
        } while (true);
    }
    
    // Draws a nine-slice frame; frame holds x, y, rows and columns.
    private static void drawFrame(Graphics graphics, Image image, int[] frame) {
        for (int j = 0; j < frame[2]; j++) {
            for (int i = 0; i < frame[3]; i++) {
                // Each cell is one third of the image in each direction. The clip limits drawing
                // to that cell while the whole image is offset, so only the matching slice shows.
                graphics.setClip(frame[0] + i * image.getWidth() / 3, frame[1] + j * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3);
                if (j == 0 && i == 0) {
                    graphics.drawImage(image, frame[0], frame[1], 20);
                } else if (j == 0 && i == frame[3] - 1) {
                    // Moving the image left by two cells puts its right third into the last
                    // column. For example, with a 24 px image, column 4 draws at x+16, so source
                    // pixels 16 to 24 land at x+32 to x+40.
                    graphics.drawImage(image, frame[0] + (i - 2) * image.getWidth() / 3, frame[1] + j * image.getHeight() / 3, 20);
                } else if (j == frame[2] - 1 && i == 0) {
                    graphics.drawImage(image, frame[0] + i * image.getWidth() / 3, frame[1] + (j - 2) * image.getHeight() / 3, 20);
                } else if (j == frame[2] - 1 && i == frame[3] - 1) {
                    graphics.drawImage(image, frame[0] + (i - 2) * image.getWidth() / 3, frame[1] + (j - 2) * image.getHeight() / 3, 20);
                } else if (j == 0 && i > 0 && i < frame[3] - 1) {
                    // Inner cells on the edges repeat the middle slice, so the frame can grow to
                    // any number of rows and columns.
                    graphics.drawImage(image, frame[0] + (i - 1) * image.getWidth() / 3, frame[1] + j * image.getHeight() / 3, 20);
                } else if (i == 0 && j > 0 && j < frame[2] - 1) {
                    graphics.drawImage(image, frame[0] + i * image.getWidth() / 3, frame[1] + (j - 1) * image.getHeight() / 3, 20);
                } else if (j == frame[2] - 1 && i > 0 && i < frame[3] - 1) {
                    graphics.drawImage(image, frame[0] + (i - 1) * image.getWidth() / 3, frame[1] + (j - 2) * image.getHeight() / 3, 20);
                } else if (i == frame[3] - 1 && j > 0 && j < frame[2] - 1) {
                    graphics.drawImage(image, frame[0] + (i - 2) * image.getWidth() / 3, frame[1] + (j - 1) * image.getHeight() / 3, 20);
                } else {
                    graphics.drawImage(image, frame[0] + (i - 1) * image.getWidth() / 3, frame[1] + (j - 1) * image.getHeight() / 3, 20);
                }
            }
        }
        // Resets the clip to the full screen, so any clip the caller had set is lost.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Same layout as drawFrame, with the position in i and j, k rows and l columns.
     */
    private static void drawFrameAt(Graphics graphics, Image image, int i, int j, int k, int l) {
        for (int k1 = 0; k1 < k; k1++) {
            for (int l1 = 0; l1 < l; l1++) {
                graphics.setClip(i + l1 * image.getWidth() / 3, j + k1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3);
                if (k1 == 0 && l1 == 0) {
                    graphics.drawImage(image, i, j, 20);
                } else if (k1 == 0 && l1 == l - 1) {
                    graphics.drawImage(image, i + (l1 - 2) * image.getWidth() / 3, j + k1 * image.getHeight() / 3, 20);
                } else if (k1 == k - 1 && l1 == 0) {
                    graphics.drawImage(image, i + l1 * image.getWidth() / 3, j + (k1 - 2) * image.getHeight() / 3, 20);
                } else if (k1 == k - 1 && l1 == l - 1) {
                    graphics.drawImage(image, i + (l1 - 2) * image.getWidth() / 3, j + (k1 - 2) * image.getHeight() / 3, 20);
                } else if (k1 == 0 && l1 > 0 && l1 < l - 1) {
                    graphics.drawImage(image, i + (l1 - 1) * image.getWidth() / 3, j + k1 * image.getHeight() / 3, 20);
                } else if (l1 == 0 && k1 > 0 && k1 < k - 1) {
                    graphics.drawImage(image, i + l1 * image.getWidth() / 3, j + (k1 - 1) * image.getHeight() / 3, 20);
                } else if (k1 == k - 1 && l1 > 0 && l1 < l - 1) {
                    graphics.drawImage(image, i + (l1 - 1) * image.getWidth() / 3, j + (k1 - 2) * image.getHeight() / 3, 20);
                } else if (l1 == l - 1 && k1 > 0 && k1 < k - 1) {
                    graphics.drawImage(image, i + (l1 - 2) * image.getWidth() / 3, j + (k1 - 1) * image.getHeight() / 3, 20);
                } else {
                    graphics.drawImage(image, i + (l1 - 1) * image.getWidth() / 3, j + (k1 - 1) * image.getHeight() / 3, 20);
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawOverlay(Graphics graphics) {
        graphics.drawImage(bulletImages2[0], 0, 0, 20);
        if (animFrame < screenHeight) {
            // Anchor 17 is TOP | HCENTER, so the image is centred on centerX. It is drawn only
            // while its top is above the bottom of the screen.
            graphics.drawImage(bulletImages2[1], centerX, animFrame, 17);
        }
    }
    
    private static void drawImageRegion(Graphics graphics, Image image, int i, int j, int k, int l) {
        try {
            // The arguments map to transform i, destination (j, k) and anchor l, and the whole
            // image is drawn. Any exception, such as a bad transform or anchor, is swallowed and
            // nothing is drawn.
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), i, j, k, l);
        } catch (Exception ex) {
        }
    }
    
    // Draws one 7x10 glyph from a horizontal strip, offset k pixels into the strip.
    private static void drawDigit(Graphics graphics, Image image, int i, int j, int k) {
        graphics.setClip(i, j, 7, 10);
        // The strip is shifted left by k so that the 7 px wide clip shows the glyph starting k
        // pixels into the strip.
        graphics.drawImage(image, i - k, j, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    
    private static void drawScoreLine(Graphics graphics, Image image, int i, int j, int k, int l) {
        drawNumber(graphics, image, i - 21, j, k);
        // Offset 98 is glyph index 14, the fifteenth 7 px cell. It is placed between two numbers
        // centred 21 px to either side.
        drawDigit(graphics, image, i, j, 98);
        drawNumber(graphics, image, i + 21, j, l);
    }
    
    private static void drawDigitSlot(Graphics graphics, Image image, int i, int j, int k) {
        // Only the last decimal digit of k is used. Digit 3 reads the strip from offset 21.
        drawDigit(graphics, image, i, j, k % 10 * 7);
    }
    
    private static void drawNumber(Graphics graphics, Image image, int i, int j, int k) {
        // Negative values are drawn as a single 0.
        if (k < 0) {
            drawDigitSlot(graphics, image, i, j, 0);
            return;
        }
        if (k < 10) {
            drawDigitSlot(graphics, image, i, j, k);
            return;
        }
        if (k < 100) {
            // Digits are 8 px apart: a 7 px glyph plus a 1 px gap. x is the centre, so even digit
            // counts sit at ±4 around it. For example, 42 puts 4 at x-4 and 2 at x+4.
            drawDigitSlot(graphics, image, i - 3 - 1, j, k / 10);
            drawDigitSlot(graphics, image, i + 3 + 1, j, k % 10);
            return;
        }
        if (k < 1000) {
            drawDigitSlot(graphics, image, i - 7 - 1, j, k / 100);
            // drawDigitSlot keeps only the last digit, so k / 10 yields the tens digit. For
            // example, 345 / 10 = 34 draws 4.
            drawDigitSlot(graphics, image, i, j, k / 10);
            drawDigitSlot(graphics, image, i + 7 + 1, j, k % 10);
            return;
        }
        if (k < 10000) {
            drawDigitSlot(graphics, image, i - 7 - 1 - 3 - 1, j, k / 1000);
            drawDigitSlot(graphics, image, i - 3 - 1, j, k / 100);
            drawDigitSlot(graphics, image, i + 3 + 1, j, k / 10);
            drawDigitSlot(graphics, image, i + 7 + 1 + 3 + 1, j, k % 10);
            return;
        }
        if (k < 100000) {
            drawDigitSlot(graphics, image, i - 7 - 1 - 7 - 1, j, k / 10000);
            drawDigitSlot(graphics, image, i - 7 - 1, j, k / 1000);
            drawDigitSlot(graphics, image, i, j, k / 100);
            drawDigitSlot(graphics, image, i + 7 + 1, j, k / 10);
            drawDigitSlot(graphics, image, i + 7 + 1 + 7 + 1, j, k % 10);
            return;
        }
        // Values of 100000 and up use six slots. Since each slot keeps only one digit, only the
        // lowest six digits are shown.
        drawDigitSlot(graphics, image, i - 7 - 7 - 1 - 3 - 1, j, k / 100000);
        drawDigitSlot(graphics, image, i - 7 - 1 - 3 - 1, j, k / 10000);
        drawDigitSlot(graphics, image, i - 3 - 1, j, k / 1000);
        drawDigitSlot(graphics, image, i + 3 + 1, j, k / 100);
        drawDigitSlot(graphics, image, i + 7 + 1 + 3 + 1, j, k / 10);
        drawDigitSlot(graphics, image, i + 7 + 7 + 1 + 3 + 1, j, k % 10);
    }
    
    public static void shutdown() {
        soundEnabled = false;
        System.gc();
    }
    
    private static void clearScreen(Graphics graphics, int i) {
        graphics.setColor(i);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void stopMusic() {
        try {
            if (music != null) {
                music.stop();
            }
        } catch (MediaException mediaException) {
        }
    }
    
    private void startMusic(String string, String string1) {
        try {
            InputStream inputstream;
            // If the resource is missing, no player is created and the start below is skipped.
            if ((inputstream = getClass().getResourceAsStream(string)) != null) {
                if (music == null) {
                    music = Manager.createPlayer(inputstream, string1);
                }
                music.stop();
                music.realize();
                music.prefetch();
                // A loop count of -1 repeats the track indefinitely.
                music.setLoopCount(-1);
                // The volume control is fetched once per player and set to masterVolume at that
                // point. Because releasePlayer clears it, each new player receives the level
                // again.
                if (volume == null) {
                    volume = (VolumeControl) ((Controllable) music).getControl("VolumeControl");
                    volume.setLevel(masterVolume);
                }
            }
            Thread.sleep(30L);
        } catch (Exception ex) {
        }
        try {
            // Playback starts only while keysEnabled is true. Errors are swallowed, so a failed
            // start leaves the game silent.
            if (music != null && keysEnabled) {
                music.start();
            }
        } catch (Exception ex) {
        }
    }
    
    private void releasePlayer() {
        stopMusic();
        try {
            if (music != null) {
                music.stop();
                // The player is closed and set to null so that the next startMusic builds a fresh
                // one from the new stream. The volume control belonged to this player, so it is
                // dropped as well.
                music.close();
                music = null;
            }
            if (volume != null) {
                volume = null;
            }
            System.gc();
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        }
    }
    
    private void playTrack(byte byte0) {
        // Releases the current player first, so each track gets its own player.
        releasePlayer();
        switch (byte0) {
            case 0:
                // Each track plays only when difficulty3 is 0. Any other value leaves music silent
                // after the release above.
                switch (difficulty3) {
                    case 0:
                        startMusic("/1.mid", "audio/midi");
                        break;
                }
                break;
                
            case 1:
                switch (difficulty3) {
                    case 0:
                        startMusic("/2.mid", "audio/midi");
                        break;
                }
                break;
                
            case 2:
                switch (difficulty3) {
                    case 0:
                        startMusic("/3.mid", "audio/midi");
                        break;
                }
                break;

            case 3:
                switch (difficulty3) {
                    case 0:
                        startMusic("/4.mid", "audio/midi");
                        break;
                }
        }
    }
    
    protected final void hideNotify() {
        paused = true;
        // vibrationEnabled is cleared here to record that the canvas was hidden. showNotify checks
        // it.
        vibrationEnabled = false;
        clearKeys();
        stopMusic();
    }
    
    protected final void showNotify() {
        if (!vibrationEnabled) {
            vibrationEnabled = true;
            // On return from hiding, the game stays paused rather than resuming by itself.
            paused = true;
        }
    }
}
