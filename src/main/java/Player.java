/*
 * ============================================================================
 * 
 * CLASS Player.java
 * 
 * ----------------------------------------------------------------------------
 * 
 * This class contains game objects to which player can control during play.
 * 
 * ============================================================================
 */
public final class Player extends Sprite
{
    // --- PUBLIC ---
    public Sprite         twin;
    public Player2        stage;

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
        this.animDuration = (short) (30);
    }

    // --------------------------------------------------------------------
    // stopVertical()
    // --------------------------------------------------------------------
    /**
     * Stops the vertical motion; a positive value also stops the horizontal
     * motion.
     */
    public final void stopVertical (short y)
    {      
        if (y > 0)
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
        // Hiding runs the full reset, so it also activates the twin and re-enables the stage.
        resetState();
    }

    // --------------------------------------------------------------------
    // resetState()
    // --------------------------------------------------------------------
    public final void resetState()
    {
        this.animating = false;
        this.visible = false;
        this.animTimer = (short) (0);
        this.velocityX = (byte) (0);
        this.velocityY = (byte) (0);
        this.animDuration = 0;

        // twin may be null, but stage may not; resetState throws a NullPointerException when stage
        // is unset.
        if (this.twin != null)
        {
            twin.animTimer = 0;
            // The twin appears 11 pixels left of and above this sprite, e.g. (100, 60) gives (89,
            // 49). x and y are never cleared here, so the last position is used.
            twin.x = (short) (this.x - 11);
            twin.y = (short) (this.y - 11);
            twin.animating = true;
            twin.visible = true;
            twin.animDuration = (byte) 9;            
            // The twin restarts its frame and playback, so it shows from the beginning after every
            // reset.
            twin.setFrame(0, 0, 1);
            twin.animation.resetPlayback();
        }

        // The stage is re-enabled on every reset, with or without a twin.
        this.stage.flipped = true;
        this.stage.ejected = false;
    }
}
