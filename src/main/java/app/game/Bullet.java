package app.game;

/**
 * A shot: a record of /actorShot.dat or /enemyShot.dat, or a shot in play copied from one.
 * Position and velocity are 8.8 fixed point.
 */
public final class Bullet extends Actor {
    short code;
    byte type;
    String name;
    String description;
    /** Pixels per tick along the flight direction. */
    byte speed;
    /** Damage dealt to what the shot hits. */
    short attack;
    /** Points for a hit. */
    short score;
    /** The record index (0 to 7), which selects the shot's behaviour. */
    byte kind;
    byte spriteIndex;
    int fixedX;
    int fixedY;
    int velocityX;
    int velocityY;
    /** Ticks a waiting shot (state 1) waits before it is launched. */
    int spawnTimer;
    /** Which launch of a waiting shot's pattern this is. */
    byte variant;
    /** Index of the enemy a homing shot flies at. */
    int target;

    /** Takes the record values a shot in play uses, and the animation. */
    public final void copyFrom(Bullet other) {
        super.copyFrom(other);
        this.speed = other.speed;
        this.attack = other.attack;
        this.score = other.score;
        this.kind = other.kind;
        this.spriteIndex = other.spriteIndex;
    }

    /** x and y are already fixed point. */
    public final void setPosition(int x, int y) {
        this.fixedX = x;
        this.fixedY = y;
    }

    public final void setVelocity(int vx, int vy) {
        this.velocityX = vx;
        this.velocityY = vy;
    }

    /** Flies at speed in direction deg. */
    public final void setAngle(int deg) {
        setVelocity(this.speed * MathUtil.cos(deg), this.speed * MathUtil.sin(deg));
    }

    public final void clearVelocity() {
        this.velocityX = 0;
        this.velocityY = 0;
    }

    public final void move() {
        this.fixedX += this.velocityX;
        this.fixedY += this.velocityY;
    }
}
