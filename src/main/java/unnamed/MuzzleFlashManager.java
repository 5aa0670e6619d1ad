/*
 * Holds the muzzle-flash frame images and the flashes currently on screen. loadFrames must run
 * before spawnFlash, which builds an animated sprite from the rifle or pistol frames, turns off
 * picking on its mesh and adds it to the active list. updateFlashes advances every listed flash
 * each time it is called. clearFlashes drops the list, and the next spawn starts a new one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Image2D;

public final class MuzzleFlashManager
{
    private static MuzzleFlashManager instance;
    public static Image2D[] rifleFlashFrames;
    public static Image[] rifleFlashImages;
    public static Image2D[] pistolFlashFrames;
    public static Image[] pistolFlashImages;
    private Vector activeFlashes = new Vector();

    private MuzzleFlashManager() {}

    public static MuzzleFlashManager getInstance()
    {
        if(instance == null)
            instance = new MuzzleFlashManager();

        return instance;
    }

    public static void loadFrames()
    {
        rifleFlashImages = new Image[3];
        // Three rifle frames; the Image array passed in is sized to the frame count.
        rifleFlashFrames = ImageLoader.loadFramesInto("/res/image2d/muzzleflash_r.png", 3, 32, rifleFlashImages);
        pistolFlashImages = new Image[1];
        pistolFlashFrames = ImageLoader.loadFramesInto("/res/image2d/muzzleflash_p.png", 1, 32, pistolFlashImages);
    }

    public final AnimatedSprite spawnFlash(Camera camera, int type)
    {
        if(this.activeFlashes == null)
            this.activeFlashes = new Vector();

        Image2D[] frames = null;
        // Type 1 picks the rifle frames and type 2 the pistol frames; any other type leaves frames
        // null.
        if(type == 1)
            frames = rifleFlashFrames;
        else if(type == 2)
            frames = pistolFlashFrames;

        AnimatedSprite flash = new AnimatedSprite(frames, camera, 3.0F);
        // Excluded from M3G picking so that pick rays pass through the flash.
        flash.mesh.setPickingEnable(false);
        this.activeFlashes.addElement(flash);
        return flash;
    }

    public final void updateFlashes()
    {
        if(this.activeFlashes == null)
            return;

        // Null entries are skipped.
        for (int index = 0; index < this.activeFlashes.size(); ++index)
        {
            AnimatedSprite flash = (AnimatedSprite)this.activeFlashes.elementAt(index);
            if(flash != null)
                flash.update();
        }

    }

    public final void clearFlashes()
    {
        this.activeFlashes = null;
    }

    public static void releaseFrames()
    {
        rifleFlashFrames = null;
        pistolFlashFrames = null;
    }
}
