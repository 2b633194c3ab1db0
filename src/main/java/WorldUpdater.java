/*
 * Advances one frame of a tile-based level in a fixed order: the trigger list, the water, fire and
 * bomb-blast effects, the player, three lists of moving actors, then a boss and its hazards. The
 * owner passes in the screen, tile map, player and lists once, sets the boss sprites through
 * setSprites and the effect sprites through public fields, then calls update each frame. Tiles
 * carry most game events, so the helpers read and rewrite tile values and often change the
 * screen's state and text index. A true result from the player's tile check ends the frame early.
 * Collision results pass through one shared three-byte buffer, and loop references are kept in
 * fields that the helpers reuse.
 */
import java.util.Random;
import java.util.Vector;

public final class WorldUpdater
{
    // ─── Dependencies ────────────────────────────────────────────
    private GameScreen      platform;
    private TileMap         tileMap;
    private Player2         player;
    /**
     * Monsters, enemies and objects are all read as Hopper elements and run through the same move
     * and damage steps.
     */
    private Vector          monsters;
    private Vector          enemies;
    private Vector          objects;
    /**
     * Read as Chaser elements; index 0 is handled apart from the rest in both update and
     * handleInteraction.
     */
    private Vector          triggers;

    // ─── Level sprites ───────────────────────────────────────────
    public Sprite           fireEffect;
    public Sprite           waterEffect;
    /**
     * The bomb is a Player, so moveActor makes it explode when a trace hits a tile whose hit class
     * is neither -1 nor -2.
     */
    public Player        bomb;
    public Sprite           bombBlast;
    /**
     * Set through setSprites; update processes at most one of claw, spit and blast per frame.
     */
    private BossSprite   boss;
    private Sprite          claw;
    private Sprite          spit;
    private Sprite          blast;

    // ─── Temporary loop references ───────────────────────────────
    private Hopper    currentMonster;
    private Chaser currentTrigger;

    // ─── Working buffers ─────────────────────────────────────────
    private byte[]          collisionBuffer;

    // ─── State flags ─────────────────────────────────────────────
    private boolean         firstPending  = true;
    private boolean         secondPending = true;
    /**
     * Frames counted since the boss died; reset to 0 on every frame the boss is alive.
     */
    private int             idleFrames    = 0;

    // ─── Shared random instance ──────────────────────────────────
    private static Random   random        = new Random();

    // ─── Constructor ─────────────────────────────────────────────
    public WorldUpdater(
        GameScreen platform,
        TileMap tileMap,
        Player2 player,
        Vector monsters,
        Vector enemies,
        Vector objects,
        Vector triggers)
    {
        this.platform     = platform;
        this.tileMap      = tileMap;
        this.player       = player;
        this.monsters     = monsters;
        this.enemies      = enemies;
        this.objects      = objects;
        this.triggers     = triggers;
        // Three bytes match the three slots that moveActor reads after each trace.
        this.collisionBuffer = new byte[3];
    }

    // ─── Sets the boss and hazard sprites ────────────────────────
    public final void setSprites(
        BossSprite boss,
        Sprite claw,
        Sprite spit,
        Sprite blast)
    {
        // Any of these may be null, since update checks each one before use.
        this.boss     = boss;
        this.claw     = claw;
        this.spit     = spit;
        this.blast    = blast;
    }

