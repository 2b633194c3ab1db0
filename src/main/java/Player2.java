/*
 * Player2 tracks one player's counters (health, tries, experience, score, life) and four
 * unlockable weapons, and turns input calls into velocity, facing and animation-frame changes on
 * the inherited Sprite state. The flags flipped, facingLeft, flying, holdingBomb and altMode,
 * together with activeWeapon and weaponLevel, decide which frame each call picks and whether it
 * acts at all. advance is the per-tick step: it drains health while flying, carries a held bomb,
 * fires the projectile when attackTimer runs out and, while the effect animation is on frame 1,
 * equips the weapon chosen by activateWeapon. shootProjectile uses projectile without a null
 * check, so attachProjectile must run before any attack timer expires.
 */
import javax.microedition.lcdui.Graphics;

public final class Player2 extends Sprite {

    /**
     * Kept between 0 and 5 by addHealth and loseHealth, and refilled to 5 by resetState; flying
     * and most weapon uses spend it.
     */
    public byte health;
    public byte tries;
    public byte experience;
    public int score;
    /**
     * Indexed by weapon number minus one, so weapons 1 to 4 map to entries 0 to 3.
     */
    public boolean[] unlocked;
    /**
     * 0 means no weapon; otherwise it holds a value that equipWeapon copied from selectedWeapon
     * after checking unlocked.
     */
    public byte activeWeapon;
    public byte selectedWeapon;
    public boolean onGround;
    public boolean ready;
    /**
     * Counts down in advance; attack sets it to 3.
     */
    public byte attackTimer;
    public boolean altMode;
    /**
     * Lets jumpLeft and jumpRight pass their ready check. setAltMode sets it; jump and
     * stopVertical clear it.
     */
    private boolean jumpQueued;
    public boolean holdingBomb;
    public short drift2;
    public Sprite fireEffect;
    public Sprite waterEffect;
    public Player bomb;
    public Animation effect;
    /**
     * Accumulates elapsed time while flying; each full 30 costs one health.
     */
    private byte ticks;
    /**
     * Equals the active weapon number (0 to 4) and indexes slotOffsets.
     */
    public byte weaponLevel;
    /**
     * Shift added to left-facing frame numbers for each weaponLevel. For example, weaponLevel 2
     * gives a left standing frame of 6 and a left walking frame of 7.
     */
    private byte[] slotOffsets = new byte[]{5, 7, 6, 6, 5};
    public Animation normalSprite;
    public Animation slot1Sprite;
    public Animation slot2Sprite;
    public Animation slot3Sprite;
    public Animation slot4Sprite;
    public Animation altSprite;
    public Chaser projectile;
    /**
     * Copied into the projectile's speed on each shot.
     */
    private short shotSpeed;
    /**
     * Distance from the player to where the projectile's limit is placed.
     */
    private short shotRange;
    private short spawnX;
    private short spawnY;
    public boolean armed;
    public byte extra;

    public Player2(Animation normalSprite, Animation slot1Sprite, Animation slot2Sprite, Animation slot3Sprite, Animation slot4Sprite) {
        super((byte) 6, (byte) 24);
        this.health = 5;
        this.tries = 3;
        this.experience = 0;
        this.score = 0;
        this.activeWeapon = 0;
        this.selectedWeapon = 0;
        this.weaponLevel = 0;
        this.extra = 0;
        // The array must exist before resetProgress runs, because resetProgress loops over it.
        this.unlocked = new boolean[4];
        this.normalSprite = normalSprite;
        this.slot1Sprite = slot1Sprite;
        this.slot2Sprite = slot2Sprite;
        this.slot3Sprite = slot3Sprite;
        this.slot4Sprite = slot4Sprite;
        super.animation = this.normalSprite;
        this.shotRange = 75;
        this.shotSpeed = 5;
        // resetProgress ends in resetState, which overwrites health, position and the animation
        // set above. Here projectile and fireEffect are still null, so their branches are skipped.
        this.resetProgress();
    }

