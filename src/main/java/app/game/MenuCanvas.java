package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen list UI. Key input is kept as bit masks: pressedKeys holds the keys currently down,
 * while pressedEvents and releasedEvents only collect bits until clearKeyState zeroes them.
 */
public final class MenuCanvas extends javax.microedition.lcdui.Canvas {

   final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // colours (0..5), screen size (6, 7), line height (8), scroll offset/extent/view (9..11)
    int[] config;

    private static final int CFG_SOFTKEY_TEXT    = 2;

    private static final int CFG_SOFTKEY_OUTLINE = 3;

    private static final int CFG_TITLE_TEXT      = 4;

    private static final int CFG_TITLE_OUTLINE   = 5;

    private static final int CFG_SCREEN_WIDTH   = 6;

    private static final int CFG_SCREEN_HEIGHT  = 7;

    private static final int CFG_LINE_HEIGHT    = 8;

    private static final int CFG_SCROLL_OFFSET  = 9;

    private static final int CFG_SCROLL_MAX     = 10;

    private static final int CFG_SCROLL_VIEW    = 11;

        static final byte ITEM_TEXT      = 2;

    /**
     * Capacity of items, not an index into config; appending a 21st item throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_ITEMS     = 20;

    boolean[] flags = new boolean[4];

    private static final int FLAG_RTL_MODE      = 0;

    private static final int FLAG_UI_LOADED     = 1;

    private static final int FLAG_WAITING       = 2;

    private static final int FLAG_SPINNER       = 3;

    MenuItem[] items = new MenuItem[MAX_ITEMS];

    int itemCount;              // total number of registered items

    private int selectedIndex;      // index of the currently selected item

    private String leftLabel;

    private String rightLabel;

    private Image[] uiImages = new Image[5];

    private Image[] bannerImages = new Image[2];

    private GameController app;

    private boolean leftSoftKeyIsDown; // the left soft key (-6) reports the DOWN game action

    private int pressX;

    private int pressY;

    private boolean tapCancelled;

    private long pressedKeys;

    private long pressedEvents;

    private long releasedEvents;

    private int[][] directions;

    private int[] spinnerColors;

    private int spinnerFrame;

    private int loadingDotFrame;

        private int frameCounter;

        private int scrollTimer;

        private int lastKey;

        private int lastX;

        private int lastY;

        private int menuState;

        private int animFrame;

        private int animTimer;

        private int tickCount;

        private int selectedCount;

        private int retryCount;

        private int loadCount;

        private int hitCount;

        private int animOffset;

    private final int[] arrowColors = new int[]{
            0x48380f, 0xffff53, 0xffe96c, 0xffd35c,
            0xffc260, 0xffc260, 0xfaad4d, 0xfaad4d,
            0xb47d3b, 0x000000
    };

    private final int[] arrowWidths = new int[]{7, 8, 8, 8, 7, 6, 5, 4, 3, 2};

    public MenuCanvas(GameController app) {
        // Indices 0..5 equal the defaults written by resetColors. Screen size stays 0 until the
        // first paint. Line height is the small font height plus 2 px, and MenuItem uses it for
        // every line.
        this.config = new int[]{
                0, 0xeaeaea, 0xffffff, 0xc00000, 0xffffff,
                0x990000, 0, 0,
                smallFont.getHeight() + 2, 0, 0, 0
        };
        this.flags[FLAG_RTL_MODE] = false;
        this.directions = new int[][]{
                {10, 0}, {7, 7}, {0, 10}, {-7, 7},
                {-10, 0}, {-7, -7}, {0, -10}, {7, -7}
        };
        this.spinnerColors = new int[]{0x341006, 0x661f0c, 0x982f12, 0xc63d17, 0xeb481b};
        this.spinnerFrame = 0;
        this.loadingDotFrame = 0;
        this.frameCounter = 0;
        this.scrollTimer = 0;
        this.lastKey = 0;
        this.lastX = 0;
        this.lastY = 0;
        this.menuState = 0;
        this.animFrame = 0;
        this.animTimer = 0;
        this.tickCount = 0;
        this.selectedCount = 0;
        this.retryCount = 0;
        this.loadCount = 0;
        this.hitCount = 0;
        this.animOffset = 0;
        this.app = app;
        setFullScreenMode(true);
        try {
            // getGameAction throws IllegalArgumentException for a code the device does not know,
            // hence the empty catch. When -6 reports DOWN, keyMask maps it to the DOWN bit instead
            // of a soft-key bit.
            if (getGameAction(-6) == Canvas.DOWN) {
                leftSoftKeyIsDown = true;
            }
        }
        catch (Exception e) {
        }
        // Only the banners load here. paint in states 1 and 2 uses uiImages[0..4], so loadImages
        // must have run before those states are shown.
        loadBannerImages();
    }

    /**
     * Loads all UI widget images from the JAR resources.
     * Image names follow the pattern "/ig000N.z".
     */
    protected final void loadImages() {
        for (int i = 0; i < uiImages.length; i++) {
            try {
                // Reads "/ig0000.z" to "/ig0004.z"; a missing resource leaves its slot null.
                uiImages[i] = Image.createImage("/ig000" + String.valueOf(i) + ".z");
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Loads the two header banner images "/com00000N".
     */
    private void loadBannerImages() {
        for (int i = 0; i < bannerImages.length; i++) {
            try {
                bannerImages[i] = Image.createImage("/com00000" + String.valueOf(i));
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Maps a Canvas key code to a combined key-bit mask.
     * flags[FLAG_RTL_MODE] swaps the left and right soft keys.
     */
    private int keyMask(int keyCode) {
        // Bit layout: 0x002..0x400 are keys 0..9 in order, 0x800 star, 0x1000 pound,
        // 0x2000..0x20000 the game actions, 0x40000 the -8/-11 keys, and 0x80000 and 0x100000 the
        // two soft keys. Unknown keys give 0, so they change no mask.
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                // flags[FLAG_RTL_MODE] swaps the two soft-key bits, matching the swapped label
                // corners in paint.
                return (flags[FLAG_RTL_MODE] ? 0x80000 : 0x100000);
            case -21:
            case 21:
                return (flags[FLAG_RTL_MODE] ? 0x100000 : 0x80000);
            case -11:
            case -8:
                return 0x40000;
            case -6:
                if (leftSoftKeyIsDown) {
                    return 0x4000;
                }
                return (flags[FLAG_RTL_MODE] ? 0x100000 : 0x80000);
            case KEY_POUND:       return 0x1000;
            case KEY_STAR:        return 0x800;
            case KEY_NUM0:        return 0x002;
            case KEY_NUM1:        return 0x004;
            case KEY_NUM2:        return 0x008;
            case KEY_NUM3:        return 0x010;
            case KEY_NUM4:        return 0x020;
            case KEY_NUM5:        return 0x040;
            case KEY_NUM6:        return 0x080;
            case KEY_NUM7:        return 0x100;
            case KEY_NUM8:        return 0x200;
            case KEY_NUM9:        return 0x400;
            default:
                // The KEY_NUM8 and KEY_NUM2 codes sent by pointerReleased are matched above and
                // never reach this switch.
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:         return 0x2000;
                    case Canvas.LEFT:       return 0x8000;
                    case Canvas.RIGHT:      return 0x10000;
                    case Canvas.DOWN:       return 0x4000;
                    case Canvas.FIRE:       return 0x20000;
                    default:                return 0;
                }
        }
    }

    // ------------------------------------------------------------------
    //  Pointer handling and menu navigation
    // ------------------------------------------------------------------

    protected final void pointerPressed(int x, int y) {
        this.tapCancelled = false;
        this.pressX = x;
        this.pressY = y;
    }

    protected final void pointerDragged(int x, int y) {
        int width = getWidth();
        int height = getHeight();
        // The tap dead zone is width/30 by height/30 around the press point, e.g. ±8 by ±10 px on
        // a 240x320 screen. It is tested again on each drag event, so moving back inside clears
        // the cancel.
        if (x >= this.pressX - width / 0x1e && x <= this.pressX + width / 0x1e && y >= this.pressY - height / 0x1e && y <= this.pressY + height / 0x1e) {
            this.tapCancelled = false;
        } else {
            this.tapCancelled = true;
        }
        int deadZoneY = height / 0x1e;
        // pressY is not moved while dragging, so the shift is measured from the press point,
        // beyond the dead zone. Dragging down lowers the scroll offset, clamped at 0.
        if (y > this.pressY + deadZoneY) {
            if (this.itemCount > 0 && this.config[CFG_SCROLL_OFFSET] > 0) {
                this.config[CFG_SCROLL_OFFSET] += this.pressY - deadZoneY - y;
                if (this.config[CFG_SCROLL_OFFSET] < 0) {
                    this.config[CFG_SCROLL_OFFSET] = 0;
                    return;
                }
            }
        } else if (y < this.pressY - deadZoneY && this.itemCount > 0 && this.config[CFG_SCROLL_OFFSET] + this.config[CFG_SCROLL_VIEW] < this.config[CFG_SCROLL_MAX]) {
            this.config[CFG_SCROLL_OFFSET] -= y - this.pressY - deadZoneY;
            if (this.config[CFG_SCROLL_OFFSET] + this.config[CFG_SCROLL_VIEW] > this.config[CFG_SCROLL_MAX]) {
                this.config[CFG_SCROLL_OFFSET] = this.config[CFG_SCROLL_MAX] - this.config[CFG_SCROLL_VIEW];
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        // A press that left the dead zone counts as a scroll, not a tap.
        if (this.tapCancelled) {
            return;
        }
        this.pressX = x;
        this.pressY = y;
        int width = getWidth();
        // The bottom 24 px bar is split into hit zones. On a 240 px wide screen, x 1..59 sends -21
        // and 181..239 sends -22. x 105..119 sends '8' over the down arrow, and 121..135 sends '2'
        // over the up arrow. x = 120 hits none.
        if (y > getHeight() - 0x18) {
            if (x > 0 && x < width >> 2) {
                keyPressed(-21);
                keyReleased(-21);
                return;
            }
            if (x > width - (width >> 2) && x < width) {
                keyPressed(-22);
                keyReleased(-22);
                return;
            }
            if (x > (width >> 1) - 0x10 && x < width >> 1) {
                keyPressed(KEY_NUM8);
                keyReleased(KEY_NUM8);
                return;
            }
            if (x > width >> 1 && x < (width >> 1) + 0x10) {
                keyPressed(KEY_NUM2);
                keyReleased(KEY_NUM2);
                return;
            }
        } else if (this.app.state != 1 && this.app.state != 2 && !this.flags[FLAG_SPINNER] && isInside(x, y, 0, 0x18, this.config[CFG_SCREEN_WIDTH], this.config[CFG_SCREEN_HEIGHT] - 0x18 - 0x18)) {
            for (int index = 0; index < this.itemCount; index++) {
                // The item's on-screen row is its laid-out top minus the scroll offset.
                if (isInside(x, y, 0, this.items[index].top - this.config[CFG_SCROLL_OFFSET], this.config[CFG_SCREEN_WIDTH], this.items[index].height)) {
                    // Tapping the already selected button or input item (types 1, 3, 4) acts as a
                    // -21 press; any other hit only moves the selection.
                    if (index == this.selectedIndex) {
                        boolean activates;
                        switch (this.items[index].type) {
                            case 0x1:
                            case 0x3:
                            case 0x4:
                                activates = true;
                                break;
                            default:
                                activates = false;
                                break;
                        }
                        if (activates) {
                            keyPressed(-21);
                            keyReleased(-21);
                            continue;
                        }
                    }
                    this.selectedIndex = index;
                }
            }
        }
    }

    /**
     * Strict comparisons: a point on any edge counts as outside.
     */
    private static boolean isInside(int px, int py, int x, int y, int w, int h) {
        if (px > x && px < x + w && py > y && py < y + h) {
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    //  Key input
    // ------------------------------------------------------------------

    protected final void keyPressed(int keyCode) {
        // The int mask widens to long; every bit used fits in the low 21 bits.
        long m = keyMask(keyCode);
        this.pressedKeys |= m;
        this.pressedEvents |= m;
    }

    protected final void keyReleased(int keyCode) {
        long m = keyMask(keyCode);
        this.pressedKeys &= ~m;
        this.releasedEvents |= m;
    }

    private void clearKeyState() {
        this.pressedKeys = 0L;
        this.pressedEvents = 0L;
        this.releasedEvents = 0L;
    }

    protected final void hideNotify() {
        // Dropping all masks keeps a key held across a visibility change from staying marked as
        // down.
        clearKeyState();
    }

    protected final void showNotify() {
        // Same reset on return, so events from before the canvas was hidden are not seen.
        clearKeyState();
    }

    // ------------------------------------------------------------------
    //  Rendering
    // ------------------------------------------------------------------

    /**
     * Draws a 5-line animated spinner at the given centre position.
     * Advances one of the 8 compass directions each call.
     */
    private void drawSpinner(Graphics g, int cx, int cy) {
        // Draws five lines on consecutive compass directions starting at spinnerFrame, so the last
        // colour leads. Vectors are doubled: {10, 0} gives a line from 5 to 20 px right of centre.
        // For {-7, -7} the end is -14, and >> 2 floors the start to -4.
        for (int i = 0; i < this.spinnerColors.length; i++) {
            g.setColor(this.spinnerColors[i]);
            int[] dir = this.directions[(this.spinnerFrame + i) % this.directions.length];
            int endX = dir[0] * 0x14 / 10;
            int endY = dir[1] * 0x14 / 10;
            g.drawLine(cx + (endX >> 2), cy + (endY >> 2), cx + endX, cy + endY);
        }
        // Only one drawSpinner call runs per paint, so the spinner turns one 45-degree step per
        // frame and wraps after 8.
        this.spinnerFrame++;
        if (this.spinnerFrame == this.directions.length) {
            this.spinnerFrame = 0;
        }
    }

    /**
     * Main rendering routine. Handles two top-level UI states:
     *   1. Initialising / connection-failed screen (app.state == 1 or 2)
     *   2. Normal game menu/list view
     */
    protected final void paint(Graphics g) {
        this.config[CFG_SCREEN_WIDTH] = getWidth();
        this.config[CFG_SCREEN_HEIGHT] = getHeight();
        // Any Throwable, such as from a null image or item, ends this frame silently; the later
        // steps are skipped for that frame only.
        try {
            g.setFont(this.smallFont);

            // ----------------------------------------------------------
            // State 1/2: initialising / connection-failed screen
            // ----------------------------------------------------------
            if (this.app.state == 1 || this.app.state == 2) {
                // White background
                g.setColor(0xffffff);
                g.fillRect(0, 0, this.config[CFG_SCREEN_WIDTH], this.config[CFG_SCREEN_HEIGHT]);
                g.drawImage(this.uiImages[4], 0, 0, 0);

                // Tiled band at bottom
                int footerY = this.config[CFG_SCREEN_HEIGHT];
                int tileX = 0;
                // The band starts one line height above the dots and footer image and tiles down
                // to the bottom. It is drawn first so those images land on top.
                int bandTop = this.config[CFG_SCREEN_HEIGHT] - this.uiImages[3].getHeight() - this.uiImages[1].getHeight() - this.config[CFG_LINE_HEIGHT];

                g.setColor(0x000000);
                g.fillRect(0, bandTop, this.config[CFG_SCREEN_WIDTH], 1);

                for (; tileX < this.config[CFG_SCREEN_WIDTH]; tileX += this.uiImages[0].getWidth()) {
                    // The inner loop advances bandTop, so it is recomputed for each column.
                    for (; bandTop < this.config[CFG_SCREEN_HEIGHT]; bandTop += this.uiImages[0].getHeight()) {
                        g.drawImage(this.uiImages[0], tileX, bandTop, 0);
                    }
                    bandTop = this.config[CFG_SCREEN_HEIGHT] - this.uiImages[3].getHeight() - this.uiImages[1].getHeight() - this.config[CFG_LINE_HEIGHT];
                }

                // Footer image (centred) and a row of 8 progress dots above it
                int dotStartX = (this.config[CFG_SCREEN_WIDTH] - this.uiImages[2].getWidth() * 8) >> 1;
                // Anchor 0x21 is HCENTER|BOTTOM; 0x24 below is LEFT|BOTTOM and 0x28 is
                // RIGHT|BOTTOM.
                g.drawImage(this.uiImages[3], this.config[CFG_SCREEN_WIDTH] >> 1, footerY, 0x21);
                footerY -= this.uiImages[3].getHeight();

                int dotX = dotStartX;
                for (int i = 0; i < 8; i++) {
                    // In state 1 only the dot at loadingDotFrame uses image 1, stepping one dot
                    // per paint over 0..7. In state 2 all eight use image 2.
                    g.drawImage(this.uiImages[this.app.state == 1 && i == this.loadingDotFrame ? 1 : 2], dotX, footerY, 0x24);
                    dotX += this.uiImages[1].getWidth();
                }
                // Text label just above the dots
                int textY = footerY - this.uiImages[1].getHeight();
                g.setColor(0xffffff);
                if (this.app.state == 1) {
                    g.drawString("游戏初始化...", this.config[CFG_SCREEN_WIDTH] >> 1, textY, 0x21);
                } else {
                    g.drawString("联网失败请重试", this.config[CFG_SCREEN_WIDTH] >> 1, textY, 0x21);
                    // FLAG_RTL_MODE moves the right label to the left corner and vice versa.
                    String softKeyLabel = this.flags[FLAG_RTL_MODE] ? this.rightLabel : this.leftLabel;
                    if (softKeyLabel != null) {
                        drawOutlinedText(g, (this.flags[FLAG_RTL_MODE] ? this.rightLabel : this.leftLabel), 2, this.config[CFG_SCREEN_HEIGHT] - 2, 0x24, this.config[CFG_SOFTKEY_TEXT], this.config[CFG_SOFTKEY_OUTLINE], false);
                    }
                    softKeyLabel = this.flags[FLAG_RTL_MODE] ? this.leftLabel : this.rightLabel;
                    if (softKeyLabel != null) {
                        drawOutlinedText(g, (this.flags[FLAG_RTL_MODE] ? this.leftLabel : this.rightLabel), this.config[CFG_SCREEN_WIDTH] - 2, this.config[CFG_SCREEN_HEIGHT] - 2, 0x28, this.config[CFG_SOFTKEY_TEXT], this.config[CFG_SOFTKEY_OUTLINE], false);
                    }
                }
                this.loadingDotFrame++;
                if (this.loadingDotFrame == 8) {
                    this.loadingDotFrame = 0;
                }
                return;
            }

            // ----------------------------------------------------------
            // Normal menu / list rendering
            // ----------------------------------------------------------
            g.setColor(0xea, 0xea, 0xea);
            g.fillRect(0, 0, this.config[CFG_SCREEN_WIDTH], this.config[CFG_SCREEN_HEIGHT]);

            // Top banner: banner images for states 16..26, otherwise flat red
            if (this.app.state >= 0x10 && this.app.state <= 0x1a) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, this.config[CFG_SCREEN_WIDTH], 0x18);
                g.drawImage(this.bannerImages[0], this.config[CFG_SCREEN_WIDTH], 0x0c, 0xa);
                g.drawImage(this.bannerImages[1], 0, 0x0c, 0x6);
            } else {
                g.setColor(0xc0, 0x00, 0x00);
                g.fillRect(0, 0, this.config[CFG_SCREEN_WIDTH], 0x18);
            }

            // Bottom soft-key bar (dark red)
            g.setColor(0x99, 0x00, 0x00);
            g.fillRect(0, this.config[CFG_SCREEN_HEIGHT] - 0x18, this.config[CFG_SCREEN_WIDTH], 0x18);

            // Until markLoaded runs, every frame rewrites the default colours and sets
            // FLAG_WAITING.
            if (!this.flags[FLAG_UI_LOADED]) {
                resetColors();
            }

            // Busy spinner
            if (this.flags[FLAG_SPINNER] && (this.app.state < 0x10 || this.app.state > 0x1a)) {
                // FLAG_WAITING centres the spinner; otherwise it sits 20 px above the bottom edge.
                if (this.flags[FLAG_WAITING]) {
                    drawSpinner(g, this.config[CFG_SCREEN_WIDTH] >> 1, this.config[CFG_SCREEN_HEIGHT] >> 1);
                } else {
                    drawSpinner(g, this.config[CFG_SCREEN_WIDTH] >> 1, this.config[CFG_SCREEN_HEIGHT] - 20);
                }
            }

            // Title label (top center)
            if ((this.app.state < 0x10 || this.app.state > 0x1a) && GameController.getString(0xa) != null) {
                // Bottom-anchored at y = 22, inside the 24 px header. It is skipped in banner
                // states, which show images instead.
                drawOutlinedText(g, GameController.getString(0xa), this.config[CFG_SCREEN_WIDTH] >> 1, 0x16, 0x21, this.config[CFG_TITLE_TEXT], this.config[CFG_TITLE_OUTLINE], false);
            }

            // Soft-key labels
            String softKeyLabel = this.flags[FLAG_RTL_MODE] ? this.rightLabel : this.leftLabel;
            if (softKeyLabel != null) {
                drawOutlinedText(g, (this.flags[FLAG_RTL_MODE] ? this.rightLabel : this.leftLabel), 2, this.config[CFG_SCREEN_HEIGHT] - 2, 0x24, this.config[CFG_SOFTKEY_TEXT], this.config[CFG_SOFTKEY_OUTLINE], false);
            }
            softKeyLabel = this.flags[FLAG_RTL_MODE] ? this.leftLabel : this.rightLabel;
            if (softKeyLabel != null) {
                drawOutlinedText(g, (this.flags[FLAG_RTL_MODE] ? this.leftLabel : this.rightLabel), this.config[CFG_SCREEN_WIDTH] - 2, this.config[CFG_SCREEN_HEIGHT] - 2, 0x28, this.config[CFG_SOFTKEY_TEXT], this.config[CFG_SOFTKEY_OUTLINE], false);
            }

            // Scrollable item list area
            g.setClip(0, 0x18, this.config[CFG_SCREEN_WIDTH], this.config[CFG_SCROLL_VIEW]);
            for (int index = 0; index < this.itemCount; index++) {
                // Width minus 2 matches the wrap width used in layoutItems.
                this.items[index].paint(g, 0, this.config[CFG_SCROLL_OFFSET], this.config[CFG_SCREEN_WIDTH] - 2, index == this.selectedIndex);
            }
            // The full clip must be restored first, because the arrows lie in the bottom bar
            // outside the list viewport.
            g.setClip(0, 0, this.config[CFG_SCREEN_WIDTH], this.config[CFG_SCREEN_HEIGHT]);

            // Boxed spinner for states 16..26
            if (this.flags[FLAG_SPINNER] && this.app.state >= 0x10 && this.app.state <= 0x1a) {
                g.setColor(0xffffff);
                // A 60 x 60 box centred on the screen (±30 px).
                g.fillRect((this.config[CFG_SCREEN_WIDTH] >> 1) - 0x1e, (this.config[CFG_SCREEN_HEIGHT] >> 1) - 0x1e, 0x3c, 0x3c);
                g.setColor(0xc00000);
                g.drawRect((this.config[CFG_SCREEN_WIDTH] >> 1) - 0x1e, (this.config[CFG_SCREEN_HEIGHT] >> 1) - 0x1e, 0x3c, 0x3c);
                drawSpinner(g, this.config[CFG_SCREEN_WIDTH] >> 1, this.config[CFG_SCREEN_HEIGHT] >> 1);
            }

            // Scroll arrows
            if ((this.app.state >= 0x10 && this.app.state <= 0x1a) || this.config[CFG_SCROLL_OFFSET] > 0) {
                drawArrow(g, true);
            }
            if ((this.app.state >= 0x10 && this.app.state <= 0x1a) || this.config[CFG_SCROLL_OFFSET] + this.config[CFG_SCROLL_VIEW] < this.config[CFG_SCROLL_MAX]) {
                drawArrow(g, false);
            }

            if (!this.flags[FLAG_SPINNER]) {
                // animOffset alternates 0, 2, 0, 2, so the arrows bob 2 px per frame; it stays put
                // while the spinner shows.
                this.animOffset += 2;
                if (this.animOffset > 3) {
                    this.animOffset = 0;
                }
            }
        }
        catch (Throwable t) {
        }
    }

    // ------------------------------------------------------------------
    // Item list
    // ------------------------------------------------------------------

    private void appendItem(MenuItem item) {
        this.items[this.itemCount++] = item;
    }

    /**
     * Removes all items, before a new screen's items are added.
     */
    protected final void clearItems() {
        this.itemCount = 0;
    }

    /**
     * Adds a text label item (wraps automatically).
     *
     * @param text the label text
     */
    protected final void addTextItem(String text) {
        // Text items keep MenuItem's default priority of -1, so layoutItems never selects them.
        appendItem(new MenuItem(this, ITEM_TEXT, text));
    }

    /**
     * Adds an item of the given type with an initial priority level.
     * layoutItems() selects the first item with priority > 0 that starts
     * above the bottom bar.
     *
     * @param type     item type constant
     * @param text     display text
     * @param priority numeric priority
     */
    protected final void addItemOfType(byte type, String text, int priority) {
        MenuItem item;
        (item = new MenuItem(this, type, text)).priority = priority;
        appendItem(item);
    }

    /**
     * Lays out all items from top to bottom, filling in each item's top
     * offset field.  Also updates config[CFG_SCROLL_MAX] and
     * config[CFG_SCROLL_VIEW].
     */
    protected final void layoutItems() {
        int top = 0x18;         // start just below the top banner
        int selectionSet = 0;   // 0 = not set; -1 = selection already assigned
        // Index 0 is the fallback when no item qualifies. CFG_SCREEN_HEIGHT is set only by paint,
        // so before the first frame no item lies above the bar and index 0 wins.
        this.selectedIndex = 0;
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i].top = top;
            // Only items whose top lies above the bottom bar qualify, so the first selection is
            // visible without scrolling.
            if (selectionSet == 0 && this.items[i].priority > 0 && top < this.config[CFG_SCREEN_HEIGHT] - 0x18) {
                this.selectedIndex = i;
                selectionSet = -1;
            }
            // layoutLines also stores the item's height, which paint and tap hit-testing depend
            // on.
            top += this.items[i].layoutLines(getWidth() - 2);
        }
        // Every relayout returns to the top.
        this.config[CFG_SCROLL_OFFSET] = 0;
        // The extent is the summed item height. For example, a 320 px screen gives a 272 px view,
        // and scrolling starts once the extent exceeds it.
        this.config[CFG_SCROLL_MAX] = top - 0x18;
        this.config[CFG_SCROLL_VIEW] = this.config[CFG_SCREEN_HEIGHT] - 0x18 - 0x18;
    }

    /**
     * Applies the default colours now so that paint() no longer resets them.
     */
    protected final void markLoaded() {
        // Set before resetColors so paint stops rewriting the colours each frame.
        this.flags[FLAG_UI_LOADED] = true;
        resetColors();
    }

    /**
     * Writes the default colour values into config.
     */
    private void resetColors() {
        // This is the only place FLAG_WAITING is set. The colours equal the constructor values, so
        // any earlier colour change is overwritten.
        this.flags[FLAG_WAITING] = true;
        this.config[0] = 0x000000;
        this.config[1] = 0xeaeaea;
        this.config[CFG_SOFTKEY_TEXT] = 0xffffff;
        this.config[CFG_SOFTKEY_OUTLINE] = 0xc00000;
        this.config[CFG_TITLE_TEXT] = 0xffffff;
        this.config[CFG_TITLE_OUTLINE] = 0x990000;
    }

    /**
     * Draws an animated scroll arrow in the bottom bar: the up arrow right of
     * the centre (up=true) or the down arrow left of it (up=false).
     * Renders 10 horizontal bars of narrowing width to form the arrow shape.
     */
    private final void drawArrow(Graphics g, boolean up) {
        // Each of the 10 rows is a black line plus a coloured line inset 1 px per side, giving a 1
        // px outline; a half-width of 8 spans 17 px. With animOffset 0, the down rows run from
        // H-22 downward and the up rows from H-7 upward, so both fit in the 24 px bar. They are
        // centred 10 px either side of the screen centre, over the '8' and '2' tap zones.
        if (!up) {
            // Down arrow
            int y = this.config[CFG_SCREEN_HEIGHT] - 0x18 + 2 + this.animOffset;
            int cx = (this.config[CFG_SCREEN_WIDTH] >> 1) - 20 + 10;
            for (int i = 0; i < this.arrowColors.length; i++) {
                g.setColor(0x000000);
                g.drawLine(cx - this.arrowWidths[i], y + i, cx + this.arrowWidths[i], y + i);
                g.setColor(this.arrowColors[i]);
                g.drawLine(cx - this.arrowWidths[i] + 1, y + i, cx + this.arrowWidths[i] - 1, y + i);
            }
        } else {
            // Up arrow — mirrored bar order
            int y = this.config[CFG_SCREEN_HEIGHT] - 0x18 + 0x0f + 2 - this.animOffset;
            int cx = (this.config[CFG_SCREEN_WIDTH] >> 1) + 10;
            for (int i = this.arrowColors.length - 1; i >= 0; i--) {
                g.setColor(0x000000);
                g.drawLine(cx - this.arrowWidths[i], y - i, cx + this.arrowWidths[i], y - i);
                g.setColor(this.arrowColors[i]);
                g.drawLine(cx - this.arrowWidths[i] + 1, y - i, cx + this.arrowWidths[i] - 1, y - i);
            }
        }
    }

    /**
     * Draws text with a coloured border by rendering the string at every
     * 1-pixel offset around it (or only at (+1, +1) as a shadow) in the
     * border colour, then in the fill colour at (0, 0).
     *
     * @param g           graphics context
     * @param text        string to draw
     * @param x           anchor x
     * @param y           anchor y
     * @param anchor      Graphics anchor constant
     * @param fillColor   colour for the interior text
     * @param borderColor colour for the outline
     * @param shadowOnly  if true, draws just one shadow pixel; else the full outline
     */
    static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int fillColor, int borderColor, boolean shadowOnly) {
        // shadowOnly draws the text twice; otherwise it is drawn nine times. Text items pass fill
        // 0 and border 0xffffff, which gives black text with a white shadow.
        int[][] offsets;
        if (shadowOnly) {
            offsets = new int[][]{{1, 1}};
        } else {
            offsets = new int[][]{
                    {-1, -1}, {-1, 0}, {-1, 1},
                    {0, -1}, {0, 1},
                    {1, -1}, {1, 0}, {1, 1}
            };
        }
        g.setColor(borderColor);
        for (int i = 0; i < offsets.length; i++) {
            g.drawString(text, x + offsets[i][0], y + offsets[i][1], anchor);
        }
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Sets the left and right soft-key labels from string table entries.
     * Pass -1 to clear a soft-key label.
     *
     * @param leftKeyId  string ID for left soft-key, or -1
     * @param rightKeyId string ID for right soft-key, or -1
     */
    protected final void setSoftKeyLabels(int leftKeyId, int rightKeyId) {
        // -1 clears the label. paint draws a corner label only when it is non-null, but the
        // pointer hit zones stay active either way.
        if (leftKeyId != -1) {
            this.leftLabel = GameController.getString(leftKeyId);
        } else {
            this.leftLabel = null;
        }
        if (rightKeyId != -1) {
            this.rightLabel = GameController.getString(rightKeyId);
        } else {
            this.rightLabel = null;
        }
    }
}
