package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The quit test closes the MIDlet, so it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends MidletTestBase {

    @Before
    public void atTheMenu() throws Exception {
        reachMenu();
    }

    @Test
    public void helpOpensScrollsByKeyAndDragAndGoesBack() throws Exception {
        // Back highlights Exit and asks; Close returns, and two downs wrap round to Help
        canvas.keyReleased(-7);
        canvas.keyReleased(-7);
        canvas.keyReleased(-2);
        canvas.keyReleased(56);
        canvas.keyReleased(-5);
        assertEquals(5, canvas.state);
        assertEquals("HELP", canvas.optionScreen.titleText);
        canvas.paint(graphics);
        canvas.keyReleased(-2);
        assertEquals(1, intField(canvas.optionScreen, "firstLine"));
        canvas.paint(graphics);
        // a finger moving up a line's height shows the next line
        canvas.pointerPressed(120, 200);
        canvas.pointerDragged(120, 180);
        assertEquals(2, intField(canvas.optionScreen, "firstLine"));
        canvas.pointerDragged(120, 200);
        canvas.keyReleased(-1);
        assertEquals(0, intField(canvas.optionScreen, "firstLine"));
        canvas.keyReleased(-1);
        assertEquals(0, intField(canvas.optionScreen, "firstLine"));
        canvas.keyReleased(-7);
        assertEquals(3, canvas.state);
    }

    @Test
    public void helpDoesNotScrollPastItsLastLine() throws Exception {
        // a tap on the second button
        canvas.pointerPressed(120, 175);
        canvas.pointerReleased(120, 175);
        assertEquals(5, canvas.state);
        for (int i = 0; i < 40; i++) {
            canvas.paint(graphics);
            canvas.keyReleased(-2);
        }
        int last = intField(canvas.optionScreen, "firstLine");
        canvas.paint(graphics);
        assertEquals(intField(canvas.optionScreen, "totalLines"), intField(canvas.optionScreen, "lastVisibleLine"));
        canvas.pointerPressed(120, 200);
        canvas.pointerDragged(120, 150);
        assertEquals(last, intField(canvas.optionScreen, "firstLine"));
        canvas.keyReleased(-7);
    }

    @Test
    public void quitQuestionCloseReturnsAndSelectClosesTheMidlet() throws Exception {
        // Back on the menu asks
        canvas.keyReleased(-7);
        assertEquals(4, canvas.state);
        canvas.keyReleased(-7);
        assertEquals(3, canvas.state);
        // a tap on Exit asks too; Select quits
        canvas.pointerPressed(120, 255);
        canvas.pointerReleased(120, 255);
        assertEquals(4, canvas.state);
        canvas.keyReleased(-6);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