    /**
     * Clears everything that resetState keeps: tries, experience, score and unlocks. It then
     * resets per-life state through resetState.
     */
    public final void resetProgress() {
        this.tries = 3;
        this.experience = 0;
        this.score = 0;

        for (int i = 0; i < this.unlocked.length; ++i) {
            this.unlocked[i] = false;
        }

        this.resetState();
    }

    /**
     * Every tenth call raises tries by one and resets experience; each call adds 30 to score.
     */
    public final void gainExperience() {
        // The pre-increment compares the new value, so experience runs 1 to 9 and wraps to 0 on
        // the tenth call, which is the call that also adds a try.
        if (++this.experience == 10) {
            ++this.tries;
            this.experience = 0;
        }

        this.score += 30;
    }

    /**
     * tries is not clamped here.
     */
    public final void addTry(byte amount) {
        this.tries += amount;
    }

    /**
     * Only the upper bound is applied. For example, health 4 plus 3 gives 7, which is cut to 5.
     */
    public final void addHealth(byte amount) {
        this.health += amount;
        if (this.health > 5) {
            this.health = 5;
        }

    }

    /**
     * Health never goes below 0. At 0 it steps to -1 and is set back to 0.
     */
    private void loseHealth() {
        --this.health;
        if (this.health < 0) {
            this.health = 0;
        }

    }

    /**
     * Horizontal speed always stops. Frames change only while flipped; in alt mode only weapons 2
     * and 4 have standing frames, and flying keeps the current frame.
     */
    public final void playStanding() {
        super.velocityX = 0;
        // Because useWeapon clears flipped while the bomb is held, a player holding the bomb keeps
        // the current frame.
        if (super.flipped) {
            if (this.altMode) {
                if (!super.facingLeft) {
                    if (this.activeWeapon == 2) {
                        super.setFrame(2, 2, -1);
                    } else {
                        if (this.activeWeapon != 4) {
                            return;
                        }

                        super.setFrame(0, 0, -1);
                    }

                } else {
                    if (this.activeWeapon == 2) {
                        super.setFrame(6, 6, -1);
                    } else {
                        if (this.activeWeapon != 4) {
                            return;
                        }

                        super.setFrame(4, 4, -1);
                    }

                }
            } else {
                if (!super.facingLeft) {
                    if (super.flying) {
                        return;
                    }

                    super.setFrame(0, 0, -1);
                } else {
                    if (super.flying) {
                        return;
                    }

                    // Left-facing frames are shifted by the weapon's offset. With weaponLevel 0
                    // this picks frame 5.
                    super.setFrame(this.slotOffsets[this.weaponLevel], 0, -1);
                }

            }
        }
    }

    public final void moveLeft() {
        // Movement happens only while flipped is set, so holding the bomb also freezes horizontal
        // speed.
        if (super.flipped) {
            super.velocityX = -5;
            // moveLeft always leaves facingLeft set and moveRight always clears it;
            // shootProjectile, throwBomb and the weapons pick a side from this flag.
            if (!super.facingLeft) {
                super.facingLeft = true;
            }

            if (this.altMode) {
                if (this.activeWeapon == 2) {
                    super.setFrame(7, 7, -1);
                } else {
                    if (this.activeWeapon != 4) {
                        return;
                    }

                    super.setFrame(5, 5, -1);
                }

            } else {
                if (super.flying) {
                    // Frame 11 is the left-facing flying frame, matching the one useWeapon picks
                    // when flight starts.
                    super.setFrame(11, 0, -1);
                } else {
                    // Only a ready player gets a walking frame; airborne players and those
                    // holding the bomb keep their current frame.
                    if (!this.isReady()) {
                        return;
                    }

                    // The walking frame is one past the standing frame. With weaponLevel 0 that is
                    // 1 + 5 = 6.
                    super.setFrame(1 + this.slotOffsets[this.weaponLevel], 0, -1);
                }

            }
        }
    }

