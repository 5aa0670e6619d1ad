package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// J14's Quit and J20: Quit returns to the main menu, and Start plays a new game
public class ReplayTest
{
    @Test
    public void quitReturnsToTheMenuAndStartPlaysAgain() throws InterruptedException
    {
        MenuCanvas menu = Emulator.startGame();
        Emulator.playMapZero();
        GameScreen2 first = GameScreen2.getInstance();

        Emulator.press(Canvas.KEY_POUND);
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("the main menu", () -> Emulator.current() == menu);
        assertEquals(0, menu.state);
        assertEquals(5, GameLoop.getInstance().phase);

        Emulator.playMapZero();
        assertNotSame(first, GameScreen2.getInstance());
        assertSame(GameScreen2.getInstance(), Emulator.current());
        assertEquals(100, Match.getInstance().player.health);
    }
}
