package app.mothership;

// The game's settings and data tables.
public final class GameConfig {
    public static final int screenWidth = 240;
    /**
     * Every rectangle in these tables assumes this fixed 240x320 screen.
     */
    public static final int screenHeight = 320;
    public static boolean musicOn = true;
    // 0 menu music, 1 battle music
    public static int musicMode = 0;
    // the 25-stage campaign plays levelData; DrawUtil.startBattle sets it while a stage is left (gk_curr < 25)
    public static boolean campaignMode = true;
    // SlotConfig shows the battle keys before the first five stages
    public static boolean tutorialEnabled = true;

    // Ship levels: the experience each level starts above, and the ship's figures at that level.
    public static final int[] expTable1 = { 0, 300, 900, 2000, 4000 };
    /**
     * Each level table has five entries, one for each level index 0-4.
     */
    public static final int[] expTable2 = { 0, 400, 1200, 2600, 5000 };
    public static final int[] expTable3 = { 0, 500, 1500, 3200, 6000 };
    public static final int[] hpTable1 = { 100, 120, 140, 160, 180 };
    public static final int[] hpTable2 = { 130, 150, 170, 190, 220 };
    public static final int[] hpTable3 = { 160, 180, 200, 230, 260 };
    public static final int[] manaTable1 = { 100, 110, 120, 135, 150 };
    public static final int[] manaTable2 = { 80, 90, 100, 115, 130 };
    public static final int[] manaTable3 = { 120, 130, 140, 160, 180 };
    // pixels a frame
    public static final int[] moveSpeedTable1 = { 4, 4, 5, 5, 6 };
    public static final int[] moveSpeedTable2 = { 3, 3, 4, 4, 5 };
    public static final int[] moveSpeedTable3 = { 5, 5, 6, 6, 7 };
    // the ultimate's diameter: ld_<value>.png, effectOffsets[value / 10 - 15]
    public static final int[] radiusTable1 = { 150, 150, 160, 170, 180 };
    public static final int[] radiusTable2 = { 150, 160, 160, 170, 180 };
    public static final int[] radiusTable3 = { 160, 170, 180, 190, 190 };
    // seat coins to buy monsters with, before the extra seats of the shop
    public static final int[] seatCapacity1 = { 20, 24, 28, 32, 36 };
    public static final int[] seatCapacity2 = { 24, 28, 32, 36, 40 };
    public static final int[] seatCapacity3 = { 30, 34, 38, 42, 46 };
    // class 2's ultimate: the damage of the monsters on a UFO inside it, in percent, on top
    public static final int[] bonusPercent = { 150, 160, 180, 200, 250 };

    // Monsters by id: type = id / 2, an odd id is the upgraded one.
    public static final int[] monsterCosts = { 2, 3, 3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 8, 10, 10, 10 };
    // damage to the UFO each frame the monster holds on to it (the bomb worm's, once)
    public static final int[] attackDamage = { 1, 2, 2, 3, 1, 1, 1, 2, 1, 2, 1, 2, 60, 120, 1, 1, 3, 4, 3, 3 };
    // the monster's strength while it holds on to a UFO
    public static final int[] attackCaps = { 60, 100, 30, 60, 80, 120, 60, 90, 50, 80, 60, 120, 40, 40, 60, 90, 100, 140, 200, 200 };
    // the monster's hit box {x, y, w, h} inside its 24x24 frame
    public static final int[][] attackOffsets = new int[20][];
    // what the healer (ids 14, 15) gives back each frame
    public static final int[] healAmount = { 2, 3 };
    // every monster of types 0-8, in the order the stages make them available
    public static final int[] allMonsters = { 0, 2, 4, 6, 8, 10, 12, 14, 16 };
    // the monsters available at each stage (gk_curr 0-25)
    public static final String[] levelMonsters = { "0,2", "0,2", "0,2,4", "0,2,4", "0,2,4,6", "0,2,4,6", "0,2,4,6", "0,2,4,6,8", "0,2,4,6,8", "0,2,4,6,8", "0,2,4,6,8,10", "0,2,4,6,8,10", "0,2,4,6,8,10", "0,2,4,6,8,10,12", "0,2,4,6,8,10,12", "0,2,4,6,8,10,12", "0,2,4,6,8,10,12,14", "0,2,4,6,8,10,12,14", "0,2,4,6,8,10,12,14", "0,2,4,6,8,10,12,14", "0,2,4,6,8,10,12,14,16", "0,2,4,6,8,10,12,14,16", "0,2,4,6,8,10,12,14,16", "0,2,4,6,8,10,12,14,16", "0,2,4,6,8,10,12,14,16", "0,2,4,6,8,10,12,14,16" };

