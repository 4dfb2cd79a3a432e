/*
 * Keeps an ordered array of layers and paints them in insertion order, shifted by an offset.
 * Layers whose shouldRemove returns true are dropped during paint, so painting also trims the
 * list. The array is packed: slots below layerCount hold the layers and the slot at layerCount is
 * cleared on removal.
 */
package unnamed;

/**
 * 图层管理器
 */
public final class LayerManager {
    // 图层列表
    private Layer[] layers;

    // 图层数量
    private int layerCount;

    // 渲染偏移量 x
    private int offsetX;

    // 渲染偏移量 y
    private int offsetY;

    // 是否启用
    private boolean enabled = true;

    public LayerManager() {
        // 初始容量 5
        layers = new Layer[5];
    }

    /**
     * 添加图层到管理器
     * 超过容量时扩容
     */
    public final void addLayer(Layer layer) {
        // Past the first five slots the array grows by one slot per add, copying every layer each
        // time, so adding the 6th and 7th layers gives lengths 6 and 7.
        if (layerCount == layers.length) {
            // 容量不足，创建新数组并迁移数据
            Layer[] grown = new Layer[layerCount + 1];
            System.arraycopy(layers, 0, grown, 0, layerCount);
            layers = grown;
        }
        layers[layerCount] = layer;
        layerCount++;
    }

    /**
     * 获取指定下标的图层
     */
    public final Layer getLayer(int i) {
        if (i >= layerCount) {
            throw new IndexOutOfBoundsException(
                    "unable to get layer at [" + i + "] of LayerManager with a size of ["
                            + layerCount + "] layers.");
        }
        return layers[i];
    }

    /**
     * 获取图层数量
     */
    public final int getLayerCount() {
        return layerCount;
    }

    /**
     * 清空所有图层
     */
    public final void clearLayers() {
        // Resets to a fresh five-slot array, dropping all references to the old layers.
        layers = null;
        layers = new Layer[5];
        layerCount = 0;
    }

    /**
     * 移除指定图层
     */
    public final void removeLayer(Layer layer) {
        // Only the first match is removed; after it, each later slot is shifted down one. Example:
        // A, B, C with B removed gives A, C, and the old last slot is set to null. A layer that is
        // not present leaves everything unchanged.
        Layer[] list = this.layers;
        int found = 0;
        for (int i = 0; i < layerCount; i++) {
            Layer current = list[i];
            if (found != 0) {
                list[i] = list[i + 1];
            } else if (current == layer) {
                found = 1;
                layerCount--;
                if (i != layerCount) {
                    list[i] = list[i + 1];
                }
            }
        }
        if (found != 0) {
            list[layerCount] = null;
        }
    }

    /**
     * 渲染管理器及其所有图层
     * 先平移到偏移量，渲染所有图层后再平移回来
     */
    public final void paint(OffsetGraphics g) {
        if (!enabled) {
            return;
        }
        if (layerCount <= 0) {
            return;
        }
        // The early returns above come before this translate, so every path that shifts the
        // graphics also shifts it back.
        g.translate(offsetX, offsetY);
        for (int i = 0; i < layerCount; i++) {
            Layer layer;
            if ((layer = layers[i]) != null) {
                if (layer.shouldRemove()) {
                    // 图层请求移除时自动移除
                    removeLayer(layer);
                    // 图层全部移除时跳出循环
                    if (layerCount == 0) {
                        break;
                    }
                    // removeLayer moved the next layer into slot i, so the index steps back to
                    // paint that layer in this same pass instead of skipping it.
                    i--;
                } else {
                    layer.paint(g);
                }
            }
        }
        g.translate(-offsetX, -offsetY);
    }

    /**
     * 设置管理器的启用状态
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 获取管理器的启用状态
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置图层的偏移量
     */
    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
