/*
 * Wraps and draws text with one small proportional font, chosen once in the static block. wrapText
 * measures each character with that font and breaks lines by pixel width or at '\n' and '@'. It
 * stores the number of lines in a static field that getLineCount reports, so getLineCount is
 * meaningful only after a wrapText call. drawOutlinedText draws eight one-pixel-offset copies in
 * the outline colour and then one copy in the main colour. All state is static and shared by every
 * caller.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    /**
     * Pixel width of one full-width glyph, measured in the static block; wrapText raises any
     * smaller width to this value.
     */
    private static byte minWidth;
    private static int lineCount;
    public static Font font;

    public static int getLineHeight() {
        // Adds two pixels of spacing between lines to the bare font height that getFontHeight
        // returns.
        return font.getHeight() + 2;
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    // Draws the text in the outline colour around its position, then in the main colour on top;
    // only the anchors listed below are drawn.
    public static void drawOutlinedText(Graphics g, int outline, int color, String text, int x, int y, int anchor) {
        // The case values are Graphics anchor sums: 3 is HCENTER|VCENTER, 17 TOP|HCENTER, 20
        // TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT and 40 BOTTOM|RIGHT. Case 3 measures the Graphics
        // object's current font, not the static font.
        switch (anchor) {
            // HCENTER|VCENTER: text takes no VCENTER anchor, so it is drawn TOP|HCENTER from half
            // the font height above y.
            case 3:
                y -= g.getFont().getHeight() >> 1;
                anchor = 17;
                g.setColor(outline);
                g.drawString(text, x - 1, y - 1, anchor);
                g.drawString(text, x, y - 1, anchor);
                g.drawString(text, x + 1, y - 1, anchor);
                g.drawString(text, x - 1, y, anchor);
                g.drawString(text, x + 1, y, anchor);
                g.drawString(text, x - 1, y + 1, anchor);
                g.drawString(text, x, y + 1, anchor);
                g.drawString(text, x + 1, y + 1, anchor);
                g.setColor(color);
                g.drawString(text, x, y, anchor);
                return;
            // The ring covers rows y to y+2 and the main text sits at y+1, so with y = 10 the text
            // lands on row 11 and the outline never rises above the anchor row.
            case 17:
                g.setColor(outline);
                g.drawString(text, x - 1, y, anchor);
                g.drawString(text, x, y, anchor);
                g.drawString(text, x + 1, y, anchor);
                g.drawString(text, x - 1, y + 1, anchor);
                g.drawString(text, x + 1, y + 1, anchor);
                g.drawString(text, x - 1, y + 2, anchor);
                g.drawString(text, x, y + 2, anchor);
                g.drawString(text, x + 1, y + 2, anchor);
                g.setColor(color);
                g.drawString(text, x, y + 1, anchor);
                return;
            // The ring spans x..x+2 and y..y+2 with the main text at (x+1, y+1), so the outlined
            // block starts exactly at the top-left anchor point.
            case 20:
                g.setColor(outline);
                g.drawString(text, x, y, 20);
                g.drawString(text, x + 1, y, 20);
                g.drawString(text, x + 2, y, 20);
                g.drawString(text, x, y + 1, 20);
                g.drawString(text, x + 2, y + 1, 20);
                g.drawString(text, x, y + 2, 20);
                g.drawString(text, x + 1, y + 2, 20);
                g.drawString(text, x + 2, y + 2, 20);
                g.setColor(color);
                g.drawString(text, x + 1, y + 1, 20);
                return;
            // Mirrors the TOP|LEFT case horizontally: offsets run from x-2 to x, so nothing spills
            // right of the anchor.
            case 24:
                g.setColor(outline);
                g.drawString(text, x - 2, y, 24);
                g.drawString(text, x - 1, y, 24);
                g.drawString(text, x, y, 24);
                g.drawString(text, x - 2, y + 1, 24);
                g.drawString(text, x, y + 1, 24);
                g.drawString(text, x - 2, y + 2, 24);
                g.drawString(text, x - 1, y + 2, 24);
                g.drawString(text, x, y + 2, 24);
                g.setColor(color);
                g.drawString(text, x - 1, y + 1, 24);
                return;
            // Offsets run upward from y-2 to y, so the block ends on the anchor's bottom edge.
            case 36:
                g.setColor(outline);
                g.drawString(text, x, y - 2, 36);
                g.drawString(text, x + 1, y - 2, 36);
                g.drawString(text, x + 2, y - 2, 36);
                g.drawString(text, x, y - 1, 36);
                g.drawString(text, x + 2, y - 1, 36);
                g.drawString(text, x, y, 36);
                g.drawString(text, x + 1, y, 36);
                g.drawString(text, x + 2, y, 36);
                g.setColor(color);
                g.drawString(text, x + 1, y - 1, 36);
                return;
            case 40:
                g.setColor(outline);
                g.drawString(text, x - 2, y - 2, 40);
                g.drawString(text, x - 1, y - 2, 40);
                g.drawString(text, x, y - 2, 40);
                g.drawString(text, x - 2, y - 1, 40);
                g.drawString(text, x, y - 1, 40);
                g.drawString(text, x - 2, y, 40);
                g.drawString(text, x - 1, y, 40);
                g.drawString(text, x, y, 40);
                g.setColor(color);
                g.drawString(text, x - 1, y - 1, 40);
                return;
            // Any other anchor draws nothing and leaves the colour unchanged.
            default:
                return;
        }
    }

    // Splits text into lines no wider than width; '\n' and '@' force a break,
    // a tab becomes seven spaces and '$' is dropped.
    public static String[] wrapText(String text, String splitter, int width) {
        // A null text returns null without touching lineCount, so getLineCount still reports the
        // previous result.
        if (text == null) {
            return null;
        }
        String str = text;
        if (width < minWidth) {
            width = minWidth;
        }
        int i = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        // Scratch buffer for tab and '$' edits; each edit refills it from str, edits at i and
        // writes it back to str.
        StringBuffer buffer = new StringBuffer(text);
        // i indexes the current remainder str; every break cuts the finished line off the front of
        // str and restarts at 0.
        while (str.length() > i) {
            char ch = str.charAt(i);
            switch (ch) {
                // i is not advanced, so the seven inserted spaces are measured as ordinary
                // characters on the next passes.
                case '\t':
                    buffer.delete(0, buffer.length());
                    buffer.append(str);
                    buffer.deleteCharAt(i);
                    buffer.insert(i, "       ");
                    str = buffer.toString();
                    break;
                case '\n':
                    lines.addElement(str.substring(0, i));
                    str = str.substring(i + 1);
                    i = 0;
                    lineWidth = 0;
                    break;
                // The '$' is deleted and i stays put, so the character that followed it is
                // examined next; it adds no width.
                case '$':
                    System.out.println("OK");
                    buffer.delete(0, buffer.length());
                    buffer.append(str);
                    buffer.deleteCharAt(i);
                    buffer.insert(i, "");
                    str = buffer.toString();
                    break;
                // Handled like '\n': "ab@cd" gives "ab" and "cd", and a trailing '@' leaves an
                // empty final line.
                case '@':
                    lines.addElement(str.substring(0, i));
                    str = str.substring(i + 1);
                    i = 0;
                    lineWidth = 0;
                    break;
                default:
                    // lineWidth holds the pixel width of str[0, i). The character that would overflow
                    // starts the next line. Example: width 30 with 10-pixel glyphs turns "abcd"
                    // into "abc" and "d".
                    if (lineWidth + font.charWidth(ch) > width) {
                        lines.addElement(str.substring(0, i));
                        str = str.substring(i);
                        i = 0;
                        lineWidth = 0;
                        break;
                    } else {
                        lineWidth += font.charWidth(ch);
                        i++;
                        break;
                    }
            }
        }
        // The remainder is always added, so the result has at least one element; empty text gives
        // one empty string.
        lines.addElement(str);
        String[] out = new String[lines.size()];
        lineCount = lines.size();
        lines.copyInto(out);
        return out;
    }

    /**
     * Reports the line count of the last wrapText call that had non-null text, or 0 before any
     * call.
     */
    public static int getLineCount() {
        return lineCount;
    }

    static {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        minWidth = (byte) font.stringWidth("我");
        font.getHeight();
    }
}
