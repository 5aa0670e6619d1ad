// Stand-in for JSR-184 (M3G) written for this project: blending only changes looks, so it is not kept.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;

    public void setBlending(int mode) {
    }
}
