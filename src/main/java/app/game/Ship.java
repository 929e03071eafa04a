package app.game;

public final class Ship extends Actor {
    int cooldown;
    int maxFuel;
    int previousHealth;
    int shotCount;
    boolean dead;
    int shotCooldown;
    int fuel;
    int maxHealth;
    int[] ammoCapacity;
    byte kind;
    boolean shielded;
    int health;
    int weaponLevel;
    int weapon;
    byte level;
    int burstCount;
    int spread;
    int timer;
    int rank;
    int speed;
    int cachedHeight;
    int cachedWidth;
    int fixedX;
    int fixedY;
    int bonus;
    int[] ammo;
    int recoil;
    boolean firing;
    int velocityY;
    int velocityX;
    int score;
    int bombTimer;
    int ammoSlot;

    /**
     * weapon is zeroed before both calls below, so a reset always yields health 100 and speed 5.
     */
    public final void resetState() {
        this.shotCount = 0;
        this.timer = 50;
        this.burstCount = 3;
        this.recoil = 0;
        this.spread = 2;
        // Clears in place and keeps the existing arrays; both must be the same length.
        for (int i = 0; i < this.ammo.length; i++) {
            this.ammo[i] = 0;
            this.ammoCapacity[i] = 0;
        }
        this.score = 0;
        this.bonus = 0;
        this.weapon = 0;
        this.rank = 0;
        this.maxFuel = 100;
        this.fuel = 0;
        setHealthByLevel(this.weapon);
        setWeapon(this.weapon);
    }

    public final void takeDamage(int amount) {
        // Health before the hit is kept so callers can compare. The result is floored at 0, and
        // dead is not set here.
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

    public final void applyTag(int tag) {
        super.setTag(tag);
    }

    public final void setWeapon(int levelId) {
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
        // Uses the current speed, so setWeapon must run first for a new speed to take effect.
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

    public final void setTitle(String title) {
        super.setLabel(title);
    }

    /**
     * Only the Actor state and kind come from other; the cached size is read from this object
     * after super.copyFrom.
     */
    public final void copyFrom(Ship other) {
        super.copyFrom(other);
        this.cachedWidth = super.getWidth(0);
        this.cachedHeight = super.getHeight(0);
        this.kind = other.kind;
    }

    public final void countShot() {
        this.shotCount++;
    }

    public Ship() {
        this.firing = false;
        this.ammo = new int[8];
        // Sized to match ammo so resetState can index both with one loop.
        this.ammoCapacity = new int[this.ammo.length];
        this.dead = false;
        this.shielded = false;
    }
}
