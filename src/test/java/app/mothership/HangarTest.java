/*
 * Checks the hangar's configuration screen by pressing keys on it. The tests cover choosing a
 * mothership class, buying monsters with seat coins, upgraded prices, the six-kind limit and the
 * mystery mothership's activation. They also cover the empty-fleet message and which screen
 * follows. Each test builds fresh MothershipScreen objects on the shared canvas after
 * Game.canvas() has reset the record.
 */
package app.mothership;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HangarTest {
    // Opens the hangar and its configuration screen (menu item 0) on a canvas the test renders.
    private static MothershipScreen configuration(MainCanvas canvas) {
        MothershipScreen hangar = Game.show(canvas, new MothershipScreen());
        Game.frames(canvas, 1);
        Game.press(canvas, Game.FIRE);
        Game.frames(canvas, 1);
        return hangar;
    }

    @Test
    public void configuredMonstersGoIntoTheBattleThroughSlotConfig() throws Exception {
        MainCanvas canvas = Game.canvas();
        MothershipScreen hangar = configuration(canvas);
        // RIGHT picks ship class 2, then two monster 0s and one monster 2 are bought, leaving
        // seatCapacity2[0] minus 2 × 2 minus 3 coins.
        Game.press(canvas, Game.RIGHT, Game.DOWN, Game.RIGHT, Game.RIGHT, Game.DOWN, Game.RIGHT);
        assertEquals(GameConfig.seatCapacity2[0] - 2 * 2 - 3, Game.getInt(hangar, "coins"));
        // RIGHT_SOFT goes back to the hangar; FIRE reopens the configuration with the choices
        // kept, and LEFT_SOFT moves on.
        Game.press(canvas, Game.RIGHT_SOFT);
        assertSame(hangar, canvas.nextScreen);
        Game.press(canvas, Game.FIRE, Game.LEFT_SOFT);
        assertTrue(canvas.nextScreen instanceof SlotConfig);
        Game.frames(canvas, 1);
        // FIRE on SlotConfig starts the battle with the ship class as towerType and the slots as
        // skills.
        Game.press(canvas, Game.FIRE);
        PlayGame battle = (PlayGame) canvas.nextScreen;
        assertEquals(2, Game.getInt(battle, "towerType"));
        int[][] skills = (int[][]) Game.get(battle, "skills");
        assertArrayEquals(new int[] { 0, 2 }, skills[0]);
        assertArrayEquals(new int[] { 2, 1 }, skills[1]);
        assertArrayEquals(new int[] { -1, 0 }, skills[2]);
    }

    @Test
    public void seatCoinsPayTheUpgradedPriceAndRunOut() throws Exception {
        MainCanvas canvas = Game.canvas();
        // g0_g 1 upgrades monster 0, so it is bought as id 1 at monsterCosts[1].
        MainMID.config.set("g0_g", "1");
        MothershipScreen hangar = configuration(canvas);
        Game.press(canvas, Game.DOWN);
        // Ten presses go past what the coins allow, and the extra ones buy nothing: 25 coins at 3
        // each would buy 8 and leave 1.
        for (int i = 0; i < 10; ++i) {
            Game.press(canvas, Game.RIGHT);
        }
        assertEquals(GameConfig.seatCapacity1[0] / GameConfig.monsterCosts[1], ((int[]) Game.get(hangar, "ownedCounts"))[0]);
        assertEquals(GameConfig.seatCapacity1[0] % GameConfig.monsterCosts[1], Game.getInt(hangar, "coins"));
        // LEFT returns one monster and its full price.
        Game.press(canvas, Game.LEFT);
        assertEquals(GameConfig.seatCapacity1[0] % GameConfig.monsterCosts[1] + GameConfig.monsterCosts[1], Game.getInt(hangar, "coins"));
        Game.press(canvas, Game.LEFT_SOFT);
        assertArrayEquals(new int[] { 1, GameConfig.seatCapacity1[0] / GameConfig.monsterCosts[1] - 1 }, ((int[][]) Game.get(canvas.nextScreen, "monsters"))[0]);
    }

    @Test
    public void noMoreThanSixKindsOfMonsterGoAboard() throws Exception {
        MainCanvas canvas = Game.canvas();
        // With stage 20 and 100 extra seats, seven kinds are tried, and only the first six get one
        // each.
        MainMID.config.set("gk_curr", "20");
        MainMID.config.set("mj_zc_m", "100");
        MothershipScreen hangar = configuration(canvas);
        Game.press(canvas, Game.DOWN);
        for (int kind = 0; kind < 7; ++kind) {
            Game.press(canvas, Game.RIGHT, Game.DOWN);
        }
        int[] counts = (int[]) Game.get(hangar, "ownedCounts");
        assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 }, counts);
    }

    @Test
    public void theMysteryMothershipTakesMonstersOnlyOnceActivated() throws Exception {
        MainCanvas canvas = Game.canvas();
        MothershipScreen hangar = configuration(canvas);
        Game.press(canvas, Game.RIGHT, Game.RIGHT, Game.DOWN, Game.RIGHT);
        // A held RIGHT, repeated once through repeatHeldKeys, keeps class 3, and without
        // activation no monster goes aboard.
        canvas.keyPressed(Game.RIGHT);
        Game.call(hangar, "repeatHeldKeys");
        canvas.keyReleased(Game.RIGHT);
        assertEquals(3, Game.getInt(hangar, "mothershipClass"));
        assertEquals(0, ((int[]) Game.get(hangar, "ownedCounts"))[0]);

        // Once activated, the third DOWN reaches kind 9: slotMonsters[2] becomes 18 and the price
        // is monsterCosts[18].
        MainMID.config.set("mj_m_jh", "1");
        hangar = configuration(canvas);
        Game.press(canvas, Game.RIGHT, Game.RIGHT, Game.DOWN, Game.DOWN, Game.DOWN, Game.RIGHT);
        assertEquals(18, ((int[]) Game.get(hangar, "slotMonsters"))[2]);
        assertEquals(1, ((int[]) Game.get(hangar, "ownedCounts"))[9]);
        assertEquals(GameConfig.seatCapacity3[0] - GameConfig.monsterCosts[18], Game.getInt(hangar, "coins"));
    }

    @Test
    public void startingWithNothingConfiguredSaysSo() throws Exception {
        MainCanvas canvas = Game.canvas();
        MothershipScreen hangar = Game.show(canvas, new MothershipScreen());
        // With nothing bought, UP, UP, FIRE keeps the hangar and shows the unconfigured message
        // until the next key.
        Game.press(canvas, Game.UP, Game.UP, Game.FIRE);
        assertSame(hangar, canvas.nextScreen);
        assertTrue((Boolean) Game.get(hangar, "showUnconfiguredMsg"));
        Game.press(canvas, Game.DOWN);
        assertFalse((Boolean) Game.get(hangar, "showUnconfiguredMsg"));
    }

    @Test
    public void slotConfigComesBeforeTheBattleInTheFirstFiveStagesOnly() throws Exception {
        MainCanvas canvas = Game.canvas();
        MainMID.config.set("gk_curr", "4");
        configuration(canvas);
        // One monster is bought so the fleet is not empty; stage 4 goes through SlotConfig and
        // stage 5 straight to the battle.
        Game.press(canvas, Game.DOWN, Game.RIGHT, Game.LEFT_SOFT);
        assertTrue(canvas.nextScreen instanceof SlotConfig);

        MainMID.config.set("gk_curr", "5");
        configuration(canvas);
        Game.press(canvas, Game.DOWN, Game.RIGHT, Game.LEFT_SOFT);
        assertTrue(canvas.nextScreen instanceof PlayGame);
    }
}
