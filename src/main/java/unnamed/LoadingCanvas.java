/*
 * A full-screen loading screen that runs game setup on its own thread while drawing a growing row
 * of dots. startLoading shows the singleton and starts run on it, so getInstance must have created
 * it first. run loads the world, scene, effects, weapon catalog, sound, muzzle flashes, match
 * data, HUD and item menu in that order, redrawing after each stage, then creates the game screen
 * and starts the game loop. resetGameState and releaseResources are two teardown paths: the first
 * resets per-match state on the managers, the second calls each loader's static release step.
 */
package unnamed;

import com.zendeza.game.microcs.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.World;

public final class LoadingCanvas extends GameCanvas implements Runnable
{
    private static LoadingCanvas instance;
    private Graphics graphics;
    private int dotCount = 0;
    /**
     * Set at the end of run; a later run then skips every guarded loader but still calls
     * loadWorld, the sound load and Match.loadAll.
     */
    private boolean finished = false;

    private LoadingCanvas()
    {
        // true suppresses game-key events, since this screen takes no input.
        super(true);
        this.setFullScreenMode(true);
        this.graphics = this.getGraphics();
    }

    public static LoadingCanvas getInstance()
    {
        if(instance == null)
            instance = new LoadingCanvas();

        return instance;
    }

    public static void startLoading()
    {
        // Uses the static instance directly, which is null unless getInstance has run.
        GameMIDlet.getInstance().display.setCurrent(instance);
        (new Thread(instance)).start();
    }

    private void drawProgress()
    {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.graphics.setColor(16777150);
        StringBuffer text = new StringBuffer("Loading");

        for (int i = 0; i < this.dotCount; ++i)
            text.append(".");

        // The left edge sits 30 pixels left of centre, a third of the way down.
        this.graphics.drawString(text.toString(), this.getWidth() / 2 - 30, this.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
        this.flushGraphics();
    }

    public final void run()
    {
        ++this.dotCount;
        this.drawProgress();

        try
        {
            // Pauses so each dot count stays visible before the next stage blocks the thread.
            Thread.sleep(100L);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        // The world is passed to setupScene below, so this stage must come first.
        World world = MapManager.getInstance().loadWorld();
        ++this.dotCount;
        this.drawProgress();

        try
        {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        if(!this.finished)
            SceneManager.setupScene(world);

        if(!this.finished)
            Grenade.loadImage();

        if(!this.finished)
            EffectManager.loadEffects();

        ++this.dotCount;
        this.drawProgress();

        try
        {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        if(!this.finished)
            Inventory.initCatalog();

        // Sound loads only while the menu setting is on; releaseResources checks the same flag.
        if(MenuCanvas.getInstance().soundEnabled)
            SoundManager.getInstance().load();

        ++this.dotCount;
        this.drawProgress();

        try
        {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        if(!this.finished)
            MuzzleFlashManager.loadFrames();

        Match.getInstance().loadAll();
        ++this.dotCount;
        this.drawProgress();

        try
        {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        if(!this.finished)
            HudManager.load();

        if(!this.finished)
            ItemMenu.load();

        ++this.dotCount;
        this.drawProgress();
        
        // Reset so the next loading run starts again from one dot.
        this.dotCount = 0;
        new GameScreen2();
        GameLoop.getInstance().start();
        this.finished = true;
    }

    public static void resetGameState()
    {
        // Resets per-match state on the managers' instances and unloads match data, then requests
        // a garbage collection.
        MapManager.getInstance().reset();
        SceneManager.getInstance().forgetDecals();
        EffectManager.getInstance().reset();
        MuzzleFlashManager.getInstance().clearFlashes();
        HudManager.getInstance().reset();
        ItemMenu.reset();
        Match.getInstance().unloadAll();
        System.gc();
    }

    public static void releaseResources()
    {
        // Releases static assets; the sound release again depends on the menu sound flag, so that
        // flag should be unchanged since loading.
        MapManager.clearMapData();
        SceneManager.release();
        EffectManager.release();
        Grenade.releaseImage();
        Inventory.releaseCatalog();
        if(MenuCanvas.getInstance().soundEnabled)
            SoundManager.getInstance().release();

        MuzzleFlashManager.releaseFrames();
        HudManager.release();
        ItemMenu.release();
        Soldier.releaseAnimationFrames();
        System.gc();
    }
}
