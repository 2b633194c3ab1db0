/*
 * Runs a boss that perches at four fixed spots and moves through timed states on each update: idle
 * at a perch, a shaking wind-up, a horizontal dash to the perch across, and an attack that
 * launches the claw, spit or blast sprites it holds. takeDamage lowers life and sets attackType to
 * 2 or 5 by life range, which shifts the pose frame numbers and decides which projectiles
 * fireAttack releases. Once life is gone, a hit effect replays at random spots over the body;
 * advance counts its finished cycles and then calls stun. update does nothing until target is set.
 */
import javax.microedition.lcdui.Graphics;

public final class BossSprite extends Sprite {
    public Sprite clawSprite;
    public Sprite spitSprite;
    public Sprite blastSprite;
    /**
     * Left-side perches (0 and 2) use frame numbers this much higher than the right-side ones.
     */
    private int frameOffset = 8;
    public Player2 target;
    /**
     * 0 at first; takeDamage sets 2 for life 15 to 20 and 5 for life 6 to 14, and it is added to
     * the idle frame number.
     */
    private byte attackType = 0;
    /**
     * Counts down once per update and is refilled to 100 on reaching 0; the states act when it
     * hits set values.
     */
    public int timer = 0;
    /**
     * x,y of perches 0 to 3: even indexes are on the left at x 4, odd ones on the right at x 200,
     * and 0 and 1 form the upper row.
     */
    private final short[][] positions = {{4, 60}, {200, 60}, {4, 140}, {200, 140}};
    private int positionIndex;
    private BoundedRandom random;
    public Animation hitEffect;
    /**
     * 0 idle at a perch, 1 shaking wind-up, 2 dash, 5 attack.
     */
    public int state;
    /**
     * Offset applied on the next shake step; it alternates between a fresh random value and its
     * negation.
     */
    public int shakeX = 0;
    public int shakeY = 0;
    public boolean directionFlag = false;
    /**
     * Finished hit-effect cycles since life ran out.
     */
    public int hitCount = 0;
    /**
     * Random spot of the hit effect within the body, set by startHitEffect.
     */
    private int offsetX;
    private int offsetY;

    public BossSprite(Animation animation, Sprite claw, Sprite spit, Sprite blast) {
        super((byte) 56, (byte) 48);
        this.animation = animation;
        this.clawSprite = claw;
        this.spitSprite = spit;
        this.blastSprite = blast;
        this.random = new BoundedRandom();
        // reset touches the claw, spit and blast sprites, so they must be non-null here.
        this.reset();
    }

    public final void reset() {
        this.life = 15;
        this.width = 56;
        this.height = 48;
        this.drawCentred = true;
        this.attackType = 0;
        // Starts at the lower right perch, facing left.
        this.positionIndex = 3;
        this.x = positions[this.positionIndex][0];
        this.y = positions[this.positionIndex][1];
        this.hittable = true;
        this.visible = true;
        this.animating = true;
        this.flying = true;
        this.flipped = true;
        this.facingLeft = true;
        this.velocityY = 0;
        this.timer = 100;
        this.setPoseForPosition();
        this.clawSprite.visible = false;
        this.spitSprite.visible = false;
        this.blastSprite.visible = false;
        this.clawSprite.animating = false;
        this.spitSprite.animating = false;
        this.blastSprite.animating = false;
        this.hitCount = 0;
        if (this.hitEffect != null) {
            this.hitEffect.visible = false;
        }

        this.state = 0;
    }

