import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game screen canvas that also implements Runnable so it can be driven by its own thread. Most
 * settings and counters are static, so every instance shares them and they outlive any one canvas.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private boolean paused = false;
   
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
    private static boolean drawEnabled = true;
   
    private static int screenWidth;
    private static int screenHeight;
    private static int centerY;
    
    /**
     * Type ids compared against typeId in updateEnemies; any other id falls through to the generic
     * scripted behaviour in the default branch.
     */
    private static final int ID_NECRYDWARF = 34;
    private static final int ID_CRYDWARF = 35;
    private static final int ID_ROCKGUARD = 36;
    private static final int ID_DUSKCHAMPION = 37;
    private static final int ID_DUSKCHAMPION2 = 38;
    private static final int ID_NECROGRAGA = 39;
    private static final int ID_NECROGRAGA2 = 40;
    private static final int ID_NECROGRAGA3 = 41;
    
    private static long frameTime = 60L;
   
    private static int comboCount3 = 0;
    private static int bombCount = 0;
    private static int keysReleased = 0;
    private static int bossTimer2 = 0;
    private static int bonusPoints = 0;

    private boolean fireFlag = false;
   
    private boolean areaActive = false;
    
    private boolean button1Enabled = false;
    
    private static final int[] barWidths = {40, 80};
   
    private static final int[] bottomOffsets = {0, 40};
   
    private static final int[] dirOffsetsD = {80, 40};
   
    private static final int[] dirOffsetsE = {0, -20};
   
    
    private static byte phase = 0;
   
    private Image[] bulletImages;
    
    private static byte difficulty2 = 2;
    private byte direction;
    private Image[] enemyImages;
    
    private byte altCount;
    private int barX;
    private int bboxWidth;
    private int bboxHeight;
    
    private static byte difficulty3 = 1;
   
    private Projectile[] actors;
    private byte actorCount;
    
    private int[] leftTabPos = {0, 0};
    private int[] panelX = {0, 0};
    private int[] infoPos = {0, 0};
    private int[] maxAngles = {0, 0};
    private int[] accelX = {0, 0};
    
    private byte[] actionSequence;
    
    private static final byte[] animFrames = {1, 2, 3, 4, 5, 6, 7};
    
    
    private boolean gameOver;
    private int counterI;
    /**
     * Six rows of four indices, paired as 0/1, 2/3 and 4/5: columns 1 and 3 always hold the row's
     * partner. The partner row's columns 0 and 2 are one higher or lower, e.g. row 0 gives {4, 2}
     * and row 1 gives {5, 3}.
     */
    private static final int[][] neighborTable = {
       {4, 1, 2, 1},  
       {5, 0, 3, 0},  
       {0, 3, 4, 3},  
       {1, 2, 5, 2},  
       {2, 5, 0, 5},  
       {3, 4, 1, 4}   
    };
   
    /**
     * Shared by the whole game; the boss defeat sequences below write its direction, tag and level
     * directly.
     */
    public static Ship player;
    private Enemy[] enemies2;
    private Unit[] activeEffects;
    
    private Arena arena;
    private Collider collider;
    
    /**
     * Advances every enemy by one tick. Positions and velocities are fixed point with 8 fractional
     * bits (pixels << 8), so each offset below is a pixel count times 256, e.g. 5632 = 22 px and
     * 11520 = 45 px. An enemy runs only while its state is non-zero and collider.overlaps accepts
     * its pixel box; otherwise the else branch resets it.
     */
    private void updateEnemies() {
       for (int loop = enemies2.length - 1; loop >= 0; loop--) {
          
          if (enemies2[loop].state != 0 && collider.overlaps(enemies2[loop].posX >> 8, enemies2[loop].posY >> 8,
                enemies2[loop].width, enemies2[loop].height, enemies2[loop].height)) {
             // Velocity is applied before tick() and before any behaviour below, so every volley
             // and hazard this tick starts from the new position. The schedules compare against
             // timer after this increment.
             enemies2[loop].timer++;
             enemies2[loop].posX += enemies2[loop].velX;
             enemies2[loop].posY += enemies2[loop].velY;
             enemies2[loop].tick();

             switch (enemies2[loop].typeId) {
                case ID_NECRYDWARF:
                   // Pattern shared by the minor types. It faces 90 for the first 30 ticks.
                   // Between 31 and 199 it picks a random angle on every multiple of 30, which is
                   // five times: 60, 90, 120, 150 and 180. At exactly 200 it settles on a multiple
                   // of 45 taken from MathUtil.random(1, 3).
                   if (enemies2[loop].timer <= 30) {
                      enemies2[loop].setAngle(90);
                   } else if (enemies2[loop].timer > 30 && enemies2[loop].timer < 200) {
                      if (enemies2[loop].timer % 30 == 0) {
                         enemies2[loop].setAngle(MathUtil.random(0, 360));
                         // One volley 22 px below centre and two 45 px to either side, 10 px
                         // below.
                         fireVolley((short) 3, (short) 2, enemies2[loop].posX, enemies2[loop].posY + 5632);
                         fireVolley((short) 3, (short) 2, enemies2[loop].posX - 11520, enemies2[loop].posY + 2560);
                         fireVolley((short) 3, (short) 2, enemies2[loop].posX + 11520, enemies2[loop].posY + 2560);
                      }
                   } else if (enemies2[loop].timer == 200) {
                      enemies2[loop].setAngle(MathUtil.random(1, 3) * 45);
                   }
                   break;

                case ID_CRYDWARF:
                   if (enemies2[loop].timer <= 30) {
                      enemies2[loop].setAngle(90);
                   } else if (enemies2[loop].timer > 30 && enemies2[loop].timer < 200) {
                      if (enemies2[loop].timer % 30 == 0) {
                         enemies2[loop].setAngle(MathUtil.random(0, 360));
                         // Hazard at 0 px across and 45 px down (11520 >> 8).
                         spawnHazard((short) 0, loop, 0, 11520, 5);
                      }
                   } else if (enemies2[loop].timer == 200) {
                      enemies2[loop].setAngle(MathUtil.random(1, 3) * 45);
                   }
                   break;

                case ID_ROCKGUARD:
                   if (enemies2[loop].timer <= 30) {
                      enemies2[loop].setAngle(90);
                   } else if (enemies2[loop].timer > 30 && enemies2[loop].timer < 200) {
                      if (enemies2[loop].timer % 30 == 0) {
                         enemies2[loop].setAngle(MathUtil.random(0, 360));
                      }
                      if (enemies2[loop].timer % 30 == 0) {
                         // Two volleys 28 px left and right of centre, 20 px above it.
                         fireVolley((short) 3, (short) 2, enemies2[loop].posX - 7168, enemies2[loop].posY - 5120);
                         fireVolley((short) 3, (short) 2, enemies2[loop].posX + 7168, enemies2[loop].posY - 5120);
                      }
                      // The three moduli overlap into bursts. Between 31 and 199 this fires on 16
                      // ticks: 32, 34, 60, 64, 68, 90, 96, 102, 120, 128, 136, 150, 160, 170, 180
                      // and 192.
                      if (enemies2[loop].timer % 30 == 0 || enemies2[loop].timer % 32 == 0 || enemies2[loop].timer % 34 == 0) {
                         fireVolley((short) 3, (short) 6, enemies2[loop].posX, enemies2[loop].posY + 8192);
                      }
                   } else if (enemies2[loop].timer == 200) {
                      enemies2[loop].setAngle(MathUtil.random(1, 3) * 45);
                   }
                   break;

                case ID_DUSKCHAMPION:
                   if (enemies2[loop].timer <= 30) {
                      enemies2[loop].setAngle(90);
                   } else if (enemies2[loop].timer > 30 && enemies2[loop].timer < 200) {
                      if (enemies2[loop].timer % 30 == 0) {
                         enemies2[loop].setAngle(MathUtil.random(0, 360));
                         // Hazards 47 px to either side and 20 px below.
                         spawnHazard((short) 0, loop, -12032, 5120, 5);
                         spawnHazard((short) 0, loop, 12032, 5120, 5);
                      }
                      // Any tick that is a multiple of 30, 32, 34, 36 or 38 fires, which gives
                      // dense clusters such as 60, 64, 68, 72 and 76.
                      if (enemies2[loop].timer % 30 == 0 || enemies2[loop].timer % 32 == 0 || enemies2[loop].timer % 34 == 0 || enemies2[loop].timer % 36 == 0 || enemies2[loop].timer % 38 == 0) {
                         fireVolley((short) 6, (short) 6, enemies2[loop].posX, enemies2[loop].posY + 3072);
                      }
                   } else if (enemies2[loop].timer == 200) {
                      enemies2[loop].setAngle(MathUtil.random(1, 3) * 45);
                   }
                   break;

                case ID_DUSKCHAMPION2:
                   // An odd kindCode is stepped down by one when the animation reaches this boss's
                   // slot frame; every boss case starts with this check.
                   if (enemies2[loop].kindCode % 2 == 1 && enemies2[loop].frame == ((BossEnemy) enemies2[loop]).slot) {
                      enemies2[loop].setKindCode(enemies2[loop].kindCode - 1);
                   }

                   bounceHorizontal(loop);

                   // Mode follows health on every tick. With maxHealth 1000, health from 200 to
                   // 600 gives mode 1, below 200 gives mode 2, and above 600 the mode is left as
                   // it is. The threshold truncates before multiplying, so maxHealth 7 gives 7 / 5
                   // * 3 = 3, not 4. Only the entry step writes mode 0.
                   if (enemies2[loop].hp >= enemies2[loop].maxHealth / 5 && enemies2[loop].hp <= enemies2[loop].maxHealth / 5 * 3) {
                      enemies2[loop].mode = 1;
                   } else if (enemies2[loop].hp < enemies2[loop].maxHealth / 5) {
                      enemies2[loop].mode = 2;
                   }

                   switch (enemies2[loop].state) {
                      case 1:
                         // Entry: the boss stays in state 1 until its pixel y reaches half its
                         // height. It then starts the attack loop facing 0, with counter and mode
                         // at 0.
                         if (enemies2[loop].posY >> 8 >= 0 + (enemies2[loop].height >> 1)) {
                            enemies2[loop].active = false;
                            enemies2[loop].setAngle(0);
                            enemies2[loop].counter = 0;
                            enemies2[loop].mode = 0;
                            enemies2[loop].state = 2;
                         }
                         break;

                      case 2:
                         enemies2[loop].advance();
                         // Each mode triggers attacks at fixed counter values and wraps counter to
                         // 0 one tick after its last trigger. Later modes use shorter gaps (60
                         // becomes 40) and more attacks.
                         switch (enemies2[loop].mode) {
                            case 0:
                               if (enemies2[loop].counter == 60) {
                                  setUnitState(loop, (byte) 4, (byte) 2, 0, 3);
                               } else if (enemies2[loop].counter == 120) {
                                  setUnitState(loop, (byte) 4, (byte) 4, 1, 4);
                               } else if (enemies2[loop].counter == 180) {
                                  setUnitState(loop, (byte) 4, (byte) 6, 2, 4);
                               } else if (enemies2[loop].counter >= 181) {
                                  enemies2[loop].counter = 0;
                               }
                               break;

                            case 1:
                               if (enemies2[loop].counter == 40) {
                                  setUnitState(loop, (byte) 4, (byte) 2, 0, 4);
                               } else if (enemies2[loop].counter == 80) {
                                  setUnitState(loop, (byte) 4, (byte) 4, 1, 5);
                               } else if (enemies2[loop].counter == 120) {
                                  setUnitState(loop, (byte) 4, (byte) 6, 2, 4);
                               } else if (enemies2[loop].counter == 160) {
                                  setUnitState(loop, (byte) 4, (byte) 8, 3, 4);
                               } else if (enemies2[loop].counter >= 161) {
                                  enemies2[loop].counter = 0;
                               }
                               break;

                            case 2:
                               if (enemies2[loop].counter == 40) {
                                  setUnitState(loop, (byte) 4, (byte) 12, 0, 4);
                               } else if (enemies2[loop].counter == 80) {
                                  setUnitState(loop, (byte) 4, (byte) 14, 1, 5);
                               } else if (enemies2[loop].counter == 120) {
                                  setUnitState(loop, (byte) 4, (byte) 16, 2, 4);
                               } else if (enemies2[loop].counter == 160) {
                                  setUnitState(loop, (byte) 4, (byte) 18, 3, 4);
                               } else if (enemies2[loop].counter == 200) {
                                  setUnitState(loop, (byte) 4, (byte) 20, 4, 2);
                               } else if (enemies2[loop].counter >= 201) {
                                  enemies2[loop].counter = 0;
                               }
                               break;
                         }
                         break;

                      case 4:
                         // State 4 plays one attack per subState. Each attack acts on frames
                         // counted back from frameCount() and decrements hits on the last frame.
                         // An animation with fewer frames than the offset (e.g. under 4 for
                         // frameCount() - 4) never triggers that action.
                         switch (enemies2[loop].subState) {
                            case 0:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  // Volleys 40 px left and right, 32 px below centre.
                                  fireVolley((short) 5, (short) 6, enemies2[loop].posX - 10240, enemies2[loop].posY + 8192);
                                  fireVolley((short) 5, (short) 6, enemies2[loop].posX + 10240, enemies2[loop].posY + 8192);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 1:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  // Volleys 48 px left and right, 8 px above centre.
                                  fireVolley((short) 3, (short) 0, enemies2[loop].posX - 12288, enemies2[loop].posY - 2048);
                                  fireVolley((short) 3, (short) 0, enemies2[loop].posX + 12288, enemies2[loop].posY - 2048);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 2:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 4) {
                                  // Hazards 11 px left and 12 px right of centre, three frames
                                  // before the hits decrement.
                                  spawnHazard((short) 0, loop, -2816, 0, 4);
                                  spawnHazard((short) 0, loop, 3072, 0, 4);
                               }
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 3:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  fireVolley((short) 5, (short) 6, enemies2[loop].posX - 10240, enemies2[loop].posY + 8192);
                                  fireVolley((short) 5, (short) 6, enemies2[loop].posX + 10240, enemies2[loop].posY + 8192);
                                  fireVolley((short) 3, (short) 0, enemies2[loop].posX - 12288, enemies2[loop].posY - 2048);
                                  fireVolley((short) 3, (short) 0, enemies2[loop].posX + 12288, enemies2[loop].posY - 2048);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 4:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 3) {
                                  // Volley 144 px below centre, two frames before the hits
                                  // decrement.
                                  fireVolley((short) 3, (short) 5, enemies2[loop].posX, enemies2[loop].posY + 36864);
                               }
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  enemies2[loop].hits--;
                               }
                               break;
                         }

                         // The boss returns to state 2 only when hits is exactly 0, so it must
                         // enter state 4 with hits of at least 1. Mode 2 resumes on phase 10 and
                         // the other modes on phase 0.
                         if (enemies2[loop].hits == 0) {
                            switch (enemies2[loop].mode) {
                               case 0:
                                  enemies2[loop].setPhase(0);
                                  break;
                               case 1:
                                  enemies2[loop].setPhase(0);
                                  break;
                               case 2:
                                  enemies2[loop].setPhase(10);
                                  break;
                            }
                            enemies2[loop].state = 2;
                         }
                         break;

                      case 6:
                         // Defeat sequence: every tick scatters five soldiers at random points
                         // inside the boss box. -width >> 1 parses as (-width) >> 1 and rounds
                         // down, so width 15 gives the range -8..7.
                         for (int n = 0; n < 5; n++) {
                            spawnSoldier((byte) 0, (byte) 0, (enemies2[loop].posX >> 8) + MathUtil.random(-enemies2[loop].width >> 1, enemies2[loop].width >> 1), (enemies2[loop].posY >> 8) + MathUtil.random(-enemies2[loop].height >> 1, enemies2[loop].height >> 1), 0, 0);
                         }

                         // flagged alternates with timer parity, flipping every tick.
                         if (enemies2[loop].timer % 2 == 0) {
                            enemies2[loop].flagged = false;
                         } else {
                            enemies2[loop].flagged = true;
                         }

                         // From tick 120 on, this rewrites the player's direction, tag and level
                         // on every tick the boss stays in state 6.
                         if (enemies2[loop].timer >= 120) {
                            player.setDirection(270);
                            player.setTag(2);
                            player.level = 2;
                         }
                         break;
                   }
                   break;

                case ID_NECROGRAGA:
                   if (enemies2[loop].kindCode % 2 == 1 && enemies2[loop].frame == ((BossEnemy) enemies2[loop]).slot) {
                      enemies2[loop].setKindCode(enemies2[loop].kindCode - 1);
                   }

                   steerWithinBounds(loop);

                   switch (enemies2[loop].state) {
                      case 1:
                         // Unlike the first boss, entry waits for pixel y to reach the full
                         // height, and the boss leaves entry facing 30.
                         if (enemies2[loop].posY >> 8 >= 0 + enemies2[loop].height) {
                            enemies2[loop].active = false;
                            enemies2[loop].setAngle(30);
                            enemies2[loop].counter = 0;
                            enemies2[loop].mode = 0;
                            enemies2[loop].state = 2;
                         }
                         break;

                      case 2:
                         enemies2[loop].advance();
                         switch (enemies2[loop].mode) {
                            case 0:
                               // Falling to 3/5 of maxHealth (truncated as above) switches to
                               // phase 4. Mode 1 then waits only for that animation's last frame
                               // before it moves to phase 8 and mode 2. Nothing here leads back to
                               // mode 0.
                               if (enemies2[loop].hp <= enemies2[loop].maxHealth / 5 * 3) {
                                  enemies2[loop].setPhase(4);
                                  enemies2[loop].mode = 1;
                               } else if (enemies2[loop].counter == 30) {
                                  // Picks one of two attacks each cycle: trigger at 30, wrap at
                                  // 31.
                                  switch (MathUtil.random(0, 1)) {
                                     case 0:
                                        setUnitState(loop, (byte) 4, (byte) 2, 0, 3);
                                        break;
                                     case 1:
                                        setUnitState(loop, (byte) 4, (byte) 2, 1, 8);
                                        break;
                                  }
                               } else if (enemies2[loop].counter >= 31) {
                                  enemies2[loop].counter = 0;
                               }
                               break;

                            case 1:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  enemies2[loop].setPhase(8);
                                  enemies2[loop].mode = 2;
                               }
                               break;

                            case 2:
                               // Picks one of three attacks each cycle: trigger at 20, wrap at 21.
                               if (enemies2[loop].counter == 20) {
                                  switch (MathUtil.random(0, 2)) {
                                     case 0:
                                        setUnitState(loop, (byte) 4, (byte) 10, 2, 3);
                                        break;
                                     case 1:
                                        setUnitState(loop, (byte) 4, (byte) 12, 3, 10);
                                        break;
                                     case 2:
                                        setUnitState(loop, (byte) 4, (byte) 12, 4, 5);
                                        break;
                                  }
                               } else if (enemies2[loop].counter >= 21) {
                                  enemies2[loop].counter = 0;
                               }
                               break;
                         }
                         break;

                      case 4:
                         switch (enemies2[loop].subState) {
                            case 0:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  // Volleys 25 px left and right, 48 px below centre.
                                  fireVolley((short) 2, (short) 2, enemies2[loop].posX - 6400, enemies2[loop].posY + 12288);
                                  fireVolley((short) 2, (short) 2, enemies2[loop].posX + 6400, enemies2[loop].posY + 12288);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 1:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 0, enemies2[loop].posX - 6400, enemies2[loop].posY + 12288);
                                  fireVolley((short) 2, (short) 0, enemies2[loop].posX + 6400, enemies2[loop].posY + 12288);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 2:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 9) {
                                  // Hazards 36 px left and at centre, 40 px below, eight frames
                                  // before the hits decrement.
                                  spawnHazard((short) 0, loop, -9216, 10240, 8);
                                  spawnHazard((short) 0, loop, 0, 10240, 8);
                               }
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 3:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 6, enemies2[loop].posX - 5120, enemies2[loop].posY + 12288);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 4:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 3, enemies2[loop].posX - 5120, enemies2[loop].posY + 12288);
                                  enemies2[loop].hits--;
                               }
                               break;
                         }

                         if (enemies2[loop].hits == 0) {
                            switch (enemies2[loop].mode) {
                               case 0:
                                  enemies2[loop].setPhase(0);
                                  break;
                               case 2:
                                  enemies2[loop].setPhase(8);
                                  break;
                               case 3:
                                  enemies2[loop].setPhase(0);
                                  break;
                            }
                            enemies2[loop].state = 2;
                         }
                         break;

                      case 6:
                         for (int n = 0; n < 5; n++) {
                            spawnSoldier((byte) 0, (byte) 0, (enemies2[loop].posX >> 8) + MathUtil.random(-enemies2[loop].width >> 1, enemies2[loop].width >> 1), (enemies2[loop].posY >> 8) + MathUtil.random(-enemies2[loop].height >> 1, enemies2[loop].height >> 1), 0, 0);
                         }

                         if (enemies2[loop].timer % 2 == 0) {
                            enemies2[loop].flagged = false;
                         } else {
                            enemies2[loop].flagged = true;
                         }

                         if (enemies2[loop].timer >= 120) {
                            player.setDirection(270);
                            player.setTag(2);
                            player.level = 2;
                         }
                         break;
                   }
                   break;

                case ID_NECROGRAGA2:
                   if (enemies2[loop].kindCode % 2 == 1 && enemies2[loop].frame == ((BossEnemy) enemies2[loop]).slot) {
                      enemies2[loop].setKindCode(enemies2[loop].kindCode - 1);
                   }

                   bounceHorizontal(loop);

                   if (enemies2[loop].hp >= enemies2[loop].maxHealth / 5 && enemies2[loop].hp <= enemies2[loop].maxHealth / 5 * 3) {
                      enemies2[loop].mode = 1;
                   } else if (enemies2[loop].hp < enemies2[loop].maxHealth / 5) {
                      enemies2[loop].mode = 2;
                   }

                   switch (enemies2[loop].state) {
                      case 1:
                         // Entry threshold is half the height plus 24 px.
                         if (enemies2[loop].posY >> 8 >= 0 + (enemies2[loop].height >> 1) + 24) {
                            enemies2[loop].active = false;
                            enemies2[loop].setAngle(0);
                            enemies2[loop].counter = 0;
                            enemies2[loop].mode = 0;
                            enemies2[loop].state = 2;
                         }
                        break;

                      case 2:
                         enemies2[loop].advance();
                         switch (enemies2[loop].mode) {
                            case 0:
                               if (enemies2[loop].counter == 20) {
                                  setUnitState(loop, (byte) 4, (byte) 2, 0, 1);
                               } else if (enemies2[loop].counter == 40) {
                                  setUnitState(loop, (byte) 4, (byte) 6, 1, 1);
                               } else if (enemies2[loop].counter == 60) {
                                  setUnitState(loop, (byte) 4, (byte) 8, 2, 1);
                               } else if (enemies2[loop].counter == 80) {
                                  setUnitState(loop, (byte) 4, (byte) 4, 3, 1);
                               } else if (enemies2[loop].counter >= 81) {
                                  enemies2[loop].counter = 0;
                               }
                               break;

                            case 1:
                               if (enemies2[loop].counter == 20) {
                                  setUnitState(loop, (byte) 4, (byte) 2, 0, 2);
                               } else if (enemies2[loop].counter == 40) {
                                  setUnitState(loop, (byte) 4, (byte) 6, 1, 2);
                               } else if (enemies2[loop].counter == 60) {
                                  setUnitState(loop, (byte) 4, (byte) 8, 2, 2);
                               } else if (enemies2[loop].counter == 80) {
                                  setUnitState(loop, (byte) 4, (byte) 4, 3, 2);
                               } else if (enemies2[loop].counter >= 81) {
                                  enemies2[loop].counter = 0;
                               }
                               break;

                            case 2:
                               // Five attacks 10 ticks apart from 10 to 50. Nothing triggers from
                               // 51 to 80, and the counter wraps at 81.
                               if (enemies2[loop].counter == 10) {
                                  setUnitState(loop, (byte) 4, (byte) 2, 0, 3);
                               } else if (enemies2[loop].counter == 20) {
                                  setUnitState(loop, (byte) 4, (byte) 6, 1, 3);
                               } else if (enemies2[loop].counter == 30) {
                                  setUnitState(loop, (byte) 4, (byte) 8, 2, 3);
                               } else if (enemies2[loop].counter == 40) {
                                  setUnitState(loop, (byte) 4, (byte) 4, 3, 3);
                               } else if (enemies2[loop].counter == 50) {
                                  setUnitState(loop, (byte) 4, (byte) 10, 4, 5);
                               } else if (enemies2[loop].counter >= 81) {
                                  enemies2[loop].counter = 0;
                               }
                               break;
                         }
                         break;

                      case 4:
                         switch (enemies2[loop].subState) {
                            case 0:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  // Three volleys in a row: centre and 12 px to either side, 4 px
                                  // below.
                                  fireVolley((short) 3, (short) 0, enemies2[loop].posX, enemies2[loop].posY + 1024);
                                  fireVolley((short) 3, (short) 0, enemies2[loop].posX - 3072, enemies2[loop].posY + 1024);
                                  fireVolley((short) 3, (short) 0, enemies2[loop].posX + 3072, enemies2[loop].posY + 1024);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 1:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  fireVolley((short) 3, (short) 3, enemies2[loop].posX, enemies2[loop].posY + 2304);
                                  fireVolley((short) 3, (short) 3, enemies2[loop].posX - 3072, enemies2[loop].posY + 2304);
                                  fireVolley((short) 3, (short) 3, enemies2[loop].posX + 3072, enemies2[loop].posY + 2304);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 2:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 6) {
                                  fireVolley((short) 3, (short) 5, enemies2[loop].posX, enemies2[loop].posY + 3584);
                                  fireVolley((short) 3, (short) 5, enemies2[loop].posX - 3072, enemies2[loop].posY + 3584);
                                  fireVolley((short) 3, (short) 5, enemies2[loop].posX + 3072, enemies2[loop].posY + 3584);
                               }
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 3:
                               // This pattern fires when frame is 1, counted from the start rather
                               // than from frameCount().
                               if (enemies2[loop].frame == 1) {
                                  // Volley 14 px below centre, plus four at 12 px to either side,
                                  // 5 px and 23 px below.
                                  fireVolley((short) 3, (short) 6, enemies2[loop].posX, enemies2[loop].posY + 3584);
                                  fireVolley((short) 3, (short) 6, enemies2[loop].posX - 3072, enemies2[loop].posY + 1280);
                                  fireVolley((short) 3, (short) 6, enemies2[loop].posX + 3072, enemies2[loop].posY + 1280);
                                  fireVolley((short) 3, (short) 6, enemies2[loop].posX - 3072, enemies2[loop].posY + 5888);
                                  fireVolley((short) 3, (short) 6, enemies2[loop].posX + 3072, enemies2[loop].posY + 5888);
                               }
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 4:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 7) {
                                  // Volley 40 px below centre, six frames before the hits
                                  // decrement.
                                  fireVolley((short) 7, (short) 0, enemies2[loop].posX, enemies2[loop].posY + 10240);
                               }
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  enemies2[loop].hits--;
                               }
                               break;
                         }

                         if (enemies2[loop].hits == 0) {
                            // This boss always resumes on phase 0, whatever the mode.
                            enemies2[loop].setPhase(0);
                            enemies2[loop].state = 2;
                         }
                         break;

                      case 6:
                         for (int n = 0; n < 5; n++) {
                            spawnSoldier((byte) 0, (byte) 0, (enemies2[loop].posX >> 8) + MathUtil.random(-enemies2[loop].width >> 1, enemies2[loop].width >> 1), (enemies2[loop].posY >> 8) + MathUtil.random(-enemies2[loop].height >> 1, enemies2[loop].height >> 1), 0, 0);
                         }

                         if (enemies2[loop].timer % 2 == 0) {
                            enemies2[loop].flagged = false;
                         } else {
                            enemies2[loop].flagged = true;
                         }

                         if (enemies2[loop].timer >= 120) {
                            player.setDirection(270);
                            player.setTag(2);
                            player.level = 2;
                         }
                         break;
                   }
                   break;

                case ID_NECROGRAGA3:
                   if (enemies2[loop].kindCode % 2 == 1 && enemies2[loop].frame == ((BossEnemy) enemies2[loop]).slot) {
                      enemies2[loop].setKindCode(enemies2[loop].kindCode - 1);
                   }

                   steerWithinBounds(loop);

                   // Separate from the attack patterns, a volley leaves the boss centre every 16th
                   // tick while it is in state 2 or 4.
                   if ((enemies2[loop].state == 2 || enemies2[loop].state == 4) && enemies2[loop].timer % 16 == 0) {
                      fireVolley((short) 2, (short) 5, enemies2[loop].posX, enemies2[loop].posY);
                   }

                   switch (enemies2[loop].state) {
                      case 1:
                         if (enemies2[loop].posY >> 8 >= 0 + enemies2[loop].height) {
                            enemies2[loop].active = false;
                            enemies2[loop].setAngle(30);
                            enemies2[loop].counter = 0;
                            enemies2[loop].mode = 0;
                            enemies2[loop].state = 2;
                         }
                         break;

                      case 2:
                         enemies2[loop].advance();
                         switch (enemies2[loop].mode) {
                            case 0:
                               if (enemies2[loop].hp <= enemies2[loop].maxHealth / 5 * 3) {
                                  enemies2[loop].setPhase(0);
                                  enemies2[loop].mode = 1;
                               } else if (enemies2[loop].counter == 30) {
                                  setUnitState(loop, (byte) 4, (byte) 8, 0, 2);
                               } else if (enemies2[loop].counter >= 31) {
                                  enemies2[loop].counter = 0;
                               }
                               break;

                            case 1:
                               if (enemies2[loop].counter == 20) {
                                  // Either a normal attack or the state-3 sequence, which starts
                                  // on phase 2 with active true and counter 50.
                                  if (MathUtil.random(0, 8) < 6) {
                                     setUnitState(loop, (byte) 4, (byte) 8, 0, 4);
                                  } else {
                                     enemies2[loop].setPhase(2);
                                     enemies2[loop].resetAnim();
                                     enemies2[loop].active = true;
                                     enemies2[loop].counter = 50;
                                     enemies2[loop].state = 3;
                                  }
                               } else if (enemies2[loop].counter >= 21) {
                                  enemies2[loop].counter = 0;
                               }
                               break;
                         }
                         break;

                      case 3:
                         // State 3 does not call advance() and counts counter down here. The phase
                         // runs 2, then 4 when kindCode 2 finishes, then 6 at counter 0 (50 ticks
                         // after entry). When kindCode 6 finishes, the boss returns to state 2
                         // with active false. counter is tested for exactly 0, so it must start
                         // positive.
                         enemies2[loop].counter--;
                         if (enemies2[loop].kindCode == 2 && enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                            enemies2[loop].setPhase(4);
                         }
                         if (enemies2[loop].counter == 0) {
                            enemies2[loop].setPhase(6);
                            enemies2[loop].resetAnim();
                         }
                         if (enemies2[loop].kindCode == 6 && enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                            enemies2[loop].active = false;
                            enemies2[loop].setPhase(0);
                            enemies2[loop].resetAnim();
                            enemies2[loop].state = 2;
                         }
                         break;

                      case 4:
                         switch (enemies2[loop].subState) {
                            case 0:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  // Volley 10 px right and 10 px below centre.
                                  fireVolley((short) 2, (short) 2, enemies2[loop].posX + 2560, enemies2[loop].posY + 2560);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 1:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 0, enemies2[loop].posX - 6400, enemies2[loop].posY + 12288);
                                  fireVolley((short) 2, (short) 0, enemies2[loop].posX + 6400, enemies2[loop].posY + 12288);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 2:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 9) {
                                  spawnHazard((short) 0, loop, -9216, 10240, 8);
                                  spawnHazard((short) 0, loop, 0, 10240, 8);
                               }
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 3:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 6, enemies2[loop].posX - 5120, enemies2[loop].posY + 12288);
                                  enemies2[loop].hits--;
                               }
                               break;

                            case 4:
                               if (enemies2[loop].frame == enemies2[loop].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 3, enemies2[loop].posX - 5120, enemies2[loop].posY + 12288);
                                  enemies2[loop].hits--;
                               }
                               break;
                         }

                         if (enemies2[loop].hits == 0) {
                            switch (enemies2[loop].mode) {
                               case 0:
                                  enemies2[loop].setPhase(0);
                                  break;
                               case 2:
                                  enemies2[loop].setPhase(8);
                                  break;
                               case 3:
                                  enemies2[loop].setPhase(0);
                                  break;
                            }
                            enemies2[loop].state = 2;
                         }
                        break;

                      case 6:
                         for (int n = 0; n < 5; n++) {
                            spawnSoldier((byte) 0, (byte) 0, (enemies2[loop].posX >> 8) + MathUtil.random(-enemies2[loop].width >> 1, enemies2[loop].width >> 1), (enemies2[loop].posY >> 8) + MathUtil.random(-enemies2[loop].height >> 1, enemies2[loop].height >> 1), 0, 0);
                         }

                         if (enemies2[loop].timer % 2 == 0) {
                            enemies2[loop].flagged = false;
                         } else {
                            enemies2[loop].flagged = true;
                         }

                         if (enemies2[loop].timer >= 120) {
                            player.setDirection(270);
                            player.setTag(2);
                            player.level = 2;
                         }
                         break;
                   }
                   break;

                default:
                   switch (enemies2[loop].state) {
                      case 1: {
                         // With trackMode 1, arena.shiftY is added to the pixel y while
                         // arena.scrolling is set.
                         switch (enemies2[loop].trackMode) {
                            case 1:
                               if (arena.scrolling) {
                                  enemies2[loop].setPosition(enemies2[loop].posX >> 8, (enemies2[loop].posY >> 8) + arena.shiftY);
                               }
                               break;
                            default:
                               break;
                         }

                         // Periodic units fire every period ticks, so period must not be 0. Other
                         // units fire once for each schedule entry equal to timer, using the
                         // matching scheduleFx entry. Duplicate entries fire more than once.
                         if (enemies2[loop].periodic) {
                            if (enemies2[loop].timer % enemies2[loop].period == 0) {
                               fireVolley(enemies2[loop].fx, enemies2[loop].fxId, enemies2[loop].posX, enemies2[loop].posY);
                            }
                         } else {
                            for (int n = 0; n < enemies2[loop].schedule.length; n++) {
                               if (enemies2[loop].timer == enemies2[loop].schedule[n]) {
                                  fireVolley(enemies2[loop].fx, enemies2[loop].scheduleFx[n], enemies2[loop].posX, enemies2[loop].posY);
                               }
                            }
                         }

                         // Scripted movement: each step runs for steps[step] ticks, then the next one starts
                         int unit = loop;
                         GameCanvas canvas = this;
                         int step = enemies2[unit].mode;
                         canvas.enemies2[unit].advance();
                         switch (step) {
                            case -1:
                               // Mode -1 is an initial hold of holdTicks. Step 0 then starts, or
                               // the unit goes straight to rest (mode 3, restAngle, phase
                               // restAngleAlt + baseAngle) when steps[0] is -1.
                               if (canvas.enemies2[unit].counter >= canvas.enemies2[unit].holdTicks) {
                                  canvas.enemies2[unit].counter = 0;
                                  canvas.enemies2[unit].mode = 0;
                                  if (canvas.enemies2[unit].steps[0] == -1) {
                                     canvas.enemies2[unit].mode = 3;
                                     canvas.enemies2[unit].setAngle(canvas.enemies2[unit].restAngle);
                                     canvas.enemies2[unit].setPhase(canvas.enemies2[unit].restAngleAlt + canvas.enemies2[unit].baseAngle);
                                  } else {
                                     canvas.enemies2[unit].setPhase(canvas.enemies2[unit].stepTimes[0] + canvas.enemies2[unit].baseAngle);
                                     if (canvas.enemies2[unit].stepFacing[0] != -1) {
                                        canvas.enemies2[unit].setAngle(canvas.enemies2[unit].stepFacing[0]);
                                     }
                                  }
                               }
                               break;
                            case 0:
                            case 1:
                            case 2:
                               // Modes 0 to 2 are step indices, so at most three steps run; mode 3
                               // falls to the default case and does nothing here. After a step the
                               // unit rests if steps has no next entry or that entry is -1.
                               if (canvas.enemies2[unit].counter >= canvas.enemies2[unit].steps[step]) {
                                  canvas.enemies2[unit].counter = 0;
                                  canvas.enemies2[unit].mode = (byte) (step + 1);
                                  if (step + 1 > canvas.enemies2[unit].steps.length - 1) {
                                     canvas.enemies2[unit].mode = 3;
                                     canvas.enemies2[unit].setAngle(canvas.enemies2[unit].restAngle);
                                     canvas.enemies2[unit].setPhase(canvas.enemies2[unit].restAngleAlt + canvas.enemies2[unit].baseAngle);
                                  } else if (canvas.enemies2[unit].steps[step + 1] == -1) {
                                     canvas.enemies2[unit].mode = 3;
                                     canvas.enemies2[unit].setAngle(canvas.enemies2[unit].restAngle);
                                     canvas.enemies2[unit].setPhase(canvas.enemies2[unit].restAngleAlt + canvas.enemies2[unit].baseAngle);
                                  } else {
                                     canvas.enemies2[unit].setPhase(canvas.enemies2[unit].stepTimes[step + 1] + canvas.enemies2[unit].baseAngle);
                                     if (canvas.enemies2[unit].stepFacing[step + 1] != -1) {
                                        canvas.enemies2[unit].setAngle(canvas.enemies2[unit].stepFacing[step + 1]);
                                     }
                                  }
                               } else {
                                  if (canvas.enemies2[unit].startAngles[step] != -1) {
                                     // The angle is interpolated with integer division before the
                                     // multiply. Start 0, end 90 and steps 20 give 90 / 20 = 4 per
                                     // tick, so the angle is 40 at counter 10 and at most 76 at
                                     // counter 19; this branch never sets the end angle itself.
                                     canvas.enemies2[unit].setAngle(canvas.enemies2[unit].startAngles[step] + (canvas.enemies2[unit].endAngles[step] - canvas.enemies2[unit].startAngles[step]) / canvas.enemies2[unit].steps[step] * canvas.enemies2[unit].counter);
                                  }

                                  // Homing aims at a point screenHeight / stepDivisors[step]
                                  // pixels above the player, e.g. 320 / 4 = 80. The unit steers
                                  // there until its pixel y equals that point exactly, then faces
                                  // the target once. Nothing here clears aimed. A divisor of 0
                                  // would throw, so -1 is the off value.
                                  if (!canvas.enemies2[unit].aimed && canvas.enemies2[unit].stepDivisors[step] != -1) {
                                     if (canvas.enemies2[unit].posY >> 8 == (player.posY >> 8) - screenHeight / canvas.enemies2[unit].stepDivisors[step]) {
                                        canvas.enemies2[unit].faceTarget();
                                        canvas.enemies2[unit].aimed = true;
                                     } else {
                                        // The pixel offset is shifted into fixed point (<< 8) to
                                        // match posY, and the heading is scaled by speed.
                                        int[] heading = MathUtil.stepVector(canvas.enemies2[unit].posX, canvas.enemies2[unit].posY, player.posX, player.posY - (screenHeight / canvas.enemies2[unit].stepDivisors[step] << 8));
                                        canvas.enemies2[unit].setVelocity(canvas.enemies2[unit].speed * heading[0], canvas.enemies2[unit].speed * heading[1]);
                                     }
                                  }
                               }
                               break;
                            default:
                               break;
                         }

                         // aiMode 1 turns the unit toward the player by mapping computeDirection's
                         // result (1 to 9 without 5) onto the eight setDirection indices. 5 or any
                         // other value leaves the direction unchanged.
                         if (canvas.enemies2[unit].aiMode == 1) {
                            int dx = (player.posX >> 8) - (canvas.enemies2[unit].posX >> 8);
                            int dy = (player.posY >> 8) - (canvas.enemies2[unit].posY >> 8);
                            switch (computeDirection(dx, dy)) {
                               case 1:
                                  canvas.enemies2[unit].setDirection(7);
                                  break;
                               case 2:
                                  canvas.enemies2[unit].setDirection(0);
                                  break;
                               case 3:
                                  canvas.enemies2[unit].setDirection(1);
                                  break;
                               case 4:
                                  canvas.enemies2[unit].setDirection(6);
                                  break;
                               case 6:
                                  canvas.enemies2[unit].setDirection(2);
                                  break;
                               case 7:
                                  canvas.enemies2[unit].setDirection(5);
                                  break;
                               case 8:
                                  canvas.enemies2[unit].setDirection(4);
                                  break;
                               case 9:
                                  canvas.enemies2[unit].setDirection(3);
                                  break;
                               default:
                                  break;
                            }
                         }
                         break;
                      }
                      case 2:
                         // Unlike state 1, this shift is applied whether or not arena.scrolling is
                         // set. tick() then runs a second time this tick, after the call above.
                         if (enemies2[loop].trackMode == 1) {
                            enemies2[loop].setPosition(enemies2[loop].posX >> 8, (enemies2[loop].posY >> 8) + arena.shiftY);
                         }
                         enemies2[loop].tick();
                         break;
                      default:
                         break;
                   }
                   break;
             }
          } else {
             // An enemy in state 0 or rejected by the collider releases each child effect by its
             // index into activeEffects. hasChildren is then cleared so the release happens only
             // once. With state 0, the enemy skips all behaviour above on later ticks.
             if (enemies2[loop].hasChildren) {
                for (int n = 0; n < enemies2[loop].children.length; n++) {
                   activeEffects[enemies2[loop].children[n]].active = 0;
                   activeEffects[enemies2[loop].children[n]].selected = false;
                }

                enemies2[loop].hasChildren = false;
             }

             enemies2[loop].state = 0;
             enemies2[loop].flagged = false;
          }
       }
    }
}
