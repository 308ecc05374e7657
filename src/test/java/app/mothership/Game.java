/*
 * Runs the game for JUnit in a headless MicroEmulator inside the same JVM. The MIDlet is started
 * once and its canvas loop stopped. Tests then advance the current screen by calling render
 * themselves and feed it key and pointer events directly. Each canvas() call resets the saved
 * record keys and turns music off, and the reflection helpers read and write private fields and
 * call no-argument methods.
 */
package app.mothership;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

// Runs the game in MicroEmulator inside the test's JVM and reaches into its screens.
final class Game {
    /**
     * Key codes the tests pass for the arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * The record keys canvas() resets to their first-run values.
     */
    static final String[] KEYS = { "exp", "money", "b_money", "gk_curr", "g0_g", "g1_g", "g2_g", "g3_g", "g4_g", "g5_g", "g6_g", "g7_g", "g8_g", "g9_g", "mj_zc_m", "mj_m_jh", "fys" };

    // Starts the MIDlet as the phone does ("memory" or "file" record stores) and gives its canvas.
    static MainCanvas startMidlet(String rms) throws Exception {
        // The previous MIDlet is kept so the wait below accepts only a newly created one.
        MainMID previous = MainMID.midlet;
        Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "--resizableDevice", "240", "320", "app.mothership.MainMID" });
        // Polls up to 200 times, 50 ms apart, about 10 seconds, for the new MIDlet to show a
        // MainCanvas with a screen set.
        for (int i = 0; i < 200; ++i) {
            if (MainMID.midlet != previous && Display.getDisplay(MainMID.midlet).getCurrent() instanceof MainCanvas) {
                MainCanvas canvas = (MainCanvas) Display.getDisplay(MainMID.midlet).getCurrent();
                if (canvas.nextScreen != null) {
                    return canvas;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    private static MainCanvas stoppedCanvas;

    // The canvas of a started MIDlet whose loop is stopped, so that the test renders each frame
    // itself; the saved record is back to its first-run values and the music is off.
    static MainCanvas canvas() throws Exception {
        // Started once per JVM and then reused. Clearing running halts the canvas loop, and the
        // 200 ms pause gives it time to exit before tests render.
        if (stoppedCanvas == null) {
            stoppedCanvas = startMidlet("memory");
            stoppedCanvas.running = false;
            Thread.sleep(200);
        }
        for (String key : KEYS) {
            // Index 1 of a config entry is the first-run value; index 0 is the saved one that
            // saved() reads.
            MainMID.config.set(key, MainMID.config.get(key)[1]);
        }
        GameConfig.musicOn = false;
        return stoppedCanvas;
    }

    static <T extends BaseScreen> T show(MainCanvas canvas, T screen) {
        ScreenManager.show(Audio.musicPlayer, screen, canvas.getGraphics(), canvas, true);
        return screen;
    }

    static void press(MainCanvas canvas, int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
    }

    static void touch(MainCanvas canvas, int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /**
     * Each render is one frame. nextScreen is read afresh each time, so after a screen switch the
     * new screen is rendered.
     */
    static void frames(MainCanvas canvas, int count) {
        for (int i = 0; i < count; ++i) {
            canvas.nextScreen.render();
        }
    }

    static String saved(String key) {
        return MainMID.config.get(key)[0];
    }

    static Object get(Object target, String name) {
        try {
            // getDeclaredField looks only at the target's own class, not its superclasses.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object target, String name) {
        // Unboxes, so the field must hold a non-null Integer.
        return (Integer) get(target, name);
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void call(Object target, String name) {
        try {
            // Only methods with no parameters can be called.
            Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
