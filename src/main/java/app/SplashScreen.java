/*
 * Shows a two-phase splash. The first phase draws the game logo and a second logo image over an
 * uncleared screen and counts frames. Once more than 20 frames have been drawn, the second phase
 * fills the screen black, centres the background image and paints the animated logo sprite. All
 * timing lives in draw because tick is empty, so the phase advances only as fast as frames are
 * rendered.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Config;
import unnamed.GameUtils;
import unnamed.OffsetGraphics;
import unnamed.Sprite2;

public final class SplashScreen extends Scene {
    /*
     * 1: 显示游戏标志和 logo
     * 2: 显示背景图和 logo 动画
     */
    private int state = 1;
    /**
     * Animated logo, built as a ToMenuAction from two variants of the "logo" resource and placed
     * at 120,160.
     */
    private final Sprite2 logoView;
    private final Image backgroundImage;
    private final Image gameLogoImage;
    private final Image logoImage;
    private long frameCounter = 0;

    SplashScreen() {
        this.logoView = new ToMenuAction(this,
                GameUtils.resourcePath((byte) 1, "logo", (byte) 1),
                GameUtils.resourcePath((byte) 1, "logo", (byte) 0));
        this.logoView.setPosition(120, 160);

        this.backgroundImage = GameUtils.loadImage(
                GameUtils.resourcePath((byte) 6, "bg", (byte) 0));

        this.gameLogoImage = GameUtils.loadPngImage(
                GameUtils.buildResourcePath((byte) 6, "gameLogo", (byte) 0, false),
                false);
        this.logoImage = GameUtils.loadPngImage(
            GameUtils.buildResourcePath((byte) 6, "logo", (byte) 0, false),
            false);
        
    }

    @Override
    protected final void tick() {
    }
    
    @Override
    protected final void draw(OffsetGraphics g) {
        switch (state) {
            case 1: {

                // Right-aligned to the screen edge, with its top 30 pixels above its own height: a
                // 50-pixel-tall image is drawn at y=20.
                g.drawImage(this.gameLogoImage,
                        Config.screenWidth - this.gameLogoImage.getWidth(),
                        this.gameLogoImage.getHeight() - 30,
                        Graphics.TOP | Graphics.LEFT);

                g.drawImage(this.logoImage,
                        Config.halfWidth - 15,
                        Config.screenHeight - this.logoImage.getHeight() - 80,
                        Graphics.TOP | Graphics.LEFT);
                frameCounter += 1;
                break;
            }
            case 2: {
                //黑色填充背景
                g.setColor(0x000000);
                g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

                //背景
                g.drawImage(this.backgroundImage,
                        (Config.screenWidth - this.backgroundImage.getWidth()) / 2,
                        (Config.screenHeight - this.backgroundImage.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
                //播放logo
                this.logoView.paint(g);
                break;
            }
        }

        // The check runs after drawing, so the frame that brings frameCounter to 21 is still drawn
        // in phase 1 and phase 2 begins on the next call. frameCounter stops growing in phase 2,
        // so the switch happens only once.
        if (frameCounter > 20) {
            state = 2;
        }

    }

    protected final void onHide() {

    }
}
