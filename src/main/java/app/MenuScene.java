/*
 * Title-menu scene run as a state machine on the static state field. tick reads the frame's key
 * snapshot and moves between the sound prompt, main menu, about page, sound settings and three
 * exit screens, while draw renders whichever screen state selects. Key tests use the masks from
 * GameCanvas.mapKey, and because wasPressed clears all input on success, each tick acts on at most
 * one key. Showing the scene loads game data and starts the menu music; hiding it stops the music
 * and resets state to the main menu.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Config;
import unnamed.Draw;
import unnamed.GameUtils;
import unnamed.HelpScreen;
import unnamed.OffsetGraphics;
import unnamed.SaveSlotMenu;

public final class MenuScene extends Scene {

    /**
     * Static, so it outlives any one MenuScene. It starts at 7 so the sound prompt shows once per
     * run, and onHide sets it to 1.
     */
    public static int state = 7;
    private Image backImage;
    private Image selectImage;
    private Image lastImage;
    private String[] aboutLines;
    /**
     * Counts confirm presses on the new-game item; only the first press while it is 0 or less
     * starts the game, so repeated presses before the scene changes do nothing more.
     */
    private int waitTicks;
    /**
     * Index of the highlighted item, 0 to 6 as handled in tick; draw moves the cursor 25 pixels
     * lower per step.
     */
    private int selection;

    public MenuScene() {
        this.backImage = GameUtils.loadImage("/res/back.png");
        this.selectImage = GameUtils.loadImage("/res/ui/select.png");
        this.lastImage = GameUtils.loadImage(GameUtils.resourcePath((byte) 6, "last", (byte) 0));
        this.aboutLines = new String[]{
                "\u661f\u6cb3\u4e92\u5a31\uff08\u5317\u4eac\uff09",
                "\u4fe1\u606f\u6280\u672f\u6709\u9650\u516c\u53f8",
                "\u4e3a\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743",
                "\u5ba2\u670d\u7535\u8bdd:010-00000000",
                "\u5ba2\u670d\u90ae\u7bb1:support@studio.example",
                "\u661f\u6cb3\u51fa\u54c1",
                "\u611f\u8c22\u4f7f\u7528"
        };
        this.waitTicks = 0;
    }

    public final void tick() {
        switch (state) {
            case 1: // main menu
                // 2560 is DOWN (512) or RIGHT (2048) and 1280 is UP (256) or LEFT (1024), so
                // either axis moves the cursor; wrapIndex gets 6 and a direction flag.
                if (GameCanvas.wasPressed(2560)) {
                    this.selection = GameUtils.wrapIndex(this.selection, 6, 1);
                    return;
                } else if (GameCanvas.wasPressed(1280)) {
                    this.selection = GameUtils.wrapIndex(this.selection, 6, 0);
                    return;
                } else {
                    // 20480 is FIRE or KEY_NUM5 (16384) plus the left soft key (4096).
                    if (GameCanvas.wasPressed(20480)) {
                        switch (this.selection) {
                            case 0:
                                // Starting a game frees the menu images and sets state to -1,
                                // which neither tick nor draw handles, leaving the scene idle.
                                if (this.waitTicks <= 0) {
                                    this.owner.initPlayer();
                                    this.backImage = null;
                                    this.selectImage = null;
                                    state = -1;
                                }
                                this.waitTicks++;
                                return;
                            // The save-slot and help screens are opened on this scene, and
                            // waitTicks is reset after these choices.
                            case 1:
                                new SaveSlotMenu(true).open(this);
                                this.waitTicks = 0;
                                return;
                            // Items 2, 4, 5 and 6 only switch state: 8 is the exit-and-go-online
                            // prompt, 3 the about page, 9 the exit confirmation and 10 the
                            // more-games page.
                            case 2:
                                state = 8;
                                return;
                            case 3:
                                new HelpScreen().open(this);
                                this.waitTicks = 0;
                                return;
                            case 4:
                                state = 3;
                                this.waitTicks = 0;
                                return;
                            case 5:
                                state = 9;
                                this.waitTicks = 0;
                                return;
                            case 6:
                                state = 10;
                                this.waitTicks = 0;
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
            // State 2 shows nothing and returns to the main menu on the next tick.
            case 2:
                state = 1;
                return;
            case 3: // about page
                // The about page and sound settings leave the switch and reach the shared back
                // check after it.
                break;
            case 5: // sound settings
                // 24320 is every direction plus FIRE and the left soft key, but not the right soft
                // key (8192), so any of those toggles sound and right soft still reaches the back
                // check. Turning sound off releases the player; turning it on builds a new one for
                // the menu track.
                if (GameCanvas.wasPressed(24320)) {
                    GameCanvas.soundOn = !GameCanvas.soundOn;
                    if (!GameCanvas.soundOn) {
                        GameCanvas.stopSound();
                        break;
                    }
                    GameCanvas.playSound(GameUtils.resourcePath((byte) 0, "menu", (byte) 3));
                }
                break;
            case 7: // sound prompt
                // The left soft key turns sound on and starts the menu music; 24584 includes FIRE
                // (16384) and the right soft key (8192), which turn sound off. Either way the main
                // menu opens.
                if (GameCanvas.wasPressed(4096)) {
                    GameCanvas.soundOn = true;
                    state = 1;
                    GameCanvas.playSound(GameUtils.resourcePath((byte) 0, "menu", (byte) 3));
                    return;
                } else if (GameCanvas.wasPressed(24584)) {
                    GameCanvas.soundOn = false;
                    state = 1;
                    return;
                } else {
                    return;
                }
            case 8: // exit and go online prompt
                // Right soft goes back; left soft quits and asks the platform to open the web
                // page.
                if (GameCanvas.wasPressed(8192)) {
                    state = 1;
                    return;
                } else if (GameCanvas.wasPressed(4096)) {
                    GameCanvas.quit(true);
                    return;
                } else {
                    return;
                }
            case 9: // exit confirmation
                // Here left soft returns to the menu and right soft moves on to the more-games
                // page instead of quitting.
                if (GameCanvas.wasPressed(4096)) {
                    state = 1;
                    return;
                } else if (GameCanvas.wasPressed(8192)) {
                    state = 10;
                    return;
                } else {
                    return;
                }
            case 10: // more games page
                // Both keys quit; only the left soft key also opens the web page.
                if (GameCanvas.wasPressed(8192)) {
                    GameCanvas.quit(false);
                    return;
                } else if (GameCanvas.wasPressed(4096)) {
                    GameCanvas.quit(true);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
        // Shared exit for states 3 and 5: the right soft key returns to the main menu.
        if (GameCanvas.wasPressed(8192)) {
            state = 1;
        }
    }

    /**
     * Calls the manager's loadAllData, then starts the menu music, which plays only if soundOn is
     * set, then reports loading at 100.
     */
    protected final void onShow() {
        this.owner.loadAllData();
        GameCanvas.playSound(GameUtils.resourcePath((byte) 0, "menu", (byte) 3));
        Config.setLoadProgress(100);
    }

    /**
     * Drops the background image and stops the music; state 1 keeps the sound prompt from
     * reappearing for later menu scenes.
     */
    protected final void onHide() {
        this.backImage = null;
        state = 1;
        GameCanvas.stopSound();
    }

    protected final void draw(OffsetGraphics g) {
        switch (state) {
            case 1: // main menu
                g.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The cursor is centred at x 120 and y 150 + 25 * selection, so item 2 sits at y
                // 200.
                g.drawImage(this.selectImage, 120, 150 + (this.selection * 23) + (this.selection << 1), Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 2:
                return;
            case 3: // about page
                drawFrame(g);
                drawTitle(g, "\u6e38\u620f\u5173\u4e8e");
                // About lines are stacked one font height apart from y 40, centred horizontally.
                for (int i = 0; i < this.aboutLines.length; i++) {
                    g.drawText(this.aboutLines[i], Config.screenWidth / 2, 40 + (i * GameUtils.fontHeight), Graphics.HCENTER | Graphics.VCENTER);
                }
                return;
            case 5: // sound settings
                drawFrame(g);
                drawTitle(g, "\u6e38\u620f\u8bbe\u7f6e");
                g.setColor(16777215);
                // The settings line joins a fixed label with one of two words chosen by soundOn.
                g.drawText(new StringBuffer().append("\u58f0\u97f3\uff1a").append(GameCanvas.soundOn ? "\u5f00" : "\u5173").toString(), Config.halfWidth, Config.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 7: // sound prompt
                g.drawTextStyled("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", Config.halfWidth, Config.halfHeight, Graphics.HCENTER | Graphics.VCENTER, 16777215);
                g.drawText("\u786e\u5b9a", 5, Config.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                g.drawText("\u53d6\u6d88", Config.screenWidth - 5, Config.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            case 8: // exit and go online prompt
                g.drawImage(this.lastImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(16777215);
                g.drawText("\u662f\u5426\u9000\u51fa\u6e38\u620f", (Config.screenWidth / 2) - 50, Config.halfWidth - 30, Graphics.TOP | Graphics.LEFT);
                g.drawText("\u5e76\u6fc0\u6d3b\u8054\u7f51", (Config.screenWidth / 2) - 45, Config.halfWidth, Graphics.TOP | Graphics.LEFT);
                g.drawText("\u786e\u5b9a", 0, Config.screenHeight - GameUtils.fontHeight, Graphics.TOP | Graphics.LEFT);
                g.drawText("\u8fd4\u56de", (Config.screenWidth - (GameUtils.narrowCharWidth * 3)) - 10, Config.screenHeight - GameUtils.fontHeight, Graphics.TOP | Graphics.LEFT);
                return;
            case 9: // exit confirmation
                // The exit confirmation draws on a black fill instead of the picture used by
                // states 8 and 10.
                g.setColor(0);
                g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                g.setColor(16777215);
                g.drawText("\u662f\u5426\u9000\u51fa\u6e38\u620f", (Config.screenWidth / 2) - (GameUtils.textWidth("\u662f\u5426\u9000\u51fa\u6e38\u620f") / 2), (Config.screenHeight / 2) - 20, Graphics.TOP | Graphics.LEFT);
                g.drawText("\u5426", 0, Config.screenHeight - GameUtils.fontHeight, Graphics.TOP | Graphics.LEFT);
                g.drawText("\u662f", (Config.screenWidth - GameUtils.narrowCharWidth) - 10, Config.screenHeight - GameUtils.fontHeight, Graphics.TOP | Graphics.LEFT);
                return;
            case 10: // more games page
                g.drawImage(this.lastImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(16777215);
                g.drawText("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", (Config.screenWidth / 2) - (GameUtils.textWidth("\u662f\u5426\u9000\u51fa\u6e38\u620f") / 2), Config.halfWidth - 30, Graphics.TOP | Graphics.LEFT);
                g.drawText("\u5c3d\u5728\u6e38\u620f\u9891\u9053", (Config.screenWidth / 2) - (GameUtils.textWidth("\u662f\u5426\u9000\u51fa\u6e38\u620f") / 2), Config.halfWidth, Graphics.TOP | Graphics.LEFT);
                g.drawText("games.portal.example", (Config.screenWidth / 2) - (GameUtils.textWidth("games.portal.example") / 2), Config.halfWidth + 30, Graphics.TOP | Graphics.LEFT);
                g.drawText("\u786e\u5b9a", 0, Config.screenHeight - GameUtils.fontHeight, Graphics.TOP | Graphics.LEFT);
                g.drawText("\u9000\u51fa", (Config.screenWidth - (GameUtils.narrowCharWidth * 3)) - 10, Config.screenHeight - GameUtils.fontHeight, Graphics.TOP | Graphics.LEFT);
                return;
            default:
                return;
        }
    }

    /**
     * Shared helper: a yellow (0xFFFF00) outlined title centred at the top edge.
     */
    public static void drawTitle(OffsetGraphics g, String title) {
        g.drawTextOutlined(title, Config.halfWidth, 2, Graphics.TOP | Graphics.HCENTER, 16776960, true, 0);
    }

    /**
     * Shared helper: a box from (2, 2) sized screen minus 4 on each axis, with a white outlined
     * label in the bottom-right corner, where tick listens for the right soft key.
     */
    public static void drawFrame(OffsetGraphics g) {
        Draw.drawBox(g, 2, 2, Config.screenWidth - 4, Config.screenHeight - 4, false);
        g.drawTextOutlined("\u8fd4\u56de", Config.screenWidth - 5, Config.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT, 16777215, true, 0);
    }
}
