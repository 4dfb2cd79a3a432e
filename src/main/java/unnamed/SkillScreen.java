/*
 * Shows the quest log as a two-stage screen: state 0 picks a level, and state 1 picks an entry
 * within it. tick reads keys and changes level, selection or state, while draw paints the panel,
 * the completion number for the level, the cursors and each row. Rows are rebuilt by
 * buildVisibleItems whenever the level changes, and a null list means the level has no entries and
 * blocks entering state 1. Confirming an unlocked entry opens an InventoryPanel on top of this
 * screen.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 技能页面：先选择等级，再选择该等级下的条目
 */
public final class SkillScreen extends Screen {

    private Sprite2 slots = new Sprite2();
    private Image helpIcon = GameUtils.loadImage("/res/ui/why.png"); // 未开放条目显示的图标
    private Image backdrop = GridCell.numberImage;                        // backdrop background map

    // 等级选择框
    private Sprite2 cursor = new Sprite2();
    // 条目选择框
    private Sprite2 highlight = new Sprite2();

    private int iconX = 141;
    private int rowY = 128;
    private int cursorX = 66;

    private int cursorY = 106;
    private int highlightX = 136;
    private int highlightY = 137;

    private int level;
    private int maxLevel = 4; // 等级数量

    private int selectedIndex;

    private int itemCount; // 当前等级的条目数量

    // ===== 数据字段区 =====
    private Quest[] allItems;      // 所有条目
    private int state;         // 0=选择等级，1=选择条目
    private Quest[] visibleItems;      // 当前等级的条目，没有时为 null

    public SkillScreen() {
        allItems = GameManager.questLog.getEntries();

        this.slots.copyFrom(uiSprite);
        this.slots.setAnimation(2);
        this.slots.setPosition(Config.halfWidth, Config.halfHeight);

        // 初始化等级选择框
        this.cursor.copyFrom(runUiSprite);
        this.cursor.setAnimation(8);
        // level is still 0 here, so the cursor starts at y 106 whatever step is used; tick later
        // moves it 20 pixels per level.
        this.cursor.setPosition(cursorX, cursorY + level * 17);

        // 初始化条目选择框
        this.highlight.copyFrom(runUiSprite);
        this.highlight.setAnimation(9);
        this.highlight.setPosition(highlightX, highlightY + level * 20);

        // 初始化当前等级的条目列表
        this.visibleItems = buildVisibleItems(level);
    }

    protected final void tick() {
        switch (state) {
            case 0:
                if (GameCanvas.wasPressed(8192)) {
                    exit();
                    return;
                }
                if (GameCanvas.wasPressed(1280)) {
                    // Both directions wrap within the four levels, and the row list is rebuilt
                    // right away so draw and confirm see the new level's entries.
                    level = GameUtils.wrapIndex(level, maxLevel, 0);
                    cursor.setPosition(cursorX, cursorY + level * 20);
                    visibleItems = buildVisibleItems(level);
                    break;
                }
                if (GameCanvas.wasPressed(2560)) {
                    level = GameUtils.wrapIndex(level, maxLevel, 1);
                    cursor.setPosition(cursorX, cursorY + level * 20);
                    visibleItems = buildVisibleItems(level);
                    break;
                }
                if (GameCanvas.wasPressed(20480)) {
                    // 确认键：进入条目选择状态
                    if (visibleItems == null) break;
                    state = 1;
                    selectedIndex = 0;
                    // The count is fixed on entry; level cannot change in state 1, so it stays
                    // valid until the player goes back.
                    itemCount = visibleItems.length;
                    break;
                }
                break;

            case 1:
                if (GameCanvas.wasPressed(8192)) {
                    // 返回等级选择状态
                    state = 0;
                    break;
                }
                if (GameCanvas.wasPressed(1280)) {
                    selectedIndex = GameUtils.wrapIndex(selectedIndex, itemCount, 0);
                    break;
                }
                if (GameCanvas.wasPressed(2560)) {
                    selectedIndex = GameUtils.wrapIndex(selectedIndex, itemCount, 1);
                    break;
                }
                if (GameCanvas.wasPressed(20480)) {
                    // 确认键：只有状态大于 1 的条目才打开面板
                    if ((visibleItems[selectedIndex].state > 1 ? 1 : 0) != 0) {
                        new InventoryPanel(visibleItems[selectedIndex]).open(this);
                    }
                    break;
                }
                break;
            default:
                break;
        }
    }

    protected final void draw(OffsetGraphics g) {
        this.slots.paint(g);

        // Shows the completion figure for the selected level, centred at 160,106.
        Draw.drawNumber(g, backdrop, GameManager.questCompletion[level], 160, 106, Graphics.HCENTER | Graphics.VCENTER, 0);

        // 绘制等级选择框
        this.cursor.paint(g);

        // 绘制条目选择框
        if (state == 1) {
            // Rows are 22 pixels apart, so entry 0 highlights at y 137 and entry 1 at y 159,
            // matching the text rows at 128 and 150.
            highlight.setPosition(highlightX, highlightY + selectedIndex * 22);
            highlight.paint(g);
        }

        if (visibleItems != null && this.visibleItems.length > 0) {
            for (int i = 0; i < this.visibleItems.length; i++) {
                Quest item;
                if ((item = this.visibleItems[i]).state > 1) {
                    g.setColor(16777215);
                    // State 4 switches to a second colour; every other unlocked state keeps the
                    // first.
                    if (item.state == 4) {
                        g.setColor(16776960);
                    }
                    // 限定裁剪区后居中绘制名称，再恢复原裁剪区
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();
                    // Each label is clipped to the matching collision box of the slots sprite and
                    // centred in it, so a long name cannot spill into neighbouring slots.
                    g.setClip(
                            this.slots.getCollisionX(i),
                            this.slots.getCollisionY(i),
                            this.slots.getCollisionWidth(i),
                            this.slots.getCollisionHeight(i));
                    g.drawText(item.label, this.slots.getCollisionX(i) + this.slots.getCollisionWidth(i) / 2, this.rowY + i * 22, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                } else {
                    // 未开放：画三个图标
                    for (int n = 0; n < 3; n++) {
                        // Locked rows draw three icons 15 pixels apart starting 22 left of iconX,
                        // at x 119, 134 and 149, lifted 7 pixels above the text row.
                        g.drawImage(this.helpIcon, this.iconX + n * 15 - 22, this.rowY + i * 22 - 7, 0);
                    }
                }
            }
        }
    }

    /**
     * 构建指定等级下的条目列表，没有条目时返回 null
     */
    private Quest[] buildVisibleItems(int level) {
        CharacterList list = new CharacterList();
        for (int i = 0; i < allItems.length; i++) {
            // Entry indices are one-based relative to level, so level 0 collects entries with
            // index 1 and level 3 those with index 4.
            if (allItems[i].index == level + 1) {
                list.add(allItems[i]);
            }
        }
        if (list.size() <= 0) {
            return null;
        }
        Quest[] quests = new Quest[list.size()];
        for (int i = 0; i < list.size(); i++) {
            quests[i] = (Quest) list.get(i);
        }
        return quests;
    }
}
