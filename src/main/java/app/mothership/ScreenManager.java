package app.mothership;

import javax.microedition.lcdui.Graphics;

public final class ScreenManager {
    // Gives the screen its graphics and canvas, sets it up and shows it from the next frame on.
    // The music goes on as it is: each screen sets its own mode where the code says.
    public static void show(final Audio audio, final BaseScreen screen, final Graphics graphics, final MainCanvas canvas, final boolean keepMusic) {
        screen.graphics = graphics;
        screen.canvas = canvas;
        // update runs before the screen becomes nextScreen, so the loop never renders a screen
        // that has not been set up, such as DatabaseScreen before its lines exist.
        screen.update();
        canvas.nextScreen = screen;
    }
}
