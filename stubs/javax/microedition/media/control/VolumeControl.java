// Stand-in for the JSR-135 sound device, written for Micro CS (plays silently).
package javax.microedition.media.control;

import javax.microedition.media.Control;

/** Volume of a Player: a level from 0 to 100. */
public interface VolumeControl extends Control {
    /** Sets the level, clamped to 0..100; returns the level set. */
    int setLevel(int level);
}
