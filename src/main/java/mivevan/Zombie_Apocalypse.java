package mivevan;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Zombie_Apocalypse extends MIDlet {

    boolean soundOn;             // as answered at the sound question
    private GameCanvas canvas;   // the one canvas, kept across pause and resume
    private Player player;       // the track now playing, or null
    private int track = -1;      // number of the track last started, -1 for none

    public void startApp() {
        // A resume shows the same canvas again, so the game goes on where it was.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        getDisplay().setCurrent(canvas);
    }

    public void pauseApp() {
    }

    /**
     * Declared without the checked exception, since DataForm calls it outside a try.
     */
    public void destroyApp(boolean unconditional) {
        sound_stop();
        notifyDestroyed();
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Called every tick with the track the screen wants: 2 menu, 7 play, 9 level failed, 10 level
     * won. A track is started only when it is not the one already playing; 2 and 7 loop. The
     * number is kept even when no player can be made (no audio device), so a failed track is not
     * tried again on every tick.
     */
    public void sound_play(int id) {
        if (!soundOn || id == track) {
            return;
        }
        sound_stop();
        track = id;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
            if (id == 2 || id == 7) {
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception ex) {
            player = null;
        }
    }

    /**
     * Stops and frees the player; the next sound_play starts its track afresh.
     */
    public void sound_stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
            player.close();
            player = null;
        }
        track = -1;
    }
}
