/*
 * Each draw advances one step until steps is reached, and after that it keeps drawing at the final
 * alpha. isFinished reports when the last step has been reached.
 */
package unnamed;

/**
 * 全屏渐变：每次 draw 以当前透明度覆盖一层颜色并前进一步。
 * forward 为 true 时由透明到不透明（渐出），false 时由不透明到透明（渐现）。
 * style 越大渐变越长。
 */
public final class Fader {
    private final boolean forward;
    private final int steps;
    private final int color;
    private final int[] tile = new int[64];
    private int step;

    public Fader(boolean forward, int style, int color) {
        this.forward = forward;
        // Style 0 gives 4 steps, and style 2 gives 12.
        this.steps = 4 + style * 4;
        this.color = color & 0xFFFFFF;
    }

    public final void draw(OffsetGraphics g) {
        if (this.step < this.steps) {
            ++this.step;
        }
        // With 8 steps, step 2 gives alpha 63 when fading out and 192 when fading in.
        int alpha = 255 * this.step / this.steps;
        if (!this.forward) {
            alpha = 255 - alpha;
        }
        int argb = alpha << 24 | this.color;
        for (int i = 0; i < this.tile.length; ++i) {
            this.tile[i] = argb;
        }
        // An 8 by 8 tile of one colour is repeated over the whole screen, so only 64 pixels are
        // refilled on each draw.
        g.drawTiledRgb(this.tile, 8, 8, 0, 0, Config.screenWidth, Config.screenHeight);
    }

    public final boolean isFinished() {
        return this.step >= this.steps;
    }
}
