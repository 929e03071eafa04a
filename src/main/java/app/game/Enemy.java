package app.game;

/**
 * An enemy: a record of /MainEnemy.dat, or an enemy in play copied from one. Position and velocity
 * are 8.8 fixed point. The record arrays hold three entries each, which is how many the loader
 * reads per record.
 */
public final class Enemy extends Actor {
    byte typeId;
    String name;
    String description;
    /** 1 turns the enemy toward the player; 6 sends it to state 2 when its sub-enemies are gone. */
    short actionType;
    /** Added to every action number this enemy plays. */
    short actionOffset;
    short speed;
    int maxHealth;
    int currentHealth;
    short score;
    /** 1: on the ground, drawn below layer 0 and carried by the scroll. */
    short layer;
    short explosionType;
    short debrisType;
    /** Item kind dropped when killed; -1 for none. */
    short dropItem;
    /** Chance of the drop, out of 1000. */
    short dropChance;
    /** True while sub-enemies of this enemy are alive; until then only they can be hit. */
    boolean hasSubEnemies;
    short subEnemyCount;
    /** Per sub-enemy: its SubEnemy.dat type (-1 for none) and its pixel offset from this enemy. */
    short[] subTypes;
    short[] subOffsetX;
    short[] subOffsetY;
    short bulletType;
    boolean continuousFire;
    short fireInterval;
    short fireBarrage;
    /** Without continuous fire: the ticks to fire at, and the barrage for each. */
    short[] burstTimes;
    short[] burstBarrages;
    /** Angle and action on appearing, and the screen-height divisor that moves the start down. */
    short moveDirection;
    short moveAction;
    short positionOffset;
    /** Ticks of the appearing move before the first stage. */
    short postMoveTime;
    /**
     * Per stage: ticks (-1 ends the stages), angle (-1 keeps it), action, start and end of a turn
     * (start -1 for none), and the divisor of the height above the player to fly to (-1 for none).
     */
    short[] stageDuration;
    short[] stageAngle;
    short[] stageAction;
    short[] rotateStart;
    short[] rotateEnd;
    short[] keepHeight;
    short finalAngle;
    short finalAction;

    byte spriteIndex;
    int fixedX;
    int fixedY;
    int velocityX;
    int velocityY;
    /** Ticks since the enemy appeared. */
    int timer;
    /** Counts up by advance; the scripts compare it with their trigger ticks. */
    int counter;
    /** Boss mode, or the stage of the scripted move: -1 the appearing move, 3 the final move. */
    int mode;
    /** The attack a boss plays in state 4, and how many times it still plays it. */
    int attackIndex;
    int attacksLeft;
    /** True once the flight to the height above the player is done. */
    boolean aimed;
    /** Set while a boss enters and during its special attack; nothing reads it. */
    boolean moving;
    /** True while the enemy holds sub-enemies, which childIndices lists in subEnemies. */
    boolean hasChildren;
    int[] childIndices;

    public Enemy() {
        this.subTypes = new short[3];
        this.subOffsetX = new short[this.subTypes.length];
        this.subOffsetY = new short[this.subTypes.length];
        this.burstTimes = new short[3];
        this.burstBarrages = new short[this.burstTimes.length];
        this.stageDuration = new short[3];
        this.stageAngle = new short[this.stageDuration.length];
        this.stageAction = new short[this.stageDuration.length];
        this.rotateStart = new short[this.stageDuration.length];
        this.rotateEnd = new short[this.stageDuration.length];
        this.keepHeight = new short[this.stageDuration.length];
        this.mode = -1;
    }

    /**
     * Takes the record values an enemy in play uses, and the animation. The sub-enemy arrays are
     * copied element by element up to this enemy's own length; the other arrays are shared, as
     * nothing changes them.
     */
    public final void copyFrom(Enemy other) {
        super.copyFrom(other);
        this.typeId = other.typeId;
        this.actionType = other.actionType;
        this.actionOffset = other.actionOffset;
        this.speed = other.speed;
        this.maxHealth = other.maxHealth;
        this.currentHealth = other.currentHealth;
        this.score = other.score;
        this.layer = other.layer;
        this.explosionType = other.explosionType;
        this.dropItem = other.dropItem;
        this.dropChance = other.dropChance;
        this.hasSubEnemies = other.hasSubEnemies;
        for (int i = 0; i < this.subTypes.length; i++) {
            this.subTypes[i] = other.subTypes[i];
            this.subOffsetX[i] = other.subOffsetX[i];
            this.subOffsetY[i] = other.subOffsetY[i];
        }
        this.bulletType = other.bulletType;
        this.continuousFire = other.continuousFire;
        this.fireInterval = other.fireInterval;
        this.fireBarrage = other.fireBarrage;
        this.burstTimes = other.burstTimes;
        this.burstBarrages = other.burstBarrages;
        this.moveDirection = other.moveDirection;
        this.moveAction = other.moveAction;
        this.positionOffset = other.positionOffset;
        this.postMoveTime = other.postMoveTime;
        this.stageDuration = other.stageDuration;
        this.stageAngle = other.stageAngle;
        this.stageAction = other.stageAction;
        this.rotateStart = other.rotateStart;
        this.rotateEnd = other.rotateEnd;
        this.keepHeight = other.keepHeight;
        this.finalAngle = other.finalAngle;
        this.finalAction = other.finalAction;
        this.spriteIndex = other.spriteIndex;
    }

    /** x and y are pixels. */
    public final void setPosition(int x, int y) {
        this.fixedX = x << 8;
        this.fixedY = y << 8;
    }

    /** Moves by whole pixels. */
    public final void translate(int dx, int dy) {
        this.fixedX += dx << 8;
        this.fixedY += dy << 8;
    }

    public final void setVelocity(int vx, int vy) {
        this.velocityX = vx;
        this.velocityY = vy;
    }

    /** Moves at speed in direction deg. */
    public final void setAngle(int deg) {
        setVelocity(this.speed * MathUtil.cos(deg), this.speed * MathUtil.sin(deg));
    }

    /** Moves at speed straight at the player. */
    public final void faceTarget() {
        int[] heading = MathUtil.directionTo(this.fixedX, this.fixedY, GameCanvas.player.fixedX, GameCanvas.player.fixedY);
        setVelocity(this.speed * heading[0], this.speed * heading[1]);
    }

    public final void advance() {
        this.counter++;
    }

    /** Health never goes below 0. */
    public final void takeDamage(int amount) {
        if (this.currentHealth - amount <= 0) {
            this.currentHealth = 0;
            return;
        }
        this.currentHealth -= amount;
    }
}
