/*
 * Holds an object's box, velocities and flags, and drives its Animation on each tick. setFrame
 * picks a sequence with a play count, advanceFrame steps it and handles the end of that count, and
 * advance also runs the damage flash and a lifetime timer that hides the sprite.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
	public short x;
	public short y;
	public byte width;
	public byte height;
	public short velocityX;
	public short velocityY;
	public short drift;
	public boolean visible;
	public boolean hittable;
	public boolean facingLeft;
	public boolean animating;
	public boolean flipped;
	public byte flashDuration;
	public byte flashTimer;
	public boolean flying;
	public boolean collidable;
	public byte animDuration;
	public byte animTimer;
	public byte life;
	public Animation animation;
	public boolean drawCentred;
	public int frameIndex = 0;
	public int loopFrame = 0;
	public int frameCount = 0;

	public Sprite(byte width, byte height) {
		this.width = width;
		this.height = height;
	}

	public final short getTotalVelocity() {
		return (short) (this.velocityX + this.drift);
	}

	public final short getClampedVelocityY() {
		if (this.velocityY > 6) {
			return 6;
		} else {
			return (short) (this.velocityY < -6 ? -6 : this.velocityY);
		}
	}

	public final void addVelocityY(short value) {
		this.velocityY += value;
	}

	public void stopVertical(short force) {
		this.velocityY = 0;
	}

	public void stopHorizontal() {
		this.velocityX = 0;
	}

	public boolean isAlive() {
		return this.life > 0;
	}

	public void hide() {
		this.animating = false;
		this.visible = false;
	}

	public void takeDamage(byte amount) {
	}

	public final void clearFrame() {
		this.frameIndex = this.loopFrame = this.frameCount = 0;
	}

	/**
	 * Restarts only for a different sequence or after the count ran out, so repeated calls with
	 * the same frame keep playing. A negative count moves further from zero on each decrement, so
	 * it loops without end.
	 */
	public final void setFrame(int frameIndex, int loopFrame, int frameCount) {
		if (frameIndex != this.frameIndex || this.frameCount == 0) {
			this.animation.visible = true;
			this.frameCount = frameCount;
			this.loopFrame = loopFrame;
			this.frameIndex = frameIndex;
			this.animation.resetPlayback();
		}
	}

	public final void advanceFrame() {
		if (this.frameCount != 0 && this.animation.visible) {
			// After frameCount full cycles, a loopFrame of -1 hides the animation; otherwise that
			// sequence takes over and loops.
			if (this.animation.isSequenceDone()) {
				--this.frameCount;
				if (this.frameCount == 0) {
					if (this.loopFrame == -1) {
						this.animation.visible = false;
						this.frameCount = 0;
					} else {
						this.setFrame(this.loopFrame, -1, -1);
					}
				}
			}

			this.animation.playSequence(this.frameIndex, true);
		}
	}

	public void advance(int time) {
		this.advanceFrame();
		// While flashing, visibility toggles on every call; when flashTimer reaches flashDuration
		// the sprite is shown and hittable again, or hidden if life is 0 or less.
		if (this.flashDuration > 0) {
			this.flashTimer += time;
			if (this.flashTimer >= this.flashDuration) {
				this.flashTimer = 0;
				this.flashDuration = 0;
				this.visible = true;
				this.hittable = true;
				if (!this.isAlive()) {
					this.visible = false;
					this.animating = false;
				}
			} else {
				this.visible = !this.visible;
			}
		}

		// Lifetime: with animTimer 2, animDuration 22 and time 1, the sprite hides 20 calls later.
		if (this.animDuration > 0) {
			this.animTimer += time;
			if (this.animTimer >= this.animDuration) {
				this.animDuration = 0;
				this.animTimer = 0;
				this.hide();
			}
		}

	}

	/**
	 * The anchor is the horizontal centre and the bottom edge, or the vertical centre with
	 * drawCentred. Sprites whose box is off the 240 by 320 screen are skipped.
	 */
	public void draw(Graphics graphics, int offsetX, int offsetY) {
		int drawX = offsetX + this.x + this.width / 2;
		int drawY = offsetY + this.y + this.height;
		// The test uses the bottom-edge y even for centred sprites, since drawY is moved only
		// afterwards.
		if (drawX + this.width >= 0 && drawX <= 240 && drawY + this.height >= 0 && drawY <= 320) {
			if (this.drawCentred) {
				drawY = offsetY + this.y + this.height / 2;
			}

			if (this.animation != null) {
				this.animation.draw(drawX, drawY, graphics);
			}

		}
	}
}
