/*
 * Represents one soldier in an M3G scene: it loads a skinned mesh, turns skeleton groups to look
 * and turn, moves a bounding sphere through a grid of wall boxes, tests line of sight, fires by
 * picking, and applies damage, score and keyframe animation. The call order is construct, then
 * load, then spawn, then per-frame calls to move, applyMoveStep and advanceAnimation. The player
 * must be loaded before any other soldier, because other soldiers copy the player's appearance and
 * vertex data and use the player's camera. Rotation state is kept both as angles and as
 * accumulated Transforms that are pushed into skeleton groups.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.World;

public final class Soldier {
  /**
   * Skeleton groups found by user ID in loadModel. Pitch turns about rightAxis, while yaw and arm
   * turn about upAxis; handGroup carries the muzzle flashes.
   */
  private Group handGroup;
  private Group pitchGroup;
  private Group yawGroup;
  private Group armGroup;

  /**
   * Transforms built up by postRotate and copied into the matching group after each change. They
   * are reset to identity on spawn and on animation state 0.
   */
  private Transform pitchTransform;
  private Transform yawTransform;
  private Transform armTransform;

  public int role;
  public String name;
  public int team;
  // 1 the player, 2 a bot
  public int type;

  public int score;
  public Inventory arsenal;
  public Grenade grenade;
  public BoundingSphere bounds;
  public Camera camera;
  public SkinnedMesh model;

  private AnimatedSprite flashA;
  private AnimatedSprite flashB;

  /**
   * Length of every vector returned by directionFor.
   */
  private static float stepLength = 3.0f;
  /**
   * Velocity given to the last move call; applyMoveStep spends it in slices, so move must come
   * first.
   */
  private float[] moveInput;
  public static float turnAcceleration = 0.5f;
  public static float maxTurnRate = 6.0f;
  // frames that a look or turn key has been held
  public int turnFrames;
  /**
   * World x and y axes expressed in yawGroup's local frame, computed once by computeAxes.
   */
  private float[] rightAxis;
  private float[] upAxis;
  /**
   * pitchAngle is clamped by lookUp/lookDown, yawAngle is the running sum of turns read by
   * directionFor, and armAngle is the turn built up since the arm was last aligned.
   */
  private float pitchAngle;
  private float yawAngle;
  private float armAngle;
  public int health;
  public String healthText;
  /**
   * Set by takeDamage; nothing in this class resets it after construction.
   */
  public boolean healthChanged;

  /**
   * Set by fire on a hit on a living soldier; never cleared here.
   */
  public boolean shotHit;

  // Start frame and frame count for each animation state
  public static int[][] ANIMATION_FRAMES =
      new int[][]{{17, 6}, {0, 9}, {8, 9}, {0, 9}, {8, 9}};

  /**
   * -1 means no animation has been set, so isAnimationDone reports true. animFrame is 1-based
   * within the current row.
   */
  public int animState;
  private int animFrame;

  /**
   * Only plain state is set here; the mesh, groups, arsenal and grenade exist only after load.
   * Health starts at 0, so the first spawn equips the default loadout.
   */
  public Soldier(int roleId, String displayName, int teamId, int type) {
    pitchTransform = new Transform();
    yawTransform = new Transform();
    armTransform = new Transform();
    score = 1000;
    turnFrames = 0;
    pitchAngle = 0.0f;
    yawAngle = 0.0f;
    armAngle = 0.0f;
    healthChanged = false;
    shotHit = false;
    animState = -1;
    animFrame = 0;
    role = roleId;
    name = displayName;
    team = teamId;
    this.type = type;
  }

  /**
   * loadModel must run first, because computeAxes reads yawGroup. Muzzle flashes go only on
   * non-player soldiers, whose meshes are rendered.
   */
  public final void load() {
    World world = MapManager.getInstance().world;
    loadModel(world);
    computeAxes(world);
    if (Match.getInstance().player != this)
      attachMuzzleFlashes();
  }

  /**
   * Requires load to have run, because arsenal and grenade are created there and are cleared
   * before being dropped.
   */
  public final void dispose() {
    pitchGroup = null;
    yawGroup = null;
    armGroup = null;
    pitchTransform = null;
    yawTransform = null;
    armTransform = null;
    arsenal.clearLoadout();
    arsenal = null;
    grenade.reset();
    grenade = null;
    bounds = null;
    model = null;
    camera = null;
    flashA = null;
    flashB = null;
    moveInput = null;
    rightAxis = null;
    upAxis = null;
  }

  /**
   * After this, applyMoveStep, advanceAnimation and isAnimationDone (with a state set) throw
   * NullPointerException.
   */
  public static void releaseAnimationFrames() {
    ANIMATION_FRAMES = null;
  }

  /**
   * Takes the World among the loaded roots, pulls the mesh with user ID 112 out of it into the map
   * world, and then shares the player's data if this is not the player.
   */
  private void loadModel(World world) {
    World soldierWorld = null;
    Object3D[] objects = null;
    try {
      objects = Loader.load("/res/role/terrerist.m3g");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    for (int i = 0; i < objects.length; i++)
      if (objects[i] instanceof World) {
        soldierWorld = (World)objects[i];
      }

    this.model = (SkinnedMesh)soldierWorld.find(112);
    Soldier player = Match.getInstance().player;
    // The player's own body is hidden, so the view comes from the camera alone.
    if (player == this)
      this.model.setRenderingEnable(false);
    // M3G lets a node have only one parent, so the mesh must leave the loaded world before it is
    // added to the map world.
    soldierWorld.removeChild(this.model);
    world.addChild(this.model);

    // Maps the world up direction (w = 0, so translation is ignored) into the model's frame and
    // turns the mesh 180 degrees about it.
    Transform m = new Transform();
    world.getTransformTo(this.model, m);
    float pt[] = {0.0f, 1.0f, 0.0f, 0.0f};
    m.transform(pt);
    this.model.postRotate(180f, pt[0], pt[1], pt[2]);

    // Other soldiers are given the same VertexArray objects as the player. getPositions and
    // getTexCoords pack scale then bias x, y, z into scaleBuf, which is unpacked into the separate
    // scale and bias arguments that the setters take.
    if (player != this) {
      this.model.setAppearance(0, null);
      this.model.setAppearance(0, player.model.getAppearance(0));
      VertexArray normals = player.model.getVertexBuffer().getNormals();
      this.model.getVertexBuffer().setNormals(normals);
      float scaleBuf[] = new float[4];
      VertexArray positions = player.model.getVertexBuffer().
          getPositions(scaleBuf);
      float bias[] = {scaleBuf[1], scaleBuf[2], scaleBuf[3]};
      this.model.getVertexBuffer().
          setPositions(positions, scaleBuf[0], bias);
      VertexArray texCoords = player.model.getVertexBuffer().getTexCoords(0,
          scaleBuf);
      bias[0] = scaleBuf[1];
      bias[1] = scaleBuf[2];
      bias[2] = scaleBuf[3];
      this.model.getVertexBuffer().
          setTexCoords(0, texCoords, scaleBuf[0], bias);
    }
    Object3D skeleton = this.model.getSkeleton();
    handGroup = (Group)skeleton.find(98);
    pitchGroup = (Group)skeleton.find(97);
    yawGroup = (Group)skeleton.find(96);
    armGroup = (Group)skeleton.find(89);
    arsenal = new Inventory();
    grenade = new Grenade(this);
    // Camera of the loaded soldier world. fire picks through the centre of its view.
    camera = soldierWorld.getActiveCamera();
  }

  /**
   * Because getTransformTo(yawGroup) maps world coordinates into yawGroup's frame, these are the
   * world axes as seen by that group. postRotate on the group's transform then turns about true
   * world right and up.
   */
  private void computeAxes(World world) {
    Transform transform = new Transform();
    world.getTransformTo(yawGroup, transform);
    float a[] = {1.0f, 0.0f, 0.0f, 0.0f};
    transform.transform(a);
    rightAxis = new float[3];
    rightAxis[0] = a[0];
    rightAxis[1] = a[1];
    rightAxis[2] = a[2];
    float up[] = {0.0f, 1.0f, 0.0f, 0.0f};
    transform.transform(up);
    upAxis = new float[3];
    upAxis[0] = up[0];
    upAxis[1] = up[1];
    upAxis[2] = up[2];
  }

  /**
   * Flashes hang from the hand so they follow the skeleton. Ids 1 and 2 correspond to the weapon
   * slots checked in fire, and both use the same offset.
   */
  private void attachMuzzleFlashes() {
    Match match = Match.getInstance();
    Soldier player = match.player;
    flashA = MuzzleFlashManager.getInstance().
        spawnFlash(player.camera, 1);
    handGroup.addChild(flashA.mesh);
    flashA.mesh.translate(-0.03f, 2.0f, -0.2f);
    flashB = MuzzleFlashManager.getInstance().
        spawnFlash(player.camera, 2);
    handGroup.addChild(flashB.mesh);
    flashB.mesh.translate(-0.03f, 2.0f, -0.2f);
  }

  /**
   * b3 holds two corners, at indices 0 to 2 and 3 to 5. For example, corners (0,0,0) and (2,6,2)
   * give centre (1,3,1), a largest extent of 6 and a radius of 2. The radius is a third of the
   * largest extent.
   */
  private void updateBounds() {
    World world = MapManager.getInstance().world;
    float b[] = ImageLoader.getWorldVertices(model, world);
    float b3[] = BoundingBox.computeBounds(b);
    float center[] = new float[3];
    center[0] = (b3[0] + b3[3]) / 2.0f;
    center[1] = (b3[1] + b3[4]) / 2.0f;
    center[2] = (b3[2] + b3[5]) / 2.0f;
    float sizeX = Math.abs(b3[0] - b3[3]);
    float sizeY = Math.abs(b3[1] - b3[4]);
    float sizeZ = Math.abs(b3[2] - b3[5]);
    float maxXY = Math.max(sizeX, sizeY);
    float maxSize = Math.max(maxXY, sizeZ);
    float hitRadius = maxSize / 3.0f;
    bounds = new BoundingSphere(center, hitRadius);
  }

  /**
   * Team 0 takes the first xyz triple; any other team takes the second, with role 3 shifted 20
   * along x. updateBounds runs last because it reads the mesh after it has been posed and placed.
   */
  public final void spawn() {
    float spawn_point[] =
        MapManager.getSpawnPoints(MapManager.getInstance().currentIndex);
    if (team == 0)
      model.setTranslation(spawn_point[0], spawn_point[1], spawn_point[2]);
    else {
      int distance = 0;
      if (role == 3) {
        distance = 20;
      }
      model.setTranslation(spawn_point[3] + distance, spawn_point[4],
          spawn_point[5]);
    }
    // At the 50-per-frame scale that advanceAnimation uses, time 400 is frame 8.
    model.animate(400);
    pitchTransform.setIdentity();
    yawTransform.setIdentity();
    armTransform.setIdentity();
    pitchGroup.setTransform(pitchTransform);
    yawGroup.setTransform(yawTransform);
    armGroup.setTransform(armTransform);
    pitchAngle = 0.0f;
    yawAngle = 0.0f;

    // True on the first spawn (health starts at 0) and after a death, so a living soldier keeps
    // its loadout.
    if (health <= 0){
        arsenal.equipDefaultLoadout();
    }

    // Bots (type 2) are always given the M4A1 in slot 1.
    if (type == 2) {
      Weapon weapon = (Weapon)Inventory.weaponDefs.get("M4A1");
      arsenal.equipWeapon(weapon);
      arsenal.selectSlot(1);
    }

    health = 100;
    healthText = "100";

    updateBounds();
  }

  /**
   * Directions 1 and 2 (back and forward in directionFor) bring the arm into line, while 3 and 4
   * swing it to one side. The bounds move by the whole step at once, but the mesh moves over later
   * applyMoveStep calls.
   */
  public final void move(int direction, float vel[]) {
    moveInput = vel;
    if (direction == 1 || direction == 2)
      alignArm();
    else
      swingArm();
    setAnimation(direction);
    addPosition(vel);
  }

  /**
   * Moves the mesh by one ninth of moveInput, so nine calls cover the step. For example, velocity
   * (3,0,0) moves about 0.333 per call.
   */
  public final void applyMoveStep() {
    int distance = ANIMATION_FRAMES[1][1];
    model.translate(moveInput[0] / distance,
        moveInput[1] / distance,
        moveInput[2] / distance);
  }

  /**
   * Changes the existing sphere's centre array in place.
   */
  private void addPosition(float v[]) {
    float[] b = bounds.center;
    b[0] += v[0];
    b[1] += v[1];
    b[2] += v[2];
  }

  /**
   * Builds a separate sphere at the offset position and leaves the current bounds untouched.
   */
  public final BoundingSphere boundsAt(float v[]) {
    float[] center = new float[3];
    center[0] = bounds.center[0] + v[0];
    center[1] = bounds.center[1] + v[1];
    center[2] = bounds.center[2] + v[2];

    BoundingSphere newPos = new BoundingSphere(center, bounds.radius);
    return newPos;
  }

  /**
   * Returns vel unchanged when nothing is hit. Otherwise it projects vel onto the wall's
   * horizontal tangent, and it returns a zero vector when the pick fails, the tangent is
   * degenerate, or the slid step still hits a wall.
   */
  public final float[] slideAlong(float vel[]) {
    float finalPos[] = new float[3];
    BoundingBox closestBox = findWallHit(vel);
    if (closestBox == null) {
      finalPos[0] = vel[0];
      finalPos[1] = vel[1];
      finalPos[2] = vel[2];
      return finalPos;
    }
    float modelPos[] = new float[3];
    model.getTranslation(modelPos);
    // The ray runs horizontally from the mesh position toward the nearest point on the wall box,
    // at the height of the sphere centre.
    float boxPos[] = closestBox.closestPoint(bounds.center);
    float dirToWall[] = new float[3];
    dirToWall[0] = boxPos[0] - modelPos[0];
    dirToWall[1] = 0.0f;
    dirToWall[2] = boxPos[2] - modelPos[2];
    RayIntersection ri = new RayIntersection();
    Group world = MapManager.getInstance().world;
    // Picking is turned off on the soldier's own mesh so the ray cannot hit its own body, then
    // turned back on.
    model.setPickingEnable(false);
    boolean picked = world.pick(-1, modelPos[0], bounds.center[1], modelPos[2],
        dirToWall[0], dirToWall[1], dirToWall[2], ri);
    model.setPickingEnable(true);
    if (!picked)
      return finalPos;
    Node collisionNode = ri.getIntersected();
    float normalX = ri.getNormalX();
    float normalY = ri.getNormalY();
    float normalZ = ri.getNormalZ();
    Transform transform = new Transform();
    // The pick normal is in the hit node's local frame; w = 0 turns it into a world direction
    // without translation.
    collisionNode.getTransformTo(world, transform);
    float axialVec[] = new float[4];
    axialVec[0] = normalX;
    axialVec[1] = normalY;
    axialVec[2] = normalZ;
    axialVec[3] = 0.0f;
    transform.transform(axialVec);
    float normalout[] = new float[3];
    normalout[0] = -axialVec[0];
    normalout[1] = -axialVec[1];
    normalout[2] = -axialVec[2];
    // The cross product of up with the inward normal is a horizontal vector along the wall. It is
    // zero when the normal is vertical, which is why the zero case returns.
    float normalBasis[] = VectorMath.cross(upAxis, normalout);
    if (normalBasis[0] == 0.0f && normalBasis[1] == 0.0f &&
        normalBasis[2] == 0.0f)
      return finalPos;
    // ang is the cosine between vel and the tangent, so length times cosine is the signed
    // projection. For example, a step of length 3 at 60 degrees to the wall gives 1.5, and a
    // negative cosine sends the slide the other way along the tangent.
    double ang = VectorMath.dot(vel, normalBasis) /
        (Math.sqrt(vel[0] * vel[0] + vel[1] * vel[1] + vel[2] * vel[2]) *
            Math.sqrt(normalBasis[0] * normalBasis[0] +
                normalBasis[1] * normalBasis[1] +
                normalBasis[2] * normalBasis[2]));
    float realSpeed = (float)(VectorMath.length(vel) * ang);
    float dir[] = VectorMath.normalize(normalBasis);
    finalPos[0] = dir[0] * realSpeed;
    finalPos[1] = dir[1] * realSpeed;
    finalPos[2] = dir[2] * realSpeed;
    closestBox = findWallHit(finalPos);
    if (closestBox == null)
      return finalPos;
    else {
      finalPos[0] = 0.0f;
      finalPos[1] = 0.0f;
      finalPos[2] = 0.0f;
      return finalPos;
    }
  }

  /**
   * Tests a sphere of twice the radius, placed at the proposed position, against boxes in 20-unit
   * grid cells. Rows follow z and columns follow x from the origin in bounds2D. The first box
   * found in scan order is returned, not the nearest.
   */
  private BoundingBox findWallHit(float vel[]) {
    MapManager mm = MapManager.getInstance();

    BoundingSphere playerpos = boundsAt(vel);
    BoundingSphere playerbox = new BoundingSphere(playerpos.center,
        playerpos.radius * 2.0F);
    float modelPos[] = new float[3];
    model.getTranslation(modelPos);
    float modelX = modelPos[0];
    float modelZ = modelPos[2];
    float radius = playerbox.radius;
    float boundLeft = modelX - radius;
    float boundBottom = modelZ - radius;
    float boundRight = modelX + radius;
    float boundTop = modelZ + radius;
    // The cell range comes from the current mesh position and the doubled radius. For example, x =
    // 55, radius 4 and origin 0 give columns floor(2.55) to floor(2.95), which is column 2 only.
    // Index values below 1 become 0.
    float[] origin = mm.bounds2D;
    float forBottom = (boundBottom - origin[1]) / 20.0f;
    int bottom = forBottom < 1.0f ? 0 : (int)Math.floor(forBottom);
    float forLeft = (boundLeft - origin[0]) / 20.0f;
    int left = forLeft < 1.0f ? 0 : (int)Math.floor(forLeft);
    float forTop = (boundTop - origin[1]) / 20.0f;
    int top = forTop < 1.0f ? 0 : (int)Math.floor(forTop);
    float forRight = (boundRight - origin[0]) / 20.0f;
    int right = forRight < 1.0f ? 0 : (int)Math.floor(forRight);

    for (int i = bottom; i <= top; i++) {
      Vector cells[][] = mm.grid;
      for (int j = left; j <= right; j++) {
        if (cells[i][j] == null)
          continue;
        Vector cell = cells[i][j];
        for (int k = 0; k < cell.size(); k++) {
          BoundingBox currentBox = (BoundingBox)cell.elementAt(k);
          boolean bool = currentBox.intersectsSphere(playerbox);
          if (bool)
            return currentBox;
        }

      }

    }

    return null;
  }

  /**
   * Returns the mesh of the first other soldier whose sphere meets the given one. When several do,
   * the one picked depends on Hashtable enumeration order.
   */
  public final SkinnedMesh findTargetModel(BoundingSphere bounds) {
    SkinnedMesh m = null;
    Hashtable soldiers =
        Match.getInstance().soldiers;
    for (Enumeration e = soldiers.keys(); e.hasMoreElements(); ) {
      Integer key = (Integer)e.nextElement();
      Soldier soldier = (Soldier)soldiers.get(key);
      if (soldier != this && soldier.bounds.intersects(bounds)) {
        m = soldier.model;
        break;
      }
    }

    return m;
  }

  /**
   * Casts two horizontal rays from this soldier to points on either side of the target, offset by
   * this soldier's radius along the perpendicular (-z, x). The line is blocked only if a single
   * box in a visited cell cuts both rays.
   */
  public final boolean hasClearLineTo(Soldier soldier) {
    float targetPos[] = new float[3];
    soldier.model.getTranslation(targetPos);
    float edgePointA[] = new float[3];
    float edgePointB[] = new float[3];
    float modelPos[] = new float[3];
    model.getTranslation(modelPos);

    float dirVec[] = {
                 targetPos[0] - modelPos[0],
                 0.0F,
                 targetPos[2] - modelPos[2]
    };

    float edgeDirVec[] = {
       -2 * dirVec[2],
       0,
       2 * dirVec[0]};
    float edgeDir[] = VectorMath.normalize(edgeDirVec);
    float radius = bounds.radius;
    edgePointA[0] = targetPos[0] + edgeDir[0] * radius;
    edgePointA[1] = soldier.bounds.radius / 2.0f;
    edgePointA[2] = targetPos[2] + edgeDir[2] * radius;
    edgePointB[0] = targetPos[0] - edgeDir[0] * radius;
    edgePointB[1] = edgePointA[1];
    edgePointB[2] = targetPos[2] - edgeDir[2] * radius;
    float edgeBufVecA[] = {edgePointA[0] - modelPos[0], 0.0f,
                          edgePointA[2] - modelPos[2]};
    float edgeBufVecB[] = {edgePointB[0] - modelPos[0], 0.0f,
                          edgePointB[2] - modelPos[2]};
    // Grid indices for the target (t, s) and the shooter (q, r). The walk direction comes from the
    // difference in cell indices, not in exact positions. For example, q = r = 2 with target
    // column 5 gives buf (3,0,0) and a step of (10,0,0).
    float forT = (targetPos[2] - MapManager.getInstance().bounds2D[1]) / 20.0f;
    int t = forT < 1.0f ? 0 : (int)Math.floor(forT);
    float forS = (targetPos[0] - MapManager.getInstance().bounds2D[0]) / 20.0f;
    int s = forS < 1.0f ? 0 : (int)Math.floor(forS);
    float forQ = (modelPos[2] - MapManager.getInstance().bounds2D[1]) /20.0f;
    int q = forQ < 1.0f ? 0 : (int)Math.floor(forQ);
    float forR = (modelPos[0] - MapManager.getInstance().bounds2D[0]) / 20.0f;
    int r = forR < 1.0f ? 0 : (int)Math.floor(forR);
    float buf[] = new float[3];
    buf[0] = s - r;
    buf[1] = 0.0f;
    buf[2] = t - q;
    float dir[] = VectorMath.normalize(buf);
    // Step half a grid cell at a time towards the target
    float leap[] = new float[3];
    leap[0] = dir[0] * 20.0f / 2.0f;
    leap[1] = 0.0f;
    leap[2] = dir[2] * 20.0f / 2.0f;
    int lastQ = -1;
    int lastR = -1;
    int i = 0;
    // Step 0 checks the shooter's own cell. Each later step works out a point and returns true
    // once that point lies one step past the target along x or z, following the sign of dirVec.
    do {
      float shootAt[] = {
         modelPos[0],
         bounds.radius / 2.0f,
         modelPos[2]
      };
      int currentQ;
      int currentR;
      if (i == 0) {
        currentQ = q;
        currentR = r;
      } else {
        float x = modelPos[0] + (float)i * leap[0];
        float z = modelPos[2] + (float)i * leap[2];
        boolean bool1;
        boolean bool2;
        if (dirVec[0] >= 0.0f)
          bool1 = x > targetPos[0] + leap[0];
        else
          bool1 = x < targetPos[0] + leap[0];
        if (dirVec[2] >= 0.0f)
          bool2 = z > targetPos[2] + leap[2];
        else
          bool2 = z < targetPos[2] + leap[2];
        if (bool1 || bool2)
          return true;
        float forQ2 = (z - MapManager.getInstance().bounds2D[1]) / 20.0f;
        currentQ = forQ2 < 1.0f ? 0 : (int)Math.floor(forQ2);
        float forR2 = (x - MapManager.getInstance().bounds2D[0]) / 20.0f;
        currentR = forR2 < 1.0f ? 0 : (int)Math.floor(forR2);
      }
      i++;
      // Half-cell steps often stay in the same cell, so repeated cells are skipped. i has already
      // advanced, so the loop still moves on.
      if (currentR == lastR && currentQ == lastQ)
        continue;
      Vector cells[][] = MapManager.getInstance().grid;
      Vector cell = cells[currentQ][currentR];
      if (cell != null)
        for (int j = 0; j < cell.size(); j++) {
          BoundingBox currentBox = (BoundingBox)cell.elementAt(j);
          if (currentBox.intersectsRay(modelPos, edgeBufVecA) &&
              currentBox.intersectsRay(modelPos, edgeBufVecB))
            return false;
        }
      // When shooter and target share a cell, the walk has no direction, so the check ends after
      // the own cell.
      if (buf[0] == 0.0f && buf[2] == 0.0f)
        return true;
      lastR = currentR;
      lastQ = currentQ;
    } while (true);
  }

  /**
   * The facing vector is directionFor(1). Targets more than 40 degrees from it are unseen, so the
   * view cone is 80 degrees wide; within it, the grid line test decides.
   */
  public final boolean canSee(Soldier soldier) {
    float targetPos[] = new float[3];
    soldier.model.getTranslation(targetPos);
    float modelPos[] = new float[3];
    model.getTranslation(modelPos);
    float buf[] = new float[3];
    buf[0] = targetPos[0] - modelPos[0];
    buf[1] = 0.0f;
    buf[2] = targetPos[2] - modelPos[2];
    float dirF[] = directionFor(1);
    double ang = VectorMath.dot(dirF, buf) / (
        Math.sqrt(dirF[0] * dirF[0] + dirF[1] * dirF[1] +
                  dirF[2] * dirF[2]) *
        Math.sqrt(buf[0] * buf[0] + buf[1] * buf[1] + buf[2] * buf[2]));
    float dif = (float)Math.toDegrees(
        (float)MathUtil.arcCos(ang));
    if (dif > 40F)
      return false;
    else
      return hasClearLineTo(soldier);
  }

  /**
   * Maps 1 to yaw+180, 2 to yaw, 3 to yaw-90 and 4 to yaw+90, with any other value giving angle 0.
   * It returns (sin, 0, cos) scaled by stepLength. For example, yaw 0 gives (0,0,3) for 2 and
   * (0,0,-3) for 1.
   */
  public final float[] directionFor(int direction) {
    float buf = 0.0f;
    switch (direction) {
      default:
        break;
      case 1:
        buf = this.yawAngle + 180F;
        break;
      case 2:
        buf = this.yawAngle;
        break;
      case 3:
        buf = this.yawAngle - 90F;
        break;
      case 4:
        buf = this.yawAngle + 90F;
        break;
    }
    float result[] = new float[3];
    double x = Math.sin(Math.toRadians(buf));
    double z = Math.cos(Math.toRadians(buf));
    // When one component is exactly ±1, the other is set to exactly 0 instead of the tiny
    // remainder that sin or cos leaves at multiples of 90 degrees.
    if (Math.abs(z) == 1.0D) {
      result[0] = 0.0f;
      result[2] = (float)(stepLength * z);
      result[1] = 0.0f;
      return result;
    }
    if (Math.abs(x) == 1.0D) {
      result[2] = 0.0f;
      result[0] = (float)(stepLength * x);
      result[1] = 0.0f;
      return result;
    } else {
      result[0] = (float)(stepLength * x);
      result[2] = (float)(stepLength * z);
      result[1] = 0.0f;
      return result;
    }
  }

  /**
   * The limit is 65 degrees, or 15 for bots. Past the limit, the stored angle is set to the limit,
   * nothing is rotated on that call, and false is returned. For example, pitch 60 plus 10 stores
   * 65 and leaves the transform where it was.
   */
  public final boolean lookUp(float angle) {
    pitchAngle += angle;
    float limit = 65F;
    if (type == 2)
      limit = 15F;
    if (pitchAngle > limit) {
      pitchAngle = limit;
      return false;
    } else {
      pitchTransform.
          postRotate(angle, rightAxis[0], rightAxis[1], rightAxis[2]);
      pitchGroup.setTransform(pitchTransform);
      return true;
    }
  }

  public final boolean lookDown(float angle) {
    pitchAngle -= angle;
    float limit = -65F;
    if (type == 2)
      limit = -15F;
    if (pitchAngle < limit) {
      pitchAngle = limit;
      return false;
    } else {
      pitchTransform.
          postRotate(-angle, rightAxis[0], rightAxis[1], rightAxis[2]);
      pitchGroup.setTransform(pitchTransform);
      return true;
    }
  }

  /**
   * Always turns the body and returns true. The arm lags behind until the turn built up since the
   * last alignment reaches 45 degrees, and then alignArm catches it up in one rotation.
   */
  public final boolean turnLeft(float angle) {
    yawAngle += angle;
    yawTransform.postRotate(angle, upAxis[0], upAxis[1], upAxis[2]);
    yawGroup.setTransform(yawTransform);
    armAngle += angle;
    if (armAngle >= 45F)
      alignArm();
    return true;
  }

  public final boolean turnRight(float angle) {
    yawAngle -= angle;
    yawTransform.postRotate(-angle, upAxis[0], upAxis[1], upAxis[2]);
    yawGroup.setTransform(yawTransform);
    armAngle -= angle;
    if (armAngle <= -45F)
      alignArm();
    return true;
  }

  /**
   * Turns the arm by the whole lag and then clears it.
   */
  private void alignArm() {
    armTransform.postRotate(armAngle, upAxis[0], upAxis[1], upAxis[2]);
    armGroup.setTransform(armTransform);
    armAngle = 0.0f;
  }

  /**
   * Puts the arm 60 degrees to the side given by the current lag's sign, with zero counting as
   * negative. For example, a lag of 20 rotates by -40 and stores 60, while a lag of 0 rotates by
   * +60 and stores -60.
   */
  private void swingArm() {
    float distance = 0.0f;
    if (armAngle > 0.0f)
    {
      distance = 60.0f - armAngle;
      armAngle = 60.0f;
    }
    else
    {
      distance = -60.0f - armAngle;
      armAngle = -60.0f;
    }

    armTransform.postRotate(-distance, upAxis[0], upAxis[1], upAxis[2]);
    armGroup.setTransform(armTransform);
  }

  // Returns 1 when a living soldier was hit, 2 otherwise
  public final int fire() {
    // Only the player spends ammo, and only other soldiers show a flash for slots 1 and 2. The
    // pick goes through the centre of the camera's view in every scope (-1). The grenade is thrown
    // only when that pick hits something.
    byte result = 2;
    Match match = Match.getInstance();
    Soldier player = match.player;
    if (this == player)
      arsenal.consumeAmmo();
    int slot = arsenal.selectedSlot;
    AnimatedSprite flash = null;
    if (player != this)
      if (slot == 1) {
        flash = flashA;
        flash.setVisible(true);
      } else
      if (slot == 2) {
        flash = flashB;
        flash.setVisible(true);
      }
    World world = MapManager.getInstance().world;
    RayIntersection ri = new RayIntersection();
    boolean hit = world.pick(-1, 0.5f, 0.5f, camera, ri);
    if (hit) {
      Node node = ri.getIntersected();
      float ray[] = new float[6];
      ri.getRay(ray);
      if (slot != 3) {
        Soldier target = null;
        Hashtable soldiers = match.soldiers;
        for (Enumeration e = soldiers.keys(); e.hasMoreElements(); ) {
          Integer key = (Integer)e.nextElement();
          Soldier soldier = (Soldier)soldiers.get(key);
          if (soldier.model == node) {
            target = soldier;
            break;
          }
        }

        if (target != null) {
          // A dead target returns 2 at once, with no decal, effect or shotHit.
          if (target.health <= 0)
            return 2;
          hitTarget(target, slot, ri, world);
          result = 1;
          shotHit = true;
        } else {
          SceneManager.getInstance().addDecal(1, ri, world);
          EffectManager.getInstance().playEffect(2, ri, world,
              player.camera);
        }
      } else {
        // getRay fills the origin in 0 to 2 and the direction in 3 to 5. The start height is
        // raised by 20 percent.
        float startPoint[] = {ray[0], ray[1], ray[2]};
        startPoint[1] = startPoint[1] * 1.2f;
        float vel[] = {ray[3], ray[4], ray[5]};
        grenade.throwFrom(world, startPoint, vel);
      }
    }
    return result;
  }

  /**
   * Teammates are ignored. Slot 1 deals 0 to 19, or the target's whole health when the weapon code
   * is 11; slot 2 deals 0 to 14; slot 3 deals 0, 20 and so on up to 100. Zero becomes 1. Each
   * point adds 10 score, and a kill adds 1000 and starts the death state 0. For example, 15 damage
   * on a target at 10 health adds 150 and then 1000.
   */
  public final void hitTarget(Soldier target, int slot, RayIntersection ri,
  World world) {
    if (target.team == team)
      return;
    if (target.health > 0) {
      if (slot != 3)
        EffectManager.getInstance().playEffect(1, ri, world,
            Match.getInstance().player.camera);
      int damage = 0;
      if (slot == 1) {
        if (arsenal.getSelectedWeapon().code == 11)
          damage = target.health;
        else
          damage = RandomSource.random.nextInt(20);
      } else
      if (slot == 2)
        damage = RandomSource.random.nextInt(15);
      else
      if (slot == 3)
        damage = RandomSource.random.nextInt(6) * 20;
      if (damage == 0)
        damage = 1;
      target.takeDamage(damage);
      score += damage * 10;
    }
    if (target.health <= 0) {
      score += 1000;
      target.setAnimation(0);
      GameLoop.getInstance().recordUnitDeath(target);
    }
  }

  /**
   * State 0, the death state used by hitTarget, also clears every skeleton rotation. Any new state
   * restarts at frame 1.
   */
  private void setAnimation(int newState) {
    if (newState == 0) {
      pitchTransform.setIdentity();
      yawTransform.setIdentity();
      armTransform.setIdentity();
      pitchGroup.setTransform(pitchTransform);
      yawGroup.setTransform(yawTransform);
      armGroup.setTransform(armTransform);
    }
    animState = newState;
    animFrame = 1;
  }

  /**
   * Animation time is 50 × (row start + frame - 1). For example, state 2 plays times 400 to 800
   * over nine calls.
   */
  public final void advanceAnimation() {
    if (isAnimationDone())
      return;
    int number = ANIMATION_FRAMES[animState][0] + (animFrame - 1);
    model.animate(50 * number);
    animFrame++;
  }

  /**
   * Finished once animFrame has passed the row's frame count, or when no state has been set.
   */
  public final boolean isAnimationDone() {
    if (animState == -1)
      return true;
    if (animFrame > ANIMATION_FRAMES[animState][1])
      return true;
    else
      return false;
  }

  /**
   * Has no lower bound, so score can go negative.
   */
  public final void spendScore(int points) {
    score -= points;
  }

  /**
   * Called on other soldiers from hitTarget. Health stops at 0 and the display text is rebuilt
   * each time.
   */
  private void takeDamage(int healthLost) {
    health -= healthLost;
    healthChanged = true;
    if (health < 0)
      health = 0;
    healthText = String.valueOf(health);
  }
}
