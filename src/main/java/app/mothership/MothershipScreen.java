/*
 * Runs the mothership hub, which has three pages: a five-entry main menu (state 0), a
 * configuration page (state 1) where the player picks a ship class and spends a seat budget on
 * monster counts, and a shop (state 2) that spends saved coins and can offer an SMS coin top-up.
 * The key handler, the pointer handler and the held-key repeat all change the same fields (state,
 * subState, selectedSlot, ownedCounts, coins, purchaseStage), and render paints whatever those
 * fields describe on each frame. Lasting data lives in MainMID.config: the shop writes it, and the
 * configuration page reads it again on every paint through loadSlots, so a purchase shows at once.
 * Held direction keys repeat from render at about 250 ms intervals, and update does nothing.
 */
package app.mothership;

import com.ophyer.SmsSender;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MothershipScreen extends BaseScreen {
    /**
     * Created on the first confirmed SMS purchase, from canvas.nextScreen, and then reused for
     * later purchases.
     */
    SmsSender smsSender;
    /**
     * Selected main-menu row, 0 to 4. Moving past either end wraps to the other end. Index 4 has
     * no intro text.
     */
    private int menuIndex = 0;
    /**
     * Page shown: 0 is the main menu, 1 is monster configuration, 2 is the shop. Key presses,
     * pointer presses and render all branch on it first.
     */
    private int state = 0;
    /**
     * Menu list box as x, y, width and height. render splits the 160-pixel height into five rows
     * of 32 pixels each.
     */
    private int[] listBounds = {22, 15, 98, 160};
    private int[] topRightIconPos = {10, 1};
    private int[] bottomLeftIconPos = {7, 223};
    /**
     * Text box under the main menu as x, y, width and height. The 182-pixel width divided by
     * charWidth gives the number of characters per wrapped line.
     */
    private int[] textBounds = {30, 238, 182, 60};
    /**
     * Has one intro line for each of menu rows 0 to 3. render only reads it while menuIndex < 4,
     * so row 4 never indexes past the end.
     */
    private String[] introTexts = { "战斗前一定要在这里进行母舰和怪物的选择哦！", "我的资料库，看看就知道啦！", "想要升级怪物就来这里看看吧！哈哈。。。", "要开始战斗罗。。。" };
    /**
     * Indexed by monster type, which is the absolute slot id divided by 2. There are ten entries,
     * one for each type, including the one only the third ship carries.
     */
    private String[] monsterDescriptions = { "攻守均衡的普通怪物", "较强的攻击力和较弱的防御力", "攻击时使敌人不可移动", "攻击时无视敌人飞碟的铠甲", "消灭敌人飞碟后会自动返回母舰", "攻击时能够抵御蓝色飞碟的闪电攻击", "自爆，一次性伤害巨大", "攻击时可以治疗同一飞碟上的我方怪物", "有着强大的攻击力，改造后很恐怖", "迷之母舰的专有怪物" };
    /**
     * Indexed by shop item number 0 to 11, the same numbering used by shopItemNames and prices, so
     * one item number picks its name, price and hint.
     */
    private String[] upgradeDescriptions = { "升级后大幅提升防御力以及攻击伤害强度", "升级后弥补了防御力不足的因素同时也增大了伤害的数值", "升级后本来强劲的防御能力又进一步的得到了提升", "升级后加强了防御力和攻击强度以及穿甲的强度", "升级后增加怪物的攻击强度和防御能力", "升级后防御力是原来防御力的二倍", "升级后大大增强爆炸的伤害,威力是原来的二倍", "升级后治疗能力大幅提升.治疗强度是原来的一点五倍", "升级后属性全面提升,附带减速和穿甲", "提升母舰承载怪物的容积,使飞船承载大量的怪物", "拥有强悍的专属怪物.专属怪物拥有超强的未知能力", "增加对飞碟的抵抗能力.使灵动星承受飞碟攻击的能力翻倍" };
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one wide glyph in the small system font. Every wrap routine treats it as a fixed
     * character width and splits text into lines of width / charWidth characters.
     */
    private int charWidth = 0;
    /**
     * Top row of the slot window, passed to the scroll bar. It follows firstVisibleSlot whenever
     * the window moves.
     */
    private int scrollTop;
    /**
     * Is 5 for ship class 3 and 4 otherwise. The slot list then holds visibleRows + 5 entries: 10
     * or 9.
     */
    private int visibleRows;
    private int[] classMarkerPos = { 20, 15, 126, 16 };
    private int[] classIconPos = { 76, 26 };
    private int[] decorPos;
    /**
     * On the configuration page, 0 means the ship-class selector has focus and 1 means the slot
     * list has focus. UP from slot 0 returns to 0 and DOWN from 0 goes to 1.
     */
    private int subState;
    /**
     * Ship class, kept between 1 and 3. It picks the experience table, the seat capacity table,
     * the slot layout and the ship image.
     */
    private int mothershipClass;
    /**
     * Stage number read from "gk_curr". It selects the monster list in GameConfig.levelMonsters
     * that loadSlots turns into slots.
     */
    private int currentLevel;
    /**
     * Up to six rows of {monster id, count}. collectOwnedMonsters fills it before a battle. Unused
     * rows hold {-1, 0}.
     */
    private int[][] ownedMonsters;
    private int[] scrollBarPos;
    /**
     * Image base names indexed by monster type. Adding "_h.png" gives the greyed image for a
     * locked slot.
     */
    private String[] monsterImageNames;
    /**
     * Number of each monster type, 0 to 9, placed on the ship. LEFT and RIGHT change it, and every
     * ship-class change sets it back to zero.
     */
    private int[] ownedCounts;
    /**
     * Monster id for each list row. Even ids are base monsters, and adding 1 to an id gives its
     * upgraded entry in monsterCosts. A negative value marks the row as locked, so it can't be
     * bought and is drawn greyed.
     */
    private int[] slotMonsters;
    /**
     * First slot in the five-row window. lastVisibleSlot is always firstVisibleSlot + 4.
     */
    private int firstVisibleSlot;
    private int lastVisibleSlot;
    private int selectedSlot;
    /**
     * Seat budget left for placing monsters, which calcAvailableCoins computes. It is not the shop
     * money: placing a monster subtracts its cost, and removing one refunds it.
     */
    private int coins;
    /**
     * Index into the experience and seat-capacity tables. It is worked out once in the
     * constructor.
     */
    private int levelIndex;
    /**
     * Set when a battle is asked for with no monster placed. Any navigation clears it, and it
     * makes the painters show the not-configured message.
     */
    private boolean showUnconfiguredMsg;
    private int shopCursor;
    /**
     * Copied from "mj_m_jh" by loadSlots. While it is false, ship class 3 can't place monsters and
     * its rows are drawn greyed.
     */
    private boolean mjUnlocked;
    private int shopItemCount;
    private String[] shopItemNames;
    private String[] prices;
    /**
     * Shop item numbers in display order. The first shopItemCount entries are valid and the rest
     * are -1. shopCursor indexes this array, not shopItemNames.
     */
    private int[] shopItemIndices;
    /**
     * Shop sub-page: -1 is the item list, 0 is the SMS offer text, 1 waits for the SMS result, 4
     * shows success and 9 shows failure. render turns 1 into 4 or 9.
     */
    private int purchaseStage;
    /**
     * SMS result that render polls while purchaseStage is 1: 1 means success and 2 means failure.
     * It is package-visible, so it can be set from outside this class.
     */
    int smsStage;
    private boolean insufficientFunds;
    /**
     * Item number of the last successful purchase, or -1. While it is not -1 the shop shows a
     * success line for it in place of the hint.
     */
    private int purchasedItem;
    /**
     * Time of the last direction input or key repeat. render repeats held keys only after 250 ms
     * have passed since it.
     */
    private long lastInputTime;
    /**
     * Key codes of the held UP, DOWN, LEFT and RIGHT keys, in that order. 0 means not held.
     */
    private int[] heldKeys;
    /**
     * Goes up by one on each shop paint. Its parity shifts the scroll arrows 5 pixels on every
     * other frame, which makes them blink.
     */
    private int blinkCounter;
    private int scrollTick;
    /**
     * Vertical offset of the scrolling full-screen text. It decreases to scroll the text up and
     * resets to 0 when the text has run through.
     */
    private int scrollOffsetY;
    /**
     * Last key that changes the configuration-page description. UP or DOWN shows a monster
     * description. LEFT or RIGHT only counts when pressed on a locked slot, and then shows the
     * not-activated message.
     */
    private int lastKeyCode;
    private int[] heldKeyFlags;
    /**
     * Touch rectangles built on the first main-menu paint. Their array positions are the region
     * numbers that onPointerPressed tests.
     */
    private int[][] buttonRects;
    private boolean needsInit;
    /**
     * True while the shop shows the selected item's hint. A buy attempt clears it so that the
     * funds or success message can take the hint's place.
     */
    private boolean showDescription;
    private int pendingAction;

    public MothershipScreen() {
        this.decorPos = new int[] { 175, 6 };
        this.subState = 0;
        this.mothershipClass = 1;
        this.currentLevel = 0;
        this.ownedMonsters = new int[6][2];
        this.scrollBarPos = new int[] { 214, 63 };
        this.monsterImageNames = new String[] { "g0_s", "g8_s", "g6_s", "g1_s", "g4_s", "g2_s", "g3_s", "g5_s", "g7_s", "g9_s" };
        this.ownedCounts = new int[10];
        this.slotMonsters = null;
        this.firstVisibleSlot = 0;
        this.lastVisibleSlot = this.firstVisibleSlot + 4;
        this.selectedSlot = 0;
        this.coins = 0;
        this.levelIndex = 0;
        this.showUnconfiguredMsg = false;
        this.shopCursor = 0;
        this.mjUnlocked = false;
        this.shopItemCount = 0;
        this.shopItemNames = new String[] { "改红章鱼", "改三眼章鱼", "改巨魔虫", "改毒眼兽", "改鬼面蜘蛛", "改波波鱼", "改炸弹蠕虫", "改绿魔虫", "改灵魂兽", "增加座仓25个", "激活迷之母舰", "抵御数翻倍" };
        this.prices = new String[] { "200", "250", "300", "400", "1500", "400", "600", "450", "2000", "2000", "4500", "5000" };
        this.shopItemIndices = new int[12];
        this.purchaseStage = -1;
        this.smsStage = 0;
        this.insufficientFunds = false;
        this.purchasedItem = -1;
        this.lastInputTime = System.currentTimeMillis();
        this.heldKeys = new int[4];
        this.blinkCounter = 0;
        this.scrollTick = 0;
        this.scrollOffsetY = 0;
        this.lastKeyCode = 0;
        this.heldKeyFlags = new int[4];
        this.buttonRects = null;
        this.needsInit = false;
        this.showDescription = true;
        this.pendingAction = 0;
        // Measures one wide glyph once. All wrapping on this page divides box widths by this
        // value.
        this.charWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        this.scrollTop = 0;
        this.visibleRows = 4;
        // Parses the first value stored under "exp". A missing key or non-numeric text throws
        // here, so the screen can't be built without it.
        final int experience = Integer.parseInt(MainMID.config.get("exp")[0]);
        int levelIndex = 0;
        int[] thresholds = null;
        // mothershipClass was just set to 1, so only expTable1 can be chosen here. Later class
        // changes keep this levelIndex.
        if (this.mothershipClass == 1) {
            thresholds = GameConfig.expTable1;
        }
        else if (this.mothershipClass == 2) {
            thresholds = GameConfig.expTable2;
        }
        else if (this.mothershipClass == 3) {
            thresholds = GameConfig.expTable3;
        }
        if (thresholds != null) {
            // Finds the last threshold that experience exceeds. With a table {0,100,300} and
            // experience 150: i=0 and i=1 pass, and i=2 stops, so levelIndex is 1. Experience 0
            // stops at i=0 and gives 0.
            for (int i = 0; i < thresholds.length; ++i) {
                if (experience <= thresholds[i]) {
                    break;
                }
                levelIndex = i;
            }
        }
        this.levelIndex = levelIndex;
        // slotMonsters is still null at this point, so calcAvailableCoins returns the full budget
        // with no deductions.
        this.coins = this.calcAvailableCoins(this.mothershipClass, this.levelIndex);
        // currentLevel has to be set before loadSlots and loadShopItems, because both read
        // levelMonsters at this stage.
        this.currentLevel = Integer.parseInt(MainMID.config.get("gk_curr")[0]);
        this.loadSlots();
        this.loadShopItems();
    }
    
    /**
     * Handles a key press for whichever page and sub-page is active, then records direction keys
     * so render can repeat them while held. Key -7 backs out of the configuration and shop pages,
     * and key -6 starts a battle or confirms the shop item or SMS prompts.
     */
    public final void onKeyPressed(final int keyCode) {
        // lastKeyCode chooses the description text. LEFT or RIGHT on an unlocked slot leaves it
        // alone, so the monster description stays shown while the count changes.
        if (this.canvas.getGameAction(keyCode) != Canvas.LEFT && this.canvas.getGameAction(keyCode) != Canvas.RIGHT) {
            this.lastKeyCode = keyCode;
        }
        else if (this.slotMonsters[this.selectedSlot] < 0) {
            this.lastKeyCode = keyCode;
        }
        // Main menu: UP and DOWN wrap through five rows, and FIRE acts on the selected row.
        if (this.state == 0) {
            if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                this.showUnconfiguredMsg = false;
                ++this.menuIndex;
                if (this.menuIndex > 4) {
                    this.menuIndex = 0;
                }
            }
            if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                this.showUnconfiguredMsg = false;
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = 4;
                }
            }
            // Row 0 opens configuration with a fresh budget, row 1 the database, row 2 the shop,
            // row 3 a battle with the current setup, and row 4 goes back.
            if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
                if (this.menuIndex == 0) {
                    this.state = 1;
                    this.coins = this.calcAvailableCoins(this.mothershipClass, this.levelIndex);
                }
                else if (this.menuIndex == 1) {
                    DrawUtil.openDatabase(this.graphics, this.canvas);
                }
                else if (this.menuIndex == 2) {
                    this.state = 2;
                    this.purchasedItem = -1;
                    this.insufficientFunds = false;
                }
                else if (this.menuIndex == 3) {
                    // collectOwnedMonsters returns false when every count is zero. A battle then
                    // doesn't start and the not-configured message is shown.
                    if (this.collectOwnedMonsters()) {
                        DrawUtil.startBattle(this.graphics, this.canvas, this.mothershipClass, this.ownedMonsters);
                    }
                    else {
                        this.showUnconfiguredMsg = true;
                    }
                }
                else if (this.menuIndex == 4) {
                    DrawUtil.backToMenu(this.graphics, this.canvas);
                }
            }
        }
        else if (this.state == 1) {
            // Leaving configuration resets the slot selection and scroll window to the top. Class
            // and counts are kept.
            if (keyCode == -7) {
                this.state = 0;
                this.menuIndex = 0;
                this.selectedSlot = 0;
                this.firstVisibleSlot = 0;
                this.lastVisibleSlot = this.firstVisibleSlot + 4;
                this.scrollTop = 0;
            }
            // Starting from configuration needs at least one placed monster.
            if (keyCode == -6) {
                this.showUnconfiguredMsg = false;
                if (this.collectOwnedMonsters()) {
                    // Integer division by 5 is 0 only for stages 0 to 4. In those stages, with the
                    // tutorial enabled, SlotConfig is shown before battle.
                    if (GameConfig.tutorialEnabled && Integer.parseInt(MainMID.config.get("gk_curr")[0]) / 5 == 0) {
                        final SlotConfig slotConfig = new SlotConfig(this.mothershipClass, this.ownedMonsters);
                        ScreenManager.show(Audio.musicPlayer, slotConfig, this.graphics, this.canvas, true);
                    }
                    else {
                        DrawUtil.startBattle(this.graphics, this.canvas, this.mothershipClass, this.ownedMonsters);
                    }
                }
                else {
                    this.showUnconfiguredMsg = true;
                }
            }
            // Class selector: LEFT and RIGHT move between classes 1 and 3 without wrapping, and
            // DOWN moves focus into the slot list.
            if (this.subState == 0) {
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    this.showUnconfiguredMsg = false;
                    // Decrementing from 1 gives 0, which is put back to 1, so LEFT at the first
                    // class only rebuilds the slots and clears the counts.
                    --this.mothershipClass;
                    if (this.mothershipClass <= 0) {
                        this.mothershipClass = 1;
                    }
                    // Class 3 has a tenth slot, so visibleRows becomes 5 and the list max index
                    // becomes 9. The slot table is rebuilt for the new class.
                    if (this.mothershipClass == 3) {
                        this.scrollTop = 0;
                        this.visibleRows = 5;
                        this.loadSlots();
                    }
                    else {
                        this.scrollTop = 0;
                        this.visibleRows = 4;
                        this.loadSlots();
                    }
                    // Counts are cleared before the budget is recomputed, so the new class starts
                    // with its full seat capacity and nothing deducted.
                    for (int i = 0; i < this.ownedCounts.length; ++i) {
                        this.ownedCounts[i] = 0;
                    }
                    this.coins = this.calcAvailableCoins(this.mothershipClass, this.levelIndex);
                    this.clearCounts();
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
                    this.showUnconfiguredMsg = false;
                    ++this.mothershipClass;
                    if (this.mothershipClass > 3) {
                        this.mothershipClass = 3;
                    }
                    if (this.mothershipClass == 3) {
                        this.scrollTop = 0;
                        this.visibleRows = 5;
                        this.loadSlots();
                    }
                    else {
                        this.scrollTop = 0;
                        this.visibleRows = 4;
                        this.loadSlots();
                    }
                    for (int j = 0; j < this.ownedCounts.length; ++j) {
                        this.ownedCounts[j] = 0;
                    }
                    this.coins = this.calcAvailableCoins(this.mothershipClass, this.levelIndex);
                    this.clearCounts();
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    this.showUnconfiguredMsg = false;
                    ++this.subState;
                }
            }
            else if (this.subState == 1) {
                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    this.showUnconfiguredMsg = false;
                    // Moving down is capped at visibleRows + 4, the last slot. When selectedSlot
                    // goes past the window, the window slides so that the selection is its bottom
                    // row. Example: selection 4 to 5 gives firstVisibleSlot 1, lastVisibleSlot 5
                    // and scrollTop 1.
                    ++this.selectedSlot;
                    if (this.selectedSlot > this.visibleRows + 5 - 1) {
                        this.selectedSlot = this.visibleRows + 5 - 1;
                    }
                    if (this.selectedSlot > this.lastVisibleSlot) {
                        this.firstVisibleSlot = this.selectedSlot - 4;
                        this.lastVisibleSlot = this.firstVisibleSlot + 4;
                        this.scrollTop = this.firstVisibleSlot;
                    }
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                    this.showUnconfiguredMsg = false;
                    // Moving up from slot 0 stays on 0 and hands focus back to the class selector.
                    // Above the window, the selection becomes the window's top row.
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 0;
                        this.subState = 0;
                    }
                    if (this.selectedSlot < this.firstVisibleSlot) {
                        this.firstVisibleSlot = this.selectedSlot;
                        this.lastVisibleSlot = this.firstVisibleSlot + 4;
                        this.scrollTop = this.selectedSlot;
                    }
                }
                // LEFT removes one monster of the selected type and refunds its cost. It needs an
                // unlocked slot and a count above zero, and on class 3 the ship must be activated.
                if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                    this.showUnconfiguredMsg = false;
                    if (this.slotMonsters[this.selectedSlot] >= 0 && this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2] > 0 && (this.mothershipClass != 3 || this.mjUnlocked)) {
                        String[] upgradeFlag = MainMID.config.get("g" + this.slotMonsters[this.selectedSlot] / 2 + "_g");
                        int cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot]];
                        // The flag "g<type>_g" is read as upgraded only when it has exactly two
                        // parts and the first is "1". Then the cost at id + 1 applies. Add and
                        // remove use the same rule, so each refund matches what was paid.
                        if (upgradeFlag != null && upgradeFlag.length == 2 && upgradeFlag[0].equals("1")) {
                            cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot] + 1];
                        }
                        --this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2];
                        this.coins += cost;
                    }
                }
                // RIGHT adds one monster of the selected type. Locked slots and an unactivated
                // class 3 are ignored.
                if (this.slotMonsters[this.selectedSlot] >= 0 && this.canvas.getGameAction(keyCode) == Canvas.RIGHT && (this.mothershipClass != 3 || this.mjUnlocked)) {
                    this.showUnconfiguredMsg = false;
                    // At most six different types may be placed, matching the six rows of
                    // ownedMonsters.
                    if (this.hasSlotRoom(this.slotMonsters[this.selectedSlot] / 2)) {
                        String[] upgradeFlag = MainMID.config.get("g" + this.slotMonsters[this.selectedSlot] / 2 + "_g");
                        int cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot]];
                        if (upgradeFlag != null && upgradeFlag.length == 2 && upgradeFlag[0].equals("1")) {
                            cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot] + 1];
                        }
                        // The add is refused when the cost would push the budget below zero.
                        // Example: budget 30 and cost 40 leave nothing changed.
                        if (this.coins - cost >= 0) {
                            ++this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2];
                            this.coins -= cost;
                        }
                    }
                }
            }
        }
        else if (this.state == 2) {
            // Shop list: -7 goes back to the menu, UP and DOWN move the cursor within
            // shopItemCount, and FIRE or -6 tries to buy.
            if (this.purchaseStage == -1) {
                if (keyCode == -7) {
                    this.showDescription = true;
                    this.state = 0;
                    this.menuIndex = 0;
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                    this.showDescription = true;
                    this.insufficientFunds = false;
                    this.purchasedItem = -1;
                    // shopItemCount is at least 1, because item 9 is always listed, so the cap at
                    // count - 1 never gives a negative cursor.
                    ++this.shopCursor;
                    if (this.shopCursor > this.shopItemCount - 1) {
                        this.shopCursor = this.shopItemCount - 1;
                    }
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                    this.showDescription = true;
                    this.insufficientFunds = false;
                    this.purchasedItem = -1;
                    --this.shopCursor;
                    if (this.shopCursor < 0) {
                        this.shopCursor = 0;
                    }
                }
                if (this.canvas.getGameAction(keyCode) == Canvas.FIRE || keyCode == -6) {
                    this.showDescription = false;
                    this.insufficientFunds = false;
                    // The price is checked against the two saved balances added together.
                    // purchaseItem later decides which balance pays.
                    int totalMoney = Integer.parseInt(MainMID.config.get("money")[0]) + Integer.parseInt(MainMID.config.get("b_money")[0]);
                    if (Integer.parseInt(this.prices[this.shopItemIndices[this.shopCursor]]) > totalMoney) {
                        this.insufficientFunds = true;
                    }
                    else {
                        this.purchasedItem = this.shopItemIndices[this.shopCursor];
                        this.purchaseItem(this.shopItemIndices[this.shopCursor]);
                    }
                }
                // Key 5 opens the SMS top-up text only after a failed buy, because the funds
                // message tells the player to press 5.
                if (keyCode == Canvas.KEY_NUM5 && this.insufficientFunds) {
                    this.purchaseStage = 0;
                    this.needsInit = false;
                }
            }
            else if (this.purchaseStage == 0) {
                // At the SMS offer, -7 returns to the list and -6 moves to stage 1, creates the
                // sender once and starts the send. render then waits for smsStage.
                if (keyCode == -7) {
                    this.purchaseStage = -1;
                    this.insufficientFunds = false;
                }
                else if (keyCode == -6) {
                    this.purchaseStage = 1;
                    if (this.smsSender == null) {
                        this.smsSender = new SmsSender(this.canvas.nextScreen);
                    }
                    this.sendSms();
                }
            }
            else if (this.purchaseStage == 4) {
                if (keyCode == -6) {
                    this.insufficientFunds = false;
                    this.purchaseStage = -1;
                }
            }
            else if (this.purchaseStage == 9 && keyCode == -6) {
                this.purchaseStage = -1;
                this.insufficientFunds = false;
            }
        }
        // Direction keys are stored after handling and the repeat timer is restarted, so the first
        // automatic repeat comes 250 ms after the press.
        if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
            this.heldKeys[0] = keyCode;
            this.lastInputTime = System.currentTimeMillis();
        }
        if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
            this.heldKeys[1] = keyCode;
            this.lastInputTime = System.currentTimeMillis();
        }
        if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
            this.heldKeys[2] = keyCode;
            this.lastInputTime = System.currentTimeMillis();
        }
        if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
            this.heldKeys[3] = keyCode;
            this.lastInputTime = System.currentTimeMillis();
        }
    }
    
    // Repeats the actions of direction keys that are still held down.
    private void repeatHeldKeys() {
        // Repeats only the slot-list moves and count changes, and the shop cursor moves. The main
        // menu and class selector respond to single presses only. The rules match onKeyPressed,
        // including the caps and the budget check.
        for (int i = 0; i < this.heldKeys.length; ++i) {
            final int keyCode;
            if ((keyCode = this.heldKeys[i]) != 0) {
                if (this.state == 1) {
                    if (this.subState == 1) {
                        if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                            this.showUnconfiguredMsg = false;
                            ++this.selectedSlot;
                            if (this.selectedSlot > this.visibleRows + 5 - 1) {
                                this.selectedSlot = this.visibleRows + 5 - 1;
                            }
                            if (this.selectedSlot > this.lastVisibleSlot) {
                                this.firstVisibleSlot = this.selectedSlot - 4;
                                this.lastVisibleSlot = this.firstVisibleSlot + 4;
                                this.scrollTop = this.firstVisibleSlot;
                            }
                        }
                        if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                            this.showUnconfiguredMsg = false;
                            --this.selectedSlot;
                            if (this.selectedSlot < 0) {
                                this.selectedSlot = 0;
                                this.subState = 0;
                            }
                            if (this.selectedSlot < this.firstVisibleSlot) {
                                this.firstVisibleSlot = this.selectedSlot;
                                this.lastVisibleSlot = this.firstVisibleSlot + 4;
                                this.scrollTop = this.selectedSlot;
                            }
                        }
                        if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
                            this.showUnconfiguredMsg = false;
                            if (this.slotMonsters[this.selectedSlot] >= 0 && this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2] > 0 && (this.mothershipClass != 3 || this.mjUnlocked)) {
                                String[] upgradeFlag = MainMID.config.get("g" + this.slotMonsters[this.selectedSlot] / 2 + "_g");
                                int cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot]];
                                if (upgradeFlag != null && upgradeFlag.length == 2 && upgradeFlag[0].equals("1")) {
                                    cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot] + 1];
                                }
                                --this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2];
                                this.coins += cost;
                            }
                        }
                        if (this.slotMonsters[this.selectedSlot] >= 0 && this.canvas.getGameAction(keyCode) == Canvas.RIGHT && (this.mothershipClass != 3 || this.mjUnlocked)) {
                            this.showUnconfiguredMsg = false;
                            if (this.hasSlotRoom(this.slotMonsters[this.selectedSlot] / 2)) {
                                String[] upgradeFlag = MainMID.config.get("g" + this.slotMonsters[this.selectedSlot] / 2 + "_g");
                                int cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot]];
                                if (upgradeFlag != null && upgradeFlag.length == 2 && upgradeFlag[0].equals("1")) {
                                    cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot] + 1];
                                }
                                if (this.coins - cost >= 0) {
                                    ++this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2];
                                    this.coins -= cost;
                                }
                            }
                        }
                    }
                }
                else if (this.state == 2) {
                    // Unlike a single press, a repeated shop move leaves showDescription as it is.
                    if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
                        this.insufficientFunds = false;
                        this.purchasedItem = -1;
                        ++this.shopCursor;
                        if (this.shopCursor > this.shopItemCount - 1) {
                            this.shopCursor = this.shopItemCount - 1;
                        }
                    }
                    if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
                        this.insufficientFunds = false;
                        this.purchasedItem = -1;
                        --this.shopCursor;
                        if (this.shopCursor < 0) {
                            this.shopCursor = 0;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Clearing a slot stops repeatHeldKeys from acting on that direction.
     */
    public final void onKeyReleased(final int keyCode) {
        if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
            this.heldKeys[0] = 0;
        }
        if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
            this.heldKeys[1] = 0;
        }
        if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
            this.heldKeys[2] = 0;
        }
        if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
            this.heldKeys[3] = 0;
        }
    }
    
    /**
     * Empty: held-key repeat and SMS result polling both run inside render.
     */
    @Override
    public final void update() {
    }
    
    /**
     * Touch version of onKeyPressed. regionsAt gives the numbers of the touched rectangles from
     * buttonRects: 0 up, 1 down, 2 left, 3 right, 5 select, 7 back, 8 start battle, 9 confirm or
     * buy, 10 cancel. Each number triggers the same change as its key.
     */
    @Override
    public final void onPointerPressed(final int x, final int y) {
        // A touch inside overlapping rectangles can match several numbers, and each matching
        // branch below runs in the same call.
        final int[] regions = this.regionsAt(x, y);
        if (this.state == 0) {
            if (BaseScreen.containsValue(regions, 1)) {
                this.showUnconfiguredMsg = false;
                ++this.menuIndex;
                if (this.menuIndex > 4) {
                    this.menuIndex = 0;
                }
            }
            if (BaseScreen.containsValue(regions, 0)) {
                this.showUnconfiguredMsg = false;
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = 4;
                }
            }
            if (BaseScreen.containsValue(regions, 5)) {
                if (this.menuIndex == 0) {
                    this.state = 1;
                    this.coins = this.calcAvailableCoins(this.mothershipClass, this.levelIndex);
                }
                else if (this.menuIndex == 1) {
                    DrawUtil.openDatabase(this.graphics, this.canvas);
                }
                else if (this.menuIndex == 2) {
                    this.state = 2;
                    this.purchasedItem = -1;
                    this.insufficientFunds = false;
                }
                else if (this.menuIndex == 3) {
                    if (this.collectOwnedMonsters()) {
                        DrawUtil.startBattle(this.graphics, this.canvas, this.mothershipClass, this.ownedMonsters);
                    }
                    else {
                        this.showUnconfiguredMsg = true;
                    }
                }
                else if (this.menuIndex == 4) {
                    DrawUtil.backToMenu(this.graphics, this.canvas);
                }
            }
        }
        else if (this.state == 1) {
            if (BaseScreen.containsValue(regions, 7)) {
                this.state = 0;
                this.menuIndex = 0;
                this.selectedSlot = 0;
                this.firstVisibleSlot = 0;
                this.lastVisibleSlot = this.firstVisibleSlot + 4;
                this.scrollTop = 0;
            }
            // Region 8 follows the same start rules as key -6, including the SlotConfig path for
            // stages 0 to 4.
            if (BaseScreen.containsValue(regions, 8)) {
                this.showUnconfiguredMsg = false;
                if (this.collectOwnedMonsters()) {
                    if (GameConfig.tutorialEnabled && Integer.parseInt(MainMID.config.get("gk_curr")[0]) / 5 == 0) {
                        final SlotConfig slotConfig = new SlotConfig(this.mothershipClass, this.ownedMonsters);
                        ScreenManager.show(Audio.musicPlayer, slotConfig, this.graphics, this.canvas, true);
                    }
                    else {
                        DrawUtil.startBattle(this.graphics, this.canvas, this.mothershipClass, this.ownedMonsters);
                    }
                }
                else {
                    this.showUnconfiguredMsg = true;
                }
            }
            if (this.subState == 0) {
                if (BaseScreen.containsValue(regions, 2)) {
                    this.showUnconfiguredMsg = false;
                    --this.mothershipClass;
                    if (this.mothershipClass <= 0) {
                        this.mothershipClass = 1;
                    }
                    if (this.mothershipClass == 3) {
                        this.scrollTop = 0;
                        this.visibleRows = 5;
                        this.loadSlots();
                    }
                    else {
                        this.scrollTop = 0;
                        this.visibleRows = 4;
                        this.loadSlots();
                    }
                    for (int i = 0; i < this.ownedCounts.length; ++i) {
                        this.ownedCounts[i] = 0;
                    }
                    this.coins = this.calcAvailableCoins(this.mothershipClass, this.levelIndex);
                    this.clearCounts();
                }
                if (BaseScreen.containsValue(regions, 3)) {
                    this.showUnconfiguredMsg = false;
                    ++this.mothershipClass;
                    if (this.mothershipClass > 3) {
                        this.mothershipClass = 3;
                    }
                    if (this.mothershipClass == 3) {
                        this.scrollTop = 0;
                        this.visibleRows = 5;
                        this.loadSlots();
                    }
                    else {
                        this.scrollTop = 0;
                        this.visibleRows = 4;
                        this.loadSlots();
                    }
                    for (int j = 0; j < this.ownedCounts.length; ++j) {
                        this.ownedCounts[j] = 0;
                    }
                    this.coins = this.calcAvailableCoins(this.mothershipClass, this.levelIndex);
                    this.clearCounts();
                }
                if (BaseScreen.containsValue(regions, 1)) {
                    this.showUnconfiguredMsg = false;
                    ++this.subState;
                }
            }
            else if (this.subState == 1) {
                if (BaseScreen.containsValue(regions, 1)) {
                    this.showUnconfiguredMsg = false;
                    ++this.selectedSlot;
                    if (this.selectedSlot > this.visibleRows + 5 - 1) {
                        this.selectedSlot = this.visibleRows + 5 - 1;
                    }
                    if (this.selectedSlot > this.lastVisibleSlot) {
                        this.firstVisibleSlot = this.selectedSlot - 4;
                        this.lastVisibleSlot = this.firstVisibleSlot + 4;
                        this.scrollTop = this.firstVisibleSlot;
                    }
                }
                if (BaseScreen.containsValue(regions, 0)) {
                    this.showUnconfiguredMsg = false;
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 0;
                        this.subState = 0;
                    }
                    if (this.selectedSlot < this.firstVisibleSlot) {
                        this.firstVisibleSlot = this.selectedSlot;
                        this.lastVisibleSlot = this.firstVisibleSlot + 4;
                        this.scrollTop = this.selectedSlot;
                    }
                }
                if (BaseScreen.containsValue(regions, 2)) {
                    this.showUnconfiguredMsg = false;
                    if (this.slotMonsters[this.selectedSlot] >= 0 && this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2] > 0 && (this.mothershipClass != 3 || this.mjUnlocked)) {
                        String[] upgradeFlag = MainMID.config.get("g" + this.slotMonsters[this.selectedSlot] / 2 + "_g");
                        int cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot]];
                        if (upgradeFlag != null && upgradeFlag.length == 2 && upgradeFlag[0].equals("1")) {
                            cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot] + 1];
                        }
                        --this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2];
                        this.coins += cost;
                    }
                }
                if (this.slotMonsters[this.selectedSlot] >= 0 && BaseScreen.containsValue(regions, 3) && (this.mothershipClass != 3 || this.mjUnlocked)) {
                    this.showUnconfiguredMsg = false;
                    if (this.hasSlotRoom(this.slotMonsters[this.selectedSlot] / 2)) {
                        String[] upgradeFlag = MainMID.config.get("g" + this.slotMonsters[this.selectedSlot] / 2 + "_g");
                        int cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot]];
                        if (upgradeFlag != null && upgradeFlag.length == 2 && upgradeFlag[0].equals("1")) {
                            cost = GameConfig.monsterCosts[this.slotMonsters[this.selectedSlot] + 1];
                        }
                        if (this.coins - cost >= 0) {
                            ++this.ownedCounts[this.slotMonsters[this.selectedSlot] / 2];
                            this.coins -= cost;
                        }
                    }
                }
            }
        }
        else if (this.state == 2) {
            if (this.purchaseStage == -1) {
                if (BaseScreen.containsValue(regions, 7)) {
                    this.showDescription = true;
                    this.state = 0;
                    this.menuIndex = 0;
                }
                if (BaseScreen.containsValue(regions, 1)) {
                    this.showDescription = true;
                    this.insufficientFunds = false;
                    this.purchasedItem = -1;
                    ++this.shopCursor;
                    if (this.shopCursor > this.shopItemCount - 1) {
                        this.shopCursor = this.shopItemCount - 1;
                    }
                }
                if (BaseScreen.containsValue(regions, 0)) {
                    this.showDescription = true;
                    this.insufficientFunds = false;
                    this.purchasedItem = -1;
                    --this.shopCursor;
                    if (this.shopCursor < 0) {
                        this.shopCursor = 0;
                    }
                }
                // Region 9 buys the item under the cursor, checking the combined balance against
                // its price.
                if (BaseScreen.containsValue(regions, 9)) {
                    this.showDescription = false;
                    this.insufficientFunds = false;
                    int totalMoney = Integer.parseInt(MainMID.config.get("money")[0]) + Integer.parseInt(MainMID.config.get("b_money")[0]);
                    if (Integer.parseInt(this.prices[this.shopItemIndices[this.shopCursor]]) > totalMoney) {
                        this.insufficientFunds = true;
                    }
                    else {
                        this.purchasedItem = this.shopItemIndices[this.shopCursor];
                        this.purchaseItem(this.shopItemIndices[this.shopCursor]);
                    }
                }
                // Region 5 opens the SMS offer, but only after a buy has failed for lack of funds.
                if (BaseScreen.containsValue(regions, 5) && this.insufficientFunds) {
                    this.purchaseStage = 0;
                }
            }
            else if (this.purchaseStage == 0) {
                // On the SMS offer page, region 10 cancels and region 9 confirms. Confirming
                // creates the sender once and starts sending.
                if (BaseScreen.containsValue(regions, 10)) {
                    this.purchaseStage = -1;
                    this.insufficientFunds = false;
                }
                else if (BaseScreen.containsValue(regions, 9)) {
                    this.purchaseStage = 1;
                    if (this.smsSender == null) {
                        this.smsSender = new SmsSender(this.canvas.nextScreen);
                    }
                    this.sendSms();
                }
            }
            else if (this.purchaseStage == 4) {
                if (BaseScreen.containsValue(regions, 9)) {
                    this.insufficientFunds = false;
                    this.purchaseStage = -1;
                }
            }
            else if (this.purchaseStage == 9 && BaseScreen.containsValue(regions, 9)) {
                this.purchaseStage = -1;
                this.insufficientFunds = false;
            }
        }
        // A touch on a direction region restarts the repeat timer, just as a direction key press
        // does.
        if (BaseScreen.containsValue(regions, 0)) {
            this.heldKeyFlags[0] = 1;
            this.lastInputTime = System.currentTimeMillis();
        }
        if (BaseScreen.containsValue(regions, 1)) {
            this.heldKeyFlags[0] = 1;
            this.lastInputTime = System.currentTimeMillis();
        }
        if (BaseScreen.containsValue(regions, 2)) {
            this.heldKeyFlags[0] = 1;
            this.lastInputTime = System.currentTimeMillis();
        }
        if (BaseScreen.containsValue(regions, 3)) {
            this.heldKeyFlags[0] = 1;
            this.lastInputTime = System.currentTimeMillis();
        }
    }
    
    @Override
    public final void onPointerReleased(final int x, final int y) {
    }
    
    /**
     * Paints one frame for the current state and sub-page. It also steps the SMS flow from stage 1
     * to 4 or 9, and runs the held-key repeat when 250 ms have passed since the last input or
     * repeat.
     */
    @Override
    public final void render() {
        // Clears the whole screen to black first, so that nothing from the previous page remains
        // under partly transparent images.
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.state == 0) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.drawImage(this.getImage("pz_d.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
            // 160 / 5 = 32, so row i is centred at x = 22 + 98 / 2 = 71 and y = 15 + 32 * i + 16.
            final int rowHeight = this.listBounds[3] / 5;
            this.graphics.drawImage(this.getImage("u_l1.png"), GameConfig.screenWidth - this.topRightIconPos[0] - this.getImage("u_l1.png").getWidth(), this.topRightIconPos[1], Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.getImage("pz_wz.png"), this.bottomLeftIconPos[0], this.bottomLeftIconPos[1], Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.getImage("bs.png"), this.bottomLeftIconPos[0], this.bottomLeftIconPos[1] - this.getImage("bs.png").getHeight() + 14, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < 5; ++i) {
                this.graphics.drawImage(this.getImage("m_1.png"), this.listBounds[0] + this.listBounds[2] / 2, this.listBounds[1] + i * rowHeight + rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                // Rows other than the selected one use the image whose name ends in "1". The
                // selected row uses the plain name.
                if (this.menuIndex != i) {
                    this.graphics.drawImage(this.getImage("wz_p" + (i + 1) + "1.png"), this.listBounds[0] + this.listBounds[2] / 2, this.listBounds[1] + i * rowHeight + rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                else {
                    this.graphics.drawImage(this.getImage("wz_p" + (i + 1) + ".png"), this.listBounds[0] + this.listBounds[2] / 2, this.listBounds[1] + i * rowHeight + rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            this.graphics.setFont(this.font);
            this.graphics.setColor(16777215);
            // Menu rows 0 to 3 show wrapped intro text, and row 4 shows none. On row 3 a failed
            // battle start shows the not-configured line instead.
            if (this.menuIndex < 4) {
                if (this.menuIndex == 3) {
                    // Characters per line is the box width over the glyph width. Example:
                    // charWidth 12 gives 182 / 12 = 15.
                    final int charsPerLine = this.textBounds[2] / this.charWidth;
                    if (this.showUnconfiguredMsg) {
                        this.graphics.drawString("尚未对母舰进行配置", this.textBounds[0] + (this.textBounds[2] - this.charWidth * charsPerLine) / 2, this.textBounds[1] + (this.textBounds[3] - this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        int lineCount;
                        // Rounds the line count up. A 20-character text with 15 per line gives 1,
                        // then 15 < 20 raises it to 2 lines: characters 0 to 14 and then 15 to the
                        // end.
                        if ((lineCount = this.introTexts[this.menuIndex].length() / charsPerLine) * charsPerLine < this.introTexts[this.menuIndex].length()) {
                            ++lineCount;
                        }
                        final String[] lines = new String[lineCount];
                        for (int j = 0; j < lines.length; ++j) {
                            if (j == lines.length - 1) {
                                lines[j] = this.introTexts[this.menuIndex].substring(j * charsPerLine);
                            }
                            else {
                                lines[j] = this.introTexts[this.menuIndex].substring(j * charsPerLine, (j + 1) * charsPerLine);
                            }
                        }
                        for (int k = 0; k < lines.length; ++k) {
                            // Centres the whole block in the 60-pixel box height. Example: two
                            // lines of a 12-pixel font start at 238 + (60 - 24) / 2 = 256.
                            this.graphics.drawString(lines[k], this.textBounds[0] + (this.textBounds[2] - this.charWidth * charsPerLine) / 2, this.textBounds[1] + (this.textBounds[3] - this.font.getHeight() * lines.length) / 2 + this.font.getHeight() * k, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                else {
                    // The same wrap and centring as row 3, used for rows 0 to 2.
                    final int charsPerLine = this.textBounds[2] / this.charWidth;
                    int lineCount;
                    if ((lineCount = this.introTexts[this.menuIndex].length() / charsPerLine) * charsPerLine < this.introTexts[this.menuIndex].length()) {
                        ++lineCount;
                    }
                    final String[] lines = new String[lineCount];
                    for (int l = 0; l < lines.length; ++l) {
                        if (l == lines.length - 1) {
                            lines[l] = this.introTexts[this.menuIndex].substring(l * charsPerLine);
                        }
                        else {
                            lines[l] = this.introTexts[this.menuIndex].substring(l * charsPerLine, (l + 1) * charsPerLine);
                        }
                    }
                    for (int line = 0; line < lines.length; ++line) {
                        this.graphics.drawString(lines[line], this.textBounds[0] + (this.textBounds[2] - this.charWidth * charsPerLine) / 2, this.textBounds[1] + (this.textBounds[3] - this.font.getHeight() * lines.length) / 2 + this.font.getHeight() * line, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            this.graphics.drawImage(this.getImage("anjian1.png"), 10, 300, Graphics.BOTTOM | Graphics.LEFT);
            this.graphics.drawImage(this.getImage("anjian2.png"), 150, 285, Graphics.BOTTOM | Graphics.LEFT);
            // The rectangles are built and registered only once, on the first menu paint, and stay
            // in use for every page afterwards.
            if (this.buttonRects == null) {
                this.buttonRects = new int[11][4];
                this.buttonRects[0] = new int[] { 26, 212, 44, 40 };
                this.buttonRects[1] = new int[] { 37, 290, 40, 23 };
                this.buttonRects[2] = new int[] { 2, 255, 26, 34 };
                this.buttonRects[3] = new int[] { 65, 260, 35, 23 };
                this.buttonRects[4] = new int[] { 78, 247, 14, 19 };
                this.buttonRects[5] = new int[] { 157, 257, 40, 39 };
                this.buttonRects[6] = new int[] { 206, 260, 38, 39 };
                this.buttonRects[7] = new int[] { 192, 290, 55, 50 };
                this.buttonRects[8] = new int[] { 0, 310, 30, 50 };
                this.buttonRects[9] = new int[] { 0, 310, 30, 38 };
                this.buttonRects[10] = new int[] { 190, 305, 52, 18 };
                this.addRegions(this.buttonRects);
            }
        }
        // The configuration page is drawn entirely by paintConfigScreen.
        if (this.state == 1) {
            this.paintConfigScreen();
        }
        if (this.state == 2) {
            // Stage -1 draws the item list. Every other stage gets a black screen and the SMS text
            // for that stage.
            if (this.purchaseStage == -1) {
                System.out.println("22222222222222222222222222222222");
                this.paintShopScreen();
            }
            else {
                this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                switch (this.purchaseStage) {
                    case 0: {
                        // Stage 0 shows the scrolling SMS offer with the confirm and back images
                        // drawn under it.
                        this.paintScrollingText("购买金币共需2元，需发送1条付费短信（不含通信费）。如遇产品使用问题，请咨询：4001234567 。信息费2元/条，继续点播开始享受服务，返回则不扣费。");
                        break;
                    }
                    case 1: {
                        // Stage 1 draws nothing and polls smsStage. On success it adds 5000 to
                        // "money", saves, and moves to 4. On failure it moves to 9. Any other
                        // value keeps waiting.
                        if (this.smsStage == 1) {
                            this.purchaseStage = 4;
                            this.smsStage = 0;
                            MainMID.config.set("money", String.valueOf(Integer.parseInt(MainMID.config.get("money")[0]) + 5000));
                            MainMID.config.save();
                            break;
                        }
                        if (this.smsStage == 2) {
                            this.purchaseStage = 9;
                            break;
                        }
                        break;
                    }
                    // Stages 4 to 7 all show the success text with the confirm image. The key
                    // handlers only leave from 4.
                    case 4:
                    case 5:
                    case 6:
                    case 7: {
                        this.paintScrollingText("获取游戏金币成功．．．");
                        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        this.graphics.drawImage(this.getImage("an_3.png"), 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    }
                    // Stages 9 to 12 all show the failure text. The key handlers only leave from
                    // 9.
                    case 9:
                    case 10:
                    case 11:
                    case 12: {
                        this.paintScrollingText("获取游戏金币失败．．．");
                        break;
                    }
                }
            }
        }
        // Comparing against lastInputTime makes held keys repeat about four times a second,
        // whatever the frame rate. The time is reset before repeating, so the next repeat again
        // waits 250 ms.
        if (System.currentTimeMillis() - this.lastInputTime > 250L) {
            this.lastInputTime = System.currentTimeMillis();
            this.repeatHeldKeys();
        }
    }
    
    /**
     * Rebuilds the list of shop item numbers and puts the cursor back on the first row. It lists
     * upgrades for monsters of the current stage that aren't upgraded yet, then the seat item,
     * then ship activation while it is locked, then the last item while "fys" is 6.
     */
    private void loadShopItems() {
        this.shopCursor = 0;
        for (int i = 0; i < this.shopItemIndices.length; ++i) {
            this.shopItemIndices[i] = -1;
        }
        // Uses "gk_curr" from config, so the list follows the saved stage.
        final int level = Integer.parseInt(MainMID.config.get("gk_curr")[0]);
        final String[] monsterIds = DrawUtil.split(GameConfig.levelMonsters[level], ",");
        int count = 0;
        for (int j = 0; j < monsterIds.length; ++j) {
            // Monster ids are halved to give the type. Only types whose "g<type>_g" value is 0 are
            // offered. Example: stage ids "0,4,8" with type 2 already upgraded list items 0 and 4.
            if (Integer.parseInt(MainMID.config.get("g" + Integer.parseInt(monsterIds[j]) / 2 + "_g")[0]) == 0) {
                this.shopItemIndices[count] = Integer.parseInt(monsterIds[j]) / 2;
                ++count;
            }
        }
        // The seat item is always added, so shopItemCount is never below 1.
        this.shopItemIndices[count] = 9;
        ++count;
        // Ship activation is offered only while "mj_m_jh" is 0. purchaseItem sets it to 1, which
        // removes the item on the next rebuild.
        if (Integer.parseInt(MainMID.config.get("mj_m_jh")[0]) == 0) {
            this.shopItemIndices[count] = 10;
            ++count;
        }
        // Offered only while "fys" equals 6. purchaseItem sets it to 12, so it can be bought once.
        if (Integer.parseInt(MainMID.config.get("fys")[0]) == 6) {
            this.shopItemIndices[count] = 11;
            ++count;
        }
        this.shopItemCount = count;
    }
    
    /**
     * Rebuilds slotMonsters from the current stage's monster list and the class. The stage's
     * monsters come first, followed by the rest of GameConfig.allMonsters negated as locked. Class
     * 3 also adds id 18 after the stage's monsters.
     */
    private void loadSlots() {
        this.slotMonsters = null;
        final String[] monsterIds = DrawUtil.split(GameConfig.levelMonsters[this.currentLevel], ",");
        // Class 3 uses 10 slots. Every slot, the id-18 slot included, is negated unless "mj_m_jh"
        // is something other than "0".
        if (this.mothershipClass == 3) {
            this.slotMonsters = new int[10];
            // Refreshes mjUnlocked from config each time, so an activation bought in the shop
            // unlocks class 3 on the next paint.
            this.mjUnlocked = !MainMID.config.get("mj_m_jh")[0].equals("0");
            for (int i = 0; i < monsterIds.length; ++i) {
                if (this.mjUnlocked) {
                    this.slotMonsters[i] = Integer.parseInt(monsterIds[i]);
                }
                else {
                    this.slotMonsters[i] = -Integer.parseInt(monsterIds[i]);
                }
            }
            if (this.mjUnlocked) {
                this.slotMonsters[monsterIds.length] = 18;
            }
            else {
                this.slotMonsters[monsterIds.length] = -18;
            }
            // Fills the remaining slots from allMonsters at the same index, shifted one place
            // along to leave room for the id-18 slot, and always negated.
            for (int j = monsterIds.length; j < GameConfig.allMonsters.length; ++j) {
                this.slotMonsters[j + 1] = -GameConfig.allMonsters[j];
            }
        }
        else {
            // Classes 1 and 2 use 9 slots. Stage monsters are unlocked and the rest of allMonsters
            // fills the other slots as locked.
            this.slotMonsters = new int[9];
            for (int k = 0; k < monsterIds.length; ++k) {
                this.slotMonsters[k] = Integer.parseInt(monsterIds[k]);
            }
            for (int l = monsterIds.length; l < GameConfig.allMonsters.length; ++l) {
                this.slotMonsters[l] = -GameConfig.allMonsters[l];
            }
        }
    }
    
    /**
     * Puts the count of every monster type back to zero.
     */
    private void clearCounts() {
        for (int i = 0; i < this.ownedCounts.length; ++i) {
            this.ownedCounts[i] = 0;
        }
    }
    
    /**
     * Turns ownedCounts into the {id, count} rows passed to battle. It returns true when at least
     * one type has a count.
     */
    private boolean collectOwnedMonsters() {
        boolean found = false;
        // Every row is reset first, so rows beyond the filled ones read {-1, 0} and not values
        // from an earlier call.
        for (int i = 0; i < this.ownedMonsters.length; ++i) {
            this.ownedMonsters[i][0] = -1;
            this.ownedMonsters[i][1] = 0;
        }
        int count = 0;
        for (int j = 0; j < this.ownedCounts.length; ++j) {
            if (this.ownedCounts[j] > 0) {
                // The id is the type times 2, plus 1 when "g<type>_g" starts with "1". Example:
                // type 3 upgraded gives id 7.
                this.ownedMonsters[count][0] = j << 1;
                if (MainMID.config.get("g" + j + "_g")[0].equals("1")) {
                    this.ownedMonsters[count][0] = (j << 1) + 1;
                }
                this.ownedMonsters[count][1] = this.ownedCounts[j];
                found = true;
                ++count;
                // Stops after six filled rows, the size of ownedMonsters. hasSlotRoom keeps more
                // than six types from being placed.
                if (count > this.ownedMonsters.length - 1) {
                    break;
                }
            }
        }
        return found;
    }
    
    /**
     * Reports whether the given type may be added without going over six distinct types.
     */
    private boolean hasSlotRoom(final int monsterType) {
        boolean hasRoom = false;
        int usedTypes = 0;
        // Checks types 0 to 9 for class 3 and 0 to 8 otherwise, and leaves the type being added
        // out of the count.
        for (int i = 0; i < ((this.mothershipClass == 3) ? 10 : 9); ++i) {
            if (this.ownedCounts[i] > 0 && monsterType != i) {
                ++usedTypes;
            }
        }
        // Example: if six types are placed including this one, five others are counted and adding
        // is allowed. If six other types are placed, it is refused.
        if (usedTypes < 6) {
            hasRoom = true;
        }
        return hasRoom;
    }
    
    /**
     * Budget left for a class and level: the bought extra seats in "mj_zc_m" plus that class's
     * capacity at the level, minus the cost times the count of every placed type found through the
     * slot list. An unknown class adds no capacity.
     */
    private int calcAvailableCoins(final int shipClass, final int level) {
        // Each seat item bought in the shop adds 25 to "mj_zc_m", which raises this budget for
        // every class.
        int available = Integer.parseInt(MainMID.config.get("mj_zc_m")[0]);
        if (shipClass == 1) {
            available += GameConfig.seatCapacity1[level];
        }
        else if (shipClass == 2) {
            available += GameConfig.seatCapacity2[level];
        }
        else if (shipClass == 3) {
            available += GameConfig.seatCapacity3[level];
        }
        // During construction slotMonsters is still null, so the deductions are skipped and the
        // full budget is returned.
        if (this.ownedCounts != null && this.slotMonsters != null) {
            for (int i = 0; i < this.slotMonsters.length; ++i) {
                // Takes the absolute id, so locked negative slots still map to their type.
                // Example: id -8 is type 4.
                final int type = Math.abs(this.slotMonsters[i]) / 2;
                if (this.ownedCounts[type] > 0) {
                    // Upgraded types deduct the cost at id + 1. Example: capacity 100, type 2
                    // upgraded at cost 15 with 3 placed gives 100 - 45 = 55.
                    if (MainMID.config.get("g" + type + "_g")[0].equals("1")) {
                        available -= GameConfig.monsterCosts[Math.abs(this.slotMonsters[i]) + 1] * this.ownedCounts[type];
                    }
                    else {
                        available -= GameConfig.monsterCosts[Math.abs(this.slotMonsters[i])] * this.ownedCounts[type];
                    }
                }
            }
        }
        return available;
    }
    
    /**
     * Paints the configuration page: background, the ship image for the class, the budget in
     * variable-width digits, the scroll bar and five slot rows with image, count and cost. It adds
     * the selection arrows, the description or status text, and the hints for the not-configured
     * and not-activated cases.
     */
    private void paintConfigScreen() {
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.drawImage(this.getImage("b1.png"), 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        this.graphics.drawImage(this.getImage("bt_2.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(this.getImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        this.graphics.drawImage(this.getImage("wz_p4.png"), 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // Each class 1 to 3 has its own ship image at the same spot.
        if (this.mothershipClass == 1) {
            this.graphics.drawImage(this.getImage("mj_cr.png"), this.classIconPos[0], this.classIconPos[1], Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.mothershipClass == 2) {
            this.graphics.drawImage(this.getImage("mj_cl.png"), this.classIconPos[0], this.classIconPos[1], Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.mothershipClass == 3) {
            this.graphics.drawImage(this.getImage("mj_cm.png"), this.classIconPos[0], this.classIconPos[1], Graphics.HCENTER | Graphics.VCENTER);
        }
        // The selector frame is drawn only while the class selector has focus.
        if (this.subState == 0) {
            this.graphics.drawImage(this.getImage("pz_k_4.png"), this.classMarkerPos[0], this.classMarkerPos[1], Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.getImage("pz_k_41.png"), this.classMarkerPos[2], this.classMarkerPos[3], Graphics.TOP | Graphics.LEFT);
        }
        this.graphics.setClip(0, 0, GameConfig.screenHeight, GameConfig.screenHeight);
        this.graphics.drawImage(this.getImage("wz_p6.png"), this.decorPos[0], this.decorPos[1], Graphics.HCENTER | Graphics.VCENTER);
        this.graphics.drawImage(this.getImage("wz_p7.png"), 108, 70, Graphics.HCENTER | Graphics.VCENTER);
        this.graphics.drawImage(this.getImage("b2.png"), 20, 82, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(this.getImage("anjian1.png"), 10, 300, Graphics.BOTTOM | Graphics.LEFT);
        this.graphics.drawImage(this.getImage("anjian2.png"), 150, 285, Graphics.BOTTOM | Graphics.LEFT);
        // sz1.png is a strip of the digits 0 to 9. GameConfig.digitBounds gives each digit's start
        // and end x inside the strip.
        final int width = this.getImage("sz1.png").getWidth();
        final int height = this.getImage("sz1.png").getHeight();
        final String value = String.valueOf(this.coins);
        int digitsWidth = 0;
        // Adds up the digit widths first, so the number can be centred in the 46-pixel box that
        // starts at x 148.
        for (int i = 0; i < value.length(); ++i) {
            final String digit = value.substring(i, i + 1);
            digitsWidth += GameConfig.digitBounds[Integer.parseInt(digit)][1] - GameConfig.digitBounds[Integer.parseInt(digit)][0];
        }
        int remaining = digitsWidth;
        for (int j = 0; j < value.length(); ++j) {
            final String digit = value.substring(j, j + 1);
            // For each digit the clip opens at its place and the strip is shifted left by the
            // digit's start x, so only that glyph shows. remaining falls by the digit's width each
            // time. Example: two digits 7 wide each with a total of 14 sit at offsets 0 and 7.
            this.graphics.setClip(148 + (46 - digitsWidth) / 2 + (digitsWidth - remaining), 24 + (20 - height) / 2, width / 10, height);
            this.graphics.drawImage(this.getImage("sz1.png"), 148 + (46 - digitsWidth) / 2 + (digitsWidth - remaining) - GameConfig.digitBounds[Integer.parseInt(digit)][0], 24 + (20 - height) / 2, Graphics.TOP | Graphics.LEFT);
            remaining -= GameConfig.digitBounds[Integer.parseInt(digit)][1] - GameConfig.digitBounds[Integer.parseInt(digit)][0];
        }
        // The scroll bar shows scrollTop within visibleRows.
        DrawUtil.drawScrollBar(this.graphics, this.scrollBarPos[0], this.scrollBarPos[1], 39, 17, this.scrollTop, this.visibleRows, this.getImage("gd_1.png"), this.getImage("gd_2.png"));
        // The slots are rebuilt from config on every paint, so mjUnlocked and the locked markers
        // always follow the saved state.
        this.loadSlots();
        // Draws five rows from firstVisibleSlot, 25 pixels apart from y 106. The window never goes
        // past the last slot, because the selection is capped there.
        for (int k = 0; k < 5; ++k) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            String suffix = ".png";
            // Locked slots, and every slot of an unactivated class 3, use the greyed image.
            if (this.slotMonsters[this.firstVisibleSlot + k] < 0 || (this.mothershipClass == 3 && !this.mjUnlocked)) {
                suffix = "_h.png";
            }
            this.graphics.drawImage(this.getImage(this.monsterImageNames[Math.abs(this.slotMonsters[this.firstVisibleSlot + k] / 2)] + suffix), 36, 106 + k * 25, Graphics.TOP | Graphics.LEFT);
            // Upgraded types get the overlay image after the monster image and use the cost at id
            // + 1, by the same rule as the key handlers.
            final String[] upgradeFlag = MainMID.config.get("g" + Math.abs(this.slotMonsters[this.firstVisibleSlot + k] / 2) + "_g");
            int cost = GameConfig.monsterCosts[Math.abs(this.slotMonsters[this.firstVisibleSlot + k])];
            if (upgradeFlag != null && upgradeFlag.length == 2 && upgradeFlag[0].equals("1")) {
                this.graphics.drawImage(this.getImage("gai.png"), 36 + this.getImage(this.monsterImageNames[Math.abs(this.slotMonsters[this.firstVisibleSlot + k] / 2)]).getWidth(), 106 + k * 25, Graphics.TOP | Graphics.LEFT);
                cost = GameConfig.monsterCosts[Math.abs(this.slotMonsters[this.firstVisibleSlot + k]) + 1];
            }
            final String countText = String.valueOf(this.ownedCounts[Math.abs(this.slotMonsters[this.firstVisibleSlot + k] / 2)]);
            final int smallWidth = this.getImage("sz2.png").getWidth();
            final int smallHeight = this.getImage("sz2.png").getHeight();
            // sz2.png holds ten cells of equal width. A digit d is shown by shifting the strip
            // left by d cell widths under a clip one cell wide. The count is centred in a 22-pixel
            // column at x 98.
            for (int l = 0; l < countText.length(); ++l) {
                final String digit = countText.substring(l, l + 1);
                this.graphics.setClip(98 + (22 - smallWidth / 10 * countText.length()) / 2 + l * smallWidth / 10, 106 + k * 25 + (25 - smallHeight) / 2, smallWidth / 10, smallHeight);
                this.graphics.drawImage(this.getImage("sz2.png"), 98 + (22 - smallWidth / 10 * countText.length()) / 2 + l * smallWidth / 10 - Integer.parseInt(digit) * smallWidth / 10, 106 + k * 25 + (25 - smallHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
            // The row's total, count times unit cost, is centred in a 32-pixel column at x 158.
            final String costText = String.valueOf(this.ownedCounts[Math.abs(this.slotMonsters[this.firstVisibleSlot + k] / 2)] * cost);
            for (int m = 0; m < costText.length(); ++m) {
                final String digit = costText.substring(m, m + 1);
                this.graphics.setClip(158 + (32 - smallWidth / 10 * costText.length()) / 2 + m * smallWidth / 10, 106 + k * 25 + (25 - smallHeight) / 2, smallWidth / 10, smallHeight);
                this.graphics.drawImage(this.getImage("sz2.png"), 158 + (32 - smallWidth / 10 * costText.length()) / 2 + m * smallWidth / 10 - Integer.parseInt(digit) * smallWidth / 10, 106 + k * 25 + (25 - smallHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
            // Arrows are drawn only on the selected row while the list has focus: a mirrored one
            // at the left and a plain one near the right edge of the panel.
            if (this.state == 1 && this.subState == 1 && k == this.selectedSlot - this.firstVisibleSlot) {
                DrawUtil.drawMirrored(this.graphics, this.getImage("sj_1.png"), 25, 106 + k * 25 + (25 - this.getImage("sj_1.png").getHeight()) / 2);
                this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                this.graphics.drawImage(this.getImage("sj_1.png"), 20 + this.getImage("b2.png").getWidth() - 6 - this.getImage("sj_1.png").getWidth(), 106 + k * 25 + (25 - this.getImage("sj_1.png").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            if (this.firstVisibleSlot + k >= 0) {
                final int[] descRect = { 33, 260, 169, 39 };
                this.graphics.setColor(16777215);
                this.graphics.setFont(this.font);
                // No description appears until a key has set lastKeyCode. UP or DOWN wraps the
                // description of the row being painted into the 169-pixel box.
                if (this.lastKeyCode != 0) {
                    if (this.canvas.getGameAction(this.lastKeyCode) == Canvas.DOWN || this.canvas.getGameAction(this.lastKeyCode) == Canvas.UP) {
                        final int charsPerLine = descRect[2] / this.charWidth;
                        int lineCount;
                        if ((lineCount = this.monsterDescriptions[Math.abs(this.slotMonsters[this.firstVisibleSlot + k]) / 2].length() / charsPerLine) * charsPerLine < this.monsterDescriptions[Math.abs(this.slotMonsters[this.firstVisibleSlot + k]) / 2].length()) {
                            ++lineCount;
                        }
                        final String[] lines = new String[lineCount];
                        for (int line = 0; line < lines.length; ++line) {
                            if (line == lines.length - 1) {
                                lines[line] = this.monsterDescriptions[Math.abs(this.slotMonsters[this.firstVisibleSlot + k]) / 2].substring(line * charsPerLine);
                            }
                            else {
                                lines[line] = this.monsterDescriptions[Math.abs(this.slotMonsters[this.firstVisibleSlot + k]) / 2].substring(line * charsPerLine, (line + 1) * charsPerLine);
                            }
                            System.out.println(lineCount + "++++++" + lines[line]);
                        }
                        for (int line = 0; line < lines.length; ++line) {
                            this.graphics.drawString(lines[line], descRect[0] + (descRect[2] - this.charWidth * charsPerLine) / 2, descRect[1] + this.font.getHeight() * line, Graphics.TOP | Graphics.LEFT);
                            System.out.println(lines[line] + "      " + (descRect[0] + (descRect[2] - this.charWidth * charsPerLine) / 2) + "," + (descRect[1] + (descRect[3] - this.font.getHeight() * lines.length) / 2 + this.font.getHeight() * line));
                        }
                    }
                    else if ((this.canvas.getGameAction(this.lastKeyCode) == Canvas.LEFT || this.canvas.getGameAction(this.lastKeyCode) == Canvas.RIGHT) && this.slotMonsters[this.firstVisibleSlot + k] < 0) {
                        this.graphics.drawString("尚未激活怪物", descRect[0], descRect[1] + (descRect[3] - this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // The not-configured message uses the same box as the description.
        if (this.showUnconfiguredMsg) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            final int[] msgRect = { 33, 260, 169, 39 };
            final int charsPerLine = msgRect[2] / this.charWidth;
            this.graphics.setFont(this.font);
            this.graphics.setColor(16777215);
            this.graphics.drawString("尚未对母舰进行配置", msgRect[0] + (msgRect[2] - this.charWidth * charsPerLine) / 2, msgRect[1] + (msgRect[3] - this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        // With class 3 chosen but not activated, this message points the player to activation
        // while the selector has focus.
        if (this.mothershipClass == 3 && !this.mjUnlocked && !this.showUnconfiguredMsg && this.subState == 0) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            final int[] msgRect = { 33, 260, 169, 39 };
            final int charsPerLine = msgRect[2] / this.charWidth;
            this.graphics.setFont(this.font);
            this.graphics.setColor(16777215);
            this.graphics.drawString("先在超级研究所激活母舰", msgRect[0] + (msgRect[2] - this.charWidth * charsPerLine) / 2, msgRect[1] + (msgRect[3] - this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Paints the shop list: the combined coin balance, a window of rows around the cursor with the
     * highlight bar, blinking scroll arrows, and below them the item hint, the not-enough-coins
     * message or the success message.
     */
    private void paintShopScreen() {
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.drawImage(this.getImage("pz_d.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        final int[] moneyPos = { 70, 7 };
        this.graphics.drawImage(this.getImage("wz_p12.png"), moneyPos[0], moneyPos[1], Graphics.TOP | Graphics.LEFT);
        // The shown balance is "money" plus "b_money", the same sum the buy check uses.
        final int totalMoney = Integer.parseInt(MainMID.config.get("money")[0]) + Integer.parseInt(MainMID.config.get("b_money")[0]);
        final int width = this.getImage("sz1.png").getWidth();
        final int height = this.getImage("sz1.png").getHeight();
        final String value = String.valueOf(totalMoney);
        // Here the digits use fixed cells of width / 10, shifted by digit times cell width, and
        // not the variable digitBounds used on the configuration page.
        for (int i = 0; i < value.length(); ++i) {
            final String digit = value.substring(i, i + 1);
            this.graphics.setClip(moneyPos[0] + this.getImage("wz_p12.png").getWidth() + i * width / 10, moneyPos[1] + (this.getImage("wz_p12.png").getHeight() - height) / 2, width / 10, height);
            this.graphics.drawImage(this.getImage("sz1.png"), moneyPos[0] + this.getImage("wz_p12.png").getWidth() + i * width / 10 - Integer.parseInt(digit) * width / 10, moneyPos[1] + (this.getImage("wz_p12.png").getHeight() - height) / 2, Graphics.TOP | Graphics.LEFT);
        }
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        final int[] listPos = { 10, 35 };
        this.graphics.drawImage(this.getImage("b3.png"), listPos[0], listPos[1], Graphics.TOP | Graphics.LEFT);
        // Row height comes from the highlight image. rowsShown is how many rows fit in the
        // 162-pixel list height.
        final int rowHeight = this.getImage("bjt.png").getHeight();
        final int[] listRect = { 22, 9, 176, 162 };
        final int rowsShown = listRect[3] / rowHeight;
        int firstRow;
        // Keeps the cursor on the bottom row once it passes the window. Example: rowsShown 6 and
        // cursor 7 give firstRow 2, with the bar on visible row 5.
        if ((firstRow = this.shopCursor - rowsShown + 1) < 0) {
            firstRow = 0;
        }
        this.graphics.drawImage(this.getImage("bjt.png"), listPos[0] + (this.getImage("b3.png").getWidth() - this.getImage("bjt.png").getWidth()) / 2, listPos[1] + listRect[1] + (this.shopCursor - firstRow) * rowHeight, Graphics.TOP | Graphics.LEFT);
        this.graphics.setFont(this.font);
        this.graphics.setColor(16777215);
        // The up arrow shows when rows are hidden above, and the down arrow when rows are hidden
        // below. On odd frames both move 5 pixels outward.
        if (this.blinkCounter % 2 == 0) {
            if (firstRow > 0) {
                this.graphics.drawImage(this.getImage("sj_2.png"), listPos[0] + listRect[0] + (listRect[2] - this.getImage("sj_2.png").getWidth()) / 2, listPos[1] + listRect[1] - this.getImage("sj_2.png").getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            if (firstRow + rowsShown < this.shopItemCount) {
                this.graphics.drawImage(this.getImage("sj_3.png"), listPos[0] + listRect[0] + (listRect[2] - this.getImage("sj_3.png").getWidth()) / 2, listPos[1] + listRect[1] + listRect[3], Graphics.TOP | Graphics.LEFT);
            }
        }
        else {
            if (firstRow > 0) {
                this.graphics.drawImage(this.getImage("sj_2.png"), listPos[0] + listRect[0] + (listRect[2] - this.getImage("sj_2.png").getWidth()) / 2, listPos[1] + listRect[1] - this.getImage("sj_2.png").getHeight() - 5, Graphics.TOP | Graphics.LEFT);
            }
            if (firstRow + rowsShown < this.shopItemCount) {
                this.graphics.drawImage(this.getImage("sj_3.png"), listPos[0] + listRect[0] + (listRect[2] - this.getImage("sj_3.png").getWidth()) / 2, listPos[1] + listRect[1] + listRect[3] + 5, Graphics.TOP | Graphics.LEFT);
            }
        }
        ++this.blinkCounter;
        int rowCount;
        // Draws the smaller of shopItemCount and rowsShown rows, so firstRow + j never passes the
        // listed items.
        if (this.shopItemCount < rowsShown) {
            rowCount = this.shopItemCount;
        }
        else {
            rowCount = rowsShown;
        }
        final int[] hintPos = { 10, 228 };
        this.graphics.drawImage(this.getImage("pz_wz.png"), hintPos[0], hintPos[1], Graphics.TOP | Graphics.LEFT);
        for (int j = 0; j < rowCount; ++j) {
            this.graphics.drawString(this.shopItemNames[this.shopItemIndices[firstRow + j]], listPos[0] + listRect[0], listPos[1] + listRect[1] + (rowHeight - this.font.getHeight()) / 2 + j * rowHeight, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString(this.prices[this.shopItemIndices[firstRow + j]] + "金币", listPos[0] + listRect[0] + listRect[2], listPos[1] + listRect[1] + (rowHeight - this.font.getHeight()) / 2 + j * rowHeight, Graphics.TOP | Graphics.RIGHT);
            this.graphics.setColor(16777215);
        }
        // Shows the hint of the item under the cursor. Each item number 0 to 11 uses the
        // upgradeDescriptions entry with the same number.
        if (this.showDescription) {
            if (this.shopItemIndices[this.shopCursor] == 0) {
                this.paintHint(this.upgradeDescriptions[0]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 1) {
                this.paintHint(this.upgradeDescriptions[1]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 2) {
                this.paintHint(this.upgradeDescriptions[2]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 3) {
                this.paintHint(this.upgradeDescriptions[3]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 4) {
                this.paintHint(this.upgradeDescriptions[4]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 5) {
                this.paintHint(this.upgradeDescriptions[5]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 6) {
                this.paintHint(this.upgradeDescriptions[6]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 7) {
                this.paintHint(this.upgradeDescriptions[7]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 8) {
                this.paintHint(this.upgradeDescriptions[8]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 9) {
                this.paintHint(this.upgradeDescriptions[9]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 10) {
                this.paintHint(this.upgradeDescriptions[10]);
            }
            else if (this.shopItemIndices[this.shopCursor] == 11) {
                this.paintHint(this.upgradeDescriptions[11]);
            }
        }
        else if (this.insufficientFunds) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            final int[] msgRect = { 24, 15, 176, 64 };
            final int charsPerLine = msgRect[2] / this.charWidth;
            this.graphics.setFont(this.font);
            this.graphics.setColor(16711680);
            final String message = "疯狂博士：你的金币不够了,5 键获取5000金币!";
            int lineCount;
            if ((lineCount = message.length() / charsPerLine) * charsPerLine < message.length()) {
                ++lineCount;
            }
            final String[] lines = new String[lineCount];
            for (int k = 0; k < lines.length; ++k) {
                if (k == lines.length - 1) {
                    lines[k] = message.substring(k * charsPerLine);
                }
                else {
                    lines[k] = message.substring(k * charsPerLine, (k + 1) * charsPerLine);
                }
            }
            for (int l = 0; l < lines.length; ++l) {
                this.graphics.drawString(lines[l], hintPos[0] + msgRect[0] + (msgRect[2] - this.charWidth * charsPerLine) / 2, hintPos[1] + msgRect[1] + (msgRect[3] - this.font.getHeight() * lines.length) / 2 + this.font.getHeight() * l, Graphics.TOP | Graphics.LEFT);
            }
        }
        else if (this.purchasedItem != -1) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            final int[] msgRect = { 24, 15, 176, 64 };
            final int charsPerLine = msgRect[2] / this.charWidth;
            this.graphics.setFont(this.font);
            this.graphics.setColor(16777215);
            final String message = this.shopItemNames[this.purchasedItem] + "成功";
            int lineCount;
            if ((lineCount = message.length() / charsPerLine) * charsPerLine < message.length()) {
                ++lineCount;
            }
            final String[] lines = new String[lineCount];
            for (int k = 0; k < lines.length; ++k) {
                if (k == lines.length - 1) {
                    lines[k] = message.substring(k * charsPerLine);
                }
                else {
                    lines[k] = message.substring(k * charsPerLine, (k + 1) * charsPerLine);
                }
            }
            for (int l = 0; l < lines.length; ++l) {
                this.graphics.drawString(lines[l], hintPos[0] + msgRect[0] + (msgRect[2] - this.charWidth * charsPerLine) / 2, hintPos[1] + msgRect[1] + (msgRect[3] - this.font.getHeight() * lines.length) / 2 + this.font.getHeight() * l, Graphics.TOP | Graphics.LEFT);
            }
        }
        this.graphics.drawImage(this.getImage("an_3.png"), 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        this.graphics.drawImage(this.getImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        this.graphics.drawImage(this.getImage("anjian1.png"), 10, 300, Graphics.BOTTOM | Graphics.LEFT);
        this.graphics.drawImage(this.getImage("anjian2.png"), 150, 285, Graphics.BOTTOM | Graphics.LEFT);
    }
    
    // Draws the text full screen and scrolls it upwards.
    private void paintScrollingText(final String s) {
        // Wraps the text to the screen width minus 10, draws it clipped to the area shifted by
        // scrollOffsetY, and shows the confirm and back images when purchaseStage is 0.
        this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        final int[] area = new int[4];
        area[0] = 10;
        area[1] = 10;
        area[2] = GameConfig.screenWidth - 10;
        area[3] = GameConfig.screenHeight - 20;
        // The font and glyph width are taken again here, so this wrap doesn't depend on the
        // charWidth field.
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        final int charsWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        final int charsPerLine = area[2] / charsWidth;
        int lineCount;
        if ((lineCount = s.length() / charsPerLine) * charsPerLine < s.length()) {
            ++lineCount;
        }
        final String[] lines = new String[lineCount];
        for (int i = 0; i < lines.length; ++i) {
            if (i == lines.length - 1) {
                lines[i] = s.substring(i * charsPerLine);
            }
            else {
                lines[i] = s.substring(i * charsPerLine, (i + 1) * charsPerLine);
            }
        }
        this.graphics.setFont(this.font);
        this.graphics.setColor(16777215);
        this.graphics.setClip(area[0], area[1], area[2], area[3]);
        for (int j = 0; j < lines.length; ++j) {
            this.graphics.drawString(lines[j], area[0], area[1] + j * this.font.getHeight() + this.scrollOffsetY, Graphics.TOP | Graphics.LEFT);
        }
        // Scrolls 2 pixels on every second call, which halves the scroll speed compared with the
        // frame rate.
        if (this.scrollTick % 2 == 0) {
            this.scrollOffsetY -= 2;
        }
        ++this.scrollTick;
        // Resets when the lines scrolled past exceed the lines that don't fit. Example: a 12-pixel
        // font in a 300-pixel area fits 25 lines. A 3-line text gives 3 - 25 < 0, so the offset is
        // reset on every frame and short text stays still.
        if (Math.abs(this.scrollOffsetY) / this.font.getHeight() + 1 > lines.length - area[3] / this.font.getHeight()) {
            this.scrollOffsetY = 0;
        }
        // Only the offer page needs the confirm and back images here. The success page draws its
        // own.
        if (this.purchaseStage == 0) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.drawImage(this.getImage("an_3.png"), 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            this.graphics.drawImage(this.getImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * Wraps a shop hint and draws it inside the frame of pz_wz.png placed at the bottom-right
     * corner of the screen. The text is inset 10 pixels, the area is 20 pixels narrower than the
     * image, and each line goes one font height below the one before.
     */
    private void paintHint(final String s) {
        final int[] area = new int[4];
        // Example: a 240-pixel-wide screen and a 220-pixel-wide image give x = 30 and a text width
        // of 200.
        area[0] = GameConfig.screenWidth - this.getImage("pz_wz.png").getWidth() + 10;
        area[1] = GameConfig.screenHeight - this.getImage("pz_wz.png").getHeight() + 10;
        final int width = this.getImage("pz_wz.png").getWidth();
        final int height = this.getImage("pz_wz.png").getHeight();
        area[2] = width - 20;
        area[3] = height - 10;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        final int charsWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        // The line count is rounded up as in the other wrap routines, so the last line carries
        // whatever is left over.
        final int charsPerLine = area[2] / charsWidth;
        int lineCount;
        if ((lineCount = s.length() / charsPerLine) * charsPerLine < s.length()) {
            ++lineCount;
        }
        final String[] lines = new String[lineCount];
        for (int i = 0; i < lines.length; ++i) {
            if (i == lines.length - 1) {
                lines[i] = s.substring(i * charsPerLine);
            }
            else {
                lines[i] = s.substring(i * charsPerLine, (i + 1) * charsPerLine);
            }
        }
        this.graphics.setFont(this.font);
        this.graphics.setColor(16777215);
        for (int j = 0; j < lines.length; ++j) {
            this.graphics.drawString(lines[j], area[0], area[1] + j * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Pays for shop item index and applies its effect to config, saving after each change. It then
     * rebuilds the shop list, which puts the cursor back at the top. Callers check first that the
     * combined balance covers the price.
     */
    private void purchaseItem(final int index) {
        final int bonusMoney = Integer.parseInt(MainMID.config.get("b_money")[0]);
        final int price = Integer.parseInt(this.prices[index]);
        // "b_money" pays first and "money" covers the rest. Example: b_money 100 and price 250
        // leave b_money 0 and lower money by 150.
        if (bonusMoney - price < 0) {
            final int money = Integer.parseInt(MainMID.config.get("money")[0]);
            MainMID.config.set("b_money", "0");
            MainMID.config.set("money", String.valueOf(money + bonusMoney - price));
            MainMID.config.save();
        }
        else {
            MainMID.config.set("b_money", String.valueOf(bonusMoney - price));
            MainMID.config.save();
        }
        // Items 0 to 8 set the upgrade flag for that monster type, which switches its cost to the
        // upgraded entry and removes it from the shop.
        if (index < 9) {
            MainMID.config.set("g" + index + "_g", "1");
            MainMID.config.save();
        }
        else if (index == 9) {
            final int extraSeats = Integer.parseInt(MainMID.config.get("mj_zc_m")[0]);
            MainMID.config.set("mj_zc_m", String.valueOf(extraSeats + 25));
            MainMID.config.save();
        }
        else if (index == 10) {
            MainMID.config.set("mj_m_jh", "1");
            MainMID.config.save();
        }
        else if (index == 11) {
            MainMID.config.set("fys", "12");
            MainMID.config.save();
        }
        // Rebuilding removes bought upgrades and activation from the list and resets shopCursor to
        // 0.
        this.loadShopItems();
    }
    
    /**
     * Starts an SmsTask on its own thread with this screen. While purchaseStage is 1, render waits
     * for smsStage to change to 1 or 2.
     */
    private void sendSms() {
        new SmsTask(this).start();
    }
}
