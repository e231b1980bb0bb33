package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Plays level 1 through the canvas's keys and pointer, ticking updateGame and paint by hand.
 * Level 1 has a target on the floor, which aim 0 hits, and one on a ledge; aim 1 (4 degrees)
 * pops both, aim 82 (328 degrees) neither.
 */
public class GameTest extends MidletTestBase {
    static LevelScreen level;

    @Before
    public void inLevelOne() throws Exception {
        reachMenu();
        canvas.paused = true;
        level = canvas.gameScreen;
        canvas.keyReleased(-5);
        canvas.levelsScreen.selectedLevel = 0;
        canvas.keyReleased(-5);
        assertEquals(7, canvas.state);
        assertEquals(1, level.levelNumber);
    }

    static void tick() {
        level.updateGame();
        canvas.paint(graphics);
    }

    /**
     * Holds up or down until the aim reaches the index.
     */
    static void aim(int index) {
        int key = index > level.angleIndex && index <= 15 ? -1 : -2;
        canvas.keyPressed(key);
        for (int i = 0; i < 300 && level.angleIndex != index; i++) {
            tick();
        }
        canvas.keyReleased(key);
        assertEquals(index, level.angleIndex);
    }

    /**
     * Fires and ticks until the ball is gone, and the popped targets with it.
     */
    static void fire() {
        canvas.keyPressed(-5);
        canvas.keyReleased(-5);
        assertEquals(1, level.launchedBalls.size());
        for (int i = 0; i < 3000 && level.state == 7 && (level.launchedBalls.size() > 0 || poppedTargets() > 0); i++) {
            tick();
        }
    }

    static int poppedTargets() {
        int count = 0;
        for (int i = 0; i < level.activeBalls.size(); i++) {
            if (((Sprite) level.activeBalls.elementAt(i)).exploding) {
                count++;
            }
        }
        return count;
    }

    static void win() {
        aim(1);
        fire();
        for (int i = 0; i < 100 && level.state == 7; i++) {
            tick();
        }
        assertEquals(10, level.state);
    }

    static void fail() {
        aim(82);
        for (int shot = 0; shot < 3; shot++) {
            fire();
        }
        assertEquals(9, level.state);
    }

    @Test
    public void shotAtATargetPopsItAndRaisesTheScore() {
        aim(0);
        fire();
        assertEquals(10, level.levelScore);
        assertEquals(7, level.state);
        assertEquals(2, level.starStep);
        canvas.keyReleased(-7);
    }

    @Test
    public void clearingTheLevelWinsAndStoresTheHighScore() {
        win();
        // two targets, and 100 for each of the two shots left
        assertEquals(220, level.levelScore);
        assertEquals(220, canvas.settings.highScores[0]);
        assertEquals(220, new Settings().highScores[0]);
        // the menu button, chosen with the keypad's 5, highlights the next level
        canvas.keyReleased(-3);
        canvas.keyReleased(-3);
        canvas.keyPressed(53);
        canvas.keyReleased(53);
        assertEquals(8, canvas.state);
        assertEquals(1, canvas.levelsScreen.selectedLevel);
    }

    @Test
    public void spendingTheShotsWithTargetsLeftFails() {
        fail();
        assertEquals(0, level.starStep);
        // reset, the highlighted choice, plays the level again
        canvas.keyPressed(-5);
        canvas.keyReleased(-5);
        assertEquals(7, level.state);
        assertEquals(3, level.starStep);
        // the menu button, tapped, returns to this level in the list
        fail();
        canvas.pointerPressed(80, 200);
        canvas.pointerReleased(80, 200);
        assertEquals(8, canvas.state);
        assertEquals(0, canvas.levelsScreen.selectedLevel);
    }

    @Test
    public void tappedResetAndNextOnTheWinScreen() {
        win();
        // menu, reset and next stand at x 60, 120 and 180
        canvas.pointerPressed(120, 200);
        canvas.pointerReleased(120, 200);
        assertEquals(7, level.state);
        assertEquals(1, level.levelNumber);
        assertEquals(3, level.starStep);
        win();
        canvas.pointerPressed(180, 200);
        assertTrue(level.nextPressed);
        canvas.pointerReleased(180, 200);
        assertEquals(7, canvas.state);
        assertEquals(7, level.state);
        assertEquals(2, level.levelNumber);
        canvas.keyReleased(-7);
    }

