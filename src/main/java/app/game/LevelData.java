package app.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One stage: its tiles, its enemy spawn rows and the tier's tile images. Positions are in map
 * pixels; all numbers in the files are big-endian shorts.
 */
public final class LevelData {
    /** Units and shots are drawn only while this is above 1. */
    int level;
    /** Map size in pixels. */
    int width;
    int height;
    /** Rows of {image, x, y, transform}, x and y the tile's top-left corner. */
    short[][] tiles;
    /** Rows of {enemy type, x, y}, x and y the enemy's top-left corner. */
    short[][] spawns;
    /** Number of spawn rows, the divisor of the kill percentage. */
    int enemyTotal;
    Image[] tileImages;
    /** Largest tile width and height, how far left of and above the view a tile may start. */
    int offsetX;
    int offsetY;
    /** Released with the level; nothing loads them. */
    Image[] projectiles;
    Image background;

    public LevelData(int level) {
        this.level = level;
    }

    /**
     * Reads width, height, the tile count and then one row of four shorts per tile.
     */
    public final void loadMap(String path) {
        try {
            InputStream is = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            width = dis.readShort();
            height = dis.readShort();
            tiles = new short[dis.readShort()][4];
            for (int i = 0; i < tiles.length; i++) {
                for (int j = 0; j < 4; j++) {
                    tiles[i][j] = dis.readShort();
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the row count and then one row of three shorts per spawn.
     */
    public final void loadEnemies(String path) {
        try {
            InputStream is = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            spawns = new short[dis.readShort()][3];
            for (int i = 0; i < spawns.length; i++) {
                for (int j = 0; j < 3; j++) {
                    spawns[i][j] = dis.readShort();
                }
            }
            enemyTotal = spawns.length;
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads prefix_0.png to prefix_(count-1).png; a missing image leaves its slot null.
     */
    public final void loadTiles(String prefix, int count) {
        tileImages = new Image[count];
        for (int i = 0; i < count; i++) {
            try {
                tileImages[i] = Image.createImage(prefix + "_" + i + ".png");
                offsetX = Math.max(offsetX, tileImages[i].getWidth());
                offsetY = Math.max(offsetY, tileImages[i].getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
