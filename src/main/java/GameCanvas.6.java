import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game screen canvas that is also its own Runnable. The static fields are shared by every
 * instance, so they keep their values when a new canvas is created.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private boolean paused = false;

    private static boolean vibrationEnabled = true;

    private static int screenWidth;
    private static int screenHeight;
    private static int centerX;
    private static int comboCount3 = 0;
    private static int keysReleased = 0;
    private static int bossTimer2 = 0;
    private static boolean active = true;

    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean firePressed = false;
    private boolean bombPressed = false;

    /**
     * Each slot is a two-value pair. leftSlot and rightSlot share their second value, and their
     * first values sit 40 either side of centerSlot's first value.
     */
    private static final int[] centerSlot = {40, 80};
    private static final int[] leftSlot = {0, 40};
    private static final int[] rightSlot = {80, 40};
    private static final int[] slotShift = {0, -20};

    private static byte gameState = 0;

    private Image[] bulletImages;
    private byte bulletImageCount;

    private Image[] enemyImages;
    private byte enemyImageCount;

    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;

    private Image[] barImages;

    private static byte difficulty3 = 1;

    private Projectile[] actors;

    private byte actorCount;

    private int[] pointerDown = {0, 0};
    private int[] pointerUp = {0, 0};
    private int[] pointerDrag = {0, 0};
    private int[] pointerLast = {0, 0};
    private int[] pointerDelta = {0, 0};

    private byte[] actionSequence;

    private static final byte[] levelIds = {1, 2, 3, 4, 5, 6, 7};
    private static final int[] barColors = {10631680, 16711680};

    private int cellSize2;
    private int[] clipRect = new int[4];

    private int maxHealth;
    private boolean gameOver;

    private int bossX;

    private String[] messageLines;
    private String[] helpLines;

    /**
     * Six rows of four entries, all in 0..5. Column 0 is (row + 4) % 6, column 2 is (row + 2) % 6,
     * and columns 1 and 3 are always equal and pair rows 0/1, 2/3 and 4/5. For example, row 3
     * gives {1, 2, 5, 2}.
     */
    private static final int[][] adjacency = {{4, 1, 2, 1}, {5, 0, 3, 0}, {0, 3, 4, 3}, {1, 2, 5, 2}, {2, 5, 0, 5},
            {3, 4, 1, 4}};

    private LevelData inputHandler;


    public static int coins = 0;


    private static GameMIDlet midlet;


    private Enemy[] bulletPool;
    private Enemy[] enemies2;
    private Unit[] effects;
    private Unit[] activeEffects;
    private Sprite[] bonuses;
    private Sprite[] bonusPool;

    private SpriteCanvas[] spriteSets;

    /**
     * Builds the item table from /item_H.dat once, then gives the bonus pool 40 fresh, unused
     * entries.
     */
    private void loadItems() {
        {

            // The table is read only while bonuses is null, so later calls reuse it. If a read
            // fails partway, the slots after the failure stay null and are never retried.
            if (bonuses == null) {
                try {
                    // Layout: an int count, then per item a short, two UTF strings. The reads must
                    // stay in this order to match the file.
                    DataInputStream in = new DataInputStream(String.class.getResourceAsStream("/item_H.dat"));
                    bonuses = new Sprite[in.readInt()];// 读取道具种类个数
                    new StringBuffer().append("道具:").append(bonuses.length);
                    for (int i = 0; i < bonuses.length; i++) {
                        bonuses[i] = new Sprite();
                        bonuses[i].load("/Item.l330");
                        bonuses[i].hitPoints = in.readShort();
                        new StringBuffer().append("编号:").append(bonuses[i].hitPoints);
                        bonuses[i].spriteName = in.readUTF();
                        new StringBuffer().append("名称:").append(bonuses[i].spriteName);
                        bonuses[i].alias = in.readUTF();
                        new StringBuffer().append("描述:").append(bonuses[i].alias);
                        // 68 is the spriteSets slot filled below, so every item draws from the
                        // same sprite set.
                        bonuses[i].facing = 68;
                        bonuses[i].scale = 2;
                        bonuses[i].type = (byte) i;
                    }
                    // All item kinds share one layout file and one sprite set, so it is created
                    // only if no earlier call made it.
                    if (spriteSets[68] == null) {
                        spriteSets[68] = new SpriteCanvas("/Item.g330", "/Item.png");
                    }
                    in.close();
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
            // The pool is rebuilt on every call, so any bonus still marked in use is dropped.
            bonusPool = new Sprite[40];
            for (int i = 0; i < bonusPool.length; i++) {
                bonusPool[i] = new Sprite();
                bonusPool[i].inUse = false;
            }
        }
    }

    /**
     * Must run before loadItems and registerEnemy, which index into this array. There are 69 slots
     * because the highest slot used is 68.
     */
    private void initSpriteSets() {
        spriteSets = new SpriteCanvas[69];
    }

    /**
     * Loads the layout for enemy id i into its pool entry and attaches sprite set spriteType.
     * imagePath and imagePath2 go to SpriteCanvas in the same order loadItems uses (.g330, then
     * .png).
     */
    private void registerEnemy(byte i, byte spriteType, String dataPath, String imagePath, String imagePath2) {
        bulletPool[i].load(dataPath);
        // Overwrites the mapId read from /MainEnemy.dat with the pool index.
        bulletPool[i].mapId = i;
        bulletPool[i].spriteIndex = spriteType;
        bulletPool[i].state = 0;
        // Several enemy ids share one sprite set, so only the first id to register it creates the
        // SpriteCanvas.
        if (spriteSets[spriteType] == null)
            spriteSets[spriteType] = new SpriteCanvas(imagePath, imagePath2);
    }

    /**
     * Reads every enemy type from /MainEnemy.dat and the sub-enemy types from /SubEnemy.dat. It
     * then builds the 20-entry pools and registers sprites for the ids this level spawns.
     * inputHandler must already hold the level's spawns.
     */
    private void loadEnemies() {
        try {
            DataInputStream in = new DataInputStream(String.class.getResourceAsStream("/MainEnemy.dat"));
            // One extra slot so an enemy id from the level indexes the array directly. Slot 0 is
            // never filled; a count of 41 gives slots 0..41 with 1..41 in use.
            bulletPool = new Enemy[(in.readInt() + 1)];
            new StringBuffer().append("enemyRes数量：").append(bulletPool.length);
            for (int i = 1; i < bulletPool.length; i++) {
                bulletPool[i] = new Enemy();
                new StringBuffer().append("开始加载enemyRes[").append(i).append("]");
                // Every field below is read in file order. Adding, removing or reordering a read
                // shifts all later fields and every later enemy.
                bulletPool[i].mapId = (byte) in.readShort();
                new StringBuffer().append("对应地图编辑器编号:").append(bulletPool[i].mapId);
                bulletPool[i].name = in.readUTF();
                new StringBuffer().append("名称:").append(bulletPool[i].name);
                bulletPool[i].description = in.readUTF();
                new StringBuffer().append("说明:").append(bulletPool[i].description);
                bulletPool[i].actionType = in.readShort();
                new StringBuffer().append("动作类型:").append(bulletPool[i].actionType);
                bulletPool[i].offset = in.readShort();
                new StringBuffer().append("偏移量:").append(bulletPool[i].offset);
                bulletPool[i].speed = in.readShort();
                new StringBuffer().append("速度:").append(bulletPool[i].speed);
                bulletPool[i].health = in.readShort();
                bulletPool[i].currentHealth = bulletPool[i].health;
                new StringBuffer().append("生命:").append(bulletPool[i].health);
                bulletPool[i].score = in.readShort();
                new StringBuffer().append("得分:").append(bulletPool[i].score);
                bulletPool[i].layer = in.readShort();
                new StringBuffer().append("所在层:").append(bulletPool[i].layer);
                bulletPool[i].explosionType = in.readShort();
                new StringBuffer().append("爆炸类型:").append(bulletPool[i].explosionType);
                bulletPool[i].debrisType = in.readShort();
                new StringBuffer().append("碎片类型:").append(bulletPool[i].debrisType);
                bulletPool[i].dropItem = in.readShort();
                new StringBuffer().append("掉落道具:").append(bulletPool[i].dropItem);
                bulletPool[i].dropChance = in.readShort();
                new StringBuffer().append("掉落几率:").append(bulletPool[i].dropChance);
                bulletPool[i].hasSubEnemies = in.readBoolean();
                new StringBuffer().append("带有子敌机:").append(bulletPool[i].hasSubEnemies);
                bulletPool[i].subEnemyCount = in.readShort();
                new StringBuffer().append("带有子敌机数量:").append(bulletPool[i].subEnemyCount);
                // The loop length comes from the fixed size of subTypes, not from subEnemyCount,
                // so the file always holds that many triples per enemy.
                for (int j = 0; j < bulletPool[i].subTypes.length; j++) {
                    bulletPool[i].subTypes[j] = in.readShort();
                    new StringBuffer().append("子敌机 ").append(j).append(" 类型:").append(bulletPool[i].subTypes[j]);
                    bulletPool[i].subOffsetX[j] = in.readShort();
                    new StringBuffer().append("子敌机 ").append(j).append(" X偏移量:").append(bulletPool[i].subOffsetX[j]);
                    bulletPool[i].subOffsetY[j] = in.readShort();
                    new StringBuffer().append("子敌机 ").append(j).append(" Y偏移量:").append(bulletPool[i].subOffsetY[j]);
                }
                bulletPool[i].bulletType = in.readShort();
                new StringBuffer().append("子弹类型:").append(bulletPool[i].bulletType);
                bulletPool[i].continuousFire = in.readBoolean();
                new StringBuffer().append("是否持续射击:").append(bulletPool[i].continuousFire);
                bulletPool[i].fireInterval = in.readShort();
                new StringBuffer().append("持续射击时间间隔:").append(bulletPool[i].fireInterval);
                bulletPool[i].fireBarrage = in.readShort();
                new StringBuffer().append("持续射击弹幕:").append(bulletPool[i].fireBarrage);
                // As above, burstTimes.length sets how many time/barrage pairs are read.
                for (int j = 0; j < bulletPool[i].burstTimes.length; j++) {
                    bulletPool[i].burstTimes[j] = in.readShort();
                    new StringBuffer().append("非持续射击 ").append(j).append(" 时间:").append(bulletPool[i].burstTimes[j]);
                    bulletPool[i].burstBarrages[j] = in.readShort();
                    new StringBuffer().append("非持续射击 ").append(j).append(" 弹幕:").append(bulletPool[i].burstBarrages[j]);
                }
                bulletPool[i].moveDirection = in.readShort();
                new StringBuffer().append("出现运动方向:").append(bulletPool[i].moveDirection);
                bulletPool[i].moveAction = in.readShort();
                new StringBuffer().append("出现运动动作:").append(bulletPool[i].moveAction);
                bulletPool[i].positionOffset = in.readShort();
                new StringBuffer().append("出现位置偏移量:").append(bulletPool[i].positionOffset);
                bulletPool[i].postMoveTime = in.readShort();
                new StringBuffer().append("出现后运动时间:").append(bulletPool[i].postMoveTime);
                // stageDuration.length sets how many six-value stage records are read.
                for (int j = 0; j < bulletPool[i].stageDuration.length; j++) {
                    bulletPool[i].stageDuration[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 持续时间:").append(bulletPool[i].stageDuration[j]);
                    bulletPool[i].stageAngle[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 运动角度:").append(bulletPool[i].stageAngle[j]);
                    bulletPool[i].stageAction[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 动作:").append(bulletPool[i].stageAction[j]);
                    bulletPool[i].rotateStart[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 旋转起始角度:").append(bulletPool[i].rotateStart[j]);
                    bulletPool[i].rotateEnd[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 旋转结束角度:").append(bulletPool[i].rotateEnd[j]);
                    bulletPool[i].keepHeight[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 保持与主角高度:").append(bulletPool[i].keepHeight[j]);
                }
                bulletPool[i].finalAngle = in.readShort();
                new StringBuffer().append("最终运动角度:").append(bulletPool[i].finalAngle);
                bulletPool[i].finalAction = in.readShort();
                new StringBuffer().append("最终运动动作:").append(bulletPool[i].finalAction);
            }
            in.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
        // Read after the main table. This fills effects, which is indexed from 0, unlike
        // bulletPool.
        loadSubEnemies("/SubEnemy.dat");
        // Fixed pool of 20 live enemies, all starting in state 0.
        enemies2 = new Enemy[20];
        for (int i = 0; i < enemies2.length; i++) {
            enemies2[i] = new Enemy();
            enemies2[i].state = 0;
        }
        // Fixed pool of 20 units, all starting in state 0.
        activeEffects = new Unit[20];
        for (int i = 0; i < activeEffects.length; i++) {

            activeEffects[i] = new Unit();
            activeEffects[i].state = 0;
        }
        // Load the sprite resources of every enemy type the level spawns that is not loaded yet
        for (int i = 0; i < inputHandler.spawns.length; i++) {
            // Ids above 41 are passed over, since the switch maps only 1..41. A type already
            // marked loaded is not registered again, even if it appears in many spawns.
            if (inputHandler.spawns[i][0] <= 41 && !bulletPool[inputHandler.spawns[i][0]].loaded) {
                // Enemy ids are grouped onto shared sprite sets. Slots 4..23 hold regular enemies
                // and 41..44 the four bosses. For example, ids 7, 8 and 9 all use slot 7 and the
                // Enemy3 files.
                switch (inputHandler.spawns[i][0]) {
                    case 1:
                    case 2:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 4,
                                "/Enemy0.l330", "/Enemy0.g330", "/Enemy0.png");
                        break;
                    case 3:
                    case 4:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 5,
                                "/Enemy1.l330", "/Enemy1.g330", "/Enemy1.png");
                        break;
                    case 5:
                    case 6:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 6,
                                "/Enemy2.l330", "/Enemy2.g330", "/Enemy2.png");
                        break;
                    case 7:
                    case 8:
                    case 9:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 7,
                                "/Enemy3.l330", "/Enemy3.g330", "/Enemy3.png");
                        break;
                    case 10:
                    case 11:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 8,
                                "/Enemy4.l330", "/Enemy4.g330", "/Enemy4.png");
                        break;
                    case 12:
                    case 13:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 9,
                                "/Enemy5.l330", "/Enemy5.g330", "/Enemy5.png");
                        break;
                    case 14:
                    case 15:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 10,
                                "/Enemy6.l330", "/Enemy6.g330", "/Enemy6.png");
                        break;
                    case 16:
                    case 17:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 11,
                                "/Enemy7.l330", "/Enemy7.g330", "/Enemy7.png");
                        break;
                    case 18:
                    case 19:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 12,
                                "/Enemy8.l330", "/Enemy8.g330", "/Enemy8.png");
                        break;
                    case 20:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 13,
                                "/Enemy9.l330", "/Enemy9.g330", "/Enemy9.png");
                        break;
                    case 21:
                    case 22:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 14,
                                "/Enemy10.l330", "/Enemy10.g330", "/Enemy10.png");
                        break;
                    case 23:
                    case 24:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 15,
                                "/Enemy11.l330", "/Enemy11.g330", "/Enemy11.png");
                        break;
                    case 25:
                    case 26:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 16,
                                "/Enemy12.l330", "/Enemy12.g330", "/Enemy12.png");
                        break;
                    case 27:
                    case 28:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 17,
                                "/Enemy13.l330", "/Enemy13.g330", "/Enemy13.png");
                        break;
                    case 29:
                    case 30:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 18,
                                "/Enemy14.l330", "/Enemy14.g330", "/Enemy14.png");
                        break;
                    case 31:
                    case 32:
                    case 33:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 19,
                                "/Enemy15.l330", "/Enemy15.g330", "/Enemy15.png");
                        break;
                    case 34:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 20,
                                "/Enemy16.l330", "/Enemy16.g330", "/Enemy16.png");
                        break;
                    case 35:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 21,
                                "/Enemy17.l330", "/Enemy17.g330", "/Enemy17.png");
                        break;
                    case 36:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 22,
                                "/Enemy18.l330", "/Enemy18.g330", "/Enemy18.png");
                        break;
                    case 37:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 23,
                                "/Enemy19.l330", "/Enemy19.g330", "/Enemy19.png");
                        break;
                    case 38:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 41,
                                "/Boss0.l330", "/Boss0.g330", "/Boss0.png");
                        break;
                    case 39:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 42,
                                "/Boss1.l330", "/Boss1.g330", "/Boss1.png");
                        break;
                    case 40:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 43,
                                "/Boss2.l330", "/Boss2.g330", "/Boss2.png");
                        break;
                    case 41:
                        registerEnemy((byte) inputHandler.spawns[i][0], (byte) 44,
                                "/Boss3.l330", "/Boss3.g330", "/Boss3.png");
                        break;
                }
            }

        }
    }

    /**
     * Reads the sub-enemy table from fileName into effects. The array is sized exactly by the
     * leading int, with no spare slot 0.
     */
    private void loadSubEnemies(String fileName) {
        try {
            DataInputStream in = new DataInputStream(String.class.getResourceAsStream(fileName));
            effects = new Unit[in.readInt()];
            new StringBuffer().append("subEnemyRes数量：").append(effects.length);
            for (int i = 0; i < effects.length; i++) {
                effects[i] = new Unit();
                new StringBuffer().append("开始加载subEnemyRes[").append(i).append("]");
                // Each field is read as a short or UTF string in fixed file order, and the
                // per-record layout must stay in step with the data file.
                effects[i].team = (byte) in.readShort();
                new StringBuffer().append("对应地图编辑器编号:").append(effects[i].team);
                effects[i].name = in.readUTF();
                new StringBuffer().append("名称:").append(effects[i].name);
                effects[i].title = in.readUTF();
                new StringBuffer().append("说明:").append(effects[i].title);
                effects[i].level = in.readShort();
                new StringBuffer().append("动作类型:").append(effects[i].level);
                effects[i].health = in.readShort();
                new StringBuffer().append("生命:").append(effects[i].health);
                effects[i].maxHealth = in.readShort();
                new StringBuffer().append("得分:").append(effects[i].maxHealth);
                effects[i].strength = in.readShort();
                new StringBuffer().append("爆炸类型:").append(effects[i].strength);
                effects[i].agility = in.readShort();
                new StringBuffer().append("碎片类型:").append(effects[i].agility);
                effects[i].intellect = in.readShort();
                new StringBuffer().append("掉落道具:").append(effects[i].intellect);
                effects[i].luck = in.readShort();
                new StringBuffer().append("掉落几率:").append(effects[i].luck);
                effects[i].speed = in.readShort();
                new StringBuffer().append("子弹类型:").append(effects[i].speed);
                effects[i].alive = in.readBoolean();
                new StringBuffer().append("是否持续射击:").append(effects[i].alive);
                effects[i].armorBonus = in.readShort();
                new StringBuffer().append("持续射击时间间隔:").append(effects[i].armorBonus);
                effects[i].damageBonus = in.readShort();
                new StringBuffer().append("持续射击弹幕:").append(effects[i].damageBonus);
                // equipment.length sets how many pairs are read per record.
                for (int j = 0; j < effects[i].equipment.length; j++) {
                    effects[i].equipment[j] = in.readShort();
                    new StringBuffer().append("非持续射击 ").append(j).append(" 时间:").append(effects[i].equipment[j]);
                    effects[i].equipmentLevels[j] = in.readShort();
                    new StringBuffer().append("非持续射击 ").append(j).append(" 弹幕:").append(effects[i].equipmentLevels[j]);
                }
            }
            in.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
    }



}
