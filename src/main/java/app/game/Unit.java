package app.game;

public final class Unit extends Actor {
    byte typeId;
    int fixedX;
    int fixedY;
    short debrisType;
    short dropItem;
    int attackTimer;
    short fireInterval;
    byte stance;
    short dropChance;
    short explosionType;
    short armor;
    byte spriteIndex;
    int score;
    int health;
    short[] burstBarrages;
    int ownerIndex;
    String description;
    String name;
    short actionType;
    boolean continuousFire;
    int subIndex;
    short[] burstTimes;
    short fireBarrage;
    short bulletType;

    /**
     * Health never goes below 0, and alive is left unchanged. A negative amount raises health with
     * no cap at maxHealth.
     */
    public final void takeDamage(int amount) {
        if (this.health - amount <= 0) {
            this.health = 0;
            return;
        }
        this.health -= amount;
    }

    public final void faceDirection(int direction) {
        super.selectAction(direction);
    }

    /**
     * attackTimer restarts at 0 instead of being copied. ownerIndex, subIndex, positions and stance are not
     * copied.
     */
    public final void copyFrom(Unit other) {
        super.copyFrom(other);
        this.spriteIndex = other.spriteIndex;
        this.typeId = other.typeId;
        this.attackTimer = 0;
        this.name = other.name;
        this.description = other.description;
        this.actionType = other.actionType;
        this.health = other.health;
        this.score = other.score;
        this.armor = other.armor;
        this.explosionType = other.explosionType;
        this.debrisType = other.debrisType;
        this.dropItem = other.dropItem;
        this.dropChance = other.dropChance;
        this.bulletType = other.bulletType;
        this.continuousFire = other.continuousFire;
        this.fireInterval = other.fireInterval;
        this.fireBarrage = other.fireBarrage;
        // The loop is bounded by this.burstTimes.length, so other's two arrays must be at least
        // that long. Elements are copied one by one, so the two units never share arrays.
        for (int i = 0; i < this.burstTimes.length; i++) {
            this.burstTimes[i] = other.burstTimes[i];
            this.burstBarrages[i] = other.burstBarrages[i];
        }
    }

    public Unit() {
        this.burstTimes = new short[3];
        // Sized from burstTimes so any index valid in one array is valid in the other.
        this.burstBarrages = new short[this.burstTimes.length];
    }
}
