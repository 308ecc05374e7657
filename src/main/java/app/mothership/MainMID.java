/*
 * The constructor publishes the MIDlet for the menu's exit. startApp builds the config, canvas,
 * loop thread, menu and menu music once. destroyApp saves the config and stops them.
 */
package app.mothership;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMID extends MIDlet {
    static Config config;
    static MainMID midlet;
    private MainCanvas canvas;

    public MainMID() {
        midlet = this;
    }

    protected void startApp() {
        // startApp runs again after a pause: the game is set up once
        if (this.canvas != null) {
            return;
        }
        // The config comes first, since screens read MainMID.config when they are shown.
        config = new Config();
        this.canvas = new MainCanvas();
        this.canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(this.canvas);
        new Thread(this.canvas).start();
        DrawUtil.backToMenu(this.canvas.getGraphics(), this.canvas);
        GameConfig.musicMode = 0;
        Audio.musicPlayer.setMode(GameConfig.musicMode);
        Audio.musicPlayer.play();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
        config.save();
        Audio.musicPlayer.stop();
        if (this.canvas != null) {
            // Ends the loop after its current frame.
            this.canvas.running = false;
        }
    }
}
