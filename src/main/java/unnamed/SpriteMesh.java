package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * @file SpriteMesh.java
 * @class SpriteMesh
 * 
 *        Creates a single textured quad that is aligned to the camera.
 */
public final class SpriteMesh {

	public Mesh mesh;

	private Camera camera;

	/**
	 * @method SpriteMesh
	 * @param texture
	 *            texture of the sprite
	 * @param camera
	 *            3D camera
	 * @param x
	 *            anchor point of the sprite
	 * @param y
	 *            anchor point
	 * @param z
	 *            anchor point
	 * @param scale
	 *            the scale of this Sprite quad surface
	 */
	public SpriteMesh(Image2D texture, Camera camera, float x, float y, float z, float scale) {
		this.camera = camera;

		VertexBuffer vb = createVertexBuffer();

		int[] stripLengths = { 4 };
		// The strip 1, 2, 0, 3 yields two triangles, both counter-clockwise seen from +Z, the side
		// the alignment turns toward the camera.
		int[] indices = { 1, 2, 0, 3 };

		TriangleStripArray strip = new TriangleStripArray(indices, stripLengths);
		Appearance appearance = createAppearance(texture);

		mesh = new Mesh(vb, strip, appearance);

		// The vertices span -1 to 1, so halving gives a quad exactly scale units wide: a scale of
		// 2 gives a factor of 1.
		float scaleFactor = scale * 0.5f; // from full width to half width
		mesh.scale(scaleFactor, scaleFactor, scaleFactor);

		mesh.setTranslation(x, y, z);

		// This only records the alignment. It takes effect each time align() is called.
		mesh.setAlignment(this.camera, Node.Z_AXIS, null, Node.NONE);
	}

	private static VertexBuffer createVertexBuffer() {
		short[] vertices = { -1, -1, 0, 1, -1, 0, 1, 1, 0, -1, 1, 0 };

		// t = 1 sits at y = -1 because image rows start at the top, so the image stands upright.
		short[] texCoords = {
				0, 1,
				1, 1,
				1, 0,
				0, 0
		};

		VertexArray positions = new VertexArray(vertices.length / 3, 3, 2);
		positions.set(0, vertices.length / 3, vertices);

		VertexArray textures = new VertexArray(texCoords.length / 2, 2, 2);
		textures.set(0, texCoords.length / 2, texCoords);

		VertexBuffer vb = new VertexBuffer();
		vb.setPositions(positions, 1.0f, null);
		vb.setTexCoords(0, textures, 1.0f, null);

		return vb;
	}

	private static Appearance createAppearance(Image2D texture) {
		Appearance appearance = new Appearance();

		CompositingMode cm = new CompositingMode();
		cm.setBlending(CompositingMode.ALPHA);
		appearance.setCompositingMode(cm);

		// Without a texture the quad is drawn untextured but still alpha blended.
		if (texture != null) {
			Texture2D tex = new Texture2D(texture);

			// Set filtering and wrapping modes
			tex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
			// Clamping with coordinates of exactly 0 to 1 keeps the opposite edges from bleeding
			// in.
			tex.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);

			tex.setBlending(Texture2D.FUNC_REPLACE);

			appearance.setTexture(0, tex);
		}

		return appearance;
	}

	/**
	 * Must be called whenever the camera moves, or the quad keeps its old facing.
	 */
	public final void align() {
		mesh.align(camera);
	}
}
