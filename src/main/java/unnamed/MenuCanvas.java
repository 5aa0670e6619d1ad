/*
 * A menu screen driven by a state number: 0 main menu, 1 map selection, 2 sound option, 3 help, 4
 * about. keyPressed routes each key to the handler for the current state; the handler updates
 * selection, scroll or state and then repaints through paintCurrentScreen, whose draw method
 * flushes and makes this canvas current if another screen is showing. Keys are read both as keypad
 * digits (2 up, 8 down, 4 left, 6 right, 5 select) and as game actions, with # going back.
 * Choosing a map registers the player and one bot and hands over to LoadingCanvas. The shared
 * images come from loadImages, which must run before the first getInstance, since the constructor
 * paints at once.
 */
package unnamed;

import com.zendeza.game.microcs.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MenuCanvas extends GameCanvas
{
    private static MenuCanvas instance;
    private GameMIDlet midlet;
    private Graphics graphics;
    /**
     * Screen number read by paintCurrentScreen and keyPressed; values 0 to 4, and any other value
     * draws and handles nothing.
     */
    public int state;
    private int mapIndex = 0;
    private String playerName = "";
    /**
     * The player's team, 0 or 1; the bot gets 1 - team.
     */
    private int team = 0;
    /**
     * Row on the sound screen; only row 0 exists.
     */
    private int soundSelection = 0;
    /**
     * Committed sound setting, read by LoadingCanvas when loading and releasing sound.
     */
    public boolean soundEnabled = true;
    /**
     * Value shown and toggled on the sound screen; it is copied to soundEnabled only on select.
     */
    private boolean soundPreview = true;
    private static Image arrowsImage;
    private static Image cursorImage;
    private static Image aboutImage;
    private static Image helpImage;
    private static Image optionsImage;
    private static Image mapSelectImage;
    /**
     * Main-menu rows: Start, Options, Help, About, Exit.
     */
    private static int menuItemCount = 5;
    private int menuSelection = 0;
    /**
     * Pixel offset into the help image, moved in steps of 20.
     */
    private int helpScroll = 0;
    private int aboutScroll = 0;

    private MenuCanvas()
    {
        // false keeps key events flowing to keyPressed.
        super(false);
        this.midlet = GameMIDlet.getInstance();
        this.setFullScreenMode(true);
        this.graphics = this.getGraphics();
        this.state = 0;
        // Paints during construction, so the images must already be loaded.
        this.paintCurrentScreen();
    }

    public static MenuCanvas getInstance()
    {
        if(instance == null)
            instance = new MenuCanvas();
        return instance;
    }

    public final void paintCurrentScreen()
    {
        switch (this.state)
        {
        case 0:
            this.drawMainMenu();
            break;

        case 1:
            this.drawOptions();
            break;

        case 2:
            this.drawSound();
            break;

        case 3:
            this.drawHelp();
            break;

        case 4:
            this.drawAbout();
            break;

        default:
            break;
        }
    }

    public final void keyPressed(int k)
    {
        switch (this.state)
        {
        case 0:
            this.handleMenuKey(k);
            break;

        case 1:
            this.handleOptionsKey(k);
            break;

        case 2:
            this.handleSoundKey(k);
            break;

        case 3:
            this.handleHelpKey(k);
            break;

        case 4:
            this.handleAboutKey(k);
            break;

        default:
            break;
        }
    }

    private void drawMainMenu()
    {
        this.graphics.setColor(65793);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.graphics.setColor(16777150);
        this.graphics.drawString("Start", 15, 10, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("Options", 15, 30, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("Help", 15, 50, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("About", 15, 70, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("Exit", 15, 90, Graphics.TOP | Graphics.LEFT);
        // Rows start at y 10, 20 pixels apart, and the cursor sits 6 lower: row 2 (Help) gives 16
        // + 40 = 56.
        int cursorY = 16 + this.menuSelection * 20;
        this.graphics.drawImage(cursorImage, 5, cursorY, Graphics.TOP | Graphics.LEFT);
        this.flushGraphics();
        if(this.midlet.display.getCurrent() != this)
            this.midlet.display.setCurrent(this);
    }

    private void handleMenuKey(int keyCode)
    {
        // Up and down wrap around the five rows, e.g. up from Start lands on Exit; select acts on
        // the current row.
        if(keyCode != KEY_NUM2 && this.getGameAction(keyCode) != UP)
        {
            if(keyCode != KEY_NUM8 && this.getGameAction(keyCode) != DOWN)
            {
                if(keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE)
                {
                    switch (this.menuSelection)
                    {
                    // Start opens map selection (state 1), while Options opens the sound screen
                    // (state 2).
                    case 0:
                        this.state = 1;
                        break;

                    case 1:
                        this.state = 2;
                        break;

                    case 2:
                        this.state = 3;
                        break;

                    case 3:
                        this.state = 4;
                        break;

                    case 4:
                        try
                        {
                            // Exit releases assets and the game screen before destroying the
                            // MIDlet.
                            LoadingCanvas.releaseResources();
                            GameScreen.dispose();
                            GameMIDlet.getInstance().destroyApp(false);
                        }
                        catch (MIDletStateChangeException ex)
                        {
                            ex.printStackTrace();
                        }

                        // Runs even when destroyApp throws the state-change exception; the return
                        // skips the repaint.
                        GameMIDlet.getInstance().notifyDestroyed();
                        return;

                    default:
                        break;
                    }
                }
            }
            else
                this.menuSelection = this.menuSelection == menuItemCount - 1 ? 0 : this.menuSelection + 1;
        }
        else
            this.menuSelection = this.menuSelection == 0 ? menuItemCount - 1 : this.menuSelection - 1;

        this.paintCurrentScreen();
    }

    private void drawOptions()
    {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.graphics.drawImage(mapSelectImage, this.getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        this.graphics.setColor(16777150);
        // Each entry is a String array whose first element is the map name.
        Vector maps = MapManager.getMapEntries();

        for (int index = 0; index < maps.size(); ++index)
        {
            String mapName = ((String[])maps.elementAt(index))[0];
            // Names start at y 50, 20 apart, matching cursorY below.
            this.graphics.drawString(mapName, 15, 50 + 20 * index, Graphics.TOP | Graphics.LEFT);
        }

        // The cursor sits 6 below its row: map 1 gives 56 + 20 = 76, against a name drawn at 70.
        int cursorY = 56 + this.mapIndex * 20;
        this.graphics.drawImage(cursorImage, 5, cursorY, Graphics.TOP | Graphics.LEFT);
        this.flushGraphics();
        if(this.midlet.display.getCurrent() != this)
            this.midlet.display.setCurrent(this);
    }

    private void handleOptionsKey(int keyCode)
    {
        Vector maps = MapManager.getMapEntries();
        // Up and down wrap over the map list, e.g. up from map 0 lands on the last entry.
        if(keyCode == KEY_NUM2 || this.getGameAction(keyCode) == UP)
            this.mapIndex = this.mapIndex == 0 ? maps.size() - 1 : this.mapIndex - 1;
        else if(keyCode == KEY_NUM8 || this.getGameAction(keyCode) == DOWN)
            this.mapIndex = this.mapIndex == maps.size() - 1 ? 0 : this.mapIndex + 1;
        else if(keyCode != KEY_NUM5 && this.getGameAction(keyCode) != FIRE)
        {
            if(keyCode == KEY_POUND)
                this.state = 0;
        }
        else {
            // Select commits the highlighted map to MapManager before loading starts.
            MapManager.getInstance().currentIndex = this.mapIndex;
            // Registers the local player, then one bot on the other team: team 0 gives bot team 1,
            // and team 1 gives 0.
            Match.getInstance().register(1, this.playerName, this.team, 1);
            int botTeam = 1 - this.team;
            Match.getInstance().register(2, "Bot 1", botTeam, 2);
            // Creates the singleton so that startLoading has an instance to show and run.
            LoadingCanvas.getInstance();
            LoadingCanvas.startLoading();
        }

        this.paintCurrentScreen();
    }

    private void drawSound()
    {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawImage(optionsImage, this.getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString("Sound", 10, 40, Graphics.TOP | Graphics.LEFT);
        // The same arrow image, rotated two ways, frames the On/Off text on either side.
        this.graphics.drawRegion(arrowsImage, 0, 0, arrowsImage.getWidth(), arrowsImage.getHeight(), Sprite.TRANS_ROT270, this.getWidth() - 40, 46, Graphics.TOP | Graphics.RIGHT);
        // Shows the pending value, not the committed one.
        String stateText = this.soundPreview?"On":"Off";
        this.graphics.drawString(stateText, this.getWidth() - 20, 40, Graphics.TOP | Graphics.RIGHT);
        this.graphics.drawRegion(arrowsImage, 0, 0, arrowsImage.getWidth(), arrowsImage.getHeight(), Sprite.TRANS_ROT90, this.getWidth() - 10, 46, Graphics.TOP | Graphics.RIGHT);
        this.flushGraphics();
        if(this.midlet.display.getCurrent() != this)
            this.midlet.display.setCurrent(this);
    }

    private void handleSoundKey(int keyCode)
    {
        // Up and down keep the row at 0, left and right both toggle the pending value, select
        // commits it and # discards it.
        if(keyCode != KEY_NUM2 && this.getGameAction(keyCode) != UP)
        {
            if(keyCode != KEY_NUM8 && this.getGameAction(keyCode) != DOWN)
            {
                if(keyCode != KEY_NUM4 && this.getGameAction(keyCode) != LEFT)
                {
                    if(keyCode != KEY_NUM6 && this.getGameAction(keyCode) != RIGHT)
                    {
                        if(keyCode != KEY_NUM5 && this.getGameAction(keyCode) != FIRE)
                        {
                            if(keyCode == KEY_POUND)
                            {
                                // Back discards the pending change by restoring it from the
                                // committed value.
                                this.soundPreview = this.soundEnabled;
                                this.state = 0;
                            }
                        }
                        else {
                            // Select commits the pending value and returns to the main menu.
                            this.soundEnabled = this.soundPreview;
                            this.state = 0;
                        }
                    }
                    else
                    {
                        switch (this.soundSelection)
                        {
                        case 0:
                            this.soundPreview = !this.soundPreview;
                            break;
                        default:
                            break;
                        }
                    }
                }
                else {
                    switch (this.soundSelection)
                    {
                    case 0:
                        this.soundPreview = !this.soundPreview;
                        break;
                    default:
                        break;
                    }
                }
            }
            else
                this.soundSelection = this.soundSelection == 0 ? 0 : this.soundSelection + 1;
        }
        else
            this.soundSelection = this.soundSelection == 0 ? 0 : this.soundSelection - 1;

        this.paintCurrentScreen();
    }

    private void drawHelp()
    {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        // The image area runs from y 20 to 20 above the bottom, leaving room for the arrows.
        int visibleHeight = this.getHeight() - 40;
        // Up arrow only when scrolled away from the top.
        if(this.helpScroll > 0)
            this.graphics.drawRegion(arrowsImage, 0, 0, arrowsImage.getWidth(), arrowsImage.getHeight(), Sprite.TRANS_NONE, this.getWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER);

        // Down arrow only when more of the image lies below the visible area.
        if(helpImage.getHeight() - this.helpScroll > visibleHeight)
            this.graphics.drawRegion(arrowsImage, 0, 0, arrowsImage.getWidth(), arrowsImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, this.getWidth() / 2, this.getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);

        // On the last page fewer rows remain, so the region is shortened to stay inside the image:
        // a 320-pixel screen gives 280 rows, but a 390-pixel image at scroll 120 has only 270
        // left.
        if(helpImage.getHeight() - this.helpScroll < visibleHeight)
            visibleHeight = helpImage.getHeight() - this.helpScroll;

        this.graphics.drawRegion(helpImage, 0, this.helpScroll, helpImage.getWidth(), visibleHeight, Sprite.TRANS_NONE, this.getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        this.flushGraphics();
        if(this.midlet.display.getCurrent() != this)
            this.midlet.display.setCurrent(this);
    }

    private void handleHelpKey(int keyCode)
    {
        // Down adds 20 only while more than a full page remains: with a 280-pixel page and a
        // 390-pixel image, scrolling stops at 120.
        if(keyCode == KEY_NUM2 || this.getGameAction(keyCode) == UP)
        {
            if(this.helpScroll > 0)
            {
                // Steps back 20 pixels, clamped at the top.
                this.helpScroll -= 20;
                if(this.helpScroll < 0)
                    this.helpScroll = 0;
            }
        }
        else if(keyCode != KEY_NUM8 && this.getGameAction(keyCode) != DOWN)
        {
            // Select and # both reset the scroll and return to the main menu.
            if(keyCode != KEY_NUM5 && this.getGameAction(keyCode) != FIRE)
            {
                if(keyCode == KEY_POUND)
                {
                    this.helpScroll = 0;
                    this.state = 0;
                }
            }
            else {
                this.helpScroll = 0;
                this.state = 0;
            }
        }
        else if(helpImage.getHeight() - this.helpScroll > this.getHeight() - 40)
            this.helpScroll += 20;

        this.paintCurrentScreen();
    }

    /**
     * Same layout, arrows and last-page clipping as the help screen, applied to the about image
     * and its own scroll.
     */
    private void drawAbout()
    {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        int visibleHeight = this.getHeight() - 40;
        if(this.aboutScroll > 0)
            this.graphics.drawRegion(arrowsImage, 0, 0, arrowsImage.getWidth(), arrowsImage.getHeight(), Sprite.TRANS_NONE, this.getWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER);

        if(aboutImage.getHeight() - this.aboutScroll > visibleHeight)
            this.graphics.drawRegion(arrowsImage, 0, 0, arrowsImage.getWidth(), arrowsImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, this.getWidth() / 2, this.getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);

        if(aboutImage.getHeight() - this.aboutScroll < visibleHeight)
            visibleHeight = aboutImage.getHeight() - this.aboutScroll;

        this.graphics.drawRegion(aboutImage, 0, this.aboutScroll, aboutImage.getWidth(), visibleHeight, Sprite.TRANS_NONE, this.getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        this.flushGraphics();
        if(this.midlet.display.getCurrent() != this)
            this.midlet.display.setCurrent(this);
    }

    /**
     * Same scrolling rules as handleHelpKey, using aboutScroll and the about image height.
     */
    private void handleAboutKey(int keyCode)
    {
        if(keyCode == KEY_NUM2 || this.getGameAction(keyCode) == UP)
        {
            if(this.aboutScroll > 0)
            {
                this.aboutScroll -= 20;
                if(this.aboutScroll < 0)
                    this.aboutScroll = 0;
            }
        }
        else if(keyCode != KEY_NUM8 && this.getGameAction(keyCode) != DOWN)
        {
            if(keyCode != KEY_NUM5 && this.getGameAction(keyCode) != FIRE)
            {
                if(keyCode == KEY_POUND)
                {
                    this.aboutScroll = 0;
                    this.state = 0;
                }
            }
            else {
                this.aboutScroll = 0;
                this.state = 0;
            }
        }
        else if(aboutImage.getHeight() - this.aboutScroll > this.getHeight() - 40)
            this.aboutScroll += 20;

        this.paintCurrentScreen();
    }

    public static void loadImages()
    {
        try
        {
            // All six images load in one try block, so a failure leaves that image and every later
            // one null.
            arrowsImage = Image.createImage("/res/image2d/arrow.png");
            cursorImage = Image.createImage("/res/image2d/arrow_s.png");
            aboutImage = Image.createImage("/res/image2d/about.png");
            helpImage = Image.createImage("/res/image2d/help.png");
            optionsImage = Image.createImage("/res/image2d/options.png");
            mapSelectImage = Image.createImage("/res/image2d/selectmap.png");
        }
        catch (Exception ex)
        {
            System.out.println("Failed to load 2D images");
        }

    }

    public static void releaseImages()
    {
        // The images must be reloaded before this canvas paints again.
        arrowsImage = null;
        cursorImage = null;
        aboutImage = null;
        helpImage = null;
        optionsImage = null;
        mapSelectImage = null;
    }
}