    public final void moveRight() {
        if (super.flipped) {
            super.velocityX = 5;
            if (super.facingLeft) {
                super.facingLeft = false;
            }

            if (this.altMode) {
                if (this.activeWeapon == 2) {
                    super.setFrame(3, 3, -1);
                } else {
                    if (this.activeWeapon != 4) {
                        return;
                    }

                    super.setFrame(1, 1, -1);
                }

            } else {
                if (super.flying) {
                    // Right-facing frames use no offset. Flying uses frame 5 and walking uses
                    // frame 1.
                    super.setFrame(5, 0, -1);
                } else {
                    if (!this.isReady()) {
                        return;
                    }

                    super.setFrame(1, 0, -1);
                }

            }
        }
    }

    /**
     * While the bomb is held, attacking throws it; alt mode ignores attacks.
     */
    public final void attack() {
        if (this.holdingBomb) {
            this.throwBomb();
        } else {
            // Flying players can attack as well; only the second setFrame argument differs for
            // them.
            if (!this.altMode) {
                if (!super.facingLeft) {
                    if (!super.flying) {
                        super.setFrame(4, 0, 1);
                    } else {
                        super.setFrame(4, 5, 1);
                    }
                } else if (!super.flying) {
                    // For weaponLevel 2 (offset 6) this becomes setFrame(10, 6, 1).
                    super.setFrame(4 + this.slotOffsets[this.weaponLevel], this.slotOffsets[this.weaponLevel], 1);
                } else {
                    super.setFrame(4 + this.slotOffsets[this.weaponLevel], 11, 1);
                }

                // the projectile is fired once this timer runs out
                this.attackTimer = 3;
            }
        }
    }

    public final void setAltMode(boolean enabled) {
        this.altMode = enabled;
        // Switching mode in either direction treats the player as grounded and stops drift2.
        this.onGround = true;
        this.drift2 = 0;
        if (this.altMode) {
            super.velocityY = 0;
            super.drift = 0;
            super.velocityX = 0;
            // In alt mode jump skips the ready check anyway, so this flag matters only for
            // jumpLeft and jumpRight. It stays set until a jump or stopVertical clears it.
            this.jumpQueued = true;
            super.animation = this.altSprite;
            super.clearFrame();
            // Only weapons 2 and 4 have alt-mode frames. For any other weapon, no frame is chosen
            // after clearFrame.
            if (this.activeWeapon == 2) {
                if (super.facingLeft) {
                    super.setFrame(6, 6, -1);
                } else {
                    super.setFrame(2, 2, -1);
                }

                super.advanceFrame();
            } else {
                if (this.activeWeapon != 4) {
                    return;
                }

                if (super.facingLeft) {
                    super.setFrame(4, 4, -1);
                } else {
                    super.setFrame(0, 0, -1);
                }

                super.advanceFrame();
            }
        } else {
            // The alt sprite's playback is reset before the animation is swapped, so that it
            // starts fresh the next time alt mode begins.
            super.animation.resetPlayback();
            super.clearFrame();
            // Only weapons 2 and 4 put their own sprite back here, each with a facing-dependent
            // frame.
            if (this.activeWeapon == 2) {
                super.animation = this.slot2Sprite;
                super.clearFrame();
                if (!super.facingLeft) {
                    super.setFrame(2, 3, 1);
                } else {
                    super.setFrame(8, 9, 1);
                }

                super.advanceFrame();
            } else {
                if (this.activeWeapon != 4) {
                    return;
                }

                super.animation = this.slot4Sprite;
                super.clearFrame();
                if (!super.facingLeft) {
                    super.setFrame(2, 3, 1);
                } else {
                    super.setFrame(7, 8, 1);
                }

                super.advanceFrame();
            }
        }

    }

    /**
     * Ready means on the ground, not moving vertically, and not holding the bomb.
     */
    private boolean isReady() {
        return this.onGround && this.getClampedVelocityY() == 0 && !this.holdingBomb;
    }

