package app.game;

public final class Ship extends Actor {
    int cooldown;
    int money;
    int previousHealth;
    int shotCount;
    boolean bombing;
    int shotCooldown;
    int totalScore;
    int maxHealth;
    int[] weaponProgress;
    byte spriteIndex;
    boolean shielded;
    int health;
    int weaponLevel;
    int speedLevel;
    byte flightPhase;
    int bombCount;
    int subWeapon;
    int timer;
    int speedProgress;
    int speed;
    int cachedHeight;
    int cachedWidth;
    int fixedX;
    int fixedY;
    int healthProgress;
    int[] weaponLevels;
    int mainWeapon;
    boolean invulnerable;
    int velocityY;
    int velocityX;
    int healthLevel;
    int bombTimer;
    int shieldSlot;

    /**
     * speedLevel is zeroed before both calls below, so a reset always yields health 100 and speed 5.
     */
    public final void resetState() {
        this.shotCount = 0;
        this.timer = 50;
        this.bombCount = 3;
        this.mainWeapon = 0;
        this.subWeapon = 2;
        // Clears in place and keeps the existing arrays; both must be the same length.
        for (int i = 0; i < this.weaponLevels.length; i++) {
            this.weaponLevels[i] = 0;
            this.weaponProgress[i] = 0;
        }
        this.healthLevel = 0;
        this.healthProgress = 0;
        this.speedLevel = 0;
        this.speedProgress = 0;
        this.money = 100;
        this.totalScore = 0;
        setHealthByLevel(this.speedLevel);
        setSpeedByLevel(this.speedLevel);
    }

    public final void takeDamage(int amount) {
        // Health before the hit is kept so callers can compare. The result is floored at 0, and
        // nothing else is set here.
        this.previousHealth = this.health;
        if (this.health - amount <= 0) {
            this.health = 0;
            return;
        }
        this.health -= amount;
    }

    // Position is kept in fixed point with 8 fractional bits.
    public final void setPosition(int x, int y) {
        // Example: x = 3 gives fixedX = 768. Coordinates beyond 2^23 overflow the shift.
        this.fixedX = x << 8;
        this.fixedY = y << 8;
    }

    public final void translate(int dx, int dy) {
        // Offsets are whole pixels and are shifted to match the fixed-point scale.
        this.fixedX += dx << 8;
        this.fixedY += dy << 8;
    }

    public final void applyAction(int action) {
        super.selectAction(action);
    }

    public final void setSpeedByLevel(int levelId) {
        // Levels 0 to 3 give speeds 5 to 8; any other value leaves speed unchanged.
        switch (levelId) {
            case 0:
                this.speed = 5;
                return;
            case 1:
                this.speed = 6;
                return;
            case 2:
                this.speed = 7;
                return;
            case 3:
                this.speed = 8;
                return;
            default:
                return;
        }
    }

    public final void setDirection(int angle) {
        // Uses the current speed, so setSpeedByLevel must run first for a new speed to take effect.
        this.velocityX = this.speed * MathUtil.cos(angle);
        this.velocityY = this.speed * MathUtil.sin(angle);
    }

    public final void stopMotion() {
        this.velocityX = 0;
        this.velocityY = 0;
    }

    public final void setHealthByLevel(int levelId) {
        // Sets current and maximum health together: 100 to 250 in steps of 50. Other levels change
        // nothing.
        switch (levelId) {
            case 0:
                this.health = 100;
                this.maxHealth = 100;
                return;
            case 1:
                this.health = 150;
                this.maxHealth = 150;
                return;
            case 2:
                this.health = 200;
                this.maxHealth = 200;
                return;
            case 3:
                this.health = 250;
                this.maxHealth = 250;
                return;
            default:
                return;
        }
    }

    public final void load(String path) {
        super.loadAnimation(path);
    }

    /**
     * Only the Actor state and spriteIndex come from other; the cached size is read from this object
     * after super.copyFrom.
     */
    public final void copyFrom(Ship other) {
        super.copyFrom(other);
        this.cachedWidth = super.getWidth(0);
        this.cachedHeight = super.getHeight(0);
        this.spriteIndex = other.spriteIndex;
    }

    public final void countShot() {
        this.shotCount++;
    }

    public Ship() {
        this.invulnerable = false;
        this.weaponLevels = new int[8];
        // Sized to match weaponLevels so resetState can index both with one loop.
        this.weaponProgress = new int[this.weaponLevels.length];
        this.bombing = false;
        this.shielded = false;
    }
}