    public final void update() {
        if (this.target == null) {
            return;
        }

        // State logic runs only while the timer is positive, after the timer has been decremented.
        if (this.timer > 0) {
            --this.timer;
            if (this.state == 1) {
                // At attackType 2 the wind-up is dropped at once and the boss jumps to a random
                // perch.
                if (this.attackType == 2) {
                    this.state = 0;
                    this.setPoseForPosition();
                    this.pickNewPosition();
                    return;
                }

                // Each offset is undone by its negation on the next call, so the body jitters
                // around its start spot; fresh offsets lie in -8 to 7.
                this.x += this.shakeX;
                this.y += this.shakeY;
                if (this.directionFlag) {
                    this.shakeX = Math.abs(this.random.nextInt() % 16) - 8;
                    this.shakeY = Math.abs(this.random.nextInt() % 16) - 8;
                    this.directionFlag = false;
                } else {
                    this.shakeX = -this.shakeX;
                    this.shakeY = -this.shakeY;
                    this.directionFlag = true;
                }

                // After 80 ticks of shaking the dash starts, with frame 9 on the left and frame 1
                // on the right.
                if (this.timer == 1) {
                    this.state = 2;
                    if (this.positionIndex != 1 && this.positionIndex != 3) {
                        super.setFrame(9, 9, -1);
                    } else {
                        super.setFrame(1, 1, -1);
                    }
                }
            } else if (this.state == 2) {
                boolean arrived = false;
                // Left perches dash to the next index and right ones to the previous, staying on
                // the same row: 0 to 1, 2 to 3, 1 to 0, 3 to 2.
                int nextIndex = this.positionIndex != 3 && this.positionIndex != 1 ? this.positionIndex + 1 : this.positionIndex - 1;
                if (this.positionIndex != 3 && this.positionIndex != 1) {
                    // At 20 px per update, starting from x 4 the x reaches 204 after ten steps and
                    // is clamped to 200.
                    this.x += 20;
                    if (this.x >= this.positions[nextIndex][0]) {
                        this.x = this.positions[nextIndex][0];
                        arrived = true;
                    }
                } else {
                    this.x -= 20;
                    if (this.x <= this.positions[nextIndex][0]) {
                        this.x = this.positions[nextIndex][0];
                        arrived = true;
                    }
                }

                // Reaching the perch only ends the dash; pickNewPosition then moves the boss to a
                // random perch in the same call.
                if (arrived) {
                    this.state = 0;
                    this.setPoseForPosition();
                    this.positionIndex = nextIndex;
                    this.pickNewPosition();
                }
            } else if (this.state == 0) {
                // Within 100 px of the target horizontally, the boss winds up at attackType 0 and
                // attacks at once otherwise.
                if (Math.abs(this.x - this.target.x) <= 100) {
                    if (this.attackType == 0) {
                        this.state = 1;
                        this.timer = 80;
                        if (this.positionIndex != 1 && this.positionIndex != 3) {
                            super.setFrame(9, 9, -1);
                        } else {
                            super.setFrame(1, 1, -1);
                        }
                    } else {
                        this.timer = 25;
                        this.state = 5;
                        // Below full life the attack comes from beside the target; at full life it
                        // stays in state 5 but from a random perch with a 100-tick wait.
                        if (this.life < 15) {
                            this.moveBehindTarget();
                        } else {
                            this.pickNewPosition();
                            this.timer = 100;
                        }
                    }
                } else if (this.timer == 70) {
                    if (this.attackType != 0 && Math.abs(this.random.nextInt() % 5) < 2) {
                        this.timer = 25;
                        this.state = 5;
                        if (this.life < 15) {
                            this.moveBehindTarget();
                        }
                    }
                } else if (this.timer == 1) {
                    if (this.attackType == 0) {
                        this.state = 1;
                        this.timer = 80;
                        if (this.positionIndex != 1 && this.positionIndex != 3) {
                            super.setFrame(9, 9, -1);
                        } else {
                            super.setFrame(1, 1, -1);
                        }
                    } else {
                        this.pickNewPosition();
                        this.timer = 100;
                    }
                }
            } else if (this.state == 5) {
                // The projectile fires 10 ticks before the state ends; at 1 the boss returns to
                // its perch, whose index moveBehindTarget left unchanged.
                if (this.timer == 10) {
                    this.fireAttack();
                }

                if (this.timer == 1) {
                    this.x = this.positions[this.positionIndex][0];
                    this.y = this.positions[this.positionIndex][1];
                    this.state = 0;
                    this.setPoseForPosition();
                    this.timer = 100;
                }
            }
        }

        // A state that hit 0 keeps running with 100 fresh ticks.
        if (this.timer == 0) {
            this.timer = 100;
        }

    }