    /**
     * Holding the bomb blocks every jump; alt mode jumps with no ready check.
     */
    public final void jump() {
        if (!this.holdingBomb) {
            if (this.altMode) {
                this.setVerticalSpeed((short) -12);
            } else {
                // jumpQueued grants one jump without the ready check and is cleared at once, so a
                // second jump in mid-air needs isReady.
                if (this.jumpQueued || this.isReady()) {
                    this.jumpQueued = false;
                    this.setVerticalSpeed((short) -12);
                    if (!super.facingLeft) {
                        super.setFrame(2, 3, 1);
                    } else {
                        // For example, left-facing with weaponLevel 3 (offset 6) this is
                        // setFrame(8, 9, 1).
                        super.setFrame(2 + this.slotOffsets[this.weaponLevel], 3 + this.slotOffsets[this.weaponLevel], 1);
                    }

                }
            }
        }
    }

    /**
     * Negative speeds move upward, as jump's -12 shows. Clearing onGround keeps isReady false
     * until stopVertical reports a landing.
     */
    public final void setVerticalSpeed(short speed) {
        super.velocityY = speed;
        this.onGround = false;
    }

    /**
     * The facing is set before jump so that jump picks the left-facing frames. Drift is assigned
     * afterwards and whenever the guard passes.
     */
    public final void jumpLeft() {
        if (this.isReady() || this.jumpQueued) {
            if (!super.facingLeft) {
                super.facingLeft = true;
            }

            this.jump();
            super.drift = -4;
        }
    }

    public final void jumpRight() {
        if (this.isReady() || this.jumpQueued) {
            if (super.facingLeft) {
                super.facingLeft = false;
            }

            this.jump();
            super.drift = 4;
        }
    }

    /**
     * A positive impact counts as a landing. Only the first landing after being airborne plays the
     * standing frame and zeroes drift2. A zero or negative impact only stops vertical speed and
     * leaves onGround as it was.
     */
    public final void stopVertical(short impact) {
        if (impact > 0) {
            if (!this.onGround) {
                this.playStanding();
                this.drift2 = 0;
            }

            this.onGround = true;
            super.drift = 0;
        }

        super.velocityY = 0;
        this.jumpQueued = false;
    }

    /**
     * Follows the sign of getTotalVelocity in two steps. When drift2 has the opposite sign, it is
     * first zeroed and then set to ±2 on the next call. For example, drift2 -2 with positive
     * velocity becomes 0, then 2. Flying players and a zero velocity leave it untouched.
     */
    public final void adjustDrift() {
        if (!super.flying) {
            if (this.getTotalVelocity() > 0) {
                if (this.drift2 < 0) {
                    this.drift2 = 0;
                } else {
                    this.drift2 = 2;
                }
            } else {
                if (this.getTotalVelocity() >= 0) {
                    return;
                }

                if (this.drift2 > 0) {
                    this.drift2 = 0;
                } else {
                    this.drift2 = -2;
                }
            }

        }
    }

    public final void takeHit() {
        this.takeDamage((byte) 1);
    }

    /**
     * Damage reduces the inherited life, not health. It also starts a 30-long flash and clears
     * hittable.
     */
    public final void takeDamage(byte damage) {
        super.flashDuration = 30;
        super.hittable = false;
        super.life -= damage;
    }

    /**
     * Restores one health, capped at 5 by addHealth, and sets animDuration back to the 75 that
     * resetState uses.
     */
    public final void hide() {
        this.addHealth((byte) 1);
        super.animDuration = 75;
    }

    public final void advance(int elapsed) {
        super.advance(elapsed);
        if (super.flying) {
            // while flying, one health point is used up every 30 ticks
            for (this.ticks = (byte) (this.ticks + elapsed); this.ticks >= 30; this.ticks = (byte) (this.ticks - 30)) {
                this.loseHealth();
            }

            // With health gone, flying ends and the standing frame returns.
            if (this.health <= 0) {
                super.flying = false;
                super.velocityY = 0;
                this.playStanding();
            }
        }

        // The bomb follows the player each call while it is held.
        if (this.holdingBomb) {
            if (super.facingLeft) {
                // While held, the bomb sits behind the player: at the right edge when facing left
                // and at the left edge when facing right. throwBomb later moves it to the front.
                this.bomb.x = (short) (super.x + super.width);
            } else {
                this.bomb.x = (short) (super.x - this.bomb.width);
            }

            this.bomb.y = super.y;
        }

        // The timer only counts down while positive. After attack sets it to 3, the third advance
        // call brings it to 0 and fires the shot.
        if (this.attackTimer > 0 && --this.attackTimer == 0) {
            this.shootProjectile();
        }

        if (this.effect != null) {
            // The effect hides itself when its sequence completes, which stops both further
            // playback and equip attempts.
            if (this.effect.isSequenceDone()) {
                this.effect.visible = false;
            }

            if (this.effect.visible) {
                // equipWeapon returns false once activeWeapon equals selectedWeapon, so calling it
                // on every tick spent on frame 1 swaps the weapon only once.
                if (this.effect.currentFrame == 1) {
                    this.equipWeapon();
                }

                this.effect.playSequence(0, true);
            }
        }

    }

