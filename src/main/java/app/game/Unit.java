package app.game;

public final class Unit extends Actor {
    byte team;
    int offsetX;
    int offsetY;
    short agility;
    short intellect;
    int attackTimer;
    short armorBonus;
    byte stance;
    short luck;
    short strength;
    short armor;
    byte facing;
    int maxHealth;
    int health;
    short[] equipmentLevels;
    int gold;
    String title;
    String name;
    short level;
    boolean alive;
    int score;
    short[] equipment;
    short damageBonus;
    short speed;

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

    public final void applyDelta(int delta) {
        super.setTag(delta);
    }

    /**
     * attackTimer restarts at 0 instead of being copied. gold, score, offsets and stance are not
     * copied.
     */
    public final void copyFrom(Unit other) {
        super.copyFrom(other);
        this.facing = other.facing;
        this.team = other.team;
        this.attackTimer = 0;
        this.name = other.name;
        this.title = other.title;
        this.level = other.level;
        this.health = other.health;
        this.maxHealth = other.maxHealth;
        this.armor = other.armor;
        this.strength = other.strength;
        this.agility = other.agility;
        this.intellect = other.intellect;
        this.luck = other.luck;
        this.speed = other.speed;
        this.alive = other.alive;
        this.armorBonus = other.armorBonus;
        this.damageBonus = other.damageBonus;
        // The loop is bounded by this.equipment.length, so other's two arrays must be at least
        // that long. Elements are copied one by one, so the two units never share arrays.
        for (int i = 0; i < this.equipment.length; i++) {
            this.equipment[i] = other.equipment[i];
            this.equipmentLevels[i] = other.equipmentLevels[i];
        }
    }

    public Unit() {
        this.equipment = new short[3];
        // Sized from equipment so any index valid in one array is valid in the other.
        this.equipmentLevels = new short[this.equipment.length];
    }
}
