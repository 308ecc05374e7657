/*
 * Drives whole battles. A battle starts the way the hangar starts one and may be fought in real
 * time by a scripted player. The test then checks what the result panel saves to the record and
 * that confirming returns to the menu. The pause menu is walked too, and monsters and battle are
 * shared with BattleRulesTest.
 */
package app.mothership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    /**
     * Slot 0 gets {id, count}; the five others are empty, with id -1.
     */
    static int[][] monsters(int id, int count) {
        int[][] monsters = new int[6][];
        monsters[0] = new int[] { id, count };
        for (int i = 1; i < 6; ++i) {
            monsters[i] = new int[] { -1, 0 };
        }
        return monsters;
    }

    // Starts a battle as the hangar does and lets its dialogue run out.
    static PlayGame battle(MainCanvas canvas, int shipClass, int[][] monsters) {
        DrawUtil.startBattle(canvas.getGraphics(), canvas, shipClass, monsters);
        PlayGame battle = (PlayGame) canvas.nextScreen;
        // Renders up to 400 frames until state 0, the running battle, and fails otherwise.
        for (int i = 0; i < 400 && Game.getInt(battle, "state") != 0; ++i) {
            Game.frames(canvas, 1);
        }
        assertEquals(0, Game.getInt(battle, "state"));
        return battle;
    }

    // A player who moves under the lowest free UFO and fires at it, until the battle ends or
    // (when killsWanted > 0) that many UFOs are down; after that the player does nothing.
    private static void play(MainCanvas canvas, PlayGame battle, int killsWanted) throws Exception {
        int held = 0;
        // A 90-second wall-clock limit; a battle still running then fails the caller's state
        // check.
        long end = System.currentTimeMillis() + 90000L;
        while (Game.getInt(battle, "state") == 0 && System.currentTimeMillis() < end) {
            int key = 0;
            if (killsWanted == 0 || Game.getInt(battle, "ufoKills") < killsWanted) {
                int[][] enemies = (int[][]) Game.get(battle, "enemies");
                int[][] attacks = (int[][]) Game.get(battle, "enemyAttacks");
                int target = -1;
                for (int i = 0; i < enemies.length; ++i) {
                    // Targets only UFOs in state 1, 5 or 6 with both attacker places empty,
                    // preferring the largest y, the lowest on screen.
                    boolean flying = enemies[i][1] == 1 || enemies[i][1] == 5 || enemies[i][1] == 6;
                    if (flying && attacks[i][0] < 0 && attacks[i][3] < 0 && (target < 0 || enemies[i][4] > enemies[target][4])) {
                        target = i;
                    }
                }
                if (target >= 0) {
                    // dx compares the UFO's x + 20 with the player's x. Beyond 6 pixels either
                    // side the matching arrow is held, and within that range 5 is pressed; a UFO
                    // at 100 and the player at 110 give dx 10, so RIGHT.
                    int dx = enemies[target][3] + 20 - Game.getInt(battle, "playerX");
                    key = dx < -6 ? Game.LEFT : dx > 6 ? Game.RIGHT : '5';
                }
            }
            // A held arrow is released as soon as the wanted key changes, so at most one arrow is
            // down.
            if (held != 0 && key != held) {
                canvas.keyReleased(held);
                held = 0;
            }
            if (key == '5') {
                Game.press(canvas, key);
            } else if (key != 0 && held == 0) {
                canvas.keyPressed(key);
                held = key;
            }
            Game.frames(canvas, 1);
            // The sleep lets wall-clock time pass between frames, since the battle keeps times
            // such as lastShotATime.
            Thread.sleep(15);
        }
        // Leaves no key held once the battle ends or time runs out.
        if (held != 0) {
            canvas.keyReleased(held);
        }
    }

    // The result panel saves what the battle gained, and the stage reached; confirming leaves it.
    private static void assertResultSaved(MainCanvas canvas, PlayGame battle, int state, String stage) {
        assertEquals(state, Game.getInt(battle, "state"));
        // One frame after the end shows the panel and saves, and the saved exp and money must
        // equal this battle's gains.
        Game.frames(canvas, 1);
        assertTrue(Game.getInt(battle, "gainedExp") > 0);
        assertEquals(String.valueOf(Game.getInt(battle, "gainedExp")), Game.saved("exp"));
        assertEquals(String.valueOf(Game.getInt(battle, "gainedMoney")), Game.saved("money"));
        assertEquals(stage, Game.saved("gk_curr"));
        Game.press(canvas, Game.FIRE);
        Game.frames(canvas, 1);
        assertTrue(canvas.nextScreen instanceof MenuScreen);
    }

    @Test
    public void aWonBattleSavesItsGainsAndAdvancesTheStage() throws Exception {
        MainCanvas canvas = Game.canvas();
        PlayGame battle = battle(canvas, 1, monsters(17, 40));
        play(canvas, battle, 0);
        // A win is state 2 and saves stage 1.
        assertResultSaved(canvas, battle, 2, "1");
    }

    @Test
    public void aLostBattleSavesItsGainsButNotTheStage() throws Exception {
        MainCanvas canvas = Game.canvas();
        // One monster and one kill, then idling, loses the battle: state 1, and the stage stays 0.
        PlayGame battle = battle(canvas, 1, monsters(17, 1));
        play(canvas, battle, 1);
        assertResultSaved(canvas, battle, 1, "0");
    }

    @Test
    public void thePauseMenuTogglesMusicContinuesAndQuits() throws Exception {
        MainCanvas canvas = Game.canvas();
        GameConfig.musicOn = true;
        PlayGame battle = battle(canvas, 1, monsters(0, 5));
        // LEFT_SOFT opens the pause menu, state 4. Each FIRE on its first item toggles music, and
        // turning it on sets musicMode 1.
        Game.press(canvas, Game.LEFT_SOFT);
        Game.frames(canvas, 1);
        assertEquals(4, Game.getInt(battle, "state"));
        Game.press(canvas, Game.FIRE);
        assertFalse(GameConfig.musicOn);
        Game.press(canvas, Game.FIRE);
        assertTrue(GameConfig.musicOn);
        assertEquals(1, GameConfig.musicMode);
        // DOWN then FIRE continues; reopening, UP then FIRE quits to the menu and sets musicMode
        // 0.
        Game.press(canvas, Game.DOWN, Game.FIRE);
        assertEquals(0, Game.getInt(battle, "state"));
        Game.press(canvas, Game.LEFT_SOFT, Game.UP, Game.FIRE);
        assertTrue(canvas.nextScreen instanceof MenuScreen);
        assertEquals(0, GameConfig.musicMode);
    }
}