    @Test
    public void touchAimsAndFiresButTheSoftKeyCornersDoNotFire() {
        // straight right of the aiming pivot, (30, 180) on the board and 249 on the screen
        canvas.pointerPressed(200, 249);
        assertEquals(0, level.angleIndex);
        canvas.pointerDragged(200, 180);
        assertEquals(5, level.angleIndex);
        canvas.pointerReleased(200, 180);
        assertEquals(1, level.launchedBalls.size());
        // the left corner resets the level and fires nothing
        canvas.pointerPressed(20, 262);
        canvas.pointerReleased(20, 262);
        assertEquals(0, level.launchedBalls.size());
        assertEquals(3, level.starStep);
        canvas.keyReleased(-7);
    }

    @Test
    public void aimKeysStayWithinSixtyUpAndThirtyTwoDown() {
        canvas.keyPressed(-1);
        for (int i = 0; i < 100; i++) {
            tick();
        }
        canvas.keyReleased(-1);
        assertEquals(15, level.angleIndex);
        canvas.keyPressed(56);
        for (int i = 0; i < 200; i++) {
            tick();
        }
        canvas.keyReleased(56);
        assertEquals(82, level.angleIndex);
        canvas.keyReleased(-7);
    }

    @Test
    public void aTargetOnASwayingPieceIsSetUpOnAnyLevel() {
        canvas.keyReleased(-7);
        level.activeBalls = new Vector();
        level.launchedBalls = new Vector();
        level.loadImages();
        // levels/40.txt, among the tests, holds a 13 on a 19 in column 6, row 4
        level.startLevel(40);
        Sprite target = (Sprite) level.activeBalls.elementAt(1);
        assertEquals(13, target.type);
        assertEquals(6 * 20 + 3 - 10, target.positionX);
        assertEquals(4 * 20 - 30, target.positionY);
    }

    @Test
    public void aSpriteUsedAgainStartsAfresh() {
        // a popped target used for a new one shows its tile and does not fade out
        Sprite sprite = new Sprite(canvas);
        sprite.initialize(12, 2, 5, -10);
        sprite.exploding = true;
        for (int i = 0; i < 60; i++) {
            sprite.draw(graphics);
        }
        assertTrue(sprite.finished);
        sprite.initialize(12, 2, 5, -10);
        for (int i = 0; i < 60; i++) {
            sprite.draw(graphics);
        }
        assertFalse(sprite.finished);

        // after a bob (offset 40), a target resting on a grid drops a cell once it is set
        // dropping, and so does the sprite used as the grid itself
        sprite.initialize(12, 2, 5, -1);
        sprite.initialize(12, 2, 5, -7);
        sprite.dropping = true;
        for (int i = 0; i < 30; i++) {
            sprite.update();
        }
        assertEquals(5 * 20 - 30 + 20, sprite.positionY);
        sprite.initialize(12, 2, 5, -1);
        sprite.initialize(20, 2, 5, -1);
        sprite.dropping = true;
        for (int i = 0; i < 30; i++) {
            sprite.update();
        }
        assertEquals(5 * 20 + 20, sprite.positionY);

        // a stopped ball plays its end effect again after being launched once more
        sprite.launch(30, 50, 50, 20, 0);
        sprite.ready = false;
        for (int i = 0; i < 30; i++) {
            sprite.draw(graphics);
        }
        assertTrue(sprite.effectDone);
        sprite.launch(30, 50, 50, 20, 0);
        sprite.ready = false;
        sprite.draw(graphics);
        assertFalse(sprite.effectDone);
        canvas.keyReleased(-7);
    }

    @Test
    public void everyLevelLoadsWithOneLauncherAndATarget() {
        canvas.keyReleased(-7);
        for (int n = 1; n <= 30; n++) {
            byte[][] board = LevelLoader.load(n);
            assertNotNull(board);
            for (int col = 0; col < 12; col++) {
                assertTrue(board[11][col] < 12 || board[11][col] > 15);
            }
            level.activeBalls = new Vector();
            level.launchedBalls = new Vector();
            level.loadImages();
            level.startLevel(n);
            int launchers = 0;
            int targets = 0;
            for (int i = 0; i < level.activeBalls.size(); i++) {
                int type = ((Sprite) level.activeBalls.elementAt(i)).type;
                if (type == 16) {
                    launchers++;
                } else if (type >= 12 && type <= 15) {
                    targets++;
                }
            }
            assertEquals("level " + n, 1, launchers);
            assertTrue("level " + n, targets > 0);
        }
        assertNull(LevelLoader.load(31));
    }
}
