import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas: menus, message boxes, level spawning and player control.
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
    private static int bonusPoints = 0;
    private boolean fireNow = false;
    private boolean areaActive = false;
    private boolean button2Enabled = false;
    // On-screen control pad buttons, relative to the left edge and the vertical center
    private static final int[] padUpOffset = {40, 0};
    private static final int[] padDownOffset = {40, 80};
    private static final int[] padLeftOffset = {0, 40};
    private static final int[] padRightOffset = {80, 40};
    /**
     * Relative to the horizontal center and the bottom edge, unlike the pad offsets above.
     */
    private static final int[] fireButtonOffset = {0, -20};
    private static byte phase = 0;
    private Image[] bulletImages;
    private static byte difficulty2 = 2;
    private byte direction;
    private Image[] enemyImages;
    private byte altCount;
    private int bboxHeight;
    private Image[] barImages;
    private static byte difficulty3 = 1;
    private int stepCounter;
    private byte menuIndex;
    private byte fireCooldown;
    private byte[] actionSequence;
    private static final byte[] animFrames = {1, 2, 3, 4, 5, 6, 7};
    /**
     * RGB pairs passed as the two colors of outlined text. The alert pair has red in place of
     * white.
     */
    private static final int[] palette = {10631680, 16777215};
    private static final int[] alertPalette = {10631680, 16711680};
    private byte innerState;
    private int cellSize2;
    private int[] boardBounds = new int[4];
    private int maxHealth;
    private int[] enemyRect = new int[4];
    private int bossX;
    private int bossY;
    private int bossW;
    private int bossH;
    private byte choice;
    private String[] labels;
    private int aboutScroll;
    private int bgOffset;
    /**
     * Every entry is an index from 0 to 5 back into this six-row table.
     */
    private static final int[][] neighborTable = {{4, 1, 2, 1}, {5, 0, 3, 0}, {0, 3, 4, 3}, {1, 2, 5, 2}, {2, 5, 0, 5},
            {3, 4, 1, 4}};
    public static int[] highScores = new int[6];
    private LevelData inputHandler;
    private static int difficulty;
    public static int coins = 0;
    public static int playerIndex;
    public static Ship player;
    private Enemy[] bulletPool;
    private Enemy[] enemies2;
    private Unit[] effects;
    private Unit[] activeEffects;
    private HpBar[] enemies;
    private Projectile[] bosses;
    private static Image[] hudImages2;
    private Arena arena;
    private Collider collider;
    private boolean inGame = true;
    private boolean bossActive;
    private boolean bossActive2;
    private boolean menuOpen = false;
    private byte menuId;
    private byte bossPhaseA;
    private int dialogRows;
    private int dialogCols;
    private String[] dialogLines;
    private byte bossPhaseB;
    private boolean pauseRequested;
    private static final byte[] introScript = {9, 3, 4, 5, 6, 10};
    private int menuTop;
    private String[] dialogLines2;

    // Opens a message box with the text of the given message.
    private void showMenu(int kind) {
        this.menuOpen = true;
        this.menuId = (byte) kind;
        this.dialogLines = TextRenderer.wrapText(Strings.ControlHelp[this.menuId], null, 120);
        // Six 24 px columns make a 144 px box, which leaves room around the 120 px wrap width.
        this.dialogCols = 6;
        // The frame is built from 24 px tiles. Three rows are kept for the border and padding, and
        // the wrapped lines add the rest, with integer division. Example: font height 12 and 5
        // lines give (16 * 5) / 24 = 3, so 6 rows or 144 px.
        this.dialogRows = 3 + (TextRenderer.getFontHeight() + 4) * TextRenderer.getLineCount() / 24;
        // Resets the two-step close handshake in checkTrigger.
        this.bossPhaseA = 0;
    }

    /**
     * The first call only arms the box, so the press that opened it cannot also close it. From the
     * second call on, it returns true on an action key or a touch anywhere inside width x height.
     */
    private boolean checkTrigger(int keyCode, int width, int height) {
        boolean ret = false;
        switch (this.bossPhaseA) {
            case 0:
                this.bossPhaseA = 1;
                break;
            case 1:
                if (!isActionKey(keyCode) && !isTouchedIn(0, 0, width, height)) {
                    break;
                } else {
                    ret = true;
                    break;
                }
        }
        return ret;
    }

    private void paintMenu(Graphics graphics, Image background) {
        // Nothing is drawn until checkTrigger has run once and moved the box to step 1.
        switch (this.bossPhaseA) {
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
            for (int i2 = 0; i2 < this.inputHandler.spawns.length; i2++) {
                // A row spawns only on the frame when originY is exactly 40 past the row's y. The
                // view-relative y computed below is therefore always -40, so objects appear 40 px
                // above the visible top.
                if (this.inputHandler.spawns[i2][2] == this.arena.originY - 40) {
                    byte type = (byte) this.inputHandler.spawns[i2][0];
                    int x = this.inputHandler.spawns[i2][1] - this.arena.originX;
                    int y = this.inputHandler.spawns[i2][2] - this.arena.originY;
                    byte templateId = type;
                    GameCanvas gameCanvas = this;
                    // Free enemy slots (state 0) are searched from the end. Only the first free
                    // slot is used because of the break at the bottom; if no slot is free, this
                    // row's object is never spawned.
                    for (int i3 = gameCanvas.enemies2.length - 1; i3 >= 0; i3--) {
                        if (gameCanvas.enemies2[i3].state != 0) {
                            continue;
                        }
                        if (gameCanvas.bulletPool[templateId].grouped) {
                            // One entry per group member. Members whose template id is -1 keep -1
                            // and get no effect unit.
                            int[] effect = new int[gameCanvas.bulletPool[templateId].slotCount];
                            for (int i4 = 0; i4 < effect.length; i4++) {
                                effect[i4] = -1;
                                if (gameCanvas.bulletPool[templateId].slotIds[i4] != -1) {
                                    int effectId = gameCanvas.bulletPool[templateId].slotIds[i4];
                                    byte effectType = (byte) effectId;
                                    GameCanvas gameCanvas2 = gameCanvas;
                                    int slot = -1;
                                    // Takes the highest free effect unit and fills it with a fresh
                                    // copy of the template, so a reused slot never keeps data from
                                    // its previous owner.
                                    for (int i5 = gameCanvas.activeEffects.length - 1; i5 >= 0; i5--) {
                                        if (gameCanvas2.activeEffects[i5].state == 0) {
                                            gameCanvas2.activeEffects[i5] = null;
                                            gameCanvas2.activeEffects[i5] = new Unit();
                                            gameCanvas2.activeEffects[i5].copyFrom(gameCanvas2.effects[effectType]);
                                            gameCanvas2.activeEffects[i5].state = 1;
                                            slot = i5;
                                            break;
                                        }
                                    }
                                    effect[i4] = slot;
                                }
                            }
                            boolean allocated = false;
                            for (int i6 = 0; i6 < effect.length; i6++) {
                                allocated = effect[i6] != -1;
                            }
                            if (allocated) {
                                gameCanvas.enemies2[i3] = null;
                                gameCanvas.enemies2[i3] = new Enemy();
                                gameCanvas.enemies2[i3].slotCount = (short) effect.length;
                                gameCanvas.enemies2[i3].slotIds = null;
                                gameCanvas.enemies2[i3].slotIds = new short[effect.length];
                                gameCanvas.enemies2[i3].slotTimes = new short[gameCanvas.enemies2[i3].slotIds.length];
                                gameCanvas.enemies2[i3].slotFlags = new short[gameCanvas.enemies2[i3].slotIds.length];
                                gameCanvas.enemies2[i3].copyFrom(gameCanvas.bulletPool[templateId]);
                                // A non-zero scale pushes the start point down by screenHeight /
                                // scale; with height 320 and scale 4 that is 80 px. The check also
                                // prevents a division by zero.
                                if (gameCanvas.enemies2[i3].scale != 0) {
                                    // Positions are centers, so half the width and height are
                                    // added to the spawn row's top-left corner.
                                    gameCanvas.enemies2[i3].setPosition(x + (gameCanvas.enemies2[i3].width >> 1), y + (gameCanvas.enemies2[i3].height >> 1) + (screenHeight / gameCanvas.enemies2[i3].scale));
                                } else {
                                    gameCanvas.enemies2[i3].setPosition(x + (gameCanvas.enemies2[i3].width >> 1), y + (gameCanvas.enemies2[i3].height >> 1));
                                }
                                // The direction comes from the template angle; sign flips it to
                                // the opposite heading.
                                gameCanvas.enemies2[i3].setVelocity(gameCanvas.enemies2[i3].sign * MathUtil.cos(gameCanvas.enemies2[i3].angle), gameCanvas.enemies2[i3].sign * MathUtil.sin(gameCanvas.enemies2[i3].angle));
                                gameCanvas.enemies2[i3].setSpeed(gameCanvas.enemies2[i3].speed + gameCanvas.enemies2[i3].drift);
                                gameCanvas.enemies2[i3].state = 1;
                                gameCanvas.enemies2[i3].moving = true;
                                gameCanvas.enemies2[i3].linkIds = new int[effect.length];
                                for (int i7 = 0; i7 < effect.length; i7++) {
                                    gameCanvas.enemies2[i3].linkIds[i7] = effect[i7];
                                    // Each linked unit records its owner's slot index (gold) and
                                    // its own position in the group (score), so it can be traced
                                    // back to the enemy that owns it.
                                    gameCanvas.activeEffects[effect[i7]].ownerRef = gameCanvas.enemies2[i3].slotRefs;
                                    gameCanvas.activeEffects[effect[i7]].gold = i3;
                                    gameCanvas.activeEffects[effect[i7]].score = i7;
                                    gameCanvas.activeEffects[effect[i7]].linked = true;
                                }
                                gameCanvas.enemies2[i3].moving = true;
                                gameCanvas.enemies2[i3].ready = true;
                            } else {
                                // The group could not be placed, so the effect units just claimed
                                // for it are handed back as free and unlinked.
                                for (int i8 = 0; i8 < effect.length; i8++) {
                                    if (effect[i8] != -1) {
                                        gameCanvas.activeEffects[effect[i8]].state = 0;
                                        gameCanvas.activeEffects[effect[i8]].linked = false;
                                    }
                                }
                            }
                        } else {
                            gameCanvas.enemies2[i3] = null;
                            gameCanvas.enemies2[i3] = new Enemy();
                            gameCanvas.enemies2[i3].copyFrom(gameCanvas.bulletPool[templateId]);
                            if (gameCanvas.enemies2[i3].scale != 0) {
                                gameCanvas.enemies2[i3].setPosition(x + (gameCanvas.enemies2[i3].width >> 1), y + (gameCanvas.enemies2[i3].height >> 1) + (screenHeight / gameCanvas.enemies2[i3].scale));
                            } else {
                                gameCanvas.enemies2[i3].setPosition(x + (gameCanvas.enemies2[i3].width >> 1), y + (gameCanvas.enemies2[i3].height >> 1));
                            }
                            gameCanvas.enemies2[i3].setVelocity(gameCanvas.enemies2[i3].sign * MathUtil.cos(gameCanvas.enemies2[i3].angle), gameCanvas.enemies2[i3].sign * MathUtil.sin(gameCanvas.enemies2[i3].angle));
                            gameCanvas.enemies2[i3].setSpeed(gameCanvas.enemies2[i3].speed + gameCanvas.enemies2[i3].drift);
                            switch (gameCanvas.enemies2[i3].kind) {
                                // Kinds 38 to 41 bring in a boss. bossActive blocks all further
                                // spawning, and the arena stops scrolling while the boss holds
                                // still.
                                case 38:
                                case 39:
                                case 40:
                                case 41:
                                    gameCanvas.bossActive = true;
                                    gameCanvas.enemies2[i3].moving = true;
                                    gameCanvas.enemies2[i3].setAngle(90);
                                    gameCanvas.enemies2[i3].state = 1;
                                    gameCanvas.enemies2[i3].setSpeed(0);
                                    gameCanvas.arena.active = false;
                                    break;
                                default:
                                    gameCanvas.enemies2[i3].state = 1;
                                    break;
                            }
                            gameCanvas.enemies2[i3].ready = true;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the menu entry at position val. Its command code then becomes fireCooldown, which
     * selects the screen that updateState drives next.
     */
    private void runCommand(short val) {
        switch (this.actionSequence[val]) {
            case 1:
                this.stepCounter = 0;
                initActors();
                break;
            case 2:
                setNextScene((byte) 1);
                break;
            case 4:
                // Starts the toggle from the stored setting, so backing out leaves difficulty3
                // unchanged.
                this.choice = difficulty3;
                break;
            case 5:
                initAbout();
                break;
            case 6:
                initCredits();
                break;
            case 10:
                // Wrapped to bossW, the width of the pause layout's text area.
                this.dialogLines2 = TextRenderer.wrapText("\u0412\u044b\u0439\u0442\u0438 \u0432 \u043c\u0435\u043d\u044e?", null, this.bossW);
                break;
        }
        this.fireCooldown = this.actionSequence[val];
    }

    // Handles input for the current menu screen.
    private void updateState() {
        this.stepCounter = this.stepCounter + 1;
        switch (this.fireCooldown) {
            case 0:
                if (isActionKey(8192) || isActionKey(256)) {
                    // Moving down wraps from the last entry to the first, and moving up wraps the
                    // other way.
                    this.menuIndex = (byte) (this.menuIndex < this.actionSequence.length - 1 ? this.menuIndex + 1 : 0);
                }
                if (isActionKey(4096) || isActionKey(4)) {
                    this.menuIndex = (byte) (this.menuIndex <= 0 ? this.actionSequence.length - 1 : this.menuIndex - 1);
                }
                if (this.areaActive) {
                    for (int j = 0; j < this.actionSequence.length; j++) {
                        // Each entry is an 80 x 20 hit box centered horizontally, cellSize2 px
                        // apart from menuTop down. A touch both selects and runs the entry.
                        if (isTouchedIn(centerX - 40, this.menuTop + (j * this.cellSize2), 80, 20)) {
                            this.menuIndex = (byte) j;
                            runCommand(this.menuIndex);
                            break;
                        }
                    }
                }
                if (isActionKey(65536) || isActionKey(262144) || isActionKey(32) || isLeftSoftTouched()) {
                    runCommand(this.menuIndex);
                    return;
                }
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                if (isActionKey(131072) || isRightSoftTouched()) {
                    this.fireCooldown = 0;
                    return;
                }
                return;
            case 4:
                if (isActionKey(8192) || isActionKey(32768) || isActionKey(4) || isActionKey(16) ||
                        isActionKey(4096) || isActionKey(16384) || isActionKey(64) || isActionKey(256) ||
                        isTouchedIn(centerX - 8, centerY - 32, 80, 32)) {
                    // Any direction key or a touch on the value area flips between 0 and 1.
                    this.choice = this.choice <= 0 ? (byte) 1 : (byte) 0;
                }
                if (isTouchedNear(centerX - (this.cellSize2 << 1), centerY + 30)) {
                    this.choice = 0;
                }
                if (isTouchedNear(centerX + (this.cellSize2 << 1), centerY + 30)) {
                    this.choice = 1;
                }
                if (isActionKey(262144) || isActionKey(65536) || isActionKey(32) || isLeftSoftTouched()) {
                    // The choice is stored only on confirm. The back key leaves difficulty3 as it
                    // was.
                    difficulty3 = this.choice;
                    playTrack((byte) (difficulty / 2));
                    this.fireCooldown = 0;
                }
                if (isActionKey(131072) || isRightSoftTouched()) {
                    this.fireCooldown = 0;
                    return;
                }
                return;
            case 5:
                updateAbout();
                if (isActionKey(131072) || isRightSoftTouched()) {
                    this.fireCooldown = 0;
                    return;
                }
                return;
            case 6:
                updateCredits();
                if (isActionKey(131072) || isRightSoftTouched()) {
                    this.fireCooldown = 0;
                    return;
                }
                return;
            case 7:
                midlet.exitGame();
                return;
            case 9:
                // Command 9 resumes play. fireCooldown is left at 9, so this keeps applying until
                // the menu is rebuilt.
                this.pauseRequested = false;
                this.inGame = true;
                return;
            case 10:
                if (isActionKey(65536) || isLeftSoftTouched()) {
                    this.pauseRequested = false;
                    this.inGame = true;
                    this.altCount = 0;
                    // Confirming the exit prompt moves to phase 2 with altCount reset.
                    phase = 2;
                }
                if (isActionKey(131072) || isRightSoftTouched()) {
                    this.fireCooldown = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void updatePlayer() {
        player.beginUpdate();
        // timer counts down one step per frame; firing stays true while it is 0 or more. A burst
        // sets it to 20, giving 21 frames with firing set.
        if (player.timer >= 0) {
            player.timer = player.timer - 1;
            player.firing = true;
        } else {
            player.visible = true;
            player.firing = false;
        }
        if (player.form % 2 == 1 && player.group == ((Actor) player).state) {
            player.setForm(player.form - 1);
        }
        if (player.firing && player.dead) {
            // bombTimer is decremented before the test, so after a burst sets it to 20,
            // damageGroups runs once, on the tenth frame.
            player.bombTimer = player.bombTimer - 1;
            if (player.fuel >= 0) {
                int j = 5;
                if (player.bombTimer == 10) {
                    damageGroups();
                }
                while (j > 0) {
                    // Five particles a frame, scattered over the whole screen, for as long as the
                    // bomb lasts.
                    spawnSoldier((byte) 0, (byte) 0, MathUtil.random(0, screenWidth), MathUtil.random(0, screenHeight), 0, 0);
                    j--;
                }
            } else {
                player.dead = false;
            }
        }
        // Position is fixed point with 8 fractional bits; fixedX >> 8 is pixels, so 5120 is 20 px.
        player.fixedX += player.velocityX;
        player.fixedY += player.velocityY;
        // Levels 2 and 3 are not clamped, so the player can leave through the top on level 2.
        if (player.level != 2 && player.level != 3) {
            // Keep the player inside the collision bounds
            Collider collider = this.collider;
            if (collider.actor.getLeft(collider.actor.fixedX >> 8, 0) < 0 || collider.actor.getTop(collider.actor.fixedY >> 8, 0) < 0 || collider.actor.getLeft(collider.actor.fixedX >> 8, 0) + collider.actor.getWidth(0) > collider.bounds.width || collider.actor.getTop(collider.actor.fixedY >> 8, 0) + collider.actor.getHeight(0) > collider.bounds.height) {
                // Nudges one pixel at a time until each edge is inside the collider bounds.
                while (collider.actor.getLeft(collider.actor.fixedX >> 8, 0) < 0) {
                    collider.actor.translate(1, 0);
                }
                while (collider.actor.getTop(collider.actor.fixedY >> 8, 0) < 0) {
                    collider.actor.translate(0, 1);
                }
                while (collider.actor.getLeft(collider.actor.fixedX >> 8, 0) + collider.actor.getWidth(0) > collider.bounds.width) {
                    collider.actor.translate(-1, 0);
                }
                while (collider.actor.getTop(collider.actor.fixedY >> 8, 0) + collider.actor.getHeight(0) > collider.bounds.height) {
                    collider.actor.translate(0, -1);
                }
            }
        }
        switch (player.level) {
            case 0:
                // Shifts bind looser than division, so the limit is (screenHeight / 5) << 2.
                // Height 320 gives 256: the entry flight ends once the top 4/5 of the screen is
                // reached.
                if (player.fixedY >> 8 <= screenHeight / 5 << 2) {
                    player.setTag(0);
                    player.stopMotion();
                    arena.active = true;
                    player.level = 1;
                    break;
                }
                break;
            case 1:
                if (isActionKey(8192) || isActionKey(256)) {
                    player.velocityY = player.speed * MathUtil.sin(90);
                    // fuel keeps the current tag for four more frames after the last input, and
                    // the countdown below spends it.
                    player.fuel = 4;
                }
                if (isActionKey(4096) || isActionKey(4)) {
                    player.velocityY = player.speed * MathUtil.sin(-90);
                    player.fuel = 4;
                }
                if (isActionKey(32768) || isActionKey(64)) {
                    player.velocityX = player.speed * MathUtil.cos(0);
                    player.fuel = 4;
                    player.setTag(10);
                }
                if (isActionKey(16384) || isActionKey(16)) {
                    player.velocityX = player.speed * MathUtil.cos(180);
                    player.fuel = 4;
                    player.setTag(4);
                }
                if (isNavKey(8192) || isNavKey(256) || isButton1Touched(0 + padDownOffset[0], 0 + centerY + padDownOffset[1])) {
                    player.stopMotion();
                    player.fuel = 4;
                    if (!(player.form == 12 || player.form == 6)) {
                        player.setTag(0);
                    }
                }
                if (isNavKey(4096) || isNavKey(4) || isButton1Touched(0 + padUpOffset[0], 0 + centerY + padUpOffset[1])) {
                    player.stopMotion();
                    player.fuel = 4;
                    if (!(player.form == 12 || player.form == 6)) {
                        player.setTag(0);
                    }
                }
                if (isNavKey(32768) || isNavKey(64) || isButton1Touched(0 + padRightOffset[0], 0 + centerY + padRightOffset[1])) {
                    player.stopMotion();
                    player.fuel = 4;
                    player.setTag(14);
                }
                if (isNavKey(16384) || isNavKey(16) || isButton1Touched(0 + padLeftOffset[0], 0 + centerY + padLeftOffset[1])) {
                    player.stopMotion();
                    player.fuel = 4;
                    player.setTag(8);
                }
                // Starts motion only when that axis is at rest, so a held direction does not reset
                // the speed each frame.
                if (isFireKey(8192) || isFireKey(256) || isButton2Touched(0 + padDownOffset[0], 0 + centerY + padDownOffset[1])) {
                    if (player.velocityY == 0) {
                        player.velocityY = player.speed * MathUtil.sin(90);
                    }
                    if (player.fuel <= 0) {
                        player.setTag(0);
                    }
                }
                if (isFireKey(4096) || isFireKey(4) || isButton2Touched(0 + padUpOffset[0], 0 + centerY + padUpOffset[1])) {
                    if (player.velocityY == 0) {
                        player.velocityY = player.speed * MathUtil.sin(-90);
                    }
                    if (player.fuel <= 0) {
                        player.setTag(2);
                    }
                }
                if (isFireKey(32768) || isFireKey(64) || isButton2Touched(0 + padRightOffset[0], 0 + centerY + padRightOffset[1])) {
                    if (player.velocityX == 0) {
                        player.velocityX = player.speed * MathUtil.cos(0);
                    }
                    if (player.fuel <= 0) {
                        player.setTag(12);
                    }
                }
                if (isFireKey(16384) || isFireKey(16) || isButton2Touched(0 + padLeftOffset[0], 0 + centerY + padLeftOffset[1])) {
                    if (player.velocityX == 0) {
                        player.velocityX = player.speed * MathUtil.cos(180);
                    }
                    if (player.fuel <= 0) {
                        player.setTag(6);
                    }
                }
                if (player.fuel > 0 || !(player.form == 0 || player.form == 0 || player.form == 14 || player.form == 8)) {
                    player.fuel = player.fuel - 1;
                } else {
                    player.setTag(0);
                }
                spawnPatterns();
                // A burst needs at least one charge. The touch target sits 15 px left of the fire
                // offset and 30 px above it.
                if ((isActionKey(1) || isButton1Touched(centerX + fireButtonOffset[0] - 15, 0 + screenHeight + fireButtonOffset[1] - 30)) && player.burstCount > 0) {
                    player.burstCount = player.burstCount - 1;
                    GameCanvas canvas2 = this;
                    switch (playerIndex) {
                        case 0:
                            // playerIndex 0 sweeps bosses[2] in from the right edge at -8 per
                            // frame. Index 1 drops bosses[3] from the top at 8 per frame.
                            // bosses[4] always appears at the center, with its state set to the
                            // player index.
                            canvas2.bosses[2].setState(0);
                            canvas2.bosses[2].launch();
                            canvas2.bosses[2].setPosition(screenWidth, centerY);
                            canvas2.bosses[2].velocityX = -8;
                            canvas2.bosses[4].setState(0);
                            canvas2.bosses[4].launch();
                            canvas2.bosses[4].setPosition(centerX, centerY);
                            break;
                        case 1:
                            canvas2.bosses[3].setState(0);
                            canvas2.bosses[3].launch();
                            canvas2.bosses[3].setPosition(centerX, 0);
                            canvas2.bosses[3].velocityY = 8;
                            canvas2.bosses[4].setState(1);
                            canvas2.bosses[4].launch();
                            canvas2.bosses[4].setPosition(centerX, centerY);
                            break;
                    }
                    canvas2.bossPhaseB = 0;
                    player.firing = true;
                    player.dead = true;
                    player.timer = 20;
                    player.bombTimer = 20;
                    // Player input is off while the burst plays.
                    canvas2.inGame = false;
                    canvas2.bossActive2 = true;
                }
                if (isActionKey(65536) || isLeftSoftTouched()) {
                    // Open the pause menu
                    byte[] script = introScript;
                    GameCanvas canvas3 = this;
                    pauseRequested = true;
                    canvas3.inGame = false;
                    canvas3.actionSequence = script;
                    canvas3.stepCounter = 0;
                    canvas3.fireCooldown = 0;
                    canvas3.innerState = 0;
                    canvas3.maxHealth = centerX;
                    canvas3.menuIndex = 0;
                    // Layout unit: the width of hudImages2[5] divided by 3, as that image is
                    // treated as three tiles wide.
                    canvas3.cellSize2 = hudImages2[5].getWidth() / 3;
                    canvas3.boardBounds[2] = 2;
                    // The pause board holds as many whole cells as fit in 120 px, centered, three
                    // cells up from the bottom. With 16 px cells: 7 columns, 112 px wide, x = (240
                    // - 112) / 2 = 64.
                    canvas3.boardBounds[3] = 120 / canvas3.cellSize2;
                    canvas3.boardBounds[0] = 0 + ((screenWidth - (canvas3.boardBounds[3] * canvas3.cellSize2)) >> 1);
                    canvas3.boardBounds[1] = 0 + (screenHeight - ((3 * canvas3.cellSize2) << 0));
                    // The grid of whole cells that fits the screen, centered. A 240 x 320 screen
                    // with 16 px cells gives 20 rows and 15 columns with zero offset, so bossW =
                    // 13 * 16 = 208.
                    canvas3.enemyRect[2] = screenHeight / canvas3.cellSize2;
                    canvas3.enemyRect[3] = screenWidth / canvas3.cellSize2;
                    canvas3.enemyRect[0] = 0 + ((screenWidth - (canvas3.enemyRect[3] * canvas3.cellSize2)) >> 1);
                    canvas3.enemyRect[1] = 0 + ((screenHeight - (canvas3.enemyRect[2] * canvas3.cellSize2)) >> 1);
                    canvas3.bossX = canvas3.enemyRect[0] + 10;
                    canvas3.bossY = canvas3.enemyRect[1] + (canvas3.cellSize2 << 1);
                    canvas3.bossW = (canvas3.enemyRect[3] - 2) * canvas3.cellSize2;
                    canvas3.bossH = (canvas3.enemyRect[2] - 3) * canvas3.cellSize2;
                    canvas3.menuTop = canvas3.enemyRect[1] + (canvas3.cellSize2 >> 1);
                }
                break;
            case 2:
                enemies[0].visible = false;
                if (player.fixedY >> 8 <= 0) {
                    this.altCount = 0;
                    phase = 9;
                    break;
                }
                break;
            case 3:
                int i = 0;
                while (i < 3) {
                    // Three particles a frame within one player size of the player's position.
                    spawnSoldier((byte) 0, (byte) 0, (player.fixedX >> 8) + MathUtil.random(-player.width, player.width), (player.fixedY >> 8) + MathUtil.random(-player.height, player.height), 0, 0);
                    i++;
                }
                // The player blinks on the parity of shotCount.
                if (player.shotCount % 2 == 0) {
                    player.visible = false;
                } else {
                    player.visible = true;
                }
                if (player.shotCount == 20) {
                    // On frame 20 scrolling stops and message 1 opens. From then on, any action
                    // key or a touch anywhere leaves for phase 2.
                    arena.active = false;
                    showMenu(1);
                }
                if (player.shotCount > 20 && checkTrigger(-1, screenWidth, screenHeight)) {
                    this.altCount = 0;
                    phase = 2;
                    break;
                }
                break;
        }
        player.endUpdate();
    }
}
