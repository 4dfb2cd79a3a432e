/*
 * Animated sprite: decodes tile rectangles, frames made of placed tiles with collision boxes and
 * reference points, and actions as lists of (frame, hold) steps, then draws the current frame's
 * tiles from one image. paint both draws and advances. Each call counts up a hold counter and
 * moves to the next step once the counter reaches that step's hold value. At the end of an action
 * it wraps to step 0 and calls finishAction. Mirroring reflects tile offsets, boxes, points and
 * bounds about x without changing the data. copyFrom shares the decoded arrays, so setActionDelay
 * on one sprite changes hold times for every sprite that shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画精灵：由 .sprite 文件（切片、帧、动作）与一张图片组成。
 * <p>.sprite 格式（DataInputStream）：
 * short 切片数，每片 short x, y, w, h（图片中的区域）；
 * short 帧数，每帧 byte 块数，每块 short 切片号, short dx, short dy, byte 变换；
 * byte 碰撞框数，每框 short x, y, w, h；byte 参考点数，每点 short x, y；
 * short 动作数，每个动作 byte 步数，每步 short 帧号, byte 持续次数。
 * 坐标都相对于精灵位置。</p>
 */
public class Sprite2 {
    /**
     * One entry per tile: x, y, w and h of a region in the image.
     */
    private short[][] tiles;
    /**
     * Per frame, four shorts for each placed tile: tile index, dx, dy and transform.
     */
    private short[][] parts;
    /**
     * Per frame, four shorts for each collision box: x, y, w and h.
     */
    private short[][] boxes;
    /**
     * Per frame, two shorts for each reference point: x and y.
     */
    private short[][] points;
    /** 每帧的外框：x, y, w, h */
    private short[][] bounds;
    /**
     * Per action, pairs of frame index and hold count, so each array is twice the step count.
     */
    private short[][] actions;
    private Image image;

    private int action;
    private int step;
    /**
     * Counts paint calls spent on the current step; it is compared with that step's hold value.
     */
    private int hold;
    private int x;
    private int y;
    /**
     * Applied only when drawing; collision boxes, anchors and getX ignore it.
     */
    private int drawOffsetX;
    private int drawOffsetY;
    /**
     * When false, paint skips drawing but still advances the animation.
     */
    private boolean visible = true;
    private boolean mirrored;
    /**
     * When false, paint draws but keeps the current step.
     */
    private boolean active = true;

    public Sprite2() {
    }

    public Sprite2(String spritePath, String imagePath) {
        this(GameUtils.readResourceBytes(spritePath, false), GameUtils.loadPngImage(imagePath, false));
    }

    public Sprite2(String spritePath, Image image) {
        this(GameUtils.loadResourceBytes(spritePath), image);
    }