    // ─── Main gameplay update ─────────────────────────────────────
    public final void update(int deltaTime)
    {
        // 1. First trigger — resets its tile while playing, then advances
        if (triggers != null)
        {
            // Element 0 is read without a size check, so a non-null trigger list must hold at
            // least one element.
            currentTrigger = (Chaser) triggers.elementAt(0);
            if (currentTrigger != null && currentTrigger.launched)
            {
                if (platform.state == 5)
                {
                    // Pixel position divided by 24 gives the tile; resetTile fires trigger action
                    // 0 only when TileMap.matchesFlag accepts that tile.
                    resetTile(tileMap, (byte) (currentTrigger.x / 24), (byte) (currentTrigger.y / 24));
                }
                currentTrigger.advance(deltaTime);
            }

            // 2. Remaining triggers
            for (int i = 1; i < triggers.size(); i++)
            {
                currentTrigger = (Chaser) triggers.elementAt(i);
                if (currentTrigger != null && currentTrigger.launched)
                {
                    currentTrigger.advance(deltaTime);

                    // Only launched triggers that touch an animating water effect are moved. The
                    // enabled flag set here is what lets them damage actors in handleInteraction.
                    if (waterEffect != null && waterEffect.animating && Collision.intersects(currentTrigger, waterEffect))
                    {
                        currentTrigger.enabled = true;

                        // The facingLeft flag serves as a side toggle here: each hit moves the
                        // trigger to the other side of the water effect and flips the flag. Example
                        // with waterEffect.x 200, waterEffect.width 24 and trigger width 16: the left
                        // side gives x 184 and limit 140; the right side gives x 224 and limit 300.
                        if (!currentTrigger.facingLeft)
                        {
                            currentTrigger.x          = (short) (waterEffect.x - currentTrigger.width);
                            currentTrigger.speed      = 5;
                            currentTrigger.limit      = (short) (waterEffect.x - 60);
                            currentTrigger.facingLeft = true;
                            currentTrigger.velocityX  = (short) (-currentTrigger.speed);
                        }
                        else
                        {
                            currentTrigger.x          = (short) (waterEffect.x + waterEffect.width);
                            currentTrigger.speed      = 5;
                            currentTrigger.limit      = (short) (waterEffect.x + waterEffect.width + 60 + currentTrigger.width);
                            currentTrigger.facingLeft = false;
                            currentTrigger.velocityX  = currentTrigger.speed;
                        }
                    }
                }
            }
        }

        // 3. Water effect — breaks tiles in its column as it moves
        if (waterEffect != null && waterEffect.animating)
        {
            // The probe column is the effect's horizontal centre. Example: x 200 and width 24 give
            // (200 + 12) / 24 = 8.
            int row     = waterEffect.y / 24;
            int rowBelow = row + 1;
            int rowFar   = row + 2;
            int col      = (waterEffect.x + (waterEffect.width / 2)) / 24;

            // The chain checks two rows below first, then one row below, then the effect's own
            // row. It stops at the first tile 9, so at most one break fires per frame. A row
            // outside the map also stops the chain before the rows above it are checked.
            if (col >= 0 && col < tileMap.getColumns()
                    && rowFar >= 0 && rowFar < tileMap.getRows()
                    && !tryBreakTile(tileMap, (byte) col, (byte) rowFar)
                    && rowBelow >= 0 && rowBelow < tileMap.getRows()
                    && !tryBreakTile(tileMap, (byte) col, (byte) rowBelow)
                    && row >= 0 && row < tileMap.getRows())
            {
                tryBreakTile(tileMap, (byte) col, (byte) row);
            }

            waterEffect.advance(deltaTime);

            // The claw and spit disappear when the water effect hits them
            if (claw != null && claw.animating && Collision.intersects(claw, waterEffect))
            {
                claw.animating = false;
                claw.visible   = false;
            }

            if (spit != null && spit.animating && Collision.intersects(spit, waterEffect))
            {
                spit.animating = false;
                spit.visible   = false;
            }
        }

        // 4. Fire effect — stays at the player's side while it is active
        if (fireEffect != null && fireEffect.animating)
        {
            // The fire effect stays only while its facingLeft flag matches the player's. When both
            // face left it sits at the player's left, when neither does it sits at the right, and
            // any mismatch removes it.
            if (player != null)
            {
                if (player.facingLeft)
                {
                    if (!fireEffect.facingLeft)
                    {
                        fireEffect.animating = false;
                        fireEffect.visible   = false;
                    }
                    else
                    {
                        fireEffect.x = (short) (player.x - fireEffect.width);
                    }
                }
                else if (fireEffect.facingLeft)
                {
                    fireEffect.animating = false;
                    fireEffect.visible   = false;
                }
                else
                {
                    fireEffect.x = (short) (player.x + player.width);
                }

                // The vertical follow still applies on the frame the effect is removed.
                fireEffect.y = (short) (player.y - 8);
            }

            // Break tiles around the fire effect when it's in its active frame
            if (fireEffect.animation.currentFrame == 1)
            {
                // Probes start one row below the effect's top and span three columns from its left
                // edge, then drop to the middle column one row lower. The first tile 21 stops the
                // chain. Example: y 40 and x 100 give row 2 with columns 4 to 6, then column 5 of
                // row 3.
                int row     = (fireEffect.y / 24) + 1;
                int rowBelow = row + 1;
                int col     = fireEffect.x / 24;
                int colPlus1 = col + 1;
                int colPlus2 = col + 2;

                if (row >= 0 && row < tileMap.getRows()
                        && col >= 0 && col < tileMap.getColumns()
                        && !tryUseTile(tileMap, (byte) col, (byte) row)
                        && colPlus1 >= 0 && colPlus1 < tileMap.getColumns()
                        && !tryUseTile(tileMap, (byte) colPlus1, (byte) row)
                        && colPlus2 >= 0 && colPlus2 < tileMap.getColumns()
                        && !tryUseTile(tileMap, (byte) colPlus2, (byte) row)
                        && rowBelow >= 0 && rowBelow < tileMap.getRows()
                        && colPlus1 >= 0 && colPlus1 < tileMap.getColumns())
                {
                    tryUseTile(tileMap, (byte) colPlus1, (byte) rowBelow);
                }
            }

            fireEffect.advance(deltaTime);
        }

        // 5. Bomb blast — clears matching tiles it overlaps, one per column
        if (bombBlast != null && bombBlast.animating)
        {
            int colLeft  = bombBlast.x / 24;
            // Both ends are inclusive, so a blast whose right edge lies exactly on a tile boundary
            // also covers the next column. Example: x 48 and width 24 give columns 2 to 3.
            int colRight = (bombBlast.x + bombBlast.width)  / 24;
            // The row range is inclusive at both ends in the same way as the columns.
            int rowTop   = bombBlast.y / 24;
            int rowBot   = (bombBlast.y + bombBlast.height) / 24;

            // Each column stops at its first tile 7 from the top, so a blast clears at most one
            // such tile per column per frame.
            for (int col = colLeft; col <= colRight; col++)
            {
                if (col < 0 || col >= tileMap.getColumns()) continue;

                for (int row = rowTop; row <= rowBot; row++)
                {
                    if (row < 0 || row >= tileMap.getRows()) continue;
                    if (tryCollect(tileMap, (byte) col, (byte) row)) break;
                }
            }

            bombBlast.advance(deltaTime);
        }

        // 6. Player — tile events, then movement
        if (player != null && handleTileEvent(player, player.getClampedVelocityY() > 0))
            return;

        // Reached only when handleTileEvent returned false. A true result means the player died or
        // was moved and the screen state changed, so the rest of the frame, including every other
        // actor, was skipped.
        moveActor(player, deltaTime);

        // The bomb gets the same gravity and tile traces as any other actor.
        if (bomb != null && bomb.animating)
            moveActor(bomb, deltaTime);

        // 7. Monsters
        if (monsters != null)
        {
            // Null entries are skipped. The scan stops at the first collidable entry, so later
            // entries are neither moved nor checked this frame.
            for (int i = 0; i < monsters.size(); i++)
            {
                currentMonster = (Hopper) monsters.elementAt(i);
                if (currentMonster == null) continue;

                if (currentMonster.collidable) break;

                if (currentMonster.animating) moveActor(currentMonster, deltaTime);
                if (currentMonster.isAlive()) handleInteraction(currentMonster);
            }
        }

        // 8. Enemies
        if (enemies != null)
        {
            for (int i = 0; i < enemies.size(); i++)
            {
                currentMonster = (Hopper) enemies.elementAt(i);
                if (currentMonster == null) continue;

                if (currentMonster.collidable) break;

                if (currentMonster.animating) moveActor(currentMonster, deltaTime);
                if (currentMonster.isAlive())
                {
                    // Enemies differ from monsters and objects only by this onCollide call with
                    // the player, which comes before the shared damage checks.
                    currentMonster.onCollide(player);
                    handleInteraction(currentMonster);
                }
            }
        }

        // 9. Objects
        if (objects != null)
        {
            for (int i = 0; i < objects.size(); i++)
            {
                currentMonster = (Hopper) objects.elementAt(i);
                if (currentMonster == null) continue;

                if (currentMonster.collidable) break;

                if (currentMonster.animating) moveActor(currentMonster, deltaTime);
                if (currentMonster.isAlive()) handleInteraction(currentMonster);
            }
        }

        // 10. Boss
        if (boss != null && boss.animating)
        {
            if (boss.isAlive())
            {
                // The boss updates itself before moving, so moveActor sees velocities set in the
                // same frame.
                boss.update();
                moveActor(boss, deltaTime);
                handleInteraction(boss);
                idleFrames = 0;
            }
            else
            {
                // The post-increment compares the old value, so the state change happens on the
                // 76th frame after death. Counting on past 75 keeps it from firing again, and the
                // dead boss keeps moving under gravity meanwhile.
                if (idleFrames++ == 75)
                {
                    platform.stageTimer = 0;
                    platform.state      = 25;
                }
                moveActor(boss, deltaTime);
            }
        }

        // 11. Boss attacks — only the first active one is updated
        if (claw != null && claw.animating)
        {
            // Only the first active hazard is processed. The claw cannot hit while weapon 2 is
            // active, the spit cannot hit while weapon 4 is active, and the blast ignores weapons.
            if (player.hittable && player.activeWeapon != 2
                    && Collision.intersects(claw, player))
                player.takeHit();

            // Hazards move by velocity times deltaTime with no tile traces, so walls do not stop
            // them. Example: velocity 3 and deltaTime 2 move 6 pixels.
            claw.x += claw.getTotalVelocity() * deltaTime;
            claw.y += claw.getClampedVelocityY() * deltaTime;
            claw.advance(deltaTime);
        }
        else if (spit != null && spit.animating)
        {
            if (player.hittable && player.activeWeapon != 4
                    && Collision.intersects(spit, player))
                player.takeHit();

            spit.x += spit.getTotalVelocity() * deltaTime;
            spit.y += spit.getClampedVelocityY() * deltaTime;
            spit.advance(deltaTime);
        }
        else if (blast != null && blast.animating)
        {
            if (player.hittable && Collision.intersects(blast, player))
                player.takeHit();

            blast.advance(deltaTime);
        }

        // 12. Player interaction
        handleInteraction(player);
    }

