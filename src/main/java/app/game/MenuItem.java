package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * One list row. For most types lines holds the wrapped text; for types 3 and 4, lines[0] is the
 * raw text and lines[1] its masked copy.
 */
final class MenuItem {
    int priority;
     byte type;
    int top;
    int height;
    private String[] lines;
    private final MenuCanvas canvas;

    protected MenuItem(MenuCanvas canvas, byte type, String text) {

        this.canvas = canvas;
        // -1 keeps the item out of the initial selection in layoutItems.
        this.priority = -1;
        // Wrapping can fill at most 100 lines; a 101st throws ArrayIndexOutOfBoundsException.
        this.lines = new String[100];
        this.type = type;
        this.lines[0] = text;
    }

    /**
     * Renders this item at the given screen position.
     * The clip region has already been set to the list viewport by MenuCanvas.
     *
     * @param g        graphics context
     * @param x        left edge of the item
     * @param scrollY  current scroll offset
     * @param itemWidth the available width for the item
     * @param selected whether this item is currently highlighted
     */
    protected final void paint(Graphics g, int x, int scrollY, int itemWidth, boolean selected) {
        // Types: 0 header bar, 1 centred button, 2 wrapped text, 3 and 4 boxed single line, with 4
        // showing the masked copy. Types 0 and 1 fill inset 1 px top and bottom, leaving a gap
        // between rows.
        switch (this.type) {
            case 0:
                // Section header: red background, white text
                g.setColor(0xc0, 0x00, 0x00);
                g.fillRect(x, this.top - scrollY + 1, itemWidth, this.height - 2);
                g.setColor(0xffffff);
                g.drawString(this.lines[0], x, this.top - scrollY + 2, 0);
                return;
            case 1:
                // Centered button: yellow when selected, grey otherwise
                g.setColor(selected ? 0xf8e839 : 0xbebebe);
                g.fillRect(x, this.top - scrollY + 1, itemWidth, this.height - 2);
                g.setColor(0x000000);
                g.drawString(this.lines[0], x + (itemWidth >> 1), this.top - scrollY + 2, 0x11);
                return;
            case 2:
                int scrollYRemaining = scrollY;
                for (int i = 0; i < this.lines.length && this.lines[i] != null; i++) {
                    MenuCanvas.drawOutlinedText(g, this.lines[i], x, this.top - scrollYRemaining + 2, 0, 0, 0xffffff, true);
                    // Lowering the remaining scroll by one line height draws the next line one
                    // line lower.
                    scrollYRemaining -= this.canvas.config[8];
                }
                return;
            case 3:
            case 4:
                if (selected) {
                    g.setColor(0xf8e839);
                } else {
                    g.setColor(0xffffff);
                }
                g.fillRect(x, this.top - scrollY, itemWidth, this.height);
                g.setColor(0x000000);
                g.drawRect(x, this.top - scrollY, itemWidth, this.height);
                g.setColor(0x000000);
                if (this.type == 4) {
                    // Relies on layoutLines having filled lines[1].
                    g.drawString(this.lines[1], x + 2, this.top - scrollY + 2, 0);
                    return;
                }
                g.drawString(this.lines[0], x + 2, this.top - scrollY + 2, 0);
                break;
            default:
                return;
        }
    }

    /**
     * Wraps text to fit within the given pixel width. Newline characters
     * force new lines; otherwise a line is broken before the first
     * character that no longer fits.
     *
     * @param availableWidth maximum pixel width per line
     * @return total pixel height consumed by this item
     */
    protected final int layoutLines(int availableWidth) {
        // Input items are always exactly one line high, and their text is not wrapped.
        if (this.type == 3 || this.type == 4) {
            // Single-line input items: no wrapping, a masked copy goes to lines[1]
            String content = this.lines[0];

            // Replace every char with '*' for password fields
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < content.length(); i++) {
                buf.append('*');
            }
            this.lines[1] = buf.toString();
            this.height = this.canvas.config[8];
            return this.height;
        }
        // Reads lines[0] as the full text before clearing the array; afterwards lines[0] holds
        // only the first wrapped line.
        String fullText = this.lines[0];
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = null;
        }
        int lineIndex = 0;
        int lineWidth = 0;                      // accumulated pixel width of current line
        int numChars = fullText.length();
        char[] chars = fullText.toCharArray();

        StringBuffer lineBuffer = new StringBuffer();
        for (int i = 0; i < numChars; i++) {
            char ch;
            // Each '\n' ends a line even when empty, so "a\n\nb" gives "a", "", "b". A trailing
            // '\n' adds no extra line.
            if ((ch = chars[i]) == '\n') {
                // Hard line-break: save current line and start a new one
                lineWidth = 0;
                this.lines[lineIndex++] = lineBuffer.toString();
                lineBuffer.setLength(0);
            } else {
                // Include this character; check if we exceed the maximum width
                int charWidth = this.canvas.smallFont.charWidth(ch);
                lineWidth += charWidth;
                // With width 100 and 6 px characters, 16 fit per line; the 17th reaches 102 and
                // starts the next. A character wider than the whole width still gets a line of its
                // own. When it comes first, an empty line precedes it.
                if (lineWidth > availableWidth) {
                    // Wrap: this character starts the next line
                    lineWidth = charWidth;
                    this.lines[lineIndex++] = lineBuffer.toString();
                    lineBuffer.setLength(0);
                    lineBuffer.append(ch);
                } else {
                    lineBuffer.append(ch);
                }
            }
        }

        // Flush any remaining accumulated text
        if (lineBuffer.length() > 0) {
            this.lines[lineIndex++] = lineBuffer.toString();
            lineBuffer.setLength(0);
        }

        // Guarantee at least one (possibly empty) line
        if (lineIndex == 0) {
            // Empty text still occupies one line.
            lineIndex = 1;
            this.lines[0] = "";
        }

        // For example, three lines at a 14 px line height give 42 px.
        this.height = lineIndex * this.canvas.config[8];
        return this.height;
    }
}
