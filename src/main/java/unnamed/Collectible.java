/*
 * Holds a rectangular scene area that can be written to and read back from a data stream and, when
 * triggered, may remove itself from the scene and then shows a script message or tip.
 */
package unnamed;

import app.GameCanvas;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 场景中的可交互区域
 * <p>
 * 序列化内容：id、mapId、scriptId（各 2 字节）、kind（1 字节），
 * 以及区域矩形的 x、y、width、height（各 2 字节）。
 * 触发时：kind==1 则从场景中移除自身；有关联菜单项时调用其 onAction(null)；
 * 再按构造方式显示 "miss" 消息或提示。
 */
public final class Collectible implements Interactable {

    /** Area rectangle. */
    private final Rect bounds = new Rect();

    private MenuItem owner;

    public boolean visible = true;

    public short id;

    public short mapId;

    public short scriptId;

    private boolean fromPortal;

    public byte kind = 1;

    public Collectible() {
    }

    /**
     * Areas built here keep the menu item, and their trigger takes the "miss" message branch.
     */
    public Collectible(MenuItem owner, boolean z) {
        this.owner = owner;
        this.fromPortal = true;
    }

    /**
     * The field order must match read exactly; each rectangle value is written as a short, so
     * values outside the 16-bit range keep only their low 16 bits.
     */
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeShort(this.id);
        stream.writeShort(this.mapId);
        stream.writeShort(this.scriptId);
        stream.writeByte(this.kind);
        stream.writeShort(this.bounds.x);
        stream.writeShort(this.bounds.y);
        stream.writeShort(this.bounds.width);
        stream.writeShort(this.bounds.height);
    }

    public final void read(DataInputStream stream) throws IOException {
        this.id = stream.readShort();
        this.mapId = stream.readShort();
        this.scriptId = stream.readShort();
        this.kind = stream.readByte();
        // Java evaluates arguments left to right, so the four shorts land in x, y, width and
        // height in the order write emitted them.
        this.bounds.setBounds(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());

    }

    public final Rect getArea() {
        return this.bounds;
    }

    public final void trigger() {
        // kind starts at 1, so an area that was never read from a stream removes itself on its
        // first trigger.
        if (this.kind == 1) {
            GameCanvas.sceneManager.removeEvent(this);
        }
        if (this.owner != null) {
            this.owner.onAction(null);
        }
        if (this.fromPortal) {
            GameCanvas.sceneManager.showMessage(this.scriptId, "miss");
        } else {
            GameCanvas.sceneManager.showTip(this.scriptId);
        }
    }
}