    // ═══════════════════════════════════════════════════════════════
    // private helpers
    // ═══════════════════════════════════════════════════════════════

    private boolean handleTileEvent(Sprite actor, boolean lookAhead)
    {
        // tx and ty give the top-left tile. px uses the last pixel column of the right edge, and
        // py uses the row just below the bottom edge, the tile under the feet. Example: x 50,
        // width 20, y 30 and height 18 give tx 2, px 2, ty 1 and py 2.
        byte tx = (byte) (player.x / 24);
        byte ty = (byte) (player.y / 24);
        byte px = (byte) ((player.x + player.width - 1) / 24);
        byte py = (byte) ((player.y + player.height) / 24);

        // A positive count of tries costs one try and refills life to 3 before respawning. 0 tries
        // hides the player and enters state 18, saving the old state first. A negative count
        // respawns without any decrement.
        if (!player.isAlive())
        {
            // A held bomb is thrown before lives and tries are settled.
            if (player.holdingBomb) player.throwBomb();

            if (player.tries > 0)
            {
                player.life = 3;
                player.tries--;
            }
            else if (player.tries == 0)
            {
                player.visible = false;
                platform.previousState = platform.state;
                platform.frameCounter  = 0;
                platform.state         = 18;
                return true;
            }

            // resetState runs for both the positive and the negative tries cases.
            player.resetState();
            platform.state        = 5;
            platform.previousState = 5;
            return true;
        }
        // a tile event at any corner of the player ends the check
        if (py >= tileMap.getRows())
        {
            // Falling below the last row kills the player unless altMode is on.
            if (!player.altMode) player.life = 0;
        }
        else if (triggerTile(tileMap, tx, ty) != 0)
        {
        }
        else if (triggerTile(tileMap, px, ty) != 0)
        {
        }
        else if (triggerTile(tileMap, px, py) != 0)
        {
        }
        else if (triggerTile(tileMap, tx, py) != 0)
        {
        }
        else if (player.altMode
            && (tx == TileMap.flags[0] || tx == TileMap.flags[0] + 1)
            && ty == TileMap.flags[1])
        {
            // In altMode, reaching the tile at flag slots 0 and 1, or the one right of it, moves
            // the player to flag slots 6 and 7. The bottom edge ends one pixel above that row's
            // lower boundary. Example: row 3 and height 20 give y 72 + 24 - 20 - 1 = 75.
            player.x = (short) (TileMap.flags[6] * 24);
            player.y = (short) (TileMap.flags[7] * 24 + 24 - player.height - 1);
            player.projectile.reset();
            player.setAltMode(false);
            player.ready = true;
            player.playStanding();
            player.velocityY = 0;
            platform.previousState = 6;
            platform.state         = 6;
            platform.textIndex     = 21;
            platform.state         = 12;
            return true;
        }
        else if (tileMap.getTile(px, py) == 28)
        {
            // Tiles 28, 29 and 30 cycle. 28 turns to 29 only while moving down. 29 always turns to
            // 30 and launches the actor at speed -25. 30 returns to 28 while moving down. On 28
            // the actor sinks 8 pixels into the tile.
            if (lookAhead)
            {
                tileMap.setTile(px, py, (byte) 29);
                actor.y = (short) (py * 24 - actor.height + 8);
            }
        }
        else if (tileMap.getTile(px, py) == 29)
        {
            tileMap.setTile(px, py, (byte) 30);
            // Puts the actor's bottom exactly on the tile top before the upward push.
            actor.y = (short) (py * 24 - actor.height);
            ((Player2) actor).setVerticalSpeed((short) -25);
        }
        else if (tileMap.getTile(px, py) == 30)
        {
            if (lookAhead) tileMap.setTile(px, py, (byte) 28);
        }
        else
        {
            byte triggerResult;

            // Tile 24 is read at the top-right corner. In state 5 it sends the player to the flag
            // 6/7 spot, and in state 6 to the flag 0/1 spot. In other states it has no effect.
            if ((triggerResult = tileMap.getTile(px, ty)) == 24)
            {
                if (platform.state == 5)
                {
                    tileMap.triggerAction((byte) 0);
                    player.x = (short) (TileMap.flags[6] * 24);
                    player.y = (short) (TileMap.flags[7] * 24 + 24 - player.height - 1);
                    player.projectile.reset();
                    player.ready = true;
                    player.playStanding();
                    player.velocityY = 0;
                    platform.previousState = 6;
                    platform.state         = 6;
                    platform.textIndex     = 21;
                    platform.state         = 12;
                    return true;
                }
                else if (platform.state == 6)
                {
                    if (platform.level == 1)
                    {
                        // Level 1 places the player two tiles right of flag slot 0 with the bottom
                        // edge one tile above the top of row flags[1]. Other levels use one tile
                        // right, with the bottom just inside that row.
                        player.x = (short) (TileMap.flags[0] * 24 + 48);
                        player.y = (short) (TileMap.flags[1] * 24 - player.height - 24);
                    }
                    else
                    {
                        player.x = (short) (TileMap.flags[0] * 24 + 24);
                        player.y = (short) (TileMap.flags[1] * 24 + 24 - player.height - 1);
                    }
                    player.projectile.reset();
                    player.ready = true;
                    player.playStanding();
                    player.velocityY = 0;
                    platform.previousState = 5;
                    platform.state         = 5;
                    return true;
                }
            }
            else if (triggerResult == 22)
            {
                // Advancing the level returns false, so update goes on with the rest of the frame.
                platform.advanceLevel();
            }
            else if (triggerResult >= -128 && triggerResult <= -123)
            {
                // Tiles -128 to -123 are one-time message tiles: cleared on touch, then mapped to
                // a text index.
                tileMap.clearTile(px, ty);

                // message index depends on the tile and the current level
                int textIndex = -triggerResult - 123;

                // Example: tile -125 on level 2 gives 2 + 4 + 3 = 9, and tile -123 on level 1
                // gives 0 + 3 = 3.
                if      (platform.level == 2) textIndex += 4;
                else if (platform.level == 3) textIndex += 5;
                else if (platform.level == 4) textIndex += 6;

                textIndex += 3;

                platform.textIndex = textIndex;
                platform.state     = 12;
            }
            else if (firstPending && triggerResult == 21 && platform.level == 1)
            {
                // Clearing the flag first keeps this message from showing again on later frames.
                firstPending       = false;
                platform.textIndex = 12;
                platform.state     = 12;
            }
            else if (secondPending && triggerResult == 9 && platform.level == 2)
            {
                secondPending    = false;
                platform.textIndex = 13;
                platform.state     = 12;
            }
        }

        // False lets update go on to move the player and the other actors.
        return false;
    }

