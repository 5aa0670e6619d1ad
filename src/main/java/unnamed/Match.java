package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Match
{
    // Singleton

    private static Match instance;

    // Levels

    public Soldier current;
    public Hashtable levels;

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

    public final void register(int role, String resourcePath, int spriteDim, int bulletCount)
    {
        if (levels == null)
        {
            levels = new Hashtable();
        }

        Soldier s = new Soldier(role, resourcePath, spriteDim, bulletCount);
        {
            levels.put(new Integer(s.role), s);
        }

        if (bulletCount == 1)
        {
            current = s;
        }
    }

    // State

    public final void activateCurrent()
    {
        current.refresh();

        Enumeration e = levels.keys();
        while (e.hasMoreElements())
        {
            Integer k = (Integer) e.nextElement();
            Soldier s = (Soldier) levels.get(k);
            if (s != current)
            {
                s.refresh();
            }
        }
    }

    public final void tickAll()
    {
        Enumeration e = levels.keys();
        while (e.hasMoreElements())
        {
            Integer k = (Integer) e.nextElement();
            Soldier s = (Soldier) levels.get(k);
            s.respawn();
        }
    }

    public final void unloadAll()
    {
        Enumeration e = levels.keys();
        while (e.hasMoreElements())
        {
            Integer k = (Integer) e.nextElement();
            Soldier s = (Soldier) levels.get(k);
            s.release();
        }
        levels = null;
    }
}
