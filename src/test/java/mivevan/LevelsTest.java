package mivevan;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class LevelsTest extends MidletTestBase {

    @Before
    public void atTheLevelList() throws Exception {
        reachMenu();
        // the update thread would play the level beside the test
        canvas.paused = true;
        canvas.keyReleased(-5);
        assertEquals(8, canvas.state);
        canvas.levelsScreen.selectedLevel = 0;
        // the ticks that slide the first page into view
        for (int i = 0; i < 20; i++) {
            canvas.levelsScreen.updateSlide();
        }
    }

    static int launchers() {
        int count = 0;
        for (int i = 0; i < canvas.gameScreen.activeBalls.size(); i++) {
            if (((Sprite) canvas.gameScreen.activeBalls.elementAt(i)).type == 16) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void levelOneStartsBySelectAndByTapAndBackReturns() throws Exception {
        canvas.keyReleased(-5);
        assertEquals(7, canvas.state);
        assertEquals(1, canvas.gameScreen.levelNumber);
        assertEquals(1, launchers());
        canvas.keyReleased(-7);
        assertEquals(8, canvas.state);
        assertEquals(null, canvas.gameScreen.activeBalls);
        // level 1's box: 25..75 by 70..110
        canvas.pointerPressed(50, 90);
        canvas.pointerReleased(50, 90);
        assertEquals(7, canvas.state);
        assertEquals(1, launchers());
        canvas.keyReleased(-7);
    }

    @Test
    public void lockedLevelDoesNotStartUntilThePreviousHasAScore() throws Exception {
        canvas.keyReleased(-4);
        canvas.keyReleased(-5);
        assertEquals(8, canvas.state);
        canvas.pointerPressed(120, 90);
        canvas.pointerReleased(120, 90);
        assertEquals(8, canvas.state);

        // shown again, the list opens level 2, still highlighted
        canvas.settings.highScores[0] = 210;
        canvas.keyReleased(-7);
        canvas.keyReleased(-5);
        canvas.keyReleased(-5);
        assertEquals(7, canvas.state);
        assertEquals(2, canvas.gameScreen.levelNumber);
        canvas.keyReleased(-7);
        assertEquals(1, canvas.levelsScreen.selectedLevel);
        // a new start, with that score read, highlights level 2
        assertEquals(1, new LevelsScreen(canvas).selectedLevel);
        canvas.settings.highScores[0] = 0;
    }

    @Test
    public void highlightAndDragSlideThePages() throws Exception {
        // down three rows and one more: past the page's bottom edge to level 13
        for (int i = 0; i < 4; i++) {
            canvas.keyReleased(-2);
        }
        assertEquals(12, canvas.levelsScreen.selectedLevel);
        for (int i = 0; i < 20; i++) {
            canvas.levelsScreen.updateSlide();
        }
        assertEquals(240, intField(canvas.levelsScreen, "slideX"));
        // a drag to the right, past half a page, snaps back to the first page
        canvas.pointerPressed(40, 150);
        canvas.pointerDragged(180, 150);
        assertEquals(100, intField(canvas.levelsScreen, "slideX"));
        canvas.pointerReleased(180, 150);
        assertEquals(0, canvas.levelsScreen.selectedLevel);
        assertEquals(8, canvas.state);
        // a drag that begins on an open level does not start it
        canvas.pointerPressed(50, 90);
        canvas.pointerDragged(100, 90);
        canvas.pointerReleased(100, 90);
        assertEquals(8, canvas.state);
        assertEquals(0, canvas.levelsScreen.selectedLevel);
    }
}
