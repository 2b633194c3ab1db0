/**
 * A Sprite that moves on its own velocities until it crosses a horizontal limit, then homes on a
 * target sprite. Each advance moves it and snaps it onto limit the first time it crosses. After
 * that it calls adjustToTarget to turn each velocity component toward the target. reset stops it,
 * hides it and takes it out of the homing phase.
 */
public final class Chaser extends Sprite {
    public short limit;
    public boolean atLimit;
    public boolean active;
    public short speed;
    public Sprite target;
    public boolean enabled;
    public boolean launched;

    public Chaser(final Animation animation) {
        super((byte)18, (byte)9);
        this.animation = animation;
        this.speed = 4;
    }

    /**
     * This also zeroes speed, so a reused Chaser needs speed set again before homing can move it.
     */
    public final void reset() {
        this.speed = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.launched = false;
        this.visible = false;
        this.atLimit = false;
    }

    private void adjustToTarget() {
        // An inactive Chaser is reset here, which clears atLimit, so the steering below is
        // skipped.
        if (!this.active) {
            this.reset();
        }
        if (this.atLimit) {
            if (this.target.x < this.x) {
                this.velocityX = (short)(-this.speed);
            }
            else if (this.target.x > this.x) {
                this.velocityX = this.speed;
            }
            // This aims at target.y + 10. For example, target (50, 30), chaser (60, 45) and speed
            // 4 give velocityX -4 and velocityY -4. Equal coordinates leave that velocity
            // component unchanged.
            if (this.target.y + 10 < this.y) {
                this.velocityY = (short)(-this.speed);
                return;
            }
            if (this.target.y + 10 > this.y) {
                this.velocityY = this.speed;
            }
        }
    }

    public final void advance(final int n) {
        this.x += this.getTotalVelocity() * n;
        this.y += this.getClampedVelocityY() * n;
        // Chasers facing left stop once x drops below limit, and the others once their right edge
        // passes it. Either way they are snapped onto limit.
        if (!this.atLimit) {
            if (this.facingLeft) {
                if (this.x < this.limit) {
                    this.x = this.limit;
                    this.atLimit = true;
                }
            }
            else if (this.x + this.width > this.limit) {
                this.x = (short)(this.limit - this.width);
                this.atLimit = true;
            }
        }
        else {
            this.adjustToTarget();
        }
        super.advance(n);
    }
}
