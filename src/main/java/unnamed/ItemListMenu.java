/*
 * A small modal selection screen with two layouts. Built from labels, it draws one row per label
 * from the two halves of the item panel image, one half for normal rows and one for the selected
 * row, and steps selected through the labels with wrapIndex. Built from an Item, it sets mode -3
 * and becomes a quantity picker from 1 to item.count that shows the item name, the quantity, and
 * the quantity times stepValue. In both layouts key 20480 exits and then passes mode and selected
 * to callback.onEvent, while key 8192 only exits.
 */
package unnamed;

import app.GameCanvas;
import app.Scene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListMenu extends Screen {
    private String[] labels;
    public Scene callback;
    public int selected;

    private int itemCount;      // 菜单项总数
    private int itemHeight;     // 单个菜单项的高度
    private int totalHeight;    // 整个菜单区域的高度
    private int itemWidth;      // 单个菜单项的宽度（通常也是整个菜单宽）

    private int left;           // 菜单区域左侧 X 坐标
    private int top;            // 菜单区域上方 Y 坐标

    private Image itemPanelImage =
            GameUtils.loadImage("/res/ui/itempanel.png");

    public byte mode;

    private Item item; // 当前显示的物品
    private int stepValue; // 每步+-对应的数值改变

    /**
     * selected starts at 0, the first label.
     */
    public ItemListMenu(Scene callback, String[] options, int left, int top, byte mode) {
        this.callback = callback;
        this.labels = options;
        itemCount = options.length;

        // 菜单项的高度由背景图的高度一半决定
        itemHeight = itemPanelImage.getHeight() / 2;

        // 菜单整体高度是每项高度 * 项数
        totalHeight = itemCount * itemHeight;

        // 宽度由背景图宽度决定（假设每项宽度相同于图宽）
        itemWidth = itemPanelImage.getWidth();

        this.left = left;
        this.top = top;
        this.mode = mode;
    }

    /**
     * This constructor leaves labels and the row geometry unset, so only the -3 branches of tick
     * and draw may run for it.
     */
    public ItemListMenu(Scene callback, Item item, byte mode) {
        selected = 1; // 默认选中第一项
        this.callback = callback;
        this.mode = -3; // 固定为特殊模式
        this.item = item;
        // Integer division: a price of 125 gives 12 per step, so a quantity of 3 shows 36.
        stepValue = item.getPrice() / 10; // 每步+-对应的数值改变
    }

    protected void tick() {
        // 返回键（或取消键）用于退出当前界面
        if(GameCanvas.wasPressed(8192)) {
            exit();
            return;
        }

        if(mode == -3) {
            if(GameCanvas.wasPressed(1280)) {
                // The range is 1 to item.count, and a key pressed at either end is ignored rather
                // than wrapping.
                if(selected > 1) {
                    selected--; // 向上移动选中项
                }
                return;
            }

            if(GameCanvas.wasPressed(2560)) {
                if(selected < item.count) {
                    selected++; // 向下移动选中项
                }
                return;
            }

            if(GameCanvas.wasPressed(20480)) {
                // exit runs before the callback, so the callback sees this screen already removed
                // and its parent enabled again.
                exit();
                callback.onEvent(mode, selected); // 通知回调事件
                return;
            }
        }
        else {
            // 上方向键：向上移动选中项，带循环边界
            if(GameCanvas.wasPressed(1280)) {
                // The third argument chooses the step direction, and itemCount, the number of
                // labels, bounds the index.
                selected = GameUtils.wrapIndex(selected, itemCount, 0);
                return;
            }

            // 下方向键：向下移动选中项，带循环边界
            if(GameCanvas.wasPressed(2560)) {
                selected = GameUtils.wrapIndex(selected, itemCount, 1);
                return;
            }

            // 确认/确定键：执行选中项的动作
            if(GameCanvas.wasPressed(20480)) {
                exit(); // 执行完毕后退出选项框
                callback.onEvent(mode, selected); // 通知回调事件
            }
        }
    }

    protected final void draw(OffsetGraphics graphics) {
        if(mode == -3) {
            uiSprite.setAnimation(47); // 切换到菜单动画
            uiSprite.setPosition(Config.halfWidth, Config.halfHeight); // 设置位置

            uiSprite.paint(graphics);

            graphics.setColor(0xffffff); // 设置颜色为白色
            // Collision boxes 0, 1 and 2 of animation 47 hold the name, the quantity and the
            // total. The name is centered in its box, and each number starts 5 pixels left of its
            // box center.
            graphics.drawText(item.name,
                    uiSprite.getCollisionX(0) + uiSprite.getCollisionWidth(0)/2 - GameUtils.font.stringWidth(item.name)/2,
                    uiSprite.getCollisionY(0) + uiSprite.getCollisionHeight(0)/2 - GameUtils.font.getHeight()/2,
                    0
            );

            Draw.drawNumber(graphics, Config.getUiImage("shuzi4"),selected,
                    uiSprite.getCollisionX(1) + uiSprite.getCollisionWidth(1)/2 - 5,
                    uiSprite.getCollisionY(1) + uiSprite.getCollisionHeight(1)/2 - Config.getUiImage("shuzi4").getHeight()/2,
                    0,0
            );

            Draw.drawNumber(graphics, Config.getUiImage("shuzi4"),selected * stepValue,
                    uiSprite.getCollisionX(2) + uiSprite.getCollisionWidth(2)/2 - 5,
                    uiSprite.getCollisionY(2) + uiSprite.getCollisionHeight(2)/2 - Config.getUiImage("shuzi4").getHeight()/2,
                    0,0
            );

            return;
        }
        // 绘制选项框背景（5 像素外边距）
        Draw.drawBox(graphics, left - 5, top - 5, itemWidth + 10, totalHeight + 10,true);

        // 遍历并绘制每个菜单项
        for(int i = 0; i < labels.length; i++) {
            int tileIndex = 0; // 默认背景图索引
            if(i == selected) {
                // 当前选中项背景图索引加 1
                tileIndex = 1;
            }

            // 绘制菜单项背景
            graphics.drawTile(
                    itemPanelImage,
                    left,                      // x 起始位置
                    top + i * itemHeight,     // 当前项的 y 偏移
                    itemWidth,                // 宽度
                    itemHeight,               // 高度
                    0,                        // tileX（保持为 0）
                    tileIndex,                // tileY（根据选中状态切换背景）
                    0                         // 变换方式（无）
            );

            // 设置文本颜色
            graphics.setColor(0xf9f282);

            // 绘制文字（居中）
            graphics.drawText(
                    labels[i],
                    left + 1 + itemWidth/2,
                    top + 2 + itemHeight/2 + i * itemHeight,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
