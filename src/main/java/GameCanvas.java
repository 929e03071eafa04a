import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A full-screen canvas that runs its game loop on its own thread. Most settings and counters are
 * static, so all instances share them.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private boolean paused = false;
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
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
    private static int actionKeys = 0;
    private static int bonusPoints = 0;
    private static boolean active = true;
    private int pointerX;
    private int pointerY;
    private boolean fireHeld = false;
    private boolean fireNow = false;
    private boolean fireFlag = false;
    private boolean areaActive = false;
    private boolean button1Enabled = false;
    private boolean button2Enabled = false;
    private static final int[] dirOffsetsA = new int[]{40, 0};
    private static final int[] barWidths = new int[]{40, 80};
    private static final int[] bottomOffsets = new int[]{0, 40};
    private static final int[] dirOffsetsD = new int[]{80, 40};
    private static final int[] dirOffsetsE = new int[]{0, -20};
    private static byte phase = 0;
    private Image[] bulletImages;
    private static byte difficulty2 = 2;
    private byte direction;
    private Image[] enemyImages;
    private byte altCount;
    private int barX;
    private int barY;
    private int bboxWidth;
    private int bboxHeight;
    private Image[] barImages;
    private static byte difficulty3 = 1;
    private Image[] bulletImages2;
    private Projectile[] actors;
    private byte actorCount;
    private int animTick;
    private int animFrame;
    private int[] leftTabPos = new int[]{0, 0};
    private int[] panelX = new int[]{0, 0};
    private int[] infoPos = new int[]{0, 0};
    private int[] maxAngles = new int[]{0, 0};
    private int[] accelX = new int[]{0, 0};
    private int[] accelY = new int[]{0, 0};
    private int hudX;
    private int ammo;
    private int coins2;
    private Image[] hudImages;
    private int stepCounter;
    private byte menuIndex;
    private byte fireCooldown;
    private byte[] actionSequence;
    private static final byte[] animFrames = new byte[]{1, 2, 3, 4, 5, 6, 7};
    /**
     * This palette and the alert palette share their first entry and differ only in the second.
     */
    private static final int[] palette = new int[]{10631680, 16777215};
    private static final int[] alertPalette = new int[]{10631680, 16711680};
    private byte innerState;
    private int cellSize2;
    private int[] boardBounds = new int[4];
    private int maxHealth;
    private boolean leftFiring;
    private boolean moveRight;
    private boolean gameOver;
    private int[] enemyRect = new int[4];
    private int bossX;
    private int bossY;
    private int bossW;
    private int bossH;
    private byte shipPhase;
    private int[] cooldowns = new int[4];
    private int[] ammoCounts = new int[4];
    private int[] ammoMax = new int[4];
    private byte choice;
    private String[] labels;
    private int aboutScroll;
    private int aboutCount;
    private int aboutVisible;
    private String[] creditLines;
    private int counterI;
    private int counterJ;
    private int counterK;
    private String[] messages;
    private int cameraX;
    private int cameraY;
    private int cameraMax;
    private int counterO;
    private int bgOffset;
    private int[] scrollColors;
    private Image[] backgroundImages;
    private byte maxFrames = 21;
    private byte mapMode;
    private int highScore;
    private int rowCount;
    private int cellSize;
    private int[] cellRectA = new int[4];
    private int[] cellRectB = new int[4];
    private int[] cellRectC = new int[4];
    private int frameIndex;
    private Sprite hudPanel;
    private int panelOffsetY = 0;
    /**
     * The thresholds ascend in steps of 50, from 0 to 150.
     */
    private static final int[] levelThresholds = new int[]{0, 50, 100, 150};
    private int[] lanes = new int[4];
    private int[][] gridCells = new int[8][2];
    /**
     * The table has six rows of four entries. Every entry lies in 0..5, so any entry can be used
     * as a row index into the table again.
     */
    private static final int[][] neighborTable = new int[][]{{4, 1, 2, 1}, {5, 0, 3, 0}, {0, 3, 4, 3}, {1, 2, 5, 2}, {2, 5, 0, 5},
            {3, 4, 1, 4}};
    private int gameOverTimer;
    private int retryCount;
    private byte lastDir;
    private byte nextDir;
    private int shotsFired;
    private int iconHeight;
    private Image[] effectImages;
    private int explosionTimer;
    private int accuracy;
    private int comboCount;
    private int comboTimer;
    private int kills;
    private int comboCount2;
    private int points;
    private int iconIndex;
    /**
     * Six score slots. They are public and static, so other classes read and fill them directly.
     */
    public static int[] highScores = new int[6];
    public static boolean scoresReady = false;
    private static boolean hasRecord = false;
    public static int langIndex = 0;
    /**
     * Rows 0 and 2 are identical, and every row's second value is 3.
     */
    private static final byte[][] animTable = new byte[][]{{24, 3}, {31, 3}, {24, 3}, {17, 3}};
    private LevelData inputHandler;
    private static int sharedCounter;
    public static int coins = 0;
    private static int[] scrollAccX;
    private static int[] scrollAccY;
    private byte fadeLevel;
    private byte fadeDir;
    public static int playerIndex;
    private Ship[] enemyPool;
    public static Ship player;
    private Enemy[] bulletPool;
    private Enemy[] enemies2;
    private Unit[] effects;
    private Unit[] activeEffects;
    private Bullet[] explosionPool;
    private Bullet[] bullets;
    private boolean gameWon;
    private HpBar[] enemies;
    private Bullet[] bulletTemplates;
    private Bullet[] bullets2;
    private HpBar[] enemyWeapons;
    private HpBar[] enemyGroups;
    private Projectile[] bosses;
    private Projectile[] bossBullets;
    private Sprite[] bonuses;
    private Sprite[] bonusPool;
    private int spriteCounter;
    private SpriteSet[] spriteSets;
    private static Image[] sharedImages;
    private byte imageCount = 7;
    private Arena arena;
    private Collider collider;
    private boolean inGame = true;
    private int loopCounter;
    private boolean bossActive;
    private boolean bossActive2;
    private boolean menuOpen = false;
    private byte menuId;
    private byte bossPhaseA;
    private int dialogIndex;
    private int dialogCount;
    private String[] dialogLines;
    private byte dialogState;
    private boolean pauseRequested;
    private static final byte[] introScript = new byte[]{9, 3, 4, 5, 6, 10};
    private int dialogOffset;
    private String[] dialogLines2;
    private Player music;
    private VolumeControl volume;
    /**
     * VolumeControl levels run from 0 to 100, so the volume starts at full.
     */
    private static byte masterVolume = 100;
    private boolean keysEnabled = true;
    public static boolean debugMode = false;

    /**
     * Every construction overwrites the static midlet and screen fields, so the most recently
     * built canvas is the one that shared state refers to.
     */
    public GameCanvas(GameMIDlet gameMIDlet) {
        midlet = gameMIDlet;
        // Full-screen mode is set before the size is read, so width and height describe the whole
        // drawable area.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Halving by shift rounds down: a width of 240 gives 120, and an odd width such as 175
        // gives 87.
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // Only slot 2 is filled here. If the logo fails to load, the trace is printed, the slot
        // stays null and construction carries on.
        enemyImages = new Image[3];
        try {
            enemyImages[2] = Image.createImage("/logo2.png");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Resources are loaded before state is set up, and the loop thread is started last, so
        // run() begins only after both are done.
        initResources();
        initState();
        new Thread(this).start();
    }

}
