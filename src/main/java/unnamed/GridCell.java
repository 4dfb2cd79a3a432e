/*
 * Base for items drawn in a grid cell. draw uses the highlighted look when getKind is positive and
 * getCooldown is non-zero, then overlays the cooldown count. Subclasses supply the kind, cooldown,
 * usability, tip height and detailed rendering. The icon and digit images are statics shared by
 * every cell.
 */
package unnamed;

import app.Scene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 可绘制到格子中的元素
 */
public abstract class GridCell {
    public static final Image digitsImage = Config.getImage("num3");
    protected static final Image iconImage = Config.getImage("icon");
	public static final Image numberImage = Config.getUiImage("shuzi4");
	// 用于显示冷却回合
	private static final Image cooldownDigits = Config.getImage("num4");

	protected short id;
	protected byte type;
	protected short frame;
	public String name;
	public ColoredText label;
	public int offsetX;
	public int offsetY;

	/**
	 * Copies only id, name, type and frame; the target's label and offsets are left unchanged.
	 */
	public final void copyTo(GridCell newItem) {
		newItem.id = this.id;
		newItem.name = this.name;
		newItem.type = this.type;
		newItem.frame = this.frame;
	}

	public abstract int getTipHeight();

	public void draw(OffsetGraphics g, int x, int y, int size) {
		byte kind = this.getKind();
		byte cooldown = this.getCooldown();
		boolean highlighted = kind > 0 && cooldown != 0;
		this.drawCell(g, x, y, size, highlighted);

		// 显示冷却回合
		if(kind > 0 && cooldown != 0) {
			// Centred on x,y plus half of Effect.cellSize.
			Draw.drawNumber(g, cooldownDigits, cooldown, x + (Effect.cellSize / 2), y + (Effect.cellSize / 2), Graphics.HCENTER | Graphics.VCENTER, 0);
		}

	}

	public abstract boolean isUsableBy(Scene scene);

	public abstract int render(OffsetGraphics g, int x, int y, int width, int height);

	protected final void drawCell(OffsetGraphics g, int x, int y, int size, boolean highlighted) {
		if (highlighted) {
			// frame is 1-based: frame 1 draws the first 16x16 icon tile, centred in the cell. The
			// highlighted branch adds the mask over an 18x18 area inset by 2 pixels.
			g.drawTile(iconImage, x + (size / 2), y + (size / 2), 16, 16, 0, this.frame - 1, Graphics.HCENTER | Graphics.VCENTER);
			g.drawRgb(Draw.highlightMask, Config.halfWidth, x + 2, y + 2, 18, 18);
		} else {
			g.drawTile(iconImage, x + (size / 2), y + (size / 2), 16, 16, 0, this.frame - 1, Graphics.HCENTER | Graphics.VCENTER);
		}

	}

	public final short getId() {
		return this.id;
	}

	abstract byte getKind();

	abstract byte getCooldown();

	public final byte getType() {
		return this.type;
	}
}