    private void moveActor(Sprite actor, int deltaTime)
    {
        // drift carries Player2's drift2 into the horizontal step; other actors move with zero
        // drift.
        short drift = 0;

        if (actor instanceof Player2)
        {
            // While the player field is armed, a Player2 actor only animates, with no gravity,
            // traces or tile checks.
            if (player.armed)
            {
                actor.advance(deltaTime);
                return;
            }

            drift = ((Player2) actor).drift2;
            // Gravity adds 1 to vertical velocity per call unless the actor flies; a Player2 in
            // altMode also skips it.
            if (!((Player2) actor).altMode && !actor.flying)
                actor.addVelocityY((short) 1);
        }
        else if (!actor.flying)
        {
            actor.addVelocityY((short) 1);
        }

        // Actors other than the player lose horizontal motion while touching an animating water
        // effect.
        if (actor != player && waterEffect != null && waterEffect.animating
                && Collision.intersects(waterEffect, actor))
        {
            actor.stopHorizontal();
        }

        // — Vertical traces —
        int hitClass;
        // The clamped velocity is traced at the target position. On a hit the actor is snapped
        // flush to the hit row instead of moving. Example: tileHeight 24, hit row 5, height 20 and
        // moving down give y 100.
        short vy = actor.getClampedVelocityY();

        if (Collision.traceTileHit(actor, tileMap, actor.x, actor.y + vy * deltaTime,
                1, 7, collisionBuffer))
        {
            if (vy > 0)                          actor.y = (short) (collisionBuffer[1] * tileMap.tileHeight - actor.height);
            else if (vy < 0)                     actor.y = (short) ((collisionBuffer[1] + 1) * tileMap.tileHeight);

            // For Player2, hit class 6 adjusts drift unless weapon 4 is active, and any other
            // class clears drift2. Drift therefore lasts only while vertical traces keep hitting
            // class 6.
            if (actor instanceof Player2)
            {
                actor.stopVertical(vy);
                hitClass = collisionBuffer[2];
                if      (hitClass == 6)
                {
                    if (((Player2) actor).activeWeapon != 4)
                        ((Player2) actor).adjustDrift();
                }
                else ((Player2) actor).drift2 = 0;
            }
            else actor.stopVertical(vy);

            // Any Player actor explodes on a hit whose class is not -1 or -2.
            if (actor instanceof Player && collisionBuffer[2] != -1
                                  && collisionBuffer[2] != -2)
                ((Player) actor).explode();
        }
        else actor.y += vy * deltaTime;

        // — Horizontal traces —
        int vx = actor.getTotalVelocity() + drift;

        // The horizontal trace uses the y already updated above, so vertical movement is resolved
        // first. A hit snaps the actor beside the hit column.
        if (Collision.traceTileHit(actor, tileMap, actor.x + vx * deltaTime, actor.y,
                1, 7, collisionBuffer))
        {
            if (vx > 0)
                actor.x = (short) (collisionBuffer[0] * tileMap.tileWidth - actor.width);
            else if (vx < 0)
                actor.x = (short) ((collisionBuffer[0] + 1) * tileMap.tileWidth);

            actor.stopHorizontal();

            if (actor instanceof Player && collisionBuffer[2] != -1
                                  && collisionBuffer[2] != -2)
                ((Player) actor).explode();
        }
        else actor.x += vx * deltaTime;

        // Animation advances after both moves, using the final position.
        actor.advance(deltaTime);

        if (actor instanceof Player2)
        {
            // After moving, the tile under the top-left pixel decides altMode. Tiles 10 and 11
            // need weapon 4 and tile 12 needs weapon 2, or life drops to 0. Either match turns
            // altMode on.
            byte tileIdx = tileMap.getTile((byte) (actor.x / 24), (byte) (actor.y / 24));

            if (tileIdx != 10 && tileIdx != 11)
            {
                if (tileIdx == 12)
                {
                    if (((Player2) actor).activeWeapon != 2) { ((Player2) actor).life = 0; return; }
                    if (!((Player2) actor).altMode) ((Player2) actor).setAltMode(true);
                }
                else if (((Player2) actor).altMode)
                {
                    ((Player2) actor).setAltMode(false);
                    // Leaving those tiles in altMode ends it and jumps by player.extra: 0 jumps
                    // straight, 1 left and 2 right, and the side jumps reset extra to 0. Any other
                    // value returns without a jump and leaves extra as it is.
                    if (player.extra == 0) { ((Player2) actor).jump(); return; }
                    if (player.extra == 1) ((Player2) actor).jumpLeft();
                    else
                    {
                        if (player.extra != 2) return;
                        ((Player2) actor).jumpRight();
                    }
                    player.extra = 0;
                }
            }
            else
            {
                if (((Player2) actor).activeWeapon != 4) { ((Player2) actor).life = 0; return; }
                if (!((Player2) actor).altMode) ((Player2) actor).setAltMode(true);
            }
        }
    }

