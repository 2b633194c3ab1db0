/*
 * Runs a patrolling enemy sprite whose size, life and frames depend on a kind of 1, 2 or 3, set by
 * the constructor. The glide, flap and dive methods reset a sprite to a starting state, and
 * advance keeps it between leftBound and rightBound. Only kind 2 reacts in onCollide. When the
 * other sprite comes close, it stops, takes an unlaunched Chaser from the shared items list and
 * fires it after a delay. Otherwise, if the sprite is inside the patrol range, it walks toward it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hopper
  extends Sprite
{
  private byte kind;
  /**
   * leftBound and rightBound are the patrol range. advance clamps to it, and onCollide uses it to
   * decide whether to chase.
   */
  public short leftBound;
  public short rightBound;
  private short speed;
  /**
   * Detection reach past each side of the body, set to 50 by the constructor.
   */
  private byte margin;
  /**
   * Counts down once per onCollide call after an item is attached. While it is above zero, the
   * sprite does not react to the other sprite.
   */
  private byte cooldown;
  public Vector items;
  /**
   * The Chaser most recently taken by attachItem. launchItem positions and fires this one.
   */
  private Chaser item;
  
  public Hopper(byte type, Animation anim)
  {
    super((byte)24, (byte)24);
    hittable = true;
    kind = type;
    
    switch (type)
    {
      case 1: 
        width = 24;
        height = 24;
        
        animation = anim;
        drawCentred = false;
        
        life = 1;
        
        break;
      
      case 2: 
        width = 24;
        height = 24;
        
        animation = anim;
        drawCentred = false;
        
        life = 2;
        
        break;
      
      case 3: 
        width = 36;
        height = 24;
        
        animation = anim;
        flying = true;
        drawCentred = true;
        
        life = 1;
        
        break;
    }
    animation.playSequence(0, true);
    margin = 50;
  }
  
  /**
   * glide and dive keep velocityX positive without changing facingLeft or the frame. Only flap
   * turns the sprite left.
   */
  public final void glide()
  {
    life = 1;
    
    visible = true;
    drawCentred = false;
    
    speed = 3;
    velocityX = speed;
  }
  
  public final void flap()
  {
    life = 2;
    
    visible = true;
    drawCentred = false;
    
    speed = 3;
    velocityX = speed;
    
    faceLeft();
  }
  
  public final void dive()
  {
    life = 1;
    
    visible = true;
    drawCentred = true;
    
    speed = 4;
    velocityX = speed;
  }
  
  /**
   * Reverses direction: a negative total velocity turns it right, a positive one turns it left,
   * and zero leaves it unchanged.
   */
  public final void stopHorizontal()
  {
    if (getTotalVelocity() < 0) {
      faceRight();
    } else if (getTotalVelocity() > 0) {
      faceLeft();
    }
  }
  
  /**
   * The break in case 1 and the returns in cases 2 and 3 end the method the same way.
   */
  private void faceLeft()
  {
    velocityX = ((short)-speed);
    facingLeft = true;
    switch (kind)
    {
      case 1: 
        setFrame(1, 1, -1);
        
        break;
      
      case 2: 
        setFrame(1, 1, -1);
        
        return;
      
      case 3: 
        setFrame(0, 0, -1);
        
        return;
    }
  }
  
  private void faceRight()
  {
    velocityX = speed;
    facingLeft = false;
    switch (kind)
    {
      case 1: 
        setFrame(5, 5, -1);
        
        break;
      
      case 2: 
        setFrame(5, 5, -1);
        
        return;
      
      case 3: 
        setFrame(1, 1, -1);
        
        return;
    }
  }
  
  // Scans the items from index 1 on for one that is not yet in use
  private Chaser findIdleItem()
  {
    // Index 0 is never handed out. Launched items are skipped here.
    if (items != null)
    {
      for (int i = 1; i < items.size(); i++) {
        if (!((Chaser)items.elementAt(i)).launched) {
          return (Chaser)items.elementAt(i);
        }
      }
      return null;
    }
    return null;
  }
  
  private void stopMoving()
  {
    velocityX = 0;
    if (facingLeft) {
      setFrame(0, 0, -1);
    } else if (kind == 1) {
      setFrame(4, 4, -1);
    } else if (kind == 2) {
      setFrame(4, 4, -1);
    } else if (kind == 3) {
      setFrame(1, 1, -1);
    }
  }
  
  /**
   * If no idle item is found, cooldown stays 0, so the next onCollide call checks distance again.
   */
  private void attachItem()
  {
    item = findIdleItem();
    if (item != null)
    {
      item.target = this;
      if (facingLeft)
      {
        setFrame(2, 0, 1);
        
        cooldown = 45;
      }
      else
      {
        setFrame(6, 4, 1);
        
        cooldown = 45;
      }
    }
  }
  
  /**
   * Expects item to have been set by attachItem.
   */
  private void launchItem()
  {
    item.visible = true;
    item.launched = true;
    item.enabled = false;
    // facingLeft picks the side. When true, the item starts left of this sprite and moves
    // toward smaller x. For example, x=100, width=24 and item width 16 give item x=84 and limit
    // 40. Otherwise the item starts at 124 with limit 200.
    if (facingLeft)
    {
      item.x = ((short)(x - item.width));
      item.y = ((short)(y + 4));
      
      item.speed = 5;
      item.limit = ((short)(x - 60));
      item.facingLeft = true;
      item.velocityX = ((short)-item.speed);
      
      item.setFrame(1, 1, -1);
    }
    else
    {
      item.x = ((short)(x + width));
      item.y = ((short)(y + 4));
      
      item.speed = 5;
      item.limit = ((short)(x + width + 60 + item.width));
      item.facingLeft = false;
      item.velocityX = item.speed;
      
      item.setFrame(0, 0, -1);
    }
  }
  
  /**
   * Kinds 1 and 3 return at once. For kind 2, the cooldown of 45 reaches 30 after 15 calls, which
   * launches the item, and 30 more calls pass before the sprite reacts again.
   */
  public final void onCollide(Sprite s)
  {
    if (kind != 2) {
      return;
    }
    if (cooldown > 0)
    {
      cooldown -= 1;
      // The attached item is released partway through the cooldown
      if (cooldown == 30) {
        launchItem();
      }
    }
    else
    {
      if (super.getTotalVelocity() == 0) {
        faceLeft();
      }
      // With x=100, width=24 and margin 50, the close range is 50 to 174 on either edge of s.
      // Outside that, the sprite chases only while s overlaps the bounds.
      if ((s.y <= y + 24) && (s.y >= y - 24)) {
        if (((s.x + s.width > x - margin) && (s.x + s.width < x + width + margin)) || ((s.x > x - margin) && (s.x < x + width + margin)))
        {
          // When s.x equals x, neither branch runs and nothing changes.
          if (s.x < x)
          {
            facingLeft = true;
            stopMoving();
            attachItem();
          }
          else if (s.x > x)
          {
            facingLeft = false;
            stopMoving();
            attachItem();
          }
        }
        else if (((s.x + s.width > leftBound) && (s.x + s.width < rightBound)) || ((s.x > leftBound) && (s.x < rightBound))) {
          // The sprite keeps walking and does not attach an item, because the other sprite is in
          // range but not close.
          if (s.x < x) {
            faceLeft();
          } else if (s.x > x) {
            faceRight();
          }
        }
      }
    }
  }
  
  public final void advance(int amount)
  {
    super.advance(amount);
    // Clamping x back inside [leftBound, rightBound - width] and reversing keeps the sprite within
    // its patrol range. At leftBound, faceRight sets a positive velocity.
    if (x < leftBound)
    {
      x = leftBound;
      faceRight();
    }
    else if (x + width > rightBound)
    {
      x = ((short)(rightBound - width));
      faceLeft();
    }
  }
  
  /**
   * Damage can drive life to zero or below. hittable is not restored here.
   */
  public final void takeDamage(byte damage)
  {
    flashDuration = 15;
    hittable = false;
    life -= damage;
  }
  
  public final boolean isAlive()
  {
    return life > 0;
  }
  
  public final void draw(Graphics g, int x, int y)
  {
    super.draw(g, x, y);
  }
}