    private void fireAttack() {
        // Attack poses play once and then fall back to the second frame given; type 5 uses its own
        // frames, and left perches use numbers 8 higher.
        if (this.attackType != 5) {
            if (this.positionIndex != 1 && this.positionIndex != 3) {
                super.setFrame(11, 10, 1);
            } else {
                super.setFrame(3, 2, 1);
            }
        } else if (this.positionIndex != 1 && this.positionIndex != 3) {
            super.setFrame(14, 13, 1);
        } else {
            super.setFrame(6, 5, 1);
        }

        // attackType 2 launches the claw or the spit, 5 launches both of those or the blast, and 0
        // launches nothing.
        switch(this.attackType) {
            case 2:
                switch(this.random.nextInt(2)) {
                    case 0:
                        this.setupClaw();
                        break;
                    case 1:
                        this.setupSpit();
                        break;
                }
                break;
            case 5:
                switch(this.random.nextInt(2)) {
                    case 0:
                        this.setupClaw();
                        this.setupSpit();
                        break;
                    case 1:
                        this.setupBlast();
                        break;
                }
        }

    }

    private void setupClaw() {
        this.clawSprite.animating = true;
        this.clawSprite.visible = true;
        // Sprite.advance hides the claw when animTimer reaches animDuration, so starting at 2 of
        // 22 gives 20 calls of flight when each call adds 1. It starts at the boss's x, 23 px
        // below its y, with velocityX 2 from the left perches and -2 from the right.
        this.clawSprite.animTimer = 2;
        if (this.positionIndex != 1 && this.positionIndex != 3) {
            if (this.positionIndex == 0 || this.positionIndex == 2) {
                this.clawSprite.x = this.x;
                this.clawSprite.y = (short)(this.y + 23);
                this.clawSprite.setFrame(3, 14, 4);
            }
        } else {
            this.clawSprite.x = this.x;
            this.clawSprite.y = (short)(this.y + 23);
            this.clawSprite.setFrame(3, 4, 4);
        }

        this.clawSprite.animation.resetPlayback();
        this.clawSprite.animDuration = 22;
        if (this.positionIndex != 1 && this.positionIndex != 3) {
            this.clawSprite.velocityX = 2;
        } else {
            this.clawSprite.velocityX = -2;
        }

    }

    private void setupSpit() {
        this.spitSprite.animating = true;
        this.spitSprite.visible = true;
        this.spitSprite.animTimer = 2;
        if (this.positionIndex != 1 && this.positionIndex != 3) {
            if (this.positionIndex == 0 || this.positionIndex == 2) {
                // From a left perch the spit leaves at the boss's right edge with velocityX 5;
                // from a right perch it starts at the boss's x and y with -5.
                this.spitSprite.x = (short)(this.x + this.width);
                this.spitSprite.y = (short)(this.y + 23);
                this.spitSprite.setFrame(16, 16, -1);
                this.spitSprite.velocityX = 5;
            }
        } else {
            this.spitSprite.x = this.x;
            this.spitSprite.y = this.y;
            this.spitSprite.setFrame(5, 5, -1);
            this.spitSprite.velocityX = -5;
        }

        // When the random value is even, spit from the upper perches gets velocityY 2 and spit
        // from the lower ones gets -2; otherwise it travels flat.
        if (Math.abs(this.random.nextInt() % 2) == 0) {
            if (this.positionIndex != 0 && this.positionIndex != 1) {
                if (this.positionIndex == 2 || this.positionIndex == 3) {
                    this.spitSprite.velocityY = -2;
                }
            } else {
                this.spitSprite.velocityY = 2;
            }
        } else {
            this.spitSprite.velocityY = 0;
        }

        this.spitSprite.animation.resetPlayback();
        this.spitSprite.animDuration = 35;
    }

