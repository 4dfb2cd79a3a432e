/*
 * Shows a sequence of ItemSlot2 lines one at a time in a text box, advancing a page per key press.
 * After the last line the screen exits. loadLine sets up the current line's width, page count,
 * text pager and speaker. draw places the box, above the speaker in follow mode, and paints the
 * portrait, divider and text.
 */
package unnamed;

import app.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TaskListPanel extends Screen {
    private Image icon = null;
    private ItemSlot2 currentLine;
    private int scrollLimit;
    private int scrollPos;
    private int lineIndex;
    private ItemSlot2[] lines;
    private PageScroller textBlock;
    private Indexed followTarget;
    private int textMaxWidth;
    private int margin;
    private static final boolean followMode = Config.hasKey("taskFollowMode");
    private Sprite2 divider = new Sprite2();

    public TaskListPanel(ItemSlot2[] lines) {
        this.lines = lines;
        // The margin is two font heights plus 8, so a 12-pixel font gives 32.
        this.margin = (GameUtils.fontHeight << 1) + 8;
        this.height = Config.screenHeight - this.margin;
        this.loadLine();
        this.divider.copyFrom(uiSprite);
        this.divider.setAnimation(5);
    }

    /**
     * scrollPos counts pages turned on the current line. Once it passes scrollLimit, the next line
     * loads, or the screen exits after the last one.
     */
    public final void tick() {
        if (GameCanvas.wasPressed(20480)) {
            if (this.textBlock.nextPage()) {
                ++this.scrollPos;
            }

            if (this.scrollPos > this.scrollLimit) {
                this.scrollPos = 0;
                ++this.lineIndex;
                if (this.lineIndex >= this.lines.length) {
                    this.exit();
                } else {
                    this.loadLine();
                }
            }
        }
    }

    private final void loadLine() {
        this.currentLine = this.lines[this.lineIndex];
        if (followMode && this.currentLine.speaker != null) {
            this.width = Config.screenWidth - 20;
        } else {
            this.width = Config.screenWidth;
        }

        this.followTarget = this.currentLine.speaker;
        this.icon = null;
        ColoredText text = this.currentLine.text;
        this.textMaxWidth = this.width - 8;
        // Example: five wrapped rows give (5 - 1) / 2 = 2, so this line ends once scrollPos
        // reaches 3.
        this.scrollLimit = (GameUtils.countLines(text, this.textMaxWidth) - 1) / 2;
        this.textBlock = new PageScroller(text, this.textMaxWidth - 23, 1, 2, 50, true, true);
    }

    protected final void draw(OffsetGraphics g) {
        int top = this.getRectHeight();
        int left = this.getPosX();
        if (followMode && this.followTarget != null) {
            top = this.followTarget.getScreenTop() - this.margin;
            // Keeps the box at least 2 pixels from the top when the speaker is near the top edge.
            if (top <= 2) {
                top = 2;
            }
        }

        if (this.currentLine.portrait >= 0) {
            // The portrait is loaded once per line, because loadLine resets icon to null. With
            // portrait 2 the path is "/res/nopage/h3.png".
            if (this.icon == null) {
                String iconName = "h" + (this.currentLine.portrait + 1);
                byte resourceType = 6;
                String iconPath = GameUtils.buildResourcePath(resourceType, iconName, (byte) 0, false);
                this.icon = GameUtils.loadPngImage(iconPath, false);
            }

            // Portrait numbers 1, 3, 4 and 5, counting from portrait+1, are anchored to the right
            // screen edge; all others are anchored at left.
            if (this.currentLine.portrait + 1 != 1 && this.currentLine.portrait + 1 != 3 && this.currentLine.portrait + 1 != 4 && this.currentLine.portrait + 1 != 5) {
                g.drawImage(this.icon, left, top - 26, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawImage(this.icon, left + Config.screenWidth, top - 26, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        this.divider.setPosition(Config.halfWidth, top + 10);
        this.divider.paint(g);
        this.textBlock.draw(g, left + 14, top - 15);
    }
}
