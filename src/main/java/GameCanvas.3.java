import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that paints one screen per phase value. Shared settings and scores are static, so every
 * instance sees the same values. Graphics anchors used: 3 centre, 17 top-centre, 20 top-left, 36
 * bottom-left, 40 bottom-right.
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
    private static int bossTimer2 = 0;
    private static int bonusPoints = 0;
    private static final int[] bottomOffsets = {0, 40};
    private static final int[] dirOffsetsD = {80, 40};
    private static byte phase = 0;
    private Image[] bulletImages;
    private static byte difficulty2 = 2;
    private Image[] enemyImages;
    private int barY;
    private int bboxWidth;
    private int bboxHeight;
    private Image[] bulletImages2;
    private Projectile[] actors;
    private byte subPhase;
    private int animTick;
    private int animFrame;
    private int[] infoPos = {0, 0};
    private int hudX;
    private int ammo;
    private int coins2;
    private Image[] hudImages;
    private int stepCounter;
    private byte menuIndex;
    private byte fireCooldown;
    private byte[] actionSequence;
    /**
     * Colour pairs passed to drawOutlinedText. Swapping the two entries marks a highlighted item,
     * and alertPalette keeps the first colour and replaces the second with pure red.
     */
    private static final int[] palette = {10631680, 16777215};
    private static final int[] alertPalette = {10631680, 16711680};
    private int cellSize2;
    private int[] boardBounds = new int[4];
    private int maxHealth;
    private boolean leftFiring;
    private boolean moveRight;
    private int[] enemyRect = new int[4];
    private int bossX;
    private int bossY;
    private byte shipPhase;
    private int[] cooldowns = new int[4];
    private int[] ammoCounts = new int[4];
    private byte choice;
    private String[] labels;
    private String[] creditLines;
    private Image[] backgroundImages;
    private byte mapMode;
    private int selectedIndex;
    private int cellSize;
    private int[] cellRectA = new int[4];
    private int[] cellRectB = new int[4];
    private int[] cellRectC = new int[4];
    private int frameIndex;
    private Sprite hudPanel;
    private int panelOffsetY = 0;
    private int[][] gridCells = new int[8][2];
    private byte nextDir;
    private int shotsFired;
    private int iconHeight;
    private Image[] effectImages;
    private int explosionTimer;
    private int accuracy;
    private int kills;
    private int comboCount2;
    private int points;
    private int iconIndex;
    /**
     * One entry per score row. Every score list indexes this with Strings.scoreLabels, so that
     * array must not be longer.
     */
    public static int[] highScores = new int[6];
    private static boolean hasRecord = false;
    public static int langIndex = 0;
    private static int difficulty;
    public static int playerIndex;
    public static Ship player;
    private Bullet[] bullets;
    private HpBar[] enemies;
    private Projectile[] bosses;
    private SpriteCanvas[] spriteSets;
    private static Image[] hudImages2;
    private Collider collider;
    private boolean bossActive2;
    private boolean menuOpen = false;
    private boolean pauseRequested;
    private int menuTop;
    private String[] dialogLines2;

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
            Graphics graphics2;
            GameCanvas gameCanvas2;
            // When drawEnabled is false, nothing is drawn at all.
            if(drawEnabled) {
                graphics2 = graphics;
                gameCanvas2 = this;
                graphics2.setFont(TextRenderer.font);
                switch(phase) {
                case 0:
                    clearScreen(graphics2, 16777215);
                    // Only difficulty2 values 0 to 2 draw a picture. Any other value leaves just
                    // the white fill.
                    switch(difficulty2) {
                    case 0:
                        graphics2.drawImage(gameCanvas2.enemyImages[0], 0 + centerX, 0 + centerY, 3);
                        break;
                    case 1:
                        graphics2.drawImage(gameCanvas2.enemyImages[1], 0 + centerX, 0 + centerY, 3);
                        break;
                    case 2:
                        graphics2.drawImage(gameCanvas2.enemyImages[2], 0 + centerX, 0 + centerY, 3);
                    }
                    break;
                case 1:
                    clearScreen(graphics2, 16750848);
                    // The subtraction happens before the shift, so the text is centred
                    // horizontally. Its baseline anchor sits at 5/8 of the height, for example 200
                    // on a 320-pixel screen.
                    TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.confirmTexts[0], screenWidth - TextRenderer.font.stringWidth(Strings.confirmTexts[0]) >> 1, (screenHeight >> 3) * 5, 36);
                    TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.confirmTexts[1], 2, screenHeight - TextRenderer.font.getHeight() - 2, 20);
                    TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.confirmTexts[2], screenWidth - TextRenderer.font.stringWidth(Strings.confirmTexts[2]) - 3, screenHeight - TextRenderer.font.getHeight() - 2, 20);
                    break;
                case 2:
                    gameCanvas2.paintBar(graphics2);
                    break;
                case 3:
                    gameCanvas2.drawOverlay(graphics2);
                    gameCanvas2.paintTabs(graphics2);
                    switch(gameCanvas2.subPhase) {
                    case 0:
                    case 1:
                    default:
                        break;
                    case 2:
                        graphics2.drawImage(gameCanvas2.bulletImages2[4], gameCanvas2.infoPos[0], gameCanvas2.infoPos[1], 17);
                        break;
                    case 3:
                        // The prompt is visible for 2 of every 4 animTick values.
                        if(gameCanvas2.animTick % 4 < 2) {
                            TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Нажмите ОК", 0 + (screenWidth - TextRenderer.font.stringWidth("Нажмите ОК") >> 1), 0 + screenHeight - 5, 36);
                        }
                    }
                    break;
                case 4:
                    gameCanvas2.drawOverlay(graphics2);
                    switch(gameCanvas2.fireCooldown) {
                    case 0:
                        gameCanvas2.paintTabs(graphics2);
                        drawFrame(graphics2, gameCanvas2.hudImages[0], gameCanvas2.boardBounds);
                        // The clip is the board area inset 5 pixels on each side horizontally, so
                        // the sliding picture at maxHealth is cut off before the frame edges.
                        graphics2.setClip(gameCanvas2.boardBounds[0] + 5, gameCanvas2.boardBounds[1], gameCanvas2.boardBounds[3] * gameCanvas2.cellSize2 - 10, gameCanvas2.boardBounds[2] * gameCanvas2.cellSize2);
                        // actionSequence holds 1-based entries, so 1 selects hudImages[3]. A 0
                        // entry would reach hudImages[2], the highlight arrow.
                        graphics2.drawImage(gameCanvas2.hudImages[3 + gameCanvas2.actionSequence[gameCanvas2.menuIndex] - 1], gameCanvas2.maxHealth, gameCanvas2.boardBounds[1] + (gameCanvas2.boardBounds[2] * gameCanvas2.cellSize2 >> 1), 3);
                        // The clip is restored before the arrows, which sit 20 pixels outside the
                        // board and would otherwise be clipped away.
                        graphics2.setClip(0, 0, screenWidth, screenHeight);
                        graphics2.drawImage(gameCanvas2.hudImages[1], gameCanvas2.boardBounds[0] - 20, gameCanvas2.boardBounds[1] + (gameCanvas2.boardBounds[2] * gameCanvas2.cellSize2 >> 1), 3);
                        drawImageRegion(graphics2, gameCanvas2.hudImages[1], 2, gameCanvas2.boardBounds[0] + gameCanvas2.boardBounds[3] * gameCanvas2.cellSize2 + 20, gameCanvas2.boardBounds[1] + (gameCanvas2.boardBounds[2] * gameCanvas2.cellSize2 >> 1), 3);
                        // The pressed arrow is overdrawn only on even stepCounter values, so it
                        // flickers while held.
                        if(gameCanvas2.moveRight && gameCanvas2.stepCounter % 2 == 0) {
                            graphics2.drawImage(gameCanvas2.hudImages[2], gameCanvas2.boardBounds[0] - 20, gameCanvas2.boardBounds[1] + (gameCanvas2.boardBounds[2] * gameCanvas2.cellSize2 >> 1), 3);
                        }

                        if(gameCanvas2.leftFiring && gameCanvas2.stepCounter % 2 == 0) {
                            drawImageRegion(graphics2, gameCanvas2.hudImages[2], 2, gameCanvas2.boardBounds[0] + gameCanvas2.boardBounds[3] * gameCanvas2.cellSize2 + 20, gameCanvas2.boardBounds[1] + (gameCanvas2.boardBounds[2] * gameCanvas2.cellSize2 >> 1), 3);
                        }
                        break;
                    case 1:
                        switch(gameCanvas2.shipPhase) {
                        case 0:
                            break;
                        case 1:
                            gameCanvas2.paintLayouts(graphics2);
                            gameCanvas2.paintActors(graphics2);
                            break;
                        case 2:
                            gameCanvas2.paintShopSprites(graphics2);
                            gameCanvas2.paintLayouts(graphics2);
                            gameCanvas2.paintActors(graphics2);
                            if(playerIndex == 0) {
                                // The marker sits at the bottom centre of the cooldowns rect for
                                // playerIndex 0 and of the ammoCounts rect for any other player.
                                graphics2.drawImage(gameCanvas2.hudImages[16], gameCanvas2.cooldowns[0] + (gameCanvas2.cooldowns[3] * gameCanvas2.cellSize2 >> 1), gameCanvas2.cooldowns[1] + gameCanvas2.cooldowns[2] * gameCanvas2.cellSize2, 17);
                            } else {
                                graphics2.drawImage(gameCanvas2.hudImages[16], gameCanvas2.ammoCounts[0] + (gameCanvas2.ammoCounts[3] * gameCanvas2.cellSize2 >> 1), gameCanvas2.ammoCounts[1] + gameCanvas2.ammoCounts[2] * gameCanvas2.cellSize2, 17);
                            }

                            gameCanvas2.paintScrollText(graphics2);
                            paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                            paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                            break;
                        case 3:
                            gameCanvas2.paintShopSprites(graphics2);
                            gameCanvas2.paintLayouts(graphics2);
                            gameCanvas2.paintActors(graphics2);
                            gameCanvas2.paintScrollText(graphics2);
                            if(playerIndex == 0) {
                                graphics2.drawImage(gameCanvas2.hudImages[16], gameCanvas2.cooldowns[0] + (gameCanvas2.cooldowns[3] * gameCanvas2.cellSize2 >> 1), gameCanvas2.cooldowns[1] + gameCanvas2.cooldowns[2] * gameCanvas2.cellSize2, 17);
                            } else {
                                graphics2.drawImage(gameCanvas2.hudImages[16], gameCanvas2.ammoCounts[0] + (gameCanvas2.ammoCounts[3] * gameCanvas2.cellSize2 >> 1), gameCanvas2.ammoCounts[1] + gameCanvas2.ammoCounts[2] * gameCanvas2.cellSize2, 17);
                            }
                            break;
                        case 4:
                            gameCanvas2.paintMenu(graphics2, gameCanvas2.hudImages[0]);
                            break;
                        case 5:
                            gameCanvas2.paintMenu(graphics2, gameCanvas2.hudImages[0]);
                            paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        gameCanvas2.paintImageLabel(graphics2, gameCanvas2.hudImages[0], gameCanvas2.hudImages[3 + gameCanvas2.menuIndex]);

                        // Strings.scoreLabels must not have more entries than highScores (6),
                        // since the same index reads both.
                        for(int index = 0; index < Strings.scoreLabels.length; ++index) {
                            TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.scoreLabels[index], gameCanvas2.bossX, gameCanvas2.bossY + index * gameCanvas2.cellSize2, 20);
                            drawNumber(graphics2, gameCanvas2.hudImages[17], gameCanvas2.bossX + (gameCanvas2.enemyRect[3] * gameCanvas2.cellSize2 >> 1), gameCanvas2.bossY + index * gameCanvas2.cellSize2 + 4, highScores[index]);
                        }

                        paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                        break;
                    case 4:
                        gameCanvas2.paintImageLabel(graphics2, gameCanvas2.hudImages[0], gameCanvas2.hudImages[3 + gameCanvas2.menuIndex]);
                        graphics2.drawImage(gameCanvas2.hudImages[11], centerX, gameCanvas2.enemyRect[1] + gameCanvas2.cellSize2 * 3, 3);
                        graphics2.drawImage(gameCanvas2.hudImages[12], centerX - gameCanvas2.cellSize2, gameCanvas2.enemyRect[1] + gameCanvas2.cellSize2 * 5, 3);
                        graphics2.drawImage(gameCanvas2.hudImages[14], centerX + gameCanvas2.cellSize2, gameCanvas2.enemyRect[1] + gameCanvas2.cellSize2 * 5, 3);
                        if(gameCanvas2.choice == 0) {
                            graphics2.drawImage(gameCanvas2.hudImages[13], centerX - gameCanvas2.cellSize2, gameCanvas2.enemyRect[1] + gameCanvas2.cellSize2 * 5, 3);
                        } else {
                            graphics2.drawImage(gameCanvas2.hudImages[15], centerX + gameCanvas2.cellSize2, gameCanvas2.enemyRect[1] + gameCanvas2.cellSize2 * 5, 3);
                        }

                        paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                        paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                        break;
                    case 5:
                        gameCanvas2.paintImageLabel(graphics2, gameCanvas2.hudImages[0], gameCanvas2.hudImages[3 + gameCanvas2.menuIndex]);
                        gameCanvas2.paintAbout(graphics2);
                        paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                        break;
                    case 6:
                        gameCanvas2.paintImageLabel(graphics2, gameCanvas2.hudImages[0], gameCanvas2.hudImages[3 + gameCanvas2.menuIndex]);
                        gameCanvas2.paintCredits(graphics2);
                        paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                        break;
                    case 7:
                        clearScreen(graphics2, 0);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Выйти?", 0 + (screenWidth - TextRenderer.font.stringWidth("Выйти?") >> 1), 0 + (screenHeight >> 1), 20);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Да", 5, 0 + screenHeight - 5, 36);
                        // "Нет" uses anchor 40 (BOTTOM | RIGHT), so it hugs the right edge.
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Нет", 0 + screenWidth, 0 + screenHeight - 5, 40);
                    }
                    break;
                case 5:
                    gameCanvas2.paintBar(graphics2);
                    break;
                case 6: {
                    graphics2.drawImage(gameCanvas2.backgroundImages[0], 0, 0, 20);
                    drawFrame(graphics2, gameCanvas2.backgroundImages[1], gameCanvas2.cellRectB);
                    drawFrame(graphics2, gameCanvas2.backgroundImages[1], gameCanvas2.cellRectC);

                    // gridCells has 8 rows, but only the first 6 get a cell icon (backgroundImages
                    // 11 to 16). The remaining rows can still be selected for the cursor.
                    for(int index = 0; index < gameCanvas2.gridCells.length - 2; ++index) {
                        graphics2.drawImage(gameCanvas2.backgroundImages[index + 11], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[index][0], gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[index][1], 3);
                    }

                    // Each player owns four consecutive ammo slots: playerIndex 0 uses 0 to 3 and
                    // playerIndex 1 uses 4 to 7. Values index digit images from
                    // backgroundImages[17], so they must stay within the loaded digit images.
                    graphics2.drawImage(gameCanvas2.backgroundImages[17 + player.ammo[playerIndex << 2]], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[0][0] - 10, gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[0][1] + 9, 36);
                    graphics2.drawImage(gameCanvas2.backgroundImages[17 + player.ammo[(playerIndex << 2) + 1]], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[1][0] - 10, gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[1][1] + 9, 36);
                    graphics2.drawImage(gameCanvas2.backgroundImages[17 + player.ammo[(playerIndex << 2) + 2]], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[2][0] - 10, gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[2][1] + 9, 36);
                    graphics2.drawImage(gameCanvas2.backgroundImages[17 + player.ammo[(playerIndex << 2) + 3]], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[3][0] - 10, gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[3][1] + 9, 36);
                    graphics2.drawImage(gameCanvas2.backgroundImages[17 + player.score], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[4][0] - 10, gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[4][1] + 9, 36);
                    graphics2.drawImage(gameCanvas2.backgroundImages[17 + player.weapon], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[5][0] - 10, gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[5][1] + 9, 36);
                    // recoil 0 or 4 marks cell 0 and 1 or 5 marks cell 1. Other values mark
                    // nothing.
                    switch(player.recoil) {
                    case 0:
                    case 4:
                        graphics2.drawImage(gameCanvas2.backgroundImages[10], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[0][0], gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[0][1], 3);
                        break;
                    case 1:
                    case 5:
                        graphics2.drawImage(gameCanvas2.backgroundImages[10], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[1][0], gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[1][1], 3);
                    }

                    // spread 2 or 6 marks cell 2 and 3 or 7 marks cell 3. Other values mark
                    // nothing.
                    switch(player.spread) {
                    case 2:
                    case 6:
                        graphics2.drawImage(gameCanvas2.backgroundImages[10], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[2][0], gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[2][1], 3);
                        break;
                    case 3:
                    case 7:
                        graphics2.drawImage(gameCanvas2.backgroundImages[10], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[3][0], gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[3][1], 3);
                    }

                    // frameIndex must stay within 0 to 2. Higher values here, and in the mapMode
                    // images at 7 + frameIndex, run into the next image group and reach the marker
                    // at backgroundImages[10].
                    graphics2.drawImage(gameCanvas2.backgroundImages[4 + gameCanvas2.frameIndex], gameCanvas2.cellRectB[0] + gameCanvas2.gridCells[gameCanvas2.selectedIndex][0], gameCanvas2.cellRectB[1] + gameCanvas2.gridCells[gameCanvas2.selectedIndex][1], 3);
                    gameCanvas2.spriteSets[68].drawFrame(graphics2, gameCanvas2.cellRectB[0] + 15, gameCanvas2.cellRectB[1] + gameCanvas2.panelOffsetY + 20, gameCanvas2.hudPanel.frame(), gameCanvas2.hudPanel.flags());
                    Image digitImage = gameCanvas2.backgroundImages[2];
                    int digitX = gameCanvas2.cellRectB[0] + 15 + 10;
                    int digitY = gameCanvas2.cellRectB[1] + gameCanvas2.panelOffsetY + 20;
                    drawDigit(graphics2, digitImage, digitX, digitY, 70);
                    drawNumber(graphics2, digitImage, digitX + 28, digitY, player.x);

                    // Indexes 0 to 3 show an ammo slot against its capacity, 4 shows score against
                    // bonus, and 5 shows weapon against rank. Indexes 6 and 7 show no panel.
                    if(gameCanvas2.selectedIndex <= 3) {
                        gameCanvas2.drawPanel(graphics2, player.ammo[(playerIndex << 2) + gameCanvas2.selectedIndex], player.ammoCapacity[(playerIndex << 2) + gameCanvas2.selectedIndex]);
                    } else if(gameCanvas2.selectedIndex == 4) {
                        gameCanvas2.drawPanel(graphics2, player.score, player.bonus);
                    } else if(gameCanvas2.selectedIndex == 5) {
                        gameCanvas2.drawPanel(graphics2, player.weapon, player.rank);
                    }

                    // Rect arrays here are {x, y, rows, cols}: width is [3] * cell size and height
                    // is [2] * cell size. Example: cols 6, rows 4, cellSize 16 clip a 96 x 64
                    // area.
                    graphics2.setClip(0 + gameCanvas2.cellRectA[0], 0 + gameCanvas2.cellRectA[1], gameCanvas2.cellRectA[3] * gameCanvas2.cellSize, gameCanvas2.cellRectA[2] * gameCanvas2.cellSize);

                    for(int index = 0; index < gameCanvas2.bullets.length; ++index) {
                        if(gameCanvas2.bullets[index].active) {
                            // Bullet positions are 8.8 fixed point, the same as the units drawn in
                            // phase 8.
                            gameCanvas2.spriteSets[gameCanvas2.bullets[index].spriteIndex].drawFrame(graphics2, gameCanvas2.bullets[index].x >> 8, gameCanvas2.bullets[index].y >> 8, gameCanvas2.bullets[index].frame(), gameCanvas2.bullets[index].flags());
                        }
                    }

                    for(int index = 0; index < gameCanvas2.enemies.length; ++index) {
                        if(gameCanvas2.enemies[index].visible) {
                            gameCanvas2.enemies[index].paint(graphics2);
                        }
                    }

                    gameCanvas2.spriteSets[player.kind].drawFrame(graphics2, player.fixedX >> 8, player.fixedY >> 8, player.frame(), player.flags());
                    // The clip must be reset to the full screen before the HUD, or the scroll text
                    // and side images would be cut to the play area.
                    graphics2.setClip(0, 0, screenWidth, screenHeight);
                    gameCanvas2.paintScrollText(graphics2);
                    switch(gameCanvas2.mapMode) {
                    case 1:
                        // The two images flank the panel, 8 pixels left of its start and 8 pixels
                        // right of its 80-pixel width, at the same height.
                        graphics2.drawImage(gameCanvas2.backgroundImages[7 + gameCanvas2.frameIndex], gameCanvas2.cellRectB[0] + 15 - 8, gameCanvas2.cellRectB[1] + gameCanvas2.panelOffsetY + 20 + 38, 3);
                        graphics2.drawImage(gameCanvas2.backgroundImages[7 + gameCanvas2.frameIndex], gameCanvas2.cellRectB[0] + 15 + 80 + 8, gameCanvas2.cellRectB[1] + gameCanvas2.panelOffsetY + 20 + 38, 3);
                        break;
                    default:
                        break;
                    }

                    paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                    paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                    break;
                }
                case 7:
                    gameCanvas2.paintBar(graphics2);
                    break;
                case 8: {
                    Collider collider = gameCanvas2.collider;
                    // Only difficulty 0 to 3 clear the screen. Other values draw tiles over the
                    // previous frame.
                    switch(difficulty) {
                    case 0:
                        clearScreen(graphics2, 1854594);
                        break;
                    case 1:
                        clearScreen(graphics2, 8760223);
                        break;
                    case 2:
                        clearScreen(graphics2, 11094827);
                        break;
                    case 3:
                        clearScreen(graphics2, 1419007);
                    }

                    // Only tiles inside the visible view are drawn
                    for(int index = 0; index < collider.map.tiles.length; ++index) {
                        // Each tile row is {image index, x, y, orientation}. The lower bounds are
                        // widened by map.offsetX and offsetY so tiles whose origin sits just left
                        // of or above the view still draw their visible part. Example: view.x 100
                        // and offsetX 16 admit tiles from x 84. The upper bounds are inclusive.
                        if(collider.map.tiles[index][2] >= collider.view.y - collider.map.offsetY && collider.map.tiles[index][2] <= collider.view.y + collider.view.height && collider.map.tiles[index][1] >= collider.view.x - collider.map.offsetX && collider.map.tiles[index][1] <= collider.view.x + collider.view.width) {
                            // Orientation 1 passes 2 to drawImageRegion and orientation 2 passes
                            // 1. Only 0 and 3 pass through unchanged, and any other value draws
                            // nothing.
                            switch(collider.map.tiles[index][3]) {
                            case 0:
                                graphics2.drawImage(collider.map.tileImages[collider.map.tiles[index][0]], collider.map.tiles[index][1] - collider.view.x, collider.map.tiles[index][2] - collider.view.y, 0);
                                break;
                            case 1:
                                drawImageRegion(graphics2, collider.map.tileImages[collider.map.tiles[index][0]], 2, collider.map.tiles[index][1] - collider.view.x, collider.map.tiles[index][2] - collider.view.y, 0);
                                break;
                            case 2:
                                drawImageRegion(graphics2, collider.map.tileImages[collider.map.tiles[index][0]], 1, collider.map.tiles[index][1] - collider.view.x, collider.map.tiles[index][2] - collider.view.y, 0);
                                break;
                            case 3:
                                drawImageRegion(graphics2, collider.map.tileImages[collider.map.tiles[index][0]], 3, collider.map.tiles[index][1] - collider.view.x, collider.map.tiles[index][2] - collider.view.y, 0);
                            }
                        }
                    }

                    // On level 1 and below, only the background colour and tiles are drawn. Units,
                    // bars, effects and shots appear only from level 2.
                    if(collider.map.level > 1) {
                        // Layer 1 units are drawn before layer 0, so layer 0 ends up on top. Each
                        // unit's active child parts are drawn right after it and cover their
                        // parent.
                        for(int index = 0; index < collider.units.length; ++index) {
                            if(collider.units[index].active && collider.units[index].layer == 1) {
                                // Unit, part, spark, shell, target and effect positions are fixed
                                // point with 8 fractional bits. For example, x = 2560 draws at
                                // pixel 10.
                                collider.spriteSets[collider.units[index].spriteIndex].drawFrame(graphics2, collider.units[index].x >> 8, collider.units[index].y >> 8, collider.units[index].frame(), collider.units[index].flags());
                                if(collider.units[index].hasChildren) {
                                    for(int child = 0; child < collider.units[index].childIndices.length; ++child) {
                                        if(collider.parts[collider.units[index].childIndices[child]].active) {
                                            collider.spriteSets[collider.parts[collider.units[index].childIndices[child]].spriteIndex].drawFrame(graphics2, collider.parts[collider.units[index].childIndices[child]].x >> 8, collider.parts[collider.units[index].childIndices[child]].y >> 8, collider.parts[collider.units[index].childIndices[child]].frame(), collider.parts[collider.units[index].childIndices[child]].flags());
                                        }
                                    }
                                }
                            }
                        }

                        for(int index = 0; index < collider.units.length; ++index) {
                            if(collider.units[index].active && collider.units[index].layer == 0) {
                                collider.spriteSets[collider.units[index].spriteIndex].drawFrame(graphics2, collider.units[index].x >> 8, collider.units[index].y >> 8, collider.units[index].frame(), collider.units[index].flags());
                                if(collider.units[index].hasChildren) {
                                    for(int child = 0; child < collider.units[index].childIndices.length; ++child) {
                                        if(collider.parts[collider.units[index].childIndices[child]].active) {
                                            collider.spriteSets[collider.parts[collider.units[index].childIndices[child]].spriteIndex].drawFrame(graphics2, collider.parts[collider.units[index].childIndices[child]].x >> 8, collider.parts[collider.units[index].childIndices[child]].y >> 8, collider.parts[collider.units[index].childIndices[child]].frame(), collider.parts[collider.units[index].childIndices[child]].flags());
                                        }
                                    }
                                }
                            }
                        }

                        // Drawing order sets stacking: units, bars, sparks, gauges, shells,
                        // target, effects, then shots on top. Moving a loop changes which sprites
                        // hide which.
                        for(int index = 0; index < collider.bars.length; ++index) {
                            if(collider.bars[index].visible) {
                                collider.bars[index].paint(graphics2);
                            }
                        }

                        for(int index = 0; index < collider.sparks.length; ++index) {
                            if(collider.sparks[index].active) {
                                collider.spriteSets[collider.sparks[index].spriteIndex].drawFrame(graphics2, collider.sparks[index].x >> 8, collider.sparks[index].y >> 8, collider.sparks[index].frame(), collider.sparks[index].flags());
                            }
                        }

                        for(int index = 0; index < collider.gauges.length; ++index) {
                            if(collider.gauges[index].visible) {
                                collider.gauges[index].paint(graphics2);
                            }
                        }

                        for(int index = 0; index < collider.shells.length; ++index) {
                            if(collider.shells[index].active) {
                                collider.spriteSets[collider.shells[index].spriteIndex].drawFrame(graphics2, collider.shells[index].x >> 8, collider.shells[index].y >> 8, collider.shells[index].frame(), collider.shells[index].flags());
                            }
                        }

                        if(collider.target.active) {
                            collider.spriteSets[collider.target.spriteIndex].drawFrame(graphics2, collider.target.x >> 8, collider.target.y >> 8, collider.target.frame(), collider.target.flags());
                        }

                        for(int index = 0; index < collider.effects.length; ++index) {
                            if(collider.effects[index].active) {
                                collider.spriteSets[collider.effects[index].spriteIndex].drawFrame(graphics2, collider.effects[index].x >> 8, collider.effects[index].y >> 8, collider.effects[index].frame(), collider.effects[index].flags());
                            }
                        }

                        for(int index = 0; index < collider.shots.length; ++index) {
                            if(collider.shots[index].active) {
                                collider.spriteSets[collider.shots[index].spriteIndex].drawFrame(graphics2, collider.shots[index].x, collider.shots[index].y, collider.shots[index].frame(), collider.shots[index].flags());
                            }
                        }
                    }

                    // A boss sequence takes priority over the pause menu and HUD. Only menuOpen
                    // can still draw over it.
                    if(gameCanvas2.bossActive2) {
                        switch(playerIndex) {
                        case 0:
                            graphics2.setColor(0);
                            graphics2.fillRect(0, centerY - 65, screenWidth, 130);
                            // Boss sprite positions are used directly as pixels, without the 8.8
                            // shift. The black band is 130 pixels, centred horizontally for
                            // playerIndex 0 and vertically for playerIndex 1.
                            gameCanvas2.spriteSets[gameCanvas2.bosses[4].flagA].drawFrame(graphics2, gameCanvas2.bosses[4].positionX, gameCanvas2.bosses[4].positionY, gameCanvas2.bosses[4].frame(), 0);
                            gameCanvas2.spriteSets[gameCanvas2.bosses[2].flagA].drawFrame(graphics2, gameCanvas2.bosses[2].positionX, gameCanvas2.bosses[2].positionY, gameCanvas2.bosses[2].frame(), 0);
                            break;
                        case 1:
                            graphics2.setColor(0);
                            graphics2.fillRect(centerX - 65, 0, 130, screenHeight);
                            gameCanvas2.spriteSets[gameCanvas2.bosses[4].flagA].drawFrame(graphics2, gameCanvas2.bosses[4].positionX, gameCanvas2.bosses[4].positionY, gameCanvas2.bosses[4].frame(), 0);
                            gameCanvas2.spriteSets[gameCanvas2.bosses[3].flagA].drawFrame(graphics2, gameCanvas2.bosses[3].positionX, gameCanvas2.bosses[3].positionY, gameCanvas2.bosses[3].frame(), 0);
                        }
                    } else if(gameCanvas2.pauseRequested && !gameCanvas2.menuOpen) {
                        drawFrame(graphics2, hudImages2[5], gameCanvas2.enemyRect);
                        switch(gameCanvas2.fireCooldown) {
                        case 0:
                            for(int index = 0; index < gameCanvas2.actionSequence.length; ++index) {
                                // actionSequence entries are 1-based indexes into
                                // Strings.menuItems. A 0 entry throws
                                // ArrayIndexOutOfBoundsException.
                                TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.menuItems[gameCanvas2.actionSequence[index] - 1], centerX, gameCanvas2.menuTop + index * gameCanvas2.cellSize2, 17);
                            }

                            // The selected item is drawn a second time with the two palette
                            // colours swapped, over its normal rendering, to mark the selection.
                            TextRenderer.drawOutlinedText(graphics2, palette[1], palette[0], Strings.menuItems[gameCanvas2.actionSequence[gameCanvas2.menuIndex] - 1], centerX, gameCanvas2.menuTop + gameCanvas2.menuIndex * gameCanvas2.cellSize2, 17);
                            paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                            break;
                        case 3:
                            gameCanvas2.paintSelectedHint(graphics2, hudImages2[5]);

                            // Rows start one cell lower than in the main menu score list, (index +
                            // 1) * cellSize2, and the numbers are not shifted down by 4.
                            for(int index = 0; index < Strings.scoreLabels.length; ++index) {
                                TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.scoreLabels[index], gameCanvas2.bossX, gameCanvas2.bossY + (index + 1) * gameCanvas2.cellSize2, 20);
                                drawNumber(graphics2, hudImages2[6], gameCanvas2.bossX + (gameCanvas2.enemyRect[3] * gameCanvas2.cellSize2 >> 1), gameCanvas2.bossY + (index + 1) * gameCanvas2.cellSize2, highScores[index]);
                            }

                            paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                            break;
                        case 4:
                            // In this state fireCooldown is 4, so the title is
                            // Strings.menuItems[3].
                            TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.menuItems[gameCanvas2.fireCooldown - 1], centerX, gameCanvas2.enemyRect[1] + 10, 17);
                            TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.confirmTexts[0], centerX, centerY - 30, 17);
                            TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.confirmTexts[1], centerX - (TextRenderer.font.stringWidth(Strings.confirmTexts[1]) >> 1) - 50, centerY + 30, 17);
                            TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.confirmTexts[2], centerX - (TextRenderer.font.stringWidth(Strings.confirmTexts[2]) >> 1) + 50, centerY + 30, 17);
                            // choice 0 highlights the left answer, confirmTexts[1], and any other
                            // value highlights the right one. Both sit 50 pixels either side of
                            // centre.
                            if(gameCanvas2.choice == 0) {
                                TextRenderer.drawOutlinedText(graphics2, alertPalette[0], alertPalette[1], Strings.confirmTexts[1], centerX - (TextRenderer.font.stringWidth(Strings.confirmTexts[1]) >> 1) - 50, centerY + 30, 17);
                            } else {
                                TextRenderer.drawOutlinedText(graphics2, alertPalette[0], alertPalette[1], Strings.confirmTexts[2], centerX - (TextRenderer.font.stringWidth(Strings.confirmTexts[2]) >> 1) + 50, centerY + 30, 17);
                            }

                            paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                            paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                            break;
                        case 5:
                            gameCanvas2.paintSelectedHint(graphics2, hudImages2[5]);
                            gameCanvas2.paintAbout(graphics2);
                            paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                            break;
                        case 6:
                            gameCanvas2.paintSelectedHint(graphics2, hudImages2[5]);
                            gameCanvas2.paintCredits(graphics2);
                            paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                            break;
                        case 10:
                            for(int index = 0; index < gameCanvas2.dialogLines2.length; ++index) {
                                TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], gameCanvas2.dialogLines2[index], centerX, centerY - 20 + index * gameCanvas2.cellSize2, 17);
                            }

                            paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                            paintRightImage(graphics2, gameCanvas2.bulletImages[1]);
                            break;
                        default:
                            break;
                        }
                    } else if(!gameCanvas2.menuOpen) {
                        graphics2.drawImage(hudImages2[2], 0, 0, 20);
                        // The red trail follows the current health down one step per frame
                        if(player.previousHealth >= player.health) {
                            player.previousHealth = player.previousHealth - 1;
                        }

                        int barTop = 0 + hudImages2[2].getHeight();
                        int barWidth = player.maxHealth >> 1;
                        // Health is scaled in 8.8 fixed point so the integer division keeps
                        // precision, and maxHealth must be nonzero or this throws
                        // ArithmeticException. Example: maxHealth 200, health 150 gives barWidth
                        // 100, (150 << 8) / 200 = 192, and 192 * 100 >> 8 = 75 pixels.
                        int healthWidth = (player.health << 8) / player.maxHealth * barWidth >> 8;
                        int trailWidth = (player.previousHealth << 8) / player.maxHealth * barWidth >> 8;
                        graphics2.setColor(1443636);
                        graphics2.fillRect(2, barTop, barWidth + 1, 5);
                        graphics2.setColor(0);
                        graphics2.fillRect(3, barTop + 1, barWidth + 1, 3);
                        graphics2.setColor(16711680);
                        // The layers must stay in this order: frame, black well, red trail, then
                        // health on top, so red shows only for the part lost since previousHealth.
                        // The last 2-pixel fill leaves a 1-pixel darker line under the lighter
                        // top.
                        graphics2.fillRect(3, barTop + 1, trailWidth, 3);
                        graphics2.setColor(41193);
                        graphics2.fillRect(3, barTop + 1, healthWidth, 3);
                        graphics2.setColor(65535);
                        graphics2.fillRect(3, barTop + 1, healthWidth, 2);
                        drawImageRegion(graphics2, hudImages2[4], 3, 0, 0 + screenHeight, 36);

                        // Burst icons stack upward from the bottom-right corner, each
                        // hudImages2[3] height plus 2 pixels above the last.
                        for(int index = 0; index < player.burstCount; ++index) {
                            graphics2.drawImage(hudImages2[3], 0 + screenWidth, 0 + screenHeight - (hudImages2[3].getHeight() + 2) * index, 40);
                        }
                    }

                    // paintMenu runs last so it covers the whole play screen and HUD.
                    if(gameCanvas2.menuOpen) {
                        gameCanvas2.paintMenu(graphics2, hudImages2[5]);
                    }
                    break;
                }
                case 9:
                    gameCanvas2.paintBar(graphics2);
                    break;
                case 10:
                    clearScreen(graphics2, 16750848);
                    // Each nextDir step reveals one more result line. The newest line shows
                    // shotsFired, while lines already finished show their own fields
                    // (explosionTimer, accuracy, kills, comboCount2, points).
                    switch(gameCanvas2.nextDir) {
                    case 0:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        break;
                    case 1:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Выстрелы:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight + 2, gameCanvas2.shotsFired);
                        break;
                    case 2:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Выстрелы:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight + 2, gameCanvas2.explosionTimer);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Меткость:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 1), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 1) + 2, gameCanvas2.shotsFired);
                        break;
                    case 3:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Выстрелы:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight + 2, gameCanvas2.explosionTimer);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Меткость:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 1), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 1) + 2, gameCanvas2.accuracy);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Убито % ", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight * 3, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight * 3 + 2, gameCanvas2.shotsFired);
                        break;
                    case 4:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Выстрелы:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight + 2, gameCanvas2.explosionTimer);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Меткость:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 1), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 1) + 2, gameCanvas2.accuracy);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Убито % ", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight * 3, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight * 3 + 2, gameCanvas2.kills);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Кристалы:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 2), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 2) + 2, gameCanvas2.shotsFired);
                        break;
                    case 5:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Выстрелы:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight + 2, gameCanvas2.explosionTimer);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Меткость:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 1), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 1) + 2, gameCanvas2.accuracy);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Убито % ", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight * 3, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight * 3 + 2, gameCanvas2.kills);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Кристалы:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 2), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 2) + 2, gameCanvas2.comboCount2);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Очки:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight * 5, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight * 5 + 2, gameCanvas2.shotsFired);
                        break;
                    case 6:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Выстрелы:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight + 2, gameCanvas2.explosionTimer);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Меткость:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 1), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 1) + 2, gameCanvas2.accuracy);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Убито % ", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight * 3, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight * 3 + 2, gameCanvas2.kills);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Кристалы:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 2), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 2) + 2, gameCanvas2.comboCount2);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Очки:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight * 5, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight * 5 + 2, gameCanvas2.points);
                        // The badge image at iconIndex appears only once shotsFired reaches 5.
                        // Before that, effectImages[5] stands in its place.
                        if(gameCanvas2.shotsFired >= 5) {
                            graphics2.drawImage(gameCanvas2.effectImages[0 + gameCanvas2.iconIndex], 0 + screenWidth - 20, 0 + screenHeight - 20, 40);
                        } else {
                            graphics2.drawImage(gameCanvas2.effectImages[5], 0 + screenWidth - 20, 0 + screenHeight - 20, 40);
                        }

                        paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                        // Returns instead of breaking so the shared paintLeftImage after the
                        // switch is not drawn a second time.
                        return;
                    case 7:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "ПОБЕДА", centerX, 0, 17);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Выстрелы:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight + 2, gameCanvas2.explosionTimer);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Меткость:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 1), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 1) + 2, gameCanvas2.accuracy);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Убито % ", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight * 3, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight * 3 + 2, gameCanvas2.kills);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Кристалы:", gameCanvas2.iconHeight >> 1, 0 + (gameCanvas2.iconHeight << 2), 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (gameCanvas2.iconHeight << 2) + 2, gameCanvas2.comboCount2);
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Очки:", gameCanvas2.iconHeight >> 1, 0 + gameCanvas2.iconHeight * 5, 20);
                        drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + gameCanvas2.iconHeight * 5 + 2, gameCanvas2.points);
                        graphics2.drawImage(gameCanvas2.effectImages[0 + gameCanvas2.iconIndex], 0 + screenWidth - 20, 0 + screenHeight - 20, 40);
                        break;
                    case 8:
                        TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Пройдено!", centerX, 0, 17);

                        // Each label row is iconHeight tall, starting one row below the title.
                        for(int index = 0; index < Strings.scoreLabels.length; ++index) {
                            TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], Strings.scoreLabels[index], 0, 0 + (index + 1) * gameCanvas2.iconHeight, 20);
                            // A new record blinks
                            if(!hasRecord || langIndex != index || gameCanvas2.shotsFired % 8 <= 4) {
                                drawNumber(graphics2, gameCanvas2.effectImages[7], centerX, 0 + (index + 1) * gameCanvas2.iconHeight, highScores[index]);
                            }
                        }

                        if(hasRecord) {
                            TextRenderer.drawOutlinedText(graphics2, palette[0], palette[1], "Новый рекорд!", centerX, 0 + screenHeight - gameCanvas2.iconHeight, 17);
                        }
                        break;
                    default:
                        // Any other nextDir leaves only the cleared background, without the left
                        // soft-key image.
                        return;
                    }

                    paintLeftImage(graphics2, gameCanvas2.bulletImages[0]);
                    break;
                case 11:
                    gameCanvas2.paintBar(graphics2);
                    break;
                default:
                    break;
                }
            }

        }
    }

}