    // UFOs by type - 30, in six groups of three: plain, lightning (drains all but the insulated),
    // armoured, fast, draining, and one-seat UFOs.
    public static final int[] monsterHp = { 40, 60, 80, 50, 70, 90, 60, 80, 100, 50, 70, 90, 70, 90, 110, 80, 100, 120 };
    // 1: one monster can hold on, 2: two
    public static final int[] monsterKind = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1 };
    // pixels a frame
    public static final int[] monsterSpeed = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 4, 4, 2, 2, 2, 2, 2, 2 };
    public static final int[] manaGain = { 10, 12, 14, 12, 14, 16, 15, 18, 20, 12, 14, 16, 14, 16, 18, 16, 18, 20 };
    public static final int[] expReward = { 10, 15, 20, 15, 20, 25, 20, 25, 30, 15, 20, 25, 20, 25, 30, 25, 30, 35 };
    public static final int[] moneyReward = { 5, 8, 10, 8, 10, 12, 10, 12, 15, 8, 10, 12, 10, 12, 15, 12, 15, 20 };
    // damage to the ship each frame a UFO touches it
    public static final int[] hitDamage = { 1, 1, 1, 1, 1, 1, 2, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2 };
    // the UFO's hit box {x, y, w, h} inside its 40x30 frame
    public static final int[][] monsterHitBoxes = new int[18][];
    // the armour of types 36-38
    public static final int[] eliteHp = { 40, 60, 80 };
    // what the lightning of types 33-35 takes from a monster each frame
    public static final int[] attackDecay1 = { 1, 1, 2 };
    // what types 42-44 drain from a monster each frame
    public static final int[] attackDecay4 = { 1, 2, 2 };

    // The two enemy shots: pixels a frame, seconds between shots, damage.
    public static final int[] shotSpeed = { 5, 7 };
    public static final int[] shotDelayRange = { 4, 8 };
    public static final int[] bombDelayRange = { 6, 10 };
    public static final int[] bombDamage = { 5, 8 };
    // the player's shot (a flying monster's frame)
    public static final int[] shotSize = { 24, 24 };

    // The ship's hit box; only its size is read, centred on the ship.
    public static final int[] towerBox1 = { 0, 0, 30, 70 };
    public static final int[] towerBox2 = { 0, 0, 40, 96 };
    public static final int[] towerBox3 = { 0, 0, 44, 68 };
    // the six monster slots on t.png
    public static final int[][] slotRects = { { 54, 5, 30, 30 }, { 85, 5, 30, 30 }, { 116, 5, 30, 30 }, { 147, 5, 30, 30 }, { 178, 5, 30, 30 }, { 209, 5, 30, 30 } };
    // level stars, hp bar, mana bar
    public static final int[][] barRects = { { 4, 3, 48, 10 }, { 4, 16, 48, 8 }, { 4, 28, 48, 8 } };
    // left and right x of each digit in sz1.png
    public static final int[][] digitBounds = { { 2, 14 }, { 18, 30 }, { 34, 46 }, { 50, 62 }, { 66, 78 }, { 82, 94 }, { 98, 110 }, { 114, 126 }, { 130, 142 }, { 146, 158 } };

    // The ultimate's sparks: for each diameter 150-190, twelve points just inside the circle (the
    // top-left of a 20x20 spark, from the ship's centre), and the twelve sparks' ARGB pixels.
    public static final int[][][] effectOffsets = new int[5][12][];
    public static final int[][] particleRgb = new int[12][];

    static {
        // Static blocks and field initialisers run in text order, so this block may read only
        // fields declared above it.
        for (int i = 0; i < attackOffsets.length; ++i) {
            attackOffsets[i] = new int[] { 4, 4, 16, 16 };
        }
        for (int i = 0; i < monsterHitBoxes.length; ++i) {
            monsterHitBoxes[i] = new int[] { 4, 4, 32, 22 };
        }
        for (int n = 0; n < effectOffsets.length; ++n) {
            for (int k = 0; k < 12; ++k) {
                // Index n is diameter 150 + 10n. The radius is half of it less 10 so the 20x20
                // spark stays inside the circle, and the {-10, -10} centre turns the point into
                // the spark's top-left. Sparks are placed every 30 degrees. For example, n = 0 and
                // k = 0 give {55, -10}.
                effectOffsets[n][k] = DrawUtil.rotatePoint(new int[] { -10, -10 }, (150 + n * 10) / 2 - 10, k * 30);
            }
        }
        // Twelve colours, one for each spark; the five tints repeat.
        final int[] colours = { 0xFFFFFF, 0x80E0FF, 0xFFE080, 0xFF80C0, 0xA0FFA0, 0xFFFFFF, 0x80E0FF, 0xFFE080, 0xFF80C0, 0xA0FFA0, 0xFFFFFF, 0x80E0FF };
        for (int i = 0; i < particleRgb.length; ++i) {
            particleRgb[i] = new int[400];
            for (int y = 0; y < 20; ++y) {
                for (int x = 0; x < 20; ++x) {
                    final int distance = (x - 10) * (x - 10) + (y - 10) * (y - 10);
                    if (distance < 100) {
                        // Alpha falls with the squared distance from the middle: 255 at the
                        // centre, and x 13, y 14 gives 192. Pixels 10 or more from the middle stay
                        // 0, which is fully transparent.
                        particleRgb[i][y * 20 + x] = (255 - distance * 255 / 100) << 24 | colours[i];
                    }
                }
            }
        }
    }

    // One wave string a stage: "waves,minGap,maxGap,gapPercent#type,firstWave,secondWave,middlePool,lastWave:..."
    public static final String[][] levelData = {
        { "2,20,60,100#30,3,4,0,0", "3,20,60,100#30,3,3,0,4:31,0,1,0,1", "3,10,60,95#30,3,3,0,3:31,1,1,0,2", "4,10,60,95#30,2,3,4,3:31,1,1,2,2:33,0,1,1,1", "4,10,50,95#31,2,3,4,3:32,1,1,2,2:33,1,1,2,1" },
        { "4,10,50,95#31,2,2,4,2:33,2,2,3,2:36,0,1,1,1", "5,10,50,95#31,2,2,6,2:34,1,2,4,2:36,1,1,2,1", "5,10,50,90#32,2,2,6,2:34,1,2,4,2:37,1,1,2,1", "5,0,50,90#32,2,3,6,3:35,1,2,4,2:37,1,1,3,2", "5,0,50,90#32,3,3,6,3:35,2,2,4,2:38,1,1,3,2" },
        { "5,0,50,90#31,2,2,6,2:34,1,1,4,2:39,1,2,4,1", "5,0,50,90#32,2,2,6,2:35,1,1,4,2:39,2,2,4,2:36,0,1,2,1", "6,0,50,90#32,2,2,8,2:35,1,2,6,2:40,1,2,6,2:37,1,1,2,1", "6,0,40,90#32,3,2,8,3:38,1,1,4,2:40,2,2,6,2", "6,0,40,90#35,2,2,8,2:38,1,2,6,2:41,2,2,6,2" },
        { "6,0,40,90#32,2,2,8,2:42,1,2,6,2:39,1,1,4,1", "6,0,40,90#35,2,2,8,2:42,2,2,6,2:40,1,1,4,2", "6,0,40,90#35,2,2,8,2:43,2,2,6,2:38,1,1,4,1", "7,0,40,90#35,2,2,10,2:43,2,2,8,2:41,1,2,6,2", "7,0,40,90#38,2,2,8,2:44,2,2,8,2:41,2,2,6,2" },
        { "7,0,40,90#35,2,2,10,2:44,1,2,8,2:45,1,1,6,2", "7,0,40,90#38,2,2,8,2:44,2,2,8,2:45,2,2,6,2", "7,0,30,90#41,2,2,10,2:44,2,2,8,2:46,2,2,8,2", "7,0,30,90#38,2,2,10,2:44,2,2,10,2:46,2,2,8,3", "7,0,30,90#38,3,3,10,3:44,2,2,10,3:47,2,3,10,3" }
    };
}
