package app.game;

/**
 * The view over the stage map. originX and originY are the view's top-left corner in map
 * pixels; width and height are the screen-sized playfield. While scrolling, the view moves up
 * the map scrollSpeed pixels a frame, and whatever sits on the ground moves down as much.
 */
public final class Arena {
    int originX;
    int originY;
    int width;
    int height;
    boolean scrolling;
    int scrollSpeed = 1;

    public Arena(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setView(int x, int y) {
        originX = x;
        originY = y;
    }

    public final void scroll() {
        originY -= scrollSpeed;
    }
}
