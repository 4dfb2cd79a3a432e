/*
 * A reward panel that lists item names with their counts, gold and experience in a centered box
 * 140 pixels wide. The constructor merges duplicate names so that counts[j] holds how many items
 * share the name at position j. In plain mode, key 28672 adds every item to GameManager.itemLib
 * and the gold to Config.coins, then exits. In summary mode, each tick pops up a line for every
 * party member who levelled up, and key 0xffffff starts a transition to a new Game, grants the
 * rewards and hands control back to parent. Experience is only drawn.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;

/**
 * 物品结算面板。
 * <p>战斗结算时显示获得的道具或经验面板。</p>
 */
public final class RewardScreen extends Screen {
    private Item[] items;
    private CharacterList names = new CharacterList();
    private int[] counts;
    private int gold;
    private int exp;
    private boolean showSummary = false; // 是否为结算模式

    /**
     * 构造面板对象。
     * @param items 奖励道具数组。
     * @param g 获得的金币数。
     * @param ex 获得经验值。
     * @param showSummary 是否为结算模式。
     */
    public RewardScreen(Item[] items, int g, int ex, boolean showSummary) {
        this.items = items;
        this.gold = g;
        this.exp = ex;
        this.showSummary = showSummary;
        if(this.items != null) {
            counts = new int[this.items.length];
            for(int i = 0; i < this.items.length; ++i) {
                String w = this.items[i].name;
                names.add(w);
                counts[i] = 1;
            }
            if(names.size() > 0) {
                for(int i = 0; i < names.size(); ++i) {
                    if(i > 0) {
                        for(int j = 0; j < i; ++j){
                            // When name i matches an earlier name j, i is removed, counts[j]
                            // grows, and i steps back to check the name that moved into place i.
                            // For example, A, B, A gives names A, B with counts 2 and 1.
                            if(((String)names.get(i)).equals((String)names.get(j))) {
                                names.removeAt(i);
                                ++counts[j];
                                --i;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    protected final void tick() {
        if(!showSummary && GameCanvas.wasPressed(28672)) {
            applyItems();
            Config.coins += gold;
            exit();
        }
        if(showSummary && GameCanvas.wasPressed(0xffffff)) {
            owner.startTransition(new Game(), null);
            GameCanvas.transitionIdle = true;
            applyItems();
            Config.coins += gold;
            exit(); // 退出当前场景
            // An active script screen is re-parented to this panel's parent before the parent is
            // enabled again.
            if(owner.scriptScreen.active)
                owner.scriptScreen.setParent(parent);
            parent.setEnabled(true);
            return; // 结束更新循环
        } else if(showSummary) {
            Gear[] gears = GameManager.party.getMembers();
            StringBuffer leveledUps = new StringBuffer();
            leveledUps.append("");
            int totalLeveledUpCount = 0;
            for(int i = 0; i < gears.length; ++i) {
                Gear gear = gears[i];
                if(gear.leveledUp)
                    ++totalLeveledUpCount;
            }
            // The members are counted first, so that a newline goes between entries but not after
            // the last one; two levelled members give one line break.
            int leveledUpCount = 0;
            for(int i = 0; i < gears.length; ++i) {
                Gear gear = gears[i];
                if(gear.leveledUp) {
                    ++leveledUpCount;
                    leveledUps.append(Config.getText(gear.nameId) + "\u5347\u81f3" + gear.getStat("level") + "\u7ea7");
                    if(leveledUpCount != totalLeveledUpCount)
                        leveledUps.append("\n");
                    // Clearing leveledUp means later ticks find nothing and show no further popup.
                    gear.leveledUp = false;
                }
            }
            if(!leveledUps.toString().equals(""))
                GameManager.showPopup(this, leveledUps.toString());
        }
    }

    private void applyItems() {
        if(items == null)
            return;
        for(int i = 0; i < items.length; i++)
        {
            // count is forced to 1, so each duplicate is added as its own entry of 1.
            items[i].count = 1;
            GameManager.itemLib.addItem(items[i]);
        }
    }

    protected final void draw(OffsetGraphics g) {
        // The height is 8 pixels of padding plus one title line, one line per name, and gold and
        // experience lines only when they are nonzero. With font height 12, 2 names and some gold,
        // this gives 8 + 12 + 28 + 14 = 62.
        int height = 8 + GameUtils.fontHeight + (names.size() * (GameUtils.fontHeight + 2)) + (gold > 0 ? GameUtils.fontHeight + 2 : 0) + (exp > 0 ? GameUtils.fontHeight + 2 : 0);
        int x = (Config.screenWidth - 140) >> 1;
        int y = (Config.screenHeight - height) >> 1;
        int lineY = y + 2;
        Draw.drawBox(g, x, y, 140, height);
        g.setColor(0xffff00); // 黄色，提示文本颜色
        g.drawText("\u83b7\u5f97", Config.halfWidth - GameUtils.font.stringWidth("\u83b7\u5f97") / 2, lineY, 0);

        g.setColor(0xffffff); // 白色，默认文本颜色
        lineY += GameUtils.font.getHeight() + 2;
        if(names.size() > 0) {
            for(int i = 0; i < names.size(); ++i) {
                g.drawText((String)names.get(i) + " " + "x" + counts[i], x, lineY, 0);
                lineY += GameUtils.font.getHeight() + 2;
            }
        }
        if(gold > 0) {
            g.drawText("\u91d1\u94b1 " + gold, x, lineY, 0);
            lineY += GameUtils.font.getHeight() + 2;
        }
        if(exp > 0) {
            g.drawText("\u7ecf\u9a8c " + exp, x, lineY, 0);
        }
    }

    public final void onEvent(byte type, int arg) {
        // Type -1 points parent at the owner's current scene, which summary mode enables again on
        // exit.
        if(type == -1)
            parent = owner.getCurrentScene();
    }
}
