/*
 * A sphere given by a three-element centre and a radius. intersects compares the squared centre
 * distance with the squared sum of the radii, so touching spheres count as intersecting and no
 * square root is needed.
 */
package unnamed;

public final class BoundingSphere
{
    public float[] center;
    public float radius;

    public BoundingSphere()
    {
        this.center = new float[3];
    }

    public BoundingSphere(float[] center, float radius)
    {
        this.center = center;
        this.radius = radius;
    }

    public final boolean intersects(BoundingSphere other)
    {
        float dx = other.center[0] - this.center[0];
        float dy = other.center[1] - this.center[1];
        float dz = other.center[2] - this.center[2];
        return !(dx * dx + dy * dy + dz * dz > (this.radius + other.radius) * (this.radius + other.radius));
    }
}