    /**
     * Applies the tile at one corner and returns its original value, or 0 when nothing applies, so
     * handleTileEvent can try the next corner. Pickups are stored as a base tile plus an offset,
     * and collecting one writes back the base. 31 to 60 give experience, 61 to 90 health and 91 to
     * 120 a try, minus 30, 60 or 90. 121 to 123 do the same over an empty tile. Example: 65
     * restores tile 5 and adds 1 health.
     */
    private int triggerTile(TileMap tileMap, byte tx, byte ty)
    {
        byte tileIdx = tileMap.getTile(tx, ty);

        if (tileIdx == 0) return 0;

        // Among plain tiles only 26 and 27 act; every other value from 1 to 30 returns 0.
        if (tileIdx > 0 && tileIdx <= 30)
        {
            if (tileIdx == 26)
            {
                tileMap.setTile(tx, ty, (byte) 0);
                TileMap.instance.triggerAction((byte) 2);
                platform.textIndex      = 18;
                platform.previousState  = platform.state;
                platform.state          = 12;
            }
            else if (tileIdx == 27)
            {
                // Tile 27 acts only while moving up, yet returns 27 in either direction, which
                // still ends the corner check.
                if (player.getClampedVelocityY() < 0)
                {
                    player.stopVertical((short) 0);
                    player.y += 10;
                    this.tileMap.resetCharges();
                    platform.state = 24;
                }
            }
            else return 0;
        }
        else if (tileIdx >= 31 && tileIdx <= 60)
        {
            tileMap.setTile(tx, ty, (byte)(tileIdx - 30));
            player.gainExperience();
        }
        else if (tileIdx >= 61 && tileIdx <= 90)
        {
            tileMap.setTile(tx, ty, (byte)(tileIdx - 60));
            player.addHealth((byte) 1);
        }
        else if (tileIdx >= 91 && tileIdx <= 120)
        {
            tileMap.setTile(tx, ty, (byte)(tileIdx - 90));
            player.addTry((byte) 1);
        }
        else if (tileIdx == 121)
        {
            tileMap.setTile(tx, ty, (byte) 0);
            player.gainExperience();
        }
        else if (tileIdx == 122)
        {
            tileMap.setTile(tx, ty, (byte) 0);
            player.addHealth((byte) 1);
        }
        else if (tileIdx == 123)
        {
            tileMap.setTile(tx, ty, (byte) 0);
            player.addTry((byte) 1);
        }
        else if (tileIdx == 124)
        {
            // Tiles 124 to 127 grant weapons 1 to 4 over an empty tile and show texts 14 to 17,
            // saving the prior state first.
            tileMap.setTile(tx, ty, (byte) 0);
            player.collectWeapon(1);
            platform.textIndex     = 14;
            platform.previousState = platform.state;
            platform.state         = 12;
        }
        else if (tileIdx == 125)
        {
            tileMap.setTile(tx, ty, (byte) 0);
            player.collectWeapon(2);
            platform.textIndex     = 15;
            platform.previousState = platform.state;
            platform.state         = 12;
        }
        else if (tileIdx == 126)
        {
            tileMap.setTile(tx, ty, (byte) 0);
            player.collectWeapon(3);
            platform.textIndex     = 16;
            platform.previousState = platform.state;
            platform.state         = 12;
        }
        else if (tileIdx == 127)
        {
            tileMap.setTile(tx, ty, (byte) 0);
            player.collectWeapon(4);
            platform.textIndex     = 17;
            platform.previousState = platform.state;
            platform.state         = 12;
        }
        else if (tileIdx >= -30 && tileIdx <= -1)
        {
            // Negative bands are weapon pickups over a base tile: -1 to -30 grant weapon 1, and
            // each further band of 30 grants the next weapon. The base is found by negating and
            // subtracting 0, 30, 60 or 90. Example: -35 restores tile 5 and grants weapon 2.
            // Values -121 to -128 fall through to 0.
            tileMap.setTile(tx, ty, (byte) -tileIdx);
            player.collectWeapon(1);
            platform.textIndex     = 14;
            platform.previousState = platform.state;
            platform.state         = 12;
        }
        else if (tileIdx >= -60 && tileIdx <= -31)
        {
            tileMap.setTile(tx, ty, (byte)(-tileIdx - 30));
            player.collectWeapon(2);
            platform.textIndex     = 15;
            platform.previousState = platform.state;
            platform.state         = 12;
        }
        else if (tileIdx >= -90 && tileIdx <= -61)
        {
            tileMap.setTile(tx, ty, (byte)(-tileIdx - 60));
            player.collectWeapon(3);
            platform.textIndex     = 16;
            platform.previousState = platform.state;
            platform.state         = 12;
        }
        else if (tileIdx >= -120 && tileIdx <= -91)
        {
            tileMap.setTile(tx, ty, (byte)(-tileIdx - 90));
            player.collectWeapon(4);
            platform.textIndex     = 17;
            platform.previousState = platform.state;
            platform.state         = 12;
        }
        else return 0;

        return tileIdx;
    }

