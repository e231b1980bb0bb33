/*
 * Checks the first start: the canvas size, how each answer to the sound question leads to the
 * menu, calcAngleDegrees results in each quadrant and on the axes, and high scores that survive a
 * save and a fresh read.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest extends MidletTestBase {

    @Test
    public void startsOnTheCanvasAndEachSoundAnswerReachesTheMenu() throws Exception {
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        // The base class only waited for the canvas, so this waits until the sound question (state
        // 1) is showing.
        waitUntil(() -> canvas.state == 1);
        assertEquals("SOUND", canvas.optionScreen.titleText);
        // Key code -6 answers with sound on, and the menu (state 3) follows.
        canvas.keyReleased(-6);
        assertTrue(midlet.soundOn);
        waitUntil(() -> canvas.state == 3);

        // the question again, answered with Close by a tap in the right corner
        canvas.state = 1;
        canvas.pointerPressed(230, 310);
        canvas.pointerReleased(230, 310);
        assertFalse(midlet.soundOn);
        waitUntil(() -> canvas.state == 3);
    }

    @Test
    public void anglesInEachQuadrantAndOnTheAxes() {
        // atan(58 / 100) is 30.11 degrees
        assertEquals(30, canvas.calcAngleDegrees(0, 0, 100, -58));
        // The same slope mirrored: 180 - 30.11 = 149.89 gives 149, and 360 - 30.11 gives 329, so
        // the fraction is dropped, not rounded.
        assertEquals(149, canvas.calcAngleDegrees(0, 0, -100, -58));
        assertEquals(210, canvas.calcAngleDegrees(0, 0, -100, 58));
        assertEquals(329, canvas.calcAngleDegrees(0, 0, 100, 58));
        assertEquals(0, canvas.calcAngleDegrees(0, 0, 10, 0));
        assertEquals(90, canvas.calcAngleDegrees(0, 0, 0, -10));
        assertEquals(180, canvas.calcAngleDegrees(0, 0, -10, 0));
        assertEquals(270, canvas.calcAngleDegrees(0, 0, 0, 10));
        // nearly straight up, past the last whole degree of the table
        assertEquals(89, canvas.calcAngleDegrees(0, 0, 1, -100));
    }

    @Test
    public void savedHighScoresAreReadBackByANewSettings() {
        Settings settings = new Settings();
        settings.highScores[0] = 210;
        settings.highScores[29] = 7;
        // The second Settings reads from the in-memory record store set up by the base class, and
        // slot 1, never set, stays 0.
        settings.save(true);
        Settings reread = new Settings();
        assertEquals(210, reread.highScores[0]);
        assertEquals(7, reread.highScores[29]);
        assertEquals(0, reread.highScores[1]);
    }
}
