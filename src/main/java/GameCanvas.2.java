import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// This file is one excerpt of the GameCanvas class. It holds the fields and the frame loop in run(),
// which advances the game state machine, with its scene and level handling.
// Members used here but declared in other parts of the class:
//   GameCanvas(GameMIDlet)
//   static boolean isActionKey(int)
//   boolean isLeftSoftTouched()
//   boolean isRightSoftTouched()
//   boolean isScreenTouched()
//   boolean isTouchedIn(int, int, int, int)
//   boolean isTouchedNear(int, int)
//   boolean checkTrigger(int, int, int)
//   void clearKeys()
//   void clearPointer()
//   void playTrack(byte)
//   void releasePlayer()
//   void releaseImages(boolean)
//   void loadTabImages()
//   void initSpriteSets()
//   void initPlayerModels()
//   void loadState(byte[])
//   void initActors()
//   void setNextScene(byte)
//   void showMenu(int)
//   void initAbout()
//   void updateAbout()
//   void initCredits()
//   void updateCredits()
//   void updateActors()
//   void scrollText()
//   void createPlayer()
//   void loadPlayerShots()
//   void loadEnemyShots()
//   void loadShopImages()
//   void initScrollText(String, int[], int, int, int, int)
//   void updateShopShots()
//   void updateTower(boolean, int)
//   void drawLockOn()
//   void saveGameData()
//   void releaseShopImages()
//   void updateState()
//   void loadEnemies()
//   void loadEffects()
//   void loadItems()
//   void loadHudImages()
//   void updatePlayer()
//   void updateAllTowers()
//   void updateMissiles()
//   void updateEnemies()
//   void updateUnits()
//   void updateBullets()
//   void updateHazards()
//   void updateSoldiers()
//   void updateEnemies2()
//   void explodeBullets()
//   void finishBossIntro()
//   void updatePauseMenu()
//   void loadResultImages()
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
    /**
     * Milliseconds per frame. The loop sleeps out the rest of it.
     */
    private static long frameDelay = 60L;
    private static int comboCount3 = 0;
    private static int bombCount = 0;
    private static int keysReleased = 0;
    private static int bossTimer2 = 0;
    private static int actionKeys = 0;
    private static int bonusPoints = 0;
    private static boolean active = true;
    private boolean fireHeld = false;
    private boolean fireNow = false;
    private boolean fireFlag = false;
    private boolean areaActive = false;
    private boolean button1Enabled = false;
    private boolean button2Enabled = false;
    private static final int[] barWidths = {40, 80};
    /**
     * Top-level state for run(): 0–1 title, 2 title load, 3–4 menu, 5–6 shop, 7–8 level, 9–10
     * results.
     */
    private static byte phase = 0;
    private Image[] bulletImages;
    /**
     * Starting at 2 means phase 0 shows only its last screen.
     */
    private static byte difficulty2 = 2;
    private byte direction;
    private Image[] enemyImages;
    /**
     * Frame counter for the staged loads in phases 2, 5, 7 and 9. It must be 0 when one of them
     * starts.
     */
    private byte altCount;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private static byte difficulty3 = 1;
    private Image[] bulletImages2;
    private Projectile[] actors;
    private byte actorCount;
    private int animTick;
    private int animFrame;
    private int[] leftTabPos = {0, 0};
    private int[] panelX = {0, 0};
    private int[] infoPos = {0, 0};
    private int[] maxAngles = {0, 0};
    private int[] accelX = {0, 0};
    private int[] accelY = {0, 0};
    private int hudX;
    private int ammo;
    private int coins2;
    private int stepCounter;
    private byte menuIndex;
    private byte fireCooldown;
    private byte[] actionSequence;
    private static final byte[] animFrames = {1, 2, 3, 4, 5, 6, 7};
    private static final int[] palette = {10631680, 16777215};
    private byte innerState;
    private int cellSize2;
    private int[] boardBounds = new int[4];
    private int menuSlideX;
    private boolean leftFiring;
    private boolean moveRight;
    private boolean gameOver;
    private int[] enemyRect = new int[4];
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private byte shipPhase;
    private int[] cooldowns = new int[4];
    private int[] ammoCounts = new int[4];
    private int[] ammoMax = new int[4];
    private byte choice;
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
    private Image[] effectImages;
    private byte mapMode;
    private int highScore;
    private int cursorCell;
    private int cellSize;
    private int[] cellRectA = new int[4];
    private int[] cellRectB = new int[4];
    private int[] cellRectC = new int[4];
    private int frameIndex;
    private Sprite hudPanel;
    private int gameOverTimer = 0;
    /**
     * Progress needed to reach level 1, 2 and 3. Entry 0 is used only as an index base.
     */
    private static final int[] upgradeCosts = {0, 50, 100, 150};
    private int[] lanes = new int[4];
    private int[][] gridCells = new int[8][2];
    /**
     * Cursor moves over shop cells 0–5, which are laid out in two columns by three rows. In each
     * row, entries 0 and 2 go to the cell above or below with wrap-around, and entries 1 and 3
     * both switch to the other column in the same row.
     */
    private static final int[][] neighborTable = {{4, 1, 2, 1}, {5, 0, 3, 0}, {0, 3, 4, 3}, {1, 2, 5, 2}, {2, 5, 0, 5},
            {3, 4, 1, 4}};
    private int panelOffsetY;
    private int iconHeight;
    private byte lastDir;
    private byte nextDir;
    private int shotsFired;
    private int rowHeight;
    private Image[] resultImages;
    private int explosionTimer;
    private int accuracy;
    private int comboCount;
    private int comboTimer;
    private int kills;
    private int comboCount2;
    private int points;
    private int iconIndex;
    /**
     * Six entries, and the last one receives the finished run's score before insertion.
     */
    public static int[] highScores = new int[6];
    public static boolean scoresReady = false;
    private static boolean hasRecord = false;
    /**
     * Per-tier pairs: column 0 goes to loadTiles and column 1 to the LevelData constructor.
     */
    private static final byte[][] animTable = {{24, 3}, {31, 3}, {24, 3}, {17, 3}};
    private LevelData inputHandler;
    private static int difficulty;
    public static int coins = 0;
    private static int[] scrollAccX;
    private static int[] scrollAccY;
    private byte fadeLevel;
    private byte fadeDir;
    public static int playerIndex;
    private Ship[] enemyPool;
    public static Ship player;
    private Enemy[] enemies2;
    private Effect[] activeEffects;
    private Bullet[] bullets;
    private HpBar[] enemies;
    private Bullet[] bullets2;
    private HpBar[] enemyGroups;
    private Projectile[] bosses;
    private Projectile[] bossBullets;
    private Sprite[] bonusPool;
    private SpriteCanvas[] spriteSets;
    private Arena arena;
    private Collider collider;
    private boolean inGame = true;
    private int bossTimer;
    private boolean bossActive;
    private boolean bossActive2;
    private boolean menuOpen = false;
    private byte bossPhaseA;
    private byte bossPhaseB;
    private boolean pauseRequested;
    public static boolean debugMode = false;

    public final void run() {
        // The loop runs until soundEnabled is cleared, and vibrationEnabled gates whether the
        // state machine advances.
        while (soundEnabled) {
            long frameStart = System.currentTimeMillis();
            if (vibrationEnabled) {
                // Once per frame, copy the input counters gathered since the last frame into the
                // fields this frame reads. bombCount and keysReleased are cleared after copying,
                // but comboCount3 is copied without being cleared. The three fire flags are copied
                // the same way.
                if (active) {
                    actionKeys = bombCount;
                    bonusPoints = keysReleased;
                    bossTimer2 = comboCount3;
                    bombCount = 0;
                    keysReleased = 0;
                    areaActive = fireHeld;
                    button1Enabled = fireNow;
                    button2Enabled = fireFlag;
                    clearPointer();
                } else {
                    // While inactive, input is thrown away instead of latched, so nothing queued
                    // during that time is acted on later.
                    clearKeys();
                    clearPointer();
                }
                // While paused, no state advances. Any action key or touch resumes play. The music
                // is restarted only for phases that own a track: 3 and 4 use track 1, and phase 8
                // uses the level track chosen by difficulty.
                if (paused) {
                    if (isActionKey(-1) || isScreenTouched()) {
                        paused = false;
                        vibrationEnabled = true;
                        if (phase == 3 || phase == 4) {
                            playTrack((byte) 1);
                        } else if (phase == 8) {
                            playTrack((byte) difficulty);
                        }
                    }
                } else {
                    switch (phase) {
                        case 0:
                            // Each splash screen lasts at most 50 frames, about 3 s at 60 ms, or
                            // until a key or touch. direction is a byte, so limits must stay below
                            // 128.
                            direction++;
                            switch (difficulty2) {
                                case 0:
                                    if (isActionKey(-1) || direction >= 50 || isScreenTouched()) {
                                        direction = 0;
                                        difficulty2 = 1;
                                    }
                                    break;
                                case 1:
                                    if (isActionKey(-1) || direction >= 50 || isScreenTouched()) {
                                        direction = 0;
                                        difficulty2 = 2;
                                    }
                                    break;
                                case 2:
                                    if (isActionKey(-1) || direction >= 50 || isScreenTouched()) {
                                        direction = 0;
                                        phase = 1;
                                    }
                                    break;
                            }
                            break;
                        case 1:
                            // difficulty3 is set to 0 or 1. If both groups fire in one frame, the
                            // right soft key wins because it is checked last.
                            if (isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                stepCounter = 0;
                                difficulty3 = 0;
                                phase = 2;
                            }
                            if (isActionKey(131072) || isRightSoftTouched()) {
                                stepCounter = 0;
                                difficulty3 = 1;
                                phase = 2;
                            }
                            break;
                        case 2:
                            altCount++;
                            // Loading is spread over frames: altCount picks the step, and values
                            // without a case pass as empty frames. Each step needs the ones before
                            // it. Step 5 reads bulletImages2 entries 1–4, and step 15 writes into
                            // spriteSets after step 10 has set it up.
                            switch (altCount) {
                                case 1:
                                    releasePlayer();
                                    HpBar.loadHeroNum();
                                    if (!scoresReady) {
                                        // When no table has been loaded, defaults drop by 20000
                                        // per slot: 100000, 80000, 60000, 40000, 20000, 0.
                                        for (int i = 0; i < highScores.length; i++) {
                                            highScores[i] = 100000 - i * 20000;
                                        }
                                    }
                                    releaseImages(true);
                                    break;
                                case 2:
                                    loadTabImages();
                                    break;
                                case 5:
                                    actorCount = 0;
                                    // Intro slides: the top tab starts just above the screen and
                                    // drops to y = 10 in steps of 1/10 of the distance. An image
                                    // 30 px tall gives (10 + 30) / 10 = 4 px per frame. The side
                                    // panel enters from off the right edge. The info strip crosses
                                    // the tab's width in five steps.
                                    animFrame = 0 + screenHeight - bulletImages2[1].getHeight();
                                    leftTabPos[0] = centerX;
                                    leftTabPos[1] = 0 - bulletImages2[2].getHeight();
                                    maxAngles[0] = centerX;
                                    maxAngles[1] = 10;
                                    hudX = (maxAngles[1] - leftTabPos[1]) / 10;
                                    panelX[0] = screenWidth + (bulletImages2[3].getWidth() >> 1);
                                    panelX[1] = 0 + maxAngles[1] + bulletImages2[2].getHeight();
                                    accelX[0] = centerX;
                                    accelX[1] = panelX[1];
                                    ammo = (panelX[0] - accelX[0]) / 10;
                                    infoPos[0] = leftTabPos[0] - (bulletImages2[2].getWidth() >> 1) + (bulletImages2[4].getWidth() >> 1);
                                    infoPos[1] = maxAngles[1];
                                    accelY[0] = leftTabPos[0] + (bulletImages2[2].getWidth() >> 1) - (bulletImages2[4].getWidth() >> 1);
                                    accelY[1] = infoPos[1];
                                    coins2 = (accelY[0] - infoPos[0]) / 5;
                                    break;
                                case 10:
                                    initSpriteSets();
                                    break;
                                case 15:
                                    playerIndex = 0;
                                    initPlayerModels();
                                    // Two ships and two actors, each with a sprite set in slots
                                    // 0–3.
                                    enemyPool = new Ship[2];
                                    actors = new Projectile[2];
                                    for (int i = 0; i < enemyPool.length; i++) {
                                        enemyPool[i] = new Ship();
                                    }
                                    for (int i = 0; i < actors.length; i++) {
                                        actors[i] = new Projectile();
                                    }
                                    actors[0].load("/ActorHead0.l330");
                                    spriteSets[0] = new SpriteCanvas("/ActorHead0.g330", "/ActorHead0.png");
                                    actors[1].load("/ActorHead1.l330");
                                    spriteSets[1] = new SpriteCanvas("/ActorHead1.g330", "/ActorHead1.png");
                                    enemyPool[0].load("/MyPlane0.l330");
                                    spriteSets[2] = new SpriteCanvas("/MyPlane0.g330", "/MyPlane0.png");
                                    enemyPool[1].load("/MyPlane1.l330");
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
                            switch (actorCount) {
                                case 0:
                                    // Each slide is clamped at its target, because the integer
                                    // step rarely divides the distance exactly. The next slide
                                    // starts only after the previous one ends.
                                    leftTabPos[1] += hudX;
                                    if (leftTabPos[1] >= maxAngles[1]) {
                                        leftTabPos[1] = maxAngles[1];
                                        actorCount = 1;
                                    }
                                    break;
                                case 1:
                                    panelX[0] -= ammo;
                                    if (panelX[0] <= accelX[0]) {
                                        panelX[0] = accelX[0];
                                        actorCount = 2;
                                    }
                                    break;
                                case 2:
                                    infoPos[0] += coins2;
                                    if (infoPos[0] >= accelY[0]) {
                                        infoPos[0] = accelY[0];
                                        actorCount = 3;
                                    }
                                    break;
                                case 3:
                                    if (isActionKey(-1) || isScreenTouched()) {
                                        loadState(animFrames);
                                        phase = 4;
                                    }
                                    break;
                            }
                            break;
                        case 4:
                            stepCounter++;
                            switch (fireCooldown) {
                                case 0:
                                    switch (innerState) {
                                        case 0:
                                            // Board width is boardBounds[3] × cellSize2 and height
                                            // is boardBounds[2] × cellSize2. The touch targets sit
                                            // 20 px outside the right and left edges, at
                                            // mid-height.
                                            if (isActionKey(32768) || isActionKey(64) || isTouchedNear(boardBounds[0] + boardBounds[3] * cellSize2 + 20, boardBounds[1] + (boardBounds[2] * cellSize2 >> 1))) {
                                                leftFiring = true;
                                                innerState = 1;
                                            }
                                            if (isActionKey(16384) || isActionKey(16) || isTouchedNear(boardBounds[0] - 20, boardBounds[1] + (boardBounds[2] * cellSize2 >> 1))) {
                                                moveRight = true;
                                                innerState = 1;
                                            }
                                            if (isActionKey(262144) || isActionKey(32) || isActionKey(65536) || isTouchedIn(boardBounds[0], boardBounds[1],
                                                    boardBounds[3] * cellSize2, boardBounds[2] * cellSize2)) {
                                                // The selected entry's value starts that screen and
                                                // then becomes fireCooldown, which chooses the
                                                // sub-screen from next frame on. Values 3 and 7 need
                                                // no setup here. 7 quits on the next frame, and 3
                                                // only waits for the right soft key.
                                                switch (actionSequence[menuIndex]) {
                                                    case 1:
                                                        stepCounter = 0;
                                                        initActors();
                                                        break;
                                                    case 2:
                                                        setNextScene((byte) 1);
                                                        break;
                                                    case 4:
                                                        choice = difficulty3;
                                                        break;
                                                    case 5:
                                                        initAbout();
                                                        break;
                                                    case 6:
                                                        initCredits();
                                                        break;
                                                }
                                                fireCooldown = actionSequence[menuIndex];
                                            }
                                            break;
                                        case 1:
                                            // Carousel slide to the left. The item moves left 10
                                            // px per frame until it reaches the board's left edge.
                                            // menuIndex then steps forward, wrapping from the last
                                            // entry to 0, and the slide continues from the right
                                            // edge. gameOver marks this second half, and the slide
                                            // stops once it is back at centerX. Both flags can be
                                            // set in the same frame, and then both halves below
                                            // run.
                                            if (leftFiring) {
                                                menuSlideX -= 10;
                                                if (menuSlideX <= boardBounds[0]) {
                                                    menuIndex = (byte) (menuIndex < actionSequence.length - 1 ? (menuIndex + 1) : 0);
                                                    menuSlideX = boardBounds[0] + boardBounds[3] * cellSize2;
                                                    gameOver = true;
                                                }
                                                if (gameOver && menuSlideX <= centerX) {
                                                    menuSlideX = centerX;
                                                    gameOver = false;
                                                    leftFiring = false;
                                                    innerState = 0;
                                                }
                                            }
                                            if (moveRight) {
                                                menuSlideX += 10;
                                                if (menuSlideX >= boardBounds[0] + boardBounds[3] * cellSize2) {
                                                    // Mirror of the left slide: menuIndex steps back,
                                                    // wrapping from 0 to the last entry, and the next
                                                    // item enters from the left edge.
                                                    menuIndex = (byte) (menuIndex > 0 ? (menuIndex - 1) : (actionSequence.length - 1));
                                                    menuSlideX = boardBounds[0];
                                                    gameOver = true;
                                                }
                                                if (gameOver && menuSlideX >= centerX) {
                                                    menuSlideX = centerX;
                                                    gameOver = false;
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
                                    enemyPool[0].nextFrame();
                                    enemyPool[1].nextFrame();
                                    switch (shipPhase) {
                                        case 0:
                                            animFrame += 5;
                                            if (animFrame >= 0 + screenHeight) {
                                                animFrame = 0 + screenHeight;
                                                shipPhase = 1;
                                            }
                                            break;
                                        case 1:
                                            // Panel rectangles are stored as {x, y, rows, cols}.
                                            // Only cooldowns[0] reaching 0 ends this slide, and
                                            // the other two panels are then snapped to their final
                                            // places.
                                            cooldowns[0] += 5;
                                            ammoCounts[0] -= 5;
                                            ammoMax[1] -= 6;
                                            if (cooldowns[0] >= 0) {
                                                cooldowns[0] = 0;
                                                ammoCounts[0] = 0 + screenWidth - ammoCounts[3] * cellSize2;
                                                ammoMax[1] = 0 + screenHeight - ammoMax[2] * cellSize2 - cellSize2;
                                                shipPhase = 2;
                                                updateActors();
                                                // Actors stand at the bottom centre of their panels,
                                                // 5 px above the bottom edge.
                                                actors[0].setPosition(cooldowns[0] + (cooldowns[3] * cellSize2 >> 1), cooldowns[1] + cooldowns[2] * cellSize2 - 5);
                                                actors[1].setPosition(ammoCounts[0] + (ammoCounts[3] * cellSize2 >> 1), ammoCounts[1] + ammoCounts[2] * cellSize2 - 5);
                                            }
                                            break;
                                        case 2:
                                            scrollText();
                                            if (isActionKey(32768) || isActionKey(64) || isActionKey(16384) || isActionKey(16)) {
                                                // Any horizontal key swaps playerIndex between 0 and
                                                // 1.
                                                playerIndex = (byte) (playerIndex > 0 ? playerIndex - 1 : 1);
                                                updateActors();
                                            }
                                            if (isTouchedIn(cooldowns[0], cooldowns[1], cooldowns[3] * cellSize2, cooldowns[2] * cellSize2)) {
                                                playerIndex = 0;
                                                updateActors();
                                            }
                                            if (isTouchedIn(ammoCounts[0], ammoCounts[1], ammoCounts[3] * cellSize2, ammoCounts[2] * cellSize2)) {
                                                playerIndex = 1;
                                                updateActors();
                                            }
                                            if (isActionKey(262144) || isActionKey(32) || isActionKey(65536) || isLeftSoftTouched()) {
                                                // Without debugMode, only playerIndex 0 can be
                                                // confirmed. Confirming 1 does nothing.
                                                if (debugMode) {
                                                    shipPhase = 3;
                                                    if (playerIndex == 0) {
                                                        actors[0].setAction(1);
                                                    } else {
                                                        actors[1].setAction(1);
                                                    }
                                                } else if (playerIndex == 0) {
                                                    actors[0].setAction(1);
                                                    shipPhase = 3;
                                                }
                                            }
                                            if (isActionKey(131072) || isRightSoftTouched()) {
                                                loadState(animFrames);
                                                fireCooldown = 0;
                                            }
                                            break;
                                        case 3:
                                            // The scene moves on only when the chosen actor's
                                            // action animation reaches its last frame.
                                            if (playerIndex == 0) {
                                                if (actors[0].frame == actors[0].frameCount() - 1) {
                                                    showMenu(0);
                                                    stepCounter = 0;
                                                    shipPhase = 4;
                                                }
                                            } else if (actors[1].frame == actors[1].frameCount() - 1) {
                                                showMenu(0);
                                                stepCounter = 0;
                                                shipPhase = 4;
                                            }
                                            break;
                                        case 4:
                                            bossPhaseA = 1;
                                            // stepCounter counts phase 4 frames, so this waits 20
                                            // frames, about 1.2 s at 60 ms.
                                            if (stepCounter >= 20) {
                                                shipPhase = 5;
                                            }
                                            break;
                                        case 5:
                                            if (isActionKey(65536) || checkTrigger(16384, 0, 0) || isLeftSoftTouched()) {
                                                setNextScene((byte) 0);
                                                break;
                                            }
                                            break;
                                    }
                                    break;
                                case 3:
                                    if (isActionKey(131072) || isRightSoftTouched()) {
                                        fireCooldown = 0;
                                        break;
                                    }
                                    break;
                                case 4:
                                    if (isActionKey(8192) || isActionKey(32768) || isActionKey(4) || isActionKey(16) || isActionKey(4096) || isActionKey(16384) || isActionKey(64) || isActionKey(256)) {
                                        // Any listed direction key flips choice between 0 and 1.
                                        // The touch targets sit one cell left and right of centre.
                                        choice = choice <= 0 ? (byte) 1 : 0;
                                    }
                                    if (isTouchedNear(centerX - cellSize2, enemyRect[1] + cellSize2 * 5)) {
                                        choice = 0;
                                    }
                                    if (isTouchedNear(centerX + cellSize2, enemyRect[1] + cellSize2 * 5)) {
                                        choice = 1;
                                    }
                                    // Confirm stores the choice. Cancel leaves difficulty3
                                    // unchanged, and case 4 of the main menu reloads choice from
                                    // difficulty3 on the next visit.
                                    if (isActionKey(262144) || isActionKey(65536) || isActionKey(32) || isLeftSoftTouched()) {
                                        difficulty3 = choice;
                                        playTrack((byte) 1);
                                        fireCooldown = 0;
                                    }
                                    if (isActionKey(131072) || isRightSoftTouched()) {
                                        fireCooldown = 0;
                                        break;
                                    }
                                    break;
                                case 5:
                                    updateAbout();
                                    if (isActionKey(131072) || isRightSoftTouched()) {
                                        fireCooldown = 0;
                                        break;
                                    }
                                    break;
                                case 6:
                                    updateCredits();
                                    if (isActionKey(131072) || isRightSoftTouched()) {
                                        fireCooldown = 0;
                                        break;
                                    }
                                    break;
                                case 7:
                                    midlet.quit();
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
                                    altCount = 0;
                                    phase = 2;
                                    break;
                            }
                            break;
                        case 5:
                            altCount++;
                            switch (altCount) {
                                case 1:
                                    releasePlayer();
                                    // lastDir picks what the loading keeps. Values 0 and 1 release
                                    // every image, rebuild the models and create a new player.
                                    // Value 2 keeps the existing player, which step 14 then
                                    // positions.
                                    switch (lastDir) {
                                        case 0:
                                        case 1:
                                            releaseImages(true);
                                            break;
                                        case 2:
                                            releaseImages(false);
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (lastDir) {
                                        case 0:
                                        case 1:
                                            initPlayerModels();
                                            break;
                                    }
                                    break;
                                case 5:
                                    switch (lastDir) {
                                        case 0:
                                            createPlayer();
                                            loadPlayerShots();
                                            break;
                                        case 1:
                                            // HpBar.loadGameData() runs only after createPlayer()
                                            // has made a new player.
                                            if (debugMode) {
                                                HpBar.loadActorIndex();
                                            } else {
                                                playerIndex = 0;
                                            }
                                            createPlayer();
                                            loadPlayerShots();
                                            HpBar.loadGameData();
                                            break;
                                    }
                                    break;
                                case 8:
                                    loadEnemyShots();
                                    break;
                                case 10:
                                    hudPanel = new Sprite();
                                    hudPanel.load("/Item.l330");
                                    hudPanel.facing = 68;
                                    hudPanel.setAction(0);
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
                                    highScore = 0;
                                    cursorCell = 0;
                                    mapMode = 0;
                                    // Shop layout in cells of one third of effectImages[1]'s
                                    // width. Example: a 240 × 320 screen with 16 px cells gives
                                    // rows = 20 − 3 = 17 and columns = 15 >> 1 = 7 per panel.
                                    // Panel B starts at x = (240 − 224) >> 1 = 8 and panel A at 8
                                    // + 112 = 120. Panel C is 3 rows tall at y = 272, so it ends
                                    // exactly at 320.
                                    cellSize = effectImages[1].getWidth() / 3;
                                    cellRectB[2] = screenHeight / cellSize - 3;
                                    cellRectB[3] = screenWidth / cellSize >> 1;
                                    cellRectA[2] = cellRectB[2];
                                    cellRectA[3] = cellRectB[3];
                                    cellRectB[0] = 0 + (screenWidth - (cellRectB[3] + cellRectA[3]) * cellSize >> 1);
                                    cellRectB[1] = 0;
                                    cellRectA[0] = 0 + cellRectB[0] + cellRectB[3] * cellSize;
                                    cellRectA[1] = 0;
                                    cellRectC[2] = 3;
                                    cellRectC[3] = cellRectA[3] + cellRectB[3];
                                    cellRectC[0] = cellRectB[0];
                                    cellRectC[1] = 0 + cellRectB[1] + cellRectB[2] * cellSize;
                                    panelOffsetY = effectImages[11].getWidth();
                                    iconHeight = effectImages[12].getHeight();
                                    // Icon grid relative to panel B. Cells 0–5 form two columns by
                                    // three rows, and cells 6 and 7 sit in a third column.
                                    // Example: a 112 px wide panel and 20 px icons give lanes of
                                    // 28 and 30, so cell 5 is at (56, 90) and cell 7 at (84, 60).
                                    lanes[0] = cellRectB[3] * cellSize / 4;
                                    lanes[1] = iconHeight + (iconHeight >> 1);
                                    gridCells[0][0] = lanes[0];
                                    gridCells[0][1] = lanes[1];
                                    gridCells[1][0] = lanes[0] << 1;
                                    gridCells[1][1] = lanes[1];
                                    gridCells[2][0] = lanes[0];
                                    gridCells[2][1] = lanes[1] << 1;
                                    gridCells[3][0] = lanes[0] << 1;
                                    gridCells[3][1] = lanes[1] << 1;
                                    gridCells[4][0] = lanes[0];
                                    gridCells[4][1] = lanes[1] * 3;
                                    gridCells[5][0] = lanes[0] << 1;
                                    gridCells[5][1] = lanes[1] * 3;
                                    gridCells[6][0] = lanes[0] * 3;
                                    gridCells[6][1] = lanes[1];
                                    gridCells[7][0] = lanes[0] * 3;
                                    gridCells[7][1] = lanes[1] << 1;
                                    gameOverTimer = lanes[1] << 2;
                                    frameIndex = 0;
                                    // The player stands in panel A, centred, on its last row.
                                    player.setPosition(cellRectA[0] + (cellRectA[3] * cellSize >> 1), cellRectA[1] + (cellRectA[2] - 1) * cellSize);
                                    cursorCell = 0;
                                    // The text box is panel C, inset 10 px on each side, 7 px from
                                    // the top and 9 px from the bottom.
                                    initScrollText(Strings.WeaponInfos[cursorCell], palette, cellRectC[0] + 10, cellRectC[1] + 7, cellRectC[3] * cellSize - 20, cellRectC[2] * cellSize - 16);
                                    break;
                                case 25:
                                    playTrack((byte) 1);
                                    menuOpen = false;
                                    phase = 6;
                                    break;
                            }
                            break;
                        case 6:
                            highScore++;
                            player.update();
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
                                        bullets[i].update();
                                        bullets[i].move();
                                        bullets[i].nextFrame();
                                        updateTower(false, i);
                                        continue;
                                    }
                                }
                                bullets[i].state = 0;
                                bullets[i].active = false;
                            }
                            hudPanel.nextFrame();
                            scrollText();
                            frameIndex++;
                            // frameIndex cycles 0, 1, 2.
                            if (frameIndex > 2) {
                                frameIndex = 0;
                            }
                            switch (mapMode) {
                                case 0:
                                    if (isActionKey(4096) || isActionKey(4)) {
                                        cursorCell = neighborTable[cursorCell][0];
                                        drawLockOn();
                                    }
                                    if (isActionKey(32768) || isActionKey(64)) {
                                        cursorCell = neighborTable[cursorCell][1];
                                        drawLockOn();
                                    }
                                    if (isActionKey(8192) || isActionKey(256)) {
                                        cursorCell = neighborTable[cursorCell][2];
                                        drawLockOn();
                                    }
                                    if (isActionKey(16384) || isActionKey(16)) {
                                        cursorCell = neighborTable[cursorCell][3];
                                        drawLockOn();
                                    }
                                    // Only cells 0–5 can be picked by touch. Cells 6 and 7 are the
                                    // confirm and upgrade buttons handled below.
                                    for (int k = 0; k < gridCells.length - 2; k++) {
                                        if (isTouchedIn(cellRectB[0] + gridCells[k][0] - (panelOffsetY >> 1), cellRectB[1] + gridCells[k][1] - (iconHeight >> 1), panelOffsetY, iconHeight)) {
                                            cursorCell = k;
                                            drawLockOn();
                                        }
                                    }
                                    if (isActionKey(262144) || isActionKey(32) || isTouchedIn(cellRectB[0] + gridCells[6][0] - (panelOffsetY >> 1), cellRectB[1] + gridCells[6][1] - (iconHeight >> 1), panelOffsetY, iconHeight)) {
                                        if (cursorCell <= 1) {
                                            // Item slots are per ship: playerIndex 0 uses slots
                                            // 0–3 and playerIndex 1 uses slots 4–7. Cells 0–1 set
                                            // the primary weapon, 2–3 set the spread, and cells
                                            // 4–5 have nothing to equip.
                                            player.primaryWeapon = (playerIndex << 2) + cursorCell;
                                        } else if (cursorCell >= 2 && cursorCell <= 3) {
                                            player.spread = (playerIndex << 2) + cursorCell;
                                        }
                                    }
                                    if (isActionKey(1) || isTouchedIn(cellRectB[0] + gridCells[7][0] - (panelOffsetY >> 1), cellRectB[1] + gridCells[7][1] - (iconHeight >> 1), panelOffsetY, iconHeight)) {
                                        // Upgrading starts only below level 3. ammo[slot], score
                                        // and weapon are the item levels, and upgradeCosts has
                                        // entries only up to level 3.
                                        if (cursorCell <= 3) {
                                            if (player.ammo[(playerIndex << 2) + cursorCell] < 3) {
                                                mapMode = 1;
                                            }
                                        } else if (cursorCell == 4) {
                                            if (player.score < 3) {
                                                mapMode = 1;
                                            }
                                        } else if (cursorCell == 5) {
                                            if (player.weapon < 3) {
                                                mapMode = 1;
                                            }
                                        }
                                    }
                                    // Left soft starts the level load in phase 7. Right soft
                                    // returns to the title load. Both clear altCount because the
                                    // loading phases count it from 1.
                                    if (isActionKey(65536) || isLeftSoftTouched()) {
                                        altCount = 0;
                                        phase = 7;
                                    }
                                    if (isActionKey(131072) || isRightSoftTouched()) {
                                        altCount = 0;
                                        phase = 2;
                                        break;
                                    }
                                    break;
                                case 1:
                                    // Upgrade transfer, one unit per frame. Each frame moves one
                                    // point from maxFuel into the progress counter for the
                                    // selected item. When progress equals upgradeCosts[level + 1],
                                    // the level rises. Going from level 0 to 3 takes 50 + 100 +
                                    // 150 = 300 points, and at 60 ms per frame the first level
                                    // alone takes about 3 s. If maxFuel is already 0, the block is
                                    // skipped and the save below ends the upgrade, keeping the
                                    // partial progress.
                                    if (player.maxFuel > 0) {
                                        player.maxFuel--;
                                        if (cursorCell <= 3) {
                                            int slot = (playerIndex << 2) + cursorCell;
                                            player.ammoCapacity[slot]++;
                                            // upgradeCosts[level + 1] stays in range because mode
                                            // 1 is entered only while the level is below 3. At
                                            // level 3 the counter is pinned to upgradeCosts[3]
                                            // (150) so the bar shows full. Below 3 it restarts at
                                            // 0 for the next level. Saving and leaving mode 1
                                            // happen only when a level is gained. Otherwise the
                                            // break keeps mode 1 running next frame.
                                            if (player.ammoCapacity[slot] == upgradeCosts[player.ammo[slot] + 1]) {
                                                player.ammo[slot]++;
                                                if (player.ammo[slot] == 3) {
                                                    player.ammoCapacity[slot] = upgradeCosts[player.ammo[slot]];
                                                } else {
                                                    player.ammoCapacity[slot] = 0;
                                                }
                                                saveGameData();
                                                mapMode = 0;
                                            }
                                            break;
                                        } else if (cursorCell == 4) {
                                            player.bonus++;
                                            // Same progression as the weapon slots, using bonus as
                                            // progress and score as level. On a level-up, control
                                            // falls through to the shared save and the return to
                                            // mode 0 below. Without a level-up, the break stays in
                                            // mode 1.
                                            if (player.bonus == upgradeCosts[player.score + 1]) {
                                                player.score++;
                                                if (player.score == 3) {
                                                    player.bonus = upgradeCosts[player.score];
                                                } else {
                                                    player.bonus = 0;
                                                }
                                                player.setHealthByLevel(player.score);
                                            } else {
                                                break;
                                            }
                                        } else if (cursorCell == 5) {
                                            player.rank++;
                                            if (player.rank == upgradeCosts[player.weapon + 1]) {
                                                player.weapon++;
                                                if (player.weapon == 3) {
                                                    player.rank = upgradeCosts[player.weapon];
                                                } else {
                                                    player.rank = 0;
                                                }
                                                player.setWeapon(player.weapon);
                                            } else {
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    // Reached when maxFuel has run out, or when cell 4 or 5 gained
                                    // a level this frame.
                                    saveGameData();
                                    mapMode = 0;
                                    break;
                            }
                            break;
                        case 7:
                            altCount++;
                            switch (altCount) {
                                case 1:
                                    releasePlayer();
                                    releaseShopImages();
                                    break;
                                case 3:
                                    // Level tier from the stage counter: 0–1 gives 0, 2–3 gives 1,
                                    // 4–5 gives 2, and 6 or more gives 3. The tier selects the
                                    // animTable row, the tile prefix and, in step 25, the music
                                    // track.
                                    if (coins <= 1) {
                                        difficulty = 0;
                                    } else if (coins > 1 && coins <= 3) {
                                        difficulty = 1;
                                    } else if (coins > 3 && coins <= 5) {
                                        difficulty = 2;
                                    } else {
                                        difficulty = 3;
                                    }
                                    inputHandler = new LevelData(animTable[difficulty][1]);
                                    scrollAccX = new int[2];
                                    for (int i = 0; i < scrollAccX.length; i++) {
                                        scrollAccX[i] = 0;
                                    }
                                    scrollAccY = new int[2];
                                    for (int i = 0; i < scrollAccY.length; i++) {
                                        scrollAccY[i] = 0;
                                    }
                                    // fadeLevel and fadeDir are the per-frame steps that phase 8
                                    // adds to scrollAccX[0] and scrollAccY[0].
                                    fadeLevel = 1;
                                    fadeDir = -1;
                                    // File names follow the stage number: with coins = 3 this
                                    // reads "/ctt_map3_map.dat" and "/ctt_map3_enemy.dat".
                                    inputHandler.loadMap(new StringBuffer().append("/ctt_map").append(coins).append("_map.dat").toString());
                                    inputHandler.loadEnemies(new StringBuffer().append("/ctt_map").append(coins).append("_enemy.dat").toString());
                                    switch (difficulty) {
                                        case 0:
                                            inputHandler.loadTiles("/x", animTable[difficulty][0]);
                                            break;
                                        case 1:
                                            inputHandler.loadTiles("/c", animTable[difficulty][0]);
                                            break;
                                        case 2:
                                            inputHandler.loadTiles("/g", animTable[difficulty][0]);
                                            break;
                                        case 3:
                                            inputHandler.loadTiles("/t", animTable[difficulty][0]);
                                            break;
                                    }
                                    break;
                                case 4:
                                    arena = new Arena(screenWidth, screenHeight);
                                    // The view starts centred horizontally at the bottom of the
                                    // map. This needs inputHandler from step 3, and step 9 reads
                                    // arena, so it needs this step first.
                                    arena.setView(inputHandler.width - screenWidth >> 1, inputHandler.height - screenHeight);
                                    break;
                                case 8:
                                    createPlayer();
                                    break;
                                case 9:
                                    player.setTag(2);
                                    player.setPosition(screenWidth >> 1, screenHeight - 10);
                                    player.setDirection(270);
                                    player.setHealthByLevel(player.score);
                                    player.setWeapon(player.weapon);
                                    player.shotCount = 0;
                                    player.level = 0;
                                    enemies[0].visible = false;
                                    player.active = true;
                                    arena.scrolling = false;
                                    bossActive = false;
                                    break;
                                case 10:
                                    loadEnemyShots();
                                    break;
                                case 11:
                                    updateState();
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
                                    explosionTimer = 0;
                                    accuracy = 0;
                                    // Total enemies in the level, used later as the divisor of the
                                    // completion percentage.
                                    comboCount = inputHandler.enemyTotal;
                                    comboTimer = 0;
                                    kills = 0;
                                    comboCount2 = 0;
                                    points = 0;
                                    iconIndex = 0;
                                    // One Collider is reused across levels, and all of its
                                    // references are reassigned here so it points at this level's
                                    // arrays and arena.
                                    if (collider == null) {
                                        collider = new Collider();
                                    }
                                    collider.level = inputHandler;
                                    collider.player = player;
                                    collider.bullets = bullets;
                                    collider.enemies = enemies;
                                    collider.enemies2 = enemies2;
                                    collider.effects = activeEffects;
                                    collider.bullets2 = bullets2;
                                    collider.enemyGroups = enemyGroups;
                                    collider.bossBullets = bossBullets;
                                    collider.bonusPool = bonusPool;
                                    collider.spriteSets = spriteSets;
                                    collider.arena = arena;
                                    break;
                                case 25:
                                    playTrack((byte) difficulty);
                                    bossTimer = 0;
                                    inGame = true;
                                    phase = 8;
                                    break;
                            }
                            break;
                        case 8:
                            bossTimer++;
                            if (inGame) {
                                // During a boss fight, once scrolling ends the view is held at x
                                // centred, y = screenHeight every frame. Otherwise the end of
                                // scrolling hands control to the player and enables firing.
                                if (bossActive) {
                                    if (arena.scrolling) {
                                        if (arena.remaining > 0) {
                                            arena.scroll();
                                        } else {
                                            arena.setView(inputHandler.width - screenWidth >> 1, screenHeight);
                                        }
                                    }
                                } else if (arena.scrolling) {
                                    if (arena.remaining > 0) {
                                        arena.scroll();
                                    } else {
                                        arena.scrolling = false;
                                        player.setDirection(270);
                                        player.setTag(2);
                                        player.level = 2;
                                        player.firing = true;
                                    }
                                }
                                // Background offsets advance one step per frame and jump to the
                                // opposite sign once they pass the map width. With width 480 and
                                // step +1, the value after 481 is −480.
                                scrollAccX[0] += fadeLevel;
                                scrollAccY[0] += fadeDir;
                                if (fadeLevel > 0 && scrollAccX[0] > inputHandler.width) {
                                    scrollAccX[0] = -inputHandler.width;
                                } else if (fadeLevel < 0 && scrollAccX[0] < -inputHandler.width) {
                                    scrollAccX[0] = inputHandler.width;
                                }
                                if (fadeDir > 0 && scrollAccY[0] > inputHandler.width) {
                                    scrollAccY[0] = -inputHandler.width;
                                } else if (fadeDir < 0 && scrollAccY[0] < -inputHandler.width) {
                                    scrollAccY[0] = inputHandler.width;
                                }
                                updatePlayer();
                                updateAllTowers();
                                updateMissiles();
                                updateEnemies();
                                updateUnits();
                                updateBullets();
                                updateHazards();
                                updateSoldiers();
                                updateEnemies2();
                                explodeBullets();
                            } else if (bossActive2) {
                                // Boss intro: when play is suspended and an intro is active, which
                                // intro runs depends on playerIndex. bosses[4] animates in both.
                                // bossPhaseB must be 0 when the intro starts.
                                switch (playerIndex) {
                                    case 0:
                                        bosses[2].move();
                                        bosses[2].nextFrame();
                                        bosses[4].nextFrame();
                                        switch (bossPhaseB) {
                                            case 0:
                                                // The intro sprite moves until it reaches the
                                                // centre. It is then snapped there, stopped, and
                                                // switched to its action 1 animation.
                                                if (bosses[2].positionX <= centerX) {
                                                    bosses[2].positionX = centerX;
                                                    bosses[2].setAction(1);
                                                    bosses[2].clearVelocity();
                                                    bossPhaseB = 1;
                                                }
                                                break;
                                            case 1:
                                                if (bosses[2].frame == bosses[2].frameCount() - 1) {
                                                    finishBossIntro();
                                                    bossPhaseB = 2;
                                                }
                                                break;
                                            // For playerIndex 0, play resumes one frame after
                                            // finishBossIntro(). The playerIndex 1 branch resumes
                                            // in the same frame.
                                            case 2:
                                                inGame = true;
                                                bossActive2 = false;
                                                break;
                                        }
                                        break;
                                    case 1:
                                        bosses[3].move();
                                        bosses[3].nextFrame();
                                        bosses[4].nextFrame();
                                        switch (bossPhaseB) {
                                            case 0:
                                                if (bosses[3].positionY >= centerY) {
                                                    bosses[3].positionY = centerY;
                                                    bosses[3].setAction(1);
                                                    bosses[3].clearVelocity();
                                                    bossPhaseB = 1;
                                                }
                                                break;
                                            case 1:
                                                if (bosses[3].frame == bosses[3].frameCount() - 1) {
                                                    finishBossIntro();
                                                    bossPhaseB = 2;
                                                    inGame = true;
                                                    bossActive2 = false;
                                                }
                                                break;
                                        }
                                        break;
                                }
                            } else if (pauseRequested) {
                                // The pause menu is updated only while play is suspended and no
                                // boss intro is running.
                                updatePauseMenu();
                            }
                            break;
                        case 9:
                            altCount++;
                            switch (altCount) {
                                case 1:
                                    releasePlayer();
                                    releaseImages(false);
                                    break;
                                case 12:
                                    loadResultImages();
                                    break;
                                case 14:
                                    shotsFired = 0;
                                    nextDir = 0;
                                    rowHeight = resultImages[6].getHeight() / 3;
                                    // Completion percentage, using comboCount as the divisor. Step
                                    // 22 of phase 7 sets comboCount to the level's enemyTotal, and
                                    // it must be above 0 here. Example: 18 of 20 gives 90, which
                                    // is grade band 1. Bands: 95 and up is 0, 90–94 is 1, 80–89 is
                                    // 2, 60–79 is 3, and below 60 is 4.
                                    kills = comboTimer * 100 / comboCount;
                                    // Example: 300 + 200 + 5 × 10 = 550. This is the total that
                                    // phase 10 counts up to and then credits to player.fuel.
                                    points = explosionTimer + accuracy + comboCount2 * 10;
                                    if (kills >= 95) {
                                        iconIndex = 0;
                                    } else if (kills < 95 && kills >= 90) {
                                        iconIndex = 1;
                                    } else if (kills < 90 && kills >= 80) {
                                        iconIndex = 2;
                                    } else if (kills < 80 && kills >= 60) {
                                        iconIndex = 3;
                                    } else {
                                        iconIndex = 4;
                                    }
                                    break;
                                case 25:
                                    playTrack((byte) 1);
                                    phase = 10;
                                    break;
                            }
                            break;
                        case 10:
                            shotsFired++;
                            // Result tally: shotsFired counts frames. Each line lasts as many
                            // frames as the value it counts up to, unless it is skipped by
                            // confirm. A points total of 550 would take 550 frames, about 33 s at
                            // 60 ms. Stages 0 and 6 are fixed 5-frame pauses.
                            switch (nextDir) {
                                case 0:
                                    if (shotsFired >= 5) {
                                        shotsFired = 0;
                                        nextDir = 1;
                                    }
                                    break;
                                case 1:
                                    if (shotsFired >= explosionTimer || isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                        shotsFired = 0;
                                        nextDir = 2;
                                    }
                                    break;
                                case 2:
                                    if (shotsFired >= accuracy || isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                        shotsFired = 0;
                                        nextDir = 3;
                                    }
                                    break;
                                case 3:
                                    if (shotsFired >= kills || isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                        shotsFired = 0;
                                        nextDir = 4;
                                    }
                                    break;
                                case 4:
                                    if (shotsFired >= comboCount2 || isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                        shotsFired = 0;
                                        nextDir = 5;
                                    }
                                    break;
                                case 5:
                                    if (shotsFired >= points || isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                        shotsFired = 0;
                                        nextDir = 6;
                                    }
                                    break;
                                case 6:
                                    if (shotsFired >= 5 || isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                        shotsFired = 0;
                                        nextDir = 7;
                                    }
                                    break;
                                case 7:
                                    if (isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                        // coins is the stage number, running 0 to 7. Below 7 the
                                        // stage's points and comboCount2 are credited and saved
                                        // before the next scene. Finishing stage 7 ends the run
                                        // instead.
                                        if (coins < 7) {
                                            coins++;
                                            player.fuel += points;
                                            player.maxFuel += comboCount2;
                                            saveGameData();
                                            altCount = 0;
                                            setNextScene((byte) 2);
                                        } else {
                                            player.fuel += points;
                                            player.maxFuel += comboCount2;
                                            // Setting debugMode lets phase 4 confirm playerIndex
                                            // 1, and lets phase 5 load the stored actor index
                                            // instead of forcing 0.
                                            debugMode = true;
                                            // The final fuel is placed in the last high-score slot
                                            // before insertScore runs over the whole table.
                                            highScores[5] = player.fuel;
                                            hasRecord = MathUtil.insertScore(highScores, -1);
                                            scoresReady = true;
                                            HpBar.saveHeroNum();
                                            coins = 0;
                                            player.resetState();
                                            saveGameData();
                                            // nextDir 8 waits for confirm and then restarts the
                                            // title loading in phase 2 with altCount cleared.
                                            shotsFired = 0;
                                            nextDir = 8;
                                        }
                                    }
                                    break;
                                case 8:
                                    if (isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                                        altCount = 0;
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
}