    private void setupBlast() {
        this.blastSprite.animating = true;
        this.blastSprite.visible = true;
        this.blastSprite.animTimer = 0;
        if (this.positionIndex != 1 && this.positionIndex != 3) {
            if (this.positionIndex == 0 || this.positionIndex == 2) {
                // The blast sits 15 px right of the boss's horizontal centre on left perches, or
                // 15 px left of its x on right perches, and 7 px below its vertical centre.
                this.blastSprite.x = (short)(this.x + this.width / 2 + 15);
                this.blastSprite.y = (short)(this.y + this.height / 2 + 7);
                // Frame 17 or 6 plays once with no loop frame, and then the animation hides.
                this.blastSprite.setFrame(17, -1, 1);
            }
        } else {
            this.blastSprite.x = (short)(this.x - 15);
            this.blastSprite.y = (short)(this.y + this.height / 2 + 7);
            this.blastSprite.setFrame(6, -1, 1);
        }

        this.blastSprite.animation.resetPlayback();
        // Steps the animation once so its first frame is ready immediately; the blast lasts 5 time
        // units.
        this.blastSprite.advanceFrame();
        this.blastSprite.animDuration = 5;
    }

    private void moveBehindTarget() {
        // From a left perch the boss appears 60 px left of the target, from a right perch 20 px to
        // its right, and 40 px above it in both cases.
        if (this.positionIndex != 1 && this.positionIndex != 3) {
            this.x = (short)(this.target.x - 60);
        } else {
            this.x = (short)(this.target.x + 20);
        }

        this.y = (short)(this.target.y - 40);
    }

    private void pickNewPosition() {
        // The random index must lie within positions for the lookups below.
        this.positionIndex = this.random.nextInt(this.positions.length);
        this.x = this.positions[this.positionIndex][0];
        this.y = this.positions[this.positionIndex][1];
        this.setPoseForPosition();
    }

    private void setPoseForPosition() {
        // Idle pose: frame attackType (plus 8 on the left) with count -1, so it keeps looping.
        this.velocityX = 0;
        switch(this.positionIndex) {
            case 0:
                super.setFrame(frameOffset + this.attackType, this.attackType + frameOffset, -1);
                break;
            case 1:
                super.setFrame(this.attackType, this.attackType, -1);
                break;
            case 2:
                super.setFrame(this.attackType + this.frameOffset, this.attackType + this.frameOffset, -1);
                break;
            case 3:
                super.setFrame(this.attackType, this.attackType, -1);
        }

    }

    /**
     * Frame 4 (12 on the left) plays once, then the idle frame for the current attackType.
     */
    private void setAttackPose() {
        switch(this.positionIndex) {
            case 0:
                super.setFrame(4 + frameOffset, this.attackType + frameOffset, 1);
                break;
            case 1:
                super.setFrame(4, this.attackType, 1);
                break;
            case 2:
                super.setFrame(4 + this.frameOffset, this.attackType + this.frameOffset, 1);
                break;
            case 3:
                super.setFrame(4, this.attackType, 1);
        }

    }

