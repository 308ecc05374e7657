/*
 * Shows the briefing before the first battles. Over a black screen and the t.png backdrop it draws
 * each occupied slot's monster icon and count inside that slot's rectangle, then the control
 * hints. The screen keeps only what the constructor gave it and does nothing per frame. The first
 * key press or touch passes the ship class and the same monsters array to DrawUtil.startBattle.
 */
package app.mothership;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Before the first battles: the six battle slots with the monsters just configured, and the keys
// that work them. Any key or a touch starts the battle.
public final class SlotConfig extends BaseScreen {
    private String[] hints = { "1、3 键：切换怪物", "5 键或确定键：发射怪物", "9 键：大招", "方向键：移动母舰", "左软键：暂停", "按任意键开始战斗" };
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int shipClass;
    /**
     * One row per slot, as {monster id, count}; a negative id leaves the slot undrawn. Rows are
     * indexed in parallel with GameConfig.slotRects.
     */
    private int[][] monsters;

    public SlotConfig(final int shipClass, final int[][] monsters) {
        this.shipClass = shipClass;
        this.monsters = monsters;
    }

    public final void update() {
    }

    public final void render() {
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.drawImage(this.getImage("t.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.setFont(this.font);
        this.graphics.setColor(16777215);
        for (int slot = 0; slot < this.monsters.length; ++slot) {
            if (this.monsters[slot][0] >= 0) {
                // rect is {x, y, width, height}: {10, 200, 40, 40} centres the icon at 30, 220.
                final int[] rect = GameConfig.slotRects[slot];
                final Image icon = this.getImage(ImageNames.skillIconName(this.monsters[slot][0]));
                this.graphics.drawImage(icon, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2, Graphics.HCENTER | Graphics.VCENTER);
                // Odd monster ids get the gai.png overlay, placed at the centred icon's top-left
                // corner using half its width and height.
                if (this.monsters[slot][0] % 2 == 1) {
                    this.graphics.drawImage(this.getImage("gai.png"), rect[0] + rect[2] / 2 - icon.getWidth() / 2, rect[1] + rect[3] / 2 - icon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
                // The count is anchored by its bottom-right corner to the slot's bottom-right
                // corner.
                this.graphics.drawString(String.valueOf(this.monsters[slot][1]), rect[0] + rect[2], rect[1] + rect[3], Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        for (int i = 0; i < this.hints.length; ++i) {
            // Lines start at x 20, y 80 and step by the font height plus 10, so with a 12-pixel
            // font the sixth hint sits at 80 + 5 × 22 = 190.
            this.graphics.drawString(this.hints[i], 20, 80 + i * (this.font.getHeight() + 10), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Any key code starts the battle, with the monsters array this screen was given.
     */
    public final void onKeyPressed(final int keyCode) {
        DrawUtil.startBattle(this.graphics, this.canvas, this.shipClass, this.monsters);
    }

    public final void onKeyReleased(final int keyCode) {
    }

    public final void onPointerPressed(final int x, final int y) {
        DrawUtil.startBattle(this.graphics, this.canvas, this.shipClass, this.monsters);
    }

    public final void onPointerReleased(final int x, final int y) {
    }
}
