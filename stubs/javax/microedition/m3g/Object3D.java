// Stand-in for JSR-184 (M3G) written for this project: the base of all M3G objects.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D {
    int userID;

    // animation tracks are not supported, so nothing changes and the state stays valid for ever
    public int animate(int time) {
        return Integer.MAX_VALUE;
    }

    // depth first: this object, then the objects it references, in the order references() lists them
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Vector refs = new Vector();
        references(refs);
        for (int i = 0; i < refs.size(); i++) {
            Object3D found = ((Object3D) refs.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void references(Vector out) {
    }

    static void add(Vector out, Object3D o) {
        if (o != null) {
            out.addElement(o);
        }
    }
}
