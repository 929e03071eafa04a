package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * A full-screen canvas that runs its game loop on its own thread. Most settings and counters are
 * static, so all instances share them.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private boolean paused = false;
    private static boolean running = true;
    private static boolean shown = true;
    private static boolean drawEnabled = true;
    // Разрешение экрана телефона
    private static int screenWidth;
    private static int screenHeight;
    private static int centerX;
    private static int centerY;
    /**
     * Milliseconds per frame. The loop sleeps out the rest of it.
     */
    private static long frameDelay = 60L;
    // Клавиши: удерживаемые, нажатые и отпущенные
    private static int keysHeld = 0;
    private static int keysPressed = 0;
    private static int keysReleased = 0;
    private static int keysHeldNow = 0;
    private static int keysPressedNow = 0;
    private static int keysReleasedNow = 0;
    // Если false, нажатие клавиши только сбрасывает их состояние
    private static boolean inputEnabled = true;
    private int pointerX;
    private int pointerY;
    private boolean touchPressed = false;
    private boolean touchReleased = false;
    private boolean touchHeld = false;
    private boolean touchPressedNow = false;
    private boolean touchReleasedNow = false;
    private boolean touchHeldNow = false;
    private static final int[] dirOffsetsA = new int[]{40, 0};
    private static final int[] barWidths = new int[]{40, 80};
    private static final int[] bottomOffsets = new int[]{0, 40};
    private static final int[] dirOffsetsD = new int[]{80, 40};
    private static final int[] dirOffsetsE = new int[]{0, -20};
    /**
     * Top-level state for run(): 0–1 title, 2 title load, 3–4 menu, 5–6 shop, 7–8 level, 9–10
     * results.
     */
    private static byte phase = 0;
    private Image[] softKeyImages;
    /**
     * Starting at 2 means phase 0 shows only its last screen.
     */
    private static byte logoIndex = 2;
    private byte logoTimer;
    private Image[] logoImages;
    /**
     * Frame counter for the staged loads in phases 2, 5, 7 and 9. It must be 0 when one of them
     * starts.
     */
    private byte loadStep;
    private int barX;
    private int barY;
    private int barSegmentWidth;
    private int barSegmentCount;
    private Image[] barImages;
    private static byte soundSetting = 1;
    private Image[] titleImages;
    private Projectile[] actors;
    private byte titleStage;
    private int animTick;
    private int footerY;
    private int[] tabPos = new int[]{0, 0};
    private int[] panelPos = new int[]{0, 0};
    private int[] infoPos = new int[]{0, 0};
    private int[] tabTarget = new int[]{0, 0};
    private int[] panelTarget = new int[]{0, 0};
    private int[] infoTarget = new int[]{0, 0};
    private int tabStep;
    private int panelStep;
    private int infoStep;
    private Image[] menuImages;
    private int stepCounter;
    private byte menuIndex;
    private byte menuScreen;
    private byte[] menuEntries;
    private static final byte[] mainMenuEntries = new byte[]{1, 2, 3, 4, 5, 6, 7};
    /**
     * This palette and the alert palette share their first entry and differ only in the second.
     * Colour pairs passed to drawOutlinedText. Swapping the two entries marks a highlighted item,
     * and alertPalette keeps the first colour and replaces the second with pure red.
     * RGB pairs passed as the two colors of outlined text. The alert pair has red in place of
     * white.
     */
    private static final int[] palette = new int[]{10631680, 16777215};
    private static final int[] alertPalette = new int[]{10631680, 16711680};
    private byte innerState;
    private int menuCellSize;
    private int[] carouselRect = new int[4];
    private int carouselX;
    private boolean moveLeft;
    private boolean moveRight;
    private boolean slideWrapped;
    private int[] menuRect = new int[4];
    private int textBoxX;
    private int textBoxY;
    private int textBoxWidth;
    private int textBoxHeight;
    private byte newGameStep;
    private int[] leftActorRect = new int[4];
    private int[] rightActorRect = new int[4];
    private int[] storyRect = new int[4];
    private byte choice;
    private String[] aboutLines;
    private int aboutScroll;
    private int aboutCount;
    private int aboutVisible;
    private String[] creditLines;
    private int creditsScroll;
    private int creditsCount;
    private int creditsVisible;
    private String[] messages;
    private int scrollBoxX;
    private int scrollBoxY;
    private int scrollBoxWidth;
    private int scrollBoxHeight;
    private int scrollTextY;
    private int[] scrollColors;
    // Картинки магазина
    private Image[] shopImages;
    private byte shopImageCount = 21;
    private byte shopMode;
    private int shopTicks;
    private int rowCount;
    private int cellSize;
    private int[] previewRect = new int[4];
    private int[] gridRect = new int[4];
    private int[] weaponInfoRect = new int[4];
    private int shopAnimFrame;
    private Sprite itemIcon;
    private int panelOffsetY = 0;
    /**
     * The thresholds ascend in steps of 50, from 0 to 150.
     * Score needed for each level. drawPanel reads only indexes 1 to 3, so a level passed to it
     * must stay in 0..3.
     */
    private static final int[] levelThresholds = new int[]{0, 50, 100, 150};
    private int[] gridSpacing = new int[4];
    private int[][] gridCells = new int[8][2];
    /**
     * The table has six rows of four entries. Every entry lies in 0..5, so any entry can be used
     * as a row index into the table again.
     * Cursor moves over shop cells 0–5, which are laid out in two columns by three rows. In each
     * row, entries 0 and 2 go to the cell above or below with wrap-around, and entries 1 and 3
     * both switch to the other column in the same row.
     * Every entry is an index from 0 to 5 back into this six-row table.
     * Six rows of four indices, paired as 0/1, 2/3 and 4/5: columns 1 and 3 always hold the row's
     * partner. The partner row's columns 0 and 2 are one higher or lower, e.g. row 0 gives {4, 2}
     * and row 1 gives {5, 3}.
     */
    private static final int[][] neighborTable = new int[][]{{4, 1, 2, 1}, {5, 0, 3, 0}, {0, 3, 4, 3}, {1, 2, 5, 2}, {2, 5, 0, 5},
            {3, 4, 1, 4}};
    private int gameOverTimer;
    private int retryCount;
    private byte shopLoadMode;
    private byte tallyStep;
    private int tallyTimer;
    private int rowHeight;
    private Image[] resultImages;
    private int shotScore;
    private int killCount;
    private int enemyTotal;
    private int killScore;
    private int killPercent;
    private int crystals;
    private int points;
    private int grade;
    /**
     * Six score slots. They are public and static, so other classes read and fill them directly.
     * Six entries, and the last one receives the finished run's score before insertion.
     * One entry per score row. Every score list indexes this with Strings.RecordPlaces, so that
     * array must not be longer.
     */
    public static int[] highScores = new int[6];
    public static boolean scoresReady = false;
    private static boolean newRecord = false;
    public static int newScoreIndex = 0;
    /**
     * Rows 0 and 2 are identical, and every row's second value is 3.
     * Per-tier pairs: column 0 goes to loadTiles and column 1 to the LevelData constructor.
     */
    private static final byte[][] tierTable = new byte[][]{{24, 3}, {31, 3}, {24, 3}, {17, 3}};
    private LevelData levelData;
    private static int sharedCounter;
    public static int stage = 0;
    private static int[] scrollAccX;
    private static int[] scrollAccY;
    private byte scrollStepX;
    private byte scrollStepY;
    public static int playerIndex;
    private Ship[] planeTemplates;
    /**
     * Shared by the whole game; the boss defeat sequences below write its direction, tag and level
     * directly.
     */
    public static Ship player;
    private Enemy[] enemyTypes;
    private Enemy[] liveEnemies;
    private Unit[] subEnemyTypes;
    /**
     * Group members hold indexes into this array, not into liveEnemies.
     */
    private Unit[] subEnemies;
    private Bullet[] playerShotTemplates;
    private Bullet[] bullets;
    private boolean sweepRising;
    /**
     * checkLaserHits reads the state of each entry. Only 2 is tested, and a hit sets it
     * to 3.
     */
    private HpBar[] playerLasers;
    private Bullet[] bulletTemplates;
    private Bullet[] enemyBullets;
    private HpBar[] enemyLaserTemplates;
    private HpBar[] enemyLasers;
    private Projectile[] effectTemplates;
    private Projectile[] effectPool;
    private Sprite[] bonuses;
    private Sprite[] bonusPool;
    private int spriteCounter;
    private SpriteCanvas[] spriteSets;
    private static Image[] sharedImages;
    private byte imageCount = 7;
    private Arena arena;
    private Collider collider;
    private boolean inGame = true;
    private int loopCounter;
    private boolean bossActive;
    private boolean bombActive;
    private boolean messageOpen = false;
    private byte messageId;
    private byte messageStep;
    private int dialogIndex;
    private int dialogCount;
    private String[] dialogLines;
    private byte dialogState;
    private boolean pauseRequested;
    private static final byte[] pauseMenuEntries = new byte[]{9, 3, 4, 5, 6, 10};
    private int dialogOffset;
    private String[] exitPromptLines;
    private Player music;
    private VolumeControl volume;
    /**
     * VolumeControl levels run from 0 to 100, so the volume starts at full.
     */
    private static byte masterVolume = 100;
    private boolean playbackEnabled = true;
    public static boolean secondCharacterUnlocked = false;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private String[] textLines;
    private int textOffset;
    private int textLineCount;
    private int textLineHeight;
    private String[] scrollLines;
    private int scrollX;
    private int scrollY;
    private int scrollWidth;
    private int scrollHeight;
    private int scrollOffset;
    private int scrollLineHeight;
    private int cursorCell;
    /**
     * Progress needed to reach level 1, 2 and 3. Entry 0 is used only as an index base.
     */
    private static final int[] upgradeCosts = {0, 50, 100, 150};
    private int shopIconWidth;
    private int shopIconHeight;
    private static int levelTier;
    private int levelTimer;
    private byte bombStep;
    private static Image[] statusBarImages;
    private int menuTop;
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
    private byte bulletImageCount;
    private byte enemyImageCount;
    private int barWidth;
    private int barHeight;
    private int[] pointerDown = {0, 0};
    private int[] pointerUp = {0, 0};
    private int[] pointerDrag = {0, 0};
    private int[] pointerLast = {0, 0};
    private int[] pointerDelta = {0, 0};
    private static final byte[] levelIds = {1, 2, 3, 4, 5, 6, 7};
    private static final int[] barColors = {10631680, 16711680};
    private int[] clipRect = new int[4];
    private String[] messageLines;
    private String[] helpLines;
    /**
     * Six rows of four entries, all in 0..5. Column 0 is (row + 4) % 6, column 2 is (row + 2) % 6,
     * and columns 1 and 3 are always equal and pair rows 0/1, 2/3 and 4/5. For example, row 3
     * gives {1, 2, 5, 2}.
     */
    private static final int[][] adjacency = {{4, 1, 2, 1}, {5, 0, 3, 0}, {0, 3, 4, 3}, {1, 2, 5, 2}, {2, 5, 0, 5},
            {3, 4, 1, 4}};
    // On-screen control pad buttons, relative to the left edge and the vertical center
    private static final int[] padUpOffset = {40, 0};
    private static final int[] padDownOffset = {40, 80};
    private static final int[] padLeftOffset = {0, 40};
    private static final int[] padRightOffset = {80, 40};
    /**
     * Relative to the horizontal center and the bottom edge, unlike the pad offsets above.
     */
    private static final int[] bombButtonOffset = {0, -20};
    private int dialogRows;
    private int dialogCols;
    private static int missileCount = 0;
    private int sfxDur;
    private int pickupTimer;
    private static boolean vibroEnabled = true;
    private static int weaponTimer = 0;
    private static int targetWidth = 0;
    private static int randomDelay = 0;
    private static int maxWidth = 0;
    private static boolean firstStart = true;
    private boolean bombHeld = false;
    private static final int[] speedSteps = {40, 80};
    private int viewX;
    private int viewY;
    private Image[] iconImages;
    private Projectile[] soldiers;
    private byte[] recordData;
    private static final byte[] stageOrder = {1, 2, 3, 4, 5, 6, 7};
    private String[] texts;
    private int selectedItem;
    private int itemCount;
    private int firstVisible;
    private int textWidth;
    private int textHeight;
    private int lineCount;
    private static final int[][] transitions = {{4, 1, 2, 1}, {5, 0, 3, 0}, {0, 3, 4, 3}, {1, 2, 5, 2}, {2, 5, 0, 5},
            {3, 4, 1, 4}};
    private int shieldHealth;
    private int scratch;
    private static int ability_index = 0;
    private int timer;
    /**
     * Type ids compared against typeId in updateEnemies; any other id falls through to the generic
     * scripted behaviour in the default branch.
     */
    private static final int ID_ENEMY16 = 34;
    private static final int ID_ENEMY17 = 35;
    private static final int ID_ENEMY18 = 36;
    private static final int ID_ENEMY19 = 37;
    private static final int ID_BOSS0 = 38;
    private static final int ID_BOSS1 = 39;
    private static final int ID_BOSS2 = 40;
    private static final int ID_BOSS3 = 41;
    private static long frameTime = 60L;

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
        logoImages = new Image[3];
        try {
            logoImages[2] = Image.createImage("/logo2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Resources are loaded before state is set up, and the loop thread is started last, so
        // run() begins only after both are done.
        initResources();
        initState();
        new Thread(this).start();
    }

    public final void run() {
        // The loop runs until running is cleared, and shown gates whether the
        // state machine advances.
        while (running) {
            long frameStart = System.currentTimeMillis();
            if (shown) {
                // Once per frame, copy the input counters gathered since the last frame into the
                // fields this frame reads. keysPressed and keysReleased are cleared after copying,
                // but keysHeld is copied without being cleared. The three touch flags are copied
                // the same way.
                if (inputEnabled) {
                    keysPressedNow = keysPressed;
                    keysReleasedNow = keysReleased;
                    keysHeldNow = keysHeld;
                    keysPressed = 0;
                    keysReleased = 0;
                    touchPressedNow = touchPressed;
                    touchReleasedNow = touchReleased;
                    touchHeldNow = touchHeld;
                    clearPointer();
                } else {
                    // While inactive, input is thrown away instead of latched, so nothing queued
                    // during that time is acted on later.
                    clearKeys();
                    clearPointer();
                }
                // While paused, no state advances. Any action key or touch resumes play. The music
                // is restarted only for phases that own a track: 3, 4, 6 and 10 use track 1, and
                // phase 8 uses the level track chosen by levelTier.
                if (paused) {
                    if (wasKeyPressed(-1) || isScreenTouched()) {
                        paused = false;
                        shown = true;
                        if (phase == 3 || phase == 4 || phase == 6 || phase == 10) {
                            playTrack((byte) 1);
                        } else if (phase == 8) {
                            playTrack((byte) levelTier);
                        }
                    }
                } else {
                    switch (phase) {
                        case 0:
                            // Each splash screen lasts at most 50 frames, about 3 s at 60 ms, or
                            // until a key or touch. logoTimer is a byte, so limits must stay below
                            // 128.
                            logoTimer++;
                            switch (logoIndex) {
                                case 0:
                                    if (wasKeyPressed(-1) || logoTimer >= 50 || isScreenTouched()) {
                                        logoTimer = 0;
                                        logoIndex = 1;
                                    }
                                    break;
                                case 1:
                                    if (wasKeyPressed(-1) || logoTimer >= 50 || isScreenTouched()) {
                                        logoTimer = 0;
                                        logoIndex = 2;
                                    }
                                    break;
                                case 2:
                                    if (wasKeyPressed(-1) || logoTimer >= 50 || isScreenTouched()) {
                                        logoTimer = 0;
                                        phase = 1;
                                    }
                                    break;
                            }
                            break;
                        case 1:
                            // soundSetting is set to 0 or 1. If both groups fire in one frame, the
                            // right soft key wins because it is checked last.
                            if (wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                stepCounter = 0;
                                soundSetting = 0;
                                phase = 2;
                            }
                            if (wasKeyPressed(131072) || isRightSoftTouched()) {
                                stepCounter = 0;
                                soundSetting = 1;
                                phase = 2;
                            }
                            break;
                        case 2:
                            loadStep++;
                            // Loading is spread over frames: loadStep picks the step, and values
                            // without a case pass as empty frames. Each step needs the ones before
                            // it. Step 5 reads titleImages entries 1–4, and step 15 writes into
                            // spriteSets after step 10 has set it up.
                            switch (loadStep) {
                                case 1:
                                    releaseMusic();
                                    HpBar.loadHeroNum();
                                    if (!scoresReady) {
                                        // When no table has been loaded, defaults drop by 20000
                                        // per slot: 100000, 80000, 60000, 40000, 20000, 0.
                                        for (int i = 0; i < highScores.length; i++) {
                                            highScores[i] = 100000 - i * 20000;
                                        }
                                    }
                                    releaseLevelResources(true);
                                    break;
                                case 2:
                                    loadTabImages();
                                    loadMenuImages();
                                    break;
                                case 5:
                                    titleStage = 0;
                                    // Intro slides: the top tab starts just above the screen and
                                    // drops to y = 10 in steps of 1/10 of the distance. An image
                                    // 30 px tall gives (10 + 30) / 10 = 4 px per frame. The side
                                    // panel enters from off the right edge. The info strip crosses
                                    // the tab's width in five steps.
                                    footerY = 0 + screenHeight - titleImages[1].getHeight();
                                    tabPos[0] = centerX;
                                    tabPos[1] = 0 - titleImages[2].getHeight();
                                    tabTarget[0] = centerX;
                                    tabTarget[1] = 10;
                                    tabStep = (tabTarget[1] - tabPos[1]) / 10;
                                    panelPos[0] = screenWidth + (titleImages[3].getWidth() >> 1);
                                    panelPos[1] = 0 + tabTarget[1] + titleImages[2].getHeight();
                                    panelTarget[0] = centerX;
                                    panelTarget[1] = panelPos[1];
                                    panelStep = (panelPos[0] - panelTarget[0]) / 10;
                                    infoPos[0] = tabPos[0] - (titleImages[2].getWidth() >> 1) + (titleImages[4].getWidth() >> 1);
                                    infoPos[1] = tabTarget[1];
                                    infoTarget[0] = tabPos[0] + (titleImages[2].getWidth() >> 1) - (titleImages[4].getWidth() >> 1);
                                    infoTarget[1] = infoPos[1];
                                    infoStep = (infoTarget[0] - infoPos[0]) / 5;
                                    break;
                                case 10:
                                    initSpriteSets();
                                    break;
                                case 15:
                                    playerIndex = 0;
                                    initPlayerModels();
                                    // Two ships and two actors, each with a sprite set in slots
                                    // 0–3.
                                    planeTemplates = new Ship[2];
                                    actors = new Projectile[2];
                                    for (int i = 0; i < planeTemplates.length; i++) {
                                        planeTemplates[i] = new Ship();
                                    }
                                    for (int i = 0; i < actors.length; i++) {
                                        actors[i] = new Projectile();
                                    }
                                    actors[0].loadFrames("/ActorHead0.l330");
                                    spriteSets[0] = new SpriteCanvas("/ActorHead0.g330", "/ActorHead0.png");
                                    actors[1].loadFrames("/ActorHead1.l330");
                                    spriteSets[1] = new SpriteCanvas("/ActorHead1.g330", "/ActorHead1.png");
                                    planeTemplates[0].loadFrames("/MyPlane0.l330");
                                    spriteSets[2] = new SpriteCanvas("/MyPlane0.g330", "/MyPlane0.png");
                                    planeTemplates[1].loadFrames("/MyPlane1.l330");
                                    spriteSets[3] = new SpriteCanvas("/MyPlane1.g330", "/MyPlane1.png");
                                    break;
                                case 25:
                                    playTrack((byte) 1);
                                    phase = 3;
                                    break;
                            }
                            break;
                        case 3:
                            animTick++;
                            switch (titleStage) {
                                case 0:
                                    // Each slide is clamped at its target, because the integer
                                    // step rarely divides the distance exactly. The next slide
                                    // starts only after the previous one ends.
                                    tabPos[1] += tabStep;
                                    if (tabPos[1] >= tabTarget[1]) {
                                        tabPos[1] = tabTarget[1];
                                        titleStage = 1;
                                    }
                                    break;
                                case 1:
                                    panelPos[0] -= panelStep;
                                    if (panelPos[0] <= panelTarget[0]) {
                                        panelPos[0] = panelTarget[0];
                                        titleStage = 2;
                                    }
                                    break;
                                case 2:
                                    infoPos[0] += infoStep;
                                    if (infoPos[0] >= infoTarget[0]) {
                                        infoPos[0] = infoTarget[0];
                                        titleStage = 3;
                                    }
                                    break;
                                case 3:
                                    if (wasKeyPressed(-1) || isScreenTouched()) {
                                        initMenu(mainMenuEntries);
                                        phase = 4;
                                    }
                                    break;
                            }
                            break;
                        case 4:
                            stepCounter++;
                            switch (menuScreen) {
                                case 0:
                                    switch (innerState) {
                                        case 0:
                                            // Board width is carouselRect[3] × menuCellSize and height
                                            // is carouselRect[2] × menuCellSize. The touch targets sit
                                            // 20 px outside the right and left edges, at
                                            // mid-height.
                                            if (wasKeyPressed(32768) || wasKeyPressed(64) || isTouchedNear(carouselRect[0] + carouselRect[3] * menuCellSize + 20, carouselRect[1] + (carouselRect[2] * menuCellSize >> 1))) {
                                                moveLeft = true;
                                                innerState = 1;
                                            }
                                            if (wasKeyPressed(16384) || wasKeyPressed(16) || isTouchedNear(carouselRect[0] - 20, carouselRect[1] + (carouselRect[2] * menuCellSize >> 1))) {
                                                moveRight = true;
                                                innerState = 1;
                                            }
                                            if (wasKeyPressed(262144) || wasKeyPressed(32) || wasKeyPressed(65536) || isTouchedIn(carouselRect[0], carouselRect[1],
                                                    carouselRect[3] * menuCellSize, carouselRect[2] * menuCellSize)) {
                                                // The selected entry's value starts that screen and
                                                // then becomes menuScreen, which chooses the
                                                // sub-screen from next frame on. Values 3 and 7 need
                                                // no setup here. 7 quits on the next frame, and 3
                                                // only waits for the right soft key.
                                                switch (menuEntries[menuIndex]) {
                                                    case 1:
                                                        stepCounter = 0;
                                                        initActors();
                                                        break;
                                                    case 2:
                                                        setNextScene((byte) 1);
                                                        break;
                                                    case 4:
                                                        choice = soundSetting;
                                                        break;
                                                    case 5:
                                                        initAbout();
                                                        break;
                                                    case 6:
                                                        initCredits();
                                                        break;
                                                }
                                                menuScreen = menuEntries[menuIndex];
                                            }
                                            break;
                                        case 1:
                                            // Carousel slide to the left. The item moves left 10
                                            // px per frame until it reaches the board's left edge.
                                            // menuIndex then steps forward, wrapping from the last
                                            // entry to 0, and the slide continues from the right
                                            // edge. slideWrapped marks this second half, and the slide
                                            // stops once it is back at centerX. Both flags can be
                                            // set in the same frame, and then both halves below
                                            // run.
                                            if (moveLeft) {
                                                carouselX -= 10;
                                                if (carouselX <= carouselRect[0]) {
                                                    menuIndex = (byte) (menuIndex < menuEntries.length - 1 ? (menuIndex + 1) : 0);
                                                    carouselX = carouselRect[0] + carouselRect[3] * menuCellSize;
                                                    slideWrapped = true;
                                                }
                                                if (slideWrapped && carouselX <= centerX) {
                                                    carouselX = centerX;
                                                    slideWrapped = false;
                                                    moveLeft = false;
                                                    innerState = 0;
                                                }
                                            }
                                            if (moveRight) {
                                                carouselX += 10;
                                                if (carouselX >= carouselRect[0] + carouselRect[3] * menuCellSize) {
                                                    // Mirror of the left slide: menuIndex steps back,
                                                    // wrapping from 0 to the last entry, and the next
                                                    // item enters from the left edge.
                                                    menuIndex = (byte) (menuIndex > 0 ? (menuIndex - 1) : (menuEntries.length - 1));
                                                    carouselX = carouselRect[0];
                                                    slideWrapped = true;
                                                }
                                                if (slideWrapped && carouselX >= centerX) {
                                                    carouselX = centerX;
                                                    slideWrapped = false;
                                                    moveRight = false;
                                                    innerState = 0;
                                                }
                                            }
                                            break;
                                    }
                                    break;
                                case 1:
                                    actors[0].nextFrame();
                                    actors[1].nextFrame();
                                    planeTemplates[0].nextFrame();
                                    planeTemplates[1].nextFrame();
                                    switch (newGameStep) {
                                        case 0:
                                            footerY += 5;
                                            if (footerY >= 0 + screenHeight) {
                                                footerY = 0 + screenHeight;
                                                newGameStep = 1;
                                            }
                                            break;
                                        case 1:
                                            // Panel rectangles are stored as {x, y, rows, cols}.
                                            // Only leftActorRect[0] reaching 0 ends this slide, and
                                            // the other two panels are then snapped to their final
                                            // places.
                                            leftActorRect[0] += 5;
                                            rightActorRect[0] -= 5;
                                            storyRect[1] -= 6;
                                            if (leftActorRect[0] >= 0) {
                                                leftActorRect[0] = 0;
                                                rightActorRect[0] = 0 + screenWidth - rightActorRect[3] * menuCellSize;
                                                storyRect[1] = 0 + screenHeight - storyRect[2] * menuCellSize - menuCellSize;
                                                newGameStep = 2;
                                                updateActors();
                                                // Actors stand at the bottom centre of their panels,
                                                // 5 px above the bottom edge.
                                                actors[0].setPosition(leftActorRect[0] + (leftActorRect[3] * menuCellSize >> 1), leftActorRect[1] + leftActorRect[2] * menuCellSize - 5);
                                                actors[1].setPosition(rightActorRect[0] + (rightActorRect[3] * menuCellSize >> 1), rightActorRect[1] + rightActorRect[2] * menuCellSize - 5);
                                            }
                                            break;
                                        case 2:
                                            scrollText();
                                            if (wasKeyPressed(32768) || wasKeyPressed(64) || wasKeyPressed(16384) || wasKeyPressed(16)) {
                                                // Any horizontal key swaps playerIndex between 0 and
                                                // 1.
                                                playerIndex = (byte) (playerIndex > 0 ? playerIndex - 1 : 1);
                                                updateActors();
                                            }
                                            if (isTouchedIn(leftActorRect[0], leftActorRect[1], leftActorRect[3] * menuCellSize, leftActorRect[2] * menuCellSize)) {
                                                playerIndex = 0;
                                                updateActors();
                                            }
                                            if (isTouchedIn(rightActorRect[0], rightActorRect[1], rightActorRect[3] * menuCellSize, rightActorRect[2] * menuCellSize)) {
                                                playerIndex = 1;
                                                updateActors();
                                            }
                                            if (wasKeyPressed(262144) || wasKeyPressed(32) || wasKeyPressed(65536) || isLeftSoftTouched()) {
                                                // Without secondCharacterUnlocked, only playerIndex 0 can be
                                                // confirmed. Confirming 1 does nothing.
                                                if (secondCharacterUnlocked) {
                                                    newGameStep = 3;
                                                    if (playerIndex == 0) {
                                                        actors[0].setAction(1);
                                                    } else {
                                                        actors[1].setAction(1);
                                                    }
                                                } else if (playerIndex == 0) {
                                                    actors[0].setAction(1);
                                                    newGameStep = 3;
                                                }
                                            }
                                            if (wasKeyPressed(131072) || isRightSoftTouched()) {
                                                initMenu(mainMenuEntries);
                                                menuScreen = 0;
                                            }
                                            break;
                                        case 3:
                                            // The scene moves on only when the chosen actor's
                                            // action animation reaches its last frame.
                                            if (playerIndex == 0) {
                                                if (actors[0].frameIndex == actors[0].frameCount() - 1) {
                                                    showMessageBox(0);
                                                    stepCounter = 0;
                                                    newGameStep = 4;
                                                }
                                            } else if (actors[1].frameIndex == actors[1].frameCount() - 1) {
                                                showMessageBox(0);
                                                stepCounter = 0;
                                                newGameStep = 4;
                                            }
                                            break;
                                        case 4:
                                            messageStep = 1;
                                            // stepCounter counts phase 4 frames, so this waits 20
                                            // frames, about 1.2 s at 60 ms.
                                            if (stepCounter >= 20) {
                                                newGameStep = 5;
                                            }
                                            break;
                                        case 5:
                                            if (wasKeyPressed(65536) || isMessageConfirmed(16384, 0, 0) || isLeftSoftTouched()) {
                                                setNextScene((byte) 0);
                                                break;
                                            }
                                            break;
                                    }
                                    break;
                                case 3:
                                    if (wasKeyPressed(131072) || isRightSoftTouched()) {
                                        menuScreen = 0;
                                        break;
                                    }
                                    break;
                                case 4:
                                    if (wasKeyPressed(8192) || wasKeyPressed(32768) || wasKeyPressed(4) || wasKeyPressed(16) || wasKeyPressed(4096) || wasKeyPressed(16384) || wasKeyPressed(64) || wasKeyPressed(256)) {
                                        // Any listed direction key flips choice between 0 and 1.
                                        // The touch targets sit one cell left and right of centre.
                                        choice = choice <= 0 ? (byte) 1 : 0;
                                    }
                                    if (isTouchedNear(centerX - menuCellSize, menuRect[1] + menuCellSize * 5)) {
                                        choice = 0;
                                    }
                                    if (isTouchedNear(centerX + menuCellSize, menuRect[1] + menuCellSize * 5)) {
                                        choice = 1;
                                    }
                                    // Confirm stores the choice. Cancel leaves soundSetting
                                    // unchanged, and case 4 of the main menu reloads choice from
                                    // soundSetting on the next visit.
                                    if (wasKeyPressed(262144) || wasKeyPressed(65536) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        soundSetting = choice;
                                        playTrack((byte) 1);
                                        menuScreen = 0;
                                    }
                                    if (wasKeyPressed(131072) || isRightSoftTouched()) {
                                        menuScreen = 0;
                                        break;
                                    }
                                    break;
                                case 5:
                                    updateAbout();
                                    if (wasKeyPressed(131072) || isRightSoftTouched()) {
                                        menuScreen = 0;
                                        break;
                                    }
                                    break;
                                case 6:
                                    updateCredits();
                                    if (wasKeyPressed(131072) || isRightSoftTouched()) {
                                        menuScreen = 0;
                                        break;
                                    }
                                    break;
                                case 7:
                                    midlet.exitGame();
                                    break;
                                case 9:
                                    // Cases 9 and 10 leave the pause state. 10 also restarts the
                                    // title loading from step 1.
                                    pauseRequested = false;
                                    inGame = true;
                                    break;
                                case 10:
                                    pauseRequested = false;
                                    inGame = true;
                                    loadStep = 0;
                                    phase = 2;
                                    break;
                            }
                            break;
                        case 5:
                            loadStep++;
                            switch (loadStep) {
                                case 1:
                                    releaseMusic();
                                    // shopLoadMode picks what the loading keeps. Values 0 and 1 release
                                    // every image, rebuild the models and create a new player.
                                    // Value 2 keeps the existing player, which step 14 then
                                    // positions.
                                    switch (shopLoadMode) {
                                        case 0:
                                        case 1:
                                            releaseLevelResources(true);
                                            break;
                                        case 2:
                                            releaseLevelResources(false);
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (shopLoadMode) {
                                        case 1:
                                            // The saved character is read before its plane is
                                            // built.
                                            if (secondCharacterUnlocked) {
                                                HpBar.loadActorIndex();
                                            } else {
                                                playerIndex = 0;
                                            }
                                        case 0:
                                            initPlayerModels();
                                            break;
                                    }
                                    break;
                                case 5:
                                    switch (shopLoadMode) {
                                        case 0:
                                            createPlayer();
                                            loadPlayerShots();
                                            break;
                                        case 1:
                                            // HpBar.loadGameData() runs only after createPlayer()
                                            // has made a new player.
                                            createPlayer();
                                            loadPlayerShots();
                                            HpBar.loadGameData();
                                            break;
                                        case 2:
                                            // The shot sprites went with releaseLevelResources(false).
                                            loadPlayerShots();
                                            break;
                                    }
                                    break;
                                case 8:
                                    loadEnemyShots();
                                    break;
                                case 10:
                                    itemIcon = new Sprite();
                                    itemIcon.load("/Item.l330");
                                    itemIcon.spriteIndex = 68;
                                    itemIcon.setAction(0);
                                    // Slot 68 is built only once and then reused on later visits,
                                    // so spriteSets must have at least 69 slots.
                                    if (spriteSets[68] == null) {
                                        spriteSets[68] = new SpriteCanvas("/Item.g330", "/Item.png");
                                    }
                                    break;
                                case 12:
                                    loadShopImages();
                                    break;
                                case 14:
                                    shopTicks = 0;
                                    cursorCell = 0;
                                    shopMode = 0;
                                    // Shop layout in cells of one third of shopImages[1]'s
                                    // width. Example: a 240 × 320 screen with 16 px cells gives
                                    // rows = 20 − 3 = 17 and columns = 15 >> 1 = 7 per panel.
                                    // gridRect starts at x = (240 − 224) >> 1 = 8 and previewRect at 8
                                    // + 112 = 120. weaponInfoRect is 3 rows tall at y = 272, so it ends
                                    // exactly at 320.
                                    cellSize = shopImages[1].getWidth() / 3;
                                    gridRect[2] = screenHeight / cellSize - 3;
                                    gridRect[3] = screenWidth / cellSize >> 1;
                                    previewRect[2] = gridRect[2];
                                    previewRect[3] = gridRect[3];
                                    gridRect[0] = 0 + (screenWidth - (gridRect[3] + previewRect[3]) * cellSize >> 1);
                                    gridRect[1] = 0;
                                    previewRect[0] = 0 + gridRect[0] + gridRect[3] * cellSize;
                                    previewRect[1] = 0;
                                    weaponInfoRect[2] = 3;
                                    weaponInfoRect[3] = previewRect[3] + gridRect[3];
                                    weaponInfoRect[0] = gridRect[0];
                                    weaponInfoRect[1] = 0 + gridRect[1] + gridRect[2] * cellSize;
                                    shopIconWidth = shopImages[11].getWidth();
                                    shopIconHeight = shopImages[12].getHeight();
                                    // Icon grid relative to gridRect. Cells 0–5 form two columns by
                                    // three rows, and cells 6 and 7 sit in a third column.
                                    // Example: a 112 px wide panel and 20 px icons give gridSpacing of
                                    // 28 and 30, so cell 5 is at (56, 90) and cell 7 at (84, 60).
                                    gridSpacing[0] = gridRect[3] * cellSize / 4;
                                    gridSpacing[1] = shopIconHeight + (shopIconHeight >> 1);
                                    gridCells[0][0] = gridSpacing[0];
                                    gridCells[0][1] = gridSpacing[1];
                                    gridCells[1][0] = gridSpacing[0] << 1;
                                    gridCells[1][1] = gridSpacing[1];
                                    gridCells[2][0] = gridSpacing[0];
                                    gridCells[2][1] = gridSpacing[1] << 1;
                                    gridCells[3][0] = gridSpacing[0] << 1;
                                    gridCells[3][1] = gridSpacing[1] << 1;
                                    gridCells[4][0] = gridSpacing[0];
                                    gridCells[4][1] = gridSpacing[1] * 3;
                                    gridCells[5][0] = gridSpacing[0] << 1;
                                    gridCells[5][1] = gridSpacing[1] * 3;
                                    gridCells[6][0] = gridSpacing[0] * 3;
                                    gridCells[6][1] = gridSpacing[1];
                                    gridCells[7][0] = gridSpacing[0] * 3;
                                    gridCells[7][1] = gridSpacing[1] << 1;
                                    panelOffsetY = gridSpacing[1] << 2;
                                    shopAnimFrame = 0;
                                    // The player stands in previewRect, centred, on its last row.
                                    player.setPosition(previewRect[0] + (previewRect[3] * cellSize >> 1), previewRect[1] + (previewRect[2] - 1) * cellSize);
                                    cursorCell = 0;
                                    // The text box is weaponInfoRect, inset 10 px on each side, 7 px from
                                    // the top and 9 px from the bottom.
                                    initScrollText(Strings.WeaponInfos[cursorCell], palette, weaponInfoRect[0] + 10, weaponInfoRect[1] + 7, weaponInfoRect[3] * cellSize - 20, weaponInfoRect[2] * cellSize - 16);
                                    break;
                                case 25:
                                    playTrack((byte) 1);
                                    messageOpen = false;
                                    phase = 6;
                                    break;
                            }
                            break;
                        case 6:
                            shopTicks++;
                            player.beginUpdate();
                            player.nextFrame();
                            updateShopShots();
                            // Keep bullets that are still on screen; retire the rest
                            for (int i = bullets.length - 1; i >= 0; i--) {
                                if (bullets[i].state != 0) {
                                    // Positions are fixed point with 8 fractional bits: fixedX
                                    // 2560 is 10 px.
                                    int left = bullets[i].fixedX >> 8;
                                    int top = bullets[i].fixedY >> 8;
                                    int width = bullets[i].width;
                                    int height = bullets[i].height;
                                    int right = 0 + screenWidth;
                                    int bottom = 0 + screenHeight;
                                    // The bullet's height is the margin on every side, horizontal
                                    // included. A bullet is kept until it is a full height beyond
                                    // any screen edge.
                                    int minEdge = 0 - bullets[i].height;
                                    int margin = bullets[i].height;
                                    boolean onScreen = left + width > minEdge && left < right + margin && top + height > minEdge && top < bottom + margin;
                                    if (onScreen) {
                                        bullets[i].beginUpdate();
                                        bullets[i].move();
                                        bullets[i].nextFrame();
                                        updatePlayerShot(false, i);
                                        continue;
                                    }
                                }
                                bullets[i].state = 0;
                                bullets[i].active = false;
                            }
                            itemIcon.nextFrame();
                            scrollText();
                            shopAnimFrame++;
                            // shopAnimFrame cycles 0, 1, 2.
                            if (shopAnimFrame > 2) {
                                shopAnimFrame = 0;
                            }
                            switch (shopMode) {
                                case 0:
                                    if (wasKeyPressed(4096) || wasKeyPressed(4)) {
                                        cursorCell = neighborTable[cursorCell][0];
                                        showWeaponInfo();
                                    }
                                    if (wasKeyPressed(32768) || wasKeyPressed(64)) {
                                        cursorCell = neighborTable[cursorCell][1];
                                        showWeaponInfo();
                                    }
                                    if (wasKeyPressed(8192) || wasKeyPressed(256)) {
                                        cursorCell = neighborTable[cursorCell][2];
                                        showWeaponInfo();
                                    }
                                    if (wasKeyPressed(16384) || wasKeyPressed(16)) {
                                        cursorCell = neighborTable[cursorCell][3];
                                        showWeaponInfo();
                                    }
                                    // Only cells 0–5 can be picked by touch. Cells 6 and 7 are the
                                    // confirm and upgrade buttons handled below.
                                    for (int k = 0; k < gridCells.length - 2; k++) {
                                        if (isTouchedIn(gridRect[0] + gridCells[k][0] - (shopIconWidth >> 1), gridRect[1] + gridCells[k][1] - (shopIconHeight >> 1), shopIconWidth, shopIconHeight)) {
                                            cursorCell = k;
                                            showWeaponInfo();
                                        }
                                    }
                                    if (wasKeyPressed(262144) || wasKeyPressed(32) || isTouchedIn(gridRect[0] + gridCells[6][0] - (shopIconWidth >> 1), gridRect[1] + gridCells[6][1] - (shopIconHeight >> 1), shopIconWidth, shopIconHeight)) {
                                        if (cursorCell <= 1) {
                                            // Item slots are per ship: playerIndex 0 uses slots
                                            // 0–3 and playerIndex 1 uses slots 4–7. Cells 0–1 set
                                            // the primary weapon, 2–3 set the spread, and cells
                                            // 4–5 have nothing to equip.
                                            player.mainWeapon = (playerIndex << 2) + cursorCell;
                                        } else if (cursorCell >= 2 && cursorCell <= 3) {
                                            player.subWeapon = (playerIndex << 2) + cursorCell;
                                        }
                                    }
                                    if (wasKeyPressed(1) || isTouchedIn(gridRect[0] + gridCells[7][0] - (shopIconWidth >> 1), gridRect[1] + gridCells[7][1] - (shopIconHeight >> 1), shopIconWidth, shopIconHeight)) {
                                        // Upgrading starts only below level 3. weaponLevels[slot], healthLevel
                                        // and speedLevel are the item levels, and upgradeCosts has
                                        // entries only up to level 3.
                                        if (cursorCell <= 3) {
                                            if (player.weaponLevels[(playerIndex << 2) + cursorCell] < 3) {
                                                shopMode = 1;
                                            }
                                        } else if (cursorCell == 4) {
                                            if (player.healthLevel < 3) {
                                                shopMode = 1;
                                            }
                                        } else if (cursorCell == 5) {
                                            if (player.speedLevel < 3) {
                                                shopMode = 1;
                                            }
                                        }
                                    }
                                    // Left soft starts the level load in phase 7. Right soft
                                    // returns to the title load. Both clear loadStep because the
                                    // loading phases count it from 1.
                                    if (wasKeyPressed(65536) || isLeftSoftTouched()) {
                                        loadStep = 0;
                                        phase = 7;
                                    }
                                    if (wasKeyPressed(131072) || isRightSoftTouched()) {
                                        loadStep = 0;
                                        phase = 2;
                                        break;
                                    }
                                    break;
                                case 1:
                                    // Upgrade transfer, one unit per frame. Each frame moves one
                                    // point from money into the progress counter for the
                                    // selected item. When progress equals upgradeCosts[level + 1],
                                    // the level rises. Going from level 0 to 3 takes 50 + 100 +
                                    // 150 = 300 points, and at 60 ms per frame the first level
                                    // alone takes about 3 s. If money is already 0, the block is
                                    // skipped and the save below ends the upgrade, keeping the
                                    // partial progress.
                                    if (player.money > 0) {
                                        player.money--;
                                        if (cursorCell <= 3) {
                                            int slot = (playerIndex << 2) + cursorCell;
                                            player.weaponProgress[slot]++;
                                            // upgradeCosts[level + 1] stays in range because mode
                                            // 1 is entered only while the level is below 3. At
                                            // level 3 the counter is pinned to upgradeCosts[3]
                                            // (150) so the bar shows full. Below 3 it restarts at
                                            // 0 for the next level. Saving and leaving mode 1
                                            // happen only when a level is gained. Otherwise the
                                            // break keeps mode 1 running next frame.
                                            if (player.weaponProgress[slot] == upgradeCosts[player.weaponLevels[slot] + 1]) {
                                                player.weaponLevels[slot]++;
                                                if (player.weaponLevels[slot] == 3) {
                                                    player.weaponProgress[slot] = upgradeCosts[player.weaponLevels[slot]];
                                                } else {
                                                    player.weaponProgress[slot] = 0;
                                                }
                                                saveGameData();
                                                shopMode = 0;
                                            }
                                            break;
                                        } else if (cursorCell == 4) {
                                            player.healthProgress++;
                                            // Same progression as the weapon slots, using healthProgress as
                                            // progress and healthLevel as level. On a level-up, control
                                            // falls through to the shared save and the return to
                                            // mode 0 below. Without a level-up, the break stays in
                                            // mode 1.
                                            if (player.healthProgress == upgradeCosts[player.healthLevel + 1]) {
                                                player.healthLevel++;
                                                if (player.healthLevel == 3) {
                                                    player.healthProgress = upgradeCosts[player.healthLevel];
                                                } else {
                                                    player.healthProgress = 0;
                                                }
                                                player.setHealthByLevel(player.healthLevel);
                                            } else {
                                                break;
                                            }
                                        } else if (cursorCell == 5) {
                                            player.speedProgress++;
                                            if (player.speedProgress == upgradeCosts[player.speedLevel + 1]) {
                                                player.speedLevel++;
                                                if (player.speedLevel == 3) {
                                                    player.speedProgress = upgradeCosts[player.speedLevel];
                                                } else {
                                                    player.speedProgress = 0;
                                                }
                                                player.setSpeedByLevel(player.speedLevel);
                                            } else {
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    // Reached when money has run out, or when cell 4 or 5 gained
                                    // a level this frame.
                                    saveGameData();
                                    shopMode = 0;
                                    break;
                            }
                            break;
                        case 7:
                            loadStep++;
                            switch (loadStep) {
                                case 1:
                                    releaseMusic();
                                    releaseShopImages();
                                    break;
                                case 3:
                                    // Level tier from the stage counter: 0–1 gives 0, 2–3 gives 1,
                                    // 4–5 gives 2, and 6 or more gives 3. The tier selects the
                                    // tierTable row, the tile prefix and, in step 25, the music
                                    // track.
                                    if (stage <= 1) {
                                        levelTier = 0;
                                    } else if (stage > 1 && stage <= 3) {
                                        levelTier = 1;
                                    } else if (stage > 3 && stage <= 5) {
                                        levelTier = 2;
                                    } else {
                                        levelTier = 3;
                                    }
                                    levelData = new LevelData(tierTable[levelTier][1]);
                                    scrollAccX = new int[2];
                                    for (int i = 0; i < scrollAccX.length; i++) {
                                        scrollAccX[i] = 0;
                                    }
                                    scrollAccY = new int[2];
                                    for (int i = 0; i < scrollAccY.length; i++) {
                                        scrollAccY[i] = 0;
                                    }
                                    // scrollStepX and scrollStepY are the per-frame steps that phase 8
                                    // adds to scrollAccX[0] and scrollAccY[0].
                                    scrollStepX = 1;
                                    scrollStepY = -1;
                                    // File names follow the stage number: with stage = 3 this
                                    // reads "/ctt_map3_map.dat" and "/ctt_map3_enemy.dat".
                                    levelData.loadMap(new StringBuffer().append("/ctt_map").append(stage).append("_map.dat").toString());
                                    levelData.loadEnemies(new StringBuffer().append("/ctt_map").append(stage).append("_enemy.dat").toString());
                                    switch (levelTier) {
                                        case 0:
                                            levelData.loadTiles("/x", tierTable[levelTier][0]);
                                            break;
                                        case 1:
                                            levelData.loadTiles("/c", tierTable[levelTier][0]);
                                            break;
                                        case 2:
                                            levelData.loadTiles("/g", tierTable[levelTier][0]);
                                            break;
                                        case 3:
                                            levelData.loadTiles("/t", tierTable[levelTier][0]);
                                            break;
                                    }
                                    break;
                                case 4:
                                    arena = new Arena(screenWidth, screenHeight);
                                    // The view starts centred horizontally at the bottom of the
                                    // map. This needs levelData from step 3, and step 9 reads
                                    // arena, so it needs this step first.
                                    arena.setView(levelData.width - screenWidth >> 1, levelData.height - screenHeight);
                                    break;
                                case 8:
                                    loadPlayerShots();
                                    break;
                                case 9:
                                    player.setAction(2);
                                    player.setPosition(screenWidth >> 1, screenHeight - 10);
                                    player.setDirection(270);
                                    player.setHealthByLevel(player.healthLevel);
                                    player.setSpeedByLevel(player.speedLevel);
                                    player.shotCount = 0;
                                    player.flightPhase = 0;
                                    playerLasers[0].visible = false;
                                    player.active = true;
                                    arena.scrolling = false;
                                    bossActive = false;
                                    break;
                                case 10:
                                    loadEnemyShots();
                                    break;
                                case 11:
                                    updateMenu();
                                    break;
                                case 15:
                                    loadEnemies();
                                    break;
                                case 17:
                                    loadEffects();
                                    break;
                                case 19:
                                    loadItems();
                                    break;
                                case 20:
                                    loadHudImages();
                                    break;
                                case 22:
                                    shotScore = 0;
                                    killCount = 0;
                                    // Total enemies in the level, used later as the divisor of the
                                    // completion percentage.
                                    enemyTotal = levelData.enemyTotal;
                                    killScore = 0;
                                    killPercent = 0;
                                    crystals = 0;
                                    points = 0;
                                    grade = 0;
                                    // One Collider is reused across levels, and all of its
                                    // references are reassigned here so it points at this level's
                                    // arrays and arena.
                                    if (collider == null) {
                                        collider = new Collider();
                                    }
                                    collider.level = levelData;
                                    collider.player = player;
                                    collider.bullets = bullets;
                                    collider.playerLasers = playerLasers;
                                    collider.liveEnemies = liveEnemies;
                                    collider.subEnemies = subEnemies;
                                    collider.enemyBullets = enemyBullets;
                                    collider.enemyLasers = enemyLasers;
                                    collider.effectPool = effectPool;
                                    collider.bonusPool = bonusPool;
                                    collider.spriteSets = spriteSets;
                                    collider.arena = arena;
                                    break;
                                case 25:
                                    playTrack((byte) levelTier);
                                    levelTimer = 0;
                                    inGame = true;
                                    phase = 8;
                                    break;
                            }
                            break;
                        case 8:
                            levelTimer++;
                            if (inGame) {
                                // During a boss fight, once scrolling ends the view is held at x
                                // centred, y = screenHeight every frame. Otherwise the end of
                                // scrolling hands control to the player and enables firing.
                                if (bossActive) {
                                    if (arena.scrolling) {
                                        if (arena.originY > 0) {
                                            arena.scroll();
                                        } else {
                                            arena.setView(levelData.width - screenWidth >> 1, screenHeight);
                                        }
                                    }
                                } else if (arena.scrolling) {
                                    if (arena.originY > 0) {
                                        arena.scroll();
                                    } else {
                                        arena.scrolling = false;
                                        player.setDirection(270);
                                        player.setAction(2);
                                        player.flightPhase = 2;
                                        player.invulnerable = true;
                                    }
                                }
                                // Background offsets advance one step per frame and jump to the
                                // opposite sign once they pass the map width. With width 480 and
                                // step +1, the value after 481 is −480.
                                scrollAccX[0] += scrollStepX;
                                scrollAccY[0] += scrollStepY;
                                if (scrollStepX > 0 && scrollAccX[0] > levelData.width) {
                                    scrollAccX[0] = -levelData.width;
                                } else if (scrollStepX < 0 && scrollAccX[0] < -levelData.width) {
                                    scrollAccX[0] = levelData.width;
                                }
                                if (scrollStepY > 0 && scrollAccY[0] > levelData.width) {
                                    scrollAccY[0] = -levelData.width;
                                } else if (scrollStepY < 0 && scrollAccY[0] < -levelData.width) {
                                    scrollAccY[0] = levelData.width;
                                }
                                updatePlayer();
                                updatePlayerShots();
                                checkLaserHits();
                                updateEnemies();
                                updateUnits();
                                updateBullets();
                                updateEnemyLasers();
                                updateEffects();
                                updateBonuses();
                            } else if (bombActive) {
                                // Bomb cut-in: when play is suspended and a cut-in is active, which
                                // cut-in runs depends on playerIndex. effectTemplates[4] animates in both.
                                // bombStep must be 0 when the cut-in starts.
                                switch (playerIndex) {
                                    case 0:
                                        effectTemplates[2].move();
                                        effectTemplates[2].nextFrame();
                                        effectTemplates[4].nextFrame();
                                        switch (bombStep) {
                                            case 0:
                                                // The cut-in sprite moves until it reaches the
                                                // centre. It is then snapped there, stopped, and
                                                // switched to its action 1 animation.
                                                if (effectTemplates[2].positionX <= centerX) {
                                                    effectTemplates[2].positionX = centerX;
                                                    effectTemplates[2].setAction(1);
                                                    effectTemplates[2].clearVelocity();
                                                    bombStep = 1;
                                                }
                                                break;
                                            case 1:
                                                if (effectTemplates[2].frameIndex == effectTemplates[2].frameCount() - 1) {
                                                    endBombCutIn();
                                                    bombStep = 2;
                                                }
                                                break;
                                            // For playerIndex 0, play resumes one frame after
                                            // endBombCutIn(). The playerIndex 1 branch resumes
                                            // in the same frame.
                                            case 2:
                                                inGame = true;
                                                bombActive = false;
                                                break;
                                        }
                                        break;
                                    case 1:
                                        effectTemplates[3].move();
                                        effectTemplates[3].nextFrame();
                                        effectTemplates[4].nextFrame();
                                        switch (bombStep) {
                                            case 0:
                                                if (effectTemplates[3].positionY >= centerY) {
                                                    effectTemplates[3].positionY = centerY;
                                                    effectTemplates[3].setAction(1);
                                                    effectTemplates[3].clearVelocity();
                                                    bombStep = 1;
                                                }
                                                break;
                                            case 1:
                                                if (effectTemplates[3].frameIndex == effectTemplates[3].frameCount() - 1) {
                                                    endBombCutIn();
                                                    bombStep = 2;
                                                    inGame = true;
                                                    bombActive = false;
                                                }
                                                break;
                                        }
                                        break;
                                }
                            } else if (pauseRequested) {
                                // The pause menu is updated only while play is suspended and no
                                // bomb cut-in is running.
                                updatePauseMenu();
                            }
                            break;
                        case 9:
                            loadStep++;
                            switch (loadStep) {
                                case 1:
                                    releaseMusic();
                                    releaseLevelResources(false);
                                    break;
                                case 12:
                                    loadResultImages();
                                    break;
                                case 14:
                                    tallyTimer = 0;
                                    tallyStep = 0;
                                    rowHeight = resultImages[6].getHeight() / 3;
                                    // Completion percentage, using enemyTotal as the divisor. Step
                                    // 22 of phase 7 sets enemyTotal to the level's enemyTotal, and
                                    // it must be above 0 here. Example: 18 of 20 gives 90, which
                                    // is grade band 1. Bands: 95 and up is 0, 90–94 is 1, 80–89 is
                                    // 2, 60–79 is 3, and below 60 is 4.
                                    killPercent = killScore * 100 / enemyTotal;
                                    // Example: 300 + 200 + 5 × 10 = 550. This is the total that
                                    // phase 10 counts up to and then credits to player.totalScore.
                                    points = shotScore + killCount + crystals * 10;
                                    if (killPercent >= 95) {
                                        grade = 0;
                                    } else if (killPercent < 95 && killPercent >= 90) {
                                        grade = 1;
                                    } else if (killPercent < 90 && killPercent >= 80) {
                                        grade = 2;
                                    } else if (killPercent < 80 && killPercent >= 60) {
                                        grade = 3;
                                    } else {
                                        grade = 4;
                                    }
                                    break;
                                case 25:
                                    playTrack((byte) 1);
                                    phase = 10;
                                    break;
                            }
                            break;
                        case 10:
                            tallyTimer++;
                            // Result tally: tallyTimer counts frames. Each line lasts as many
                            // frames as the value it counts up to, unless it is skipped by
                            // confirm. A points total of 550 would take 550 frames, about 33 s at
                            // 60 ms. Stages 0 and 6 are fixed 5-frame pauses.
                            switch (tallyStep) {
                                case 0:
                                    if (tallyTimer >= 5) {
                                        tallyTimer = 0;
                                        tallyStep = 1;
                                    }
                                    break;
                                case 1:
                                    if (tallyTimer >= shotScore || wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        tallyTimer = 0;
                                        tallyStep = 2;
                                    }
                                    break;
                                case 2:
                                    if (tallyTimer >= killCount || wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        tallyTimer = 0;
                                        tallyStep = 3;
                                    }
                                    break;
                                case 3:
                                    if (tallyTimer >= killPercent || wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        tallyTimer = 0;
                                        tallyStep = 4;
                                    }
                                    break;
                                case 4:
                                    if (tallyTimer >= crystals || wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        tallyTimer = 0;
                                        tallyStep = 5;
                                    }
                                    break;
                                case 5:
                                    if (tallyTimer >= points || wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        tallyTimer = 0;
                                        tallyStep = 6;
                                    }
                                    break;
                                case 6:
                                    if (tallyTimer >= 5 || wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        tallyTimer = 0;
                                        tallyStep = 7;
                                    }
                                    break;
                                case 7:
                                    if (wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        // stage is the stage number, running 0 to 7. Below 7 the
                                        // stage's points and crystals are credited and saved
                                        // before the next scene. Finishing stage 7 ends the run
                                        // instead.
                                        if (stage < 7) {
                                            stage++;
                                            player.totalScore += points;
                                            player.money += crystals;
                                            saveGameData();
                                            loadStep = 0;
                                            setNextScene((byte) 2);
                                        } else {
                                            player.totalScore += points;
                                            player.money += crystals;
                                            // Setting secondCharacterUnlocked lets phase 4 confirm playerIndex
                                            // 1, and lets phase 5 load the stored actor index
                                            // instead of forcing 0.
                                            secondCharacterUnlocked = true;
                                            // The final totalScore is placed in the last high-score slot
                                            // before insertScore runs over the whole table.
                                            highScores[5] = player.totalScore;
                                            newRecord = MathUtil.insertScore(highScores, -1);
                                            scoresReady = true;
                                            HpBar.saveHeroNum();
                                            stage = 0;
                                            player.resetState();
                                            saveGameData();
                                            // tallyStep 8 waits for confirm and then restarts the
                                            // title loading in phase 2 with loadStep cleared.
                                            tallyTimer = 0;
                                            tallyStep = 8;
                                        }
                                    }
                                    break;
                                case 8:
                                    if (wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                                        loadStep = 0;
                                        phase = 2;
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }
            // Painting continues even when the state update above is skipped. serviceRepaints()
            // blocks until the pending paint has finished, so each paint shows one completed
            // update.
            repaint();
            serviceRepaints();
            // Sleep out the rest of the frame to hold the frame rate
            long frameEnd;
            // Frame pacing: sleep for whatever is left of frameDelay. If updating and painting
            // took 25 ms of a 60 ms frame, the sleep is 35 ms. A frame that runs over gets no
            // sleep, and later frames do not shorten to catch up, so the game slows down instead
            // of skipping updates. An interrupted sleep is only printed and the loop carries on.
            if ((frameEnd = System.currentTimeMillis()) - frameStart < frameDelay) {
                try {
                    Thread.sleep(frameDelay - (frameEnd - frameStart));
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Nearly all state is read here, but player.previousHealth is also changed while drawing the
     * HUD.
     */
    protected final void paint(Graphics graphics) {
        // While paused, only the prompt is drawn and none of the game state is painted.
        if(paused) {
            clearScreen(graphics, palette[0]);
            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Нажмите ОК", centerX, 0 + screenHeight - 40, 17);
        } else {
            // When drawEnabled is false, nothing is drawn at all.
            if(drawEnabled) {
                graphics.setFont(TextRenderer.font);
                switch(phase) {
                case 0:
                    clearScreen(graphics, 16777215);
                    // Only logoIndex values 0 to 2 draw a picture. Any other value leaves just
                    // the white fill.
                    switch(logoIndex) {
                    case 0:
                        graphics.drawImage(this.logoImages[0], 0 + centerX, 0 + centerY, 3);
                        break;
                    case 1:
                        graphics.drawImage(this.logoImages[1], 0 + centerX, 0 + centerY, 3);
                        break;
                    case 2:
                        graphics.drawImage(this.logoImages[2], 0 + centerX, 0 + centerY, 3);
                    }
                    break;
                case 1:
                    clearScreen(graphics, 16750848);
                    // The subtraction happens before the shift, so the text is centred
                    // horizontally. Its baseline anchor sits at 5/8 of the height, for example 200
                    // on a 320-pixel screen.
                    TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.SoundPrompts[0], screenWidth - TextRenderer.font.stringWidth(Strings.SoundPrompts[0]) >> 1, (screenHeight >> 3) * 5, 36);
                    TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.SoundPrompts[1], 2, screenHeight - TextRenderer.font.getHeight() - 2, 20);
                    TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.SoundPrompts[2], screenWidth - TextRenderer.font.stringWidth(Strings.SoundPrompts[2]) - 3, screenHeight - TextRenderer.font.getHeight() - 2, 20);
                    break;
                case 2:
                    this.paintBar(graphics);
                    break;
                case 3:
                    this.drawOverlay(graphics);
                    this.paintTabs(graphics);
                    switch(this.titleStage) {
                    case 0:
                    case 1:
                    default:
                        break;
                    case 2:
                        graphics.drawImage(this.titleImages[4], this.infoPos[0], this.infoPos[1], 17);
                        break;
                    case 3:
                        // The prompt is visible for 2 of every 4 animTick values.
                        if(this.animTick % 4 < 2) {
                            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Нажмите ОК", 0 + (screenWidth - TextRenderer.font.stringWidth("Нажмите ОК") >> 1), 0 + screenHeight - 5, 36);
                        }
                    }
                    break;
                case 4:
                    this.drawOverlay(graphics);
                    switch(this.menuScreen) {
                    case 0:
                        this.paintTabs(graphics);
                        drawFrame(graphics, this.menuImages[0], this.carouselRect);
                        // The clip is the board area inset 5 pixels on each side horizontally, so
                        // the sliding picture at carouselX is cut off before the frame edges.
                        graphics.setClip(this.carouselRect[0] + 5, this.carouselRect[1], this.carouselRect[3] * this.menuCellSize - 10, this.carouselRect[2] * this.menuCellSize);
                        // menuEntries holds 1-based entries, so 1 selects menuImages[3]. A 0
                        // entry would reach menuImages[2], the highlight arrow.
                        graphics.drawImage(this.menuImages[3 + this.menuEntries[this.menuIndex] - 1], this.carouselX, this.carouselRect[1] + (this.carouselRect[2] * this.menuCellSize >> 1), 3);
                        // The clip is restored before the arrows, which sit 20 pixels outside the
                        // board and would otherwise be clipped away.
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(this.menuImages[1], this.carouselRect[0] - 20, this.carouselRect[1] + (this.carouselRect[2] * this.menuCellSize >> 1), 3);
                        drawImageRegion(graphics, this.menuImages[1], 2, this.carouselRect[0] + this.carouselRect[3] * this.menuCellSize + 20, this.carouselRect[1] + (this.carouselRect[2] * this.menuCellSize >> 1), 3);
                        // The pressed arrow is overdrawn only on even stepCounter values, so it
                        // flickers while held.
                        if(this.moveRight && this.stepCounter % 2 == 0) {
                            graphics.drawImage(this.menuImages[2], this.carouselRect[0] - 20, this.carouselRect[1] + (this.carouselRect[2] * this.menuCellSize >> 1), 3);
                        }

                        if(this.moveLeft && this.stepCounter % 2 == 0) {
                            drawImageRegion(graphics, this.menuImages[2], 2, this.carouselRect[0] + this.carouselRect[3] * this.menuCellSize + 20, this.carouselRect[1] + (this.carouselRect[2] * this.menuCellSize >> 1), 3);
                        }
                        break;
                    case 1:
                        switch(this.newGameStep) {
                        case 0:
                            break;
                        case 1:
                            this.paintLayouts(graphics);
                            this.paintActors(graphics);
                            break;
                        case 2:
                            this.paintSelectedPlane(graphics);
                            this.paintLayouts(graphics);
                            this.paintActors(graphics);
                            if(playerIndex == 0) {
                                // The marker sits at the bottom centre of the leftActorRect rect for
                                // playerIndex 0 and of the rightActorRect rect for any other player.
                                graphics.drawImage(this.menuImages[16], this.leftActorRect[0] + (this.leftActorRect[3] * this.menuCellSize >> 1), this.leftActorRect[1] + this.leftActorRect[2] * this.menuCellSize, 17);
                            } else {
                                graphics.drawImage(this.menuImages[16], this.rightActorRect[0] + (this.rightActorRect[3] * this.menuCellSize >> 1), this.rightActorRect[1] + this.rightActorRect[2] * this.menuCellSize, 17);
                            }

                            this.paintScrollText(graphics);
                            paintLeftImage(graphics, this.softKeyImages[0]);
                            paintRightImage(graphics, this.softKeyImages[1]);
                            break;
                        case 3:
                            this.paintSelectedPlane(graphics);
                            this.paintLayouts(graphics);
                            this.paintActors(graphics);
                            this.paintScrollText(graphics);
                            if(playerIndex == 0) {
                                graphics.drawImage(this.menuImages[16], this.leftActorRect[0] + (this.leftActorRect[3] * this.menuCellSize >> 1), this.leftActorRect[1] + this.leftActorRect[2] * this.menuCellSize, 17);
                            } else {
                                graphics.drawImage(this.menuImages[16], this.rightActorRect[0] + (this.rightActorRect[3] * this.menuCellSize >> 1), this.rightActorRect[1] + this.rightActorRect[2] * this.menuCellSize, 17);
                            }
                            break;
                        case 4:
                            this.paintMessageBox(graphics, this.menuImages[0]);
                            break;
                        case 5:
                            this.paintMessageBox(graphics, this.menuImages[0]);
                            paintLeftImage(graphics, this.softKeyImages[0]);
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        this.paintImageLabel(graphics, this.menuImages[0], this.menuImages[3 + this.menuIndex]);

                        // Strings.RecordPlaces must not have more entries than highScores (6),
                        // since the same index reads both.
                        for(int index = 0; index < Strings.RecordPlaces.length; ++index) {
                            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.RecordPlaces[index], this.textBoxX, this.textBoxY + index * this.menuCellSize, 20);
                            drawNumber(graphics, this.menuImages[17], this.textBoxX + (this.menuRect[3] * this.menuCellSize >> 1), this.textBoxY + index * this.menuCellSize + 4, highScores[index]);
                        }

                        paintRightImage(graphics, this.softKeyImages[1]);
                        break;
                    case 4:
                        this.paintImageLabel(graphics, this.menuImages[0], this.menuImages[3 + this.menuIndex]);
                        graphics.drawImage(this.menuImages[11], centerX, this.menuRect[1] + this.menuCellSize * 3, 3);
                        graphics.drawImage(this.menuImages[12], centerX - this.menuCellSize, this.menuRect[1] + this.menuCellSize * 5, 3);
                        graphics.drawImage(this.menuImages[14], centerX + this.menuCellSize, this.menuRect[1] + this.menuCellSize * 5, 3);
                        if(this.choice == 0) {
                            graphics.drawImage(this.menuImages[13], centerX - this.menuCellSize, this.menuRect[1] + this.menuCellSize * 5, 3);
                        } else {
                            graphics.drawImage(this.menuImages[15], centerX + this.menuCellSize, this.menuRect[1] + this.menuCellSize * 5, 3);
                        }

                        paintLeftImage(graphics, this.softKeyImages[0]);
                        paintRightImage(graphics, this.softKeyImages[1]);
                        break;
                    case 5:
                        this.paintImageLabel(graphics, this.menuImages[0], this.menuImages[3 + this.menuIndex]);
                        this.paintAbout(graphics);
                        paintRightImage(graphics, this.softKeyImages[1]);
                        break;
                    case 6:
                        this.paintImageLabel(graphics, this.menuImages[0], this.menuImages[3 + this.menuIndex]);
                        this.paintCredits(graphics);
                        paintRightImage(graphics, this.softKeyImages[1]);
                        break;
                    case 7:
                        clearScreen(graphics, 0);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Выйти?", 0 + (screenWidth - TextRenderer.font.stringWidth("Выйти?") >> 1), 0 + (screenHeight >> 1), 20);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Да", 5, 0 + screenHeight - 5, 36);
                        // "Нет" uses anchor 40 (BOTTOM | RIGHT), so it hugs the right edge.
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Нет", 0 + screenWidth, 0 + screenHeight - 5, 40);
                    }
                    break;
                case 5:
                    this.paintBar(graphics);
                    break;
                case 6: {
                    graphics.drawImage(this.shopImages[0], 0, 0, 20);
                    drawFrame(graphics, this.shopImages[1], this.gridRect);
                    drawFrame(graphics, this.shopImages[1], this.weaponInfoRect);

                    // gridCells has 8 rows, but only the first 6 get a cell icon (shopImages
                    // 11 to 16). The remaining rows can still be selected for the cursor.
                    for(int index = 0; index < this.gridCells.length - 2; ++index) {
                        graphics.drawImage(this.shopImages[index + 11], this.gridRect[0] + this.gridCells[index][0], this.gridRect[1] + this.gridCells[index][1], 3);
                    }

                    // Each player owns four consecutive ammo slots: playerIndex 0 uses 0 to 3 and
                    // playerIndex 1 uses 4 to 7. Values index digit images from
                    // shopImages[17], so they must stay within the loaded digit images.
                    graphics.drawImage(this.shopImages[17 + player.weaponLevels[playerIndex << 2]], this.gridRect[0] + this.gridCells[0][0] - 10, this.gridRect[1] + this.gridCells[0][1] + 9, 36);
                    graphics.drawImage(this.shopImages[17 + player.weaponLevels[(playerIndex << 2) + 1]], this.gridRect[0] + this.gridCells[1][0] - 10, this.gridRect[1] + this.gridCells[1][1] + 9, 36);
                    graphics.drawImage(this.shopImages[17 + player.weaponLevels[(playerIndex << 2) + 2]], this.gridRect[0] + this.gridCells[2][0] - 10, this.gridRect[1] + this.gridCells[2][1] + 9, 36);
                    graphics.drawImage(this.shopImages[17 + player.weaponLevels[(playerIndex << 2) + 3]], this.gridRect[0] + this.gridCells[3][0] - 10, this.gridRect[1] + this.gridCells[3][1] + 9, 36);
                    graphics.drawImage(this.shopImages[17 + player.healthLevel], this.gridRect[0] + this.gridCells[4][0] - 10, this.gridRect[1] + this.gridCells[4][1] + 9, 36);
                    graphics.drawImage(this.shopImages[17 + player.speedLevel], this.gridRect[0] + this.gridCells[5][0] - 10, this.gridRect[1] + this.gridCells[5][1] + 9, 36);
                    // mainWeapon 0 or 4 marks cell 0 and 1 or 5 marks cell 1. Other values mark
                    // nothing.
                    switch(player.mainWeapon) {
                    case 0:
                    case 4:
                        graphics.drawImage(this.shopImages[10], this.gridRect[0] + this.gridCells[0][0], this.gridRect[1] + this.gridCells[0][1], 3);
                        break;
                    case 1:
                    case 5:
                        graphics.drawImage(this.shopImages[10], this.gridRect[0] + this.gridCells[1][0], this.gridRect[1] + this.gridCells[1][1], 3);
                    }

                    // subWeapon 2 or 6 marks cell 2 and 3 or 7 marks cell 3. Other values mark
                    // nothing.
                    switch(player.subWeapon) {
                    case 2:
                    case 6:
                        graphics.drawImage(this.shopImages[10], this.gridRect[0] + this.gridCells[2][0], this.gridRect[1] + this.gridCells[2][1], 3);
                        break;
                    case 3:
                    case 7:
                        graphics.drawImage(this.shopImages[10], this.gridRect[0] + this.gridCells[3][0], this.gridRect[1] + this.gridCells[3][1], 3);
                    }

                    // shopAnimFrame must stay within 0 to 2. Higher values here, and in the shopMode
                    // images at 7 + shopAnimFrame, run into the next image group and reach the marker
                    // at shopImages[10].
                    graphics.drawImage(this.shopImages[4 + this.shopAnimFrame], this.gridRect[0] + this.gridCells[this.cursorCell][0], this.gridRect[1] + this.gridCells[this.cursorCell][1], 3);
                    this.spriteSets[68].drawFrame(graphics, this.gridRect[0] + 15, this.gridRect[1] + this.panelOffsetY + 20, this.itemIcon.getFrame(), this.itemIcon.getTransform());
                    Image digitImage = this.shopImages[2];
                    int digitX = this.gridRect[0] + 15 + 10;
                    int digitY = this.gridRect[1] + this.panelOffsetY + 20;
                    drawDigit(graphics, digitImage, digitX, digitY, 70);
                    drawNumber(graphics, digitImage, digitX + 28, digitY, player.money);

                    // Indexes 0 to 3 show a weapon level against its progress, 4 shows healthLevel against
                    // healthProgress, and 5 shows speedLevel against speedProgress. Indexes 6 and 7 show no panel.
                    if(this.cursorCell <= 3) {
                        this.drawPanel(graphics, player.weaponLevels[(playerIndex << 2) + this.cursorCell], player.weaponProgress[(playerIndex << 2) + this.cursorCell]);
                    } else if(this.cursorCell == 4) {
                        this.drawPanel(graphics, player.healthLevel, player.healthProgress);
                    } else if(this.cursorCell == 5) {
                        this.drawPanel(graphics, player.speedLevel, player.speedProgress);
                    }

                    // Rect arrays here are {x, y, rows, cols}: width is [3] * cell size and height
                    // is [2] * cell size. Example: cols 6, rows 4, cellSize 16 clip a 96 x 64
                    // area.
                    graphics.setClip(0 + this.previewRect[0], 0 + this.previewRect[1], this.previewRect[3] * this.cellSize, this.previewRect[2] * this.cellSize);

                    for(int index = 0; index < this.bullets.length; ++index) {
                        if(this.bullets[index].active) {
                            // Bullet positions are 8.8 fixed point, the same as the units drawn in
                            // phase 8.
                            this.spriteSets[this.bullets[index].spriteIndex].drawFrame(graphics, this.bullets[index].fixedX >> 8, this.bullets[index].fixedY >> 8, this.bullets[index].getFrame(), this.bullets[index].getTransform());
                        }
                    }

                    for(int index = 0; index < this.playerLasers.length; ++index) {
                        if(this.playerLasers[index].visible) {
                            this.playerLasers[index].paint(graphics);
                        }
                    }

                    this.spriteSets[player.spriteIndex].drawFrame(graphics, player.fixedX >> 8, player.fixedY >> 8, player.getFrame(), player.getTransform());
                    // The clip must be reset to the full screen before the HUD, or the scroll text
                    // and side images would be cut to the play area.
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    this.paintScrollText(graphics);
                    switch(this.shopMode) {
                    case 1:
                        // The two images flank the panel, 8 pixels left of its start and 8 pixels
                        // right of its 80-pixel width, at the same height.
                        graphics.drawImage(this.shopImages[7 + this.shopAnimFrame], this.gridRect[0] + 15 - 8, this.gridRect[1] + this.panelOffsetY + 20 + 38, 3);
                        graphics.drawImage(this.shopImages[7 + this.shopAnimFrame], this.gridRect[0] + 15 + 80 + 8, this.gridRect[1] + this.panelOffsetY + 20 + 38, 3);
                        break;
                    default:
                        break;
                    }

                    paintLeftImage(graphics, this.softKeyImages[0]);
                    paintRightImage(graphics, this.softKeyImages[1]);
                    break;
                }
                case 7:
                    this.paintBar(graphics);
                    break;
                case 8: {
                    Collider collider = this.collider;
                    // Only levelTier 0 to 3 clear the screen. Other values draw tiles over the
                    // previous frame.
                    switch(levelTier) {
                    case 0:
                        clearScreen(graphics, 1854594);
                        break;
                    case 1:
                        clearScreen(graphics, 8760223);
                        break;
                    case 2:
                        clearScreen(graphics, 11094827);
                        break;
                    case 3:
                        clearScreen(graphics, 1419007);
                    }

                    // Only tiles inside the visible view are drawn
                    for(int index = 0; index < collider.level.tiles.length; ++index) {
                        // Each tile row is {image index, x, y, orientation}. The lower bounds are
                        // widened by map.offsetX and offsetY so tiles whose origin sits just left
                        // of or above the view still draw their visible part. Example: view.x 100
                        // and offsetX 16 admit tiles from x 84. The upper bounds are inclusive.
                        if(collider.level.tiles[index][2] >= collider.arena.originY - collider.level.offsetY && collider.level.tiles[index][2] <= collider.arena.originY + collider.arena.height && collider.level.tiles[index][1] >= collider.arena.originX - collider.level.offsetX && collider.level.tiles[index][1] <= collider.arena.originX + collider.arena.width) {
                            // Orientation 1 passes 2 to drawImageRegion and orientation 2 passes
                            // 1. Only 0 and 3 pass through unchanged, and any other value draws
                            // nothing.
                            switch(collider.level.tiles[index][3]) {
                            case 0:
                                graphics.drawImage(collider.level.tileImages[collider.level.tiles[index][0]], collider.level.tiles[index][1] - collider.arena.originX, collider.level.tiles[index][2] - collider.arena.originY, 0);
                                break;
                            case 1:
                                drawImageRegion(graphics, collider.level.tileImages[collider.level.tiles[index][0]], 2, collider.level.tiles[index][1] - collider.arena.originX, collider.level.tiles[index][2] - collider.arena.originY, 0);
                                break;
                            case 2:
                                drawImageRegion(graphics, collider.level.tileImages[collider.level.tiles[index][0]], 1, collider.level.tiles[index][1] - collider.arena.originX, collider.level.tiles[index][2] - collider.arena.originY, 0);
                                break;
                            case 3:
                                drawImageRegion(graphics, collider.level.tileImages[collider.level.tiles[index][0]], 3, collider.level.tiles[index][1] - collider.arena.originX, collider.level.tiles[index][2] - collider.arena.originY, 0);
                            }
                        }
                    }

                    // On level 1 and below, only the background colour and tiles are drawn. Units,
                    // bars, effects and shots appear only from level 2.
                    if(collider.level.level > 1) {
                        // Layer 1 units are drawn before layer 0, so layer 0 ends up on top. Each
                        // unit's active child parts are drawn right after it and cover their
                        // parent.
                        for(int index = 0; index < collider.liveEnemies.length; ++index) {
                            if(collider.liveEnemies[index].active && collider.liveEnemies[index].layer == 1) {
                                // Unit, part, spark, shell, target and effect positions are fixed
                                // point with 8 fractional bits. For example, x = 2560 draws at
                                // pixel 10.
                                collider.spriteSets[collider.liveEnemies[index].spriteIndex].drawFrame(graphics, collider.liveEnemies[index].fixedX >> 8, collider.liveEnemies[index].fixedY >> 8, collider.liveEnemies[index].getFrame(), collider.liveEnemies[index].getTransform());
                                if(collider.liveEnemies[index].hasChildren) {
                                    for(int child = 0; child < collider.liveEnemies[index].childIndices.length; ++child) {
                                        if(collider.subEnemies[collider.liveEnemies[index].childIndices[child]].active) {
                                            collider.spriteSets[collider.subEnemies[collider.liveEnemies[index].childIndices[child]].spriteIndex].drawFrame(graphics, collider.subEnemies[collider.liveEnemies[index].childIndices[child]].fixedX >> 8, collider.subEnemies[collider.liveEnemies[index].childIndices[child]].fixedY >> 8, collider.subEnemies[collider.liveEnemies[index].childIndices[child]].getFrame(), collider.subEnemies[collider.liveEnemies[index].childIndices[child]].getTransform());
                                        }
                                    }
                                }
                            }
                        }

                        for(int index = 0; index < collider.liveEnemies.length; ++index) {
                            if(collider.liveEnemies[index].active && collider.liveEnemies[index].layer == 0) {
                                collider.spriteSets[collider.liveEnemies[index].spriteIndex].drawFrame(graphics, collider.liveEnemies[index].fixedX >> 8, collider.liveEnemies[index].fixedY >> 8, collider.liveEnemies[index].getFrame(), collider.liveEnemies[index].getTransform());
                                if(collider.liveEnemies[index].hasChildren) {
                                    for(int child = 0; child < collider.liveEnemies[index].childIndices.length; ++child) {
                                        if(collider.subEnemies[collider.liveEnemies[index].childIndices[child]].active) {
                                            collider.spriteSets[collider.subEnemies[collider.liveEnemies[index].childIndices[child]].spriteIndex].drawFrame(graphics, collider.subEnemies[collider.liveEnemies[index].childIndices[child]].fixedX >> 8, collider.subEnemies[collider.liveEnemies[index].childIndices[child]].fixedY >> 8, collider.subEnemies[collider.liveEnemies[index].childIndices[child]].getFrame(), collider.subEnemies[collider.liveEnemies[index].childIndices[child]].getTransform());
                                        }
                                    }
                                }
                            }
                        }

                        // Drawing order sets stacking: units, bars, sparks, gauges, shells,
                        // target, effects, then shots on top. Moving a loop changes which sprites
                        // hide which.
                        for(int index = 0; index < collider.playerLasers.length; ++index) {
                            if(collider.playerLasers[index].visible) {
                                collider.playerLasers[index].paint(graphics);
                            }
                        }

                        for(int index = 0; index < collider.bonusPool.length; ++index) {
                            if(collider.bonusPool[index].active) {
                                collider.spriteSets[collider.bonusPool[index].spriteIndex].drawFrame(graphics, collider.bonusPool[index].fixedX >> 8, collider.bonusPool[index].fixedY >> 8, collider.bonusPool[index].getFrame(), collider.bonusPool[index].getTransform());
                            }
                        }

                        for(int index = 0; index < collider.enemyLasers.length; ++index) {
                            if(collider.enemyLasers[index].visible) {
                                collider.enemyLasers[index].paint(graphics);
                            }
                        }

                        for(int index = 0; index < collider.bullets.length; ++index) {
                            if(collider.bullets[index].active) {
                                collider.spriteSets[collider.bullets[index].spriteIndex].drawFrame(graphics, collider.bullets[index].fixedX >> 8, collider.bullets[index].fixedY >> 8, collider.bullets[index].getFrame(), collider.bullets[index].getTransform());
                            }
                        }

                        if(collider.player.active) {
                            collider.spriteSets[collider.player.spriteIndex].drawFrame(graphics, collider.player.fixedX >> 8, collider.player.fixedY >> 8, collider.player.getFrame(), collider.player.getTransform());
                        }

                        for(int index = 0; index < collider.enemyBullets.length; ++index) {
                            if(collider.enemyBullets[index].active) {
                                collider.spriteSets[collider.enemyBullets[index].spriteIndex].drawFrame(graphics, collider.enemyBullets[index].fixedX >> 8, collider.enemyBullets[index].fixedY >> 8, collider.enemyBullets[index].getFrame(), collider.enemyBullets[index].getTransform());
                            }
                        }

                        for(int index = 0; index < collider.effectPool.length; ++index) {
                            if(collider.effectPool[index].active) {
                                collider.spriteSets[collider.effectPool[index].spriteIndex].drawFrame(graphics, collider.effectPool[index].positionX, collider.effectPool[index].positionY, collider.effectPool[index].getFrame(), collider.effectPool[index].getTransform());
                            }
                        }
                    }

                    // A bomb cut-in takes priority over the pause menu and HUD. Only messageOpen
                    // can still draw over it.
                    if(this.bombActive) {
                        switch(playerIndex) {
                        case 0:
                            graphics.setColor(0);
                            graphics.fillRect(0, centerY - 65, screenWidth, 130);
                            // Cut-in sprite positions are used directly as pixels, without the 8.8
                            // shift. The black band is 130 pixels, centred horizontally for
                            // playerIndex 0 and vertically for playerIndex 1.
                            this.spriteSets[this.effectTemplates[4].spriteIndex].drawFrame(graphics, this.effectTemplates[4].positionX, this.effectTemplates[4].positionY, this.effectTemplates[4].getFrame(), 0);
                            this.spriteSets[this.effectTemplates[2].spriteIndex].drawFrame(graphics, this.effectTemplates[2].positionX, this.effectTemplates[2].positionY, this.effectTemplates[2].getFrame(), 0);
                            break;
                        case 1:
                            graphics.setColor(0);
                            graphics.fillRect(centerX - 65, 0, 130, screenHeight);
                            this.spriteSets[this.effectTemplates[4].spriteIndex].drawFrame(graphics, this.effectTemplates[4].positionX, this.effectTemplates[4].positionY, this.effectTemplates[4].getFrame(), 0);
                            this.spriteSets[this.effectTemplates[3].spriteIndex].drawFrame(graphics, this.effectTemplates[3].positionX, this.effectTemplates[3].positionY, this.effectTemplates[3].getFrame(), 0);
                        }
                    } else if(this.pauseRequested && !this.messageOpen) {
                        drawFrame(graphics, statusBarImages[5], this.menuRect);
                        switch(this.menuScreen) {
                        case 0:
                            for(int index = 0; index < this.menuEntries.length; ++index) {
                                // menuEntries entries are 1-based indexes into
                                // Strings.MenuItems. A 0 entry throws
                                // ArrayIndexOutOfBoundsException.
                                TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.MenuItems[this.menuEntries[index] - 1], centerX, this.menuTop + index * this.menuCellSize, 17);
                            }

                            // The selected item is drawn a second time with the two palette
                            // colours swapped, over its normal rendering, to mark the selection.
                            TextRenderer.drawOutlinedText(graphics, palette[1], palette[0], Strings.MenuItems[this.menuEntries[this.menuIndex] - 1], centerX, this.menuTop + this.menuIndex * this.menuCellSize, 17);
                            paintLeftImage(graphics, this.softKeyImages[0]);
                            break;
                        case 3:
                            this.paintTextLabel(graphics, statusBarImages[5]);

                            // Rows start one cell lower than in the main menu score list, (index +
                            // 1) * menuCellSize, and the numbers are not shifted down by 4.
                            for(int index = 0; index < Strings.RecordPlaces.length; ++index) {
                                TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.RecordPlaces[index], this.textBoxX, this.textBoxY + (index + 1) * this.menuCellSize, 20);
                                drawNumber(graphics, statusBarImages[6], this.textBoxX + (this.menuRect[3] * this.menuCellSize >> 1), this.textBoxY + (index + 1) * this.menuCellSize, highScores[index]);
                            }

                            paintRightImage(graphics, this.softKeyImages[1]);
                            break;
                        case 4:
                            // In this state menuScreen is 4, so the title is
                            // Strings.MenuItems[3].
                            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.MenuItems[this.menuScreen - 1], centerX, this.menuRect[1] + 10, 17);
                            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.SoundPrompts[0], centerX, centerY - 30, 17);
                            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.SoundPrompts[1], centerX - (TextRenderer.font.stringWidth(Strings.SoundPrompts[1]) >> 1) - 50, centerY + 30, 17);
                            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.SoundPrompts[2], centerX - (TextRenderer.font.stringWidth(Strings.SoundPrompts[2]) >> 1) + 50, centerY + 30, 17);
                            // choice 0 highlights the left answer, SoundPrompts[1], and any other
                            // value highlights the right one. Both sit 50 pixels either side of
                            // centre.
                            if(this.choice == 0) {
                                TextRenderer.drawOutlinedText(graphics, alertPalette[0], alertPalette[1], Strings.SoundPrompts[1], centerX - (TextRenderer.font.stringWidth(Strings.SoundPrompts[1]) >> 1) - 50, centerY + 30, 17);
                            } else {
                                TextRenderer.drawOutlinedText(graphics, alertPalette[0], alertPalette[1], Strings.SoundPrompts[2], centerX - (TextRenderer.font.stringWidth(Strings.SoundPrompts[2]) >> 1) + 50, centerY + 30, 17);
                            }

                            paintLeftImage(graphics, this.softKeyImages[0]);
                            paintRightImage(graphics, this.softKeyImages[1]);
                            break;
                        case 5:
                            this.paintTextLabel(graphics, statusBarImages[5]);
                            this.paintAbout(graphics);
                            paintRightImage(graphics, this.softKeyImages[1]);
                            break;
                        case 6:
                            this.paintTextLabel(graphics, statusBarImages[5]);
                            this.paintCredits(graphics);
                            paintRightImage(graphics, this.softKeyImages[1]);
                            break;
                        case 10:
                            for(int index = 0; index < this.exitPromptLines.length; ++index) {
                                TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], this.exitPromptLines[index], centerX, centerY - 20 + index * this.menuCellSize, 17);
                            }

                            paintLeftImage(graphics, this.softKeyImages[0]);
                            paintRightImage(graphics, this.softKeyImages[1]);
                            break;
                        default:
                            break;
                        }
                    } else if(!this.messageOpen) {
                        graphics.drawImage(statusBarImages[2], 0, 0, 20);
                        // The red trail follows the current health down one step per frame
                        if(player.previousHealth >= player.health) {
                            player.previousHealth = player.previousHealth - 1;
                        }

                        int barTop = 0 + statusBarImages[2].getHeight();
                        int barWidth = player.maxHealth >> 1;
                        // Health is scaled in 8.8 fixed point so the integer division keeps
                        // precision, and maxHealth must be nonzero or this throws
                        // ArithmeticException. Example: maxHealth 200, health 150 gives barWidth
                        // 100, (150 << 8) / 200 = 192, and 192 * 100 >> 8 = 75 pixels.
                        int healthWidth = (player.health << 8) / player.maxHealth * barWidth >> 8;
                        int trailWidth = (player.previousHealth << 8) / player.maxHealth * barWidth >> 8;
                        graphics.setColor(1443636);
                        graphics.fillRect(2, barTop, barWidth + 1, 5);
                        graphics.setColor(0);
                        graphics.fillRect(3, barTop + 1, barWidth + 1, 3);
                        graphics.setColor(16711680);
                        // The layers must stay in this order: frame, black well, red trail, then
                        // health on top, so red shows only for the part lost since previousHealth.
                        // The last 2-pixel fill leaves a 1-pixel darker line under the lighter
                        // top.
                        graphics.fillRect(3, barTop + 1, trailWidth, 3);
                        graphics.setColor(41193);
                        graphics.fillRect(3, barTop + 1, healthWidth, 3);
                        graphics.setColor(65535);
                        graphics.fillRect(3, barTop + 1, healthWidth, 2);
                        drawImageRegion(graphics, statusBarImages[4], 3, 0, 0 + screenHeight, 36);

                        // Burst icons stack upward from the bottom-right corner, each
                        // statusBarImages[3] height plus 2 pixels above the last.
                        for(int index = 0; index < player.bombCount; ++index) {
                            graphics.drawImage(statusBarImages[3], 0 + screenWidth, 0 + screenHeight - (statusBarImages[3].getHeight() + 2) * index, 40);
                        }
                    }

                    // paintMessageBox runs last so it covers the whole play screen and HUD.
                    if(this.messageOpen) {
                        this.paintMessageBox(graphics, statusBarImages[5]);
                    }
                    break;
                }
                case 9:
                    this.paintBar(graphics);
                    break;
                case 10:
                    clearScreen(graphics, 16750848);
                    // Each tallyStep step reveals one more result line. The newest line shows
                    // tallyTimer, while lines already finished show their own fields
                    // (shotScore, killCount, killPercent, crystals, points).
                    switch(this.tallyStep) {
                    case 0:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        break;
                    case 1:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Выстрелы:", this.rowHeight >> 1, 0 + this.rowHeight, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight + 2, this.tallyTimer);
                        break;
                    case 2:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Выстрелы:", this.rowHeight >> 1, 0 + this.rowHeight, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight + 2, this.shotScore);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Меткость:", this.rowHeight >> 1, 0 + (this.rowHeight << 1), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 1) + 2, this.tallyTimer);
                        break;
                    case 3:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Выстрелы:", this.rowHeight >> 1, 0 + this.rowHeight, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight + 2, this.shotScore);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Меткость:", this.rowHeight >> 1, 0 + (this.rowHeight << 1), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 1) + 2, this.killCount);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Убито % ", this.rowHeight >> 1, 0 + this.rowHeight * 3, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight * 3 + 2, this.tallyTimer);
                        break;
                    case 4:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Выстрелы:", this.rowHeight >> 1, 0 + this.rowHeight, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight + 2, this.shotScore);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Меткость:", this.rowHeight >> 1, 0 + (this.rowHeight << 1), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 1) + 2, this.killCount);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Убито % ", this.rowHeight >> 1, 0 + this.rowHeight * 3, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight * 3 + 2, this.killPercent);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Кристалы:", this.rowHeight >> 1, 0 + (this.rowHeight << 2), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 2) + 2, this.tallyTimer);
                        break;
                    case 5:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Выстрелы:", this.rowHeight >> 1, 0 + this.rowHeight, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight + 2, this.shotScore);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Меткость:", this.rowHeight >> 1, 0 + (this.rowHeight << 1), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 1) + 2, this.killCount);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Убито % ", this.rowHeight >> 1, 0 + this.rowHeight * 3, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight * 3 + 2, this.killPercent);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Кристалы:", this.rowHeight >> 1, 0 + (this.rowHeight << 2), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 2) + 2, this.crystals);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Очки:", this.rowHeight >> 1, 0 + this.rowHeight * 5, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight * 5 + 2, this.tallyTimer);
                        break;
                    case 6:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Выстрелы:", this.rowHeight >> 1, 0 + this.rowHeight, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight + 2, this.shotScore);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Меткость:", this.rowHeight >> 1, 0 + (this.rowHeight << 1), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 1) + 2, this.killCount);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Убито % ", this.rowHeight >> 1, 0 + this.rowHeight * 3, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight * 3 + 2, this.killPercent);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Кристалы:", this.rowHeight >> 1, 0 + (this.rowHeight << 2), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 2) + 2, this.crystals);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Очки:", this.rowHeight >> 1, 0 + this.rowHeight * 5, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight * 5 + 2, this.points);
                        // The badge image at grade appears only once tallyTimer reaches 5.
                        // Before that, resultImages[5] stands in its place.
                        if(this.tallyTimer >= 5) {
                            graphics.drawImage(this.resultImages[0 + this.grade], 0 + screenWidth - 20, 0 + screenHeight - 20, 40);
                        } else {
                            graphics.drawImage(this.resultImages[5], 0 + screenWidth - 20, 0 + screenHeight - 20, 40);
                        }

                        paintLeftImage(graphics, this.softKeyImages[0]);
                        // Returns instead of breaking so the shared paintLeftImage after the
                        // switch is not drawn a second time.
                        return;
                    case 7:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Выстрелы:", this.rowHeight >> 1, 0 + this.rowHeight, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight + 2, this.shotScore);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Меткость:", this.rowHeight >> 1, 0 + (this.rowHeight << 1), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 1) + 2, this.killCount);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Убито % ", this.rowHeight >> 1, 0 + this.rowHeight * 3, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight * 3 + 2, this.killPercent);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Кристалы:", this.rowHeight >> 1, 0 + (this.rowHeight << 2), 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + (this.rowHeight << 2) + 2, this.crystals);
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Очки:", this.rowHeight >> 1, 0 + this.rowHeight * 5, 20);
                        drawNumber(graphics, this.resultImages[7], centerX, 0 + this.rowHeight * 5 + 2, this.points);
                        graphics.drawImage(this.resultImages[0 + this.grade], 0 + screenWidth - 20, 0 + screenHeight - 20, 40);
                        break;
                    case 8:
                        TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Пройдено!", centerX, 0, 17);

                        // Each label row is rowHeight tall, starting one row below the title.
                        for(int index = 0; index < Strings.RecordPlaces.length; ++index) {
                            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], Strings.RecordPlaces[index], 0, 0 + (index + 1) * this.rowHeight, 20);
                            // A new record blinks
                            if(!newRecord || newScoreIndex != index || this.tallyTimer % 8 <= 4) {
                                drawNumber(graphics, this.resultImages[7], centerX, 0 + (index + 1) * this.rowHeight, highScores[index]);
                            }
                        }

                        if(newRecord) {
                            TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], "Новый рекорд!", centerX, 0 + screenHeight - this.rowHeight, 17);
                        }
                        break;
                    default:
                        // Any other tallyStep leaves only the cleared background, without the left
                        // soft-key image.
                        return;
                    }

                    paintLeftImage(graphics, this.softKeyImages[0]);
                    break;
                case 11:
                    this.paintBar(graphics);
                    break;
                default:
                    break;
                }
            }

        }
    }

	protected final void keyPressed(final int keyCode) {
		// While inactive, a key event wipes all three masks instead of being recorded.
		if (inputEnabled == false) {
			clearKeys();
			return;
		}

		// Unknown keys map to 0, so the OR and AND-NOT below leave the masks unchanged. keysPressed
		// only gathers presses, and keysHeld holds the keys that are currently down.
		final int mask = keyCodeToMask(keyCode);
		keysPressed |= mask;
		keysHeld |= mask;
	}

	protected final void keyReleased(final int keyCode) {
		if (inputEnabled == false) {
			clearKeys();
			return;
		}

		final int mask = keyCodeToMask(keyCode);
		keysReleased |= mask;
		keysHeld &= ~mask;
	}

	private static final boolean wasKeyPressed(int mask) {
		return (keysPressedNow & mask) != 0;
	}

	private static final boolean wasKeyReleased(int mask) {
		return (keysReleasedNow & mask) != 0;
	}

	private static final boolean isKeyHeld(int mask) {
		return (keysHeldNow & mask) != 0;
	}

	private static final void clearKeys() {
		keysHeld = keysPressed = keysReleased = 0;
	}

	// Каждой клавише соответствует свой бит маски
	private static final int keyCodeToMask(int keyCode) {
		switch (keyCode) {
		case -7:
			return 131072;
		case -6:
			return 65536;
		case -5:
			return 262144;
		case -4:
			return 32768;
		case -3:
			return 16384;
		case -2:
			return 8192;
		case -1:
			return 4096;
		case KEY_POUND:
			return 1024;
		case KEY_STAR:
			return 2048;
		case KEY_NUM0:
			return 1;
		case KEY_NUM1:
			return 2;
		case KEY_NUM2:
			return 4;
		case KEY_NUM3:
			return 8;
		case KEY_NUM4:
			return 16;
		case KEY_NUM5:
			return 32;
		case KEY_NUM6:
			return 64;
		case KEY_NUM7:
			return 128;
		case KEY_NUM8:
			return 256;
		case KEY_NUM9:
			return 512;
		default:
			return 0;
		}
	}

	protected final void pointerPressed(int x, int y) {
		touchPressed = true;
		touchHeld = true;
		this.pointerX = x;
		this.pointerY = y;
	}

	protected final void pointerReleased(int x, int y) {
		touchReleased = true;
		touchHeld = false;
		this.pointerX = x;
		this.pointerY = y;
	}

	protected final void pointerDragged(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
	}

	private void clearPointer() {
		// Only the one-shot press and release flags are cleared. touchHeld keeps following contact.
		touchPressed = false;
		touchReleased = false;
	}

	private boolean isLeftSoftTouched() {
		return isTouchedIn(0, 0 + screenHeight - 20, 40, 20);
	}

	private boolean isRightSoftTouched() {
		return isTouchedIn(0 + screenWidth - 40, 0 + screenHeight - 20,
				40, 20);
	}

	private boolean isScreenTouched() {
		return isTouchedIn(0, 0, screenWidth,
				screenHeight);
	}

	private boolean isTouchedIn(int x, int y, int width, int height) {
		// Bounds are exclusive, so a touch exactly on an edge misses. Nothing registers unless
		// touchPressedNow is set.
		if (touchPressedNow) {
			if (pointerX > x && pointerX < (x + width))
				if (pointerY > y && pointerY < (y + height))
					return true;
		}
		return false;
	}

	private boolean isTouchedNear(int x, int y) {
		if (touchPressedNow) {
			// This tests a 40x40 square centered on the point.
			if (pointerX > (x - 20) && pointerX < (x + 20))
				if (pointerY > (y - 20) && pointerY < (y + 20))
					return true;
		}
		return false;
	}

	private boolean isButtonReleased(int x, int y) {
		if (touchReleasedNow)
			if (pointerX > x && pointerX < (x + 30))
				if (pointerY > y && pointerY < (y + 30))
					return true;
		return false;
	}

	private boolean isButtonHeld(int x, int y) {
		if (touchHeldNow)
			if (pointerX > x && pointerX < (x + 30))
				if (pointerY > y && pointerY < (y + 30))
					return true;
		return false;
	}

	private void loadSoftImages() {
		softKeyImages = new Image[2];
		try {
			for (int i = 0; i < softKeyImages.length; i++) {
				softKeyImages[i] = Image.createImage("/soft" + i + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Картинки для бара
	private void loadBarImages() {
		barImages = new Image[4];
		try {
			for (int i = 0; i < barImages.length; i++) {
				barImages[i] = Image.createImage("/l" + i + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Рассчёт размера моего бара
		barSegmentWidth = barImages[0].getWidth()
				+ barImages[1].getWidth() + 20;
		// This is the number of whole segments that fit across the screen. With a 240 px screen
		// and 20 px images, a segment is 60 px, so 4 segments fit and barX is 0. If a segment is
		// wider than the screen, nothing is drawn.
		barSegmentCount = screenWidth / barSegmentWidth;

		barX = (screenWidth - (barSegmentWidth * barSegmentCount)) >> 1;// Центрирование по
																// экрану

		barY = 0 + screenHeight - 40
				- (barImages[0].getHeight());
	}

	// Бар загрузки с процентами
	private void paintBar(Graphics graphics) {
		clearScreen(graphics, 0xff9900);

		// Рисование фона
		for (int i = 0; i < barSegmentCount; i++) {
			graphics.drawImage(barImages[0], barX + i * barSegmentWidth,
					barY, Graphics.TOP | Graphics.LEFT);

			graphics.drawImage(barImages[1], barX + 10
					+ barImages[0].getWidth() + i * barSegmentWidth, barY, Graphics.TOP
					| Graphics.LEFT);
		}

		// loadStep << 2 is the percentage, so loadStep 0..25 maps to 0..100%. With a 240 px bar
		// and loadStep 10 (40%), the clip is 240*40/100 = 96 px wide and only that part of the
		// filled images shows.
		graphics.setClip(barX, barY,
				barSegmentWidth * barSegmentCount * (loadStep << 2) / 100, screenHeight);

		// Заполненная часть бара
		for (int i = 0; i < barSegmentCount; i++) {
			graphics.drawImage(barImages[2],
					barX + i * barSegmentWidth, barY, Graphics.TOP | Graphics.LEFT);

			graphics.drawImage(barImages[3], barX + 10
					+ barImages[0].getWidth() + i * barSegmentWidth, barY, Graphics.TOP
					| Graphics.LEFT);
		}

		// The clip must be reset before the percent text, or the text is cut to the filled width.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		TextRenderer.drawOutlinedText(graphics, palette[0],
				palette[1], (loadStep << 2) + "%", centerX,
				0 + screenHeight - 20,
				Graphics.HCENTER | Graphics.TOP);
	}

	// Сохранение данных игры
	private static void saveGameData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(secondCharacterUnlocked);
			dos.writeInt(playerIndex);
			dos.writeInt(stage);
			byte[] record = baos.toByteArray();
			baos.close();
			dos.close();
			RecordStore rs = RecordStore.openRecordStore(
					"HPGameActorIndexDate", true);

			// The inner catch keeps a failed add or set from skipping closeRecordStore.
			// HpBar.saveGameData still runs even when this save fails.
			try {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(record, 0, record.length);
				} else {
					// Record 1 is the ID RMS gives the first record added to an empty store, so
					// later saves overwrite that record. The layout is boolean, int, int (9
					// bytes), and any loader must read it in the same order.
					rs.setRecord(1, record, 0, record.length);
				}
			} catch (Exception e) {
				System.out.println("saveGameData fail");
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		HpBar.saveGameData();
	}

	private void loadTabImages() {
		titleImages = new Image[5];
		try {
			for (int i = 0; i < titleImages.length; i++) {
				titleImages[i] = Image.createImage("/t" + i + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void paintTabs(Graphics graphics) {
		graphics.drawImage(titleImages[2], tabPos[0], tabPos[1],
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(titleImages[3], panelPos[0], panelPos[1],
				Graphics.HCENTER | Graphics.TOP);
	}

	private void loadMenuImages() {
		menuImages = new Image[18];
		try {
			// Slot layout: 0..2 m0..m2, 3..10 menuFont0..7, 11..15 menuSet0..4, 16 menuChoose, 17
			// shopNum0.
			menuImages[0] = Image.createImage("/m0.png");
			menuImages[1] = Image.createImage("/m1.png");
			menuImages[2] = Image.createImage("/m2.png");

			for (int i = 3; i <= 10; i++) {
				menuImages[i] = Image.createImage("/menuFont" + (i - 3)
						+ ".png");
			}

			for (int i = 11; i <= 15; i++) {
				menuImages[i] = Image.createImage("/menuSet"
						+ (i - 11) + ".png");
			}
			menuImages[16] = Image.createImage("/menuChoose.png");
			menuImages[17] = Image.createImage("/shopNum0.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initMenu(byte[] entries) {
		this.menuEntries = entries;

		stepCounter = menuScreen = innerState = 0;
		carouselX = centerX;
		menuIndex = 0;

		// Cells are a third of m0's width, so menuImages must be loaded first.
		menuCellSize = menuImages[0].getWidth() / 3;

		carouselRect[2] = 2;
		carouselRect[3] = 120 / menuCellSize;
		// Addition binds tighter than >>, so this is (screenWidth - cols*cell) >> 1, which centers
		// the grid. Arrays used as frames hold {x, y, rows, columns}.
		carouselRect[0] = 0 + (screenWidth - carouselRect[3] * menuCellSize) >> 1;
		carouselRect[1] = 0 + screenHeight - 3 * menuCellSize;

		menuRect[2] = screenHeight / menuCellSize;// Строки
		menuRect[3] = screenWidth / menuCellSize;// Столбцы
		menuRect[0] = 0 + (screenWidth - (menuRect[3] * menuCellSize)) >> 1;
		menuRect[1] = 0 + (screenHeight - (menuRect[2] * menuCellSize)) >> 1;

		textBoxX = menuRect[0] + 10;
		// This is the text area inside menuRect: 10 px in, two cells down, two columns narrower
		// and three rows shorter. With a 240x320 screen and 16 px cells that gives 208x272.
		textBoxY = menuRect[1] + (menuCellSize << 1);
		textBoxWidth = (menuRect[3] - 2) * menuCellSize;
		textBoxHeight = (menuRect[2] - 3) * menuCellSize;

		// This places t1 so that its bottom touches the screen bottom.
		footerY = 0 + screenHeight
				- titleImages[1].getHeight();
	}

	private void initActors() {
		playerIndex = 0;
		newGameStep = 0;

		storyRect[2] = 3;
		storyRect[3] = screenWidth / menuCellSize;// Столбцы
		storyRect[0] = 0 + (screenWidth - storyRect[3] * menuCellSize) >> 1;
		storyRect[1] = 0 + screenHeight;
		leftActorRect[2] = 3;
		leftActorRect[3] = 3;
		// These two 3x3 frames start just off screen, one past the left edge and one at x =
		// screenWidth. They sit above storyRect with two cells of gap: screenHeight - (3+3+2) cells.
		leftActorRect[0] = 0 - leftActorRect[3] * menuCellSize;
		leftActorRect[1] = 0 + screenHeight - (storyRect[2] + leftActorRect[2] + 2) * menuCellSize;
		rightActorRect[2] = 3;
		rightActorRect[3] = 3;
		rightActorRect[0] = 0 + screenWidth;
		rightActorRect[1] = leftActorRect[1];

		actors[0].setAction(2);
		if (secondCharacterUnlocked) {
			actors[1].setAction(0);
		} else {
			actors[1].setAction(3);
		}
		// Each actor is centered horizontally in its frame, 5 px above the frame's bottom edge.
		actors[0].setPosition(
				leftActorRect[0] + ((leftActorRect[3] * menuCellSize) >> 1),
				leftActorRect[1] + (leftActorRect[2] * menuCellSize)
						- 5);
		actors[1].setPosition(
				rightActorRect[0] + ((rightActorRect[3] * menuCellSize) >> 1),
				rightActorRect[1] + (rightActorRect[2] * menuCellSize)
						- 5);
	}

	private void initCredits() {
		creditsScroll = 0;
		creditLines = TextRenderer.wrapText(
				"перевёл на русский@RedMaple" + "."
						+ "@Заходите на форумы@forum-one.example и forum-two.example@за другими играми@на русском языке" + "."
						+ "@Разработчик:@Northsoft, Китай 20011@сайт northsoft.example", null,
				textBoxWidth);
		creditsCount = TextRenderer.getLineCount();
		creditsVisible = menuRect[2] - 3;
	}

	private void updateCredits() {
		// Прокрутка вперёд: клавиши или касание нижней половины поля
		if (wasKeyPressed(8192) || wasKeyPressed(256)
				|| isTouchedIn(menuRect[0], menuRect[1]
						+ ((menuRect[2] * menuCellSize) >> 1), menuRect[3] * menuCellSize,
						(menuRect[2] * menuCellSize) >> 1)) {
			// Scrolling forward stops at creditsCount - creditsVisible, the first line of the last full
			// page, then wraps to 0. When the text fits on one page, that limit is negative and
			// the result is always 0.
			creditsScroll = (byte) ((creditsScroll < creditsCount - creditsVisible) ? creditsScroll + 1
					: 0);
		}

		// Прокрутка назад: клавиши или касание верхней половины поля
		if (wasKeyPressed(4096) || wasKeyPressed(4)
				|| isTouchedIn(menuRect[0], menuRect[1], menuRect[3] * menuCellSize,
						(menuRect[2] * menuCellSize) >> 1)) {
			// When the text is shorter than a page, backward scrolling pins it to the top instead
			// of wrapping to a negative line.
			if (creditsCount - creditsVisible < 0) {
				creditsScroll = 0;
				return;
			}
			creditsScroll = (byte) ((creditsScroll > 0) ? creditsScroll - 1 : creditsCount
					- creditsVisible);
		}
	}

	private void paintCredits(Graphics graphics) {

		paintGauge(graphics, palette[0], palette[1], textBoxX + textBoxWidth
				+ 10, textBoxY, textBoxHeight, creditsCount, creditsScroll, creditsVisible);
		graphics.setClip(textBoxX, textBoxY, textBoxWidth,
				textBoxHeight);
		// All lines from creditsScroll to the end are drawn. The clip hides those below the text area.
		for (int line = creditsScroll; line < creditsCount; line++) {
			TextRenderer.drawOutlinedText(graphics, palette[0],
					palette[1], creditLines[line], textBoxX, textBoxY
							+ ((line - creditsScroll) * menuCellSize), Graphics.TOP
							| Graphics.LEFT);
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private void initAbout() {
		aboutScroll = 0;
		aboutLines = TextRenderer
				.wrapText(
						"Об игре@"
								+ "Предотвраите заговор@демона Кота.@"
								+ "Адский кролик@отправляется на@морковную бойню@с агентами кошек."
								+ "@Управление:@2/4/6/8 - летать."
								+ "@0 - супербомба.@"
								+ "Собирайте кристалы для@усиления оружия кролика@"
								+ "Каждое оружие имеет@4 уровня.@"
								+ "Перевёл на русский@RedMaple.@ Приятной игры.", null,
						textBoxWidth);
		aboutCount = TextRenderer.getLineCount();
		aboutVisible = menuRect[2] - 3;
	}

	private void updateAbout() {
		if (wasKeyPressed(8192) || wasKeyPressed(256)
				|| isTouchedIn(menuRect[0], menuRect[1]
						+ ((menuRect[2] * menuCellSize) >> 1), menuRect[3] * menuCellSize,
						(menuRect[2] * menuCellSize) >> 1)) {
			aboutScroll = (byte) ((aboutScroll < aboutCount
					- aboutVisible) ? aboutScroll + 1 : 0);
		}
		if (wasKeyPressed(4096) || wasKeyPressed(4)
				|| isTouchedIn(menuRect[0], menuRect[1], menuRect[3] * menuCellSize,
						(menuRect[2] * menuCellSize) >> 1)) {
			if (aboutCount - aboutVisible < 0) {
				aboutScroll = 0;
				return;
			}
			aboutScroll = (byte) ((aboutScroll > 0) ? aboutScroll - 1
					: aboutCount - aboutVisible);
		}
	}

	private void paintAbout(Graphics graphics) {
		paintGauge(graphics, palette[0], palette[1], textBoxX + textBoxWidth
				+ 10, textBoxY, textBoxHeight, aboutCount, aboutScroll, aboutVisible);
		graphics.setClip(textBoxX, textBoxY, textBoxWidth,
				textBoxHeight);
		for (int line = aboutScroll; line < aboutCount; line++) {
			TextRenderer.drawOutlinedText(graphics, palette[0],
					palette[1], aboutLines[line], textBoxX, textBoxY
							+ ((line - aboutScroll) * menuCellSize), Graphics.TOP
							| Graphics.LEFT);
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private void updateActors() {
		if (secondCharacterUnlocked) {
			if (playerIndex == 0) {
				actors[0].setAction(2);
				actors[1].setAction(0);
			} else {
				actors[0].setAction(0);
				actors[1].setAction(2);
			}
		} else {
			if (playerIndex == 0) {
				actors[0].setAction(2);
				actors[1].setAction(3);
			} else {
				actors[0].setAction(0);
				actors[1].setAction(3);
			}
		}
		// StoryTexts[2] is used only when secondCharacterUnlocked is off and playerIndex is 1. Otherwise the
		// text matches playerIndex. The box is inset 10 px on each side, 7 px at the top and 9 px
		// at the bottom.
		if (!(!secondCharacterUnlocked && playerIndex == 1)) {
			initScrollText(Strings.StoryTexts[playerIndex], palette,
					storyRect[0] + 10, storyRect[1] + 7,
					(storyRect[3] * menuCellSize) - 20,
					(storyRect[2] * menuCellSize) - 16);

		} else {
			initScrollText(Strings.StoryTexts[2], palette,
					storyRect[0] + 10, storyRect[1] + 7,
					(storyRect[3] * menuCellSize) - 20,
					(storyRect[2] * menuCellSize) - 16);
		}
	}

	private void paintImageLabel(Graphics graphics, Image frameImage,
			Image titleImage) {
		drawFrame(graphics, frameImage, menuRect);
		graphics.drawImage(titleImage, centerX, menuRect[1]
				+ (menuCellSize >> 1)
				+ 10, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void paintTextLabel(Graphics graphics, Image frameImage) {
		drawFrame(graphics, frameImage, menuRect);

		// menuEntries values are 1-based indexes into MenuItems. menuIndex must stay below
		// menuEntries.length.
		TextRenderer.drawOutlinedText(graphics, palette[0],
				palette[1], Strings.MenuItems[menuEntries[menuIndex] - 1],
				centerX, menuRect[1] + (menuCellSize >> 1) + 5,
				Graphics.HCENTER | Graphics.TOP);
	}

	private void paintLayouts(Graphics graphics) {
		drawFrame(graphics, menuImages[0], leftActorRect);
		drawFrame(graphics, menuImages[0], rightActorRect);
		drawFrame(graphics, menuImages[0], storyRect);
	}

	private void paintActors(Graphics graphics) {
		spriteSets[0].drawFrame(graphics, actors[0].positionX,
				actors[0].positionY, actors[0].getFrame(), 0);
		spriteSets[1].drawFrame(graphics, actors[1].positionX,
				actors[1].positionY, actors[1].getFrame(), 0);
	}

	private void paintSelectedPlane(Graphics graphics) {
		// A non-debug playerIndex of 1 draws no sprite here.
		if (playerIndex == 0) {
			spriteSets[2].drawFrame(graphics, centerX,
					centerY, planeTemplates[0].getFrame(), 0);
		} else if (secondCharacterUnlocked) {
			spriteSets[3].drawFrame(graphics, centerX,
					centerY, planeTemplates[1].getFrame(), 0);
		}
	}

	private static void paintLeftImage(Graphics graphics, Image img) {
		graphics.drawImage(img, 0, 0 + screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);
	}

	private static void paintRightImage(Graphics graphics, Image img) {
		graphics.drawImage(img, 0 + screenWidth, 0
				+ screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	// Полоса прокрутки: фон высотой height и ползунок по доле видимых строк
	private static void paintGauge(Graphics graphics, int trackColor, int thumbColor, int x, int y,
			int height, int totalLines, int firstLine, int visibleLines) {

		graphics.setColor(trackColor);
		graphics.fillRect(x, y, 6, height);
		graphics.setColor(thumbColor);
		// totalLines must be nonzero because it is a divisor. The thumb top is firstLine/totalLines of
		// the track, and its height is min(visibleLines, totalLines)/totalLines of the track minus 2. For 40
		// lines, 17 visible, a 272 px track and position 10, the thumb starts 69 px down and is
		// 113 px tall.
		graphics.fillRect(x + 1, y + ((firstLine * height)
				/ totalLines) + 1, 4, ((visibleLines > totalLines) ? totalLines
				: visibleLines) * height / totalLines - 2);
	}

	// Создание прокручиваемого текста
	private void initScrollText(String text, int[] colors, int x, int y,
			int w, int h) {
		scrollBoxX = x;
		scrollBoxY = y;
		scrollBoxWidth = w;
		scrollBoxHeight = h;
		scrollTextY = y + h;
		messages = TextRenderer.wrapText(text, null, w);
		scrollColors = colors;
	}

	// Текст ползёт вверх и начинается заново снизу
	private void scrollText() {
		// The text moves 2 px up on each call.
		scrollTextY -= 2;
		// The text restarts at the box bottom only after its last line has passed above the box
		// top: with 5 lines of 12 px, that is when scrollTextY drops below scrollBoxY - 60.
		if (scrollTextY < scrollBoxY
				- (messages.length * TextRenderer.getLineHeight())) {
			scrollTextY = scrollBoxY + scrollBoxHeight;
		}
	}

	private void paintScrollText(Graphics g) {
		g.setClip(scrollBoxX, scrollBoxY, scrollBoxWidth, scrollBoxHeight);
		for (int line = 0; line < messages.length; line++) {
			TextRenderer.drawOutlinedText(g, scrollColors[0],
					scrollColors[1], messages[line], scrollBoxX,
					scrollTextY + line * TextRenderer.getLineHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// Картинки магазина
	private void loadShopImages() {
		int slot;
		shopImages = new Image[shopImageCount];
		try {
			shopImages[0] = Image.createImage("/t0.png");
			shopImages[1] = Image.createImage("/m0.png");
			shopImages[2] = Image.createImage("/shopNum0.png");
			shopImages[3] = Image.createImage("/shopNum1.png");
			for (slot = 4; slot <= 6; slot++) {
				shopImages[slot] = Image.createImage("/shopMark"
						+ (slot - 4) + ".png");
			}
			for (slot = 7; slot <= 9; slot++) {
				shopImages[slot] = Image.createImage("/shopLvUp"
						+ (slot - 7) + ".png");
			}
			shopImages[10] = Image.createImage("/shopHave.png");
			// Slots 11..14 take the "_" icon set for any playerIndex other than 0.
			if (playerIndex == 0) {
				for (slot = 11; slot <= 14; slot++) {
					shopImages[slot] = Image.createImage("/shopIcon"
							+ (slot - 11) + ".png");
				}
			} else {
				for (slot = 11; slot <= 14; slot++) {
					shopImages[slot] = Image.createImage("/shopIcon"
							+ (slot - 11) + "_.png");
				}
			}
			shopImages[15] = Image.createImage("/shopIcon4.png");
			shopImages[16] = Image.createImage("/shopIcon5.png");

			// Slots 17..20 load shopLv1..shopLv4, so the file number is one past the slot offset.
			// shopImageCount (21) must stay one above the highest slot.
			for (slot = 17; slot <= 20; slot++) {
				shopImages[slot] = Image.createImage("/shopLv"
						+ (slot - 17 + 1) + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is safe to call repeatedly. It drops every reference so the images can be collected,
	 * then asks for collection.
	 */
	private void releaseShopImages() {
		if (shopImages != null) {
			for (int i = 0; i < shopImages.length; i++) {
				if (shopImages[i] != null) {
					shopImages[i] = null;
				}
			}
			shopImages = null;
		}
		System.gc();
	}

    /**
     * 设置当前武器说明的滚动文字
     */
    private void showWeaponInfo() {
        // Only weapon indexes 0 to 5 get scroll text; for 6 and above nothing is set. The text box
        // is inset 10 px from the left and 7 px from the top, and shrunk by 20 and 16 px.
        if (cursorCell < 6) {
            initScrollText(Strings.WeaponInfos[cursorCell], palette, weaponInfoRect[0] + 10, weaponInfoRect[1] + 7, weaponInfoRect[3] * cellSize - 20, weaponInfoRect[2] * cellSize - 16);
        }
    }

    
    /**
     * 绘制等级面板
     */
    private void drawPanel(Graphics graphics, int level, int value) {
        Image image = shopImages[3];
        int x = gridRect[0] + 15;
        int y = gridRect[1] + panelOffsetY + 20 + 20;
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
            drawProgressBar(graphics, 15626752, 6422528, 15785728, gridRect[0] + 15, gridRect[1] + panelOffsetY + 20 + 35, 80, levelThresholds[nextLevel], value);
            // The score line starts half the width of gridRect[3] - 1 cells past the panel edge,
            // plus the 15-pixel inset. With gridRect[3] = 9 and cellSize = 10, that is 80 >> 1 =
            // 40, so 55 pixels in.
            drawScoreLine(graphics, shopImages[2], gridRect[0] + ((gridRect[3] - 1) * cellSize >> 1) + 15, gridRect[1] + panelOffsetY + 20 + 45, value, levelThresholds[nextLevel]);
            return;
        }
        drawProgressBar(graphics, 15626752, 6422528, 15785728, gridRect[0] + 15, gridRect[1] + panelOffsetY + 20 + 35, 80, levelThresholds[level], value);
        drawScoreLine(graphics, shopImages[2], gridRect[0] + ((gridRect[3] - 1) * cellSize >> 1) + 15, gridRect[1] + panelOffsetY + 20 + 45, value, levelThresholds[level]);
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
        // loadStep restarts at zero so counting in the next phase begins fresh. phase is static,
        // so the change is shared by every instance.
        this.shopLoadMode = newState;
        this.loadStep = 0;
        phase = 5;
    }

    /**
     * 释放关卡资源；参数为真时同时释放玩家飞机数据
     */
    private void releaseLevelResources(boolean includePlayer) {
        GameCanvas canvas = this;
        if (canvas.logoImages != null) {
            for (int index = 0; index < canvas.logoImages.length; ++index) {
                if (canvas.logoImages[index] != null) {
                    canvas.logoImages[index] = null;
                }
            }
            canvas.logoImages = null;
        }
        // Collecting after each array is released returns memory in steps before the next group is
        // cleared.
        System.gc();
        if (canvas.titleImages != null) {
            for (int index = 0; index < canvas.titleImages.length; ++index) {
                if (canvas.titleImages[index] != null) {
                    canvas.titleImages[index] = null;
                }
            }
            canvas.titleImages = null;
        }
        System.gc();
        if (canvas.menuImages != null) {
            for (int index = 0; index < canvas.menuImages.length; ++index) {
                if (canvas.menuImages[index] != null) {
                    canvas.menuImages[index] = null;
                }
            }
            canvas.menuImages = null;
        }
        System.gc();
        releaseShopImages();
        if (canvas.resultImages != null) {
            for (int index = 0; index < canvas.resultImages.length; ++index) {
                if (canvas.resultImages[index] != null) {
                    canvas.resultImages[index] = null;
                }
            }
            canvas.resultImages = null;
        }
        System.gc();
        if (statusBarImages != null) {
            for (int index = 0; index < statusBarImages.length; ++index) {
                if (statusBarImages[index] != null) {
                    statusBarImages[index] = null;
                }
            }
            statusBarImages = null;
        }
        System.gc();
        // LevelData's fields are cleared before the reference itself is dropped.
        if (canvas.levelData != null) {
            levelData.tileImages = null;
            levelData.tiles = null;
            levelData.spawns = null;
            if (levelData.projectiles != null) {
                for (int index = 0; index < levelData.projectiles.length; ++index) {
                    if (levelData.projectiles[index] != null) {
                        levelData.projectiles[index] = null;
                    }
                }
                levelData.projectiles = null;
            }
            levelData.background = null;
            System.gc();
            canvas.levelData = null;
        }
        if (canvas.enemyTypes != null) {
            for (int index = 0; index < canvas.enemyTypes.length; ++index) {
                canvas.enemyTypes[index] = null;
            }
            canvas.enemyTypes = null;
        }
        if (canvas.liveEnemies != null) {
            for (int index = 0; index < canvas.liveEnemies.length; ++index) {
                canvas.liveEnemies[index] = null;
            }
            canvas.liveEnemies = null;
        }
        if (canvas.effectTemplates != null) {
            for (int index = 0; index < canvas.effectTemplates.length; ++index) {
                canvas.effectTemplates[index] = null;
            }
            canvas.effectTemplates = null;
        }
        if (canvas.effectPool != null) {
            for (int index = 0; index < canvas.effectPool.length; ++index) {
                canvas.effectPool[index] = null;
            }
            canvas.effectPool = null;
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
        if (includePlayer) {
            if (canvas.planeTemplates != null) {
                canvas.planeTemplates = null;
            }
            if (player != null) {
                player = null;
            }
            if (canvas.spriteSets != null && (canvas.spriteSets[2] != null || canvas.spriteSets[3] != null)) {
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
        resultImages = new Image[8];
        int index = 0;
        try {
            while (index <= 5) {
                resultImages[index] = Image.createImage(new StringBuffer().append("/e").append(index).append(".png").toString());
                ++ index;
            }
            resultImages[6] = Image.createImage("/m0.png");
            resultImages[7] = Image.createImage("/shopNum0.png");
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
        statusBarImages = new Image[imageCount];
        try {
            statusBarImages[0] = Image.createImage("/uiHpBar0.png");
            statusBarImages[1] = Image.createImage("/uiHpBar1.png");
            switch (playerIndex) {
                case 0:
                    statusBarImages[2] = Image.createImage("/uiHead0.png");
                    break;
                case 1:
                    statusBarImages[2] = Image.createImage("/uiHead1.png");
                    break;
                default:
                    break;
            }
            statusBarImages[3] = Image.createImage("/uiBomb.png");
            statusBarImages[5] = Image.createImage("/m0.png");
            statusBarImages[4] = Image.createImage("/menuChoose.png");
            statusBarImages[6] = Image.createImage("/shopNum0.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载所选玩家飞机的数据和图片
     */
    private void initPlayerModels() {
        // Runs only while planeTemplates is null, so the plane data is loaded once and kept until
        // releaseLevelResources(true) clears the pool.
        if (planeTemplates == null) {
            planeTemplates = new Ship[2];
            for (int index = 0; index < planeTemplates.length; ++index) {
                planeTemplates[index] = new Ship();
            }
            // Both Ship slots exist, but only the one at playerIndex is filled; createPlayer reads
            // that same index. spriteSets must already be allocated, since slot 2 or 3 is written
            // here.
            switch (playerIndex) {
                case 0:
                    planeTemplates[0].load("/MyPlane0.l330");
                    planeTemplates[0].spriteIndex = 2;
                    spriteSets[2] = new SpriteCanvas("/MyPlane0.g330", "/MyPlane0.png");
                    return;
                case 1:
                    planeTemplates[1].load("/MyPlane1.l330");
                    planeTemplates[1].spriteIndex = 3;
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
        (player = new Ship()).copyFrom(this.planeTemplates[playerIndex]);
        player.setAction(0);
        player.resetState();
        // The stage restarts at zero with each new player.
        stage = 0;
        // Plane 0 fires with mainWeapon 0 and subWeapon 2, plane 1 with mainWeapon 4 and subWeapon 6; any other
        // index keeps the values copied from the template.
        switch (playerIndex) {
            case 0:
                player.mainWeapon = 0;
                player.subWeapon = 2;
                return;
            case 1:
                player.mainWeapon = 4;
                player.subWeapon = 6;
            default:
                break;
        }
    }

    /**
     * 加载弹药配置和激光图片
     */
    private void loadPlayerShots() {
        if (playerShotTemplates == null) {
            String path = "/actorShot.dat";
            try {
                // The path starts with "/", so it resolves from the root of the application's
                // resources, whatever class is used for the lookup.
                InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
                DataInputStream stream = new DataInputStream(resourceAsStream);
                // Record layout: an int count, then per record a short code, a byte type, two UTF
                // strings (name, description), and three shorts for speed, attack and score. The
                // count sizes the array before any record is read.
                this.playerShotTemplates = new Bullet[stream.readInt()];
                new StringBuffer().append("主角子弹种类:").append(this.playerShotTemplates.length);
                // If reading stops with an IOException, the records after that point stay null.
                // This is why each slot is checked before use below.
                for (int index = 0; index < this.playerShotTemplates.length; ++index) {
                    this.playerShotTemplates[index] = new Bullet();
                    this.playerShotTemplates[index].code = stream.readShort();
                    new StringBuffer().append("编号:").append(this.playerShotTemplates[index].code);
                    this.playerShotTemplates[index].type = stream.readByte();
                    new StringBuffer().append("类型:").append(this.playerShotTemplates[index].type);
                    this.playerShotTemplates[index].name = stream.readUTF();
                    new StringBuffer().append("名称:").append(this.playerShotTemplates[index].name);
                    this.playerShotTemplates[index].description = stream.readUTF();
                    new StringBuffer().append("描述:").append(this.playerShotTemplates[index].description);
                    // Speed is stored as a short but kept in a byte, so only -128..127 survives; a
                    // stored 200 becomes -56.
                    this.playerShotTemplates[index].speed = (byte) stream.readShort();
                    new StringBuffer().append("速度:").append(this.playerShotTemplates[index].speed);
                    this.playerShotTemplates[index].attack = stream.readShort();
                    new StringBuffer().append("攻击力:").append(this.playerShotTemplates[index].attack);
                    this.playerShotTemplates[index].score = stream.readShort();
                    new StringBuffer().append("得分:").append(this.playerShotTemplates[index].score);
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
                if (playerShotTemplates[0] != null) {
                    playerShotTemplates[0].loadFrames("/ActorShot0.l330");
                    spriteSets[45] = new SpriteCanvas("/ActorShot0.g330", "/ActorShot0.png");
                    playerShotTemplates[0].kind = 0;
                    playerShotTemplates[0].spriteIndex = 45;
                }
                if (playerShotTemplates[1] != null) {
                    playerShotTemplates[1].loadFrames("/ActorShot1.l330");
                    spriteSets[46] = new SpriteCanvas("/ActorShot1.g330", "/ActorShot1.png");
                    playerShotTemplates[1].kind = 1;
                    playerShotTemplates[1].spriteIndex = 46;
                }
                if (playerShotTemplates[2] != null) {
                    playerShotTemplates[2].loadFrames("/ActorShot2.l330");
                    spriteSets[47] = new SpriteCanvas("/ActorShot2.g330", "/ActorShot2.png");
                    playerShotTemplates[2].kind = 2;
                    playerShotTemplates[2].spriteIndex = 47;
                }
                if (playerShotTemplates[3] != null) {
                    playerShotTemplates[3].loadFrames("/ActorShot3.l330");
                    spriteSets[48] = new SpriteCanvas("/ActorShot3.g330", "/ActorShot3.png");
                    playerShotTemplates[3].kind = 3;
                    playerShotTemplates[3].spriteIndex = 48;
                }
                break;
            case 1:
                if (playerShotTemplates[4] != null) {
                    playerShotTemplates[4].loadFrames("/ActorShot4.l330");
                    spriteSets[49] = new SpriteCanvas("/ActorShot4.g330", "/ActorShot4.png");
                    playerShotTemplates[4].kind = 4;
                    playerShotTemplates[4].spriteIndex = 49;
                }
                if (playerShotTemplates[5] != null) {
                    playerShotTemplates[5].loadFrames("/ActorShot5.l330");
                    spriteSets[50] = new SpriteCanvas("/ActorShot5.g330", "/ActorShot5.png");
                    playerShotTemplates[5].kind = 5;
                    playerShotTemplates[5].spriteIndex = 50;
                }
                if (playerShotTemplates[6] != null) {
                    playerShotTemplates[6].loadFrames("/ActorShot6.l330");
                    spriteSets[51] = new SpriteCanvas("/ActorShot6.g330", "/ActorShot6.png");
                    playerShotTemplates[6].kind = 6;
                    playerShotTemplates[6].spriteIndex = 51;
                }
                if (playerShotTemplates[7] != null) {
                    playerShotTemplates[7].loadFrames("/ActorShot7.l330");
                    spriteSets[52] = new SpriteCanvas("/ActorShot7.g330", "/ActorShot7.png");
                    playerShotTemplates[7].kind = 7;
                    playerShotTemplates[7].spriteIndex = 52;
                }
            default:
                break;
        }
        // The 60-entry bullet pool is rebuilt on every call, discarding any bullets already in
        // flight.
        bullets = new Bullet[60];
        for (int index = 0; index < bullets.length; ++index) {
            bullets[index] = new Bullet();
            bullets[index].state = 0;
            bullets[index].active = false;
        }
        if (playerLasers == null) {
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
            playerLasers = new HpBar[1];
            playerLasers[0] = new HpBar(9909751, 14184447, 16777215, 7, true, images);
            // The player laser always takes its stats from shot record 2, whichever plane is
            // selected.
            playerLasers[0].shotSpeed = playerShotTemplates[2].speed;
            playerLasers[0].attack = playerShotTemplates[2].attack;
            playerLasers[0].score = playerShotTemplates[2].score;
            playerLasers[0].state = 0;
        }
        playerLasers[0].visible = false;
    }

    
    /**
     * 加载敌机的弹药配置并创建敌方激光
     */
    private void loadEnemyShots() {
        if (bulletTemplates == null) {
            String path = "/enemyShot.dat";
            try {
                InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
                DataInputStream stream = new DataInputStream(resourceAsStream);
                this.bulletTemplates = new Bullet[stream.readInt()];
                new StringBuffer().append("主角子弹种类:").append(this.bulletTemplates.length);
                for (int index = 0; index < this.bulletTemplates.length; ++index) {
                    this.bulletTemplates[index] = new Bullet();
                    this.bulletTemplates[index].code = stream.readShort();
                    new StringBuffer().append("编号:").append(this.bulletTemplates[index].code);
                    this.bulletTemplates[index].type = stream.readByte();
                    new StringBuffer().append("类型:").append(this.bulletTemplates[index].type);
                    this.bulletTemplates[index].name = stream.readUTF();
                    new StringBuffer().append("名称:").append(this.bulletTemplates[index].name);
                    this.bulletTemplates[index].description = stream.readUTF();
                    new StringBuffer().append("描述:").append(this.bulletTemplates[index].description);
                    this.bulletTemplates[index].speed = (byte) stream.readShort();
                    new StringBuffer().append("速度:").append(this.bulletTemplates[index].speed);
                    this.bulletTemplates[index].attack = stream.readShort();
                    new StringBuffer().append("攻击力:").append(this.bulletTemplates[index].attack);
                    this.bulletTemplates[index].score = stream.readShort();
                    new StringBuffer().append("得分:").append(this.bulletTemplates[index].score);
                }
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Enemy shot records 0–7 map to sprite slots 53–60, which is 53 plus the record index.
        if (bulletTemplates[0] != null) {
            bulletTemplates[0].loadFrames("/EnemyShot0.l330");
            spriteSets[53] = new SpriteCanvas("/EnemyShot0.g330", "/EnemyShot0.png");
            bulletTemplates[0].kind = 0;
            bulletTemplates[0].spriteIndex = 53;
        }
        if (bulletTemplates[1] != null) {
            bulletTemplates[1].loadFrames("/EnemyShot1.l330");
            spriteSets[54] = new SpriteCanvas("/EnemyShot1.g330", "/EnemyShot1.png");
            bulletTemplates[1].kind = 1;
            bulletTemplates[1].spriteIndex = 54;
        }
        if (bulletTemplates[2] != null) {
            bulletTemplates[2].loadFrames("/EnemyShot2.l330");
            spriteSets[55] = new SpriteCanvas("/EnemyShot2.g330", "/EnemyShot2.png");
            bulletTemplates[2].kind = 2;
            bulletTemplates[2].spriteIndex = 55;
        }
        if (bulletTemplates[3] != null) {
            bulletTemplates[3].loadFrames("/EnemyShot3.l330");
            spriteSets[56] = new SpriteCanvas("/EnemyShot3.g330", "/EnemyShot3.png");
            bulletTemplates[3].kind = 3;
            bulletTemplates[3].spriteIndex = 56;
        }
        if (bulletTemplates[4] != null) {
            bulletTemplates[4].loadFrames("/EnemyShot4.l330");
            spriteSets[57] = new SpriteCanvas("/EnemyShot4.g330", "/EnemyShot4.png");
            bulletTemplates[4].kind = 4;
            bulletTemplates[4].spriteIndex = 57;
        }
        if (bulletTemplates[5] != null) {
            bulletTemplates[5].loadFrames("/EnemyShot5.l330");
            spriteSets[58] = new SpriteCanvas("/EnemyShot5.g330", "/EnemyShot5.png");
            bulletTemplates[5].kind = 5;
            bulletTemplates[5].spriteIndex = 58;
        }
        if (bulletTemplates[6] != null) {
            bulletTemplates[6].loadFrames("/EnemyShot6.l330");
            spriteSets[59] = new SpriteCanvas("/EnemyShot6.g330", "/EnemyShot6.png");
            bulletTemplates[6].kind = 6;
            bulletTemplates[6].spriteIndex = 59;
        }
        if (bulletTemplates[7] != null) {
            bulletTemplates[7].loadFrames("/EnemyShot7.l330");
            spriteSets[60] = new SpriteCanvas("/EnemyShot7.g330", "/EnemyShot7.png");
            bulletTemplates[7].kind = 7;
            bulletTemplates[7].spriteIndex = 60;
        }
        enemyBullets = new Bullet[100];
        for (int index = 0; index < enemyBullets.length; ++index) {
            enemyBullets[index] = new Bullet();
            enemyBullets[index].state = 0;
            enemyBullets[index].active = false;
        }
        // Enemy lasers are created once. The ten live lasers and the 100-bullet pool are rebuilt on
        // every call.
        if (enemyLaserTemplates == null) {
            enemyLaserTemplates = new HpBar[2];
            enemyLaserTemplates[0] = new HpBar(1034745, 9305343, 16777215, 7, false, null);
            // Records 8 and 9 hold the two enemy laser stats, so enemyShot.dat must contain at
            // least ten records.
            enemyLaserTemplates[0].shotSpeed = bulletTemplates[8].speed;
            enemyLaserTemplates[0].attack = bulletTemplates[8].attack;
            enemyLaserTemplates[0].score = bulletTemplates[8].score;
            enemyLaserTemplates[0].state = 0;
            enemyLaserTemplates[0].visible = false;
            enemyLaserTemplates[1] = new HpBar(16737843, 16750950, 16764057, 32, false, null);
            enemyLaserTemplates[1].shotSpeed = bulletTemplates[9].speed;
            enemyLaserTemplates[1].attack = bulletTemplates[9].attack;
            enemyLaserTemplates[1].score = bulletTemplates[9].score;
            enemyLaserTemplates[1].state = 0;
            enemyLaserTemplates[1].visible = false;
        }
        enemyLasers = new HpBar[10];
        for (int index = 0; index < enemyLasers.length; ++index) {
            enemyLasers[index] = new HpBar(16737843, 16750950, 16764057, 7, false, null);
            enemyLasers[index].state = 0;
            enemyLasers[index].visible = false;
        }
    }

    
    /**
     * 初始化爆炸、弹壳和特效数据
     */
    private void loadEffects() {
        // Each effect's spriteIndex names its sprite slot (63 plus its index) and templateIndex its own index.
        // spriteSets must therefore reach at least slot 67.
        effectTemplates = new Projectile[5];
        effectTemplates[0] = new Projectile();
        effectTemplates[0].loadFrames("/Blast.l330");
        effectTemplates[0].endMode = 0;
        effectTemplates[0].templateIndex = 0;
        effectTemplates[0].spriteIndex = 63;
        effectTemplates[0].slotState = 0;
        effectTemplates[0].ammo = 0;
        spriteSets[63] = new SpriteCanvas("/Blast.g330", "/Blast.png");
        effectTemplates[1] = new Projectile();
        effectTemplates[1].loadFrames("/Shell.l330");
        effectTemplates[1].endMode = 2;
        effectTemplates[1].templateIndex = 1;
        effectTemplates[1].spriteIndex = 64;
        effectTemplates[1].slotState = 0;
        effectTemplates[1].ammo = 0;
        spriteSets[64] = new SpriteCanvas("/Shell.g330", "/Shell.png");
        // Only the chosen plane's effect is created, so effectTemplates[2] or effectTemplates[3] stays null for the
        // other plane.
        switch (playerIndex) {
            case 0:
                effectTemplates[2] = new Projectile();
                effectTemplates[2].loadFrames("/Effect0.l330");
                effectTemplates[2].endMode = 0;
                effectTemplates[2].templateIndex = 2;
                effectTemplates[2].spriteIndex = 65;
                effectTemplates[2].slotState = 0;
                effectTemplates[2].ammo = 0;
                spriteSets[65] = new SpriteCanvas("/Effect0.g330", "/Effect0.png");
                break;
            case 1:
                effectTemplates[3] = new Projectile();
                effectTemplates[3].loadFrames("/Effect1.l330");
                effectTemplates[3].endMode = 0;
                effectTemplates[3].templateIndex = 3;
                effectTemplates[3].spriteIndex = 66;
                effectTemplates[3].slotState = 0;
                effectTemplates[3].ammo = 0;
                spriteSets[66] = new SpriteCanvas("/Effect1.g330", "/Effect1.png");
            default:
                break;
        }
        effectTemplates[4] = new Projectile();
        effectTemplates[4].loadFrames("/Effect2.l330");
        effectTemplates[4].endMode = 0;
        effectTemplates[4].templateIndex = 4;
        effectTemplates[4].spriteIndex = 67;
        effectTemplates[4].slotState = 0;
        effectTemplates[4].ammo = 0;
        spriteSets[67] = new SpriteCanvas("/Effect2.g330", "/Effect2.png");
        // Twenty pooled effect instances start inactive and are reused rather than allocated
        // during play.
        effectPool = new Projectile[20];
        for (int index = 0; index < effectPool.length; ++index) {
            effectPool[index] = new Projectile();
            effectPool[index].active = false;
        }
    }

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
                        bonuses[i].code = in.readShort();
                        new StringBuffer().append("编号:").append(bonuses[i].code);
                        bonuses[i].name = in.readUTF();
                        new StringBuffer().append("名称:").append(bonuses[i].name);
                        bonuses[i].description = in.readUTF();
                        new StringBuffer().append("描述:").append(bonuses[i].description);
                        // 68 is the spriteSets slot filled below, so every item draws from the
                        // same sprite set.
                        bonuses[i].spriteIndex = 68;
                        bonuses[i].speed = 2;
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
                bonusPool[i].active = false;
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
     * Loads the layout for enemy id enemyId into its pool entry and attaches sprite set spriteIndex.
     * framesPath and imagePath go to SpriteCanvas in the same order loadItems uses (.g330, then
     * .png).
     */
    private void registerEnemy(byte enemyId, byte spriteIndex, String dataPath, String framesPath, String imagePath) {
        enemyTypes[enemyId].loadFrames(dataPath);
        // Overwrites the mapId read from /MainEnemy.dat with the pool index.
        enemyTypes[enemyId].typeId = enemyId;
        enemyTypes[enemyId].spriteIndex = spriteIndex;
        enemyTypes[enemyId].state = 0;
        // Several enemy ids share one sprite set, so only the first id to register it creates the
        // SpriteCanvas.
        if (spriteSets[spriteIndex] == null)
            spriteSets[spriteIndex] = new SpriteCanvas(framesPath, imagePath);
    }

    /**
     * Reads every enemy type from /MainEnemy.dat and the sub-enemy types from /SubEnemy.dat. It
     * then builds the 20-entry pools and registers sprites for the ids this level spawns.
     * levelData must already hold the level's spawns.
     */
    private void loadEnemies() {
        try {
            DataInputStream in = new DataInputStream(String.class.getResourceAsStream("/MainEnemy.dat"));
            // One extra slot so an enemy id from the level indexes the array directly. Slot 0 is
            // never filled; a count of 41 gives slots 0..41 with 1..41 in use.
            enemyTypes = new Enemy[(in.readInt() + 1)];
            new StringBuffer().append("enemyRes数量：").append(enemyTypes.length);
            for (int i = 1; i < enemyTypes.length; i++) {
                enemyTypes[i] = new Enemy();
                new StringBuffer().append("开始加载enemyRes[").append(i).append("]");
                // Every field below is read in file order. Adding, removing or reordering a read
                // shifts all later fields and every later enemy.
                enemyTypes[i].typeId = (byte) in.readShort();
                new StringBuffer().append("对应地图编辑器编号:").append(enemyTypes[i].typeId);
                enemyTypes[i].name = in.readUTF();
                new StringBuffer().append("名称:").append(enemyTypes[i].name);
                enemyTypes[i].description = in.readUTF();
                new StringBuffer().append("说明:").append(enemyTypes[i].description);
                enemyTypes[i].actionType = in.readShort();
                new StringBuffer().append("动作类型:").append(enemyTypes[i].actionType);
                enemyTypes[i].actionOffset = in.readShort();
                new StringBuffer().append("偏移量:").append(enemyTypes[i].actionOffset);
                enemyTypes[i].speed = in.readShort();
                new StringBuffer().append("速度:").append(enemyTypes[i].speed);
                enemyTypes[i].maxHealth = in.readShort();
                enemyTypes[i].currentHealth = enemyTypes[i].maxHealth;
                new StringBuffer().append("生命:").append(enemyTypes[i].maxHealth);
                enemyTypes[i].score = in.readShort();
                new StringBuffer().append("得分:").append(enemyTypes[i].score);
                enemyTypes[i].layer = in.readShort();
                new StringBuffer().append("所在层:").append(enemyTypes[i].layer);
                enemyTypes[i].explosionType = in.readShort();
                new StringBuffer().append("爆炸类型:").append(enemyTypes[i].explosionType);
                enemyTypes[i].debrisType = in.readShort();
                new StringBuffer().append("碎片类型:").append(enemyTypes[i].debrisType);
                enemyTypes[i].dropItem = in.readShort();
                new StringBuffer().append("掉落道具:").append(enemyTypes[i].dropItem);
                enemyTypes[i].dropChance = in.readShort();
                new StringBuffer().append("掉落几率:").append(enemyTypes[i].dropChance);
                enemyTypes[i].hasSubEnemies = in.readBoolean();
                new StringBuffer().append("带有子敌机:").append(enemyTypes[i].hasSubEnemies);
                enemyTypes[i].subEnemyCount = in.readShort();
                new StringBuffer().append("带有子敌机数量:").append(enemyTypes[i].subEnemyCount);
                // The loop length comes from the fixed size of subTypes, not from subEnemyCount,
                // so the file always holds that many triples per enemy.
                for (int j = 0; j < enemyTypes[i].subTypes.length; j++) {
                    enemyTypes[i].subTypes[j] = in.readShort();
                    new StringBuffer().append("子敌机 ").append(j).append(" 类型:").append(enemyTypes[i].subTypes[j]);
                    enemyTypes[i].subOffsetX[j] = in.readShort();
                    new StringBuffer().append("子敌机 ").append(j).append(" X偏移量:").append(enemyTypes[i].subOffsetX[j]);
                    enemyTypes[i].subOffsetY[j] = in.readShort();
                    new StringBuffer().append("子敌机 ").append(j).append(" Y偏移量:").append(enemyTypes[i].subOffsetY[j]);
                }
                enemyTypes[i].bulletType = in.readShort();
                new StringBuffer().append("子弹类型:").append(enemyTypes[i].bulletType);
                enemyTypes[i].continuousFire = in.readBoolean();
                new StringBuffer().append("是否持续射击:").append(enemyTypes[i].continuousFire);
                enemyTypes[i].fireInterval = in.readShort();
                new StringBuffer().append("持续射击时间间隔:").append(enemyTypes[i].fireInterval);
                enemyTypes[i].fireBarrage = in.readShort();
                new StringBuffer().append("持续射击弹幕:").append(enemyTypes[i].fireBarrage);
                // As above, burstTimes.length sets how many time/barrage pairs are read.
                for (int j = 0; j < enemyTypes[i].burstTimes.length; j++) {
                    enemyTypes[i].burstTimes[j] = in.readShort();
                    new StringBuffer().append("非持续射击 ").append(j).append(" 时间:").append(enemyTypes[i].burstTimes[j]);
                    enemyTypes[i].burstBarrages[j] = in.readShort();
                    new StringBuffer().append("非持续射击 ").append(j).append(" 弹幕:").append(enemyTypes[i].burstBarrages[j]);
                }
                enemyTypes[i].moveDirection = in.readShort();
                new StringBuffer().append("出现运动方向:").append(enemyTypes[i].moveDirection);
                enemyTypes[i].moveAction = in.readShort();
                new StringBuffer().append("出现运动动作:").append(enemyTypes[i].moveAction);
                enemyTypes[i].positionOffset = in.readShort();
                new StringBuffer().append("出现位置偏移量:").append(enemyTypes[i].positionOffset);
                enemyTypes[i].postMoveTime = in.readShort();
                new StringBuffer().append("出现后运动时间:").append(enemyTypes[i].postMoveTime);
                // stageDuration.length sets how many six-value stage records are read.
                for (int j = 0; j < enemyTypes[i].stageDuration.length; j++) {
                    enemyTypes[i].stageDuration[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 持续时间:").append(enemyTypes[i].stageDuration[j]);
                    enemyTypes[i].stageAngle[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 运动角度:").append(enemyTypes[i].stageAngle[j]);
                    enemyTypes[i].stageAction[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 动作:").append(enemyTypes[i].stageAction[j]);
                    enemyTypes[i].rotateStart[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 旋转起始角度:").append(enemyTypes[i].rotateStart[j]);
                    enemyTypes[i].rotateEnd[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 旋转结束角度:").append(enemyTypes[i].rotateEnd[j]);
                    enemyTypes[i].keepHeight[j] = in.readShort();
                    new StringBuffer().append("中间状态 ").append(j).append(" 保持与主角高度:").append(enemyTypes[i].keepHeight[j]);
                }
                enemyTypes[i].finalAngle = in.readShort();
                new StringBuffer().append("最终运动角度:").append(enemyTypes[i].finalAngle);
                enemyTypes[i].finalAction = in.readShort();
                new StringBuffer().append("最终运动动作:").append(enemyTypes[i].finalAction);
            }
            in.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
        // Read after the main table. This fills subEnemyTypes, which is indexed from 0, unlike
        // enemyTypes.
        loadSubEnemies("/SubEnemy.dat");
        // Fixed pool of 20 live enemies, all starting in state 0.
        liveEnemies = new Enemy[20];
        for (int i = 0; i < liveEnemies.length; i++) {
            liveEnemies[i] = new Enemy();
            liveEnemies[i].state = 0;
        }
        // Fixed pool of 20 units, all starting in state 0.
        subEnemies = new Unit[20];
        for (int i = 0; i < subEnemies.length; i++) {

            subEnemies[i] = new Unit();
            subEnemies[i].state = 0;
        }
        // Load the sprite resources of every enemy type the level spawns that is not loaded yet
        for (int i = 0; i < levelData.spawns.length; i++) {
            // Ids above 41 are passed over, since the switch maps only 1..41. A type already
            // marked loaded is not registered again, even if it appears in many spawns.
            if (levelData.spawns[i][0] <= ID_BOSS3 && !enemyTypes[levelData.spawns[i][0]].loaded) {
                // Enemy ids are grouped onto shared sprite sets. Slots 4..23 hold regular enemies
                // and 41..44 the four bosses. For example, ids 7, 8 and 9 all use slot 7 and the
                // Enemy3 files.
                switch (levelData.spawns[i][0]) {
                    case 1:
                    case 2:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 4,
                                "/Enemy0.l330", "/Enemy0.g330", "/Enemy0.png");
                        break;
                    case 3:
                    case 4:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 5,
                                "/Enemy1.l330", "/Enemy1.g330", "/Enemy1.png");
                        break;
                    case 5:
                    case 6:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 6,
                                "/Enemy2.l330", "/Enemy2.g330", "/Enemy2.png");
                        break;
                    case 7:
                    case 8:
                    case 9:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 7,
                                "/Enemy3.l330", "/Enemy3.g330", "/Enemy3.png");
                        break;
                    case 10:
                    case 11:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 8,
                                "/Enemy4.l330", "/Enemy4.g330", "/Enemy4.png");
                        break;
                    case 12:
                    case 13:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 9,
                                "/Enemy5.l330", "/Enemy5.g330", "/Enemy5.png");
                        break;
                    case 14:
                    case 15:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 10,
                                "/Enemy6.l330", "/Enemy6.g330", "/Enemy6.png");
                        break;
                    case 16:
                    case 17:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 11,
                                "/Enemy7.l330", "/Enemy7.g330", "/Enemy7.png");
                        break;
                    case 18:
                    case 19:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 12,
                                "/Enemy8.l330", "/Enemy8.g330", "/Enemy8.png");
                        break;
                    case 20:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 13,
                                "/Enemy9.l330", "/Enemy9.g330", "/Enemy9.png");
                        break;
                    case 21:
                    case 22:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 14,
                                "/Enemy10.l330", "/Enemy10.g330", "/Enemy10.png");
                        break;
                    case 23:
                    case 24:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 15,
                                "/Enemy11.l330", "/Enemy11.g330", "/Enemy11.png");
                        break;
                    case 25:
                    case 26:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 16,
                                "/Enemy12.l330", "/Enemy12.g330", "/Enemy12.png");
                        break;
                    case 27:
                    case 28:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 17,
                                "/Enemy13.l330", "/Enemy13.g330", "/Enemy13.png");
                        break;
                    case 29:
                    case 30:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 18,
                                "/Enemy14.l330", "/Enemy14.g330", "/Enemy14.png");
                        break;
                    case 31:
                    case 32:
                    case 33:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 19,
                                "/Enemy15.l330", "/Enemy15.g330", "/Enemy15.png");
                        break;
                    case ID_ENEMY16:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 20,
                                "/Enemy16.l330", "/Enemy16.g330", "/Enemy16.png");
                        break;
                    case ID_ENEMY17:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 21,
                                "/Enemy17.l330", "/Enemy17.g330", "/Enemy17.png");
                        break;
                    case ID_ENEMY18:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 22,
                                "/Enemy18.l330", "/Enemy18.g330", "/Enemy18.png");
                        break;
                    case ID_ENEMY19:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 23,
                                "/Enemy19.l330", "/Enemy19.g330", "/Enemy19.png");
                        break;
                    case ID_BOSS0:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 41,
                                "/Boss0.l330", "/Boss0.g330", "/Boss0.png");
                        break;
                    case ID_BOSS1:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 42,
                                "/Boss1.l330", "/Boss1.g330", "/Boss1.png");
                        break;
                    case ID_BOSS2:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 43,
                                "/Boss2.l330", "/Boss2.g330", "/Boss2.png");
                        break;
                    case ID_BOSS3:
                        registerEnemy((byte) levelData.spawns[i][0], (byte) 44,
                                "/Boss3.l330", "/Boss3.g330", "/Boss3.png");
                        break;
                }
            }

        }
    }

    /**
     * Reads the sub-enemy table from fileName into subEnemyTypes. The array is sized exactly by the
     * leading int, with no spare slot 0.
     */
    private void loadSubEnemies(String fileName) {
        try {
            DataInputStream in = new DataInputStream(String.class.getResourceAsStream(fileName));
            subEnemyTypes = new Unit[in.readInt()];
            new StringBuffer().append("subEnemyRes数量：").append(subEnemyTypes.length);
            for (int i = 0; i < subEnemyTypes.length; i++) {
                subEnemyTypes[i] = new Unit();
                new StringBuffer().append("开始加载subEnemyRes[").append(i).append("]");
                // Each field is read as a short or UTF string in fixed file order, and the
                // per-record layout must stay in step with the data file.
                subEnemyTypes[i].typeId = (byte) in.readShort();
                new StringBuffer().append("对应地图编辑器编号:").append(subEnemyTypes[i].typeId);
                subEnemyTypes[i].name = in.readUTF();
                new StringBuffer().append("名称:").append(subEnemyTypes[i].name);
                subEnemyTypes[i].description = in.readUTF();
                new StringBuffer().append("说明:").append(subEnemyTypes[i].description);
                subEnemyTypes[i].actionType = in.readShort();
                new StringBuffer().append("动作类型:").append(subEnemyTypes[i].actionType);
                subEnemyTypes[i].health = in.readShort();
                new StringBuffer().append("生命:").append(subEnemyTypes[i].health);
                subEnemyTypes[i].score = in.readShort();
                new StringBuffer().append("得分:").append(subEnemyTypes[i].score);
                subEnemyTypes[i].explosionType = in.readShort();
                new StringBuffer().append("爆炸类型:").append(subEnemyTypes[i].explosionType);
                subEnemyTypes[i].debrisType = in.readShort();
                new StringBuffer().append("碎片类型:").append(subEnemyTypes[i].debrisType);
                subEnemyTypes[i].dropItem = in.readShort();
                new StringBuffer().append("掉落道具:").append(subEnemyTypes[i].dropItem);
                subEnemyTypes[i].dropChance = in.readShort();
                new StringBuffer().append("掉落几率:").append(subEnemyTypes[i].dropChance);
                subEnemyTypes[i].bulletType = in.readShort();
                new StringBuffer().append("子弹类型:").append(subEnemyTypes[i].bulletType);
                subEnemyTypes[i].continuousFire = in.readBoolean();
                new StringBuffer().append("是否持续射击:").append(subEnemyTypes[i].continuousFire);
                subEnemyTypes[i].fireInterval = in.readShort();
                new StringBuffer().append("持续射击时间间隔:").append(subEnemyTypes[i].fireInterval);
                subEnemyTypes[i].fireBarrage = in.readShort();
                new StringBuffer().append("持续射击弹幕:").append(subEnemyTypes[i].fireBarrage);
                // burstTimes.length sets how many pairs are read per record.
                for (int j = 0; j < subEnemyTypes[i].burstTimes.length; j++) {
                    subEnemyTypes[i].burstTimes[j] = in.readShort();
                    new StringBuffer().append("非持续射击 ").append(j).append(" 时间:").append(subEnemyTypes[i].burstTimes[j]);
                    subEnemyTypes[i].burstBarrages[j] = in.readShort();
                    new StringBuffer().append("非持续射击 ").append(j).append(" 弹幕:").append(subEnemyTypes[i].burstBarrages[j]);
                }
            }
            in.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    // Opens a message box with the text of the given message.
    private void showMessageBox(int kind) {
        this.messageOpen = true;
        this.messageId = (byte) kind;
        this.dialogLines = TextRenderer.wrapText(Strings.MessageTexts[this.messageId], null, 120);
        // Six 24 px columns make a 144 px box, which leaves room around the 120 px wrap width.
        this.dialogCols = 6;
        // The frame is built from 24 px tiles. Three rows are kept for the border and padding, and
        // the wrapped lines add the rest, with integer division. Example: font height 12 and 5
        // lines give (16 * 5) / 24 = 3, so 6 rows or 144 px.
        this.dialogRows = 3 + (TextRenderer.getFontHeight() + 4) * TextRenderer.getLineCount() / 24;
        // Resets the two-step close handshake in isMessageConfirmed.
        this.messageStep = 0;
    }

    /**
     * The first call only arms the box, so the press that opened it cannot also close it. From the
     * second call on, it returns true on an action key or a touch anywhere inside width x height.
     */
    private boolean isMessageConfirmed(int keyMask, int width, int height) {
        boolean ret = false;
        switch (this.messageStep) {
            case 0:
                this.messageStep = 1;
                break;
            case 1:
                if (!wasKeyPressed(keyMask) && !isTouchedIn(0, 0, width, height)) {
                    break;
                } else {
                    ret = true;
                    break;
                }
        }
        return ret;
    }

    private void paintMessageBox(Graphics graphics, Image background) {
        // Nothing is drawn until isMessageConfirmed has run once and moved the box to step 1.
        switch (this.messageStep) {
            case 1:
                // Centers the frame. Example: width 240 and 6 columns give (240 - 144) >> 1 = 48.
                drawFrameAt(graphics, background, 0 + ((screenWidth - (this.dialogCols * 24)) >> 1), 0 + ((screenHeight - (this.dialogRows * 24)) >> 1), this.dialogRows, this.dialogCols);
                drawFrameAt(graphics, background, 0 + ((screenWidth - (this.dialogCols * 24)) >> 1), 0 + ((screenHeight - (this.dialogRows * 24)) >> 1), this.dialogRows, this.dialogCols);
                for (int i = 0; i < this.dialogLines.length; i++) {
                    // Lines sit fontHeight + 4 apart, starting 12 px below the frame top. Anchor
                    // 17 is Graphics.TOP | Graphics.HCENTER, so each line is centered on centerX.
                    TextRenderer.drawOutlinedText(graphics, palette[0], palette[1], this.dialogLines[i], centerX, 12 + ((screenHeight - (this.dialogRows * 24)) >> 1) + (i * (TextRenderer.getFontHeight() + 4)), 17);
                }
                break;
        }
    }

    // Spawns the level objects whose row has just scrolled into view.
    private void spawnLevelObjects() {
        if (!this.bossActive) {
            for (int row = 0; row < this.levelData.spawns.length; row++) {
                // A row spawns only on the frame when originY is exactly 40 past the row's y. The
                // view-relative y computed below is therefore always -40, so objects appear 40 px
                // above the visible top.
                if (this.levelData.spawns[row][2] == this.arena.originY - 40) {
                    byte templateId = (byte) this.levelData.spawns[row][0];
                    int x = this.levelData.spawns[row][1] - this.arena.originX;
                    int y = this.levelData.spawns[row][2] - this.arena.originY;
                    GameCanvas gameCanvas = this;
                    // Free enemy slots (state 0) are searched from the end. Only the first free
                    // slot is used because of the break at the bottom; if no slot is free, this
                    // row's object is never spawned.
                    for (int enemySlot = gameCanvas.liveEnemies.length - 1; enemySlot >= 0; enemySlot--) {
                        if (gameCanvas.liveEnemies[enemySlot].state != 0) {
                            continue;
                        }
                        if (gameCanvas.enemyTypes[templateId].hasSubEnemies) {
                            // One entry per group member. Members whose template id is -1 keep -1
                            // and get no effect unit, and then the group is not placed.
                            int[] unitSlots = new int[gameCanvas.enemyTypes[templateId].subEnemyCount];
                            for (int member = 0; member < unitSlots.length; member++) {
                                unitSlots[member] = -1;
                                if (gameCanvas.enemyTypes[templateId].subTypes[member] != -1) {
                                    byte unitType = (byte) gameCanvas.enemyTypes[templateId].subTypes[member];
                                    GameCanvas gameCanvas2 = gameCanvas;
                                    int slot = -1;
                                    // Takes the highest free effect unit and fills it with a fresh
                                    // copy of the template, so a reused slot never keeps data from
                                    // its previous owner.
                                    for (int unitIndex = gameCanvas.subEnemies.length - 1; unitIndex >= 0; unitIndex--) {
                                        if (gameCanvas2.subEnemies[unitIndex].state == 0) {
                                            gameCanvas2.subEnemies[unitIndex] = null;
                                            gameCanvas2.subEnemies[unitIndex] = new Unit();
                                            gameCanvas2.subEnemies[unitIndex].copyFrom(gameCanvas2.subEnemyTypes[unitType]);
                                            gameCanvas2.subEnemies[unitIndex].state = 1;
                                            slot = unitIndex;
                                            break;
                                        }
                                    }
                                    unitSlots[member] = slot;
                                }
                            }
                            boolean allocated = false;
                            for (int member = 0; member < unitSlots.length; member++) {
                                allocated = unitSlots[member] != -1;
                                if (!allocated) {
                                    break;
                                }
                            }
                            if (allocated) {
                                gameCanvas.liveEnemies[enemySlot] = null;
                                gameCanvas.liveEnemies[enemySlot] = new Enemy();
                                gameCanvas.liveEnemies[enemySlot].subEnemyCount = (short) unitSlots.length;
                                gameCanvas.liveEnemies[enemySlot].subTypes = null;
                                gameCanvas.liveEnemies[enemySlot].subTypes = new short[unitSlots.length];
                                gameCanvas.liveEnemies[enemySlot].subOffsetX = new short[gameCanvas.liveEnemies[enemySlot].subTypes.length];
                                gameCanvas.liveEnemies[enemySlot].subOffsetY = new short[gameCanvas.liveEnemies[enemySlot].subTypes.length];
                                gameCanvas.liveEnemies[enemySlot].copyFrom(gameCanvas.enemyTypes[templateId]);
                                // A non-zero positionOffset pushes the start point down by screenHeight /
                                // positionOffset; with height 320 and positionOffset 4 that is 80 px. The check also
                                // prevents a division by zero.
                                if (gameCanvas.liveEnemies[enemySlot].positionOffset != 0) {
                                    // Positions are centers, so half the width and height are
                                    // added to the spawn row's top-left corner.
                                    gameCanvas.liveEnemies[enemySlot].setPosition(x + (gameCanvas.liveEnemies[enemySlot].width >> 1), y + (gameCanvas.liveEnemies[enemySlot].height >> 1) + (screenHeight / gameCanvas.liveEnemies[enemySlot].positionOffset));
                                } else {
                                    gameCanvas.liveEnemies[enemySlot].setPosition(x + (gameCanvas.liveEnemies[enemySlot].width >> 1), y + (gameCanvas.liveEnemies[enemySlot].height >> 1));
                                }
                                // The direction comes from the template angle; sign flips it to
                                // the opposite heading.
                                gameCanvas.liveEnemies[enemySlot].setVelocity(gameCanvas.liveEnemies[enemySlot].speed * MathUtil.cos(gameCanvas.liveEnemies[enemySlot].moveDirection), gameCanvas.liveEnemies[enemySlot].speed * MathUtil.sin(gameCanvas.liveEnemies[enemySlot].moveDirection));
                                gameCanvas.liveEnemies[enemySlot].setAction(gameCanvas.liveEnemies[enemySlot].moveAction + gameCanvas.liveEnemies[enemySlot].actionOffset);
                                gameCanvas.liveEnemies[enemySlot].state = 1;
                                gameCanvas.liveEnemies[enemySlot].moving = true;
                                gameCanvas.liveEnemies[enemySlot].childIndices = new int[unitSlots.length];
                                for (int member = 0; member < unitSlots.length; member++) {
                                    gameCanvas.liveEnemies[enemySlot].childIndices[member] = unitSlots[member];
                                    // Each linked unit records its owner's slot index (ownerIndex) and
                                    // its own position in the group (subIndex), so it can be traced
                                    // back to the enemy that owns it.
                                    gameCanvas.subEnemies[unitSlots[member]].spriteIndex = gameCanvas.liveEnemies[enemySlot].spriteIndex;
                                    gameCanvas.subEnemies[unitSlots[member]].ownerIndex = enemySlot;
                                    gameCanvas.subEnemies[unitSlots[member]].subIndex = member;
                                    gameCanvas.subEnemies[unitSlots[member]].active = true;
                                }
                                gameCanvas.liveEnemies[enemySlot].hasChildren = true;
                                gameCanvas.liveEnemies[enemySlot].active = true;
                            } else {
                                // The group could not be placed, so the effect units just claimed
                                // for it are handed back as free and unlinked.
                                for (int member = 0; member < unitSlots.length; member++) {
                                    if (unitSlots[member] != -1) {
                                        gameCanvas.subEnemies[unitSlots[member]].state = 0;
                                        gameCanvas.subEnemies[unitSlots[member]].active = false;
                                    }
                                }
                            }
                        } else {
                            gameCanvas.liveEnemies[enemySlot] = null;
                            gameCanvas.liveEnemies[enemySlot] = new Enemy();
                            gameCanvas.liveEnemies[enemySlot].copyFrom(gameCanvas.enemyTypes[templateId]);
                            if (gameCanvas.liveEnemies[enemySlot].positionOffset != 0) {
                                gameCanvas.liveEnemies[enemySlot].setPosition(x + (gameCanvas.liveEnemies[enemySlot].width >> 1), y + (gameCanvas.liveEnemies[enemySlot].height >> 1) + (screenHeight / gameCanvas.liveEnemies[enemySlot].positionOffset));
                            } else {
                                gameCanvas.liveEnemies[enemySlot].setPosition(x + (gameCanvas.liveEnemies[enemySlot].width >> 1), y + (gameCanvas.liveEnemies[enemySlot].height >> 1));
                            }
                            gameCanvas.liveEnemies[enemySlot].setVelocity(gameCanvas.liveEnemies[enemySlot].speed * MathUtil.cos(gameCanvas.liveEnemies[enemySlot].moveDirection), gameCanvas.liveEnemies[enemySlot].speed * MathUtil.sin(gameCanvas.liveEnemies[enemySlot].moveDirection));
                            gameCanvas.liveEnemies[enemySlot].setAction(gameCanvas.liveEnemies[enemySlot].moveAction + gameCanvas.liveEnemies[enemySlot].actionOffset);
                            switch (gameCanvas.liveEnemies[enemySlot].typeId) {
                                // Kinds 38 to 41 bring in a boss. bossActive blocks all further
                                // spawning, and the arena stops scrolling while the boss holds
                                // still.
                                case ID_BOSS0:
                                case ID_BOSS1:
                                case ID_BOSS2:
                                case ID_BOSS3:
                                    gameCanvas.bossActive = true;
                                    gameCanvas.liveEnemies[enemySlot].moving = true;
                                    gameCanvas.liveEnemies[enemySlot].setAngle(90);
                                    gameCanvas.liveEnemies[enemySlot].state = 1;
                                    gameCanvas.liveEnemies[enemySlot].setAction(0);
                                    gameCanvas.arena.scrolling = false;
                                    break;
                                default:
                                    gameCanvas.liveEnemies[enemySlot].state = 1;
                                    break;
                            }
                            gameCanvas.liveEnemies[enemySlot].active = true;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the menu entry at position index. Its command code then becomes menuScreen, which
     * selects the screen that updateMenu drives next.
     */
    private void runCommand(short index) {
        switch (this.menuEntries[index]) {
            case 1:
                this.stepCounter = 0;
                initActors();
                break;
            case 2:
                setNextScene((byte) 1);
                break;
            case 4:
                // Starts the toggle from the stored setting, so backing out leaves soundSetting
                // unchanged.
                this.choice = soundSetting;
                break;
            case 5:
                initAbout();
                break;
            case 6:
                initCredits();
                break;
            case 10:
                // Wrapped to textBoxWidth, the width of the pause layout's text area.
                this.exitPromptLines = TextRenderer.wrapText("\u0412\u044b\u0439\u0442\u0438 \u0432 \u043c\u0435\u043d\u044e?", null, this.textBoxWidth);
                break;
        }
        this.menuScreen = this.menuEntries[index];
    }

    // Handles input for the current menu screen.
    private void updateMenu() {
        this.stepCounter = this.stepCounter + 1;
        switch (this.menuScreen) {
            case 0:
                if (wasKeyPressed(8192) || wasKeyPressed(256)) {
                    // Moving down wraps from the last entry to the first, and moving up wraps the
                    // other way.
                    this.menuIndex = (byte) (this.menuIndex < this.menuEntries.length - 1 ? this.menuIndex + 1 : 0);
                }
                if (wasKeyPressed(4096) || wasKeyPressed(4)) {
                    this.menuIndex = (byte) (this.menuIndex <= 0 ? this.menuEntries.length - 1 : this.menuIndex - 1);
                }
                if (this.touchPressedNow) {
                    for (int j = 0; j < this.menuEntries.length; j++) {
                        // Each entry is an 80 x 20 hit box centered horizontally, menuCellSize px
                        // apart from menuTop down. A touch both selects and runs the entry.
                        if (isTouchedIn(centerX - 40, this.menuTop + (j * this.menuCellSize), 80, 20)) {
                            this.menuIndex = (byte) j;
                            runCommand(this.menuIndex);
                            break;
                        }
                    }
                }
                if (wasKeyPressed(65536) || wasKeyPressed(262144) || wasKeyPressed(32) || isLeftSoftTouched()) {
                    runCommand(this.menuIndex);
                    return;
                }
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                if (wasKeyPressed(131072) || isRightSoftTouched()) {
                    this.menuScreen = 0;
                    return;
                }
                return;
            case 4:
                if (wasKeyPressed(8192) || wasKeyPressed(32768) || wasKeyPressed(4) || wasKeyPressed(16) ||
                        wasKeyPressed(4096) || wasKeyPressed(16384) || wasKeyPressed(64) || wasKeyPressed(256) ||
                        isTouchedIn(centerX - 8, centerY - 32, 80, 32)) {
                    // Any direction key or a touch on the value area flips between 0 and 1.
                    this.choice = this.choice <= 0 ? (byte) 1 : (byte) 0;
                }
                if (isTouchedNear(centerX - (this.menuCellSize << 1), centerY + 30)) {
                    this.choice = 0;
                }
                if (isTouchedNear(centerX + (this.menuCellSize << 1), centerY + 30)) {
                    this.choice = 1;
                }
                if (wasKeyPressed(262144) || wasKeyPressed(65536) || wasKeyPressed(32) || isLeftSoftTouched()) {
                    // The choice is stored only on confirm. The back key leaves soundSetting as it
                    // was.
                    soundSetting = this.choice;
                    playTrack((byte) levelTier);
                    this.menuScreen = 0;
                }
                if (wasKeyPressed(131072) || isRightSoftTouched()) {
                    this.menuScreen = 0;
                    return;
                }
                return;
            case 5:
                updateAbout();
                if (wasKeyPressed(131072) || isRightSoftTouched()) {
                    this.menuScreen = 0;
                    return;
                }
                return;
            case 6:
                updateCredits();
                if (wasKeyPressed(131072) || isRightSoftTouched()) {
                    this.menuScreen = 0;
                    return;
                }
                return;
            case 7:
                midlet.exitGame();
                return;
            case 9:
                // Command 9 resumes play. menuScreen is left at 9, so this keeps applying until
                // the menu is rebuilt.
                this.pauseRequested = false;
                this.inGame = true;
                return;
            case 10:
                if (wasKeyPressed(65536) || isLeftSoftTouched()) {
                    this.pauseRequested = false;
                    this.inGame = true;
                    this.loadStep = 0;
                    // Confirming the exit prompt moves to phase 2 with loadStep reset.
                    phase = 2;
                }
                if (wasKeyPressed(131072) || isRightSoftTouched()) {
                    this.menuScreen = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void updatePlayer() {
        player.beginUpdate();
        // timer counts down one step per frame; invulnerable stays true while it is 0 or more. A burst
        // sets it to 20, giving 21 frames with invulnerable set.
        if (player.timer >= 0) {
            player.timer = player.timer - 1;
            player.invulnerable = true;
        } else {
            player.active = true;
            player.invulnerable = false;
        }
        if (player.action % 2 == 1 && player.frameIndex == player.hitEndFrame) {
            player.setAction(player.action - 1);
        }
        if (player.invulnerable && player.bombing) {
            // bombTimer is decremented before the test, so after a burst sets it to 20,
            // damageAllEnemies runs once, on the tenth frame.
            player.bombTimer = player.bombTimer - 1;
            if (player.cooldown >= 0) {
                int j = 5;
                if (player.bombTimer == 10) {
                    damageAllEnemies();
                }
                while (j > 0) {
                    // Five particles a frame, scattered over the whole screen, for as long as the
                    // bomb lasts.
                    spawnEffect((byte) 0, (byte) 0, MathUtil.randomBetween(0, screenWidth), MathUtil.randomBetween(0, screenHeight), 0, 0);
                    j--;
                }
            } else {
                player.bombing = false;
            }
        }
        // Position is fixed point with 8 fractional bits; fixedX >> 8 is pixels, so 5120 is 20 px.
        player.fixedX += player.velocityX;
        player.fixedY += player.velocityY;
        // Flight phases 2 and 3 are not clamped, so the player can leave through the top in phase 2.
        if (player.flightPhase != 2 && player.flightPhase != 3) {
            // Keep the player inside the collision bounds
            if (collider.player.leftEdge(collider.player.fixedX >> 8, 0) < 0 || collider.player.topEdge(collider.player.fixedY >> 8, 0) < 0 || collider.player.leftEdge(collider.player.fixedX >> 8, 0) + collider.player.getWidth(0) > collider.arena.width || collider.player.topEdge(collider.player.fixedY >> 8, 0) + collider.player.getHeight(0) > collider.arena.height) {
                // Nudges one pixel at a time until each edge is inside the collider bounds.
                while (collider.player.leftEdge(collider.player.fixedX >> 8, 0) < 0) {
                    collider.player.translate(1, 0);
                }
                while (collider.player.topEdge(collider.player.fixedY >> 8, 0) < 0) {
                    collider.player.translate(0, 1);
                }
                while (collider.player.leftEdge(collider.player.fixedX >> 8, 0) + collider.player.getWidth(0) > collider.arena.width) {
                    collider.player.translate(-1, 0);
                }
                while (collider.player.topEdge(collider.player.fixedY >> 8, 0) + collider.player.getHeight(0) > collider.arena.height) {
                    collider.player.translate(0, -1);
                }
            }
        }
        switch (player.flightPhase) {
            case 0:
                // Shifts bind looser than division, so the limit is (screenHeight / 5) << 2.
                // Height 320 gives 256: the entry flight ends once the top 4/5 of the screen is
                // reached.
                if (player.fixedY >> 8 <= screenHeight / 5 << 2) {
                    player.setAction(0);
                    player.stopMotion();
                    arena.scrolling = true;
                    player.flightPhase = 1;
                    break;
                }
                break;
            case 1:
                if (wasKeyPressed(8192) || wasKeyPressed(256)) {
                    player.velocityY = player.speed * MathUtil.sin(90);
                    // cooldown keeps the current tag for four more frames after the last input, and
                    // the countdown below spends it.
                    player.cooldown = 4;
                }
                if (wasKeyPressed(4096) || wasKeyPressed(4)) {
                    player.velocityY = player.speed * MathUtil.sin(-90);
                    player.cooldown = 4;
                }
                if (wasKeyPressed(32768) || wasKeyPressed(64)) {
                    player.velocityX = player.speed * MathUtil.cos(0);
                    player.cooldown = 4;
                    player.setAction(10);
                }
                if (wasKeyPressed(16384) || wasKeyPressed(16)) {
                    player.velocityX = player.speed * MathUtil.cos(180);
                    player.cooldown = 4;
                    player.setAction(4);
                }
                if (wasKeyReleased(8192) || wasKeyReleased(256) || isButtonReleased(0 + padDownOffset[0], 0 + centerY + padDownOffset[1])) {
                    player.stopMotion();
                    player.cooldown = 4;
                    if (!(player.action == 12 || player.action == 6)) {
                        player.setAction(0);
                    }
                }
                if (wasKeyReleased(4096) || wasKeyReleased(4) || isButtonReleased(0 + padUpOffset[0], 0 + centerY + padUpOffset[1])) {
                    player.stopMotion();
                    player.cooldown = 4;
                    if (!(player.action == 12 || player.action == 6)) {
                        player.setAction(0);
                    }
                }
                if (wasKeyReleased(32768) || wasKeyReleased(64) || isButtonReleased(0 + padRightOffset[0], 0 + centerY + padRightOffset[1])) {
                    player.stopMotion();
                    player.cooldown = 4;
                    player.setAction(14);
                }
                if (wasKeyReleased(16384) || wasKeyReleased(16) || isButtonReleased(0 + padLeftOffset[0], 0 + centerY + padLeftOffset[1])) {
                    player.stopMotion();
                    player.cooldown = 4;
                    player.setAction(8);
                }
                // Starts motion only when that axis is at rest, so a held direction does not reset
                // the speed each frame.
                if (isKeyHeld(8192) || isKeyHeld(256) || isButtonHeld(0 + padDownOffset[0], 0 + centerY + padDownOffset[1])) {
                    if (player.velocityY == 0) {
                        player.velocityY = player.speed * MathUtil.sin(90);
                    }
                    if (player.cooldown <= 0) {
                        player.setAction(0);
                    }
                }
                if (isKeyHeld(4096) || isKeyHeld(4) || isButtonHeld(0 + padUpOffset[0], 0 + centerY + padUpOffset[1])) {
                    if (player.velocityY == 0) {
                        player.velocityY = player.speed * MathUtil.sin(-90);
                    }
                    if (player.cooldown <= 0) {
                        player.setAction(2);
                    }
                }
                if (isKeyHeld(32768) || isKeyHeld(64) || isButtonHeld(0 + padRightOffset[0], 0 + centerY + padRightOffset[1])) {
                    if (player.velocityX == 0) {
                        player.velocityX = player.speed * MathUtil.cos(0);
                    }
                    if (player.cooldown <= 0) {
                        player.setAction(12);
                    }
                }
                if (isKeyHeld(16384) || isKeyHeld(16) || isButtonHeld(0 + padLeftOffset[0], 0 + centerY + padLeftOffset[1])) {
                    if (player.velocityX == 0) {
                        player.velocityX = player.speed * MathUtil.cos(180);
                    }
                    if (player.cooldown <= 0) {
                        player.setAction(6);
                    }
                }
                if (player.cooldown > 0 || !(player.action == 0 || player.action == 0 || player.action == 14 || player.action == 8)) {
                    player.cooldown = player.cooldown - 1;
                } else {
                    player.setAction(0);
                }
                spawnPatterns();
                // A burst needs at least one charge. The touch target sits 15 px left of the fire
                // offset and 30 px above it.
                if ((wasKeyPressed(1) || isButtonReleased(centerX + bombButtonOffset[0] - 15, 0 + screenHeight + bombButtonOffset[1] - 30)) && player.bombCount > 0) {
                    player.bombCount = player.bombCount - 1;
                    switch (playerIndex) {
                        case 0:
                            // playerIndex 0 sweeps effectTemplates[2] in from the right edge at -8 per
                            // frame. Index 1 drops effectTemplates[3] from the top at 8 per frame.
                            // effectTemplates[4] always appears at the center, with its state set to the
                            // player index.
                            this.effectTemplates[2].setAction(0);
                            this.effectTemplates[2].resetAnim();
                            this.effectTemplates[2].setPosition(screenWidth, centerY);
                            this.effectTemplates[2].velocityX = -8;
                            this.effectTemplates[4].setAction(0);
                            this.effectTemplates[4].resetAnim();
                            this.effectTemplates[4].setPosition(centerX, centerY);
                            break;
                        case 1:
                            this.effectTemplates[3].setAction(0);
                            this.effectTemplates[3].resetAnim();
                            this.effectTemplates[3].setPosition(centerX, 0);
                            this.effectTemplates[3].velocityY = 8;
                            this.effectTemplates[4].setAction(1);
                            this.effectTemplates[4].resetAnim();
                            this.effectTemplates[4].setPosition(centerX, centerY);
                            break;
                    }
                    this.bombStep = 0;
                    player.invulnerable = true;
                    player.bombing = true;
                    player.timer = 20;
                    player.bombTimer = 20;
                    // Player input is off while the burst plays.
                    this.inGame = false;
                    this.bombActive = true;
                }
                if (wasKeyPressed(65536) || isLeftSoftTouched()) {
                    // Open the pause menu
                    pauseRequested = true;
                    this.inGame = false;
                    this.menuEntries = pauseMenuEntries;
                    this.stepCounter = 0;
                    this.menuScreen = 0;
                    this.innerState = 0;
                    this.carouselX = centerX;
                    this.menuIndex = 0;
                    // Layout unit: the width of statusBarImages[5] divided by 3, as that image is
                    // treated as three tiles wide.
                    this.menuCellSize = statusBarImages[5].getWidth() / 3;
                    this.carouselRect[2] = 2;
                    // The pause board holds as many whole cells as fit in 120 px, centered, three
                    // cells up from the bottom. With 16 px cells: 7 columns, 112 px wide, x = (240
                    // - 112) / 2 = 64.
                    this.carouselRect[3] = 120 / this.menuCellSize;
                    this.carouselRect[0] = 0 + ((screenWidth - (this.carouselRect[3] * this.menuCellSize)) >> 1);
                    this.carouselRect[1] = 0 + (screenHeight - ((3 * this.menuCellSize) << 0));
                    // The grid of whole cells that fits the screen, centered. A 240 x 320 screen
                    // with 16 px cells gives 20 rows and 15 columns with zero offset, so textBoxWidth =
                    // 13 * 16 = 208.
                    this.menuRect[2] = screenHeight / this.menuCellSize;
                    this.menuRect[3] = screenWidth / this.menuCellSize;
                    this.menuRect[0] = 0 + ((screenWidth - (this.menuRect[3] * this.menuCellSize)) >> 1);
                    this.menuRect[1] = 0 + ((screenHeight - (this.menuRect[2] * this.menuCellSize)) >> 1);
                    this.textBoxX = this.menuRect[0] + 10;
                    this.textBoxY = this.menuRect[1] + (this.menuCellSize << 1);
                    this.textBoxWidth = (this.menuRect[3] - 2) * this.menuCellSize;
                    this.textBoxHeight = (this.menuRect[2] - 3) * this.menuCellSize;
                    this.menuTop = this.menuRect[1] + (this.menuCellSize >> 1);
                }
                break;
            case 2:
                playerLasers[0].visible = false;
                if (player.fixedY >> 8 <= 0) {
                    this.loadStep = 0;
                    phase = 9;
                    break;
                }
                break;
            case 3:
                int i = 0;
                while (i < 3) {
                    // Three particles a frame within one player size of the player's position.
                    spawnEffect((byte) 0, (byte) 0, (player.fixedX >> 8) + MathUtil.randomBetween(-player.width, player.width), (player.fixedY >> 8) + MathUtil.randomBetween(-player.height, player.height), 0, 0);
                    i++;
                }
                // The player blinks on the parity of shotCount, which counts the frames since death.
                player.countShot();
                if (player.shotCount % 2 == 0) {
                    player.active = false;
                } else {
                    player.active = true;
                }
                if (player.shotCount == 20) {
                    // On frame 20 scrolling stops and message 1 opens. From then on, any action
                    // key or a touch anywhere leaves for phase 2.
                    arena.scrolling = false;
                    showMessageBox(1);
                }
                if (player.shotCount > 20 && isMessageConfirmed(-1, screenWidth, screenHeight)) {
                    this.loadStep = 0;
                    phase = 2;
                    break;
                }
                break;
        }
        player.nextFrame();
    }

    private void updatePlayerShot(boolean checkHits, int i) {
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
                            checkShotHits(i);
                            return;
                        }
                        return;
                    }
                    case 3: {

                        // In state 3 the bullet is freed only when frame reaches frameCount() - 1.
                        // A one-frame animation is therefore freed on the first check.
                        if (this.bullets[i].frameIndex == this.bullets[i].frameCount() - 1) {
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
                        // State 1 counts spawnTimer down once per call. At 0 or below, the variant
                        // picks the launch angle and moves the bullet to state 2, so a timer of 3
                        // launches on the third call. A variant not listed stays in state 1 while
                        // its timer keeps falling.
                        this.bullets[i].spawnTimer--;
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
                            checkShotHits(i);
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
                        this.bullets[i].spawnTimer--;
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
                                    this.bullets[i].setAction(0);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int enemyIndex = 0; enemyIndex < this.liveEnemies.length; enemyIndex++) {
                                            if (this.liveEnemies[enemyIndex].state != 0 && (this.liveEnemies[enemyIndex].fixedX >> 8) <= (this.arena.width >> 1)) {
                                                aimShotAtEnemy(i, enemyIndex);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                }
                                case 1: {
                                    this.bullets[i].setAngle(270);
                                    this.bullets[i].setAction(0);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int enemyIndex = 0; enemyIndex < this.liveEnemies.length; enemyIndex++) {
                                            if (this.liveEnemies[enemyIndex].state != 0 && (this.liveEnemies[enemyIndex].fixedX >> 8) > (this.arena.width >> 1)) {
                                                aimShotAtEnemy(i, enemyIndex);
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
                            checkShotHits(i);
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
                        this.bullets[i].spawnTimer--;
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
                            checkShotHits(i);
                            return;
                        }
                        return;
                    }
                    case 3: {
                        if (this.bullets[i].frameIndex == this.bullets[i].frameCount() - 1) {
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
                        this.bullets[i].spawnTimer--;
                        if (this.bullets[i].spawnTimer <= 0) {
                            switch (this.bullets[i].variant) {
                                case 0:
                                    // This is the same fan as kind 6 in a different order. Each
                                    // launch then homes on the first live enemy on its side:
                                    // angles above 270 pick the right half and angles below 270
                                    // pick the left half. sendShotAtEnemy keeps sprite direction 0
                                    // rather than choosing one from the slope.
                                    this.bullets[i].setAngle(280);
                                    this.bullets[i].state = 2;
                                    if (checkHits) {
                                        for (int enemyIndex = 0; enemyIndex < this.liveEnemies.length; enemyIndex++) {
                                            if (this.liveEnemies[enemyIndex].state != 0 && (this.liveEnemies[enemyIndex].fixedX >> 8) > (this.arena.width >> 1)) {
                                                sendShotAtEnemy(i, enemyIndex);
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
                                        for (int enemyIndex = 0; enemyIndex < this.liveEnemies.length; enemyIndex++) {
                                            if (this.liveEnemies[enemyIndex].state != 0 && (this.liveEnemies[enemyIndex].fixedX >> 8) <= (this.arena.width >> 1)) {
                                                sendShotAtEnemy(i, enemyIndex);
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
                                        for (int enemyIndex = 0; enemyIndex < this.liveEnemies.length; enemyIndex++) {
                                            if (this.liveEnemies[enemyIndex].state != 0 && (this.liveEnemies[enemyIndex].fixedX >> 8) > (this.arena.width >> 1)) {
                                                sendShotAtEnemy(i, enemyIndex);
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
                                        for (int enemyIndex = 0; enemyIndex < this.liveEnemies.length; enemyIndex++) {
                                            if (this.liveEnemies[enemyIndex].state != 0 && (this.liveEnemies[enemyIndex].fixedX >> 8) <= (this.arena.width >> 1)) {
                                                sendShotAtEnemy(i, enemyIndex);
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
                                        for (int enemyIndex = 0; enemyIndex < this.liveEnemies.length; enemyIndex++) {
                                            if (this.liveEnemies[enemyIndex].state != 0 && (this.liveEnemies[enemyIndex].fixedX >> 8) > (this.arena.width >> 1)) {
                                                sendShotAtEnemy(i, enemyIndex);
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
                                        for (int enemyIndex = 0; enemyIndex < this.liveEnemies.length; enemyIndex++) {
                                            if (this.liveEnemies[enemyIndex].state != 0 && (this.liveEnemies[enemyIndex].fixedX >> 8) <= (this.arena.width >> 1)) {
                                                sendShotAtEnemy(i, enemyIndex);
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
                            checkShotHits(i);
                            return;
                        }
                        return;
                    case 3:
                        if (this.bullets[i].frameIndex == this.bullets[i].frameCount() - 1) {
                            this.bullets[i].state = 0;
                            this.bullets[i].active = false;
                        }
                        return;
                    default:
                        return;

                }

        }
    }

    private void updatePlayerShots() {
        for (int i = this.bullets.length - 1; i >= 0; i--) {
            // A bullet in a non-zero state that still intersects the collider is stepped. Every
            // other bullet is set to state 0 and inactive, which frees one as soon as it leaves
            // the collider. The loop runs from the last index down.
            if (this.bullets[i].state != 0 && this.collider.intersects(this.bullets[i].fixedX >> 8, this.bullets[i].fixedY >> 8, this.bullets[i].width, this.bullets[i].height, this.bullets[i].height)) {
                this.bullets[i].beginUpdate();
                this.bullets[i].move();
                this.bullets[i].nextFrame();
                // The shot logic runs after the bullet's own per-frame calls, so its state checks and
                // hit tests see what those calls leave behind.
                updatePlayerShot(true, i);

            } else {
                this.bullets[i].state = 0;
                this.bullets[i].active = false;

            }

        }
    }

    private void aimShotAtEnemy(int shotIndex, int enemyIndex) {
        this.bullets[shotIndex].target = enemyIndex;
        // The step from MathUtil.directionTo works on the fixed-point positions. It is multiplied
        // by the bullet's direction field before translate. The target recorded above is the one
        // the y comparison below reads.
        int[] step = MathUtil.directionTo(this.bullets[shotIndex].fixedX, this.bullets[shotIndex].fixedY, this.liveEnemies[enemyIndex].fixedX, this.liveEnemies[enemyIndex].fixedY);
        this.bullets[shotIndex].setVelocity(this.bullets[shotIndex].speed * step[0], this.bullets[shotIndex].speed * step[1]);
        if (this.bullets[shotIndex].velocityX == 0) {
            this.bullets[shotIndex].velocityX = 1;
        }
        // sprite direction is chosen from the path slope, scaled by 256
        int slope = (this.bullets[shotIndex].velocityY * 256) / this.bullets[shotIndex].velocityX;
        int facing = 0;
        if (this.bullets[shotIndex].fixedY > this.liveEnemies[this.bullets[shotIndex].target].fixedY) {
            // These bands apply when the bullet's fixedY is greater than the target's. Any slope
            // no band catches leaves direction 0. An exact slope of 0 also gives 0 in this branch,
            // while the other branch maps it to 2.
            if (slope < -1207 && slope > 394) {
                facing = 0;
            } else if (slope >= -1207 && slope <= -166) {
                facing = 1;
            } else if (slope >= 54 && slope <= 394) {
                facing = 7;
            } else if (slope > 0 && slope < 54) {
                facing = 6;
            } else if (slope < 0 && slope > -166) {
                facing = 2;
            }
        } else if (this.bullets[shotIndex].fixedY <= this.liveEnemies[this.bullets[shotIndex].target].fixedY) {
            // Here the bullet's fixedY is at or below the target's, and the bands map to
            // directions 2 through 6. Slopes above 394 or below -1207 give direction 4.
            if (slope >= 0 && slope < 54) {
                facing = 2;
            } else if (slope >= 54 && slope <= 394) {
                facing = 3;
            } else if (slope > 394 || slope < -1207) {
                facing = 4;
            } else if (slope >= -1207 && slope <= -166) {
                facing = 5;
            } else if (slope > -166 && slope <= 0) {
                facing = 6;
            }
        }
        this.bullets[shotIndex].setAction(facing);
    }

    private void sendShotAtEnemy(int shotIndex, int enemyIndex) {
        this.bullets[shotIndex].target = enemyIndex;
        int[] step = MathUtil.directionTo(this.bullets[shotIndex].fixedX, this.bullets[shotIndex].fixedY, this.liveEnemies[enemyIndex].fixedX, this.liveEnemies[enemyIndex].fixedY);
        this.bullets[shotIndex].setVelocity(this.bullets[shotIndex].speed * step[0], this.bullets[shotIndex].speed * step[1]);
        // This range guard matches aimShotAtEnemy, although nothing in this method divides by
        // range.
        if (this.bullets[shotIndex].velocityX == 0) {
            this.bullets[shotIndex].velocityX = 1;
        }
        this.bullets[shotIndex].setAction(0);
    }

    private void checkShotHits(int i) {
        for (int enemyIndex = this.liveEnemies.length - 1; enemyIndex >= 0; enemyIndex--) {
            if (this.liveEnemies[enemyIndex].active) {
                // A grouped enemy is hit only through its members in subEnemies, and the enemy
                // itself is never tested. If hasSubEnemies is set but hasChildren is not, nothing is tested.
                // An ungrouped enemy in state 6 is skipped.
                if (this.liveEnemies[enemyIndex].hasSubEnemies) {
                    if (this.liveEnemies[enemyIndex].hasChildren) {
                        for (int child = 0; child < this.liveEnemies[enemyIndex].childIndices.length; child++) {
                            int member = this.liveEnemies[enemyIndex].childIndices[child];
                            // The scan does not stop after a hit. One bullet can damage several
                            // members and enemies in a single call, even after finishShotHit
                            // has moved it out of state 2.
                            if (this.subEnemies[member].active && this.bullets[i].collidesWith(this.subEnemies[member], this.subEnemies[member].fixedX >> 8, this.subEnemies[member].fixedY >> 8, 1, this.bullets[i].fixedX >> 8, this.bullets[i].fixedY >> 8, 1, 1)) {
                                // shotScore adds the bullet's score field, while the target
                                // loses the bullet's attack field. The two values are separate.
                                this.shotScore += this.bullets[i].score;
                                this.subEnemies[member].takeDamage(this.bullets[i].attack);
                                finishShotHit(i);
                                if (this.subEnemies[member].health <= 0) {
                                    this.subEnemies[member].active = false;
                                    this.subEnemies[member].state = 3;
                                    spawnEffect((byte) 0, (byte) this.subEnemies[member].explosionType, this.subEnemies[member].fixedX >> 8, this.subEnemies[member].fixedY >> 8, 0, 0);
                                    // grouped ends false only when every member is in state 3. The
                                    // first member not in state 3 sets it true and ends this scan; a
                                    // type 6 enemy enters state 2 once the scan passes the last one.
                                    for (int sibling = 0; sibling < this.liveEnemies[enemyIndex].childIndices.length; sibling++) {
                                        if (this.subEnemies[this.liveEnemies[enemyIndex].childIndices[sibling]].state != 3) {
                                            this.liveEnemies[enemyIndex].hasSubEnemies = true;
                                            break;
                                        } else {
                                            if (this.liveEnemies[enemyIndex].actionType == 6 && sibling == this.liveEnemies[enemyIndex].childIndices.length - 1) {
                                                this.liveEnemies[enemyIndex].advance();
                                                this.liveEnemies[enemyIndex].state = 2;
                                            }

                                            this.liveEnemies[enemyIndex].hasSubEnemies = false;
                                        }
                                    }
                                }

                            }

                        }

                    }
                } else if (this.liveEnemies[enemyIndex].state != 6) {
                    if (this.bullets[i].collidesWith(this.liveEnemies[enemyIndex], this.liveEnemies[enemyIndex].fixedX >> 8, this.liveEnemies[enemyIndex].fixedY >> 8, 1, this.bullets[i].fixedX >> 8, this.bullets[i].fixedY >> 8, 1, 1)) {
                        this.shotScore += this.bullets[i].score;
                        this.liveEnemies[enemyIndex].takeDamage(this.bullets[i].attack);
                        finishShotHit(i);
                        if (this.liveEnemies[enemyIndex].currentHealth <= 0) {
                            onEnemyKilled(enemyIndex);

                        }
                        switch (this.liveEnemies[enemyIndex].typeId) {
                            case ID_BOSS0:
                            case ID_BOSS1:
                            case ID_BOSS2:
                            case ID_BOSS3:
                                // For types 38 to 41, a hit on an even action bumps it to odd and
                                // copies frameIndex into hitEndFrame. A later hit sees the odd action
                                // and skips this, so action 2 becomes 3 once.
                                if (this.liveEnemies[enemyIndex].action % 2 == 0) {
                                    this.liveEnemies[enemyIndex].setAction(this.liveEnemies[enemyIndex].action + 1);
                                    this.liveEnemies[enemyIndex].hitEndFrame = this.liveEnemies[enemyIndex].frameIndex;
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

    private void finishShotHit(int i) {
        // Kinds 0, 1, 4 and 5 stop in place and enter state 3, where updatePlayerShot frees them on
        // their last animation frame. Kind 1 uses action 9 and the others use 1. Kinds 2, 3, 6
        // and 7 call spawnEffect at the hit point and are freed at once. Any other kind is left
        // unchanged.
        switch (this.bullets[i].kind) {
            case 0:
                this.bullets[i].state = 3;
                this.bullets[i].clearVelocity();
                this.bullets[i].setAction(1);
                return;
            case 1:
                this.bullets[i].state = 3;
                this.bullets[i].clearVelocity();
                this.bullets[i].setAction(9);
                return;
            case 2:
            case 3:
            case 6:
            case 7:
                spawnEffect((byte) 0, (byte) 0, this.bullets[i].fixedX >> 8, this.bullets[i].fixedY >> 8, 0, 0);
                this.bullets[i].active = false;
                this.bullets[i].state = 0;

                return;
            case 4:
                this.bullets[i].state = 3;
                this.bullets[i].clearVelocity();
                this.bullets[i].setAction(1);

                return;
            case 5:
                this.bullets[i].state = 3;
                this.bullets[i].clearVelocity();
                this.bullets[i].setAction(1);


                return;
            default:
                return;

        }
    }

    private void checkLaserHits() {
        for (int i = 0; i < this.playerLasers.length; i++) {
            // Only entries in state 2 that are
            // visible are tested against enemies.
            switch (this.playerLasers[i].state) {
                case 2:

                    if (this.playerLasers[i].visible) {
                        for (int enemyIndex = this.liveEnemies.length - 1; enemyIndex >= 0; enemyIndex--) {
                            if (this.liveEnemies[enemyIndex].active) {
                                if (this.liveEnemies[enemyIndex].hasSubEnemies) {

                                    for (int child = 0; child < this.liveEnemies[enemyIndex].childIndices.length; child++) {
                                        int member = this.liveEnemies[enemyIndex].childIndices[child];
                                        // As in checkShotHits, this scan tests only members that
                                        // are still alive.
                                        if (this.subEnemies[member].active) {
                                            if (this.subEnemies[member].overlaps(this.subEnemies[member].fixedX >> 8, this.subEnemies[member].fixedY >> 8, this.playerLasers[i].xFixed >> 8, this.playerLasers[i].yFixed >> 8, this.playerLasers[i].width, this.playerLasers[i].height)) {
                                                // A hit pins yFixed to the target's fixedY and sets
                                                // height to the pixel gap to the player less 10.
                                                // With player fixedY 51200 (200 px) and target
                                                // fixedY 25600 (100 px), height becomes 90. The scan
                                                // continues after the state becomes 3, so later targets are
                                                // tested against the new yFixed and height.
                                                this.shotScore += this.playerLasers[i].score;
                                                this.subEnemies[member].takeDamage(this.playerLasers[i].attack);
                                                this.playerLasers[i].yFixed = this.subEnemies[member].fixedY;
                                                this.playerLasers[i].height = ((player.fixedY - this.subEnemies[member].fixedY) >> 8) - 10;
                                                this.playerLasers[i].state = 3;
                                                if (this.subEnemies[member].health <= 0) {
                                                    this.subEnemies[member].active = false;
                                                    this.subEnemies[member].state = 3;
                                                    spawnEffect((byte) 0, (byte) this.subEnemies[member].explosionType, this.subEnemies[member].fixedX >> 8, this.subEnemies[member].fixedY >> 8, 0, 0);
                                                    for (int sibling = 0; sibling < this.liveEnemies[enemyIndex].childIndices.length; sibling++) {
                                                        if (this.subEnemies[this.liveEnemies[enemyIndex].childIndices[sibling]].state != 3) {
                                                            this.liveEnemies[enemyIndex].hasSubEnemies = true;
                                                            break;
                                                        } else {
                                                            if (this.liveEnemies[enemyIndex].actionType == 6 && sibling == this.liveEnemies[enemyIndex].childIndices.length - 1) {
                                                                this.liveEnemies[enemyIndex].advance();
                                                                this.liveEnemies[enemyIndex].state = 2;
                                                            }

                                                            this.liveEnemies[enemyIndex].hasSubEnemies = false;
                                                        }
                                                    }
                                                }

                                            }

                                        }

                                    }

                                } else if (this.liveEnemies[enemyIndex].active && this.liveEnemies[enemyIndex].state != 6) {
                                    if (this.liveEnemies[enemyIndex].overlaps(this.liveEnemies[enemyIndex].fixedX >> 8, this.liveEnemies[enemyIndex].fixedY >> 8, this.playerLasers[i].xFixed >> 8, this.playerLasers[i].yFixed >> 8, this.playerLasers[i].width, this.playerLasers[i].height)) {
                                        this.shotScore += this.playerLasers[i].score;
                                        this.liveEnemies[enemyIndex].takeDamage(this.playerLasers[i].attack);
                                        this.playerLasers[i].yFixed = this.liveEnemies[enemyIndex].fixedY;
                                        this.playerLasers[i].height = ((player.fixedY - this.liveEnemies[enemyIndex].fixedY) >> 8) - 10;
                                        this.playerLasers[i].state = 3;
                                        if (this.liveEnemies[enemyIndex].currentHealth <= 0) {
                                            onEnemyKilled(enemyIndex);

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
        // A killed group clears every member directly, without the per-member spawnEffect calls
        // that single member deaths get.
        if (this.liveEnemies[i].hasChildren) {
            for (int child = 0; child < this.liveEnemies[i].childIndices.length; child++) {
                this.subEnemies[this.liveEnemies[i].childIndices[child]].state = 0;
                this.subEnemies[this.liveEnemies[i].childIndices[child]].active = false;

            }

        }
        // Types 38 to 41 stay alive. They get a new mode, direction 135 or 45, counter 0 and
        // state 6, which every hit test skips. All other types are freed and call spawnEffect
        // with their kind at their pixel position.
        switch (this.liveEnemies[i].typeId) {
            case ID_BOSS0:
                this.liveEnemies[i].setAction(10);
                this.liveEnemies[i].setAngle(135);
                this.liveEnemies[i].timer = 0;
                this.liveEnemies[i].state = 6;
                break;
            case ID_BOSS1:
                this.liveEnemies[i].setAction(0);
                this.liveEnemies[i].setAngle(45);
                this.liveEnemies[i].timer = 0;
                this.liveEnemies[i].state = 6;
                break;
            case ID_BOSS2:
                this.liveEnemies[i].setAction(0);
                this.liveEnemies[i].setAngle(135);
                this.liveEnemies[i].timer = 0;
                this.liveEnemies[i].state = 6;
                break;
            case ID_BOSS3:
                this.liveEnemies[i].setAction(0);
                this.liveEnemies[i].setAngle(45);
                this.liveEnemies[i].timer = 0;
                this.liveEnemies[i].state = 6;
                break;
            default:
                this.liveEnemies[i].state = 0;
                this.liveEnemies[i].active = false;
                spawnEffect((byte) 0, (byte) this.liveEnemies[i].explosionType, this.liveEnemies[i].fixedX >> 8, this.liveEnemies[i].fixedY >> 8, 0, 0);
                break;
        }
        // This runs once per kill, including types 38 to 41, because their state 6 keeps them from
        // being hit again.
        this.killCount++;
        this.killScore += this.liveEnemies[i].score;
        // A dropItem of -1 means no drop. Otherwise a roll from MathUtil.randomBetween(0, 1000)
        // must fall below dropChance, so a larger dropChance drops more often.
        if (this.liveEnemies[i].dropItem != -1) {
            if (MathUtil.randomBetween(0, 1000) < this.liveEnemies[i].dropChance) {
                spawnBonus(this.liveEnemies[i].dropItem, this.liveEnemies[i].fixedX >> 8, this.liveEnemies[i].fixedY >> 8);
            }

        }

    }

    /**
     * Positions are 8-bit fixed point, so fixedX >> 8 is the pixel; 2560 is pixel 10. Pools are
     * scanned for a free slot, and a spawn is dropped silently when its pool is full.
     */

    private void bounceHorizontal(final int index) {
        if (liveEnemies[index].state != 1 && liveEnemies[index].state != 6) {
            // Reverses at half a width from either screen edge, and units in state 1 or 6 are left
            // alone. This uses screenWidth, while steerWithinBounds uses arena.width.
            if (liveEnemies[index].fixedX >> 8 >= screenWidth - (liveEnemies[index].width >> 1)) {
                liveEnemies[index].setAngle(180);
            }
            if (liveEnemies[index].fixedX >> 8 <= 0 + (liveEnemies[index].width >> 1)) {
                liveEnemies[index].setAngle(0);
            }
        }
    }

    private void steerWithinBounds(final int index) {
        if (liveEnemies[index].state != 1 && liveEnemies[index].state != 6) {
            // Every 50th tick, a unit at least half its height below the top gets a random heading
            // of 90 times 0–3 plus 30 or 60, for example 90·1 + 30·2 = 150. No clamping is done on
            // those ticks.
            if (liveEnemies[index].counter % 50 == 0) {
                if (liveEnemies[index].fixedY >> 8 >= 0 + (liveEnemies[index].height >> 1)) {
                    liveEnemies[index].setAngle(90 * MathUtil.randomBetween(0, 3) + 30 * MathUtil.randomBetween(1, 2));
                    return;
                }
            } else {
                // On the other ticks the unit is stepped back inside one step at a time, with its
                // velocity turned inward.
                if ((liveEnemies[index].fixedX >> 8) - (liveEnemies[index].width >> 1) <= 0) {
                    while ((liveEnemies[index].fixedX >> 8) - (liveEnemies[index].width >> 1) <= 0) {
                        if (liveEnemies[index].velocityX < 0) {
                            liveEnemies[index].setVelocity(-liveEnemies[index].velocityX, liveEnemies[index].velocityY);
                        }
                        liveEnemies[index].translate(1, 0);
                    }
                }
                if ((liveEnemies[index].fixedY >> 8) - (liveEnemies[index].height >> 1) <= 0) {
                    while ((liveEnemies[index].fixedY >> 8) - (liveEnemies[index].height >> 1) <= 0) {
                        if (liveEnemies[index].velocityY < 0) {
                            liveEnemies[index].setVelocity(liveEnemies[index].velocityX, -liveEnemies[index].velocityY);
                        }
                        liveEnemies[index].translate(0, 1);
                    }
                }
                if ((liveEnemies[index].fixedX >> 8) + (liveEnemies[index].width >> 1) >= arena.width) {
                    while ((liveEnemies[index].fixedX >> 8) + (liveEnemies[index].width >> 1) >= arena.width) {
                        if (liveEnemies[index].velocityX > 0) {
                            liveEnemies[index].setVelocity(-liveEnemies[index].velocityX, liveEnemies[index].velocityY);
                        }
                        liveEnemies[index].translate(-1, 0);
                    }
                }
                // The lower limit is half the arena height, so these units stay in the upper half.
                if ((liveEnemies[index].fixedY >> 8) + (liveEnemies[index].height >> 1) >= arena.height >> 1) {
                    while ((liveEnemies[index].fixedY >> 8) + (liveEnemies[index].height >> 1) >= arena.height >> 1) {
                        if (liveEnemies[index].velocityY > 0) {
                            liveEnemies[index].setVelocity(liveEnemies[index].velocityX, -liveEnemies[index].velocityY);
                        }
                        liveEnemies[index].translate(0, -1);
                    }
                }
            }
        }
    }

    private void startBossAttack(int index, final byte kind, final byte action, final int attackIndex, final int attackCount) {
        liveEnemies[index].state = 4;
        liveEnemies[index].setAction(action);
        liveEnemies[index].frameIndex = 0;
        liveEnemies[index].attackIndex = attackIndex;
        liveEnemies[index].attacksLeft = attackCount;
    }

    private void updateUnits() {
        for (int i = subEnemies.length - 1; i >= 0; i--) {
            switch (subEnemies[i].state) {
                case 1:
                    subEnemies[i].attackTimer++;
                    // ownerIndex is read as the index of the owning enemy in liveEnemies, and subIndex as the
                    // index into that enemy's subOffsetX and subOffsetY tables.
                    int ownerIndex = subEnemies[i].ownerIndex;
                    int k;
                    (subEnemies[i]).fixedX = (liveEnemies[ownerIndex].fixedX >> 8) + liveEnemies[ownerIndex].subOffsetX[subEnemies[i].subIndex] << 8;
                    (subEnemies[i]).fixedY = (liveEnemies[ownerIndex].fixedY >> 8) + liveEnemies[ownerIndex].subOffsetY[subEnemies[i].subIndex] << 8;
                    subEnemies[i].nextFrame();
                    if (subEnemies[i].continuousFire) {
                        for (k = 0; k < 1; k++) {
                            // fireInterval must not be zero, or the modulo throws
                            // ArithmeticException. With 20 the volley fires when attackTimer is
                            // 20, 40, 60 and so on.
                            if ((subEnemies[i]).attackTimer % (subEnemies[i]).fireInterval == 0) {
                                fireUnitVolley((subEnemies[i]).bulletType, (subEnemies[i]).fireBarrage, (subEnemies[i]).fixedX, (subEnemies[i]).fixedY);
                            }
                        }
                    } else {
                        // Fires once at each tick listed in burstTimes, using the pattern at the
                        // same position in burstBarrages, so burstBarrages must be at least as
                        // long as equipment.
                        for (k = 0; k < (subEnemies[i]).burstTimes.length; k++) {
                            if ((subEnemies[i]).attackTimer == (subEnemies[i]).burstTimes[k]) {
                                fireUnitVolley((subEnemies[i]).bulletType, (subEnemies[i]).burstBarrages[k], (subEnemies[i]).fixedX, (subEnemies[i]).fixedY);
                            }
                        }
                    }
                    if ((subEnemies[i]).actionType == 2) {
                        // The keypad codes map to faceDirection indices clockwise from up: 2→0, 3→1,
                        // 6→2, 9→3, 8→4, 7→5, 4→6, 1→7. 5 is never returned, so default does
                        // nothing.
                        switch (computeDirection((player.fixedX >> 8) - (liveEnemies[ownerIndex].fixedX >> 8), (player.fixedY >> 8) - (liveEnemies[ownerIndex].fixedY >> 8))) {
                            case 1:
                                subEnemies[i].faceDirection(7);
                                break;
                            case 2:
                                subEnemies[i].faceDirection(0);
                                break;
                            case 3:
                                subEnemies[i].faceDirection(1);
                                break;
                            case 4:
                                subEnemies[i].faceDirection(6);
                                break;
                            case 6:
                                subEnemies[i].faceDirection(2);
                                break;
                            case 7:
                                subEnemies[i].faceDirection(5);
                                break;
                            case 8:
                                subEnemies[i].faceDirection(4);
                                break;
                            case 9:
                                subEnemies[i].faceDirection(3);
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
    private void fireUnitVolley(final short weaponType, final short pattern, int spawnX, int spawnY) {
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
        for (int i = enemyBullets.length - 1; i >= 0; i--) {
            if (enemyBullets[i].state == 0) {
                enemyBullets[i].copyFrom(bulletTemplates[templateIndex]);
                enemyBullets[i].kind = bulletTemplates[templateIndex].kind;
                enemyBullets[i].spriteIndex = bulletTemplates[templateIndex].spriteIndex;
                enemyBullets[i].setPosition(x, y);
                enemyBullets[i].setVelocity(bulletTemplates[templateIndex].speed * MathUtil.cos(angle), bulletTemplates[templateIndex].speed * MathUtil.sin(angle));
                enemyBullets[i].setAction(0);
                enemyBullets[i].state = 2;
                enemyBullets[i].active = true;
                break;
            }
        }
    }

    private void spawnBulletVector(final short templateIndex, final byte kind, final int x, final int y, final int dX, final int dY) {
        for (int i = enemyBullets.length - 1; i >= 0; i--) {
            if (enemyBullets[i].state == 0) {
                enemyBullets[i].copyFrom(bulletTemplates[templateIndex]);
                enemyBullets[i].kind = bulletTemplates[templateIndex].kind;
                enemyBullets[i].spriteIndex = bulletTemplates[templateIndex].spriteIndex;
                enemyBullets[i].setPosition(x, y);
                enemyBullets[i].setVelocity(bulletTemplates[templateIndex].speed * dX, bulletTemplates[templateIndex].speed * dY);
                enemyBullets[i].setAction(0);
                enemyBullets[i].state = 2;
                enemyBullets[i].active = true;
                break;
            }
        }
    }

    private void updateBullets() {
        for (int i = enemyBullets.length - 1; i >= 0; i--) {
            // A bullet is kept only while collider.intersects accepts its box. Otherwise the slot is
            // reset to free, as is every empty slot.
            if (enemyBullets[i].state != 0 && collider.intersects(enemyBullets[i].fixedX >> 8, enemyBullets[i].fixedY >> 8, enemyBullets[i].width, enemyBullets[i].height, 0)) {
                switch (enemyBullets[i].state) {
                    case 2:
                        enemyBullets[i].move();
                        enemyBullets[i].nextFrame();
                        // Hits are ignored while player.invulnerable is set; updateEffects clears it
                        // when the type 2, templateIndex 2 effect ends.
                        if (player.active && !player.invulnerable && enemyBullets[i].collidesWith(player, player.fixedX >> 8, player.fixedY >> 8, 1, enemyBullets[i].fixedX >> 8, enemyBullets[i].fixedY >> 8, 1, 1)) {
                            // While shielded, damage drains shieldHealth instead of health. Once it
                            // reaches zero, the shield effect whose slot spawnEffect stored in
                            // player.shieldSlot is freed.
                            if (player.shielded) {
                                shieldHealth -= enemyBullets[i].attack;
                                if (shieldHealth <= 0) {
                                    effectPool[player.shieldSlot].slotState = 0;
                                    (effectPool[player.shieldSlot]).active = false;
                                    player.shielded = false;
                                }
                            } else {
                                player.takeDamage(enemyBullets[i].attack);
                            }
                            startPlayerHitAction();
                            enemyBullets[i].active = false;
                            enemyBullets[i].state = 0;
                            if (player.health <= 0) {
                                player.flightPhase = 3;
                                playerLasers[0].visible = false;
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
            enemyBullets[i].state = 0;
            enemyBullets[i].active = false;
        }
    }

    /**
     * Claims the highest free beam slot (state 0) and marks it active with state 2. enemyIndex is kept as
     * the liveEnemies index the beam follows, offsetX and offsetY as fixed-point x and y offsets from
     * it, and lifetime as the lifetime in frames. Nothing spawns when no slot is free.
     */
    private void spawnEnemyLaser(final short groupIndex, final int enemyIndex, final int offsetX, final int offsetY, final int lifetime) {
        for (int i = enemyLasers.length - 1; i >= 0; i--) {
            if ((enemyLasers[i]).state == 0) {
                // Take the look of the beam from the first template
                HpBar beam = enemyLasers[i];
                HpBar template = enemyLaserTemplates[0];
                beam.flagged = template.flagged;
                // A fresh colour array, so later changes to this beam's rgb do not reach the
                // template.
                beam.colors = new int[3];
                beam.colors[0] = template.colors[0];
                beam.colors[1] = template.colors[1];
                beam.colors[2] = template.colors[2];
                beam.width = template.width;
                beam.frames = template.frames;
                beam.attack = template.attack;
                beam.score = template.score;
                beam.animated = template.animated;
                beam.shotSpeed = template.shotSpeed;
                beam.frameIndex = 0;
                beam.lifetime = 0;
                enemyLasers[i].enemyIndex = enemyIndex;
                enemyLasers[i].offsetX = offsetX;
                enemyLasers[i].offsetY = offsetY;
                enemyLasers[i].lifetime = lifetime;
                enemyLasers[i].state = 2;
                enemyLasers[i].visible = true;
                break;
            }
        }
    }

    private void updateEnemyLasers() {
        for (int i = 0; i < enemyLasers.length; i++) {
            switch (enemyLasers[i].state) {
                case 2:
                    enemyLasers[i].lifetime--;
                    // width << 7 is half the width in fixed point, which centres the beam on its
                    // anchor: width 16 gives 2048, that is 8 pixels.
                    enemyLasers[i].xFixed = (liveEnemies[enemyLasers[i].enemyIndex].fixedX) + enemyLasers[i].offsetX - (enemyLasers[i].width << 7);
                    enemyLasers[i].yFixed = (liveEnemies[enemyLasers[i].enemyIndex].fixedY) + enemyLasers[i].offsetY;
                    // Height is reset to the full screen every frame before the hit test, so a cut
                    // made on an earlier frame never carries over.
                    enemyLasers[i].height = screenHeight;
                    if (!player.invulnerable && player.overlaps(player.fixedX >> 8, player.fixedY >> 8, enemyLasers[i].xFixed >> 8, enemyLasers[i].yFixed >> 8, enemyLasers[i].width, enemyLasers[i].height)) {
                        // Damage comes from attack copied from template 0, not from an
                        // argument of spawnEnemyLaser.
                        player.takeDamage(enemyLasers[i].attack);
                        // Cut the beam off where it meets the player
                        enemyLasers[i].height = player.fixedY - ((liveEnemies[enemyLasers[i].enemyIndex].fixedY) + enemyLasers[i].offsetY) >> 8;
                        startPlayerHitAction();
                        // Same death sequence as in updateBullets; keep the two in step.
                        if (player.health <= 0) {
                            player.flightPhase = 3;
                            playerLasers[0].visible = false;
                            player.shotCount = 0;
                            player.setDirection(90);
                        }
                    }
                    // The lifetime counts down once per frame; at zero the slot is freed for
                    // spawnEnemyLaser.
                    if (enemyLasers[i].lifetime <= 0) {
                        enemyLasers[i].state = 0;
                        enemyLasers[i].visible = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void startPlayerHitAction() {
        // Acts only when the action is even: it moves to the next odd action and sets
        // hitEndFrame to its last frame. An odd action is left as it is.
        if (player.action % 2 == 0) {
            player.setAction(player.action + 1);
            player.hitEndFrame = player.frameCount() - 1;
        }
    }

    private void spawnEffect(final byte effectIndex, final byte kind, int x, int y, final int dX, final int dY) {
        for (int i = effectPool.length - 1; i >= 0; i--) {
            if (!(effectPool[i].slotState == 0)) {
            } else {
                effectPool[i].copyFrom(effectTemplates[effectIndex]);
                // endMode selects the branch in updateEffects: 0 ends on the last animation frame,
                // 1 when counter runs out, and 2 is the timed effect.
                effectPool[i].endMode = (byte) effectTemplates[effectIndex].endMode;
                effectPool[i].templateIndex = effectTemplates[effectIndex].templateIndex;
                effectPool[i].spriteIndex = effectTemplates[effectIndex].spriteIndex;
                effectPool[i].setAction(kind);
                effectPool[i].slotState = 1;
                effectPool[i].active = true;
                effectPool[i].setPosition(x, y);
                effectPool[i].frameIndex = 0;
                effectPool[i].velocityX = 0;
                effectPool[i].velocityY = 0;
                // counter starts at 0, so a type 1 effect is freed on its first update unless the
                // caller sets counter after spawning.
                effectPool[i].counter = 0;
                // Remembers the effect 1 slot so updateBullets can free it when the shield breaks.
                if (effectIndex == 1) {
                    player.shieldSlot = i;
                }
                break;
            }
        }
    }

    private void updateEffects() {
        for (int i = effectPool.length - 1; i >= 0; i--) {
            switch (effectPool[i].endMode) {
                case 0:
                    switch (effectPool[i].slotState) {
                        case 1:
                            // The slot is freed on the last frame, but that frame still gets one
                            // update.
                            if (effectPool[i].frameIndex == effectPool[i].frameCount() - 1) {
                                effectPool[i].slotState = 0;
                                effectPool[i].active = false;
                            }
                            effectPool[i].nextFrame();
                            break;
                    }
                    break;
                case 1:
                    switch (effectPool[i].slotState) {
                        case 1:
                            effectPool[i].counter--;
                            if (effectPool[i].counter <= 0) {
                                effectPool[i].slotState = 0;
                                effectPool[i].active = false;
                            } else {
                                effectPool[i].nextFrame();
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (effectPool[i].slotState) {
                        case 1:
                            effectPool[i].counter--;
                            effectPool[i].nextFrame();
                            if (effectPool[i].templateIndex == 1) {
                                effectPool[i].setPosition(player.fixedX >> 8, (player.fixedY >> 8) - 24);
                            }
                            if (effectPool[i].templateIndex == 2) {
                                effectPool[i].move();
                                // At counter 19 every in-flight bullet becomes a spark, and at 10
                                // every active enemy takes 100 damage. On each frame until counter
                                // goes negative, five kind 0 effects are scattered around the
                                // effect, 100 pixels lower.
                                if (effectPool[i].counter == 19) {
                                    explodeBullets();
                                } else if (effectPool[i].counter == 10) {
                                    damageAllEnemies();
                                }
                                if (effectPool[i].counter >= 0) {
                                    for (int j = 0; j < 5; j++) {
                                        // New effects take slots from the pool being walked, so
                                        // one placed below i is updated this frame and one above
                                        // it is not; a full pool drops them.
                                        spawnEffect((byte) 0, (byte) 0, effectPool[i].positionX + MathUtil.randomBetween(-effectPool[i].cachedWidth >> 1, effectPool[i].cachedWidth >> 1), 100 + effectPool[i].positionY + MathUtil.randomBetween(-effectPool[i].cachedHeight >> 1, effectPool[i].cachedHeight >> 1), 0, 0);
                                    }
                                } else {
                                    effectPool[i].slotState = 0;
                                    effectPool[i].active = false;
                                    // Ending the effect lets bullets and beams hit the player
                                    // again.
                                    player.invulnerable = false;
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
        for (int i = 0; i < enemyBullets.length; i++) {
            if (enemyBullets[i].state == 2) {
                enemyBullets[i].state = 0;
                enemyBullets[i].active = false;
                spawnBonus((short) 1, enemyBullets[i].fixedX >> 8, enemyBullets[i].fixedY >> 8);
            }
        }
    }

    private void damageAllEnemies() {
        for (int i = 0; i < liveEnemies.length; i++) {
            if (liveEnemies[i].active) {
                // For an enemy with sub-enemies (hasChildren) the damage goes to the units listed in childIndices
                // instead of to the enemy itself.
                if (liveEnemies[i].hasSubEnemies && liveEnemies[i].hasChildren) {
                    for (int j = 0; j < liveEnemies[i].childIndices.length; j++) {
                        int unitIndex = liveEnemies[i].childIndices[j];
                        subEnemies[unitIndex].takeDamage(100);
                        if (subEnemies[unitIndex].active && subEnemies[unitIndex].health <= 0) {
                            subEnemies[unitIndex].active = false;
                            subEnemies[unitIndex].state = 3;
                            spawnEffect((byte) 0, (byte) subEnemies[unitIndex].explosionType, subEnemies[unitIndex].fixedX >> 8, subEnemies[unitIndex].fixedY >> 8, 0, 0);
                            // hasChildren ends true while any listed unit is not yet in state 3, and
                            // false once all are, after which hits go to the enemy itself and a
                            // type 6 enemy enters state 2.
                            for (int k = 0; k < liveEnemies[i].childIndices.length; k++) {
                                if (subEnemies[liveEnemies[i].childIndices[k]].state != 3) {
                                    liveEnemies[i].hasSubEnemies = true;
                                    break;
                                }
                                if (liveEnemies[i].actionType == 6 && k == liveEnemies[i].childIndices.length - 1) {
                                    liveEnemies[i].advance();
                                    liveEnemies[i].state = 2;
                                }
                                liveEnemies[i].hasSubEnemies = false;
                            }
                        }
                    }
                } else {
                    liveEnemies[i].takeDamage(100);
                    if (liveEnemies[i].currentHealth <= 0) {
                        onEnemyKilled(i);
                    }
                }
            }
        }
    }

    /**
     * kind must be a valid index into bonuses; no free slot (slotState 0) means no bonus.
     */
    private void spawnBonus(final short kind, final int x, final int y) {
        for (int i = bonusPool.length - 1; i >= 0; i--) {
            if (bonusPool[i].slotState != 0) {
            } else {
                // Each spawn allocates a new Sprite rather than reusing the object already in the
                // slot.
                bonusPool[i] = null;
                bonusPool[i] = new Sprite();
                bonusPool[i].copyFrom(bonuses[kind]);
                bonusPool[i].setPosition(x, y);
                bonusPool[i].setAction(kind);
                // A multiple of 90 plus 45, so kinds 2 to 4 fly off diagonally.
                final int angle = MathUtil.randomBetween(0, 3) * 90 + 45;
                switch (kind) {
                    case 1:
                        bonusPool[i].speed = 10;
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
                bonusPool[i].slotState = 1;
                bonusPool[i].active = true;
                break;
            }
        }
    }

    
    
    /**
     * Scans the pool from the last slot down to 0. Positions are fixed point with 8 fractional
     * bits, so ">> 8" gives whole pixels.
     */
    private void updateBonuses() {
        int i = bonusPool.length - 1;
        do {
            if (i < 0) {
                return;
            }
            // Only active slots that still overlap the collider area are updated. Any other slot
            // is cleared here, so a bonus that leaves that area is dropped.
            if (bonusPool[i].slotState != 0 && collider.intersects(bonusPool[i].fixedX >> 8, bonusPool[i].fixedY >> 8, bonusPool[i].frameWidth, bonusPool[i].frameHeight, bonusPool[i].frameHeight)) {
                switch (bonusPool[i].slotState) {
                    case 1:
                        // The timer counts update ticks since the bonus appeared. It drives the
                        // type 1 turn at tick 10, flashing from tick 450 and expiry at tick 500.
                        bonusPool[i].timer++;
                        bonusPool[i].nextFrame();
                        switch (bonusPool[i].type) {
                            case 0:
                                if (arena.scrolling) {
                                    // Type 0 moves vertically by arena.scrollSpeed only on ticks
                                    // when arena.scrolling is set.
                                    bonusPool[i].setPosition(bonusPool[i].fixedX >> 8, (bonusPool[i].fixedY >> 8) + arena.scrollSpeed);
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
                                if (bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) < 0 || bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) < 0 || bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) + bonusPool[i].getWidth(0) > arena.width || bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) + bonusPool[i].getHeight(0) > arena.height) {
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
                                    } else if (bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) + bonusPool[i].getWidth(0) > arena.width) {
                                        int nextAngle;
                                        if ((nextAngle = bonusPool[i].angle) == 45) {
                                            nextAngle = 135;
                                        } else if (nextAngle == 315) {
                                            nextAngle = 225;
                                        }
                                        bonusPool[i].setAngle(nextAngle);
                                    } else if (bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) + bonusPool[i].getHeight(0) > arena.height) {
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
                                    while (bonusPool[i].leftEdge(bonusPool[i].fixedX >> 8, 0) + bonusPool[i].getWidth(0) > arena.width) {
                                        bonusPool[i].translate(-1, 0);
                                    }
                                    while (bonusPool[i].topEdge(bonusPool[i].fixedY >> 8, 0) + bonusPool[i].getHeight(0) > arena.height) {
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
                                    bonusPool[i].active = true;
                                } else {
                                    bonusPool[i].active = false;
                                }
                            }
                            // not picked up yet: keep the bonus alive
                            if (!bonusPool[i].collidesWith(player, player.fixedX >> 8, player.fixedY >> 8, 0, bonusPool[i].fixedX >> 8, bonusPool[i].fixedY >> 8, 0, 1)) {
                                break;
                            }
                            switch (bonusPool[i].type) {
                                case 0:
                                case 1:
                                    crystals += 10;
                                    break;
                                case 2:
                                    player.bombCount = player.bombCount + 1;
                                    break;
                                case 3:
                                    player.health += 50;
                                    // Health is capped at maxHealth. For example, 80 of 100 plus
                                    // 50 gives 100, not 130.
                                    player.health = ((player.health > player.maxHealth) ? player.maxHealth : player.health);
                                    break;
                                case 4:
                                    player.shielded = true;
                                    shieldHealth = 100;
                                    // The spawn point is 24 px above the player's pixel position.
                                    spawnEffect((byte) 1, (byte) 0, player.fixedX >> 8, (player.fixedY >> 8) - 24, 0, 0);
                                    break;
                            }
                        }
                        // This is reached on pickup or when the timer reaches 500. Either way the
                        // slot is freed for reuse.
                        bonusPool[i].slotState = 0;
                        bonusPool[i].active = false;
                    default:
                }
            } else {
                bonusPool[i].slotState = 0;
                bonusPool[i].active = false;
            }
            i--;
        } while (true);
    }

    
    // Draws a nine-slice frame; frame holds x, y, rows and columns.
    private static void drawFrame(Graphics graphics, Image image, int[] frame) {
        for (int row = 0; row < frame[2]; row++) {
            for (int column = 0; column < frame[3]; column++) {
                // Each cell is one third of the image in each direction. The clip limits drawing
                // to that cell while the whole image is offset, so only the matching slice shows.
                graphics.setClip(frame[0] + column * image.getWidth() / 3, frame[1] + row * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3);
                if (row == 0 && column == 0) {
                    graphics.drawImage(image, frame[0], frame[1], 20);
                } else if (row == 0 && column == frame[3] - 1) {
                    // Moving the image left by two cells puts its right third into the last
                    // column. For example, with a 24 px image, column 4 draws at x+16, so source
                    // pixels 16 to 24 land at x+32 to x+40.
                    graphics.drawImage(image, frame[0] + (column - 2) * image.getWidth() / 3, frame[1] + row * image.getHeight() / 3, 20);
                } else if (row == frame[2] - 1 && column == 0) {
                    graphics.drawImage(image, frame[0] + column * image.getWidth() / 3, frame[1] + (row - 2) * image.getHeight() / 3, 20);
                } else if (row == frame[2] - 1 && column == frame[3] - 1) {
                    graphics.drawImage(image, frame[0] + (column - 2) * image.getWidth() / 3, frame[1] + (row - 2) * image.getHeight() / 3, 20);
                } else if (row == 0 && column > 0 && column < frame[3] - 1) {
                    // Inner cells on the edges repeat the middle slice, so the frame can grow to
                    // any number of rows and columns.
                    graphics.drawImage(image, frame[0] + (column - 1) * image.getWidth() / 3, frame[1] + row * image.getHeight() / 3, 20);
                } else if (column == 0 && row > 0 && row < frame[2] - 1) {
                    graphics.drawImage(image, frame[0] + column * image.getWidth() / 3, frame[1] + (row - 1) * image.getHeight() / 3, 20);
                } else if (row == frame[2] - 1 && column > 0 && column < frame[3] - 1) {
                    graphics.drawImage(image, frame[0] + (column - 1) * image.getWidth() / 3, frame[1] + (row - 2) * image.getHeight() / 3, 20);
                } else if (column == frame[3] - 1 && row > 0 && row < frame[2] - 1) {
                    graphics.drawImage(image, frame[0] + (column - 2) * image.getWidth() / 3, frame[1] + (row - 1) * image.getHeight() / 3, 20);
                } else {
                    graphics.drawImage(image, frame[0] + (column - 1) * image.getWidth() / 3, frame[1] + (row - 1) * image.getHeight() / 3, 20);
                }
            }
        }
        // Resets the clip to the full screen, so any clip the caller had set is lost.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    
    /**
     * Same layout as drawFrame, with the position in x and y, rows rows and columns columns.
     */
    private static void drawFrameAt(Graphics graphics, Image image, int x, int y, int rows, int columns) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                graphics.setClip(x + column * image.getWidth() / 3, y + row * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3);
                if (row == 0 && column == 0) {
                    graphics.drawImage(image, x, y, 20);
                } else if (row == 0 && column == columns - 1) {
                    graphics.drawImage(image, x + (column - 2) * image.getWidth() / 3, y + row * image.getHeight() / 3, 20);
                } else if (row == rows - 1 && column == 0) {
                    graphics.drawImage(image, x + column * image.getWidth() / 3, y + (row - 2) * image.getHeight() / 3, 20);
                } else if (row == rows - 1 && column == columns - 1) {
                    graphics.drawImage(image, x + (column - 2) * image.getWidth() / 3, y + (row - 2) * image.getHeight() / 3, 20);
                } else if (row == 0 && column > 0 && column < columns - 1) {
                    graphics.drawImage(image, x + (column - 1) * image.getWidth() / 3, y + row * image.getHeight() / 3, 20);
                } else if (column == 0 && row > 0 && row < rows - 1) {
                    graphics.drawImage(image, x + column * image.getWidth() / 3, y + (row - 1) * image.getHeight() / 3, 20);
                } else if (row == rows - 1 && column > 0 && column < columns - 1) {
                    graphics.drawImage(image, x + (column - 1) * image.getWidth() / 3, y + (row - 2) * image.getHeight() / 3, 20);
                } else if (column == columns - 1 && row > 0 && row < rows - 1) {
                    graphics.drawImage(image, x + (column - 2) * image.getWidth() / 3, y + (row - 1) * image.getHeight() / 3, 20);
                } else {
                    graphics.drawImage(image, x + (column - 1) * image.getWidth() / 3, y + (row - 1) * image.getHeight() / 3, 20);
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawOverlay(Graphics graphics) {
        graphics.drawImage(titleImages[0], 0, 0, 20);
        if (footerY < screenHeight) {
            // Anchor 17 is TOP | HCENTER, so the image is centred on centerX. It is drawn only
            // while its top is above the bottom of the screen.
            graphics.drawImage(titleImages[1], centerX, footerY, 17);
        }
    }

    
    private static void drawImageRegion(Graphics graphics, Image image, int transform, int x, int y, int anchor) {
        try {
            // The arguments map to transform, destination (x, y) and anchor, and the whole
            // image is drawn. Any exception, such as a bad transform or anchor, is swallowed and
            // nothing is drawn.
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
        } catch (Exception ex) {
        }
    }

    
    // Draws one 7x10 glyph from a horizontal strip, offset pixels into the strip.
    private static void drawDigit(Graphics graphics, Image image, int x, int y, int offset) {
        graphics.setClip(x, y, 7, 10);
        // The strip is shifted left by offset so that the 7 px wide clip shows the glyph starting offset
        // pixels into the strip.
        graphics.drawImage(image, x - offset, y, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    
    private static void drawScoreLine(Graphics graphics, Image image, int x, int y, int value, int target) {
        drawNumber(graphics, image, x - 21, y, value);
        // Offset 98 is glyph index 14, the fifteenth 7 px cell. It is placed between two numbers
        // centred 21 px to either side.
        drawDigit(graphics, image, x, y, 98);
        drawNumber(graphics, image, x + 21, y, target);
    }

    
    private static void drawDigitSlot(Graphics graphics, Image image, int x, int y, int value) {
        // Only the last decimal digit of value is used. Digit 3 reads the strip from offset 21.
        drawDigit(graphics, image, x, y, value % 10 * 7);
    }

    
    private static void drawNumber(Graphics graphics, Image image, int x, int y, int value) {
        // Negative values are drawn as a single 0.
        if (value < 0) {
            drawDigitSlot(graphics, image, x, y, 0);
            return;
        }
        if (value < 10) {
            drawDigitSlot(graphics, image, x, y, value);
            return;
        }
        if (value < 100) {
            // Digits are 8 px apart: a 7 px glyph plus a 1 px gap. x is the centre, so even digit
            // counts sit at ±4 around it. For example, 42 puts 4 at x-4 and 2 at x+4.
            drawDigitSlot(graphics, image, x - 3 - 1, y, value / 10);
            drawDigitSlot(graphics, image, x + 3 + 1, y, value % 10);
            return;
        }
        if (value < 1000) {
            drawDigitSlot(graphics, image, x - 7 - 1, y, value / 100);
            // drawDigitSlot keeps only the last digit, so value / 10 yields the tens digit. For
            // example, 345 / 10 = 34 draws 4.
            drawDigitSlot(graphics, image, x, y, value / 10);
            drawDigitSlot(graphics, image, x + 7 + 1, y, value % 10);
            return;
        }
        if (value < 10000) {
            drawDigitSlot(graphics, image, x - 7 - 1 - 3 - 1, y, value / 1000);
            drawDigitSlot(graphics, image, x - 3 - 1, y, value / 100);
            drawDigitSlot(graphics, image, x + 3 + 1, y, value / 10);
            drawDigitSlot(graphics, image, x + 7 + 1 + 3 + 1, y, value % 10);
            return;
        }
        if (value < 100000) {
            drawDigitSlot(graphics, image, x - 7 - 1 - 7 - 1, y, value / 10000);
            drawDigitSlot(graphics, image, x - 7 - 1, y, value / 1000);
            drawDigitSlot(graphics, image, x, y, value / 100);
            drawDigitSlot(graphics, image, x + 7 + 1, y, value / 10);
            drawDigitSlot(graphics, image, x + 7 + 1 + 7 + 1, y, value % 10);
            return;
        }
        // Values of 100000 and up use six slots. Since each slot keeps only one digit, only the
        // lowest six digits are shown.
        drawDigitSlot(graphics, image, x - 7 - 1 - 7 - 1 - 3 - 1, y, value / 100000);
        drawDigitSlot(graphics, image, x - 7 - 1 - 3 - 1, y, value / 10000);
        drawDigitSlot(graphics, image, x - 3 - 1, y, value / 1000);
        drawDigitSlot(graphics, image, x + 3 + 1, y, value / 100);
        drawDigitSlot(graphics, image, x + 7 + 1 + 3 + 1, y, value / 10);
        drawDigitSlot(graphics, image, x + 7 + 1 + 7 + 1 + 3 + 1, y, value % 10);
    }

    
    public static void shutdown() {
        running = false;
        System.gc();
    }

    
    private static void clearScreen(Graphics graphics, int color) {
        graphics.setColor(color);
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

    
    private void startMusic(String path, String contentType) {
        try {
            InputStream inputstream;
            // If the resource is missing, no player is created and the start below is skipped.
            if ((inputstream = getClass().getResourceAsStream(path)) != null) {
                if (music == null) {
                    music = Manager.createPlayer(inputstream, contentType);
                }
                music.stop();
                music.realize();
                music.prefetch();
                // A loop count of -1 repeats the track indefinitely.
                music.setLoopCount(-1);
                // The volume control is fetched once per player and set to masterVolume at that
                // point. Because releaseMusic clears it, each new player receives the level
                // again.
                if (volume == null) {
                    volume = (VolumeControl) music.getControl("VolumeControl");
                    volume.setLevel(masterVolume);
                }
            }
            Thread.sleep(30L);
        } catch (Exception ex) {
        }
        try {
            // Playback starts only while playbackEnabled is true. Errors are swallowed, so a failed
            // start leaves the game silent.
            if (music != null && playbackEnabled) {
                music.start();
            }
        } catch (Exception ex) {
        }
    }

    
    private void releaseMusic() {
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

    
    private void playTrack(byte track) {
        // Releases the current player first, so each track gets its own player.
        releaseMusic();
        switch (track) {
            case 0:
                // Each track plays only when soundSetting is 0. Any other value leaves music silent
                // after the release above.
                switch (soundSetting) {
                    case 0:
                        startMusic("/1.mid", "audio/midi");
                        break;
                }
                break;
                
            case 1:
                switch (soundSetting) {
                    case 0:
                        startMusic("/2.mid", "audio/midi");
                        break;
                }
                break;
                
            case 2:
                switch (soundSetting) {
                    case 0:
                        startMusic("/3.mid", "audio/midi");
                        break;
                }
                break;

            case 3:
                switch (soundSetting) {
                    case 0:
                        startMusic("/4.mid", "audio/midi");
                        break;
                }
        }
    }

    
    protected final void hideNotify() {
        paused = true;
        // shown is cleared here to record that the canvas was hidden. showNotify checks
        // it.
        shown = false;
        clearKeys();
        stopMusic();
    }

    
    protected final void showNotify() {
        if (!shown) {
            shown = true;
            // On return from hiding, the game stays paused rather than resuming by itself.
            paused = true;
        }
    }

/**
 * Fires the player's main weapon and sub weapon according to their type and level.
 */
    private void fireWeapons() {
        // Both weapons spawn relative to this one snapshot of the ship position, taken before any
        // bullet is placed.
        int x = player.fixedX;
        int y = player.fixedY;
        // Main weapon: mainWeapon selects the type and weaponLevels[mainWeapon] its level. Only types 0, 1, 4 and
        // 5 and levels 0 to 3 fire anything. Every main level fires only on even shotCount, so
        // once every second call.
        switch (player.mainWeapon) {
            case 5: {
                switch (player.weaponLevels[player.mainWeapon]) {
                    case 0: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x, y - 2560, 270, 0);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x - 2560, y - 2560, 270, 0);
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x + 2560, y - 2560, 270, 0);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x - 2560, y - 2560, 270, 0);
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x + 2560, y - 2560, 270, 0);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x - 2560, y - 2560, 270, 0);
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x + 2560, y - 2560, 270, 0);
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x - 5120, y - 1280, 270, 0);
                        this.spawnPlayerShot((byte)5, (byte)0, (byte)2, (byte)0, x + 5120, y - 1280, 270, 0);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Sweeping shots; sweepRising holds the current sweep direction
                switch (player.weaponLevels[player.mainWeapon]) {
                    case 0: {
                        if (player.shotCount % 2 != 0) break;
                        // Shots fire only on even shotCount, so s = shotCount % 40 is one of 0, 2,
                        // ..., 38. The rising branch therefore covers 250 to 288 and the falling
                        // branch 290 to 252, and the equality tests can only match because of that
                        // gate. Example: rising at s = 38 gives 288 and flips the direction; the
                        // next shot at s = 0 falls from 290. The sweep ping-pongs between 250 and
                        // 290 in steps of 2.
                        if (this.sweepRising) {
                            int angle;
                            angle = 250 + player.shotCount % 40;
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 288) {
                                this.sweepRising = false;
                            }
                        } else {
                            int angle;
                            angle = 290 - player.shotCount % 40;
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 252) {
                                this.sweepRising = true;
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 2 != 0) break;
                        if (this.sweepRising) {
                            // The second shot mirrors the first about 270: the two angles always
                            // add to 540.
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 290 - player.shotCount % 40, 0);
                            int angle;
                            angle = 250 + player.shotCount % 40;
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 288) {
                                this.sweepRising = false;
                            }
                        } else {
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 250 + player.shotCount % 40, 0);
                            int angle;
                            angle = 290 - player.shotCount % 40;
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 252) {
                                this.sweepRising = true;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 2 != 0) break;
                        // Level 2 adds a fixed straight shot at 270 to the mirrored pair.
                        this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        if (this.sweepRising) {
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 290 - player.shotCount % 40, 0);
                            int angle;
                            angle = 250 + player.shotCount % 40;
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 288) {
                                this.sweepRising = false;
                            }
                        } else {
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 250 + player.shotCount % 40, 0);
                            int angle;
                            angle = 290 - player.shotCount % 40;
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 252) {
                                this.sweepRising = true;
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 2 != 0) break;
                        if (this.sweepRising) {
                            // The outer pair also sums to 540. Here it closes from 310/230 to
                            // 272/268. In the other branch it opens from 270/270 to 308/232, so it
                            // stays continuous across each flip.
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 310 - player.shotCount % 40, 0);
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 230 + player.shotCount % 40, 0);
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 290 - player.shotCount % 40, 0);
                            int angle;
                            angle = 250 + player.shotCount % 40;
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 288) {
                                this.sweepRising = false;
                            }
                        } else {
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 270 + player.shotCount % 40, 0);
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 270 - player.shotCount % 40, 0);
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, 250 + player.shotCount % 40, 0);
                            int angle;
                            angle = 290 - player.shotCount % 40;
                            this.spawnPlayerShot((byte)4, (byte)0, (byte)2, (byte)0, x, y - 3840, angle, 0);
                            if (angle == 252) {
                                this.sweepRising = true;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 0: {
                switch (player.weaponLevels[player.mainWeapon]) {
                    case 0: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x - 2048, y - 3840, 270, 0);
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x + 2048, y - 3840, 270, 0);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x, y - 3840, 270, 0);
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x - 4096, y - 3840, 270, 0);
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x + 4096, y - 3840, 270, 0);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x - 2048, y - 3840, 270, 0);
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x + 2048, y - 3840, 270, 0);
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x - 6144, y - 3840, 270, 0);
                        this.spawnPlayerShot((byte)0, (byte)0, (byte)2, (byte)0, x + 6144, y - 3840, 270, 0);
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (player.weaponLevels[player.mainWeapon]) {
                    case 0: {
                        if (player.shotCount % 2 != 0) break;
                        // Each fanned shot gets its own action from 1 to 8, and the angles step by
                        // 10 degrees in pairs symmetric about 270. Level 1 instead has an odd
                        // count, with a centre shot of action 0.
                        this.spawnPlayerShot((byte)1, (byte)1, (byte)2, (byte)0, x, y - 2560, 265, 0);
                        this.spawnPlayerShot((byte)1, (byte)2, (byte)2, (byte)0, x, y - 2560, 275, 0);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)1, (byte)0, (byte)2, (byte)0, x, y - 2560, 270, 0);
                        this.spawnPlayerShot((byte)1, (byte)3, (byte)2, (byte)0, x, y - 2560, 260, 0);
                        this.spawnPlayerShot((byte)1, (byte)4, (byte)2, (byte)0, x, y - 2560, 280, 0);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)1, (byte)1, (byte)2, (byte)0, x, y - 2560, 265, 0);
                        this.spawnPlayerShot((byte)1, (byte)2, (byte)2, (byte)0, x, y - 2560, 275, 0);
                        this.spawnPlayerShot((byte)1, (byte)5, (byte)2, (byte)0, x, y - 2560, 255, 0);
                        this.spawnPlayerShot((byte)1, (byte)6, (byte)2, (byte)0, x, y - 2560, 285, 0);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 2 != 0) break;
                        this.spawnPlayerShot((byte)1, (byte)1, (byte)2, (byte)0, x, y - 2560, 265, 0);
                        this.spawnPlayerShot((byte)1, (byte)2, (byte)2, (byte)0, x, y - 2560, 275, 0);
                        this.spawnPlayerShot((byte)1, (byte)5, (byte)2, (byte)0, x, y - 2560, 255, 0);
                        this.spawnPlayerShot((byte)1, (byte)6, (byte)2, (byte)0, x, y - 2560, 285, 0);
                        this.spawnPlayerShot((byte)1, (byte)7, (byte)2, (byte)0, x, y - 2560, 245, 0);
                        this.spawnPlayerShot((byte)1, (byte)8, (byte)2, (byte)0, x, y - 2560, 295, 0);
                        break;
                    }
                }
                break;
            }
        }
        // Sub weapon: subWeapon selects type 2, 3, 6 or 7 and weaponLevels[subWeapon] its level. The fire
        // interval drops from every 30th shotCount at level 0 to every 20th at level 1. Types 2, 6
        // and 7 fire every 10th at levels 2 and 3, while type 3 stays at 20. Sub shots pass state
        // 1 and spawn timers 3 to 5; main shots pass state 2 and spawn timer 0.
        switch (player.subWeapon) {
            case 3: {
                switch (player.weaponLevels[player.subWeapon]) {
                    case 0: {
                        if (player.shotCount % 30 != 0) break;
                        // The left shot leaves at 135 and the right at 45; for this type the variant
                        // is 0 on the left and 1 on the right.
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 45, 3);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 20 != 0) break;
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 45, 3);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 20 != 0) break;
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 45, 3);
                        // Each higher level adds a pair 10 degrees wider (145/35, then 155/25)
                        // with a spawn timer one higher.
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 145, 4);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 35, 4);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 20 != 0) break;
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 45, 3);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 145, 4);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 35, 4);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 155, 5);
                        this.spawnPlayerShot((byte)3, (byte)0, (byte)1, (byte)1, x + 2560, y - 2560, 25, 5);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (player.weaponLevels[player.subWeapon]) {
                    case 0: {
                        if (player.shotCount % 30 != 0) break;
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 45, 3);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 20 != 0) break;
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 45, 3);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 10 != 0) break;
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 45, 3);
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 145, 4);
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 35, 4);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 10 != 0) break;
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 135, 3);
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 45, 3);
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x - 2560, y - 2560, 145, 4);
                        this.spawnPlayerShot((byte)2, (byte)0, (byte)1, (byte)0, x + 2560, y - 2560, 35, 4);
                        // Only this outermost pair uses action 1 and variant 1; every other type 2
                        // shot passes 0 for both.
                        this.spawnPlayerShot((byte)2, (byte)1, (byte)1, (byte)1, x - 2560, y - 2560, 155, 5);
                        this.spawnPlayerShot((byte)2, (byte)1, (byte)1, (byte)1, x + 2560, y - 2560, 25, 5);
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (player.weaponLevels[player.subWeapon]) {
                    case 0: {
                        if (player.shotCount % 30 != 0) break;
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)0, x - 1280, y - 1280, 135, 3);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)1, x + 1280, y - 1280, 45, 3);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 20 != 0) break;
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)0, x - 1280, y - 1280, 135, 3);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)1, x + 1280, y - 1280, 45, 3);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 10 != 0) break;
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)0, x - 1280, y - 1280, 135, 3);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)1, x + 1280, y - 1280, 45, 3);
                        // Type 6 numbers each shot's variant from 0 to 5 instead of marking the
                        // side.
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)2, x - 1280, y - 1280, 145, 4);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)3, x + 1280, y - 1280, 35, 4);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 10 != 0) break;
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)0, x - 1280, y - 1280, 135, 3);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)1, x + 1280, y - 1280, 45, 3);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)2, x - 1280, y - 1280, 145, 4);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)3, x + 1280, y - 1280, 35, 4);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)4, x - 1280, y - 1280, 155, 5);
                        this.spawnPlayerShot((byte)6, (byte)0, (byte)1, (byte)5, x + 1280, y - 1280, 25, 5);
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (player.weaponLevels[player.subWeapon]) {
                    case 0: {
                        if (player.shotCount % 30 != 0) break;
                        // Type 7 fires forward from points above the ship, fanning from 260/280
                        // out to 240/300 as the level rises.
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)0, x - 1280, y - 3840, 260, 3);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)1, x + 1280, y - 3840, 280, 3);
                        break;
                    }
                    case 1: {
                        if (player.shotCount % 20 != 0) break;
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)0, x - 1280, y - 3840, 260, 3);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)1, x + 1280, y - 3840, 280, 3);
                        break;
                    }
                    case 2: {
                        if (player.shotCount % 10 != 0) break;
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)0, x - 1280, y - 3840, 260, 3);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)1, x + 1280, y - 3840, 280, 3);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)2, x - 1280, y - 3840, 250, 4);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)3, x + 1280, y - 3840, 290, 4);
                        break;
                    }
                    case 3: {
                        if (player.shotCount % 10 != 0) break;
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)0, x - 1280, y - 3840, 260, 3);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)1, x + 1280, y - 3840, 280, 3);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)2, x - 1280, y - 3840, 250, 4);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)3, x + 1280, y - 3840, 290, 4);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)4, x - 1280, y - 3840, 240, 5);
                        this.spawnPlayerShot((byte)7, (byte)0, (byte)1, (byte)5, x + 1280, y - 3840, 300, 5);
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
 * @param action animation action of the spawned bullet
 * @param state state stored in the spawned bullet
 * @param variant variant stored in the spawned bullet
 * @param x start x
 * @param y start y
 * @param angle flight angle in degrees
 * @param spawnTimer ticks the spawned bullet waits before launch
 */
    private void spawnPlayerShot(byte poolIndex, byte action, byte state, byte variant, int x, int y, int angle, int spawnTimer) {
        // Scans from the highest index down and takes the first slot whose state is 0. When every
        // slot is busy the shot is dropped and nothing reports it.
        for (int i = this.bullets.length - 1; i >= 0; --i) {
            if (this.bullets[i].state != 0) continue;
            // copyFrom runs first so that the per-shot fields set below override the template
            // values.
            this.bullets[i].copyFrom(this.playerShotTemplates[poolIndex]);
            this.bullets[i].setAction(action);
            // A nonzero state marks the slot as taken for the next scan; every caller passes 1 or
            // 2, never 0.
            this.bullets[i].state = state;
            this.bullets[i].variant = variant;
            this.bullets[i].setPosition(x, y);
            // The template's speed scales both components, so changing a template changes every
            // shot spawned from it.
            this.bullets[i].setVelocity(this.playerShotTemplates[poolIndex].speed * MathUtil.cos(angle), this.playerShotTemplates[poolIndex].speed * MathUtil.sin(angle));
            this.bullets[i].spawnTimer = spawnTimer;
            this.bullets[i].active = true;
            // Returns after the first free slot, so each call places at most one bullet.
            return;
        }
    }

    
    /**
     * Advances every enemy by one tick. Positions and velocities are fixed point with 8 fractional
     * bits (pixels << 8), so each offset below is a pixel count times 256, e.g. 5632 = 22 px and
     * 11520 = 45 px. An enemy runs only while its state is non-zero and collider.intersects accepts
     * its pixel box; otherwise the else branch resets it.
     */
    private void updateEnemies() {
       for (int i = liveEnemies.length - 1; i >= 0; i--) {
          
          if (liveEnemies[i].state != 0 && collider.intersects(liveEnemies[i].fixedX >> 8, liveEnemies[i].fixedY >> 8,
                liveEnemies[i].width, liveEnemies[i].height, liveEnemies[i].height)) {
             // Velocity is applied before nextFrame() and before any behaviour below, so every volley
             // and laser this tick starts from the new position. The schedules compare against
             // timer after this increment.
             liveEnemies[i].timer++;
             liveEnemies[i].fixedX += liveEnemies[i].velocityX;
             liveEnemies[i].fixedY += liveEnemies[i].velocityY;
             liveEnemies[i].nextFrame();

             switch (liveEnemies[i].typeId) {
                case ID_ENEMY16:
                   // Pattern shared by the minor types. It faces 90 for the first 30 ticks.
                   // Between 31 and 199 it picks a random angle on every multiple of 30, which is
                   // five times: 60, 90, 120, 150 and 180. At exactly 200 it settles on a multiple
                   // of 45 taken from MathUtil.random(1, 3).
                   if (liveEnemies[i].timer <= 30) {
                      liveEnemies[i].setAngle(90);
                   } else if (liveEnemies[i].timer > 30 && liveEnemies[i].timer < 200) {
                      if (liveEnemies[i].timer % 30 == 0) {
                         liveEnemies[i].setAngle(MathUtil.randomBetween(0, 360));
                         // One volley 22 px below centre and two 45 px to either side, 10 px
                         // below.
                         fireVolley((short) 3, (short) 2, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 5632);
                         fireVolley((short) 3, (short) 2, liveEnemies[i].fixedX - 11520, liveEnemies[i].fixedY + 2560);
                         fireVolley((short) 3, (short) 2, liveEnemies[i].fixedX + 11520, liveEnemies[i].fixedY + 2560);
                      }
                   } else if (liveEnemies[i].timer == 200) {
                      liveEnemies[i].setAngle(MathUtil.randomBetween(1, 3) * 45);
                   }
                   break;

                case ID_ENEMY17:
                   if (liveEnemies[i].timer <= 30) {
                      liveEnemies[i].setAngle(90);
                   } else if (liveEnemies[i].timer > 30 && liveEnemies[i].timer < 200) {
                      if (liveEnemies[i].timer % 30 == 0) {
                         liveEnemies[i].setAngle(MathUtil.randomBetween(0, 360));
                         // Hazard at 0 px across and 45 px down (11520 >> 8).
                         spawnEnemyLaser((short) 0, i, 0, 11520, 5);
                      }
                   } else if (liveEnemies[i].timer == 200) {
                      liveEnemies[i].setAngle(MathUtil.randomBetween(1, 3) * 45);
                   }
                   break;

                case ID_ENEMY18:
                   if (liveEnemies[i].timer <= 30) {
                      liveEnemies[i].setAngle(90);
                   } else if (liveEnemies[i].timer > 30 && liveEnemies[i].timer < 200) {
                      if (liveEnemies[i].timer % 30 == 0) {
                         liveEnemies[i].setAngle(MathUtil.randomBetween(0, 360));
                      }
                      if (liveEnemies[i].timer % 30 == 0) {
                         // Two volleys 28 px left and right of centre, 20 px above it.
                         fireVolley((short) 3, (short) 2, liveEnemies[i].fixedX - 7168, liveEnemies[i].fixedY - 5120);
                         fireVolley((short) 3, (short) 2, liveEnemies[i].fixedX + 7168, liveEnemies[i].fixedY - 5120);
                      }
                      // The three moduli overlap into bursts. Between 31 and 199 this fires on 16
                      // ticks: 32, 34, 60, 64, 68, 90, 96, 102, 120, 128, 136, 150, 160, 170, 180
                      // and 192.
                      if (liveEnemies[i].timer % 30 == 0 || liveEnemies[i].timer % 32 == 0 || liveEnemies[i].timer % 34 == 0) {
                         fireVolley((short) 3, (short) 6, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 8192);
                      }
                   } else if (liveEnemies[i].timer == 200) {
                      liveEnemies[i].setAngle(MathUtil.randomBetween(1, 3) * 45);
                   }
                   break;

                case ID_ENEMY19:
                   if (liveEnemies[i].timer <= 30) {
                      liveEnemies[i].setAngle(90);
                   } else if (liveEnemies[i].timer > 30 && liveEnemies[i].timer < 200) {
                      if (liveEnemies[i].timer % 30 == 0) {
                         liveEnemies[i].setAngle(MathUtil.randomBetween(0, 360));
                         // Hazards 47 px to either side and 20 px below.
                         spawnEnemyLaser((short) 0, i, -12032, 5120, 5);
                         spawnEnemyLaser((short) 0, i, 12032, 5120, 5);
                      }
                      // Any tick that is a multiple of 30, 32, 34, 36 or 38 fires, which gives
                      // dense clusters such as 60, 64, 68, 72 and 76.
                      if (liveEnemies[i].timer % 30 == 0 || liveEnemies[i].timer % 32 == 0 || liveEnemies[i].timer % 34 == 0 || liveEnemies[i].timer % 36 == 0 || liveEnemies[i].timer % 38 == 0) {
                         fireVolley((short) 6, (short) 6, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 3072);
                      }
                   } else if (liveEnemies[i].timer == 200) {
                      liveEnemies[i].setAngle(MathUtil.randomBetween(1, 3) * 45);
                   }
                   break;

                case ID_BOSS0:
                   // An odd action is stepped down by one when the animation reaches this boss's
                   // hitEndFrame; every boss case starts with this check.
                   if (liveEnemies[i].action % 2 == 1 && liveEnemies[i].frameIndex == liveEnemies[i].hitEndFrame) {
                      liveEnemies[i].setAction(liveEnemies[i].action - 1);
                   }

                   bounceHorizontal(i);

                   // Mode follows health on every tick. With maxHealth 1000, health from 200 to
                   // 600 gives mode 1, below 200 gives mode 2, and above 600 the mode is left as
                   // it is. The threshold truncates before multiplying, so maxHealth 7 gives 7 / 5
                   // * 3 = 3, not 4. Only the entry step writes mode 0.
                   if (liveEnemies[i].currentHealth >= liveEnemies[i].maxHealth / 5 && liveEnemies[i].currentHealth <= liveEnemies[i].maxHealth / 5 * 3) {
                      liveEnemies[i].mode = 1;
                   } else if (liveEnemies[i].currentHealth < liveEnemies[i].maxHealth / 5) {
                      liveEnemies[i].mode = 2;
                   }

                   switch (liveEnemies[i].state) {
                      case 1:
                         // Entry: the boss stays in state 1 until its pixel y reaches half its
                         // height. It then starts the attack loop facing 0, with counter and mode
                         // at 0.
                         if (liveEnemies[i].fixedY >> 8 >= 0 + (liveEnemies[i].height >> 1)) {
                            liveEnemies[i].moving = false;
                            liveEnemies[i].setAngle(0);
                            liveEnemies[i].counter = 0;
                            liveEnemies[i].mode = 0;
                            liveEnemies[i].state = 2;
                         }
                         break;

                      case 2:
                         liveEnemies[i].advance();
                         // Each mode triggers attacks at fixed counter values and wraps counter to
                         // 0 one tick after its last trigger. Later modes use shorter gaps (60
                         // becomes 40) and more attacks.
                         switch (liveEnemies[i].mode) {
                            case 0:
                               if (liveEnemies[i].counter == 60) {
                                  startBossAttack(i, (byte) 4, (byte) 2, 0, 3);
                               } else if (liveEnemies[i].counter == 120) {
                                  startBossAttack(i, (byte) 4, (byte) 4, 1, 4);
                               } else if (liveEnemies[i].counter == 180) {
                                  startBossAttack(i, (byte) 4, (byte) 6, 2, 4);
                               } else if (liveEnemies[i].counter >= 181) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;

                            case 1:
                               if (liveEnemies[i].counter == 40) {
                                  startBossAttack(i, (byte) 4, (byte) 2, 0, 4);
                               } else if (liveEnemies[i].counter == 80) {
                                  startBossAttack(i, (byte) 4, (byte) 4, 1, 5);
                               } else if (liveEnemies[i].counter == 120) {
                                  startBossAttack(i, (byte) 4, (byte) 6, 2, 4);
                               } else if (liveEnemies[i].counter == 160) {
                                  startBossAttack(i, (byte) 4, (byte) 8, 3, 4);
                               } else if (liveEnemies[i].counter >= 161) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;

                            case 2:
                               if (liveEnemies[i].counter == 40) {
                                  startBossAttack(i, (byte) 4, (byte) 12, 0, 4);
                               } else if (liveEnemies[i].counter == 80) {
                                  startBossAttack(i, (byte) 4, (byte) 14, 1, 5);
                               } else if (liveEnemies[i].counter == 120) {
                                  startBossAttack(i, (byte) 4, (byte) 16, 2, 4);
                               } else if (liveEnemies[i].counter == 160) {
                                  startBossAttack(i, (byte) 4, (byte) 18, 3, 4);
                               } else if (liveEnemies[i].counter == 200) {
                                  startBossAttack(i, (byte) 4, (byte) 20, 4, 2);
                               } else if (liveEnemies[i].counter >= 201) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;
                         }
                         break;

                      case 4:
                         // State 4 plays one attack per attackIndex. Each attack acts on frames
                         // counted back from frameCount() and decrements attacksLeft on the last frame.
                         // An animation with fewer frames than the offset (e.g. under 4 for
                         // frameCount() - 4) never triggers that action.
                         switch (liveEnemies[i].attackIndex) {
                            case 0:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  // Volleys 40 px left and right, 32 px below centre.
                                  fireVolley((short) 5, (short) 6, liveEnemies[i].fixedX - 10240, liveEnemies[i].fixedY + 8192);
                                  fireVolley((short) 5, (short) 6, liveEnemies[i].fixedX + 10240, liveEnemies[i].fixedY + 8192);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 1:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  // Volleys 48 px left and right, 8 px above centre.
                                  fireVolley((short) 3, (short) 0, liveEnemies[i].fixedX - 12288, liveEnemies[i].fixedY - 2048);
                                  fireVolley((short) 3, (short) 0, liveEnemies[i].fixedX + 12288, liveEnemies[i].fixedY - 2048);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 2:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 4) {
                                  // Hazards 11 px left and 12 px right of centre, three frames
                                  // before the attacksLeft decrement.
                                  spawnEnemyLaser((short) 0, i, -2816, 0, 4);
                                  spawnEnemyLaser((short) 0, i, 3072, 0, 4);
                               }
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 3:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  fireVolley((short) 5, (short) 6, liveEnemies[i].fixedX - 10240, liveEnemies[i].fixedY + 8192);
                                  fireVolley((short) 5, (short) 6, liveEnemies[i].fixedX + 10240, liveEnemies[i].fixedY + 8192);
                                  fireVolley((short) 3, (short) 0, liveEnemies[i].fixedX - 12288, liveEnemies[i].fixedY - 2048);
                                  fireVolley((short) 3, (short) 0, liveEnemies[i].fixedX + 12288, liveEnemies[i].fixedY - 2048);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 4:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 3) {
                                  // Volley 144 px below centre, two frames before the attacksLeft
                                  // decrement.
                                  fireVolley((short) 3, (short) 5, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 36864);
                               }
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;
                         }

                         // The boss returns to state 2 only when attacksLeft is exactly 0, so it must
                         // enter state 4 with attacksLeft of at least 1. Mode 2 resumes on phase 10 and
                         // the other modes on phase 0.
                         if (liveEnemies[i].attacksLeft == 0) {
                            switch (liveEnemies[i].mode) {
                               case 0:
                                  liveEnemies[i].setAction(0);
                                  break;
                               case 1:
                                  liveEnemies[i].setAction(0);
                                  break;
                               case 2:
                                  liveEnemies[i].setAction(10);
                                  break;
                            }
                            liveEnemies[i].state = 2;
                         }
                         break;

                      case 6:
                         // Defeat sequence: every tick scatters five effects at random points
                         // inside the boss box. -width >> 1 parses as (-width) >> 1 and rounds
                         // down, so width 15 gives the range -8..7.
                         for (int n = 0; n < 5; n++) {
                            spawnEffect((byte) 0, (byte) 0, (liveEnemies[i].fixedX >> 8) + MathUtil.randomBetween(-liveEnemies[i].width >> 1, liveEnemies[i].width >> 1), (liveEnemies[i].fixedY >> 8) + MathUtil.randomBetween(-liveEnemies[i].height >> 1, liveEnemies[i].height >> 1), 0, 0);
                         }

                         // active alternates with timer parity, flipping every tick.
                         if (liveEnemies[i].timer % 2 == 0) {
                            liveEnemies[i].active = false;
                         } else {
                            liveEnemies[i].active = true;
                         }

                         // From tick 120 on, this rewrites the player's direction, action and flight phase
                         // on every tick the boss stays in state 6.
                         if (liveEnemies[i].timer >= 120) {
                            player.setDirection(270);
                            player.setAction(2);
                            player.flightPhase = 2;
                         }
                         break;
                   }
                   break;

                case ID_BOSS1:
                   if (liveEnemies[i].action % 2 == 1 && liveEnemies[i].frameIndex == liveEnemies[i].hitEndFrame) {
                      liveEnemies[i].setAction(liveEnemies[i].action - 1);
                   }

                   steerWithinBounds(i);

                   switch (liveEnemies[i].state) {
                      case 1:
                         // Unlike the first boss, entry waits for pixel y to reach the full
                         // height, and the boss leaves entry facing 30.
                         if (liveEnemies[i].fixedY >> 8 >= 0 + liveEnemies[i].height) {
                            liveEnemies[i].moving = false;
                            liveEnemies[i].setAngle(30);
                            liveEnemies[i].counter = 0;
                            liveEnemies[i].mode = 0;
                            liveEnemies[i].state = 2;
                         }
                         break;

                      case 2:
                         liveEnemies[i].advance();
                         switch (liveEnemies[i].mode) {
                            case 0:
                               // Falling to 3/5 of maxHealth (truncated as above) switches to
                               // phase 4. Mode 1 then waits only for that animation's last frame
                               // before it moves to phase 8 and mode 2. Nothing here leads back to
                               // mode 0.
                               if (liveEnemies[i].currentHealth <= liveEnemies[i].maxHealth / 5 * 3) {
                                  liveEnemies[i].setAction(4);
                                  liveEnemies[i].mode = 1;
                               } else if (liveEnemies[i].counter == 30) {
                                  // Picks one of two attacks each cycle: trigger at 30, wrap at
                                  // 31.
                                  switch (MathUtil.randomBetween(0, 1)) {
                                     case 0:
                                        startBossAttack(i, (byte) 4, (byte) 2, 0, 3);
                                        break;
                                     case 1:
                                        startBossAttack(i, (byte) 4, (byte) 2, 1, 8);
                                        break;
                                  }
                               } else if (liveEnemies[i].counter >= 31) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;

                            case 1:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  liveEnemies[i].setAction(8);
                                  liveEnemies[i].mode = 2;
                               }
                               break;

                            case 2:
                               // Picks one of three attacks each cycle: trigger at 20, wrap at 21.
                               if (liveEnemies[i].counter == 20) {
                                  switch (MathUtil.randomBetween(0, 2)) {
                                     case 0:
                                        startBossAttack(i, (byte) 4, (byte) 10, 2, 3);
                                        break;
                                     case 1:
                                        startBossAttack(i, (byte) 4, (byte) 12, 3, 10);
                                        break;
                                     case 2:
                                        startBossAttack(i, (byte) 4, (byte) 12, 4, 5);
                                        break;
                                  }
                               } else if (liveEnemies[i].counter >= 21) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;
                         }
                         break;

                      case 4:
                         switch (liveEnemies[i].attackIndex) {
                            case 0:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  // Volleys 25 px left and right, 48 px below centre.
                                  fireVolley((short) 2, (short) 2, liveEnemies[i].fixedX - 6400, liveEnemies[i].fixedY + 12288);
                                  fireVolley((short) 2, (short) 2, liveEnemies[i].fixedX + 6400, liveEnemies[i].fixedY + 12288);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 1:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 0, liveEnemies[i].fixedX - 6400, liveEnemies[i].fixedY + 12288);
                                  fireVolley((short) 2, (short) 0, liveEnemies[i].fixedX + 6400, liveEnemies[i].fixedY + 12288);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 2:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 9) {
                                  // Hazards 36 px left and at centre, 40 px below, eight frames
                                  // before the attacksLeft decrement.
                                  spawnEnemyLaser((short) 0, i, -9216, 10240, 8);
                                  spawnEnemyLaser((short) 0, i, 0, 10240, 8);
                               }
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 3:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 6, liveEnemies[i].fixedX - 5120, liveEnemies[i].fixedY + 12288);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 4:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 3, liveEnemies[i].fixedX - 5120, liveEnemies[i].fixedY + 12288);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;
                         }

                         if (liveEnemies[i].attacksLeft == 0) {
                            switch (liveEnemies[i].mode) {
                               case 0:
                                  liveEnemies[i].setAction(0);
                                  break;
                               case 2:
                                  liveEnemies[i].setAction(8);
                                  break;
                               case 3:
                                  liveEnemies[i].setAction(0);
                                  break;
                            }
                            liveEnemies[i].state = 2;
                         }
                         break;

                      case 6:
                         for (int n = 0; n < 5; n++) {
                            spawnEffect((byte) 0, (byte) 0, (liveEnemies[i].fixedX >> 8) + MathUtil.randomBetween(-liveEnemies[i].width >> 1, liveEnemies[i].width >> 1), (liveEnemies[i].fixedY >> 8) + MathUtil.randomBetween(-liveEnemies[i].height >> 1, liveEnemies[i].height >> 1), 0, 0);
                         }

                         if (liveEnemies[i].timer % 2 == 0) {
                            liveEnemies[i].active = false;
                         } else {
                            liveEnemies[i].active = true;
                         }

                         if (liveEnemies[i].timer >= 120) {
                            player.setDirection(270);
                            player.setAction(2);
                            player.flightPhase = 2;
                         }
                         break;
                   }
                   break;

                case ID_BOSS2:
                   if (liveEnemies[i].action % 2 == 1 && liveEnemies[i].frameIndex == liveEnemies[i].hitEndFrame) {
                      liveEnemies[i].setAction(liveEnemies[i].action - 1);
                   }

                   bounceHorizontal(i);

                   if (liveEnemies[i].currentHealth >= liveEnemies[i].maxHealth / 5 && liveEnemies[i].currentHealth <= liveEnemies[i].maxHealth / 5 * 3) {
                      liveEnemies[i].mode = 1;
                   } else if (liveEnemies[i].currentHealth < liveEnemies[i].maxHealth / 5) {
                      liveEnemies[i].mode = 2;
                   }

                   switch (liveEnemies[i].state) {
                      case 1:
                         // Entry threshold is half the height plus 24 px.
                         if (liveEnemies[i].fixedY >> 8 >= 0 + (liveEnemies[i].height >> 1) + 24) {
                            liveEnemies[i].moving = false;
                            liveEnemies[i].setAngle(0);
                            liveEnemies[i].counter = 0;
                            liveEnemies[i].mode = 0;
                            liveEnemies[i].state = 2;
                         }
                        break;

                      case 2:
                         liveEnemies[i].advance();
                         switch (liveEnemies[i].mode) {
                            case 0:
                               if (liveEnemies[i].counter == 20) {
                                  startBossAttack(i, (byte) 4, (byte) 2, 0, 1);
                               } else if (liveEnemies[i].counter == 40) {
                                  startBossAttack(i, (byte) 4, (byte) 6, 1, 1);
                               } else if (liveEnemies[i].counter == 60) {
                                  startBossAttack(i, (byte) 4, (byte) 8, 2, 1);
                               } else if (liveEnemies[i].counter == 80) {
                                  startBossAttack(i, (byte) 4, (byte) 4, 3, 1);
                               } else if (liveEnemies[i].counter >= 81) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;

                            case 1:
                               if (liveEnemies[i].counter == 20) {
                                  startBossAttack(i, (byte) 4, (byte) 2, 0, 2);
                               } else if (liveEnemies[i].counter == 40) {
                                  startBossAttack(i, (byte) 4, (byte) 6, 1, 2);
                               } else if (liveEnemies[i].counter == 60) {
                                  startBossAttack(i, (byte) 4, (byte) 8, 2, 2);
                               } else if (liveEnemies[i].counter == 80) {
                                  startBossAttack(i, (byte) 4, (byte) 4, 3, 2);
                               } else if (liveEnemies[i].counter >= 81) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;

                            case 2:
                               // Five attacks 10 ticks apart from 10 to 50. Nothing triggers from
                               // 51 to 80, and the counter wraps at 81.
                               if (liveEnemies[i].counter == 10) {
                                  startBossAttack(i, (byte) 4, (byte) 2, 0, 3);
                               } else if (liveEnemies[i].counter == 20) {
                                  startBossAttack(i, (byte) 4, (byte) 6, 1, 3);
                               } else if (liveEnemies[i].counter == 30) {
                                  startBossAttack(i, (byte) 4, (byte) 8, 2, 3);
                               } else if (liveEnemies[i].counter == 40) {
                                  startBossAttack(i, (byte) 4, (byte) 4, 3, 3);
                               } else if (liveEnemies[i].counter == 50) {
                                  startBossAttack(i, (byte) 4, (byte) 10, 4, 5);
                               } else if (liveEnemies[i].counter >= 81) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;
                         }
                         break;

                      case 4:
                         switch (liveEnemies[i].attackIndex) {
                            case 0:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  // Three volleys in a row: centre and 12 px to either side, 4 px
                                  // below.
                                  fireVolley((short) 3, (short) 0, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 1024);
                                  fireVolley((short) 3, (short) 0, liveEnemies[i].fixedX - 3072, liveEnemies[i].fixedY + 1024);
                                  fireVolley((short) 3, (short) 0, liveEnemies[i].fixedX + 3072, liveEnemies[i].fixedY + 1024);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 1:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  fireVolley((short) 3, (short) 3, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 2304);
                                  fireVolley((short) 3, (short) 3, liveEnemies[i].fixedX - 3072, liveEnemies[i].fixedY + 2304);
                                  fireVolley((short) 3, (short) 3, liveEnemies[i].fixedX + 3072, liveEnemies[i].fixedY + 2304);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 2:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 6) {
                                  fireVolley((short) 3, (short) 5, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 3584);
                                  fireVolley((short) 3, (short) 5, liveEnemies[i].fixedX - 3072, liveEnemies[i].fixedY + 3584);
                                  fireVolley((short) 3, (short) 5, liveEnemies[i].fixedX + 3072, liveEnemies[i].fixedY + 3584);
                               }
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 3:
                               // This pattern fires when frame is 1, counted from the start rather
                               // than from frameCount().
                               if (liveEnemies[i].frameIndex == 1) {
                                  // Volley 14 px below centre, plus four at 12 px to either side,
                                  // 5 px and 23 px below.
                                  fireVolley((short) 3, (short) 6, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 3584);
                                  fireVolley((short) 3, (short) 6, liveEnemies[i].fixedX - 3072, liveEnemies[i].fixedY + 1280);
                                  fireVolley((short) 3, (short) 6, liveEnemies[i].fixedX + 3072, liveEnemies[i].fixedY + 1280);
                                  fireVolley((short) 3, (short) 6, liveEnemies[i].fixedX - 3072, liveEnemies[i].fixedY + 5888);
                                  fireVolley((short) 3, (short) 6, liveEnemies[i].fixedX + 3072, liveEnemies[i].fixedY + 5888);
                               }
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 4:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 7) {
                                  // Volley 40 px below centre, six frames before the attacksLeft
                                  // decrement.
                                  fireVolley((short) 7, (short) 0, liveEnemies[i].fixedX, liveEnemies[i].fixedY + 10240);
                               }
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;
                         }

                         if (liveEnemies[i].attacksLeft == 0) {
                            // This boss always resumes on phase 0, whatever the mode.
                            liveEnemies[i].setAction(0);
                            liveEnemies[i].state = 2;
                         }
                         break;

                      case 6:
                         for (int n = 0; n < 5; n++) {
                            spawnEffect((byte) 0, (byte) 0, (liveEnemies[i].fixedX >> 8) + MathUtil.randomBetween(-liveEnemies[i].width >> 1, liveEnemies[i].width >> 1), (liveEnemies[i].fixedY >> 8) + MathUtil.randomBetween(-liveEnemies[i].height >> 1, liveEnemies[i].height >> 1), 0, 0);
                         }

                         if (liveEnemies[i].timer % 2 == 0) {
                            liveEnemies[i].active = false;
                         } else {
                            liveEnemies[i].active = true;
                         }

                         if (liveEnemies[i].timer >= 120) {
                            player.setDirection(270);
                            player.setAction(2);
                            player.flightPhase = 2;
                         }
                         break;
                   }
                   break;

                case ID_BOSS3:
                   if (liveEnemies[i].action % 2 == 1 && liveEnemies[i].frameIndex == liveEnemies[i].hitEndFrame) {
                      liveEnemies[i].setAction(liveEnemies[i].action - 1);
                   }

                   steerWithinBounds(i);

                   // Separate from the attack patterns, a volley leaves the boss centre every 16th
                   // tick while it is in state 2 or 4.
                   if ((liveEnemies[i].state == 2 || liveEnemies[i].state == 4) && liveEnemies[i].timer % 16 == 0) {
                      fireVolley((short) 2, (short) 5, liveEnemies[i].fixedX, liveEnemies[i].fixedY);
                   }

                   switch (liveEnemies[i].state) {
                      case 1:
                         if (liveEnemies[i].fixedY >> 8 >= 0 + liveEnemies[i].height) {
                            liveEnemies[i].moving = false;
                            liveEnemies[i].setAngle(30);
                            liveEnemies[i].counter = 0;
                            liveEnemies[i].mode = 0;
                            liveEnemies[i].state = 2;
                         }
                         break;

                      case 2:
                         liveEnemies[i].advance();
                         switch (liveEnemies[i].mode) {
                            case 0:
                               if (liveEnemies[i].currentHealth <= liveEnemies[i].maxHealth / 5 * 3) {
                                  liveEnemies[i].setAction(0);
                                  liveEnemies[i].mode = 1;
                               } else if (liveEnemies[i].counter == 30) {
                                  startBossAttack(i, (byte) 4, (byte) 8, 0, 2);
                               } else if (liveEnemies[i].counter >= 31) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;

                            case 1:
                               if (liveEnemies[i].counter == 20) {
                                  // Either a normal attack or the state-3 sequence, which starts
                                  // on phase 2 with moving true and counter 50.
                                  if (MathUtil.randomBetween(0, 8) < 6) {
                                     startBossAttack(i, (byte) 4, (byte) 8, 0, 4);
                                  } else {
                                     liveEnemies[i].setAction(2);
                                     liveEnemies[i].resetAnim();
                                     liveEnemies[i].moving = true;
                                     liveEnemies[i].counter = 50;
                                     liveEnemies[i].state = 3;
                                  }
                               } else if (liveEnemies[i].counter >= 21) {
                                  liveEnemies[i].counter = 0;
                               }
                               break;
                         }
                         break;

                      case 3:
                         // State 3 does not call advance() and counts counter down here. The phase
                         // runs 2, then 4 when action 2 finishes, then 6 at counter 0 (50 ticks
                         // after entry). When action 6 finishes, the boss returns to state 2
                         // with moving false. counter is tested for exactly 0, so it must start
                         // positive.
                         liveEnemies[i].counter--;
                         if (liveEnemies[i].action == 2 && liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                            liveEnemies[i].setAction(4);
                         }
                         if (liveEnemies[i].counter == 0) {
                            liveEnemies[i].setAction(6);
                            liveEnemies[i].resetAnim();
                         }
                         if (liveEnemies[i].action == 6 && liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                            liveEnemies[i].moving = false;
                            liveEnemies[i].setAction(0);
                            liveEnemies[i].resetAnim();
                            liveEnemies[i].state = 2;
                         }
                         break;

                      case 4:
                         switch (liveEnemies[i].attackIndex) {
                            case 0:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  // Volley 10 px right and 10 px below centre.
                                  fireVolley((short) 2, (short) 2, liveEnemies[i].fixedX + 2560, liveEnemies[i].fixedY + 2560);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 1:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 0, liveEnemies[i].fixedX - 6400, liveEnemies[i].fixedY + 12288);
                                  fireVolley((short) 2, (short) 0, liveEnemies[i].fixedX + 6400, liveEnemies[i].fixedY + 12288);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 2:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 9) {
                                  spawnEnemyLaser((short) 0, i, -9216, 10240, 8);
                                  spawnEnemyLaser((short) 0, i, 0, 10240, 8);
                               }
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 3:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 6, liveEnemies[i].fixedX - 5120, liveEnemies[i].fixedY + 12288);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;

                            case 4:
                               if (liveEnemies[i].frameIndex == liveEnemies[i].frameCount() - 1) {
                                  fireVolley((short) 2, (short) 3, liveEnemies[i].fixedX - 5120, liveEnemies[i].fixedY + 12288);
                                  liveEnemies[i].attacksLeft--;
                               }
                               break;
                         }

                         if (liveEnemies[i].attacksLeft == 0) {
                            switch (liveEnemies[i].mode) {
                               case 0:
                                  liveEnemies[i].setAction(0);
                                  break;
                               case 2:
                                  liveEnemies[i].setAction(8);
                                  break;
                               case 3:
                                  liveEnemies[i].setAction(0);
                                  break;
                            }
                            liveEnemies[i].state = 2;
                         }
                        break;

                      case 6:
                         for (int n = 0; n < 5; n++) {
                            spawnEffect((byte) 0, (byte) 0, (liveEnemies[i].fixedX >> 8) + MathUtil.randomBetween(-liveEnemies[i].width >> 1, liveEnemies[i].width >> 1), (liveEnemies[i].fixedY >> 8) + MathUtil.randomBetween(-liveEnemies[i].height >> 1, liveEnemies[i].height >> 1), 0, 0);
                         }

                         if (liveEnemies[i].timer % 2 == 0) {
                            liveEnemies[i].active = false;
                         } else {
                            liveEnemies[i].active = true;
                         }

                         if (liveEnemies[i].timer >= 120) {
                            player.setDirection(270);
                            player.setAction(2);
                            player.flightPhase = 2;
                         }
                         break;
                   }
                   break;

                default:
                   switch (liveEnemies[i].state) {
                      case 1: {
                         // With layer 1, arena.scrollSpeed is added to the pixel y while
                         // arena.scrolling is set.
                         switch (liveEnemies[i].layer) {
                            case 1:
                               if (arena.scrolling) {
                                  liveEnemies[i].setPosition(liveEnemies[i].fixedX >> 8, (liveEnemies[i].fixedY >> 8) + arena.scrollSpeed);
                               }
                               break;
                            default:
                               break;
                         }

                         // Periodic units fire every fireInterval ticks, so fireInterval must not be 0. Other
                         // units fire once for each burstTimes entry equal to timer, using the
                         // matching burstBarrages entry. Duplicate entries fire more than once.
                         if (liveEnemies[i].continuousFire) {
                            if (liveEnemies[i].timer % liveEnemies[i].fireInterval == 0) {
                               fireVolley(liveEnemies[i].bulletType, liveEnemies[i].fireBarrage, liveEnemies[i].fixedX, liveEnemies[i].fixedY);
                            }
                         } else {
                            for (int n = 0; n < liveEnemies[i].burstTimes.length; n++) {
                               if (liveEnemies[i].timer == liveEnemies[i].burstTimes[n]) {
                                  fireVolley(liveEnemies[i].bulletType, liveEnemies[i].burstBarrages[n], liveEnemies[i].fixedX, liveEnemies[i].fixedY);
                               }
                            }
                         }

                         // Scripted movement: each step runs for stageDuration[step] ticks, then the next one starts
                         GameCanvas canvas = this;
                         int step = liveEnemies[i].mode;
                         canvas.liveEnemies[i].advance();
                         switch (step) {
                            case -1:
                               // Mode -1 is an initial hold of postMoveTime. Step 0 then starts, or
                               // the unit goes straight to rest (mode 3, finalAngle, action
                               // finalAction + actionOffset) when stageDuration[0] is -1.
                               if (canvas.liveEnemies[i].counter >= canvas.liveEnemies[i].postMoveTime) {
                                  canvas.liveEnemies[i].counter = 0;
                                  canvas.liveEnemies[i].mode = 0;
                                  if (canvas.liveEnemies[i].stageDuration[0] == -1) {
                                     canvas.liveEnemies[i].mode = 3;
                                     canvas.liveEnemies[i].setAngle(canvas.liveEnemies[i].finalAngle);
                                     canvas.liveEnemies[i].setAction(canvas.liveEnemies[i].finalAction + canvas.liveEnemies[i].actionOffset);
                                  } else {
                                     canvas.liveEnemies[i].setAction(canvas.liveEnemies[i].stageAction[0] + canvas.liveEnemies[i].actionOffset);
                                     if (canvas.liveEnemies[i].stageAngle[0] != -1) {
                                        canvas.liveEnemies[i].setAngle(canvas.liveEnemies[i].stageAngle[0]);
                                     }
                                  }
                               }
                               break;
                            case 0:
                            case 1:
                            case 2:
                               // Modes 0 to 2 are step indices, so at most three steps run; mode 3
                               // falls to the default case and does nothing here. After a step the
                               // unit rests if stageDuration has no next entry or that entry is -1.
                               if (canvas.liveEnemies[i].counter >= canvas.liveEnemies[i].stageDuration[step]) {
                                  canvas.liveEnemies[i].counter = 0;
                                  canvas.liveEnemies[i].mode = (byte) (step + 1);
                                  if (step + 1 > canvas.liveEnemies[i].stageDuration.length - 1) {
                                     canvas.liveEnemies[i].mode = 3;
                                     canvas.liveEnemies[i].setAngle(canvas.liveEnemies[i].finalAngle);
                                     canvas.liveEnemies[i].setAction(canvas.liveEnemies[i].finalAction + canvas.liveEnemies[i].actionOffset);
                                  } else if (canvas.liveEnemies[i].stageDuration[step + 1] == -1) {
                                     canvas.liveEnemies[i].mode = 3;
                                     canvas.liveEnemies[i].setAngle(canvas.liveEnemies[i].finalAngle);
                                     canvas.liveEnemies[i].setAction(canvas.liveEnemies[i].finalAction + canvas.liveEnemies[i].actionOffset);
                                  } else {
                                     canvas.liveEnemies[i].setAction(canvas.liveEnemies[i].stageAction[step + 1] + canvas.liveEnemies[i].actionOffset);
                                     if (canvas.liveEnemies[i].stageAngle[step + 1] != -1) {
                                        canvas.liveEnemies[i].setAngle(canvas.liveEnemies[i].stageAngle[step + 1]);
                                     }
                                  }
                               } else {
                                  if (canvas.liveEnemies[i].rotateStart[step] != -1) {
                                     // The angle is interpolated with integer division before the
                                     // multiply. Start 0, end 90 and steps 20 give 90 / 20 = 4 per
                                     // tick, so the angle is 40 at counter 10 and at most 76 at
                                     // counter 19; this branch never sets the end angle itself.
                                     canvas.liveEnemies[i].setAngle(canvas.liveEnemies[i].rotateStart[step] + (canvas.liveEnemies[i].rotateEnd[step] - canvas.liveEnemies[i].rotateStart[step]) / canvas.liveEnemies[i].stageDuration[step] * canvas.liveEnemies[i].counter);
                                  }

                                  // Homing aims at a point screenHeight / keepHeight[step]
                                  // pixels above the player, e.g. 320 / 4 = 80. The unit steers
                                  // there until its pixel y equals that point exactly, then faces
                                  // the target once. Nothing here clears aimed. A divisor of 0
                                  // would throw, so -1 is the off value.
                                  if (!canvas.liveEnemies[i].aimed && canvas.liveEnemies[i].keepHeight[step] != -1) {
                                     if (canvas.liveEnemies[i].fixedY >> 8 == (player.fixedY >> 8) - screenHeight / canvas.liveEnemies[i].keepHeight[step]) {
                                        canvas.liveEnemies[i].faceTarget();
                                        canvas.liveEnemies[i].aimed = true;
                                     } else {
                                        // The pixel offset is shifted into fixed point (<< 8) to
                                        // match fixedY, and the heading is scaled by speed.
                                        int[] heading = MathUtil.directionTo(canvas.liveEnemies[i].fixedX, canvas.liveEnemies[i].fixedY, player.fixedX, player.fixedY - (screenHeight / canvas.liveEnemies[i].keepHeight[step] << 8));
                                        canvas.liveEnemies[i].setVelocity(canvas.liveEnemies[i].speed * heading[0], canvas.liveEnemies[i].speed * heading[1]);
                                     }
                                  }
                               }
                               break;
                            default:
                               break;
                         }

                         // actionType 1 turns the unit toward the player by mapping computeDirection's
                         // result (1 to 9 without 5) onto the eight setDirection indices. 5 or any
                         // other value leaves the direction unchanged.
                         if (canvas.liveEnemies[i].actionType == 1) {
                            int dx = (player.fixedX >> 8) - (canvas.liveEnemies[i].fixedX >> 8);
                            int dy = (player.fixedY >> 8) - (canvas.liveEnemies[i].fixedY >> 8);
                            switch (computeDirection(dx, dy)) {
                               case 1:
                                  canvas.liveEnemies[i].setAction(7);
                                  break;
                               case 2:
                                  canvas.liveEnemies[i].setAction(0);
                                  break;
                               case 3:
                                  canvas.liveEnemies[i].setAction(1);
                                  break;
                               case 4:
                                  canvas.liveEnemies[i].setAction(6);
                                  break;
                               case 6:
                                  canvas.liveEnemies[i].setAction(2);
                                  break;
                               case 7:
                                  canvas.liveEnemies[i].setAction(5);
                                  break;
                               case 8:
                                  canvas.liveEnemies[i].setAction(4);
                                  break;
                               case 9:
                                  canvas.liveEnemies[i].setAction(3);
                                  break;
                               default:
                                  break;
                            }
                         }
                         break;
                      }
                      case 2:
                         // Unlike state 1, this shift is applied whether or not arena.scrolling is
                         // set. nextFrame() then runs a second time this tick, after the call above.
                         if (liveEnemies[i].layer == 1) {
                            liveEnemies[i].setPosition(liveEnemies[i].fixedX >> 8, (liveEnemies[i].fixedY >> 8) + arena.scrollSpeed);
                         }
                         liveEnemies[i].nextFrame();
                         break;
                      default:
                         break;
                   }
                   break;
             }
          } else {
             // An enemy in state 0 or rejected by the collider releases each child effect by its
             // index into subEnemies. hasChildren is then cleared so the release happens only
             // once. With state 0, the enemy skips all behaviour above on later ticks.
             if (liveEnemies[i].hasChildren) {
                for (int n = 0; n < liveEnemies[i].childIndices.length; n++) {
                   subEnemies[liveEnemies[i].childIndices[n]].state = 0;
                   subEnemies[liveEnemies[i].childIndices[n]].active = false;
                }

                liveEnemies[i].hasChildren = false;
             }

             liveEnemies[i].state = 0;
             liveEnemies[i].active = false;
          }
       }
    }

    /** Ends the super-bomb's cut-in: the plane's sprite and the centre sprite leave the screen. */
    private void endBombCutIn() {
        effectTemplates[2 + playerIndex].active = false;
        effectTemplates[4].active = false;
    }

    /**
     * Loads the images that are never released: the loading bar and the soft keys.
     */
    private void initResources() {
        loadBarImages();
        loadSoftImages();
    }

    /**
     * Restores the saved unlock of the second character, with the plane and stage it was saved with.
     */
    private void initState() {
        HpBar.loadActorIndex();
    }

    private void loadResultImages() {
        loadEffectImages();
    }

    /** The pause menu is the command list that updateMenu handles. */
    private void updatePauseMenu() {
        updateMenu();
    }

    /** The shop shows the armed weapons firing at the rates of their levels. */
    private void updateShopShots() {
        player.countShot();
        fireWeapons();
    }

    /** Fires the player's weapons and spawns the enemies of the map rows that scroll in. */
    private void spawnPatterns() {
        player.countShot();
        fireWeapons();
        spawnLevelObjects();
    }
}
