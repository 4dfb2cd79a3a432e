/*
 * Wraps the MIDP Graphics of an image so callers draw in a shifted coordinate space. translate
 * accumulates offsetX and offsetY, every drawing call subtracts them before reaching the device,
 * and the clip X/Y getters add them back. Text is placed by converting anchors to top-left with
 * GameUtils font metrics. Outlines come from drawing the glyph several times in the outline color
 * first. Wrapped text is laid out one character at a time, and each character takes its color from
 * the ColoredText.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OffsetGraphics {

	/**
	 * Read once when the class loads. It supplies the outline flag for drawTextStyled and the
	 * wrapped-text shortcuts.
	 */
	private final static boolean outlined = Config.hasKey("stringMiaobian");

	public OffsetGraphics(Image image) {
		this(image.getGraphics(), image.getWidth(), image.getHeight());
	}

	private OffsetGraphics(final Graphics g, final int width, final int height) {
		this.graphics = g;
		this.graphics.setFont(GameUtils.font);
		this.width = width;
		this.height = height;
		this.graphics.setClip(0, 0, width, height);
	}

	public final void drawTextStyled(String text, int x, int y, int anchor, int color) {
		drawTextOutlined(text, x, y, anchor, color, outlined, 0);
	}

	/**
	 * The four copies shifted by one pixel are drawn in outlineColor before the main color, so the
	 * main text covers them and only the rim shows.
	 */
	public final void drawTextOutlined(String text, int x, int y, int anchor, int color, boolean outlined, int outlineColor) {
		if (outlined) {
			this.graphics.setColor(outlineColor);
			this.drawText(text, x - 1, y, anchor);
			this.drawText(text, x + 1, y, anchor);
			this.drawText(text, x, y + 1, anchor);
			this.drawText(text, x, y - 1, anchor);
		}
		this.setColor(color);
		this.drawText(text, x, y, anchor);
	}

	/**
	 * Offsets accumulate: after translate(10, 0), drawing at x = 10 lands on device x = 0.
	 */
	public final void translate(int dx, int dy) {
		this.offsetX += dx;
		this.offsetY += dy;
	}

	public final void setColor(int color) {
		this.graphics.setColor(color);
	}


	public final void setFont(Font f) {
		this.graphics.setFont(f);
	}

	public final int getClipX() {
		return this.graphics.getClipX() + this.offsetX;
	}

	public final int getClipY() {
		return this.graphics.getClipY() + this.offsetY;
	}

	public final int getClipWidth() {
		return this.graphics.getClipWidth();
	}

	public final int getClipHeight() {
		return this.graphics.getClipHeight();
	}

	public final void setClip(int x, int y, int width, int height) {
		this.graphics.setClip(x - this.offsetX, y - this.offsetY, width, height);
	}

	public final void drawLine(int x, int y, int x2, int y2) {
		this.graphics.drawLine(x - this.offsetX, y - this.offsetY, x2 - this.offsetX, y2 - this.offsetY);
	}

	public final void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x - this.offsetX, y - this.offsetY, width, height);
	}

	/**
	 * Ignores the offset and leaves black as the current color.
	 */
	public final void clear() {
		this.graphics.setColor(0);
		this.graphics.setClip(0, 0, this.width, this.height);
		this.graphics.fillRect(0, 0, this.width, this.height);
	}

	public final void drawImageAligned(final Image image, final int x, final int y, final int transform, final int anchor) {
		this.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Treats the image as a grid of width-by-height cells numbered row by row, and skips drawing
	 * when the anchored bounding box misses the clip. Example: a 64-pixel-wide sheet with 16-pixel
	 * cells has 4 columns, so index 6 reads from (32, 16).
	 */
	public final void drawTile(final Image image, final int x, final int y, final int width, final int height, final int transform, final int index, final int anchor) {
		final int clipX = this.getClipX();
		final int clipY = this.getClipY();
		final int clipWidth = this.getClipWidth();
		final int clipHeight = this.getClipHeight();
		int bboxX = x;
		int bboxY = y;
		if (anchor != 0) {
			bboxX -= horizontalOffset(anchor, width);
			bboxY -= verticalOffset(anchor, height);
		}
		if (!GameUtils.rectsOverlap(bboxX, bboxY, width, height, clipX, clipY, clipWidth, clipHeight)) {
			return;
		}
		final int columns = image.getWidth() / width;
		this.drawRegion(image, (index % columns) * width, (index / columns) * height, width, height, transform, x, y, anchor);
	}

	public final void drawImage(final Image image, final int x, final int y, final int anchor) {
		this.graphics.drawImage(image, x - this.offsetX, y - this.offsetY, anchor);
	}

	public final void drawRegion(final Image image, final int x_src, final int y_src, final int width, final int height, final int transform, final int x_dest, final int y_dest, final int anchor) {
		this.graphics.drawRegion(image, x_src, y_src, width, height, transform, x_dest - this.offsetX, y_dest - this.offsetY, anchor);
	}

	/**
	 * Saves the raw device clip, limits drawing to the target area and fills it with enough copies
	 * to cover it, rounding up: a height of 50 with 16-pixel rows needs 4 rows. The clip is
	 * restored through the raw Graphics so the offset is not subtracted a second time.
	 */
	public final void tileImage(final Image image, final int x, final int y, final int width, final int height) { // 填充一轮背景
		int clipX = this.graphics.getClipX();
		int clipY = this.graphics.getClipY();
		int clipWidth = this.graphics.getClipWidth();
		int clipHeight = this.graphics.getClipHeight();
		final int imageHeight = image.getHeight();
		final int imageWidth = image.getWidth();
		this.setClip(x, y, width, height);

		int rowsToFill = height % imageHeight == 0 ? (height / imageHeight) : (height / imageHeight) + 1;
		int columnsToFill = width % imageWidth == 0 ? (width / imageWidth) : (width / imageWidth) + 1;

		for (int row = 0; row < rowsToFill; ++row) {
			for (int column = 0; column < columnsToFill; ++column) {
				this.drawImage(image, x + column * imageWidth, y + row * imageHeight, Graphics.TOP | Graphics.LEFT);
			}
		}

		this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void drawRgb(int[] rgbData, int scanlength, int x, int y, int width, int height) {
		if (rgbData != null) {
			// Zero-sized requests return before reaching drawRGB, and alpha in the data is
			// honored.
			if (width == 0 || height == 0) {
				return;
			}
			this.graphics.drawRGB(rgbData, 0, scanlength, x - this.offsetX, y - this.offsetY, width, height, true);
		}
	}

	public final void drawTiledRgb(int[] rgbData, int tileW, int tileH, int x, int y, int width, int height) {
		int clipX = this.graphics.getClipX();
		int clipY = this.graphics.getClipY();
		int clipWidth = this.graphics.getClipWidth();
		int clipHeight = this.graphics.getClipHeight();
		this.setClip(x, y, width, height);

		int rowsToFill = height % tileH == 0 ? (height / tileH) : (height / tileH) + 1;
		int columnsToFill = width % tileW == 0 ? (width / tileW) : (width / tileW) + 1;

		for (int row = 0; row < rowsToFill; ++row) {
			for (int column = 0; column < columnsToFill; ++column) {
				this.drawRgb(rgbData, tileW, x + tileW * column, y + tileH * row, tileW, tileH);
			}
		}

		this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private final Graphics graphics;
	private final int width, height;

	private int offsetX, offsetY;

	/**
	 * Returns how far left of x the box starts for this anchor. HCENTER is checked last, so it
	 * wins if RIGHT is also set.
	 */
	public static final int horizontalOffset(int anchor, int width) {
		int offset = 0;

		if ((anchor & Graphics.RIGHT) != 0) {
			offset = width;
		}

		if ((anchor & Graphics.HCENTER) != 0) {
			offset = width / 2;
		}

		return offset;
	}

	public static final int verticalOffset(int anchor, int height) {
		int offset = 0;

		if ((anchor & Graphics.BOTTOM) != 0) {
			offset = height;
		}

		if ((anchor & Graphics.VCENTER) != 0) {
			offset = height / 2;
		}

		return offset;
	}

	/**
	 * Resolves the anchor itself from the GameUtils text width and font height, then always draws
	 * with TOP | LEFT. An anchor of 0 is taken as top-left.
	 */
	public final void drawText(String text, int x, int y, int anchor) {
		if (anchor != 0) {
			x -= horizontalOffset(anchor, GameUtils.textWidth(text));
			y -= verticalOffset(anchor, GameUtils.fontHeight);
		}

		this.graphics.drawString(text, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Anchor and offset are removed in one step. The outline pass draws six copies, two of them
	 * two pixels down and right, before the fill color.
	 */
	public final void drawChar(char charCode, int x, int y, int color, boolean outlined, int outlineColor, int anchor) {
		x -= horizontalOffset(anchor, GameUtils.charWidth(charCode)) + this.offsetX;
		y -= verticalOffset(anchor, GameUtils.fontHeight) + this.offsetY;

		if (outlined) {
			this.graphics.setColor(outlineColor);
			this.graphics.drawChar(charCode, x - 1, y, 0);
			this.graphics.drawChar(charCode, x + 1, y, 0);
			this.graphics.drawChar(charCode, x, y + 1, 0);
			this.graphics.drawChar(charCode, x, y - 1, 0);
			this.graphics.drawChar(charCode, x, y + 2, 0);
			this.graphics.drawChar(charCode, x + 2, y, 0);
		}
		this.graphics.setColor(color);
		this.graphics.drawChar(charCode, x, y, 0);
	}

	/**
	 * With maxHeight 0 every line counts as overflowing, so the return value is the height of all
	 * laid-out lines, or 0 for empty text.
	 */
	public final int drawWrappedText(ColoredText text, int x, int y, int maxWidth) {
		return drawWrappedTextRange(text, x, y, maxWidth, 0, 0, Integer.MAX_VALUE);
	}

	public final int drawWrappedTextLimited(ColoredText text, int x, int y, int maxWidth, int maxHeight) {
		return drawWrappedTextRange(text, x, y, maxWidth, maxHeight, 0, Integer.MAX_VALUE);
	}

	private int drawWrappedTextRange(ColoredText text, int x, int y, int maxWidth, int maxHeight, int startLine, int endLine) {
		return drawWrappedTextBounded(text, x, y, maxWidth, maxHeight, 0, Integer.MAX_VALUE, outlined, 0);
	}

	public final int drawWrappedTextBounded(ColoredText text, int x, int y, int maxWidth, int maxHeight, int startLine, int endLine, boolean outlined, int outlineColor) {
		int anchor = 0;

		boolean visible = false;
		// Draw text
		int textLength = text.length();
		int amountDrawn = 0;
		int lineCount = 0;

		while (amountDrawn < textLength) {
			if ((lineCount + 1) * GameUtils.fontHeight > maxHeight) {
				visible = true;
			}

			if (lineCount >= endLine) {
				break;
			}

			char toDraw = text.charAt(amountDrawn);

			// Wordwrap
			if (toDraw == '\n') {
				anchor = 0;
				++lineCount;
				++amountDrawn;
				continue;
			}

			if (lineCount >= startLine && lineCount < endLine) {
				int color = text.colorAt(amountDrawn);
				this.drawChar(toDraw, anchor + x, y + GameUtils.fontHeight * (lineCount - startLine), color, outlined, 0, Graphics.TOP | Graphics.LEFT);
			}

			anchor += GameUtils.charWidth(toDraw);

			++amountDrawn;

			if (amountDrawn < textLength) {
				toDraw = text.charAt(amountDrawn);

				// Wraps when this character already overran the width or the next one would. A
				// following newline is left to break the line itself, which avoids an empty line.
				if (anchor > maxWidth || (anchor + GameUtils.charWidth(toDraw)) > maxWidth) {
					if (toDraw != '\n') {
						anchor = 0;
						++lineCount;
					}
				}
			}
		}

		if (visible) {
			y = GameUtils.fontHeight * (lineCount + 1);
		} else {
			y = 0;
		}

		return y;
	}

	public final void drawRect(int x, int y, int w, int h) {
		this.graphics.drawRect(x - this.offsetX, y - this.offsetY, w, h);
	}
}
