/*
 * Wraps one MMAPI Player that loops a MIDI resource and guards start and stop by the player's
 * state. If the resource stream is null or createPlayer throws, player stays null and each call
 * leaves playback alone. All media errors are printed, not thrown.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer
{
    private Player player;
    
    public MidiPlayer(final String s) {
        this(s, "audio/midi", -1);
    }
    
    private MidiPlayer(final String name, final String type, final int loopCount) {
        super();
        try {
            final InputStream resourceAsStream = GameUtils.openResourceStream(name);
            if (resourceAsStream != null) {
                this.player = Manager.createPlayer(resourceAsStream, type);
                this.player.realize();
                this.player.prefetch();
                // A loop count of -1 makes the player repeat without end.
                this.player.setLoopCount(-1);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void playIfReady() {
        try {
            // 200 and 300 are Player.REALIZED and Player.PREFETCHED, so a player that is started,
            // closed or missing is left as it is.
            if (this.hasState(200)) {
                this.player.start();
            }
            else if (this.hasState(300)) {
                this.player.start();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void pause() {
        try {
            // 400 is Player.STARTED, so stop is sent only to a running player.
            if (this.hasState(400)) {
                this.player.stop();
            }
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void play() {
        try {
            if (this.player != null) {
                this.player.start();
            }
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void release() {
        try {
            if (this.player != null) {
                // Stops before closing; System.gc runs even when there is no player.
                this.player.stop();
                this.player.close();
            }
            System.gc();
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    private final boolean hasState(final int n) {
        return this.player != null && this.player.getState() == n;
    }
}
