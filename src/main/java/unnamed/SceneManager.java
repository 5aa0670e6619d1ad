/*
 * Builds a crater quad once and stamps copies of it as decals where rays hit the scene, turning
 * each copy to lie on the hit surface. setupScene must run before addDecal: it builds the template
 * mesh, records its texture and works out which way its face points in world space. addDecal
 * places a scaled duplicate at the hit point, rotated from that face direction onto the surface
 * normal, adds it to the world and tracks it so clearDecals can remove them all. release drops the
 * shared resources.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class SceneManager
{
    // Singleton

    private static SceneManager instance;

    // Resources

    private static Mesh craterMesh;
    private static float smallScale = 0.1f;
    private static float largeScale = 1.0f;
    private static Texture2D[] craterTextures;

    // state

    private static float[] surfaceNormal =
    {
        0f, 0f, 1f
    };
    private Vector decals;

    private SceneManager()
    {
    }

    public static SceneManager getInstance()
    {
        if (instance == null)
        {
            instance = new SceneManager();
        }

        return instance;
    }

    public static void setupScene(World world)
    {
        int craterIndex = 0;

        // With index 0 the path becomes "/res/image2d/crater0.png".
        int texCount = 1;
        String texPath = "/res/image2d/crater";
        StringBuffer filePath = new StringBuffer(texPath);
        filePath.append(craterIndex);
        filePath.append(".png");
        craterMesh = ImageLoader.buildSpriteMesh(filePath.toString(), PolygonMode.CULL_BACK);
        // Copies made in addDecal replace this scale with setScale, so it mainly affects the
        // transform used for the normal below.
        craterMesh.scale(0.5f, 0.5f, 0.5f);

        craterTextures = new Texture2D[texCount];

        for (int i = 0; i < craterTextures.length; i++)
        {
            craterTextures[i] = craterMesh.getAppearance(0).getTexture(0);
        }


        // The mesh is attached only long enough for getTransformTo to find a path to the world,
        // then removed.
        world.addChild(craterMesh);
        craterMesh.setPickingEnable(false);
        Transform t = new Transform();
        craterMesh.getTransformTo(world, t);
        world.removeChild(craterMesh);

        // w = 0 applies only rotation and scale, not translation; e.g. the 0.5 scale turns (0,0,1)
        // into (0,0,0.5), which the normalisation in addDecal cancels.
        float[] n =
        {
            0f, 0f, 1f, 0f
        };

        t.transform(n);
        surfaceNormal[0] = n[0];
        surfaceNormal[1] = n[1];
        surfaceNormal[2] = n[2];
    }

    public final void addDecal(int decalType, RayIntersection ri, World world)
    {
        float dis = ri.getDistance();
        float[] ray = new float[6];
        ri.getRay(ray);

        // Hit point is the ray origin (ray[0..2]) plus its direction (ray[3..5]) times the hit
        // distance.
        float x = ray[0] + ray[3] * dis;
        float y = ray[1] + ray[4] * dis;
        float z = ray[2] + ray[5] * dis;
        float nx = ri.getNormalX();
        float ny = ri.getNormalY();
        float nz = ri.getNormalZ();
        Node n = ri.getIntersected();

        Transform t = new Transform();
        n.getTransformTo(world, t);
        float[] normal =
        {
            nx, ny, nz, 0
        };
        // Brings the hit normal from the intersected node's space into world space, again with w =
        // 0.
        t.transform(normal);
        float[] norm = new float[3];
        norm[0] = normal[0];
        norm[1] = normal[1];
        norm[2] = normal[2];

        // check if on the outside looking in
        if (VectorMath.dot(norm, new float[]
        {
            ray[3], ray[4], ray[5]
        }) > 0)
        {
            norm[0] = -norm[0];
            norm[1] = -norm[1];
            norm[2] = -norm[2];
        }

        // calculate angle of rotation
        double cosTheta = VectorMath.dot(surfaceNormal, norm)
                / (Math.sqrt(surfaceNormal[0] * surfaceNormal[0] + surfaceNormal[1] * surfaceNormal[1]
                + surfaceNormal[2] * surfaceNormal[2])
                * Math.sqrt(norm[0] * norm[0] + norm[1] * norm[1] + norm[2] * norm[2]));
        float theta = (float) MathUtil.arcCos(cosTheta);
        // E.g. a wall normal perpendicular to surfaceNormal gives cosTheta 0, theta about 1.5707
        // and degTheta about 90.
        float degTheta = (float) Math.toDegrees(theta);

        // calculate axis of rotation
        float[] v = VectorMath.cross(surfaceNormal, norm);
        if (v[0] == 0 && v[1] == 0 && v[2] == 0)
        {
            // parallel normals give no axis; fall back to the y axis
            v[1] = 1;
        }

        // decalType 2 gets the full-size scale; every other type gets the small one.
        float scale = smallScale;
        if (decalType == 2)
        {
            scale = largeScale;
        }

        // Each decal is its own duplicate, so the template itself never stays in the world.
        Mesh dup = (Mesh) craterMesh.duplicate();
        dup.setTranslation(x, y, z);
        dup.setScale(scale, scale, scale);
        if (v[0] != 0 || v[1] != 0 || v[2] != 0)
        {
            dup.postRotate(degTheta, v[0], v[1], v[2]);
        }
        world.addChild(dup);

        // Created on first use; after forgetDecals the next decal starts a new list while earlier
        // meshes stay in the world.
        if (decals == null)
        {
            decals = new Vector();
        }

        decals.addElement(dup);
    }

    public final void clearDecals(World world)
    {
        if (decals != null)
        {
            for (int i = 0; i < decals.size(); i++)
            {
                // Removes each tracked decal from the world before the list is replaced with an
                // empty one.
                world.removeChild((Mesh) decals.elementAt(i));
            }
        }
        decals = new Vector();
    }

    public final void forgetDecals()
    {
        decals = null;
    }

    public static void release()
    {
        craterMesh = null;
        craterTextures = null;
        surfaceNormal = null;
    }
}
