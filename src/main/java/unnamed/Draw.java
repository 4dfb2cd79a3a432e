/*
 * Static drawing helpers for the UI. They draw numbers from a digit strip image, framed boxes with
 * a solid or translucent fill, and the centred dialog panel. The shared ARGB buffers are filled
 * once in the static block.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 界面绘制：数字条、方框、对话面板与半透明高亮条。
 */
public final class Draw {
    /** 对话面板的大小 */
    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 212;
    /**
     * Centres the 176 by 212 panel on the screen. On a 240 by 320 screen it sits at 32, 54.
     */
    public static final int panelX = (Config.screenWidth - PANEL_WIDTH) / 2;
    public static final int panelY = (Config.screenHeight - PANEL_HEIGHT) / 2;

    /** 半透明高亮条（ARGB），宽为屏宽。 */
    public static final int[] highlightRgb = new int[Config.screenWidth * Math.max(GameUtils.fontHeight, 18)];
    /**
     * panelImage and highlightMask are the same array as highlightRgb, so writing to any one of
     * them changes all three.
     */
    public static final int[] panelImage = highlightRgb;
    public static final int[] highlightMask = highlightRgb;

    /** 半透明底色，每次画 SHADE_ROWS 行 */
    private static final int SHADE_ROWS = 16;
    /**
     * Box fills draw this buffer in strips of at most SHADE_ROWS rows, so it only needs 16 rows of
     * screen width.
     */
    private static final int[] shadeRgb = new int[Config.screenWidth * SHADE_ROWS];

    private Draw() {
    }

    /**
     * 用数字条图片（0-9 后接负号，共 11 个字）绘制数字。
     * @param signMode 为 1 时负数画出负号。
     */
    public static final void drawNumber(OffsetGraphics g, Image digits, int value, int x, int y, int anchor, int signMode) {
        drawNumberSpaced(g, digits, value, 11, x, y, anchor, signMode);
    }

    /** 同 drawNumber，glyphs 为数字条中的字数。 */
    public static final void drawNumberSpaced(OffsetGraphics g, Image digits, int value, int glyphs, int x, int y, int anchor, int signMode) {
        if (digits == null) {
            return;
        }
        String text = String.valueOf(Math.abs(value));
        boolean sign = signMode == 1 && value < 0;
        // Each glyph is an equal slice of the strip. A 110-pixel strip with 11 glyphs gives
        // 10-pixel glyphs.
        int glyphWidth = digits.getWidth() / glyphs;
        int glyphHeight = digits.getHeight();
        // Only the minus sign adds a glyph. The value -25 draws 3 glyphs with signMode 1, and 2
        // glyphs with any other signMode.
        int count = text.length() + (sign ? 1 : 0);
        // The anchor offsets are computed over the whole run of glyphs, so the number is aligned
        // as a single block.
        int left = x - OffsetGraphics.horizontalOffset(anchor, count * glyphWidth);
        int top = y - OffsetGraphics.verticalOffset(anchor, glyphHeight);
        if (sign) {
            g.drawTile(digits, left, top, glyphWidth, glyphHeight, 0, 10, 0);
            left += glyphWidth;
        }
        for (int i = 0; i < text.length(); ++i) {
            g.drawTile(digits, left + i * glyphWidth, top, glyphWidth, glyphHeight, 0, text.charAt(i) - '0', 0);
        }
    }

    /** 方框：填充后画边；translucent 时以半透明色填充。 */
    public static final void drawBox(OffsetGraphics g, int x, int y, int w, int h, boolean translucent) {
        if (translucent) {
            // The translucent fill is clipped to the screen because drawRgb reads rows from a
            // buffer that is only one screen wide.
            int left = Math.max(0, x);
            int right = Math.min(Config.screenWidth, x + w);
            int bottom = Math.min(Config.screenHeight, y + h);
            for (int top = Math.max(0, y); top < bottom && left < right; top += SHADE_ROWS) {
                // For a 40-row box the strips cover 16, 16 and 8 rows.
                g.drawRgb(shadeRgb, Config.screenWidth, left, top, right - left, Math.min(SHADE_ROWS, bottom - top));
            }
        } else {
            g.setColor(0x182848);
            g.fillRect(x, y, w, h);
        }
        g.setColor(0xC0C8E0);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x506080);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public static final void drawBox(OffsetGraphics g, int x, int y, int w, int h) {
        drawBox(g, x, y, w, h, false);
    }

    /** 居中的标准对话面板。 */
    public static final void drawBackground(OffsetGraphics g) {
        drawBox(g, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
    }

    static {
        for (int i = 0; i < highlightRgb.length; ++i) {
            highlightRgb[i] = 0x80FFFFFF;
        }
        for (int i = 0; i < shadeRgb.length; ++i) {
            shadeRgb[i] = 0xB0102040;
        }
    }
}
