/*
 * Flies one reusable grenade per soldier along a falling path and makes it explode on the first
 * surface in its way. throwFrom sets the start point and a velocity of fixed speed, and builds the
 * sprite on first use. After that, update is called each frame to move the sprite, cast a ray
 * along the current heading and compare the next step with the distance to the hit. When it
 * explodes it hides the sprite, plays the effect and sound, and damages nearby type-2 soldiers
 * that have a clear line to the blast. loadImage must run before the first throw, and reset drops
 * the path and sprite so that the next throw builds a new sprite.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.World;

public final class Grenade {

    public Soldier owner;

    private static Image2D grenadeImage;
    /**
     * Every throw uses this speed whatever the length of the direction, because that direction is
     * normalized first.
     */
    private static float throwSpeed = 2.5f;

    private SpriteMesh sprite;
    private float[] origin;
    private float[] velocity;
    /**
     * Frames since the throw. Position is worked out fresh from this count each time, not built up
     * step by step.
     */
    private int frame = 0;
    /**
     * Starts as true, so update does nothing until the first throw.
     */
    private boolean landed = true;

    public Grenade(Soldier owner) {
        this.owner = owner;
    }

    public static void loadImage() {
        grenadeImage = ImageLoader.loadImage2D("/res/image2d/grenade.png");
    }

    public final void throwFrom(World world, float[] startPos, float[] direction) {
        this.landed = false;
        this.origin = startPos;
        this.velocity = VectorMath.normalize(direction);

        this.velocity[0] *= throwSpeed;
        this.velocity[1] *= throwSpeed;
        this.velocity[2] *= throwSpeed;

        this.frame = 0;

        // The sprite is added to the world only once and then reused by moving it and turning its
        // rendering back on.
        if (this.sprite == null) {
            this.sprite = new SpriteMesh(grenadeImage,
                    world.getActiveCamera(),
                    startPos[0], startPos[1], startPos[2],
                    0.3f);
            world.addChild(this.sprite.mesh);
            this.sprite.mesh.setPickingEnable(false);
        }

        this.sprite.mesh.setTranslation(startPos[0], startPos[1], startPos[2]);
        this.sprite.mesh.setRenderingEnable(true);
    }

    /**
     * Position at frame f is origin + velocity*f, with an extra -0.1*f*f on the height. For
     * example, a throw straight along +z has velocity (0,0,2.5). At frame 2 it is 5 units forward
     * and 0.4 down. The step from frame 2 to frame 3 is 2.5 forward and 0.5 down, so its squared
     * length is 6.5, and it explodes if the ray hits within about 2.55 units.
     */
    public final void update(World world) {
        if (this.landed) {
            return;
        }

        // ballistic path with a gravity of -0.2 per frame squared
        float[] currentPos = new float[3];
        currentPos[0] = origin[0] + velocity[0] * frame;
        currentPos[1] = origin[1] + velocity[1] * frame + 0.5f * -0.2f * frame * frame;
        currentPos[2] = origin[2] + velocity[2] * frame;

        this.sprite.mesh.setTranslation(currentPos[0], currentPos[1], currentPos[2]);
        this.sprite.align();
        this.frame++;

        // Heading is the slope of the path at the new frame count, because the height velocity
        // falls by 0.2 each frame.
        float[] dir = {velocity[0], velocity[1] + -0.2f * frame, velocity[2]};
        dir = VectorMath.normalize(dir);

        RayIntersection ray = new RayIntersection();
        boolean picked = world.pick(-1,
                currentPos[0], currentPos[1], currentPos[2],
                dir[0], dir[1], dir[2],
                ray);

        // With no hit the distance is Float.MAX_VALUE. Its square overflows to infinity, so the
        // explode test below never passes.
        float hitDistance = picked ? ray.getDistance() : Float.MAX_VALUE;

        float[] nextPos = new float[3];
        nextPos[0] = origin[0] + velocity[0] * frame;
        nextPos[1] = origin[1] + velocity[1] * frame + 0.5f * -0.2f * frame * frame;
        nextPos[2] = origin[2] + velocity[2] * frame;

        float moveDistSq = (nextPos[0] - currentPos[0]) * (nextPos[0] - currentPos[0])
                + (nextPos[1] - currentPos[1]) * (nextPos[1] - currentPos[1])
                + (nextPos[2] - currentPos[2]) * (nextPos[2] - currentPos[2]);

        // the next step would pass the nearest surface, so it explodes here
        if (moveDistSq > hitDistance * hitDistance) {
            this.sprite.mesh.setRenderingEnable(false);

            // The blast point is kept at a height of at least 3.0.
            if (currentPos[1] < 3.0f) {
                currentPos[1] = 3.0f;
            }

            EffectManager.getInstance().explode(currentPos, world, Match.getInstance().player.camera);

            if (MenuCanvas.getInstance().soundEnabled) {
                SoundManager.getInstance().play(4);
            }

            Hashtable units = Match.getInstance().soldiers;
            Enumeration keys = units.keys();
            while (keys.hasMoreElements()) {
                Soldier unit = (Soldier) units.get(keys.nextElement());
                // Only type-2 soldiers are checked for blast damage here.
                if (unit.type == 2) {
                    this.damageIfHit(unit, world, currentPos);
                    if (unit.health <= 0) {
                        break;
                    }
                }
            }

            // Stops later update calls until the next throw.
            this.landed = true;
        }
    }

    /**
     * Skips the thrower. A soldier counts only if its squared distance from the blast is under 16,
     * so within 4 units; for example, 3 units away gives 9, which is in range. A ray is then cast
     * toward the bottom of the soldier's bounding sphere, and the soldier takes type-3 damage from
     * the owner only if the first node it meets is the soldier's own model.
     */
    private void damageIfHit(Soldier soldier, World world, float[] explosionPos) {
        if (soldier == this.owner) {
            return;
        }

        float[] soldierPos = new float[3];
        soldier.model.getTranslation(soldierPos);

        float distSquared = (soldierPos[0] - explosionPos[0]) * (soldierPos[0] - explosionPos[0])
                + (soldierPos[1] - explosionPos[1]) * (soldierPos[1] - explosionPos[1])
                + (soldierPos[2] - explosionPos[2]) * (soldierPos[2] - explosionPos[2]);

        if (distSquared >= 16.0f) {
            return;
        }

        soldierPos[1] = soldier.bounds.center[1] - soldier.bounds.radius;
        float[] toSoldier = {
                soldierPos[0] - explosionPos[0],
                soldierPos[1] - explosionPos[1],
                soldierPos[2] - explosionPos[2]
        };

        // only hits when nothing stands between the explosion and the soldier
        RayIntersection ray = new RayIntersection();
        if (world.pick(-1,
                explosionPos[0], explosionPos[1], explosionPos[2],
                toSoldier[0], toSoldier[1], toSoldier[2],
                ray)) {
            Node hit = ray.getIntersected();
            if (hit == soldier.model) {
                this.owner.hitTarget(soldier, 3, null, null);
            }
        }
    }

    /**
     * After this, the next throw makes a new sprite and adds it to the world.
     */
    public final void reset() {
        this.origin = null;
        this.velocity = null;
        this.sprite = null;
    }

    public static void releaseImage() {
        grenadeImage = null;
    }
}
