package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * @file MapManager.java
 * @class MapManager
 * 
 *        Manages the maps: loads them and holds the static data of each map.
 */
public final class MapManager {

	private static MapManager instance;

	/**
	 * Name and resource path of each map available in the game.
	 */
	private static Vector mapInfos = new Vector();

	/**
	 * The spawn points of each map: x, y, z of team 0, then of team 1.
	 */
	private static Vector spawnPoints = new Vector();

	/**
	 * Ids of the static meshes of each map, used for building the collision
	 * grid.
	 */
	private static Vector collisionMeshIds = new Vector();

	/**
	 * The world of the currently loaded map.
	 */
	public World world;

	/**
	 * Index into the three static vectors. Entries at the same index describe one map, so the
	 * index must be valid in all of them.
	 */
	public int currentIndex;

	/**
	 * The bounds of the currently set level.
	 */
	public float[] bounds2D;

	/**
	 * Rows run along z and columns along x, so cells are read as grid[z][x]. A null cell has no
	 * mesh in it.
	 */
	public Vector[][] grid;

	/**
	 * Static initializer for initializing the data structures with data.
	 */
	static {
		// Runs once when the class loads, so the map data exists before any instance does.
		initMapData();
	}

	/**
	 * Private constructor to prevent direct instantiation. Use getInstance()
	 * for access.
	 */
	private MapManager() {
	}

	/**
	 * Returns the singleton instance of MapManager.
	 * 
	 * @return the singleton instance
	 */
	public static MapManager getInstance() {
		if (instance == null) {
			instance = new MapManager();
		}
		return instance;
	}

	/**
	 * Takes the first World among the loaded roots. On any failure the error is printed and world
	 * is returned as it stands, possibly null or without its light and grid.
	 */
	public final World loadWorld() {
		try {
			String[] mapData = (String[]) mapInfos.elementAt(currentIndex);
			String mapPath = mapData[1];

			Object3D[] roots = Loader.load(mapPath);

			for (int i = 0; i < roots.length; i++) {
				if (roots[i] instanceof World) {
					world = (World) roots[i];
					break;
				}
			}

			// The light and grid need the world just loaded, so they follow the loader.
			addLight();
			buildGrid();
		} catch (Exception e) {
			System.out.println("Load map error!");
			e.printStackTrace();
		}
		return world;
	}

	private void addLight() {
		Light light = new Light();
		light.setMode(Light.AMBIENT);
		light.setIntensity(3.0f);
		world.addChild(light);
	}

	/**
	 * Clears per-map state only. The static map data stays.
	 */
	public final void reset() {
		world = null;
		bounds2D = null;
		grid = null;
	}

	/**
	 * After this, getMapEntries returns null and loadWorld and getSpawnPoints have no data to
	 * read.
	 */
	public static void clearMapData() {
		mapInfos = null;
		spawnPoints = null;
		collisionMeshIds = null;
	}

	/**
	 * Fills in the data of the maps available for play in the game.
	 */
	private static void initMapData() {
		float[] rect1;
		int[] meshNodeData1;

		String mapName1 = "Map 0";
		String mapPath1 = "/res/map/map4_1.m3g";
		String[] mapInfo1 = new String[2];
		mapInfo1[0] = mapName1;
		mapInfo1[1] = mapPath1;
		mapInfos.addElement(mapInfo1);

		// Map 0 data
		rect1 = new float[6];
		rect1[0] = -12.0f; // x1
		rect1[1] = 0.1f; // y1
		rect1[2] = 23.0f; // z1
		rect1[3] = -15.0f; // x2
		rect1[4] = 0.1f; // y2
		rect1[5] = -20.0f; // z2

		// Indices 0 to 2 hold team 0's point and 3 to 5 hold team 1's.
		spawnPoints.addElement(rect1);

		// These ids are looked up with world.find, so they must match user ids in the map file.
		meshNodeData1 = new int[] { 307, 308, 309, 310, 312, 325, 326, 333, 334, 335, 336, 337, 338, 339, 340, 341, 342,
				343, 344, 345, 346, 347, 348, 349, 350, 351 };

		collisionMeshIds.addElement(meshNodeData1);
	}

