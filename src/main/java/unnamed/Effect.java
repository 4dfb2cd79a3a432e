/*
 * A single item cell, with a shared cell image and size. Subclasses can override placeItem,
 * replaceStack and unlink. swap goes through those hooks, so an exchange between two cells follows
 * each cell's own rules.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 物品格：背包、装备或镶嵌槽中的一格，以及格子的公共尺寸与底图。
 */
public class Effect {
    /** 格子底图 */
    public static final Image slotImage = Config.getImage("notch0");
    /** 格子边长 */
    public static final int cellSize = slotImage == null ? 22 : slotImage.getWidth();

    public Item item;
    /** 格子种类（3 为背包格） */
    public byte kind;
    /** 接受的物品标记（装备槽） */
    public short acceptFlag;

    public Effect(byte kind) {
        this.kind = kind;
    }

    public Effect(byte kind, int state) {
        this(kind);
    }

    public boolean placeItem(Item item) {
        this.item = item;
        // Returns whether the cell now holds an item.
        return item != null;
    }

    public void addStack(Item item) {
    }

    public void removeStack(Item item) {
    }

    /** 放入一件物品（不为 null）。 */
    protected void replaceStack(Item item) {
        this.item = item;
    }

    protected void unlink(Effect other) {
        this.item = null;
    }

    /** 与另一格交换物品，经由两格的挂钩。 */
    public final void swap(Effect other) {
        Item mine = this.item;
        Item theirs = other.item;
        // Each side either receives the other cell's item or, when the other cell is empty, is
        // cleared through unlink.
        if (theirs != null) {
            replaceStack(theirs);
        } else {
            unlink(other);
        }
        if (mine != null) {
            other.replaceStack(mine);
        } else {
            other.unlink(this);
        }
    }

    /** 把技能物品放进此格。 */
    public final void apply(Item skillItem) {
        replaceStack(skillItem);
    }

    public final void draw(OffsetGraphics g, int x, int y) {
        if (slotImage != null) {
            g.drawImage(slotImage, x, y, 0);
        }
        if (this.item != null) {
            this.item.draw(g, x, y, cellSize);
        }
    }
}
