/*
 * Turns menu keys and touches into a highlighted item and a choice. Key releases move the
 * highlight, while a finger press or drag highlights the button under it. A finger release, or
 * fire and the left soft key, then acts through choose. Play refreshes the level list and switches
 * to state 8. The other items fill DataForm's title and wrapped text, load its board and only then
 * set the state that shows it.
 */
package mivevan;

import javax.microedition.lcdui.Graphics;

/**
 * State 3, the main menu: Play, Help, About and Exit, one button each under the title that
 * GameCanvas draws. Help, About and the exit question are shown by DataForm (states 5, 6, 4).
 */
public final class MenuScreen {
    /**
     * The order matters: choose treats index 0 to 2 by position and any other index as Exit, and
     * the right soft key picks 3.
     */
    private static final String[] ITEMS = { "PLAY", "HELP", "ABOUT", "EXIT" };
    private static final String HELP_TEXT = "Aim the launcher with 2 and 8, the up and down keys, or by dragging on the board.\n"
        + "Fire with 5 or Enter, or by tapping the board.\n"
        + "The ball bounces off walls, tiles and pieces. Pop every target before the level's shots run out.\n"
        + "The left soft key resets the level, the right soft key goes back.";
    private static final String ABOUT_TEXT = "A bouncing-ball puzzle for MIDP 2.0 phones.\n"
        + "30 levels.\nVersion 1.0.0";
    private GameCanvas game;
    private int selected;       // highlighted item
    private int firstY;         // top of the first button
    private int spacing;        // from one button's top to the next

    public MenuScreen(GameCanvas game) {
        this.game = game;
        firstY = 120 + game.heightOffset / 2;
        spacing = 40;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < ITEMS.length; i++) {
            int y = firstY + i * spacing;
            // The empty catch means a button image that cannot be drawn still leaves its label
            // drawn.
            try {
                g.drawImage(i == selected ? game.buttonSelected : game.buttonUnselected, game.width / 2, y, Graphics.HCENTER | Graphics.TOP);
            } catch (Exception ex) {
            }
            // Centres the label in the button; with a 30-pixel button and a 16-pixel font it
            // starts 7 pixels below the button's top.
            TextRenderer.drawText(g, ITEMS[i], game.width / 2, y + (buttonHeight() - TextRenderer.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, TextRenderer.fontHeight, 3);
        }
    }

    public final void update() {
        // Called every tick, but sound_play does nothing while track 2 is already playing, so the
        // music is not restarted.
        game.midlet.sound_play(2);
    }

    /**
     * Called on key release.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                // Adding length - 1 instead of subtracting 1 keeps the value non-negative, so up
                // from PLAY (0) wraps to EXIT (3).
                selected = (selected + ITEMS.length - 1) % ITEMS.length;
                break;
            case -2:
            case 56:
                selected = (selected + 1) % ITEMS.length;
                break;
            case -5:
            case -6:
                choose(selected);
                break;
            case -7:
                choose(3);
                break;
            default:
                break;
        }
    }

    public final void pointerPressed(int x, int y) {
        // A press highlights straight away, before any drag.
        pointerDragged(x, y);
    }

    /**
     * The item under the finger is highlighted.
     */
    public final void pointerDragged(int x, int y) {
        int item = itemAt(x, y);
        if (item >= 0) {
            selected = item;
        }
    }

    public final void pointerReleased(int x, int y) {
        int item = itemAt(x, y);
        if (item >= 0) {
            // A release outside every button chooses nothing and leaves the highlight as it was.
            choose(item);
        }
    }

    private int buttonHeight() {
        return game.buttonUnselected != null ? game.buttonUnselected.getHeight() : 30;
    }

    /**
     * The item whose button holds (x, y), or -1.
     */
    private int itemAt(int x, int y) {
        int halfWidth = (game.buttonUnselected != null ? game.buttonUnselected.getWidth() : 140) / 2;
        // On a 240-pixel screen with a 140-pixel button, x must lie from 50 to 190.
        if (x < game.width / 2 - halfWidth || x > game.width / 2 + halfWidth || y < firstY) {
            return -1;
        }
        int item = (y - firstY) / spacing;
        // With firstY 120 and 30-pixel buttons, y 175 gives item 1 at offset 15, which is HELP. y
        // 195 falls in the gap at offset 35 and gives -1.
        if (item >= ITEMS.length || y - firstY - item * spacing > buttonHeight()) {
            return -1;
        }
        return item;
    }

    private void choose(int item) {
        selected = item;
        switch (item) {
            case 0:
                // The list is refreshed first, so levels opened by newly stored scores show as
                // open.
                game.levelsScreen.refresh();
                game.state = 8;
                break;
            case 1:
                showText(5, "HELP", HELP_TEXT);
                break;
            case 2:
                showText(6, "ABOUT", ABOUT_TEXT);
                break;
            default:
                showText(4, "EXIT", "Do you want to quit?");
                break;
        }
    }

    private void showText(int state, String title, String text) {
        game.optionScreen.titleText = title;
        game.optionScreen.wrapText(text);
        game.optionScreen.loadBoard();
        game.state = state;
    }
}