    public final void takeDamage(byte amount) {
        // Sprite.advance flashes the body for 30 time units and then makes it hittable again.
        this.flashDuration = 30;
        this.hittable = false;
        this.life -= amount;
        // Branches by remaining life: above 20, 15 to 20, 6 to 14, 1 to 4, and 0 or less; a life
        // of exactly 5 gets only the flash.
        if (this.life > 20) {
            if (this.state == 0) {
                this.state = 1;
                this.timer = 80;
                if (this.positionIndex != 1 && this.positionIndex != 3) {
                    super.setFrame(9, 9, -1);
                } else {
                    super.setFrame(1, 1, -1);
                }

                return;
            }
        } else if (this.life >= 15 || this.life <= 5) {
            if (this.life < 15 || this.life > 20) {
                // Three of the five residues mod 5 start an attack unless one is already under
                // way; otherwise the boss changes perch.
                if (this.life > 0 && this.life < 5) {
                    if (Math.abs(this.random.nextInt() % 5) < 3 && this.state != 5) {
                        this.timer = 25;
                        this.state = 5;
                    } else {
                        this.pickNewPosition();
                        this.timer = 100;
                    }
                } else if (this.life <= 0) {
                    // With the flash cancelled the body is never made hittable again, and the hit
                    // effect starts looping if one is attached.
                    hittable = false;
                    flashDuration = 0;
                    if (hitEffect != null)
                    startHitEffect();
                }
            } else {
                if (this.attackType != 2) {
                    this.attackType = 2;
                    this.setPoseForPosition();
                }

                if (Math.abs(this.random.nextInt() % 5) < 3 && this.state != 5) {
                    this.timer = 25;
                    this.state = 5;
                }
            }
        } else {
            // Entering attackType 5 also plays the attack pose once before the new idle loop.
            if (this.attackType != 5) {
                this.attackType = 5;
                this.setPoseForPosition();
                this.setAttackPose();
            }

            // Four of the five residues mod 5 start an attack here.
            if (Math.abs(this.random.nextInt() % 5) < 4 && this.state != 5) {
                this.timer = 25;
                this.state = 5;
            }
        }

    }

    /**
     * Shrinks the box to 24 by 24, stops flying and anchors at the bottom edge, then shows frame 7
     * (15 on the left) as a lasting pose.
     */
    private void stun() {
        this.hittable = false;
        this.flying = false;
        this.flashDuration = 0;
        this.width = 24;
        this.height = 24;
        this.drawCentred = false;
        if (hitEffect != null) hitEffect.visible = false;
        if (this.positionIndex == 1 || this.positionIndex == 3) {
            this.velocityX = 0;
            super.setFrame(7, 7, -1);
        } else if (this.positionIndex == 0 || this.positionIndex == 2) {
            this.velocityX = 0;
            super.setFrame(7 + this.frameOffset, 7 + this.frameOffset, -1);
        }
    }

   private void startHitEffect() {
	   if (hitEffect != null) {
           // The effect is drawn at the body's position plus these offsets.
           this.offsetX = this.random.nextInt(this.width);//random effect position
           this.offsetY = this.random.nextInt(this.height);//random effect position
           hitEffect.visible = true;
           hitEffect.resetPlayback();
       }
   }
	
    public final void advance(int time) {
        super.advance(time);
        // This check runs before the effect steps, so the stun lands one call after the third
        // cycle ends; stun hides the effect, so counting stops.
        if (hitCount > 2)// stunned after three finished hit-effect cycles
        {          
          hitCount = 0;
          stun();
          return;
        }
       if ( hitEffect != null && hitEffect.visible )
       {      
            if (hitEffect.isSequenceDone())// count the cycle and restart the effect at a new spot
            {
                // isSequenceDone holds for one call per cycle, so each cycle is counted once.
                hitCount++;   
              startHitEffect();
            }
            // The sequence stays 0, so playSequence never resets playback here; startHitEffect
            // does that at each new spot.
            hitEffect.playSequence(0, true);
       }
    }
    public final void draw(Graphics graphics, int offsetX, int offsetY) {
     super.draw(graphics, offsetX, offsetY);
       // Drawn after the body, so the effect appears on top.
       if ( hitEffect != null && hitEffect.visible )
       hitEffect.draw(offsetX + x + this.offsetX, offsetY + y + this.offsetY, graphics);
    }
}
