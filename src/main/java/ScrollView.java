/*
 * Draws a TileMap and a Vector of Sprites inside a fixed screen rectangle, scrolling so the target
 * sprite is centred where the map allows. render first derives scrollX and scrollY from the
 * target. It passes them with the rectangle to the map's draw, then draws each visible child at
 * origin plus scroll so the sprites stay aligned with the map.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollView {
  private int originX;
  private int originY;
  private int viewWidth;
  private int viewHeight;
  private int scrollX;
  private int scrollY;
  public Vector children;
  public TileMap content;
  private Sprite currentChild;
  public Sprite target;

  public ScrollView(final int originX, final int originY, final int viewWidth, final int viewHeight) {
    super();
    this.originX = originX;
    this.originY = originY;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
  }

  public final void render(final Graphics graphics) {
    // Without a target or content, scrollX and scrollY keep their last values.
    if (this.target != null && this.content != null) {
      // This centres the target, then clamps the result between 0 and viewWidth minus the map
      // width. For example, viewWidth 176, target.x 40 and tileWidth 16 give 88 - 40 - 16 = 32,
      // which is clamped to 0 at the left edge.
      this.scrollX = this.viewWidth / 2 - this.target.x - this.content.tileWidth;
      this.scrollX = Math.min(this.scrollX, 0);
      this.scrollX = Math.max(this.scrollX, this.viewWidth - this.content.getPixelWidth());
      if (this.content.loaded) {
        this.scrollY = this.viewHeight / 2 - this.target.y - this.content.tileHeight;
        this.scrollY = Math.min(this.scrollY, 0);
        this.scrollY = Math.max(this.scrollY, this.viewHeight - this.content.getPixelHeight());
      }
      else {
        // While content.loaded is false, the view is pinned to the bottom edge of the map.
        this.scrollY = this.viewHeight - this.content.getPixelHeight();
      }
    }
    if (this.content != null) {
      this.content.draw(graphics, this.originX, this.originY, this.scrollX, this.scrollY, this.viewWidth, this.viewHeight);
    }
    if (this.children != null && !this.children.isEmpty()) {
      for (int i = 0; i < this.children.size(); ++i) {
        this.currentChild = (Sprite)this.children.elementAt(i);
        if (this.currentChild.visible) {
          this.currentChild.draw(graphics, this.originX + this.scrollX, this.originY + this.scrollY);
        }
      }
    }
  }
}
