package mivevan;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test class (each class runs in a JVM of its own) in MicroEmulator's
 * headless mode, as a 240x320 touch phone with its record stores in memory.
 */
public abstract class MidletTestBase {
    static Zombie_Apocalypse midlet;
    static GameCanvas canvas;
    static Graphics graphics = null;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "mivevan.Zombie_Apocalypse" });
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Zombie_Apocalypse
            && ((Zombie_Apocalypse) MIDletBridge.getCurrentMIDlet()).getDisplay().getCurrent() instanceof GameCanvas);
        midlet = (Zombie_Apocalypse) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) midlet.getDisplay().getCurrent();
        graphics = Image.createImage(240, 320).getGraphics();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Answers the sound question with Close, if it is still open, or leaves the level list, and
     * waits for the menu.
     */
    static void reachMenu() throws InterruptedException {
        waitUntil(() -> canvas.state >= 1);
        if (canvas.state == 1 || canvas.state == 8) {
            canvas.keyReleased(-7);
        }
        waitUntil(() -> canvas.state == 3);
    }

    static int intField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(owner);
    }
}
