package mivevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * States 0 and 2. State 0 shows the game's name for a short count, then asks the sound question
 * through DataForm (state 1). State 2, reached from the answer, leads on to the menu (state 3).
 */
public final class IntroScreen {
    private static final int SPLASH_TICKS = 150;  // about one and a half seconds of 10 ms ticks
    private GameCanvas game;
    private Image splashImage;
    private int ticks;

    public IntroScreen(GameCanvas game) {
        this.game = game;
    }

    /**
     * The image has its own try, so a missing file only leaves the splash empty.
     */
    public final void loadImages() {
        try {
            if (splashImage == null) {
                splashImage = Image.createImage("/name.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        if (splashImage != null) {
            g.drawImage(splashImage, game.width / 2, game.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void update() {
        switch (game.state) {
            case 0:
                ticks++;
                if (ticks >= SPLASH_TICKS) {
                    game.optionScreen.titleText = "SOUND";
                    game.optionScreen.wrapText("Do you want sound?");
                    game.state = 1;
                }
                break;
            case 2:
                // The splash is not shown again.
                splashImage = null;
                game.state = 3;
                break;
            default:
                break;
        }
    }
}
