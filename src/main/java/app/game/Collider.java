package app.game;

/**
 * The scene of a stage as the paint code reads it, and the test that keeps a box in play.
 */
public final class Collider {
    LevelData level;
    Arena arena;
    Ship player;
    Enemy[] enemies2;
    Unit[] activeEffects;
    /** The player's laser. */
    HpBar[] enemies;
    /** The enemies' lasers. */
    HpBar[] enemyGroups;
    /** The player's shots. */
    Bullet[] bullets;
    /** The enemies' shots. */
    Bullet[] bullets2;
    Sprite[] bonusPool;
    Projectile[] bossBullets;
    SpriteCanvas[] spriteSets;

    /**
     * True while the box at (x, y), w by h screen pixels, lies within margin of the arena.
     */
    public final boolean intersects(int x, int y, int w, int h, int margin) {
        return x + w > -margin && x < arena.width + margin && y + h > -margin && y < arena.height + margin;
    }
}
