/*
 * Checks the database screen reached from the hangar's second item. The record holds exp 950,
 * money 1200, stage 7, 25 extra seats and an activated mystery mothership. It lists ship level 3,
 * gold 1700, stage 2-3 and 6 escapes, and RIGHT_SOFT leads back to a hangar.
 */
package app.mothership;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DatabaseTest {
    @Test
    public void theDatabaseShowsTheSavedRecordAndGoesBackToTheHangar() throws Exception {
        MainCanvas canvas = Game.canvas();
        MainMID.config.set("exp", "950");
        MainMID.config.set("money", "1200");
        MainMID.config.set("gk_curr", "7");
        MainMID.config.set("mj_zc_m", "25");
        MainMID.config.set("mj_m_jh", "1");
        Game.show(canvas, new MothershipScreen());
        Game.press(canvas, Game.DOWN, Game.FIRE);
        assertTrue(canvas.nextScreen instanceof DatabaseScreen);
        Game.frames(canvas, 1);
        assertArrayEquals(new String[] { "母舰等级：3", "经验：950", "金币：1700", "关卡：2-3", "增加座仓：25", "抵御数：6", "迷之母舰：已激活" }, (String[]) Game.get(canvas.nextScreen, "lines"));
        Game.press(canvas, Game.RIGHT_SOFT);
        assertTrue(canvas.nextScreen instanceof MothershipScreen);
    }
}