    /**
     * Weapon numbers run from 1 to 4. Any other value indexes outside unlocked and throws.
     * Collecting an already unlocked weapon adds 2000 to score instead.
     */
    public final void collectWeapon(int weapon) {
        if (this.unlocked[weapon - 1]) {
            this.score += 2000;
        } else {
            this.unlocked[weapon - 1] = true;
        }

    }

    /**
     * Only chooses the weapon and starts the effect animation; the actual swap happens later, when
     * advance sees effect frame 1. Without an effect, no weapon is ever equipped this way.
     */
    public final void activateWeapon() {
        if (!this.altMode) {
            this.selectNextWeapon();
            // Short-circuit order matters. When selectedWeapon and activeWeapon are both 0, the
            // lookup at index -1 is never reached.
            if (this.selectedWeapon != this.activeWeapon && this.unlocked[this.selectedWeapon - 1] && this.effect != null) {
                this.effect.visible = true;
                this.effect.resetPlayback();
                this.effect.playSequence(0, true);
            }

        }
    }

    /**
     * Cycles through 1 to 4 starting after the current slot. With nothing unlocked or the bomb
     * held, selectedWeapon stays unchanged; the only unlocked weapon can be picked again.
     */
    public final void selectNextWeapon() {
        if (!this.holdingBomb) {
            int slot;
            // For example, with selectedWeapon 3 and only weapon 1 unlocked, the search starts at
            // slot 4. It fails there, reaches 5, and then wraps to pick 1.
            if ((slot = this.selectedWeapon + 1) > 4) {
                slot = 1;
            }

            while (slot < 5) {
                if (this.unlocked[slot - 1]) {
                    this.selectedWeapon = (byte) slot;
                    return;
                }

                ++slot;
            }

            // wrap around to the first slots
            for (int wrapped = 1; wrapped < slot; ++wrapped) {
                if (this.unlocked[wrapped - 1]) {
                    this.selectedWeapon = (byte) wrapped;
                    return;
                }
            }
        }

    }

