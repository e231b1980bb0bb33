package mivevan;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * State 8, the level list. The 30 levels stand in pages of 3 columns by 4 rows that slide
 * sideways. Level 1 is open; level n opens once level n-1 has a stored high score above 0.
 */
public final class LevelsScreen {
    private static final int LEVELS = 30;
    private static final int COLUMNS = 3;
    private static final int PER_PAGE = 12;
    private static final int BOX_WIDTH = 50;
    private static final int BOX_HEIGHT = 40;
    private static final int CELL_WIDTH = 70;    // from one box's left edge to the next
    private static final int CELL_HEIGHT = 48;   // from one box's top to the next
    private static final int SLIDE_STEP = 24;    // pixels the page moves per tick
    private static final int TAP_SLOP = 8;       // a wider sideways move is a drag, not a tap
    private GameCanvas game;
    int selectedLevel;                           // highlighted level, 0-based
    private boolean[] open = new boolean[LEVELS];
    private int slideX;                          // how far the pages are slid to the left
    private int gridLeft;
    private int gridTop;
    private boolean dragging;                    // a pointer is down
    private boolean dragged;                     // it moved sideways past TAP_SLOP
    private int pressX;
    private int pressSlideX;                     // slideX when the pointer went down

    public LevelsScreen(GameCanvas game) {
        this.game = game;
        gridLeft = (game.width - (COLUMNS - 1) * CELL_WIDTH - BOX_WIDTH) / 2;
        gridTop = 70 + game.heightOffset / 2;
        // A new start highlights the furthest open level, from the scores read at start-up.
        refresh();
        while (selectedLevel + 1 < LEVELS && open[selectedLevel + 1]) {
            selectedLevel++;
        }
    }

    /**
     * Re-reads which levels are open. Called before the list is shown.
     */
    public final void refresh() {
        for (int i = 0; i < LEVELS; i++) {
            open[i] = i == 0 || game.settings.highScores[i - 1] > 0;
        }
        dragging = false;
    }

    public final void paint(Graphics g) {
        TextRenderer.drawText(g, "SELECT LEVEL", game.width / 2, gridTop - 40, Graphics.HCENTER | Graphics.TOP, TextRenderer.fontHeight, 3);
        for (int i = 0; i < LEVELS; i++) {
            int x = boxX(i);
            int y = boxY(i);
            if (x + BOX_WIDTH < 0 || x > game.width) {
                continue;
            }
            if (open[i]) {
                g.setColor(0x2E7D32);
                g.fillRect(x, y, BOX_WIDTH, BOX_HEIGHT);
                TextRenderer.drawText(g, String.valueOf(i + 1), x + BOX_WIDTH / 2, y + (BOX_HEIGHT - TextRenderer.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, TextRenderer.fontHeight, 3);
            } else {
                // a padlock on a grey box
                g.setColor(0x555555);
                g.fillRect(x, y, BOX_WIDTH, BOX_HEIGHT);
                g.setColor(0xAAAAAA);
                g.drawArc(x + BOX_WIDTH / 2 - 6, y + 8, 12, 14, 0, 180);
                g.fillRect(x + BOX_WIDTH / 2 - 9, y + 15, 18, 14);
            }
            if (i == selectedLevel) {
                g.setColor(0xFFFF00);
                g.drawRect(x - 2, y - 2, BOX_WIDTH + 3, BOX_HEIGHT + 3);
            }
        }
    }

    /**
     * Called on key release.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                move(-COLUMNS);
                break;
            case -2:
            case 56:
                move(COLUMNS);
                break;
            case -3:
            case 52:
                move(-1);
                break;
            case -4:
            case 54:
                move(1);
                break;
            case -5:
            case -6:
                startSelected();
                break;
            case -7:
                game.state = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Moves the page a step toward the highlighted level's page, unless a finger holds it.
     */
    public final void updateSlide() {
        if (dragging) {
            return;
        }
        int target = selectedLevel / PER_PAGE * game.width;
        if (slideX < target) {
            slideX = Math.min(slideX + SLIDE_STEP, target);
        } else if (slideX > target) {
            slideX = Math.max(slideX - SLIDE_STEP, target);
        }
    }

    public final void pointerPressed(int x, int y) {
        dragging = true;
        dragged = false;
        pressX = x;
        pressSlideX = slideX;
    }

    /**
     * A sideways drag slides the pages with the finger, no further than the first and last page.
     */
    public final void pointerDragged(int x, int y) {
        if (Math.abs(x - pressX) > TAP_SLOP) {
            dragged = true;
        }
        if (dragged) {
            slideX = Math.max(0, Math.min(pressSlideX - (x - pressX), (LEVELS - 1) / PER_PAGE * game.width));
        }
    }

    /**
     * A drag snaps to the nearest page, whose first level is highlighted if the highlight was
     * elsewhere. A tap on an open level starts it.
     */
    public final void handleRelease(int x, int y) {
        dragging = false;
        if (dragged) {
            int page = (slideX + game.width / 2) / game.width;
            if (selectedLevel / PER_PAGE != page) {
                selectedLevel = page * PER_PAGE;
            }
            return;
        }
        for (int i = 0; i < LEVELS; i++) {
            if (x >= boxX(i) && x < boxX(i) + BOX_WIDTH && y >= boxY(i) && y < boxY(i) + BOX_HEIGHT) {
                selectedLevel = i;
                startSelected();
                return;
            }
        }
    }

    private int boxX(int level) {
        return level / PER_PAGE * game.width - slideX + gridLeft + level % COLUMNS * CELL_WIDTH;
    }

    private int boxY(int level) {
        return gridTop + level % PER_PAGE / COLUMNS * CELL_HEIGHT;
    }

    private void move(int delta) {
        if (selectedLevel + delta >= 0 && selectedLevel + delta < LEVELS) {
            selectedLevel += delta;
        }
    }

    /**
     * Starts the highlighted level if it is open. LevelScreen needs both sprite lists and its
     * images before startLevel.
     */
    private void startSelected() {
        if (selectedLevel < LEVELS && open[selectedLevel]) {
            LevelScreen level = game.gameScreen;
            level.activeBalls = new Vector();
            level.launchedBalls = new Vector();
            level.loadImages();
            level.startLevel(selectedLevel + 1);
            game.state = 7;
        }
    }
}
