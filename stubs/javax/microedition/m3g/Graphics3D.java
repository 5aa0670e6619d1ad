// Stand-in for JSR-184 (M3G) written for this project: a plain renderer drawing the outline of each triangle
// (no textures, lighting or depth test) onto an lcdui Graphics.
package javax.microedition.m3g;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics target;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    // the immediate mode camera is not kept: render(World) uses the world's active camera
    public void setCamera(Camera camera, Transform transform) {
    }

    // no immediate mode lights are kept
    public void resetLights() {
    }

    // clears the target's clip area to black and draws the meshes seen by the world's active camera
    public void render(World world) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        Camera cam = world.getActiveCamera();
        if (cam == null || cam.root() != world) {
            throw new IllegalStateException("the active camera is not in the world");
        }
        Graphics g = target;
        g.setColor(0x000000);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(0xC0FFC0);
        Transform view = cam.toRoot();
        view.invert();
        Transform toClip = new Transform(cam.projection);
        toClip.postMultiply(view);
        draw(world, toClip);
    }

    // toClip takes n's coordinates to clip coordinates
    private void draw(Node n, Transform toClip) {
        if (n instanceof Mesh) {
            drawMesh((Mesh) n, toClip);
        }
        Vector kids = n.kids();
        for (int i = 0; kids != null && i < kids.size(); i++) {
            Node c = (Node) kids.elementAt(i);
            if (c.rendering) {
                Transform t = new Transform(toClip);
                t.postMultiply(c.composite());
                draw(c, t);
            }
        }
    }

    private void drawMesh(Mesh mesh, Transform toClip) {
        Graphics g = target;
        float[] p = mesh.positions();
        int count = p.length / 3;
        int[] x = new int[count];
        int[] y = new int[count];
        boolean[] front = new boolean[count]; // beyond the near plane
        float[] v = new float[4];
        for (int i = 0; i < count; i++) {
            v[0] = p[i * 3];
            v[1] = p[i * 3 + 1];
            v[2] = p[i * 3 + 2];
            v[3] = 1;
            toClip.transform(v);
            front[i] = v[3] > 0 && v[2] >= -v[3];
            x[i] = g.getClipX() + (int) ((v[0] / v[3] + 1) * g.getClipWidth() / 2);
            y[i] = g.getClipY() + (int) ((1 - v[1] / v[3]) * g.getClipHeight() / 2);
        }
        for (int s = 0; s < mesh.submeshes.length; s++) {
            int[] tri = mesh.submeshes[s].triangles;
            for (int k = 0; mesh.appearances[s] != null && k < tri.length; k += 3) {
                int a = tri[k];
                int b = tri[k + 1];
                int c = tri[k + 2];
                if (front[a] && front[b] && front[c]) {
                    g.drawLine(x[a], y[a], x[b], y[b]);
                    g.drawLine(x[b], y[b], x[c], y[c]);
                    g.drawLine(x[c], y[c], x[a], y[a]);
                }
            }
        }
    }
}