    /**
     * Swaps to the selected weapon only if it differs from the active one and is unlocked. Every
     * case ends flight, so equipping ends weapon 3's flying.
     */
    private boolean equipWeapon() {
        if (this.selectedWeapon != this.activeWeapon && this.unlocked[this.selectedWeapon - 1]) {
            super.animation.resetPlayback();
            super.clearFrame();
            switch (this.selectedWeapon) {
                case 1:
                    super.animation = this.slot1Sprite;
                    this.weaponLevel = 1;
                    super.flying = false;
                    break;
                case 2:
                    this.weaponLevel = 2;
                    super.animation = this.slot2Sprite;
                    super.flying = false;
                    break;
                case 3:
                    this.weaponLevel = 3;
                    super.animation = this.slot3Sprite;
                    super.flying = false;
                    break;
                case 4:
                    this.weaponLevel = 4;
                    super.animation = this.slot4Sprite;
                    this.drift2 = 0;
                    super.flying = false;
            }

            // playStanding runs after the new sprite and weaponLevel are set, so the left-facing
            // offset matches the new weapon.
            this.playStanding();
            super.advanceFrame();
            this.activeWeapon = this.selectedWeapon;
            // Restores flipped so that movement and standing frames work again under the new
            // weapon.
            super.flipped = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each use costs one health and needs health above 0; weapon 3 costs health only when flight
     * starts.
     */
    public final void useWeapon() {
        if (!this.altMode) {
            if (this.activeWeapon == 0) {
                return;
            }

            // A held bomb is thrown rather than firing a weapon, whichever weapon is active.
            if (this.holdingBomb) {
                this.throwBomb();
            } else if (this.unlocked[this.activeWeapon - 1] && this.health > 0) {
                switch (this.activeWeapon) {
                    case 1:
                        // A bomb still animating cannot be launched again.
                        if (this.bomb != null && !this.holdingBomb && !this.bomb.animating) {
                            if (super.facingLeft) {
                                this.bomb.x = (short) (super.x + super.width);
                            } else {
                                this.bomb.x = (short) (super.x - this.bomb.width);
                            }

                            this.bomb.y = super.y;
                            this.bomb.animating = true;
                            this.bomb.visible = true;
                            this.bomb.resetTimer();
                            this.loseHealth();
                            super.flipped = false;
                            this.holdingBomb = true;
                            if (!super.facingLeft) {
                                super.setFrame(5, 0, -1);
                            } else {
                                super.setFrame(12, 7, -1);
                            }

                            return;
                        }

                        return;
                    case 3:
                        // Weapon 3 toggles flight. Only starting it costs health; stopping returns
                        // before the shared loseHealth below.
                        if (!super.flying) {
                            super.flying = true;
                            super.setFrame(!super.facingLeft ? 5 : 11, 0, -1);
                            super.velocityX = 0;
                            super.velocityY = 0;
                            super.drift = 0;
                            this.loseHealth();
                            this.drift2 = 0;
                            return;
                        }

                        super.flying = false;
                        this.playStanding();
                        return;
                    case 2:
                        if (this.fireEffect != null) {
                            this.fireEffect.animTimer = 0;
                            // The fire effect goes in front of the player: to the left of x when
                            // facing left, past the right edge otherwise. It is drawn 8 above the
                            // player's y.
                            if (super.facingLeft) {
                                this.fireEffect.x = (short) (super.x - this.fireEffect.width);
                                this.fireEffect.facingLeft = true;
                                super.setFrame(5 + this.slotOffsets[this.weaponLevel], this.slotOffsets[this.weaponLevel], 5);
                                this.fireEffect.setFrame(1, -1, 2);
                            } else {
                                this.fireEffect.x = (short) (super.x + super.width);
                                this.fireEffect.facingLeft = false;
                                super.setFrame(5, 0, 5);
                                this.fireEffect.setFrame(0, -1, 2);
                            }

                            this.fireEffect.animation.resetPlayback();
                            this.fireEffect.y = (short) (super.y - 8);
                            this.fireEffect.animating = true;
                            this.fireEffect.visible = true;
                            this.fireEffect.animDuration = 12;
                            break;
                        }

                        return;
                    case 4:
                        if (this.waterEffect != null) {
                            this.waterEffect.animTimer = 0;
                            // Placed like the fire effect, but 20 above the player's y and with a
                            // longer duration of 14.
                            if (super.facingLeft) {
                                super.setFrame(4 + this.slotOffsets[this.weaponLevel], this.slotOffsets[this.weaponLevel], 1);
                                this.waterEffect.x = (short) (super.x - this.waterEffect.width);
                            } else {
                                super.setFrame(4, 0, 1);
                                this.waterEffect.x = (short) (super.x + super.width);
                            }

                            this.waterEffect.animation.resetPlayback();
                            this.waterEffect.y = (short) (super.y - 20);
                            this.waterEffect.setFrame(0, -1, 2);
                            this.waterEffect.animating = true;
                            this.waterEffect.visible = true;
                            this.waterEffect.animDuration = 14;
                            break;
                        }

                        return;
                    default:
                        return;
                }

                // Reached only by weapons 2 and 4; the other cases return first. When the needed
                // effect is missing, no health is lost.
                this.loseHealth();
            }
        }
    }

    /**
     * Places the bomb in front of the facing side and launches it with horizontal speed ±4 and
     * upward speed -8.
     */
    public final void throwBomb() {
        if (super.facingLeft) {
            this.bomb.x = (short) (super.x - this.bomb.width);
            this.bomb.velocityX = -4;
        } else {
            this.bomb.x = (short) (super.x + super.width);
            this.bomb.velocityX = 4;
        }

        this.bomb.velocityY = -8;
        // flipped must be set again for playStanding, moveLeft and moveRight to act; taking up the
        // bomb cleared it.
        super.flipped = true;
        this.holdingBomb = false;
        super.setFrame(!super.facingLeft ? 6 : 13, !super.facingLeft ? 0 : 7, 2);
    }

    /**
     * Links both ways, so the projectile's target is this player.
     */
    public final void attachProjectile(Chaser chaser) {
        this.projectile = chaser;
        chaser.target = this;
    }

    private void shootProjectile() {
        this.projectile.visible = true;
        this.projectile.launched = true;
        if (super.facingLeft) {
            this.projectile.x = (short) (super.x - this.projectile.width);
            this.projectile.y = (short) (super.y + 10);
            this.projectile.speed = this.shotSpeed;
            // A leftward shot's limit is shotRange before the player's x. For example, x 100 gives
            // 25.
            this.projectile.limit = (short) (super.x - this.shotRange);
            this.projectile.facingLeft = true;
            this.projectile.velocityX = (short) (-this.projectile.speed);
            this.projectile.setFrame(1, 1, -1);
        } else {
            this.projectile.x = (short) (super.x + super.width);
            this.projectile.y = (short) (super.y + 10);
            this.projectile.speed = this.shotSpeed;
            // A rightward shot's limit is measured from the player's far edge and also adds the
            // projectile's own width.
            this.projectile.limit = (short) (super.x + super.width + this.shotRange + this.projectile.width);
            this.projectile.facingLeft = false;
            this.projectile.velocityX = this.projectile.speed;
            this.projectile.setFrame(0, 0, -1);
        }

        // resetState is where ready is set back to true.
        this.ready = false;
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY) {
        super.draw(graphics, offsetX, offsetY);
        if (this.effect != null) {
            // Passes the player's midpoint, shifted by the drawing offsets, as the effect's
            // position.
            this.effect.draw(offsetX + super.x + super.width / 2, offsetY + super.y + super.height / 2, graphics);
        }

    }

    /**
     * The stored spawn point is used by returnToSpawn and resetState.
     */
    public final void setSpawn(short spawnX, short spawnY) {
        this.spawnX = spawnX;
        this.spawnY = spawnY;
    }

    public final void returnToSpawn() {
        super.x = this.spawnX;
        super.y = this.spawnY;
    }

    /**
     * Resets one life's state while keeping score, tries, experience and unlocks. Life goes back
     * to 3 and health to 5.
     */
    public final void resetState() {
        if (this.projectile != null) {
            this.projectile.reset();
        }

        super.life = 3;
        this.health = 5;
        super.x = this.spawnX;
        super.y = this.spawnY;
        super.hittable = true;
        this.ready = true;
        this.attackTimer = 0;
        super.visible = true;
        super.flying = false;
        super.flipped = true;
        this.onGround = true;
        this.altMode = false;
        this.jumpQueued = false;
        this.holdingBomb = false;
        super.facingLeft = false;
        this.drift2 = 0;
        // Runs after flipped, altMode, flying and facingLeft are set, so it takes the right-facing
        // standing branch (frame 0) and zeroes horizontal speed.
        this.playStanding();
        super.velocityY = 0;
        super.animDuration = 75;
        this.ticks = 0;
        this.activeWeapon = 0;
        this.selectedWeapon = 0;
        // The normal sprite and weaponLevel 0 are restored after playStanding. Any frame chosen
        // above therefore applies to whatever animation was current at that moment.
        super.animation = this.normalSprite;
        this.weaponLevel = 0;
        this.armed = false;
        if (this.fireEffect != null) {
            this.fireEffect.animTimer = 0;
            this.fireEffect.animating = false;
            this.fireEffect.visible = false;
        }

    }

}
