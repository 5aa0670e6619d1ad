// Stand-in for JSR-184 (M3G) written for this project: face culling and winding (used by picking).
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int WINDING_CCW = 168;
    public static final int WINDING_CW = 169;

    int culling = CULL_BACK;
    int winding = WINDING_CCW;

    public void setCulling(int mode) {
        culling = mode;
    }
}
