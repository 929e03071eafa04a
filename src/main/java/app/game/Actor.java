package app.game;

import java.io.DataInputStream;

/**
 * An animated object. Its .l330 file holds actions, each a list of .g330 frame numbers with a
 * transform, and the boxes the hit tests use. A box is placed by an anchor point (the point passed
 * to SpriteCanvas.drawFrame) and given as offsets from it.
 */
public class Actor {
    /** Slot state kept by the game (0 is free); the animation never touches it. */
    int state;
    /** True while the object is in play and drawn. */
    boolean active;
    /** The current action, an index into the actions. */
    int action;
    /** The step within the current action. */
    int frameIndex;
    /** The step at which a hit action (odd action) goes back to its normal action. */
    int hitEndFrame;
    /** Size of box 0, set whenever the data changes. */
    int width;
    int height;
    /** True once an animation file has been read. */
    boolean loaded;

    /** Per action: .g330 frame number and transform, one pair per step. */
    private short[][] actions;
    /** Per box: left, top, width, height. */
    private short[][] boxes;

    /**
     * Reads the .l330 file at path (for example "/MyPlane0.l330") and starts its action 0. Layout:
     * short action count; per action a short step count, then per step a short .g330 frame number
     * and a short transform; short box count; per box four shorts left, top, width, height.
     */
    public void loadFrames(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            short[][] steps = new short[in.readShort()][];
            for (int i = 0; i < steps.length; i++) {
                steps[i] = new short[in.readShort() << 1];
                for (int j = 0; j < steps[i].length; j++) {
                    steps[i][j] = in.readShort();
                }
            }
            short[][] rects = new short[in.readShort()][4];
            for (int i = 0; i < rects.length; i++) {
                for (int j = 0; j < 4; j++) {
                    rects[i][j] = in.readShort();
                }
            }
            in.close();
            actions = steps;
            boxes = rects;
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        action = 0;
        frameIndex = 0;
        width = getWidth(0);
        height = getHeight(0);
    }

    /** The name Ship.load and Projectile.load load through. */
    public void loadAnimation(String path) {
        loadFrames(path);
    }

    /**
     * Shares other's animation and boxes and takes its action and step. state, active and hitEndFrame
     * are left as they are.
     */
    public void copyFrom(Actor other) {
        actions = other.actions;
        boxes = other.boxes;
        action = other.action;
        frameIndex = other.frameIndex;
        width = other.width;
        height = other.height;
    }

    /** The name Sprite.copyFrom copies through. */
    public void copyFrames(Actor other) {
        copyFrom(other);
    }

    /**
     * Plays action from its first step. Setting the action already playing changes nothing, so
     * callers may set it on every tick; resetAnim restarts it.
     */
    public void setAction(int newAction) {
        if (newAction != action) {
            action = newAction;
            frameIndex = 0;
        }
    }

    /** The name Ship.applyAction and Unit.faceDirection set the action through. */
    public void selectAction(int action) {
        setAction(action);
    }

    /** Back to the first step of the current action. */
    public void resetAnim() {
        frameIndex = 0;
    }

    /** Called before an object moves in a tick; an Actor has nothing to prepare. */
    public void beginUpdate() {
    }

    /** One step on; after the last step the action starts again. */
    public void nextFrame() {
        int count = frameCount();
        if (count > 0) {
            frameIndex = (frameIndex + 1) % count;
        }
    }

    /** Steps in the current action; 0 without data. */
    public int frameCount() {
        return actions == null ? 0 : actions[action].length >> 1;
    }

    /** The .g330 frame number to draw. */
    public int getFrame() {
        return actions == null ? 0 : actions[action][frameIndex << 1];
    }

    /** The transform to draw the frame with. */
    public int getTransform() {
        return actions == null ? 0 : actions[action][(frameIndex << 1) + 1];
    }

    /** Width of box i; 0 without data. */
    public int getWidth(int i) {
        return boxes == null ? 0 : boxes[i][2];
    }

    public int getHeight(int i) {
        return boxes == null ? 0 : boxes[i][3];
    }

    /** The name Sprite reads its size through. */
    public int getFrameWidth(int i) {
        return getWidth(i);
    }

    public int getFrameHeight(int i) {
        return getHeight(i);
    }

    /** Left edge of box i with the anchor at x. */
    public int leftEdge(int x, int i) {
        return boxes == null ? x : x + boxes[i][0];
    }

    /** Top edge of box i with the anchor at y. */
    public int topEdge(int y, int i) {
        return boxes == null ? y : y + boxes[i][1];
    }

    /**
     * True if other's box otherBox anchored at (otherX, otherY) meets this object's box box
     * anchored at (x, y). Edges count as meeting, so an object without data (a zero box at its
     * anchor) can still be hit. mode is 1 at every call and is not used.
     */
    public boolean collidesWith(Actor other, int otherX, int otherY, int otherBox, int x, int y, int box, int mode) {
        int left = other.leftEdge(otherX, otherBox);
        int top = other.topEdge(otherY, otherBox);
        return meets(x, y, box, left, top, other.getWidth(otherBox), other.getHeight(otherBox));
    }

    /**
     * True if box 1 (the damage box) anchored at (x, y) meets the rectangle with top-left corner
     * (rectX, rectY) and size rectWidth by rectHeight.
     */
    public boolean overlaps(int x, int y, int rectX, int rectY, int rectWidth, int rectHeight) {
        return meets(x, y, 1, rectX, rectY, rectWidth, rectHeight);
    }

    private boolean meets(int x, int y, int box, int left, int top, int w, int h) {
        int boxLeft = leftEdge(x, box);
        int boxTop = topEdge(y, box);
        return boxLeft <= left + w && left <= boxLeft + getWidth(box)
                && boxTop <= top + h && top <= boxTop + getHeight(box);
    }
}
