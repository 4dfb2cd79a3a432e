package unnamed;

/**
 * 图层管理器中的图层。
 */
public interface Layer {
    /**
     * Draws the layer, with all drawing going through the offset graphics passed in.
     */
    void paint(OffsetGraphics g);

    /** 为 true 时图层管理器移除此图层。 */
    boolean shouldRemove();
}
