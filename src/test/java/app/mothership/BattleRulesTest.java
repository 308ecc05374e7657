/*
 * Checks battle rules one at a time. Each test plants a hand-built UFO and its attackers into a
 * started PlayGame through reflection, then calls updateAttackers once or renders frames. It
 * compares hp, state, armour and attacker strengths with the GameConfig tables. Settings written
 * through MainMID.config before BattleTest.battle last until the next Game.canvas() call resets
 * the record.
 */
package app.mothership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BattleRulesTest {
    // One flying UFO of the type at x 100, y 50, with monsters (id, strength) holding on to it.
    private static int[][] ufo(PlayGame battle, int type, int hp, int armour, int id0, int strength0, int id1, int strength1) {
        // Enemy row layout as these tests read it: 0 type, 1 state (1 is flying), 2 hp, 3 x, 4 y,
        // 7 armour.
        Game.set(battle, "enemies", new int[][] { { type, 1, hp, 100, 50, 0, 0, armour } });
        Game.set(battle, "enemyY", new int[] { 50 });
        // Two attacker places per enemy, each an id, a strength and a third field, followed by the
        // two starting strengths; id -1 leaves a place empty.
        Game.set(battle, "enemyAttacks", new int[][] { { id0, strength0, 0, id1, strength1, 0, strength0, strength1 } });
        // animTicks and damageLabels hold one entry per enemy, so they are sized to the single
        // enemy.
        Game.set(battle, "animTicks", new int[1]);
        Game.set(battle, "damageLabels", new int[1][3]);
        // Returns the array just installed, so the test sees the battle's in-place changes to it.
        return (int[][]) Game.get(battle, "enemies");
    }

    private static int[] attacks(PlayGame battle) {
        return ((int[][]) Game.get(battle, "enemyAttacks"))[0];
    }

    @Test
    public void monstersDamageSlowOrHoldUfosAndOnlyPiercersGoThroughArmour() throws Exception {
        PlayGame battle = BattleTest.battle(Game.canvas(), 1, BattleTest.monsters(0, 5));
        int[][] enemies = ufo(battle, 30, 50, 0, 0, 60, 2, 30);
        // updateAttackers applies one round of attacks directly, with no frame rendered.
        Game.call(battle, "updateAttackers");
        assertEquals(50 - GameConfig.attackDamage[0] - GameConfig.attackDamage[2], enemies[0][2]);
        // Being attacked moves the UFO from state 1 to 5; monster 4 alone, next, moves it to 6
        // instead.
        assertEquals(5, enemies[0][1]);

        enemies = ufo(battle, 30, 50, 0, 4, 80, -1, 0);
        Game.call(battle, "updateAttackers");
        assertEquals(6, enemies[0][1]);

        // Type 36 with armour 40: monster 0's damage comes off the armour and hp stays 60.
        enemies = ufo(battle, 36, 60, 40, 0, 60, -1, 0);
        Game.call(battle, "updateAttackers");
        assertEquals(60, enemies[0][2]);
        assertEquals(40 - GameConfig.attackDamage[0], enemies[0][7]);

        // Monsters 6 and 17 go past the armour and hit hp.
        enemies = ufo(battle, 36, 60, 40, 6, 60, 17, 140);
        Game.call(battle, "updateAttackers");
        assertEquals(60 - GameConfig.attackDamage[6] - GameConfig.attackDamage[17], enemies[0][2]);
        assertEquals(40, enemies[0][7]);
    }

    @Test
    public void lightningSparesTheInsulatedDrainSparesNoneAndHealersHeal() throws Exception {
        PlayGame battle = BattleTest.battle(Game.canvas(), 1, BattleTest.monsters(0, 5));
        // On type 33, monster 0's strength falls by attackDecay1[0] while monster 10's stays at
        // 60.
        ufo(battle, 33, 50, 0, 0, 60, 10, 60);
        Game.call(battle, "updateAttackers");
        assertEquals(60 - GameConfig.attackDecay1[0], attacks(battle)[1]);
        assertEquals(60, attacks(battle)[4]);

        // Monster 10 with strength 1 on type 42 is lost: its place is emptied and monstersLost
        // counts it, while monster 0 loses attackDecay4[0].
        ufo(battle, 42, 90, 0, 10, 1, 0, 60);
        Game.call(battle, "updateAttackers");
        assertEquals(-1, attacks(battle)[0]);
        assertEquals(1, Game.getInt(battle, "monstersLost"));
        assertEquals(60 - GameConfig.attackDecay4[0], attacks(battle)[4]);

        // With monster 14 alongside, monster 0 ends at 30 - attackDecay4[0] + healAmount[0];
        // starting from 59 on type 30 it ends exactly at attackCaps[0].
        ufo(battle, 42, 90, 0, 14, 60, 0, 30);
        Game.call(battle, "updateAttackers");
        assertEquals(30 - GameConfig.attackDecay4[0] + GameConfig.healAmount[0], attacks(battle)[4]);
        ufo(battle, 30, 90, 0, 14, 60, 0, 59);
        Game.call(battle, "updateAttackers");
        assertEquals(GameConfig.attackCaps[0], attacks(battle)[4]);
    }

    @Test
    public void theBombWormBlowsUpOnceWhenItsFuseRunsOutEvenOnAnEliteWithoutShield() throws Exception {
        MainCanvas canvas = Game.canvas();
        PlayGame battle = BattleTest.battle(canvas, 1, BattleTest.monsters(0, 5));
        // The fuse lasts as many frames as unit 12 has in its G animation.
        int fuse = new ImageNames().getUnitFrames(12, "G").length;
        int[][] enemies = ufo(battle, 32, 80, 0, 12, 40, -1, 0);
        // One frame short of the fuse leaves hp untouched; the next frame deals attackDamage[12]
        // once and empties the place.
        Game.frames(canvas, fuse - 1);
        assertEquals(80, enemies[0][2]);
        Game.frames(canvas, 1);
        assertEquals(80 - GameConfig.attackDamage[12], enemies[0][2]);
        assertEquals(-1, attacks(battle)[0]);

        // Type 36 with zero armour takes the same blast.
        enemies = ufo(battle, 36, 80, 0, 12, 40, -1, 0);
        Game.frames(canvas, fuse);
        assertEquals(80 - GameConfig.attackDamage[12], enemies[0][2]);
    }

    @Test
    public void theReturningMonsterFliesBackWhileOthersFall() throws Exception {
        MainCanvas canvas = Game.canvas();
        // Slot 0 holds monster 8 with a count of 0, so a count of 1 later shows it came back; slot
        // 1 holds one monster 0.
        int[][] skills = BattleTest.monsters(8, 0);
        skills[1] = new int[] { 0, 1 };
        PlayGame battle = BattleTest.battle(canvas, 1, skills);
        ufo(battle, 30, 1, 0, 8, 50, 0, 60);
        // Up to 20 frames for the first missile; one missile and one drop then exist.
        for (int i = 0; i < 20 && ((Vector) Game.get(battle, "missiles")).isEmpty(); ++i) {
            Game.frames(canvas, 1);
        }
        assertEquals(1, ((Vector) Game.get(battle, "missiles")).size());
        assertEquals(1, ((Vector) Game.get(battle, "drops")).size());
        // Up to 200 frames for the missile to finish; monster 8's count then shows up in the same
        // skills array passed to the battle.
        for (int i = 0; i < 200 && !((Vector) Game.get(battle, "missiles")).isEmpty(); ++i) {
            Game.frames(canvas, 1);
        }
        assertEquals(1, skills[0][1]);
    }

    // Six UFOs that have just flown past the bottom of the screen.
    private static void sixEscape(MainCanvas canvas, PlayGame battle) {
        int[][] enemies = new int[6][];
        for (int i = 0; i < 6; ++i) {
            // Type 30 UFOs flying with 40 hp at y 300 and x 0, 20, ... 100, with both attacker
            // places empty.
            enemies[i] = new int[] { 30, 1, 40, 20 * i, 300, 0, 0, 0 };
        }
        Game.set(battle, "enemies", enemies);
        Game.set(battle, "enemyY", new int[6]);
        Game.set(battle, "enemyAttacks", new int[][] { { -1, 0, 0, -1, 0, 0, 0, 0 }, { -1, 0, 0, -1, 0, 0, 0, 0 }, { -1, 0, 0, -1, 0, 0, 0, 0 }, { -1, 0, 0, -1, 0, 0, 0, 0 }, { -1, 0, 0, -1, 0, 0, 0, 0 }, { -1, 0, 0, -1, 0, 0, 0, 0 } });
        Game.set(battle, "animTicks", new int[6]);
        Game.set(battle, "damageLabels", new int[6][3]);
        Game.set(battle, "spawnIndex", 5);
        // A single frame lets all six escape together.
        Game.frames(canvas, 1);
    }

    @Test
    public void theSixthEscapeLosesUnlessEscapesWereDoubled() throws Exception {
        MainCanvas canvas = Game.canvas();
        PlayGame battle = BattleTest.battle(canvas, 1, BattleTest.monsters(0, 5));
        sixEscape(canvas, battle);
        // State 1 is a lost battle, as in BattleTest.
        assertEquals(1, Game.getInt(battle, "state"));

        // fys is set before the battle is built; with 12, six escapes leave the battle running,
        // state 0.
        MainMID.config.set("fys", "12");
        battle = BattleTest.battle(canvas, 1, BattleTest.monsters(0, 5));
        sixEscape(canvas, battle);
        assertEquals(0, Game.getInt(battle, "state"));
    }

    @Test
    public void theBattleIsLostWhenNoMonsterIsLeftOrTheShipIsDestroyed() throws Exception {
        MainCanvas canvas = Game.canvas();
        // No monsters at all: the first frame ends the battle.
        PlayGame battle = BattleTest.battle(canvas, 1, BattleTest.monsters(0, 0));
        Game.frames(canvas, 1);
        assertEquals(1, Game.getInt(battle, "state"));

        battle = BattleTest.battle(canvas, 1, BattleTest.monsters(0, 5));
        // hp equals bombDamage[1] and shot A sits on the player with a fresh timestamp, so one
        // frame's hit takes hp to exactly 0.
        Game.set(battle, "hp", GameConfig.bombDamage[1]);
        Game.set(battle, "lastShotATime", System.currentTimeMillis());
        Game.set(battle, "shotA", new int[] { Game.getInt(battle, "playerX"), Game.getInt(battle, "playerY"), 0, 0 });
        Game.frames(canvas, 1);
        assertEquals(0, Game.getInt(battle, "hp"));
        assertEquals(1, Game.getInt(battle, "state"));
    }

    @Test
    public void theUltimateSlowsStopsOrStrengthensByShipClass() throws Exception {
        MainCanvas canvas = Game.canvas();
        for (int shipClass = 1; shipClass <= 3; ++shipClass) {
            PlayGame battle = BattleTest.battle(canvas, shipClass, BattleTest.monsters(0, 5));
            int[][] enemies = ufo(battle, 30, 40, 0, 0, 60, -1, 0);
            // The UFO is placed 20 pixels left of and 100 above the player.
            enemies[0][3] = Game.getInt(battle, "playerX") - 20;
            enemies[0][4] = Game.getInt(battle, "playerY") - 100;
            int mana = Game.getInt(battle, "mana");
            // Key 9 fires the ultimate, which costs 2 mana.
            Game.press(canvas, '9');
            Game.frames(canvas, 1);
            assertEquals(mana - 2, Game.getInt(battle, "mana"));
            // Class 2 adds attackDamage[0] * bonusPercent[0] / 100 in integer division: with 10
            // and 50 that is 5, leaving 40 - 10 - 5 = 25 hp. Class 2 ends in state 5, classes 1
            // and 3 in state 6.
            int expectedHp = 40 - GameConfig.attackDamage[0] - (shipClass == 2 ? GameConfig.attackDamage[0] * GameConfig.bonusPercent[0] / 100 : 0);
            assertEquals(expectedHp, enemies[0][2]);
            assertEquals(shipClass == 2 ? 5 : 6, enemies[0][1]);
        }
    }

    @Test
    public void everyWaveOfEveryStageSendsTheUfosItLists() throws Exception {
        PlayGame battle = BattleTest.battle(Game.canvas(), 1, BattleTest.monsters(0, 5));
        for (int stage = 0; stage < 25; ++stage) {
            for (int run = 0; run < 20; ++run) {
                // Stage indexes chapter stage / 5 and place stage % 5, so stage 7 is
                // levelData[1][2].
                int[] data = DrawUtil.parseData(GameConfig.levelData[stage / 5][stage % 5]);
                int[] listed = new int[48];
                int[] sent = new int[48];
                // After a 4-value header, each group is a UFO type and four counts. data[0] is the
                // wave count, and a group's third and fourth counts are added only with more than
                // 3 and more than 2 waves. With data[0] = 3, group {31, 2, 1, 4, 5} lists 2 + 1 +
                // 5 = 8 type 31 UFOs.
                for (int group = 0; group < (data.length - 4) / 5; ++group) {
                    listed[data[4 + group * 5]] += data[5 + group * 5] + data[6 + group * 5] + (data[0] > 3 ? data[7 + group * 5] : 0) + (data[0] > 2 ? data[8 + group * 5] : 0);
                }
                Game.set(battle, "waveData", data);
                // Each wave is built by setting waveNumber and calling buildWave directly, with no
                // frames run.
                for (int wave = 1; wave <= data[0]; ++wave) {
                    Game.set(battle, "waveNumber", wave);
                    Game.call(battle, "buildWave");
                    int[][] enemies = (int[][]) Game.get(battle, "enemies");
                    assertTrue("stage " + stage + " wave " + wave, enemies.length > 0);
                    for (int[] enemy : enemies) {
                        ++sent[enemy[0]];
                    }
                }
                // Only types 30 to 47 are compared, indexing arrays of 48.
                for (int type = 30; type < 48; ++type) {
                    assertEquals("stage " + stage + " type " + type, listed[type], sent[type]);
                }
            }
        }
    }

    @Test
    public void winningTheLastStagePlaysTheEnding() throws Exception {
        MainCanvas canvas = Game.canvas();
        // gk_curr 24 is the last of the 25 stages.
        MainMID.config.set("gk_curr", "24");
        PlayGame battle = BattleTest.battle(canvas, 1, BattleTest.monsters(0, 5));
        // Forcing state 2, a win, then two frames saves gk_curr as 25 and enters state 15; 120
        // more frames finish the ending.
        Game.set(battle, "state", 2);
        Game.frames(canvas, 2);
        assertEquals("25", Game.saved("gk_curr"));
        assertEquals(15, Game.getInt(battle, "state"));
        Game.frames(canvas, 120);
        assertTrue((Boolean) Game.get(battle, "endingDone"));
    }

    @Test
    public void afterTheLastStageABattlePlaysTheFreeWaves() throws Exception {
        MainCanvas canvas = Game.canvas();
        // With gk_curr 25 the battle loads a 7-wave plan and UFOs appear within 60 frames.
        MainMID.config.set("gk_curr", "25");
        PlayGame battle = BattleTest.battle(canvas, 1, BattleTest.monsters(0, 5));
        assertEquals(7, ((int[]) Game.get(battle, "waveData"))[0]);
        Game.frames(canvas, 60);
        assertTrue(((int[][]) Game.get(battle, "enemies")).length > 0);
    }
}