    public Sprite2(byte[] data, Image image) {
        this.image = image;
        try {
            read(GameUtils.toDataInput(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Sprite2(Sprite2 template) {
        copyFrom(template);
    }

    private void read(DataInputStream in) throws IOException {
        this.tiles = new short[in.readShort()][];
        for (int i = 0; i < this.tiles.length; ++i) {
            this.tiles[i] = readShorts(in, 4);
        }
        // Tiles are read before frames, so the tile lookup in the loop below can find each part's
        // size.
        int frames = in.readShort();
        this.parts = new short[frames][];
        this.boxes = new short[frames][];
        this.points = new short[frames][];
        this.bounds = new short[frames][];
        for (int f = 0; f < frames; ++f) {
            int count = in.readByte();
            short[] frame = new short[count * 4];
            // The p == 0 tests seed the extremes from the first part, so the zero start values
            // never count. A frame with no parts gets bounds of all zeros.
            int left = 0, top = 0, right = 0, bottom = 0;
            for (int p = 0; p < count; ++p) {
                frame[p * 4] = in.readShort();
                frame[p * 4 + 1] = in.readShort();
                frame[p * 4 + 2] = in.readShort();
                frame[p * 4 + 3] = in.readByte();
                short[] tile = this.tiles[frame[p * 4]];
                if (p == 0 || frame[p * 4 + 1] < left) left = frame[p * 4 + 1];
                if (p == 0 || frame[p * 4 + 2] < top) top = frame[p * 4 + 2];
                // Right and bottom are offset plus tile size. For example, parts at dx -10 with w
                // 20 and at dx 5 with w 8 give left -10 and right 10, so the width is 20.
                if (p == 0 || frame[p * 4 + 1] + tile[2] > right) right = frame[p * 4 + 1] + tile[2];
                if (p == 0 || frame[p * 4 + 2] + tile[3] > bottom) bottom = frame[p * 4 + 2] + tile[3];
            }
            this.parts[f] = frame;
            this.bounds[f] = new short[]{(short) left, (short) top, (short) (right - left), (short) (bottom - top)};
            // Boxes and points are read after each frame's parts, in the same per-frame order as
            // the file.
            this.boxes[f] = readShorts(in, in.readByte() * 4);
            this.points[f] = readShorts(in, in.readByte() * 2);
        }
        this.actions = new short[in.readShort()][];
        for (int a = 0; a < this.actions.length; ++a) {
            short[] sequence = new short[in.readByte() * 2];
            for (int s = 0; s < sequence.length; s += 2) {
                sequence[s] = in.readShort();
                // The hold is stored from a single byte in the file.
                sequence[s + 1] = in.readByte();
            }
            this.actions[a] = sequence;
        }
        in.close();
    }

    private static short[] readShorts(DataInputStream in, int n) throws IOException {
        short[] values = new short[n];
        for (int i = 0; i < n; ++i) {
            values[i] = in.readShort();
        }
        return values;
    }

    /** 共用另一精灵的数据与图片，保留自己的位置与动画状态。 */
    public final void copyFrom(Sprite2 other) {
        this.tiles = other.tiles;
        this.parts = other.parts;
        this.boxes = other.boxes;
        this.points = other.points;
        this.bounds = other.bounds;
        this.actions = other.actions;
        this.image = other.image;
        // If the current action index does not exist in the new data, it first resets to action 0.
        // If the new data has no actions, both setAnimation calls return early and frameId gives
        // -1.
        if (this.action >= this.actions.length) {
            setAnimation(0);
        }
        // Keeps the running action, and restarts it at step 0 only if its step lies past the end
        // of the new action.
        setAnimation(this.action);
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    /** 选择动作；越界的值被忽略，同一动作不重新开始。 */
    public void setAnimation(int index) {
        if (this.actions == null || index < 0 || index >= this.actions.length) {
            return;
        }
        // Asking for the running action does not restart it unless its step has run past the end,
        // for example after copyFrom brought in a shorter action.
        if (index != this.action || this.step >= this.actions[index].length >> 1) {
            this.action = index;
            this.step = 0;
            this.hold = 0;
        }
    }

    /** 动作每一步显示 delay 毫秒（按帧间隔折算，至少一次绘制）。 */
    public final void setActionDelay(int index, int delay) {
        if (this.actions == null || index < 0 || index >= this.actions.length) {
            return;
        }
        // hold = delay / tick, but at least 1. For example, delay 300 with tick 100 gives 3 paint
        // calls per step, and delay 50 with tick 100 gives 1. A tick of 0 or less counts as 1.
        short hold = (short) Math.max(1, delay / Math.max(1, Config.getInt("tick")));
        for (int s = 1; s < this.actions[index].length; s += 2) {
            // Odd indices are the hold slots, so every step of the action gets the same hold.
            this.actions[index][s] = hold;
        }
    }

    public final void nextFrame() {
        // Moves on at once, whatever the hold. It wraps to step 0 without calling finishAction.
        if (this.actions != null && ++this.step >= this.actions[this.action].length >> 1) {
            this.step = 0;
        }
        this.hold = 0;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final void move(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    /** 绘制时附加的平移（镜头）。 */
    public final void setDrawOffset(int dx, int dy) {
        this.drawOffsetX = dx;
        this.drawOffsetY = dy;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** 暂停或继续播放。 */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /** 水平翻转全部动作。 */
    public final void flip() {
        this.mirrored = !this.mirrored;
    }

    private int frameId() {
        // step << 1 is the frame slot of the current (frame, hold) pair.
        return this.actions == null || this.actions.length == 0 || this.actions[this.action].length == 0 ? -1 : this.actions[this.action][this.step << 1];
    }

    /** 绘制当前帧，然后前进一步；动作的最后一帧显示完后调用 finishAction。 */
    public void paint(OffsetGraphics g) {
        int frame = frameId();
        if (frame < 0) {
            return;
        }
        if (this.visible) {
            short[] frameParts = this.parts[frame];
            for (int p = 0; p < frameParts.length; p += 4) {
                short[] tile = this.tiles[frameParts[p]];
                // A mirrored tile starts at -dx - w, so it mirrors about x. For example, dx 4 with
                // w 10 is drawn at -14.
                int dx = this.mirrored ? -frameParts[p + 1] - tile[2] : frameParts[p + 1];
                // XOR with 2 pairs each MIDP transform with its mirrored counterpart, such as 0
                // (none) with 2 (mirror), so the tile's pixels flip as well as its position.
                int transform = this.mirrored ? frameParts[p + 3] ^ 2 : frameParts[p + 3];
                drawFrame(g, this.image, tile[0], tile[1], tile[2], tile[3], transform,
                        this.x + this.drawOffsetX + dx, this.y + this.drawOffsetY + frameParts[p + 2]);
            }
        }
        // The hold check runs after drawing, so a hold of 1 moves on with every call. The
        // animation advances even when the sprite is invisible.
        if (this.active && ++this.hold >= this.actions[this.action][(this.step << 1) + 1]) {
            this.hold = 0;
            if (++this.step >= this.actions[this.action].length >> 1) {
                this.step = 0;
                // finishAction runs after the wrap, so an override sees step 0 already set.
                finishAction();
            }
        }
    }

    /** 绘制一个切片（没有图片时不画）。 */
    public void drawFrame(OffsetGraphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y) {
        if (img != null) {
            g.drawRegion(img, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** 动作播放完一轮。 */
    public void finishAction() {
    }

    private short[] currentBounds() {
        int frame = frameId();
        // With no frame, it returns a fresh zero-size array, so the getters below give 0.
        return frame < 0 ? new short[4] : this.bounds[frame];
    }

    /** 当前帧外框相对于位置的左边。 */
    public final int getOffsetX() {
        short[] b = currentBounds();
        // The mirrored left edge is -(x + w). For example, bounds x -5 with w 20 give a left edge
        // of -15.
        return this.mirrored ? -b[0] - b[2] : b[0];
    }

    public final int getOffsetY() {
        return currentBounds()[1];
    }

    public final int getWidth() {
        return currentBounds()[2];
    }

    public final int getHeight() {
        return currentBounds()[3];
    }

    private short[] box(int i) {
        int frame = frameId();
        // Returns the frame's whole box array, or null when box i is missing; callers index it at
        // i * 4.
        return frame < 0 || i * 4 + 3 >= this.boxes[frame].length ? null : this.boxes[frame];
    }

    /** 当前帧第 i 个碰撞框（绝对坐标）。 */
    public final int getCollisionX(int i) {
        short[] b = box(i);
        // A missing box gives the sprite's own position, and the width and height getters give 0
        // for it.
        return b == null ? this.x : this.x + (this.mirrored ? -b[i * 4] - b[i * 4 + 2] : b[i * 4]);
    }

    public final int getCollisionY(int i) {
        short[] b = box(i);
        return b == null ? this.y : this.y + b[i * 4 + 1];
    }

    /** 当前帧第 i 个碰撞框的宽度，没有时为 0。 */
    public final int getCollisionWidth(int i) {
        short[] b = box(i);
        return b == null ? 0 : b[i * 4 + 2];
    }

    public final int getCollisionHeight(int i) {
        short[] b = box(i);
        return b == null ? 0 : b[i * 4 + 3];
    }

    /** 当前帧第 i 个参考点（相对坐标）。 */
    public final int getPointX(int i) {
        int frame = frameId();
        if (frame < 0 || i * 2 >= this.points[frame].length) return 0;
        // Mirroring negates only the x coordinate; getPointY is unaffected.
        return this.mirrored ? -this.points[frame][i * 2] : this.points[frame][i * 2];
    }

    public final int getPointY(int i) {
        int frame = frameId();
        return frame < 0 || i * 2 >= this.points[frame].length ? 0 : this.points[frame][i * 2 + 1];
    }

    /** 当前帧第 i 个参考点（绝对坐标）。 */
    public final int getAnchorX(int i) {
        return this.x + getPointX(i);
    }

    public final int getAnchorY(int i) {
        return this.y + getPointY(i);
    }

    /** 当前动作第 i 步的帧号。 */
    public final int getFrame(int i) {
        // i is any step of the current action, not the step being played; an index past the end
        // gives -1.
        return this.actions == null || i * 2 >= this.actions[this.action].length ? -1 : this.actions[this.action][i << 1];
    }

    /** 帧的上边（绝对坐标）。 */
    public final int getFrameOffset(int frame) {
        // A non-negative frame is used without a range check, so it must be a valid frame index.
        return frame < 0 ? this.y : this.y + this.bounds[frame][1];
    }
}
