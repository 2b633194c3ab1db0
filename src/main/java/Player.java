/*
 * ============================================================================
 * 
 * CLASS Player.java
 * 
 * ----------------------------------------------------------------------------
 * 
 * The bomb (weapon 1) that the player carries and throws; it explodes into its blast.
 * 
 * ============================================================================
 */
public final class Player extends Sprite
{
    // --- PUBLIC ---
    public Sprite         blast;
    public Player2        owner;

    // --- ROUTINES ---
    // --------------------------------------------------------------------
    // Player()
    // --------------------------------------------------------------------
    /**
     * 
     * @param animation
     */
    public Player(Animation animation)
    {
        // Both sizes are passed as bytes, so each must lie within -128 to 127.
        super((byte) 14, (byte) 14);
        this.animation = animation;

        this.animation.playSequence(0, true);
    }

    // --------------------------------------------------------------------
    // resetTimer()
    // --------------------------------------------------------------------
    public final void resetTimer ()
    {
        this.animDuration = 30;
    }

    // --------------------------------------------------------------------
    // stopVertical()
    // --------------------------------------------------------------------
    /**
     * Stops the vertical motion; a positive value also stops the horizontal
     * motion.
     */
    public final void stopVertical (short force)
    {      
        if (force > 0)
        {
            this.velocityX = 0;
        } // end if
        
        this.velocityY = 0;
    } // end method stopVertical

    // --------------------------------------------------------------------
    // hide()
    // --------------------------------------------------------------------
    public final void hide()
    {
        // Hiding explodes the bomb, so it also shows the blast and re-enables the owner.
        explode();
    }

    // --------------------------------------------------------------------
    // explode()
    // --------------------------------------------------------------------
    public final void explode()
    {
        this.animating = false;
        this.visible = false;
        this.animTimer = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.animDuration = 0;

        // blast may be null, but owner may not; explode throws a NullPointerException when owner
        // is unset.
        if (this.blast != null)
        {
            blast.animTimer = 0;
            // The blast appears 11 pixels left of and above this sprite, e.g. (100, 60) gives (89,
            // 49). x and y are never cleared here, so the last position is used.
            blast.x = (short) (this.x - 11);
            blast.y = (short) (this.y - 11);
            blast.animating = true;
            blast.visible = true;
            blast.animDuration = 9;
            // The blast restarts its frame and playback, so it shows from the beginning after every
            // explosion.
            blast.setFrame(0, 0, 1);
            blast.animation.resetPlayback();
        }

        // The owner is re-enabled on every explosion, with or without a blast.
        this.owner.flipped = true;
        this.owner.holdingBomb = false;
    }
}