	/**
	 * @method getSpawnPoints
	 * @param mapIndex
	 *            the index of the map entry in the map data
	 * @return the spawn points of the map
	 */
	public static float[] getSpawnPoints(int mapIndex) {
		return (float[]) spawnPoints.elementAt(mapIndex);
	}

	/**
	 * @method getMapEntries
	 * @return the map data entries
	 */
	public static Vector getMapEntries() {
		// Returns the live vector, not a copy.
		return mapInfos;
	}

	/**
	 * Builds a grid of square cells for broad-phase collision detection. The
	 * grid covers the x/z extent of the map's static meshes plus a margin.
	 * Each cell holds a vector of the bounding boxes of the meshes that
	 * overlap it.
	 */
	private void buildGrid() {
		bounds2D = new float[4]; // {minX, minZ, maxX, maxZ}
		// The bounds start at opposite extremes so the first box sets every one. At least one mesh
		// id is needed for real bounds.
		bounds2D[0] = Float.MAX_VALUE;
		bounds2D[1] = Float.MAX_VALUE;
		bounds2D[2] = -Float.MAX_VALUE;
		bounds2D[3] = -Float.MAX_VALUE;

		int[] meshIds = (int[]) collisionMeshIds.elementAt(currentIndex);
		BoundingBox[] staticWorldBoxes = new BoundingBox[meshIds.length];

		for (int i = 0; i < meshIds.length; i++) {
			Mesh mesh = (Mesh) world.find(meshIds[i]);
			float[] worldVerts = ImageLoader.getWorldVertices(mesh, world);
			BoundingBox bb = new BoundingBox(worldVerts, mesh);
			staticWorldBoxes[i] = bb;

			float[] min = bb.min;
			float[] max = bb.max;

			// Update overall grid bounds using min and max arrays directly
			if (min[0] < bounds2D[0])
				bounds2D[0] = min[0];
			if (min[2] < bounds2D[1])
				bounds2D[1] = min[2];
			if (max[0] > bounds2D[2])
				bounds2D[2] = max[0];
			if (max[2] > bounds2D[3])
				bounds2D[3] = max[2];
		}

		// Add margin
		bounds2D[0] -= 2.0f;
		bounds2D[1] -= 2.0f;
		bounds2D[2] += 2.0f;
		bounds2D[3] += 2.0f;

		// Use a square cell size
		float width = bounds2D[2] - bounds2D[0];
		float depth = bounds2D[3] - bounds2D[1];
		float cellSize = 20.0f;
		// The count is rounded up so a partial last cell is included: a width of 61 gives 4
		// columns.
		int cols = (int) Math.ceil(width / cellSize);
		int rows = (int) Math.ceil(depth / cellSize);
		grid = new Vector[rows][cols];

		for (int i = 0; i < staticWorldBoxes.length; i++) {
			BoundingBox b = staticWorldBoxes[i];
			float minX = b.min[0], minZ = b.min[2];
			float maxX = b.max[0], maxZ = b.max[2];

			// The 2-unit margin keeps every offset at 0.1 cells or more and inside the grid, so
			// each index lies in [0, cols - 1]. For example, a box from x 5 to 30 with minX 0
			// covers columns 0 and 1.
			float fz1 = (minZ - bounds2D[1]) / cellSize;
			int z1 = fz1 < 1.0f ? 0 : (int) Math.floor(fz1);
			float fx1 = (minX - bounds2D[0]) / cellSize;
			int x1 = fx1 < 1.0f ? 0 : (int) Math.floor(fx1);
			float fz2 = (maxZ - bounds2D[1]) / cellSize;
			int z2 = fz2 < 1.0f ? 0 : (int) Math.floor(fz2);
			float fx2 = (maxX - bounds2D[0]) / cellSize;
			int x2 = fx2 < 1.0f ? 0 : (int) Math.floor(fx2);

			// A box spanning several cells is added to each of them as the same object.
			for (int z = z1; z <= z2; z++) {
				for (int x = x1; x <= x2; x++) {
					if (grid[z][x] == null)
						grid[z][x] = new Vector();
					grid[z][x].addElement(b);
				}
			}
		}
	}

}
