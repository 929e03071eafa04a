import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Most state is static, so every instance shares keys, screen size and the saved values.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private static GameMIDlet midlet;

	private boolean paused = false;

	private static boolean soundEnabled = true;

	private static boolean vibrationEnabled = true;

	private static boolean drawEnabled = true;

	// Разрешение экрана телефона
	private static int screenWidth, screenHeight, centerX, centerY;

	private static long frameDelay = 60L;

	// Клавиши: удерживаемые, нажатые и отпущенные
	private static int comboCount3 = 0, bombCount = 0, keysReleased = 0;

	private static int bossTimer2 = 0, actionKeys = 0, bonusPoints = 0;

	// Если false, нажатие клавиши только сбрасывает их состояние
	private static boolean active = true;

	private int pointerX, pointerY;
	private boolean fireHeld = false;
	private boolean fireNow = false;
	private boolean fireFlag = false;// Указатель прижат к экрану
	private boolean areaActive = false;
	private boolean button1Enabled = false, button2Enabled = false;

	private static final int[] barWidths = { 40, 80 };
	private Image[] bulletImages;

	private static byte difficulty2 = 2;
	private byte altCount;
	private int barX, barY, bboxWidth, bboxHeight;
	private Image[] barImages;
	private Image[] bulletImages2;
	private Projectile[] actors;
	private int animFrame;
	private int[] leftTabPos = { 0, 0 }, panelX = { 0, 0 };
	private Image[] hudImages;
	private int stepCounter;
	private byte menuIndex;
	private byte fireCooldown;
	private byte[] actionSequence;
	private static final int palette[] = { 0xa23a00, 0xffffff };// Цвета текста
	private byte innerState;

	private int cellSize2;
	private int[] boardBounds = new int[4];
	private int maxHealth;
	private int[] enemyRect = new int[4];
	private int bossX, bossY, bossW, bossH;
	private byte shipPhase;
	private int[] cooldowns = new int[4], ammoCounts = new int[4],
			ammoMax = new int[4];

	private String[] labels;
	private int aboutScroll, aboutCount, aboutVisible;
	private String[] creditLines;
	private int counterI, counterJ, counterK;

	private String[] messages;
	private int cameraX, cameraY, cameraMax, counterO;
	private int bgOffset;
	private int[] scrollColors;
	// Картинки магазина
	private Image[] backgroundImages;
	private byte maxFrames = 21;
	public static int coins = 0;
	public static int playerIndex;
	private Ship[] enemyPool;
	private SpriteCanvas[] spriteSets;

	public static boolean debugMode = false;

	protected final void keyPressed(final int keyCode) {
		// While inactive, a key event wipes all three masks instead of being recorded.
		if (active == false) {
			clearKeys();
			return;
		}

		// Unknown keys map to 0, so the OR and AND-NOT below leave the masks unchanged. bombCount
		// only gathers presses, and comboCount3 holds the keys that are currently down.
		final int k = keyCodeToMask(keyCode);
		bombCount |= k;
		comboCount3 |= k;
	}

	protected final void keyReleased(final int keyCode) {
		if (active == false) {
			clearKeys();
			return;
		}

		final int k = keyCodeToMask(keyCode);
		keysReleased |= k;
		comboCount3 &= ~k;
	}

	private static final boolean isActionKey(int i) {
		return (actionKeys & i) != 0;
	}

	private static final boolean isNavKey(int i) {
		return (bonusPoints & i) != 0;
	}

	private static final boolean isFireKey(int i) {
		return (bossTimer2 & i) != 0;
	}

	private static final void clearKeys() {
		comboCount3 = bombCount = keysReleased = 0;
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
	} // keyCodeToMask(int)

	protected final void pointerPressed(int x, int y) {
		fireHeld = true;
		fireFlag = true;
		this.pointerX = x;
		this.pointerY = y;
	}

	protected final void pointerReleased(int x, int y) {
		fireNow = true;
		fireFlag = false;
		this.pointerX = x;
		this.pointerY = y;
	}

	protected final void pointerDragged(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
	}

	private void clearPointer() {
		// Only the one-shot press and release flags are cleared. fireFlag keeps following contact.
		fireHeld = false;
		fireNow = false;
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

	private boolean isTouchedIn(int siX, int siY, int siW, int siH) {
		// Bounds are exclusive, so a touch exactly on an edge misses. Nothing registers unless
		// areaActive is set.
		if (areaActive) {
			if (pointerX > siX && pointerX < (siX + siW))
				if (pointerY > siY && pointerY < (siY + siH))
					return true;
		}
		return false;
	}

	private boolean isTouchedNear(int siX, int siY) {
		if (areaActive) {
			// This tests a 40x40 square centered on the point.
			if (pointerX > (siX - 20) && pointerX < (siX + 20))
				if (pointerY > (siY - 20) && pointerY < (siY + 20))
					return true;
		}
		return false;
	}

	private boolean isButton1Touched(int siX, int siY) {
		if (button1Enabled)
			if (pointerX > siX && pointerX < (siX + 30))
				if (pointerY > siY && pointerY < (siY + 30))
					return true;
		return false;
	}

	private boolean isButton2Touched(int siX, int siY) {
		if (button2Enabled)
			if (pointerX > siX && pointerX < (siX + 30))
				if (pointerY > siY && pointerY < (siY + 30))
					return true;
		return false;
	}

	private void loadSoftImages() {
		bulletImages = new Image[2];
		try {
			for (int i = 0; i < bulletImages.length; i++) {
				bulletImages[i] = Image.createImage("/soft" + i + ".png");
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
		bboxWidth = barImages[0].getWidth()
				+ barImages[1].getWidth() + 20;
		// This is the number of whole segments that fit across the screen. With a 240 px screen
		// and 20 px images, a segment is 60 px, so 4 segments fit and barX is 0. If a segment is
		// wider than the screen, nothing is drawn.
		bboxHeight = screenWidth / bboxWidth;

		barX = (screenWidth - (bboxWidth * bboxHeight)) >> 1;// Центрирование по
																// экрану

		barY = 0 + screenHeight - 40
				- (barImages[0].getHeight());
	}

	// Бар загрузки с процентами
	private void paintBar(Graphics graphics) {
		clearScreen(graphics, 0xff9900);

		// Рисование фона
		for (int i = 0; i < bboxHeight; i++) {
			graphics.drawImage(barImages[0], barX + i * bboxWidth,
					barY, Graphics.TOP | Graphics.LEFT);

			graphics.drawImage(barImages[1], barX + 10
					+ barImages[0].getWidth() + i * bboxWidth, barY, Graphics.TOP
					| Graphics.LEFT);
		}

		// altCount << 2 is the percentage, so altCount 0..25 maps to 0..100%. With a 240 px bar
		// and altCount 10 (40%), the clip is 240*40/100 = 96 px wide and only that part of the
		// filled images shows.
		graphics.setClip(barX, barY,
				bboxWidth * bboxHeight * (altCount << 2) / 100, screenHeight);

		// Заполненная часть бара
		for (int i = 0; i < bboxHeight; i++) {
			graphics.drawImage(barImages[2],
					barX + i * bboxWidth, barY, Graphics.TOP | Graphics.LEFT);

			graphics.drawImage(barImages[3], barX + 10
					+ barImages[0].getWidth() + i * bboxWidth, barY, Graphics.TOP
					| Graphics.LEFT);
		}

		// The clip must be reset before the percent text, or the text is cut to the filled width.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		TextRenderer.drawOutlinedText(graphics, palette[0],
				palette[1], (altCount << 2) + "%", centerX,
				0 + screenHeight - 20,
				Graphics.HCENTER | Graphics.TOP);
	}

	// Сохранение данных игры
	private static void saveGameData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(debugMode);
			dos.writeInt(playerIndex);
			dos.writeInt(coins);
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
		bulletImages2 = new Image[5];
		try {
			for (int i = 0; i < bulletImages2.length; i++) {
				bulletImages2[i] = Image.createImage("/t" + i + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void paintTabs(Graphics graphics) {
		graphics.drawImage(bulletImages2[2], leftTabPos[0], leftTabPos[1],
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(bulletImages2[3], panelX[0], panelX[1],
				Graphics.HCENTER | Graphics.TOP);
	}

	private void loadMenuImages() {
		hudImages = new Image[18];
		try {
			// Slot layout: 0..2 m0..m2, 3..10 menuFont0..7, 11..15 menuSet0..4, 16 menuChoose, 17
			// shopNum0.
			hudImages[0] = Image.createImage("/m0.png");
			hudImages[1] = Image.createImage("/m1.png");
			hudImages[2] = Image.createImage("/m2.png");

			for (int i = 3; i <= 10; i++) {
				hudImages[i] = Image.createImage("/menuFont" + (i - 3)
						+ ".png");
			}

			for (int i = 11; i <= 15; i++) {
				hudImages[i] = Image.createImage("/menuSet"
						+ (i - 11) + ".png");
			}
			hudImages[16] = Image.createImage("/menuChoose.png");
			hudImages[17] = Image.createImage("/shopNum0.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadState(byte[] data) {
		this.actionSequence = data;

		stepCounter = fireCooldown = innerState = 0;
		maxHealth = centerX;
		menuIndex = 0;

		// Cells are a third of m0's width, so hudImages must be loaded first.
		cellSize2 = hudImages[0].getWidth() / 3;

		boardBounds[2] = 2;
		boardBounds[3] = 120 / cellSize2;
		// Addition binds tighter than >>, so this is (screenWidth - cols*cell) >> 1, which centers
		// the grid. Arrays used as frames hold {x, y, rows, columns}.
		boardBounds[0] = 0 + (screenWidth - boardBounds[3] * cellSize2) >> 1;
		boardBounds[1] = 0 + screenHeight - 3 * cellSize2;

		enemyRect[2] = screenHeight / cellSize2;// Строки
		enemyRect[3] = screenWidth / cellSize2;// Столбцы
		enemyRect[0] = 0 + (screenWidth - (enemyRect[3] * cellSize2)) >> 1;
		enemyRect[1] = 0 + (screenHeight - (enemyRect[2] * cellSize2)) >> 1;

		bossX = enemyRect[0] + 10;
		// This is the text area inside enemyRect: 10 px in, two cells down, two columns narrower
		// and three rows shorter. With a 240x320 screen and 16 px cells that gives 208x272.
		bossY = enemyRect[1] + (cellSize2 << 1);
		bossW = (enemyRect[3] - 2) * cellSize2;
		bossH = (enemyRect[2] - 3) * cellSize2;

		// This places t1 so that its bottom touches the screen bottom.
		animFrame = 0 + screenHeight
				- bulletImages2[1].getHeight();
	}

	private void initActors() {
		playerIndex = 0;
		shipPhase = 0;

		ammoMax[2] = 3;
		ammoMax[3] = screenWidth / cellSize2;// Столбцы
		ammoMax[0] = 0 + (screenWidth - ammoMax[3] * cellSize2) >> 1;
		ammoMax[1] = 0 + screenHeight;
		cooldowns[2] = 3;
		cooldowns[3] = 3;
		// These two 3x3 frames start just off screen, one past the left edge and one at x =
		// screenWidth. They sit above ammoMax with two cells of gap: screenHeight - (3+3+2) cells.
		cooldowns[0] = 0 - cooldowns[3] * cellSize2;
		cooldowns[1] = 0 + screenHeight - (ammoMax[2] + cooldowns[2] + 2) * cellSize2;
		ammoCounts[2] = 3;
		ammoCounts[3] = 3;
		ammoCounts[0] = 0 + screenWidth;
		ammoCounts[1] = cooldowns[1];

		actors[0].setState(2);
		if (debugMode) {
			actors[1].setState(0);
		} else {
			actors[1].setState(3);
		}
		// Each actor is centered horizontally in its frame, 5 px above the frame's bottom edge.
		actors[0].setPosition(
				cooldowns[0] + ((cooldowns[3] * cellSize2) >> 1),
				cooldowns[1] + (cooldowns[2] * cellSize2)
						- 5);
		actors[1].setPosition(
				ammoCounts[0] + ((ammoCounts[3] * cellSize2) >> 1),
				ammoCounts[1] + (ammoCounts[2] * cellSize2)
						- 5);
	}

	private void initCredits() {
		counterI = 0;
		creditLines = TextRenderer.wrapText(
				"перевёл на русский@RedMaple" + "."
						+ "@Заходите на форумы@forum-one.example и forum-two.example@за другими играми@на русском языке" + "."
						+ "@Разработчик:@Northsoft, Китай 20011@сайт northsoft.example", null,
				bossW);
		counterJ = TextRenderer.getLineCount();
		counterK = enemyRect[2] - 3;
	}

	private void updateCredits() {
		// Прокрутка вперёд: клавиши или касание нижней половины поля
		if (isActionKey(8192) || isActionKey(256)
				|| isTouchedIn(enemyRect[0], enemyRect[1]
						+ ((enemyRect[2] * cellSize2) >> 1), enemyRect[3] * cellSize2,
						(enemyRect[2] * cellSize2) >> 1)) {
			// Scrolling forward stops at counterJ - counterK, the first line of the last full
			// page, then wraps to 0. When the text fits on one page, that limit is negative and
			// the result is always 0.
			counterI = (byte) ((counterI < counterJ - counterK) ? counterI + 1
					: 0);
		}

		// Прокрутка назад: клавиши или касание верхней половины поля
		if (isActionKey(4096) || isActionKey(4)
				|| isTouchedIn(enemyRect[0], enemyRect[1], enemyRect[3] * cellSize2,
						(enemyRect[2] * cellSize2) >> 1)) {
			// When the text is shorter than a page, backward scrolling pins it to the top instead
			// of wrapping to a negative line.
			if (counterJ - counterK < 0) {
				counterI = 0;
				return;
			}
			counterI = (byte) ((counterI > 0) ? counterI - 1 : counterJ
					- counterK);
		}
	}

	private void paintCredits(Graphics graphics) {

		paintGauge(graphics, palette[0], palette[1], bossX + bossW
				+ 10, bossY, bossH, counterJ, counterI, counterK);
		graphics.setClip(bossX, bossY, bossW,
				bossH);
		// All lines from counterI to the end are drawn. The clip hides those below the text area.
		for (int h = counterI; h < counterJ; h++) {
			TextRenderer.drawOutlinedText(graphics, palette[0],
					palette[1], creditLines[h], bossX, bossY
							+ ((h - counterI) * cellSize2), Graphics.TOP
							| Graphics.LEFT);
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private void initAbout() {
		aboutScroll = 0;
		labels = TextRenderer
				.wrapText(
						"Об игре@"
								+ "Предотвраите заговор@демона Кота.@"
								+ "Адский кролик@отправляется на@морковную бойню@с агентами кошек."
								+ "@Управление:@2/4/6/8 - летать."
								+ "@0 - супербомба.@"
								+ "Собирайте кристалы для@усиления оружия кролика@"
								+ "Каждое оружие имеет@4 уровня.@"
								+ "Перевёл на русский@RedMaple.@ Приятной игры.", null,
						bossW);
		aboutCount = TextRenderer.getLineCount();
		aboutVisible = enemyRect[2] - 3;
	}

	private void updateAbout() {
		if (isActionKey(8192) || isActionKey(256)
				|| isTouchedIn(enemyRect[0], enemyRect[1]
						+ ((enemyRect[2] * cellSize2) >> 1), enemyRect[3] * cellSize2,
						(enemyRect[2] * cellSize2) >> 1)) {
			aboutScroll = (byte) ((aboutScroll < aboutCount
					- aboutVisible) ? aboutScroll + 1 : 0);
		}
		if (isActionKey(4096) || isActionKey(4)
				|| isTouchedIn(enemyRect[0], enemyRect[1], enemyRect[3] * cellSize2,
						(enemyRect[2] * cellSize2) >> 1)) {
			if (aboutCount - aboutVisible < 0) {
				aboutScroll = 0;
				return;
			}
			aboutScroll = (byte) ((aboutScroll > 0) ? aboutScroll - 1
					: aboutCount - aboutVisible);
		}
	}

	private void paintAbout(Graphics graphics) {
		paintGauge(graphics, palette[0], palette[1], bossX + bossW
				+ 10, bossY, bossH, aboutCount, aboutScroll, aboutVisible);
		graphics.setClip(bossX, bossY, bossW,
				bossH);
		for (int h = aboutScroll; h < aboutCount; h++) {
			TextRenderer.drawOutlinedText(graphics, palette[0],
					palette[1], labels[h], bossX, bossY
							+ ((h - aboutScroll) * cellSize2), Graphics.TOP
							| Graphics.LEFT);
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private void updateActors() {
		if (debugMode) {
			if (playerIndex == 0) {
				actors[0].setState(2);
				actors[1].setState(0);
			} else {
				actors[0].setState(0);
				actors[1].setState(2);
			}
		} else {
			if (playerIndex == 0) {
				actors[0].setState(2);
				actors[1].setState(3);
			} else {
				actors[0].setState(0);
				actors[1].setState(3);
			}
		}
		// StoryTexts[2] is used only when debugMode is off and playerIndex is 1. Otherwise the
		// text matches playerIndex. The box is inset 10 px on each side, 7 px at the top and 9 px
		// at the bottom.
		if (!(!debugMode && playerIndex == 1)) {
			initScrollText(Strings.StoryTexts[playerIndex], palette,
					ammoMax[0] + 10, ammoMax[1] + 7,
					(ammoMax[3] * cellSize2) - 20,
					(ammoMax[2] * cellSize2) - 16);

		} else {
			initScrollText(Strings.StoryTexts[2], palette,
					ammoMax[0] + 10, ammoMax[1] + 7,
					(ammoMax[3] * cellSize2) - 20,
					(ammoMax[2] * cellSize2) - 16);
		}
	}

	private void paintSelectedHint(Graphics graphics, Image drawMode,
			Image img2) {
		drawFrame(graphics, drawMode, enemyRect);
		graphics.drawImage(img2, centerX, enemyRect[1]
				+ (cellSize2 >> 1)
				+ 10, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void paintImageLabel(Graphics graphics, Image drawMode2) {
		drawFrame(graphics, drawMode2, enemyRect);

		// actionSequence values are 1-based indexes into MenuItems. menuIndex must stay below
		// actionSequence.length.
		TextRenderer.drawOutlinedText(graphics, palette[0],
				palette[1], Strings.MenuItems[actionSequence[menuIndex] - 1],
				centerX, enemyRect[1] + (cellSize2 >> 1) + 5,
				Graphics.HCENTER | Graphics.TOP);
	}

	private void paintLayouts(Graphics graphics) {
		drawFrame(graphics, hudImages[0], cooldowns);
		drawFrame(graphics, hudImages[0], ammoCounts);
		drawFrame(graphics, hudImages[0], ammoMax);
	}

	private void paintActors(Graphics graphics) {
		spriteSets[0].drawFrame(graphics, actors[0].posX,
				actors[0].posY, actors[0].getFrame(), 0);
		spriteSets[1].drawFrame(graphics, actors[1].posX,
				actors[1].posY, actors[1].getFrame(), 0);
	}

	private void paintShopSprites(Graphics graphics) {
		// A non-debug playerIndex of 1 draws no sprite here.
		if (playerIndex == 0) {
			spriteSets[2].drawFrame(graphics, centerX,
					centerY, enemyPool[0].getFrame(), 0);
		} else if (debugMode) {
			spriteSets[3].drawFrame(graphics, centerX,
					centerY, enemyPool[1].getFrame(), 0);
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
	private static void paintGauge(Graphics graphics, int color, int color2, int x, int y,
			int columnSize, int numRows, int runnerPos, int numMax) {

		graphics.setColor(color);
		graphics.fillRect(x, y, 6, columnSize);
		graphics.setColor(color2);
		// numRows must be nonzero because it is a divisor. The thumb top is runnerPos/numRows of
		// the track, and its height is min(numMax, numRows)/numRows of the track minus 2. For 40
		// lines, 17 visible, a 272 px track and position 10, the thumb starts 69 px down and is
		// 113 px tall.
		graphics.fillRect(x + 1, y + ((runnerPos * columnSize)
				/ numRows) + 1, 4, ((numMax > numRows) ? numRows
				: numMax) * columnSize / numRows - 2);
	}

	// Создание прокручиваемого текста
	private void initScrollText(String text, int[] colors, int x, int y,
			int w, int h) {
		cameraX = x;
		cameraY = y;
		cameraMax = w;
		counterO = h;
		bgOffset = y + h;
		messages = TextRenderer.wrapText(text, null, w);
		scrollColors = colors;
	}

	// Текст ползёт вверх и начинается заново снизу
	private void scrollText() {
		// The text moves 2 px up on each call.
		bgOffset -= 2;
		// The text restarts at the box bottom only after its last line has passed above the box
		// top: with 5 lines of 12 px, that is when bgOffset drops below cameraY - 60.
		if (bgOffset < cameraY
				- (messages.length * TextRenderer.getLineHeight())) {
			bgOffset = cameraY + counterO;
		}
	}

	private void paintScrollText(Graphics g) {
		g.setClip(cameraX, cameraY, cameraMax, counterO);
		for (int h = 0; h < messages.length; h++) {
			TextRenderer.drawOutlinedText(g, scrollColors[0],
					scrollColors[1], messages[h], cameraX,
					bgOffset + h * TextRenderer.getLineHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// Картинки магазина
	private void loadShopImages() {
		int h;
		backgroundImages = new Image[maxFrames];
		try {
			backgroundImages[0] = Image.createImage("/t0.png");
			backgroundImages[1] = Image.createImage("/m0.png");
			backgroundImages[2] = Image.createImage("/shopNum0.png");
			backgroundImages[3] = Image.createImage("/shopNum1.png");
			for (h = 4; h <= 6; h++) {
				backgroundImages[h] = Image.createImage("/shopMark"
						+ (h - 4) + ".png");
			}
			for (h = 7; h <= 9; h++) {
				backgroundImages[h] = Image.createImage("/shopLvUp"
						+ (h - 7) + ".png");
			}
			backgroundImages[10] = Image.createImage("/shopHave.png");
			// Slots 11..14 take the "_" icon set for any playerIndex other than 0.
			if (playerIndex == 0) {
				for (h = 11; h <= 14; h++) {
					backgroundImages[h] = Image.createImage("/shopIcon"
							+ (h - 11) + ".png");
				}
			} else {
				for (h = 11; h <= 14; h++) {
					backgroundImages[h] = Image.createImage("/shopIcon"
							+ (h - 11) + "_.png");
				}
			}
			backgroundImages[15] = Image.createImage("/shopIcon4.png");
			backgroundImages[16] = Image.createImage("/shopIcon5.png");

			// Slots 17..20 load shopLv1..shopLv4, so the file number is one past the slot offset.
			// maxFrames (21) must stay one above the highest slot.
			for (h = 17; h <= 20; h++) {
				backgroundImages[h] = Image.createImage("/shopLv"
						+ (h - 17 + 1) + ".png");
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
		if (backgroundImages != null) {
			for (int i = 0; i < backgroundImages.length; i++) {
				if (backgroundImages[i] != null) {
					backgroundImages[i] = null;
				}
			}
			backgroundImages = null;
		}
		System.gc();
	}

}
