/*
 * Drives the game through its canvas with simulated key presses, checking which screen comes next
 * after each press, and checks that a value set before quitting is read back when the game is
 * started again with the same "file" storage.
 */
package app.mothership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleMenuOpensTheHangarWhoseLastItemReturnsToIt() throws Exception {
        MainCanvas canvas = Game.startMidlet("memory");
        assertTrue(canvas.nextScreen instanceof MenuScreen);
        Game.press(canvas, Game.FIRE);
        assertTrue(canvas.nextScreen instanceof MothershipScreen);
        // UP then FIRE picks the hangar's last item, which must lead back to the menu screen.
        Game.press(canvas, Game.UP, Game.FIRE);
        assertTrue(canvas.nextScreen instanceof MenuScreen);
    }

    @Test
    public void quittingSavesProgressThatTheNextStartReadsBack() throws Exception {
        MainCanvas canvas = Game.startMidlet("file");
        // The value varies between runs, so a value left by an earlier run cannot pass the check.
        String gold = String.valueOf(1000 + System.nanoTime() % 9000);
        MainMID.config.set("money", gold);
        // DOWN then FIRE on the title menu quits, which stops the canvas.
        Game.press(canvas, Game.DOWN, Game.FIRE);
        assertFalse(canvas.running);
        Game.startMidlet("file");
        assertEquals(gold, Game.saved("money"));
    }
}
