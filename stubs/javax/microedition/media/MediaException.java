// Stand-in for the JSR-135 sound device, written for Micro CS (plays silently).
package javax.microedition.media;

/** Thrown when a media operation cannot be done. */
public class MediaException extends Exception {
    public MediaException(String reason) {
        super(reason);
    }
}
