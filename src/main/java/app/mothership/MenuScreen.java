/*
 * Title menu with two entries, chosen by up/down and fire or by a tap. menuIndex marks the
 * highlighted entry; a tap also sets it before choosing. The first entry opens the mothership
 * screen, and the other exits the MIDlet.
 */
package app.mothership;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The title menu: start the game or leave it.
public final class MenuScreen extends BaseScreen {
    private String[] items = { "开始游戏", "退出游戏" };
    /**
     * Region indices equal item indices, so a tap's region picks the entry directly.
     */
    private int[][] itemRects = { { 60, 150, 120, 30 }, { 60, 200, 120, 30 } };
    private int menuIndex = 0;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public final void update() {
        this.addRegions(this.itemRects);
    }

    public final void render() {
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        this.graphics.setColor(16777215);
        this.graphics.drawString("母舰", GameConfig.screenWidth / 2, 70, Graphics.TOP | Graphics.HCENTER);
        this.graphics.setFont(this.font);
        for (int i = 0; i < this.items.length; ++i) {
            if (this.menuIndex == i) {
                // 16776960 is yellow, so the selected entry gets a yellow frame and text.
                this.graphics.setColor(16776960);
                this.graphics.drawRect(this.itemRects[i][0], this.itemRects[i][1], this.itemRects[i][2], this.itemRects[i][3]);
            }
            else {
                this.graphics.setColor(16777215);
            }
            // Centres the text in its rectangle by integer division: y 150, height 30 and a
            // 15-pixel font give 157.
            this.graphics.drawString(this.items[i], GameConfig.screenWidth / 2, this.itemRects[i][1] + (this.itemRects[i][3] - this.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void onKeyPressed(final int keyCode) {
        // Up from the first entry wraps to the last, and down from the last wraps to the first.
        if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = this.items.length - 1;
            }
        }
        if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
            ++this.menuIndex;
            if (this.menuIndex > this.items.length - 1) {
                this.menuIndex = 0;
            }
        }
        if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
            this.choose();
        }
    }

    public final void onKeyReleased(final int keyCode) {
    }

    public final void onPointerPressed(final int x, final int y) {
        final int[] regions = this.regionsAt(x, y);
        if (regions.length > 0) {
            // The rectangles don't overlap, so at most one index comes back.
            this.menuIndex = regions[0];
            this.choose();
        }
    }

    public final void onPointerReleased(final int x, final int y) {
    }

    private void choose() {
        if (this.menuIndex == 0) {
            ScreenManager.show(Audio.musicPlayer, new MothershipScreen(), this.graphics, this.canvas, true);
        }
        else {
            // notifyDestroyed does not call destroyApp, so it is called here first to save the
            // config and stop the music.
            MainMID.midlet.destroyApp(true);
            MainMID.midlet.notifyDestroyed();
        }
    }
}
