/*
 * Keeps one match's soldiers in a table keyed by role, plus a reference to the soldier registered
 * with type 1 as the player. Soldiers must be registered before loadAll or spawnAll. loadAll loads
 * the player first and then the others; unloadAll disposes each soldier and drops the table, so a
 * later register starts a fresh one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Match
{
    // Singleton

    private static Match instance;

    // Soldiers

    public Soldier player;
    public Hashtable soldiers;

    // Construction & initialization

    private Match()
    {
    }

    public static Match getInstance()
    {
        if (instance == null)
        {
            instance = new Match();
        }
        return instance;
    }

    public final void register(int role, String name, int team, int type)
    {
        if (soldiers == null)
        {
            soldiers = new Hashtable();
        }

        Soldier s = new Soldier(role, name, team, type);
        // A second soldier with the same role replaces the first in the table.
        soldiers.put(new Integer(s.role), s);

        if (type == 1)
        {
            // If several type 1 soldiers are registered, the last one becomes the player.
            player = s;
        }
    }

    // State

    public final void loadAll()
    {
        // Requires a type 1 soldier to have been registered, otherwise player is null.
        player.load();

        Enumeration e = soldiers.keys();
        while (e.hasMoreElements())
        {
            Integer k = (Integer) e.nextElement();
            Soldier s = (Soldier) soldiers.get(k);
            if (s != player)
            {
                s.load();
            }
        }
    }

    public final void spawnAll()
    {
        Enumeration e = soldiers.keys();
        while (e.hasMoreElements())
        {
            Integer k = (Integer) e.nextElement();
            Soldier s = (Soldier) soldiers.get(k);
            s.spawn();
        }
    }

    public final void unloadAll()
    {
        Enumeration e = soldiers.keys();
        while (e.hasMoreElements())
        {
            Integer k = (Integer) e.nextElement();
            Soldier s = (Soldier) soldiers.get(k);
            s.dispose();
        }
        soldiers = null;
    }
}