    /**
     * Fires trigger action 0 only when TileMap.matchesFlag accepts the tile with argument 0.
     */
    private static void resetTile(TileMap tileMap, byte tx, byte ty)
    {
        if (TileMap.matchesFlag(tx, ty, (byte) 0))
            tileMap.triggerAction((byte) 0);
    }

    /**
     * Reports tile 9 by firing trigger action 2. The tile value is not written here, so the return
     * value only tells callers to stop probing.
     */
    private static boolean tryBreakTile(TileMap tileMap, byte tx, byte ty)
    {
        byte tileIdx = tileMap.getTile(tx, ty);

        if (tileIdx == 9)
        {
            tileMap.triggerAction((byte) 2);
            return true;
        }

        return false;
    }

    /**
     * Tile 21 writes tile -121 into the row above it and fires trigger action 2. Example: tile 21
     * at row 4 writes row 3.
     */
    private static boolean tryUseTile(TileMap tileMap, byte tx, byte ty)
    {
        byte tileIdx = tileMap.getTile(tx, ty);

        if (tileIdx == 21)
        {
            tileMap.setTile(tx, (byte)(ty - 1), (byte) -121);
            tileMap.triggerAction((byte) 2);
            return true;
        }

        return false;
    }

    /**
     * Clears tile 7 to empty and reports it, so the bomb-blast loop moves to the next column.
     */
    private static boolean tryCollect(TileMap tileMap, byte tx, byte ty)
    {
        byte tileIdx = tileMap.getTile(tx, ty);

        if (tileIdx == 7)
        {
            tileMap.setTile(tx, ty, (byte) 0);
            return true;
        }

        return false;
    }

