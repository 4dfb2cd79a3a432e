/*
 * Stat modifier with six buff slots. Slot 0 picks a 1-based 16x16 icon frame, slot 3 marks it
 * active, and slot 2, when positive, queues a sprite on the target as the bonus applies.
 */
package unnamed;

public final class Creature extends Modifier {
    public byte kind = 1;

    public short speed, power;
    public short[] buffStats = null;
    GameScreenController home;

    public final void setStat(byte i, short value) {
        if (this.buffStats == null) {
            // Created on the first setStat call; the sixth slot starts at 1.
            this.buffStats = new short[]{0, 0, 0, 0, 0, 1};
        }

        this.buffStats[i] = value;
    }


    protected final void applyBonus() {
        super.applyBonus();
        if (this.buffStats[2] > 0 && this.isActive()) {
            // 受击时换上这个动画
            this.target.queueSprite(this.buffStats[2]);
        }
    }


    public final void revertBonus() {
        super.revertBonus();
        if (this.isActive()) {
            this.target.resetCell();
        }
    }

    /*
     * 绘制图标
     */
    public final void draw(OffsetGraphics g, int left, int top, int parentSize) {
        g.drawTile(GridCell.iconImage, left, top, 16, 16, 0, this.buffStats[0] - 1, 0);
    }

    public final boolean isActive() {
        return this.buffStats[3] > 0;
    }

}
