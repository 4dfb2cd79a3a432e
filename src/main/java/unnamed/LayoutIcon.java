package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite that draws one of the BattleScreen images in place of its own frames.
 */
final class LayoutIcon extends Sprite2
{

  private final int kind;

  private final int frameIndex;

  /**
   * Creates an icon that draws frame {@code frameIndex} of the battle image {@code kind}.
   */
  LayoutIcon(Sprite2 sprite, int kind, int frameIndex)
  {
    super(sprite);
    this.kind = kind;
    this.frameIndex = frameIndex;
  }

  public final void drawFrame(OffsetGraphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y)
  {
    // Kind 3 draws a tile half the image's height, picked by frameIndex. Other kinds draw
    // frameIndex as a number with that image.
    if (this.kind == 3)
    {
      g.drawTile(BattleScreen.getImages()[this.kind], x, y, BattleScreen.getImages()[this.kind].getWidth(), BattleScreen.getImages()[this.kind].getHeight() / 2, 0, this.frameIndex, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }
    Draw.drawNumber(g, BattleScreen.getImages()[this.kind], this.frameIndex, x, y, Graphics.HCENTER | Graphics.VCENTER, 1);
  }

  /**
   * Removes this icon from the scene sprite list.
   */
  public final void finishAction()
  {
    // Removes this icon from BattleScreen.getSprites().
    BattleScreen.getSprites().removeElement(this);
  }

}
