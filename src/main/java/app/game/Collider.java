package app.game;

/**
 * The scene of a stage as the paint code reads it, and the test that keeps a box in play.
 */
public final class Collider {
    LevelData level;
    Arena arena;
    Ship player;
    Enemy[] liveEnemies;
    Unit[] subEnemies;
    /** The player's laser. */
    HpBar[] playerLasers;
    /** The enemies' lasers. */
    HpBar[] enemyLasers;
    /** The player's shots. */
    Bullet[] bullets;
    /** The enemies' shots. */
    Bullet[] enemyBullets;
    Sprite[] bonusPool;
    Projectile[] effectPool;
    SpriteCanvas[] spriteSets;

    /**
     * True while the box at (x, y), w by h screen pixels, lies within margin of the arena.
     */
    public final boolean intersects(int x, int y, int w, int h, int margin) {
        return x + w > -margin && x < arena.width + margin && y + h > -margin && y < arena.height + margin;
    }
}
