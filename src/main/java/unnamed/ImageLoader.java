/*
 * Cuts sprite sheets into square frames and wraps them as M3G Image2D textures, and builds a
 * textured, alpha-blended two-triangle quad mesh with caller-chosen culling. Frames are read left
 * to right along the top row of the sheet, frameSize pixels each. getWorldVertices takes a mesh's
 * stored positions through its scale and bias, then through its transform to a given group, then
 * adds its translation, returning x, y, z, w quadruples per vertex.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Handles 2D image loading and 3D mesh creation.
 *
 * <p>
 * Supports loading image frames from sprite sheets and construction
 * of textured quad meshes used for our sprites and decals.
 * </p>
 */
public final class ImageLoader
{

    /**
     * Frame i is cut at x = frameSize * i, y = 0, so e.g. 4 frames of 32 need a sheet at least 128
     * wide; if the sheet fails to load, the IOException is printed and the array is returned with
     * null entries.
     */
    public static Image2D[] loadFrames(String resourcePath, int frameCount, int frameSize)
    {
        Image2D[] frames = new Image2D[frameCount];

        try
        {
            Image sheet = Image.createImage(resourcePath);

            for (int i = 0; i < frameCount; i++)
            {
                Image frame = Image.createImage(
                        sheet,
                        frameSize * i,
                        0,
                        frameSize,
                        frameSize,
                        Sprite.TRANS_NONE);

                // RGBA keeps the frame's alpha channel for transparent pixels.
                frames[i] = new Image2D(Image2D.RGBA, frame);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return frames;
    }

    /**
     * Same cutting as loadFrames, but each cut Image is also stored in outImages, which needs at
     * least frameCount slots, so callers can draw the 2D frames as well.
     */
    public static Image2D[] loadFramesInto(
            String resourcePath,
            int frameCount,
            int frameSize,
            Image[] outImages)
    {
        Image2D[] frames = new Image2D[frameCount];
        
        try
        {
            Image sheet = Image.createImage(resourcePath);

            for (int i = 0; i < frameCount; i++)
            {
                outImages[i] = Image.createImage(
                        sheet,
                        frameSize * i,
                        0,
                        frameSize,
                        frameSize,
                        Sprite.TRANS_NONE);

                frames[i] = new Image2D(Image2D.RGBA, outImages[i]);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return frames;
    }

    public static Image2D loadImage2D(String resourcePath)
    {
        Image image = null;

        try
        {
            image = Image.createImage(resourcePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return new Image2D(Image2D.RGBA, image);
    }

    /**
     * Create a textured, alpha blended quad mesh, e.g. for decals.
     */
    public static Mesh buildSpriteMesh(String texturePath, int cullMode)
    {
        VertexArray verticesArr;
        VertexArray texcoordArr;
        VertexBuffer vertBuff;
        Mesh mesh;

        // Four corners of a 2 by 2 square centred on the origin in the z = 0 plane,
        // counterclockwise from bottom-left.
        short[] vertices = new short[]
                {
                    -1, -1, 0,
                    1, -1, 0,
                    1, 1, 0,
                    -1, 1, 0,};

        // Coordinates in 0..255 are mapped to 0..1 by the 1/255 scale below; v is 255 at the
        // bottom corners and 0 at the top so image rows, which run top-down, appear upright.
        short[] textureCoordinates = new short[]
                {
                    0, 255,
                    255, 255,
                    255, 0,
                    0, 0,};

        // Arguments are vertex count (4), components per vertex (3) and bytes per component (2,
        // for shorts).
        verticesArr = new VertexArray(vertices.length / 3, 3, 2);
        verticesArr.set(0, vertices.length / 3, vertices);

        texcoordArr = new VertexArray(textureCoordinates.length / 2, 2, 2);
        texcoordArr.set(0, textureCoordinates.length / 2, textureCoordinates);

        vertBuff = new VertexBuffer();
        // Scale 1 and no bias, so positions are used exactly as stored.
        vertBuff.setPositions(verticesArr, 1, null);
        vertBuff.setTexCoords(0, texcoordArr, 1 / 255f, null);

        // Strip order 0, 1, 3, 2 yields triangles (0,1,3) and (3,1,2), both counterclockwise seen
        // from +z, so with CULL_BACK the quad shows only from the +z side.
        int[] indices = new int[]
                {
                    0, 1, 3, 2
                };

        TriangleStripArray trianglesIndexArr = new TriangleStripArray(indices, new int[]
                {
                    4
                });

        Appearance appearance = new Appearance();

        // culling as requested by the caller
        PolygonMode polygonMode = new PolygonMode();
        polygonMode.setCulling(cullMode);
        appearance.setPolygonMode(polygonMode);

        // alpha blending
        CompositingMode cm = new CompositingMode();
        // Together with FUNC_REPLACE below, the texture's alpha decides how much of the background
        // shows through.
        cm.setBlending(CompositingMode.ALPHA);
        appearance.setCompositingMode(cm);

        // If the texture cannot be built, the exception is printed and the mesh is still returned,
        // without a texture.
        try
        {
            Texture2D texture = new Texture2D(loadImage2D(texturePath));
            texture.setBlending(Texture2D.FUNC_REPLACE);
            // Clamping stops coordinates at the edges from repeating the opposite side, and
            // nearest filtering keeps texels unblended.
            texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
            texture.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
            appearance.setTexture(0, texture);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }

        mesh = new Mesh(vertBuff, trianglesIndexArr, appearance);
        return mesh;
    }

    /**
     * Get transformed vertices of given mesh as seen in the given group.
     *
     * <p>
     * The transformations include those of its parent nodes.
     * </p>
     *
     * <p>
     * Note: only vertex transformation and translation is computed here
     * </p>
     */
    public static float[] getWorldVertices(Mesh mesh, Group world)
    {
        // This first Transform is the identity, so the call only copies positions into quadruples,
        // with w taken as 1 because the flag is false.
        Transform toWorld = new Transform();
        float[] scaleBias = new float[4];
        VertexArray vArr = mesh.getVertexBuffer().getPositions(scaleBias);
        float[] verts = new float[mesh.getVertexBuffer().getVertexCount() * 4];
        toWorld.transform(vArr, verts, false);
        float scale = scaleBias[0];
        float biasX = scaleBias[1];
        float biasY = scaleBias[2];
        float biasZ = scaleBias[3];

        // Stored positions are scaled and biased; for a mesh from buildSpriteMesh the scale is 1
        // and bias 0, so the corners pass unchanged.
        for (int i = 0; i < verts.length; i++)
        {
            verts[i] *= scale;
            if (i % 4 == 0)
            {
                verts[i] += biasX;
            }
            if (i % 4 == 1)
            {
                verts[i] += biasY;
            }
            if (i % 4 == 2)
            {
                verts[i] += biasZ;
            }
        }

        toWorld = new Transform();
        // Now holds the mesh's transform relative to world, including its parents' transforms.
        mesh.getTransformTo(world, toWorld);
        float[] trans = new float[3];
        mesh.getTranslation(trans);
        toWorld.transform(verts);

        // The mesh's own translation is added separately after the transform, on x, y and z only.
        for (int i = 0; i < verts.length; i++)
        {
            if (i % 4 == 0)
            {
                verts[i] += trans[0];
            }

            if (i % 4 == 1)
            {
                verts[i] += trans[1];
            }

            if (i % 4 == 2)
            {
                verts[i] += trans[2];
            }
        }
        return verts;
    }
}
