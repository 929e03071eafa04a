package app.game;

public final class Projectile extends Actor {
    int ammo;
    int cachedHeight;
    int cachedWidth;
    byte slotState;
    byte templateIndex;
    byte spriteIndex;
    int positionX;
    int positionY;
    int velocityX;
    int velocityY;
    private int spare;
    int endMode;
    int counter;

    /**
     * The cached size is read back only after loadAnimation, so it matches the label just set rather
     * than the old one.
     */
    public final void load(String path) {
        super.loadAnimation(path);
        this.cachedWidth = super.getWidth(0);
        this.cachedHeight = super.getHeight(0);
    }

    /**
     * Copies ammo, endMode, templateIndex, spriteIndex and slotState, but not position, velocity or counter; the cached
     * size is taken from this object after super.copyFrom.
     */
    public final void copyFrom(Projectile other) {
        super.copyFrom(other);
        this.ammo = other.ammo;
        this.endMode = other.endMode;
        this.templateIndex = other.templateIndex;
        this.spriteIndex = other.spriteIndex;
        this.slotState = other.slotState;
        this.cachedWidth = super.getWidth(0);
        this.cachedHeight = super.getHeight(0);
    }

    public final void setPosition(int x, int y) {
        this.positionX = x;
        this.positionY = y;
        this.spare = 0;
    }

    public final void move() {
        this.positionX += this.velocityX;
        this.spare = this.spare;
        this.positionY += this.velocityY;
    }

    public final void clearVelocity() {
        this.velocityX = 0;
        this.velocityY = 0;
    }
}
