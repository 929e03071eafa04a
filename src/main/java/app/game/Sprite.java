/*
 * Moves an Actor-based sprite in 8-bit fixed-point coordinates. Its velocity is derived from its
 * speed and a heading angle, and its frame size is taken from frame 0 after frames are loaded or
 * copied.
 */
package app.game;

public final class Sprite  extends Actor{
	int fixedX;
	int fixedY;
	int frameWidth;
	int frameHeight;
	int code;
	byte type;
	String name;
	String description;
	byte speed;
	private int velocityX;
	private int velocityY;
    byte spriteIndex;
	private byte group;
	byte slotState;
	int timer;
	int angle;
	
	public   final void setPosition( int xPos, int yPos) {
		// Converts pixels to fixed point by shifting left 8, so setPosition(5, 3) stores 1280 and
		// 768.
		this.fixedX  = xPos << 8;
		this.fixedY  = yPos << 8;
	}
	
	/**
	 * Adds one step of velocity, which is already in fixed-point units. translate takes whole
	 * pixels instead.
	 */
	public  final void advance() {
		this.fixedX  += this.velocityX;
		this.fixedY += this.velocityY;
	}
	
	public   final void translate(int dx, int dy) {
		this.fixedX += dx << 8;
		this.fixedY += dy << 8;
	}
	
	/**
	 * setAngle uses the current speed, so speed must be set before calling it. Changing speed
	 * later leaves the velocity stale until setAngle runs again.
	 */
	public   final void setAngle( int degrees) {
		this.angle = degrees;
		// Velocity is speed times the MathUtil value for the angle.
		this.velocityX = this.speed * MathUtil.cos(degrees);
		this.velocityY   =this.speed* MathUtil.sin(degrees);
	}
	
	public   final void load( String path) {
		super.loadFrames( path);
		this.frameWidth = super.getFrameWidth(0);
		this.frameHeight = super.getFrameHeight(0);
	}
 
	public  final void copyFrom(Sprite other) {
		super.copyFrames(other);
		this.speed = other.speed;
		this.type = other.type;
		this.group = other.group;
		this.spriteIndex = other.spriteIndex;
		// A copied sprite takes its frames and attributes from the source but restarts its timer
		// at 0.
		this.timer = 0;
		this.frameWidth = super.getFrameWidth(0);
		this.frameHeight = super.getFrameHeight(0);
		}
	 
}
