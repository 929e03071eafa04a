package app.game;

public final class Sprite  extends Actor{
	int fixedX;
	int fixedY;
	int frameWidth;
	int frameHeight;
	int hitPoints;
	byte type;
	String spriteName;
	String alias;
	byte scale;
	private int velocityX;
	private int velocityY;
    byte facing;
	private byte group;
	byte flags;
	int timer;
	int angle;
	
	/**
	 * Pixel coordinates are stored shifted left by 8 bits; for example, 10 becomes 2560.
	 */
	public   final void setPosition( int xPos, int yPos) {
		this.fixedX  = xPos << 8;
		this.fixedY  = yPos << 8;
	}
	
	public  final void advance() {
		// Velocity is already in fixed-point units, so each call moves velocity/256 pixels.
		this.fixedX  += this.velocityX;
		this.fixedY += this.velocityY;
	}
	
	public   final void translate(int dx, int dy) {
		this.fixedX += dx << 8;
		this.fixedY += dy << 8;
	}
	
	public   final void setAngle( int rad) {
		this.angle = rad;
		// Velocity is scale times the MathUtil value for the angle.
		this.velocityX = this.scale * MathUtil.cos(rad);
		this.velocityY   =this.scale* MathUtil.sin(rad);
	}
	
	public   final void load( String string) {
		super.loadFrames( string);
		// Frame size is taken from frame 0 only.
		this.frameWidth = super.getFrameWidth(0);
		this.frameHeight = super.getFrameHeight(0);
	}
 
	public  final void copyFrom(Sprite newSpr) {
		super.copyFrames(newSpr);
		this.scale = newSpr.scale;
		this.type = newSpr.type;
		this.group = newSpr.group;
		this.facing = newSpr.facing;
		// Only appearance and kind are copied. Position, velocity and angle stay as they were, and
		// the timer restarts.
		this.timer = 0;
		this.frameWidth = super.getFrameWidth(0);
		this.frameHeight = super.getFrameHeight(0);
		}
	 
}
