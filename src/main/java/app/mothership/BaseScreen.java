/*
 * Base of every screen. ScreenManager sets graphics and canvas and calls update once; after that
 * the canvas loop calls render each frame and forwards key and pointer events. Images are cached
 * across all screens. A touch is resolved by testing the registered rectangles and returning their
 * indices.
 */
package app.mothership;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen {
    /**
     * Shared by all screens and never emptied. A failed load is not stored, so it is tried again,
     * and printed again, on each call.
     */
    private static Hashtable images = new Hashtable();
    Graphics graphics;
    MainCanvas canvas;
    private int[][] regions;

    // Loads /name.png once; "x" and "x.png" are the same image. Null when it can't be loaded.
    public Image getImage(String name) {
        if (!name.endsWith(".png")) {
            name = name + ".png";
        }
        Image image = (Image)images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name);
                images.put(name, image);
            }
            catch (Exception e) {
                System.out.println("no image " + name);
            }
        }
        return image;
    }

    public static boolean containsValue(final int[] values, final int value) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    // Registers the touch regions {x, y, w, h}; their indices are what regionsAt gives.
    public void addRegions(final int[][] rects) {
        this.regions = rects;
    }

    /**
     * Indices come back in ascending order, and overlapping rectangles give several. A point on
     * the right or bottom edge is outside: {192, 290, 55, 50} holds x 192-246 and y 290-339.
     */
    public int[] regionsAt(final int x, final int y) {
        if (this.regions == null) {
            return new int[0];
        }
        int count = 0;
        final int[] found = new int[this.regions.length];
        for (int i = 0; i < this.regions.length; ++i) {
            final int[] rect = this.regions[i];
            if (x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3]) {
                found[count] = i;
                ++count;
            }
        }
        final int[] indices = new int[count];
        System.arraycopy(found, 0, indices, 0, count);
        return indices;
    }

    public abstract void update();

    public abstract void render();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerReleased(int x, int y);
}
