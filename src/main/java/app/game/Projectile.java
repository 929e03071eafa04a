package app.game;

public final class Projectile extends Actor {
    int ammo;
    int cachedHeight;
    int cachedWidth;
    byte flagC;
    byte flagB;
    byte flagA;
    int positionX;
    int positionY;
    int velocityX;
    int velocityY;
    private int spare;
    int angle;
    int counter;

    /**
     * The cached size is read back only after setLabel, so it matches the label just set rather
     * than the old one.
     */
    public final void applyLabel(String label) {
        super.setLabel(label);
        this.cachedWidth = super.getWidth(0);
        this.cachedHeight = super.getHeight(0);
    }

    /**
     * Copies ammo, angle and the three flags, but not position, velocity or counter; the cached
     * size is taken from this object after super.copyFrom.
     */
    public final void copyFrom(Projectile other) {
        super.copyFrom(other);
        this.ammo = other.ammo;
        this.angle = other.angle;
        this.flagB = other.flagB;
        this.flagA = other.flagA;
        this.flagC = other.flagC;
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
