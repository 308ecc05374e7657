/*
 * Plays one looping MIDI tune picked by mode. setMode only records the choice, so play must follow
 * it to switch tunes. play closes the old player first, so at most one tune sounds.
 */
package app.mothership;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The background music: mode 0 plays the menu tune, mode 1 the battle tune, looping.
public final class Audio {
    public static Audio musicPlayer = new Audio();
    private static final String[] MUSIC_FILES = { "/menu.mid", "/battle.mid" };
    private int mode = 0;
    private Player player;

    public void setMode(final int mode) {
        this.mode = mode;
    }

    public void play() {
        this.stop();
        if (!GameConfig.musicOn) {
            return;
        }
        try {
            // A mode outside 0-1 or a missing resource throws here. The catch below only prints
            // it, and no music plays.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(MUSIC_FILES[this.mode]), "audio/midi");
            // A loop count of -1 repeats without end.
            this.player.setLoopCount(-1);
            this.player.start();
        }
        catch (Exception e) {
            System.out.println("music: " + e);
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.close();
            }
            catch (Exception e) {
                System.out.println("music: " + e);
            }
            this.player = null;
        }
    }
}
