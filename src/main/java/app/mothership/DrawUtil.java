/*
 * Static helpers: three screen switches through ScreenManager, text splitting and number
 * extraction for stage strings, rectangle and circle hit tests, a point on a circle, and mirrored
 * and scroll-bar drawing.
 */
package app.mothership;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtil {
    public static void startBattle(final Graphics graphics, final MainCanvas canvas, final int shipClass, final int[][] monsters) {
        // Set before the battle screen is built and shown. Campaign mode stays on while gk_curr is
        // 0-24.
        GameConfig.campaignMode = Integer.parseInt(MainMID.config.get("gk_curr")[0]) < 25;
        ScreenManager.show(Audio.musicPlayer, new PlayGame(shipClass, monsters), graphics, canvas, true);
    }

    public static void backToMenu(final Graphics graphics, final MainCanvas canvas) {
        ScreenManager.show(Audio.musicPlayer, new MenuScreen(), graphics, canvas, true);
    }

    public static void openDatabase(final Graphics graphics, final MainCanvas canvas) {
        ScreenManager.show(Audio.musicPlayer, new DatabaseScreen(), graphics, canvas, true);
    }

    /**
     * Splits at every occurrence and keeps empty parts: "a,,b" split by "," gives {"a", "", "b"}.
     * Text without the separator gives the text alone.
     */
    public static String[] split(final String text, final String separator) {
        final Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        final String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // Every number in the text, in order, whatever separates them.
    public static int[] parseData(final String text) {
        final Vector numbers = new Vector();
        int start = -1;
        // Running to text.length() adds one non-digit step, which ends a number at the end:
        // "30,3#4" gives {30, 3, 4}. Minus signs are skipped, so "-5" gives 5. A run too long for
        // an int throws NumberFormatException.
        for (int i = 0; i <= text.length(); ++i) {
            final boolean digit = i < text.length() && Character.isDigit(text.charAt(i));
            if (digit && start < 0) {
                start = i;
            }
            else if (!digit && start >= 0) {
                numbers.addElement(text.substring(start, i));
                start = -1;
            }
        }
        final int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = Integer.parseInt((String)numbers.elementAt(i));
        }
        return result;
    }

    // The point at the given angle on the circle around the centre.
    public static int[] rotatePoint(final int[] centre, final int radius, final int degrees) {
        final double angle = Math.toRadians(degrees);
        // Rounds half up. y grows downward, so larger angles turn clockwise on screen: centre
        // {-10, -10}, radius 65 and 90 degrees give {-10, 55}.
        return new int[] { centre[0] + (int)Math.floor(radius * Math.cos(angle) + 0.5), centre[1] + (int)Math.floor(radius * Math.sin(angle) + 0.5) };
    }

    public static boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Comparisons are strict, so rectangles that only share an edge do not overlap, such as x
        // 0 width 10 and x 10.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static boolean circleHitsRect(final int cx, final int cy, final int radius, final int x, final int y, final int w, final int h) {
        // Clamping gives the rectangle's nearest point to the centre, and touching counts. Centre
        // 0,0 with radius 5 against a rectangle at 3,4 gives distance squared 25, a hit.
        final int nearestX = Math.max(x, Math.min(cx, x + w));
        final int nearestY = Math.max(y, Math.min(cy, y + h));
        final int dx = cx - nearestX;
        final int dy = cy - nearestY;
        return dx * dx + dy * dy <= radius * radius;
    }

    // Draws the image mirrored left to right, its top-left corner at x, y.
    public static void drawMirrored(final Graphics graphics, final Image image, final int x, final int y) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The track at x, y; the thumb moves between topInset below its top and bottomInset above its bottom
    // as scrollTop goes from 0 to maxScroll.
    public static void drawScrollBar(final Graphics graphics, final int x, final int y, final int topInset, final int bottomInset, final int scrollTop, final int maxScroll, final Image track, final Image thumb) {
        graphics.drawImage(track, x, y, Graphics.TOP | Graphics.LEFT);
        // Travel is the track height minus both insets and the thumb; maxScroll must be above
        // zero. A 100 track, insets 5 and 5 and a 20 thumb give 70, so half of maxScroll puts the
        // thumb 35 below the top inset.
        final int travel = track.getHeight() - topInset - bottomInset - thumb.getHeight();
        graphics.drawImage(thumb, x + (track.getWidth() - thumb.getWidth()) / 2, y + topInset + travel * scrollTop / maxScroll, Graphics.TOP | Graphics.LEFT);
    }
}
