import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private static GameMIDlet midlet;
    private boolean paused = false;
    private static boolean drawEnabled = true;
    private static int screenWidth;
    private static int screenHeight;
    private static int centerX;
    private static int centerY;
    private static long frameDelay = 60L;
    private static int comboCount3 = 0;
    private static int bombCount = 0;
    private static int keysReleased = 0;
    private static int bossTimer2 = 0;
    private static int bonusPoints = 0;
    private static final int[] barWidths = {40, 80};
    private static byte phase = 0;
    private Image[] bulletImages;
    private Image[] enemyImages;
    private byte altCount;
    private int barY;
    private int bboxWidth;
    private int bboxHeight;
    private Image[] bulletImages2;
    private Projectile[] actors;
    private int animTick;
    private int animFrame;
    private int hudX;
    private int ammo;
    private int coins2;
    private Image[] hudImages;
    private int stepCounter;
    private static final byte[] animFrames = {1, 2, 3, 4, 5, 6, 7};
    private static final int[] palette = {10631680, 16777215};
    private Image[] backgroundImages;
    private int weaponIndex;
    private int cellSize;
    private int[] cellRectB = new int[4];
    private int[] cellRectC = new int[4];
    private int panelOffsetY = 0;
    /**
     * Score needed for each level. drawPanel reads only indexes 1 to 3, so a level passed to it
     * must stay in 0..3.
     */
    private static final int[] levelThresholds = {0, 50, 100, 150};
    private byte lastDir;
    private Image[] effectImages;
    private LevelData inputHandler;
    public static int coins = 0;
    public static int playerIndex;
    private Ship[] enemyPool;
    public static Ship player;
    private Enemy[] bulletPool;
    private Enemy[] enemies2;
    private Bullet[] explosionPool;
    private Bullet[] bullets;
    private HpBar[] enemies;
    private Bullet[] bulletTemplates;
    private Bullet[] bullets2;
    private HpBar[] enemyWeapons;
    private HpBar[] enemyGroups;
    private Projectile[] bosses;
    private Projectile[] bossBullets;
    private Sprite[] bonuses;
    private Sprite[] bonusPool;
    private SpriteCanvas[] spriteSets;
    private static Image[] hudImages2;
    private byte imageCount = 7;
    private Arena arena;
    private Collider collider;

    /**
     * 设置当前武器说明的滚动文字
     */
    private void drawLockOn() {
        // Only weapon indexes 0 to 5 get scroll text; for 6 and above nothing is set. The text box
        // is inset 10 px from the left and 7 px from the top, and shrunk by 20 and 16 px.
        if (weaponIndex < 6) {
            initScrollText(Strings.WeaponInfos[weaponIndex], palette, cellRectC[0] + 10, cellRectC[1] + 7, cellRectC[3] * cellSize - 20, cellRectC[2] * cellSize - 16);
        }
    }
    
    /**
     * 绘制等级面板
     */
    private void drawPanel(Graphics graphics, int level, int value) {
        Image image = backgroundImages[3];
        int x = cellRectB[0] + 15;
        int y = cellRectB[1] + panelOffsetY + 20 + 20;
        // The panel shows the level one-based, so level 0 is drawn as 1.
        int nextLevel = level + 1;
        // Three glyphs 7 pixels apart form a label, and the number starts 14 pixels after the last
        // glyph.
        drawDigit(graphics, image, x, y, 77);
        drawDigit(graphics, image, x + 7, y, 84);
        drawDigit(graphics, image, x + 14, y, 91);
        drawNumber(graphics, image, x + 28, y, nextLevel);
        // Below the top level, the bar measures progress toward the next threshold. At level 3
        // there is no next entry in the four-element table, so the last threshold (150) is reused
        // instead of reading index 4.
        if (level < 3) {
            drawProgressBar(graphics, 15626752, 6422528, 15785728, cellRectB[0] + 15, cellRectB[1] + panelOffsetY + 20 + 35, 80, levelThresholds[nextLevel], value);
            // The score line starts half the width of cellRectB[3] - 1 cells past the panel edge,
            // plus the 15-pixel inset. With cellRectB[3] = 9 and cellSize = 10, that is 80 >> 1 =
            // 40, so 55 pixels in.
            drawScoreLine(graphics, backgroundImages[2], cellRectB[0] + ((cellRectB[3] - 1) * cellSize >> 1) + 15, cellRectB[1] + panelOffsetY + 20 + 45, value, levelThresholds[nextLevel]);
            return;
        }
        drawProgressBar(graphics, 15626752, 6422528, 15785728, cellRectB[0] + 15, cellRectB[1] + panelOffsetY + 20 + 35, 80, levelThresholds[level], value);
        drawScoreLine(graphics, backgroundImages[2], cellRectB[0] + ((cellRectB[3] - 1) * cellSize >> 1) + 15, cellRectB[1] + panelOffsetY + 20 + 45, value, levelThresholds[level]);
    }

    /**
     * 绘制进度条
     */
    private static void drawProgressBar(Graphics graphics, int outlineColor, int bgColor, int fillColor, int x, int y, int barWidth, int max, int value) {
        // Fixed-point ratio: value/max is scaled by 256 so the integer division keeps a fraction,
        // then it is multiplied by the 80-pixel width and shifted back. For value 25 and max 50:
        // 6400 / 50 = 128, 128 * 80 = 10240, and 10240 >> 8 = 40 pixels. max must be nonzero, or
        // the division throws ArithmeticException.
        int filled = (value << 8) / max * 80 >> 8;
        graphics.setColor(outlineColor);
        graphics.drawRect(x, y, 80, 4);
        graphics.setColor(bgColor);
        graphics.fillRect(x + 1, y + 1, 79, 3);
        graphics.setColor(fillColor);
        // The fill is one pixel narrower than the computed length, so a full bar (filled 80)
        // covers exactly the 79-pixel interior filled above.
        graphics.fillRect(x + 1, y + 1, filled - 1, 3);
    }

    /**
     * 保存目标状态，计数清零并把阶段设为5
     */
    private void setNextScene(byte newState) {
        // altCount restarts at zero so counting in the next phase begins fresh. phase is static,
        // so the change is shared by every instance.
        this.lastDir = newState;
        this.altCount = 0;
        phase = 5;
    }

    /**
     * 释放关卡资源；参数为真时同时释放玩家飞机数据
     */
    private void releaseImages(boolean isPlayer) {
        GameCanvas canvas = this;
        if (canvas.enemyImages != null) {
            for (int index = 0; index < canvas.enemyImages.length; ++index) {
                if (canvas.enemyImages[index] != null) {
                    canvas.enemyImages[index] = null;
                }
            }
            canvas.enemyImages = null;
        }
        // Collecting after each array is released returns memory in steps before the next group is
        // cleared.
        System.gc();
        if (canvas.bulletImages2 != null) {
            for (int index = 0; index < canvas.bulletImages2.length; ++index) {
                if (canvas.bulletImages2[index] != null) {
                    canvas.bulletImages2[index] = null;
                }
            }
            canvas.bulletImages2 = null;
        }
        System.gc();
        if (canvas.hudImages != null) {
            for (int index = 0; index < canvas.hudImages.length; ++index) {
                if (canvas.hudImages[index] != null) {
                    canvas.hudImages[index] = null;
                }
            }
            canvas.hudImages = null;
        }
        System.gc();
        releaseShopImages();
        if (canvas.effectImages != null) {
            for (int index = 0; index < canvas.effectImages.length; ++index) {
                if (canvas.effectImages[index] != null) {
                    canvas.effectImages[index] = null;
                }
            }
            canvas.effectImages = null;
        }
        System.gc();
        if (hudImages2 != null) {
            for (int index = 0; index < hudImages2.length; ++index) {
                if (hudImages2[index] != null) {
                    hudImages2[index] = null;
                }
            }
            hudImages2 = null;
        }
        System.gc();
        // LevelData's fields are cleared before the reference itself is dropped.
        if (canvas.inputHandler != null) {
            LevelData handler;
            (handler = canvas.inputHandler).tileImages = null;
            handler.tiles = null;
            handler.spawnData = null;
            if (handler.projectiles != null) {
                for (int index = 0; index < handler.projectiles.length; ++index) {
                    if (handler.projectiles[index] != null) {
                        handler.projectiles[index] = null;
                    }
                }
                handler.projectiles = null;
            }
            handler.background = null;
            System.gc();
            canvas.inputHandler = null;
        }
        if (canvas.bulletPool != null) {
            for (int index = 0; index < canvas.bulletPool.length; ++index) {
                canvas.bulletPool[index] = null;
            }
            canvas.bulletPool = null;
        }
        if (canvas.enemies2 != null) {
            for (int index = 0; index < canvas.enemies2.length; ++index) {
                canvas.enemies2[index] = null;
            }
            canvas.enemies2 = null;
        }
        if (canvas.bosses != null) {
            for (int index = 0; index < canvas.bosses.length; ++index) {
                canvas.bosses[index] = null;
            }
            canvas.bosses = null;
        }
        if (canvas.bossBullets != null) {
            for (int index = 0; index < canvas.bossBullets.length; ++index) {
                canvas.bossBullets[index] = null;
            }
            canvas.bossBullets = null;
        }
        if (canvas.bonuses != null) {
            canvas.bonuses = null;
        }
        if (canvas.bonusPool != null) {
            for (int index = 0; index < canvas.bonusPool.length; ++index) {
                canvas.bonusPool[index] = null;
            }
            canvas.bonusPool = null;
        }
        if (canvas.spriteSets != null) {
            // Drops the sprite slot of the plane that was not selected (slot 3 for plane 0, slot 2
            // for plane 1), matching where initPlayerModels stores each plane.
            switch (playerIndex) {
                case 0:
                    canvas.spriteSets[3] = null;
                    break;
                case 1:
                    canvas.spriteSets[2] = null;
                    break;
                default:
                    break;
            }
            // Slots 0 and 1 are kept. Everything from 4 up, including shot and effect sprites, is
            // dropped and must be recreated by the loaders.
            for (int index = 4; index < canvas.spriteSets.length; ++index) {
                if (canvas.spriteSets[index] != null) {
                    canvas.spriteSets[index] = null;
                }
            }
        }
        if (canvas.arena != null) {
            canvas.arena = null;
        }
        if (canvas.collider != null) {
            canvas.collider = null;
        }
        // With false, the plane templates, the player and its sprite survive, so the next level
        // can reuse them.
        if (isPlayer) {
            if (canvas.enemyPool != null) {
                canvas.enemyPool = null;
            }
            if (player != null) {
                player = null;
            }
            if (canvas.spriteSets != null && canvas.spriteSets[2] != null && canvas.spriteSets[3] != null) {
                canvas.spriteSets[2] = null;
                canvas.spriteSets[3] = null;
            }
        }
    }

    /**
     * 加载特效图片
     */
    private void loadEffectImages() {
        // Slots 0–5 come from /e0.png to /e5.png. An IOException stops loading, leaving the later
        // slots null while the array stays allocated.
        effectImages = new Image[8];
        int index = 0;
        try {
            while (index <= 5) {
                effectImages[index] = Image.createImage(new StringBuffer().append("/e").append(index).append(".png").toString());
                ++ index;
            }
            effectImages[6] = Image.createImage("/m0.png");
            effectImages[7] = Image.createImage("/shopNum0.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 加载状态栏图片
     */
    private void loadHudImages() {
        // imageCount (7) sizes the array to cover slots 0–6. Slot 2 is filled only for playerIndex
        // 0 or 1, and an IOException leaves the remaining slots null.
        hudImages2 = new Image[imageCount];
        try {
            hudImages2[0] = Image.createImage("/uiHpBar0.png");
            hudImages2[1] = Image.createImage("/uiHpBar1.png");
            switch (playerIndex) {
                case 0:
                    hudImages2[2] = Image.createImage("/uiHead0.png");
                    break;
                case 1:
                    hudImages2[2] = Image.createImage("/uiHead1.png");
                    break;
                default:
                    break;
            }
            hudImages2[3] = Image.createImage("/uiBomb.png");
            hudImages2[5] = Image.createImage("/m0.png");
            hudImages2[4] = Image.createImage("/menuChoose.png");
            hudImages2[6] = Image.createImage("/shopNum0.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载所选玩家飞机的数据和图片
     */
    private void initPlayerModels() {
        // Runs only while enemyPool is null, so the plane data is loaded once and kept until
        // releaseImages(true) clears the pool.
        if (enemyPool == null) {
            enemyPool = new Ship[2];
            for (int index = 0; index < enemyPool.length; ++index) {
                enemyPool[index] = new Ship();
            }
            // Both Ship slots exist, but only the one at playerIndex is filled; createPlayer reads
            // that same index. spriteSets must already be allocated, since slot 2 or 3 is written
            // here.
            switch (playerIndex) {
                case 0:
                    enemyPool[0].setTitle("/MyPlane0.l330");
                    enemyPool[0].kind = 2;
                    spriteSets[2] = new SpriteCanvas("/MyPlane0.g330", "/MyPlane0.png");
                    return;
                case 1:
                    enemyPool[1].setTitle("/MyPlane1.l330");
                    enemyPool[1].kind = 3;
                    spriteSets[3] = new SpriteCanvas("/MyPlane1.g330", "/MyPlane1.png");
                default:
                    break;
            }
        }
    }
    
    /**
     * 将配置文件中的信息拷贝进被选中的玩家飞机结构中
     */
    private void createPlayer() {
        (player = new Ship()).copyFrom(this.enemyPool[playerIndex]);
        player.setTag(0);
        player.resetState();
        // Coins restart at zero with each new player.
        coins = 0;
        // Plane 0 fires with recoil 0 and spread 2, plane 1 with recoil 4 and spread 6; any other
        // index keeps the values copied from the template.
        switch (playerIndex) {
            case 0:
                player.recoil = 0;
                player.spread = 2;
                return;
            case 1:
                player.recoil = 4;
                player.spread = 6;
            default:
                break;
        }
    }

    /**
     * 加载弹药配置和激光图片
     */
    private void loadPlayerShots() {
        if (explosionPool == null) {
            String path = "/actorShot.dat";
            GameCanvas canvas = this;
            try {
                // The path starts with "/", so it resolves from the root of the application's
                // resources, whatever class is used for the lookup.
                InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
                DataInputStream stream = new DataInputStream(resourceAsStream);
                // Record layout: an int count, then per record a short code, a byte type, two UTF
                // strings (name, description), and three shorts for speed, attack and score. The
                // count sizes the array before any record is read.
                canvas.explosionPool = new Bullet[stream.readInt()];
                new StringBuffer().append("主角子弹种类:").append(canvas.explosionPool.length);
                // If reading stops with an IOException, the records after that point stay null.
                // This is why each slot is checked before use below.
                for (int index = 0; index < canvas.explosionPool.length; ++index) {
                    canvas.explosionPool[index] = new Bullet();
                    canvas.explosionPool[index].code = stream.readShort();
                    new StringBuffer().append("编号:").append(canvas.explosionPool[index].code);
                    canvas.explosionPool[index].type = stream.readByte();
                    new StringBuffer().append("类型:").append(canvas.explosionPool[index].type);
                    canvas.explosionPool[index].name = stream.readUTF();
                    new StringBuffer().append("名称:").append(canvas.explosionPool[index].name);
                    canvas.explosionPool[index].description = stream.readUTF();
                    new StringBuffer().append("描述:").append(canvas.explosionPool[index].description);
                    // Speed is stored as a short but kept in a byte, so only -128..127 survives; a
                    // stored 200 becomes -56.
                    canvas.explosionPool[index].speed = (byte) stream.readShort();
                    new StringBuffer().append("速度:").append(canvas.explosionPool[index].speed);
                    canvas.explosionPool[index].attack = stream.readShort();
                    new StringBuffer().append("攻击力:").append(canvas.explosionPool[index].attack);
                    canvas.explosionPool[index].score = stream.readShort();
                    new StringBuffer().append("得分:").append(canvas.explosionPool[index].score);
                }
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Plane 0 owns shot records 0–3 and plane 1 owns 4–7. Each record's sprite sits at slot 45
        // plus its record index, and group equals the record index.
        switch (playerIndex) {
            case 0:
                if (explosionPool[0] != null) {
                    explosionPool[0].load("/ActorShot0.l330");
                    spriteSets[45] = new SpriteCanvas("/ActorShot0.g330", "/ActorShot0.png");
                    explosionPool[0].group = 0;
                    explosionPool[0].spriteIndex = 45;
                }
                if (explosionPool[1] != null) {
                    explosionPool[1].load("/ActorShot1.l330");
                    spriteSets[46] = new SpriteCanvas("/ActorShot1.g330", "/ActorShot1.png");
                    explosionPool[1].group = 1;
                    explosionPool[1].spriteIndex = 46;
                }
                if (explosionPool[2] != null) {
                    explosionPool[2].load("/ActorShot2.l330");
                    spriteSets[47] = new SpriteCanvas("/ActorShot2.g330", "/ActorShot2.png");
                    explosionPool[2].group = 2;
                    explosionPool[2].spriteIndex = 47;
                }
                if (explosionPool[3] != null) {
                    explosionPool[3].load("/ActorShot3.l330");
                    spriteSets[48] = new SpriteCanvas("/ActorShot3.g330", "/ActorShot3.png");
                    explosionPool[3].group = 3;
                    explosionPool[3].spriteIndex = 48;
                }
                break;
            case 1:
                if (explosionPool[4] != null) {
                    explosionPool[4].load("/ActorShot4.l330");
                    spriteSets[49] = new SpriteCanvas("/ActorShot4.g330", "/ActorShot4.png");
                    explosionPool[4].group = 4;
                    explosionPool[4].spriteIndex = 49;
                }
                if (explosionPool[5] != null) {
                    explosionPool[5].load("/ActorShot5.l330");
                    spriteSets[50] = new SpriteCanvas("/ActorShot5.g330", "/ActorShot5.png");
                    explosionPool[5].group = 5;
                    explosionPool[5].spriteIndex = 50;
                }
                if (explosionPool[6] != null) {
                    explosionPool[6].load("/ActorShot6.l330");
                    spriteSets[51] = new SpriteCanvas("/ActorShot6.g330", "/ActorShot6.png");
                    explosionPool[6].group = 6;
                    explosionPool[6].spriteIndex = 51;
                }
                if (explosionPool[7] != null) {
                    explosionPool[7].load("/ActorShot7.l330");
                    spriteSets[52] = new SpriteCanvas("/ActorShot7.g330", "/ActorShot7.png");
                    explosionPool[7].group = 7;
                    explosionPool[7].spriteIndex = 52;
                }
            default:
                break;
        }
        // The 60-entry bullet pool is rebuilt on every call, discarding any bullets already in
        // flight.
        bullets = new Bullet[60];
        for (int index = 0; index < bullets.length; ++index) {
            bullets[index] = new Bullet();
            bullets[index].stage = 0;
            bullets[index].used = false;
        }
        if (enemies == null) {
            Image[] images = new Image[3];
            try {
                for (int index = 0; index < images.length; ++index) {
                    images[index] = Image.createImage(new StringBuffer().append("/ActorLaser").append(index).append(".png").toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The laser is built once and survives later calls; only its visibility is reset each
            // time.
            enemies = new HpBar[1];
            enemies[0] = new HpBar(9909751, 14184447, 16777215, 7, true, images);
            // The player laser always takes its stats from shot record 2, whichever plane is
            // selected.
            enemies[0].colorIndex = explosionPool[2].speed;
            enemies[0].lastX = explosionPool[2].attack;
            enemies[0].lastY = explosionPool[2].score;
            enemies[0].x = 0;
        }
        enemies[0].visible = false;
    }
    
    /**
     * 加载敌机的弹药配置并创建敌方激光
     */
    private void loadEnemyShots() {
        if (bulletTemplates == null) {
            String path = "/enemyShot.dat";
            GameCanvas canvas = this;
            try {
                InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
                DataInputStream stream = new DataInputStream(resourceAsStream);
                canvas.bulletTemplates = new Bullet[stream.readInt()];
                new StringBuffer().append("主角子弹种类:").append(canvas.bulletTemplates.length);
                for (int index = 0; index < canvas.bulletTemplates.length; ++index) {
                    canvas.bulletTemplates[index] = new Bullet();
                    canvas.bulletTemplates[index].code = stream.readShort();
                    new StringBuffer().append("编号:").append(canvas.bulletTemplates[index].code);
                    canvas.bulletTemplates[index].type = stream.readByte();
                    new StringBuffer().append("类型:").append(canvas.bulletTemplates[index].type);
                    canvas.bulletTemplates[index].name = stream.readUTF();
                    new StringBuffer().append("名称:").append(canvas.bulletTemplates[index].name);
                    canvas.bulletTemplates[index].description = stream.readUTF();
                    new StringBuffer().append("描述:").append(canvas.bulletTemplates[index].description);
                    canvas.bulletTemplates[index].speed = (byte) stream.readShort();
                    new StringBuffer().append("速度:").append(canvas.bulletTemplates[index].speed);
                    canvas.bulletTemplates[index].attack = stream.readShort();
                    new StringBuffer().append("攻击力:").append(canvas.bulletTemplates[index].attack);
                    canvas.bulletTemplates[index].score = stream.readShort();
                    new StringBuffer().append("得分:").append(canvas.bulletTemplates[index].score);
                }
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Enemy shot records 0–7 map to sprite slots 53–60, which is 53 plus the record index.
        if (bulletTemplates[0] != null) {
            bulletTemplates[0].load("/EnemyShot0.l330");
            spriteSets[53] = new SpriteCanvas("/EnemyShot0.g330", "/EnemyShot0.png");
            bulletTemplates[0].group = 0;
            bulletTemplates[0].spriteIndex = 53;
        }
        if (bulletTemplates[1] != null) {
            bulletTemplates[1].load("/EnemyShot1.l330");
            spriteSets[54] = new SpriteCanvas("/EnemyShot1.g330", "/EnemyShot1.png");
            bulletTemplates[1].group = 1;
            bulletTemplates[1].spriteIndex = 54;
        }
        if (bulletTemplates[2] != null) {
            bulletTemplates[2].load("/EnemyShot2.l330");
            spriteSets[55] = new SpriteCanvas("/EnemyShot2.g330", "/EnemyShot2.png");
            bulletTemplates[2].group = 2;
            bulletTemplates[2].spriteIndex = 55;
        }
        if (bulletTemplates[3] != null) {
            bulletTemplates[3].load("/EnemyShot3.l330");
            spriteSets[56] = new SpriteCanvas("/EnemyShot3.g330", "/EnemyShot3.png");
            bulletTemplates[3].group = 3;
            bulletTemplates[3].spriteIndex = 56;
        }
        if (bulletTemplates[4] != null) {
            bulletTemplates[4].load("/EnemyShot4.l330");
            spriteSets[57] = new SpriteCanvas("/EnemyShot4.g330", "/EnemyShot4.png");
            bulletTemplates[4].group = 4;
            bulletTemplates[4].spriteIndex = 57;
        }
        if (bulletTemplates[5] != null) {
            bulletTemplates[5].load("/EnemyShot5.l330");
            spriteSets[58] = new SpriteCanvas("/EnemyShot5.g330", "/EnemyShot5.png");
            bulletTemplates[5].group = 5;
            bulletTemplates[5].spriteIndex = 58;
        }
        if (bulletTemplates[6] != null) {
            bulletTemplates[6].load("/EnemyShot6.l330");
            spriteSets[59] = new SpriteCanvas("/EnemyShot6.g330", "/EnemyShot6.png");
            bulletTemplates[6].group = 6;
            bulletTemplates[6].spriteIndex = 59;
        }
        if (bulletTemplates[7] != null) {
            bulletTemplates[7].load("/EnemyShot7.l330");
            spriteSets[60] = new SpriteCanvas("/EnemyShot7.g330", "/EnemyShot7.png");
            bulletTemplates[7].group = 7;
            bulletTemplates[7].spriteIndex = 60;
        }
        bullets2 = new Bullet[100];
        for (int index = 0; index < bullets2.length; ++index) {
            bullets2[index] = new Bullet();
            bullets2[index].stage = 0;
            bullets2[index].used = false;
        }
        // Enemy lasers are created once. The ten group bars and the 100-bullet pool are rebuilt on
        // every call.
        if (enemyWeapons == null) {
            enemyWeapons = new HpBar[2];
            enemyWeapons[0] = new HpBar(1034745, 9305343, 16777215, 7, false, null);
            // Records 8 and 9 hold the two enemy laser stats, so enemyShot.dat must contain at
            // least ten records.
            enemyWeapons[0].colorIndex = bulletTemplates[8].speed;
            enemyWeapons[0].lastX = bulletTemplates[8].attack;
            enemyWeapons[0].lastY = bulletTemplates[8].score;
            enemyWeapons[0].x = 0;
            enemyWeapons[0].visible = false;
            enemyWeapons[1] = new HpBar(16737843, 16750950, 16764057, 32, false, null);
            enemyWeapons[1].colorIndex = bulletTemplates[9].speed;
            enemyWeapons[1].lastX = bulletTemplates[9].attack;
            enemyWeapons[1].lastY = bulletTemplates[9].score;
            enemyWeapons[1].x = 0;
            enemyWeapons[1].visible = false;
        }
        enemyGroups = new HpBar[10];
        for (int index = 0; index < enemyGroups.length; ++index) {
            enemyGroups[index] = new HpBar(16737843, 16750950, 16764057, 7, false, null);
            enemyGroups[index].x = 0;
            enemyGroups[index].visible = false;
        }
    }
    
    /**
     * 初始化爆炸、弹壳和特效数据
     */
    private void loadEffects() {
        // Each effect's flagA names its sprite slot (63 plus its index) and flagB its own index.
        // spriteSets must therefore reach at least slot 67.
        bosses = new Projectile[5];
        bosses[0] = new Projectile();
        bosses[0].setLabel("/Blast.l330");
        bosses[0].angle = 0;
        bosses[0].flagB = 0;
        bosses[0].flagA = 63;
        bosses[0].flagC = 0;
        bosses[0].ammo = 0;
        spriteSets[63] = new SpriteCanvas("/Blast.g330", "/Blast.png");
        bosses[1] = new Projectile();
        bosses[1].setLabel("/Shell.l330");
        bosses[1].angle = 2;
        bosses[1].flagB = 1;
        bosses[1].flagA = 64;
        bosses[1].flagC = 0;
        bosses[1].ammo = 0;
        spriteSets[64] = new SpriteCanvas("/Shell.g330", "/Shell.png");
        // Only the chosen plane's effect is created, so bosses[2] or bosses[3] stays null for the
        // other plane.
        switch (playerIndex) {
            case 0:
                bosses[2] = new Projectile();
                bosses[2].setLabel("/Effect0.l330");
                bosses[2].angle = 0;
                bosses[2].flagB = 2;
                bosses[2].flagA = 65;
                bosses[2].flagC = 0;
                bosses[2].ammo = 0;
                spriteSets[65] = new SpriteCanvas("/Effect0.g330", "/Effect0.png");
                break;
            case 1:
                bosses[3] = new Projectile();
                bosses[3].setLabel("/Effect1.l330");
                bosses[3].angle = 0;
                bosses[3].flagB = 3;
                bosses[3].flagA = 66;
                bosses[3].flagC = 0;
                bosses[3].ammo = 0;
                spriteSets[66] = new SpriteCanvas("/Effect1.g330", "/Effect1.png");
            default:
                break;
        }
        bosses[4] = new Projectile();
        bosses[4].setLabel("/Effect2.l330");
        bosses[4].angle = 0;
        bosses[4].flagB = 4;
        bosses[4].flagA = 67;
        bosses[4].flagC = 0;
        bosses[4].ammo = 0;
        spriteSets[67] = new SpriteCanvas("/Effect2.g330", "/Effect2.png");
        // Twenty pooled effect instances start inactive and are reused rather than allocated
        // during play.
        bossBullets = new Projectile[20];
        for (int index = 0; index < bossBullets.length; ++index) {
            bossBullets[index] = new Projectile();
            bossBullets[index].active = false;
        }
    }
}
