/*
 * Drives the game at about 20 frames a second. A thread renders whichever screen ScreenManager set
 * last and flushes the buffer. The platform's key and pointer callbacks go straight to that same
 * screen. Before any screen is set, frames only flush and input is ignored.
 */
package app.mothership;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
    private static final long FRAME_TIME = 50L;
    BaseScreen nextScreen;
    boolean running = true;

    public MainCanvas() {
        // false keeps key events coming to keyPressed and keyReleased.
        super(false);
    }

    // The game loop: renders the current screen each frame and shows it.
    public void run() {
        while (this.running) {
            final long start = System.currentTimeMillis();
            try {
                // Only render runs each frame; update runs once, when the screen is shown.
                if (this.nextScreen != null) {
                    this.nextScreen.render();
                }
                this.flushGraphics();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            final long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                // Sleeps for the rest of the 50 ms frame, and for at least 1 ms when a frame runs
                // over.
                Thread.sleep(wait > 0L ? wait : 1L);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    // The Graphics of the off-screen buffer that the screens draw on (here for the MIDlet to hand on).
    protected Graphics getGraphics() {
        return super.getGraphics();
    }

    protected void keyPressed(final int keyCode) {
        if (this.nextScreen != null) {
            this.nextScreen.onKeyPressed(keyCode);
        }
    }

    protected void keyReleased(final int keyCode) {
        if (this.nextScreen != null) {
            this.nextScreen.onKeyReleased(keyCode);
        }
    }

    protected void pointerPressed(final int x, final int y) {
        if (this.nextScreen != null) {
            this.nextScreen.onPointerPressed(x, y);
        }
    }

    protected void pointerReleased(final int x, final int y) {
        if (this.nextScreen != null) {
            this.nextScreen.onPointerReleased(x, y);
        }
    }
}
