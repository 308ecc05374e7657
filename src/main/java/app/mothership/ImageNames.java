package app.mothership;

// The names of the animation frames the battle draws.
public final class ImageNames {
    // the art number of each monster type, as the hangar names its icons (g<N>_s)
    private static final int[] ART_NUMBERS = { 0, 8, 6, 1, 4, 2, 3, 5, 7, 9 };
    // the explosion of a UFO
    public String[] frames = { "bao_1.png", "bao_2.png", "bao_3.png", "bao_4.png" };

    // "D" and "X": the two kinds of enemy shot
    public String[] getFrames(final String kind) {
        // Any kind other than "D" gets the "X" frames.
        if (kind.equals("D")) {
            return new String[] { "zdd_1.png", "zdd_2.png" };
        }
        return new String[] { "zdx_1.png", "zdx_2.png" };
    }

    // "M": the monster flying or falling, "G": the monster holding on to a UFO
    public String[] getUnitFrames(final int monsterId, final String kind) {
        final String art = "g" + ART_NUMBERS[monsterId / 2];
        if (kind.equals("G")) {
            // Type 6 is ids 12 and 13. Its twelve frames are six 1-2 pairs, and their count sets
            // the fuse length.
            if (monsterId / 2 == 6) {
                // the bomb worm's fuse: it blows up when these frames have run
                return new String[] { art + "_g_1.png", art + "_g_2.png", art + "_g_1.png", art + "_g_2.png", art + "_g_1.png", art + "_g_2.png", art + "_g_1.png", art + "_g_2.png", art + "_g_1.png", art + "_g_2.png", art + "_g_1.png", art + "_g_2.png" };
            }
            return new String[] { art + "_g_1.png", art + "_g_2.png" };
        }
        return new String[] { art + "_m_1.png", art + "_m_2.png" };
    }

    public String[] getMonsterFrames(final int ufoType) {
        // Three UFO types share each set: 30-32 give fd0 and 45-47 give fd5.
        return new String[] { "fd" + (ufoType - 30) / 3 + "_1.png", "fd" + (ufoType - 30) / 3 + "_2.png" };
    }

    // "N" facing ahead, "L" moving left, "R" moving right (the left frames, drawn mirrored)
    public String[] getTowerFrames(final int shipClass, final String facing) {
        // "R" also gets the "_l" frames, and the caller mirrors them. For example, class 2 facing
        // "N" gives mj2_n1.png and mj2_n2.png.
        final String name = "mj" + shipClass + (facing.equals("N") ? "_n" : "_l");
        return new String[] { name + "1.png", name + "2.png" };
    }

    // the UFO flashing while monsters hold on to it
    public static String monsterImageName(final int ufoType) {
        return "fd" + (ufoType - 30) / 3 + "_s.png";
    }

    // the sign of a monster that is losing its strength on a UFO
    public static String attackIconName(final int monsterId) {
        return "g" + ART_NUMBERS[monsterId / 2] + "_a.png";
    }

    public static String skillIconName(final int monsterId) {
        return "g" + ART_NUMBERS[monsterId / 2] + "_s.png";
    }
}
