/*
 * Shows the player's record. update reads the saved values once, when ScreenManager shows the
 * screen, and turns them into text lines. render only draws that snapshot each frame. Key -7 or a
 * tap on the bottom-right button goes back to the mothership screen.
 */
package app.mothership;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// My database: the player's own record.
public final class DatabaseScreen extends BaseScreen {
    /**
     * Region 0 covers x 192-246 and y 290-339, the corner where an_1.png is drawn.
     */
    private int[][] buttonRects = { { 192, 290, 55, 50 } };
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String[] lines;

    public final void update() {
        final int experience = Integer.parseInt(MainMID.config.get("exp")[0]);
        // The level is the last index whose threshold the experience passes. 900 stops at 900 <=
        // 900 with index 1, so level 2. 0 gives level 1, and anything above 4000 gives level 5.
        int levelIndex = 0;
        for (int i = 0; i < GameConfig.expTable1.length; ++i) {
            if (experience <= GameConfig.expTable1[i]) {
                break;
            }
            levelIndex = i;
        }
        // Both coin counts are summed; a first run shows 0 + 500 = 500.
        final int money = Integer.parseInt(MainMID.config.get("money")[0]) + Integer.parseInt(MainMID.config.get("b_money")[0]);
        // Five stages make a chapter: gk_curr 7 shows 2-3.
        final int stage = Integer.parseInt(MainMID.config.get("gk_curr")[0]);
        this.lines = new String[] { "母舰等级：" + (levelIndex + 1), "经验：" + experience, "金币：" + money, "关卡：" + (stage / 5 + 1) + "-" + (stage % 5 + 1), "增加座仓：" + MainMID.config.get("mj_zc_m")[0], "抵御数：" + MainMID.config.get("fys")[0], "迷之母舰：" + (MainMID.config.get("mj_m_jh")[0].equals("1") ? "已激活" : "未激活") };
        this.addRegions(this.buttonRects);
    }

    public final void render() {
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.drawImage(this.getImage("pz_d.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.setFont(this.font);
        this.graphics.setColor(16777215);
        this.graphics.drawString("我的资料库", GameConfig.screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < this.lines.length; ++i) {
            // Each line sits the font height plus 8 pixels below the last, starting at y 70.
            this.graphics.drawString(this.lines[i], 40, 70 + i * (this.font.getHeight() + 8), Graphics.TOP | Graphics.LEFT);
        }
        this.graphics.drawImage(this.getImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void onKeyPressed(final int keyCode) {
        if (keyCode == -7) {
            this.back();
        }
    }

    public final void onKeyReleased(final int keyCode) {
    }

    public final void onPointerPressed(final int x, final int y) {
        if (BaseScreen.containsValue(this.regionsAt(x, y), 0)) {
            this.back();
        }
    }

    public final void onPointerReleased(final int x, final int y) {
    }

    private void back() {
        ScreenManager.show(Audio.musicPlayer, new MothershipScreen(), this.graphics, this.canvas, true);
    }
}
