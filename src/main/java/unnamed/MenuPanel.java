/*
 * A centered modal box whose mode, fixed by the chosen constructor, selects both input handling in
 * tick and layout in draw: text boxes (modes 0, 2, 5), an item list (1), a list under a message
 * (6) and a quantity picker with a total price (4). Constructors chain, so each later one
 * recomputes height and posY after the base one sets the width to ten wide characters. Confirm
 * closes the box and reports to the Scene listener through onEvent(mode, value). The selected and
 * count fields double as wrapped-line counts in the text modes.
 */
package unnamed;

import app.GameCanvas;
import app.Scene;
import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends Screen {

    /**
     * 界面类型：决定 tick 与 draw 的分支
     */
    private byte mode;
    /**
     * Highlighted item index in modes 1 and 6; in modes 0, 2 and 5 it instead holds the number of
     * wrapped text lines, which draw uses to decide whether to center.
     */
    private int selected;
    // Array of selectable action labels
    private String[] items;
    /**
     * Main message; the two-string constructor stores its first argument here, and modes 1 and 6
     * leave it empty.
     */
    private ColoredText title;
    /**
     * Set only by the two-string constructor and those chained onto it (modes 5 and 6), drawn in
     * colour 0x00FFFF00.
     */
    private ColoredText subtitle;
    /**
     * Receives onEvent on confirm; modes 0 and 5 neither set it nor call it.
     */
    private Scene listener;
    //专用界面（显示数字，按键增减）
    private int count;
    /**
     * Price per unit from the item; mode 4 shows count * unitPrice as the total.
     */
    private int unitPrice;
    /**
     * Upper bound for count in mode 4: the item's slot value when positive, otherwise the 1 set by
     * the base constructor.
     */
    private int maxCount;
    /**
     * Cleared by dismiss; while false the cancel key no longer closes the panel.
     */
    private boolean active = true;
    // 打开动画剩余帧数
    private int rows = 3;

    static {
        // Requests the digit image at class load; mode 4 reads its height to place the numbers
        // vertically.
        Config.getUiImage("shuzi4");
    }

    public MenuPanel(String msg) {
        mode = 0;
        count = 1;
        maxCount = 1;
        this.width = GameUtils.wideCharWidth * 10;
        this.title = new ColoredText(msg);
        // Line count of the wrapped title; height is that many font rows plus 6, e.g. 2 lines give
        // 2 * fontHeight + 6.
        selected = GameUtils.countLines(title, width) ;
        this.height = selected * GameUtils.fontHeight + 6;
        // Half the leftover space on each axis centers the box on screen.
        posX = (Config.screenWidth - this.width) >> 1;
        posY = (Config.screenHeight - this.height) >> 1;
    }

    public MenuPanel(String title, String msg) {
        this(title);
        this.subtitle = new ColoredText(msg, 0x00FFFF00);
        // The subtitle takes an extra first row, so the line count grows by one; draw centers the
        // title only when the count is 2, meaning the title fits one line.
        selected++;
        this.height = selected * GameUtils.fontHeight + 6;
        posY = (Config.screenHeight - this.height) >> 1; // 重新计算y
        mode = 5;
    }

    public MenuPanel(Scene call, String msg, String[] items) {
        this("", msg);
        this.listener = call;
        // The list is drawn below the subtitle's lines, so height covers both: 2 subtitle lines
        // and 3 items give 5 * fontHeight + 6.
        count = GameUtils.countLines(subtitle, width);
        mode = 6;
        // selected switches from a line count to an item index.
        selected = 0;
        this.height = (items.length + count) * GameUtils.fontHeight + 6;
        posY = (Config.screenHeight - this.height) >> 1; // 重新计算y
        this.items = items;
    }

    public MenuPanel(Scene call, String[] items) {
        // Chains through the mode 2 constructor with an empty message, then replaces mode and
        // height so only the item rows count.
        this(call, "");
        mode = 1;
        this.selected = 0;
        this.height = items.length * GameUtils.fontHeight + 6;
        this.posY = (Config.screenHeight - this.height) >> 1;
        this.items = items;
    }

    public MenuPanel(Scene call, String msg) {
        this(msg);
        // Text with a confirm that reports onEvent(2, 0) to the listener.
        mode = 2;
        this.listener = call;
    }

    public MenuPanel(Scene call, Item prop) {
        this(prop.name);
        mode = 4;
        listener = call;
        this.unitPrice = prop.getPrice();
        // A non-positive slot leaves maxCount at 1, so the quantity cannot exceed 1.
        if (prop.slot > 0) {
            maxCount = prop.slot;
            if (maxCount >= prop.slot) {
                maxCount = prop.slot;
            }
        }
        height += 30;
        this.posY = (Config.screenHeight - this.height) >> 1;
    }

    @Override
    public final void tick() {
        // Every branch returns except modes 3 and 7, which break to the shared cancel check after
        // the switch.
        switch (mode) {
            case 0:
            case 5:
                //静止模式
                if (GameCanvas.wasPressed(28672)) {
                    exit();
                }
                return;
            case 1:
            case 6:
                // wrapIndex, given items.length and direction flag 0 or 1, computes the new
                // highlighted index.
                if (GameCanvas.wasPressed(1280)) {
                    selected = GameUtils.wrapIndex(selected, items.length, 0);
                }
                if (GameCanvas.wasPressed(2560)) {
                    selected = GameUtils.wrapIndex(selected, items.length, 1);
                }
                // Cancel closes without a callback; dismiss disables it by clearing active.
                if (active && GameCanvas.wasPressed(8192)) {
                    exit();
                }
                // 确定
                if (GameCanvas.wasPressed(20480)) {
                    // Config.selected mirrors the chosen index before the listener receives (mode,
                    // index).
                    exit();
                    Config.selected = this.selected;
                    listener.onEvent(mode, selected);
                }
                return;
            case 2:
                // 确定
                if (GameCanvas.wasPressed(20480)) {
                    exit();
                    listener.onEvent(mode, 0);
                }
                return;
            case 3:
                break;
            case 4:
                //按键增减
                if (GameCanvas.isHeld(1024) && count > 1) {
                    // isHeld is true on every tick while the key is down, so count changes by one
                    // per tick and never drops below 1.
                    count--;
                }
                if (GameCanvas.isHeld(2048)) {
                    count++;
                    // Clamp: with maxCount 5, holding increase at count 5 gives 6, which is reset
                    // to 5.
                    if (count > maxCount) {
                        count = maxCount;
                    }
                }
                // 取消
                if (active && GameCanvas.wasPressed(8192)) {
                    exit();
                }
                // 确定
                if (GameCanvas.wasPressed(20480)) {
                    exit();
                    // Reports the chosen quantity, not the total price.
                    listener.onEvent(mode, count);
                }
                return;
            case 7:
                    if (GameCanvas.wasPressed(20480)) {
                        if (((PageScroller) null).nextPage()) {
                            selected++;
                        }
                        if (selected >= count) {
                            exit();
                        }
                    }
                    break;
            case 8:
                //多位数字确认器
                if (GameCanvas.wasPressed(1024)) {
                    selected = GameUtils.wrapIndex(selected, ((Object[]) null).length, 0);
                }
                if (GameCanvas.wasPressed(2048)) {
                    selected = GameUtils.wrapIndex(selected, ((Object[]) null).length, 1);
                    return;
                }
                if (GameCanvas.isHeld(256)) {
                    ((byte[])null)[selected] = (byte) GameUtils.wrapIndex(((byte[])null)[selected], 10, 0);
                    return;
                }
                if (GameCanvas.isHeld(512)) {
                    ((byte[])null)[selected] = (byte) GameUtils.wrapIndex(((byte[])null)[selected], 10, 1);
                    return;
                }
                if (GameCanvas.wasPressed(20480)) {
                    exit();
                    count = 0;
                    for (int i = 0; i < ((Object[]) null).length; i++) {
                        count += ((byte[])null) [i] * GameUtils.power(10, ((Object[]) null).length - 1 - i);
                    }
                    listener.onEvent(mode, count);
                    return;
                }
                if (GameCanvas.wasPressed(8192)) {
                    exit();
                    return;
                }
                return;
            default:
                return;
        }
        // Reached only from modes 3 and 7.
        if (active && GameCanvas.wasPressed(8192)) {
            exit();
        }
    }

    // 打开后不再响应返回键关闭
    public final void dismiss(Scene scene, boolean open) {
        open(scene);
        // Affects modes 1, 3, 4, 6 and 7, whose cancel checks test active.
        active = false;
    }

    @Override
    protected final void draw(OffsetGraphics g) {
        int x = this.posX;
        // Once the opening animation has run out, the full frame is drawn 2 px outside the box on
        // each side.
        if (rows == 0) {
            Draw.drawBox(g, this.posX - 2, posY - 2, this.width + 4, this.height + 4);
        } else if (mode != 4) {
            int anim = (this.width + 4) / rows;
            int h = (this.height + 4) / rows;
            Draw.drawBox(g, this.posX - 2 + ((this.width + 4 - anim) / 2), posY - 2 + ((this.height + 4 - h) / 2), anim, h);
            rows--;
            return;
        }
        switch (mode) {
            case 9:
            case 0:
            case 2:
                 // A single wrapped line is centered, longer text starts at the left edge;
                 // selected here is the line count from the constructor.
                 if (selected == 1) {
                    x += (this.width - title.getWidth()) >> 1;
                }
                g.drawWrappedTextBounded(title, x - 1, posY + 2, this.width, 0, 0,
                        Integer.MAX_VALUE, false, 0);
                return;
            case 7:
                break;
            case 1:
                // Highlight strip from Draw.panelImage under the selected row.
                g.drawRgb(Draw.panelImage, Config.screenWidth, this.posX, posY + selected * GameUtils.fontHeight, this.width, GameUtils.fontHeight);
                //依居中排列菜单项
                for (int i = 0; i < items.length; i++) {
                    int itemX = this.posX + ((this.width - GameUtils.textWidth(items[i])) >> 1);
                    g.drawTextOutlined(items[i], itemX, getPosY() + i * GameUtils.fontHeight, 0, 0x00FFFFFF, true, 0);
                }
                break;
            case 3:
                break;
            case 4:
                // The quantity dialog is a sprite at screen center; its collision boxes 0, 1 and 2
                // hold the item name, the count and the total.
                uiSprite.setAnimation(47);
                uiSprite.setPosition(Config.halfWidth, Config.halfHeight);
                uiSprite.paint(g);
                g.setColor(0x00FFFFFF);
                // Centers the name in box 0 using the font's string width and height.
                g.drawText(title.getText(),
                        uiSprite.getCollisionX(0) + uiSprite.getCollisionWidth(0) / 2 - GameUtils.font.stringWidth(title.getText())/2,
                        uiSprite.getCollisionY(0) + uiSprite.getCollisionHeight(0) / 2 - GameUtils.font.getHeight() / 2, 0);
                // The - 5 and half the digit image height shift the number toward the middle of
                // box 1.
                Draw.drawNumber(g, GridCell.numberImage, count, uiSprite.getCollisionX(1) + uiSprite.getCollisionWidth(1) / 2 - 5, uiSprite.getCollisionY(1) + uiSprite.getCollisionHeight(1) / 2
                        - Config.getUiImage("shuzi4").getHeight() / 2, 0, 0);
                // Total is count * unitPrice, so 3 units at 20 shows 60.
                Draw.drawNumber(g, GridCell.numberImage, count * unitPrice, uiSprite.getCollisionX(2) + uiSprite.getCollisionWidth(2) / 2 - 5, uiSprite.getCollisionY(2) + uiSprite.getCollisionHeight(2) / 2
                        - Config.getUiImage("shuzi4").getHeight() / 2, 0, 0);
                break;
            case 5:
                // The subtitle fills the first row, centered.
                x += (this.width - subtitle.getWidth()) >> 1;
                g.drawWrappedText(subtitle, x, posY, this.width);
                // selected 2 means one subtitle row plus one title line, so the title is centered;
                // otherwise it starts at the left edge below the subtitle.
                if (selected == 2) {
                    x = this.posX + ((this.width - title.getWidth()) >> 1);
                } else {
                    x = this.posX;
                }
                g.drawWrappedTextBounded(title, x, posY + GameUtils.fontHeight, this.width, 0, 0,
                        Integer.MAX_VALUE, false, 0);
                break;
            case 6:
                // A one-line subtitle is centered and a wrapped one is left aligned; the list then
                // starts count rows below posY.
                if (count == 1) {
                    x = this.posX + ((this.width - subtitle.getWidth()) >> 1);
                } else {
                    x = this.posX;
                }
                g.drawWrappedTextBounded(subtitle, x, posY, this.width, 0, 0,
                        Integer.MAX_VALUE, false, 0);
                // draw option list
                int listY = posY + (GameUtils.fontHeight * count);
                // 当前选项背景
                g.drawRgb(Draw.panelImage, Config.screenWidth, this.posX, listY + selected * GameUtils.fontHeight, this.width, GameUtils.fontHeight);
                //依居中排列菜单项
                for (int i = 0; i < items.length; i++) {
                    int itemX = this.posX + ((this.width - GameUtils.textWidth(items[i])) >> 1);
                    g.drawTextOutlined(items[i], itemX, listY + i * GameUtils.fontHeight, 0, 0x00FFFFFF, true, 0);
                }
                break;
            case 8:
                int y = posY + ((this.height - Effect.cellSize) >> 1);
                x = this.posX + ((this.width - (Effect.cellSize + 2) * 5) >> 1);
                // 依居中排列符号列表
                for (int i = 0; i < 5; i++) {
                    int symX = x + i * (Effect.cellSize + 2);
                    g.drawImage(Effect.slotImage, symX, y, 0);
                    Draw.drawNumber(g, GridCell.numberImage, ((byte[])null)[i], symX + Effect.cellSize / 2, y + Effect.cellSize / 2, Graphics.HCENTER | Graphics.VCENTER, 0);
                }
                break;
            default:
                break;
        }
    }
}