    /**
     * For the player, handles trigger 0 returning, blast damage and trigger hits. For any other
     * actor, applies effect damage, trigger damage and contact damage to the player. At most one
     * trigger from index 1 hits per call because of the break.
     */
    private void handleInteraction(Sprite actor)
    {
        if (triggers == null) return;

        if (actor == player)
        {
            currentTrigger = (Chaser) triggers.elementAt(0);
            // Touching trigger 0 once it has reached its limit makes the player ready again and
            // resets the trigger.
            if (currentTrigger.atLimit && Collision.intersects(currentTrigger, player))
            {
                player.ready = true;
                currentTrigger.reset();
            }

            if (player.hittable && bombBlast != null && bombBlast.animating
                    && Collision.intersects(bombBlast, player))
                player.takeHit();

            if (player.hittable)
            {
                for (int i = 1; i < triggers.size(); i++)
                {
                    currentTrigger = (Chaser) triggers.elementAt(i);
                    if (currentTrigger == null || !currentTrigger.launched) continue;
                    if (Collision.intersects(currentTrigger, player))
                    {
                        player.takeHit();
                        currentTrigger.reset();
                        break;
                    }
                }
            }
        }
        else
        {
            // Dead or non-hittable actors neither take damage nor hurt the player.
            if (!actor.isAlive() || !actor.hittable) return;

            // Fire effect, bomb blast and bomb are exclusive, in that order: while the fire effect is
            // active, the blast and bomb are not checked.
            if (fireEffect != null && fireEffect.animating)
            {
                if (Collision.intersects(fireEffect, actor))
                {
                    actor.takeDamage((byte) 2);
                    // Each damage source calls randomlyChangeTile, which acts only if the hit
                    // killed the actor.
                    randomlyChangeTile(actor);
                }
            }
            else if (bombBlast != null && bombBlast.animating)
            {
                if (Collision.intersects(bombBlast, actor))
                {
                    actor.takeDamage((byte) 5);
                    randomlyChangeTile(actor);
                }
            }
            else if (bomb != null && bomb.animating)
            {
                // Bomb contact detonates the bomb but deals no damage itself on this frame.
                if (Collision.intersects(bomb, actor))
                    bomb.explode();
            }

            // Trigger 0 hurts as soon as it is launched, unlike triggers from index 1, which also
            // need the enabled flag.
            currentTrigger = (Chaser) triggers.elementAt(0);
            if (currentTrigger != null && currentTrigger.launched
                    && Collision.intersects(currentTrigger, actor))
            {
                actor.takeDamage((byte) 1);
                randomlyChangeTile(actor);
            }

            // hittable is read again here, after any damage dealt above. Triggers from index 1
            // only hurt once the water effect has enabled them.
            if (actor.hittable)
            {
                for (int i = 1; i < triggers.size(); i++)
                {
                    currentTrigger = (Chaser) triggers.elementAt(i);
                    if (currentTrigger == null || !currentTrigger.launched || !currentTrigger.enabled) continue;
                    if (Collision.intersects(currentTrigger, actor))
                    {
                        actor.takeDamage((byte) 1);
                        randomlyChangeTile(actor);
                        break;
                    }
                }
            }

            // Contact with a live, hittable actor hurts the player, and a Hopper also stops
            // horizontally.
            if (player.hittable && Collision.intersects(actor, player))
            {
                if (actor instanceof Hopper)
                    actor.stopHorizontal();
                player.takeHit();
            }
        }
    }

    /**
     * Only a non-boss actor that died can drop anything. Its horizontal velocity is zeroed, and
     * about half the time nothing more happens. Otherwise the tile at its top-left becomes a
     * health pickup. Empty turns to 122, and plain tiles 1 to 30 gain 60, which triggerTile later
     * restores when the player collects 1 health.
     */
    private void randomlyChangeTile(Sprite actor)
    {
        if (actor instanceof BossSprite) return;

        if (!actor.isAlive())
        {
            actor.velocityX = 0;

            // nextInt can be negative, so % 2 gives -1, 0 or 1, and only 0 returns here.
            if (random.nextInt() % 2 == 0) return;

            byte tx      = (byte) (actor.x / 24);
            byte ty      = (byte) (actor.y / 24);
            byte tileIdx = tileMap.getTile(tx, ty);

            // Tiles outside 0 to 30 are left unchanged, so a tile that already holds a pickup gets
            // no second one.
            if (tileIdx == 0)
                tileMap.setTile(tx, ty, (byte) 122);
            else if (tileIdx > 0 && tileIdx <= 30)
                tileMap.setTile(tx, ty, (byte) (tileIdx + 60));
        }
    }
}
