package app.game;

import java.util.Random;

/**
 * Integer helpers. Angles are in degrees, 0 pointing right and 90 down the screen; cos, sin and
 * directions are scaled by 256 to match the 8.8 fixed-point positions.
 */
public final class MathUtil {
    private static final Random random = new Random();

    /**
     * 256 times the cosine of deg, rounded: cos(0) is 256, cos(180) is -256.
     */
    public static int cos(int deg) {
        return (int) Math.floor(Math.cos(Math.toRadians(deg)) * 256 + 0.5);
    }

    /**
     * 256 times the sine of deg, rounded: sin(90) is 256, sin(-90) is -256.
     */
    public static int sin(int deg) {
        return (int) Math.floor(Math.sin(Math.toRadians(deg)) * 256 + 0.5);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomBetween(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * The unit vector from one point to another, scaled by 256. The same point gives straight
     * down, {0, 256}.
     */
    public static int[] directionTo(int fromX, int fromY, int toX, int toY) {
        double dx = toX - fromX;
        double dy = toY - fromY;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length == 0) {
            return new int[] {0, 256};
        }
        return new int[] {(int) (dx * 256 / length), (int) (dy * 256 / length)};
    }

    /**
     * Moves the score at pos (-1 is the last slot) up the descending table past every lower score,
     * and sets GameCanvas.newScoreIndex to where it ends. True if it ends above the last slot.
     */
    public static boolean insertScore(int[] table, int pos) {
        int i = pos < 0 ? table.length - 1 : pos;
        while (i > 0 && table[i] > table[i - 1]) {
            int score = table[i];
            table[i] = table[i - 1];
            table[i - 1] = score;
            i--;
        }
        GameCanvas.newScoreIndex = i;
        return i < table.length - 1;
    }
}
