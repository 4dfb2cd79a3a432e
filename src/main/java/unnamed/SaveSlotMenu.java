/*
 * A two-slot save and load screen whose slot labels are loaded once into a static array shared by
 * every instance. In load mode, confirming a slot whose label differs from a fixed string exits,
 * sends event 0 to the parent and switches to a new Game for that slot. In save mode, confirming
 * writes the current date and time as the label, saves the labels and the game to the slot, and
 * shows a popup.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import app.MenuScene;
import app.Scene;
import javax.microedition.lcdui.Graphics;

public final class SaveSlotMenu extends Screen {
    private boolean loadMode; // 是否为读档浏览
    private int selected; // 选中下标
    private static String[] slotNames;

    public SaveSlotMenu(boolean load) {
        loadMode = load;
        if(slotNames == null)
            slotNames = GameManager.loadNames();
    }

    protected final void tick() {
        // super.tick exits on key 8192 before the keys below are read.
        super.tick();
        if(GameCanvas.wasPressed(1280)) {
            selected = GameUtils.wrapIndex(selected, 2, 0);
        } else if(GameCanvas.wasPressed(2560)) {
            selected = GameUtils.wrapIndex(selected, 2, 1);
        } else if(GameCanvas.wasPressed(20480)) {
            if(loadMode) {
                if(slotNames[selected].equals("\u65e0\u5b58\u6863")) {
                } else {
                    exit();
                    parent.onEvent((byte)0, 0);
                    // Game and saveGame number slots from 1, so selected 0 is slot 1.
                    owner.switchScene(new Game(selected + 1), true);
                }
            } else {
                slotNames[selected] = GameUtils.currentDateTime();
                GameManager.saveNames(slotNames);
                owner.saveGame(selected + 1);
                GameManager.showPopup(this, "\u5df2\u5b58\u6863!");
            }
        }
    }

    protected final void draw(OffsetGraphics canvas) {
        MenuScene.drawFrame(canvas);
        MenuScene.drawTitle(canvas, "\u7cfb\u7edf\u5b58\u50a8");
        int x = Config.screenWidth / 2;
        int y1 = (Config.screenHeight / 2) - 30;
        int y2 = (Config.screenHeight / 2) + 30;
        for(int i = 0; i < 2; ++i) {
            int _y = i == 0 ? y1 : y2;
            // Each box is as wide as its label plus 10 pixels on each side and 40 pixels high,
            // centered on the label's y position.
            Draw.drawBox(canvas, (Config.screenWidth - GameUtils.textWidth(slotNames[i])) / 2 - 10, _y - 20, GameUtils.textWidth(slotNames[i]) + 20, 40);
        }
        for(int i = 0; i < slotNames.length; ++i) {
            int _y = i == 0 ? y1 : y2;
            canvas.setColor(0xffffff);
            if(selected == i)
                canvas.setColor(0xff0000);
            canvas.drawText(slotNames[i], x, _y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void exit() {
        super.exit();
        parent.setEnabled(true);
    }

    public final void open(Scene owner) {
        super.open(owner);
        owner.setEnabled(false);
    }
}
