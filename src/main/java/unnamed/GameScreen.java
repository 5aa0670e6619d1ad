/*
 * Shows a splash image that slides in from the right edge of a full-screen canvas until it is
 * horizontally centred, holds it there for roughly maxTime milliseconds, then has MenuCanvas load
 * its images and switches the display to the menu canvas. getInstance creates the single canvas
 * and loads the static splash image on first use. start resets the position and timer and launches
 * a thread running run, which moves, sleeps and repaints while paint draws from the same fields.
 * dispose clears the splash image and the menu images.
 */
package unnamed;

import com.zendeza.game.microcs.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable
{
    // Singleton

    private static GameScreen instance;

    // 2D

    private static Image splashImage = null;
    /**
     * With a LEFT anchor this places the image's left edge at the right border, so it starts just
     * off screen.
     */
    private int splashX = getWidth();

    // Scheduling

    private static int scrollStep = 10;
    /**
     * elapsed grows by scrollStep per loop once centred, so with 10 and 1000 the hold lasts about
     * 100 iterations.
     */
    private static int maxTime = 1000;
    private int elapsed = 0;


    // Construction & initialization

    private GameScreen()
    {
        setFullScreenMode(true);
    }

    public static GameScreen getInstance()
    {
        if (instance == null)
        {
            instance = new GameScreen();
            loadImage();
        }

        return instance;
    }

    public final void start()
    {
        // Resetting here lets a second start replay the slide instead of holding at the centre.
        splashX = getWidth();
        elapsed = 0;
        Thread t = new Thread(this);
        t.start();
    }

    // Rendering

    // The paint method will be called by the system
    public final void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // splashX is the image's left edge and its vertical centre sits at one third of the screen
        // height.
        g.drawImage(splashImage, splashX, getHeight() / 3, Graphics.VCENTER | Graphics.LEFT);
    }

    public final void run()
    {
        while (true)
        {
            // keep screen visible longer after image stops moving.
            // otherwise end transition
            if (splashX <= (getWidth() - splashImage.getWidth()) / 2)
            {
                elapsed += scrollStep;
                if (elapsed > maxTime)
                {
                    transitionOut();
                    GameMIDlet.getInstance().display.setCurrent(MenuCanvas.getInstance());
                    return;
                }
            }

            // delay
            try {
                Thread.sleep(scrollStep);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            // update
            if (splashX > (getWidth() - splashImage.getWidth()) / 2)
            {
                splashX -= 2;
            }

            // paint
            repaint();
        }
    }

    // Image loading

    private static void loadImage()
    {
        try
        {
            splashImage = Image.createImage("/res/image2d/zendeza.png");
        }
        catch (Exception e)
        {
            System.out.println("Failed to load 2D images");
        }
    }

    private static void releaseImage()
    {
        splashImage = null;
    }

    private static void transitionOut()
    {
        MenuCanvas.loadImages();
    }

    // Allocation & disposal

    public static void dispose()
    {
        releaseImage();
        MenuCanvas.releaseImages();
    }
}
