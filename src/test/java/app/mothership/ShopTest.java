/*
 * Checks the research institute shop. It buys an upgrade, extra seats, the mystery mothership and
 * doubled escapes, spending the gift gold in b_money before money. It also checks refusal without
 * enough gold and buying 5000 gold by SMS. The SMS sender's answer is set per test, and SmsTask
 * reports it through smsStage from its own thread.
 */
package app.mothership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.ophyer.SmsSender;

public class ShopTest {
    // Opens the research institute (the hangar's third item) on a canvas the test renders.
    private static MothershipScreen shop(MainCanvas canvas) {
        MothershipScreen hangar = Game.show(canvas, new MothershipScreen());
        Game.frames(canvas, 1);
        Game.press(canvas, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.frames(canvas, 1);
        return hangar;
    }

    @After
    public void unpaid() {
        // Resets the sender to unpaid so a paid answer does not carry into the next test.
        SmsSender.answerPaid(false);
    }

    @Test
    public void anUpgradeIsPaidWithTheGiftAndRaisesTheMonsterPrice() throws Exception {
        MainCanvas canvas = Game.canvas();
        MothershipScreen hangar = shop(canvas);
        // The first item upgrades monster 0: g0_g becomes 1, b_money pays, and shopItemIndices[0]
        // becomes 1.
        Game.press(canvas, Game.FIRE);
        assertEquals("300", Game.saved("b_money"));
        assertEquals("1", Game.saved("g0_g"));
        assertEquals(1, ((int[]) Game.get(hangar, "shopItemIndices"))[0]);
        // Back in the configuration, the upgraded monster costs monsterCosts[1].
        Game.press(canvas, Game.RIGHT_SOFT, Game.FIRE, Game.DOWN, Game.RIGHT);
        assertEquals(GameConfig.seatCapacity1[0] - GameConfig.monsterCosts[1], Game.getInt(hangar, "coins"));
    }

    @Test
    public void seatsMothershipAndEscapesTakeEffectAndSpendTheGiftFirst() throws Exception {
        MainCanvas canvas = Game.canvas();
        MainMID.config.set("money", "20000");
        MothershipScreen hangar = shop(canvas);
        // Extra seats raise mj_zc_m to 25. The gift is spent down to 0 first, and the remaining
        // 1500 comes from money.
        Game.press(canvas, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("25", Game.saved("mj_zc_m"));
        assertEquals("0", Game.saved("b_money"));
        assertEquals("18500", Game.saved("money"));
        // LEFT_SOFT here activates the mystery mothership.
        Game.press(canvas, Game.DOWN, Game.DOWN, Game.DOWN, Game.LEFT_SOFT);
        assertEquals("1", Game.saved("mj_m_jh"));
        // Doubled escapes set fys to 12 for 9500 more gold, and 3 items stay listed.
        Game.press(canvas, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("12", Game.saved("fys"));
        assertEquals("9000", Game.saved("money"));
        assertEquals(3, Game.getInt(hangar, "shopItemCount"));
    }

    @Test
    public void withoutEnoughGoldNothingIsBought() throws Exception {
        MainCanvas canvas = Game.canvas();
        MainMID.config.set("b_money", "100");
        MothershipScreen hangar = shop(canvas);
        // With only 100 gift gold the upgrade is refused and nothing saved changes.
        Game.press(canvas, Game.FIRE);
        assertTrue((Boolean) Game.get(hangar, "insufficientFunds"));
        assertEquals("100", Game.saved("b_money"));
        assertEquals("0", Game.saved("g0_g"));
    }

    // Takes the SMS offer from the "not enough gold" message and waits for the SDK's answer.
    private static void buyGoldBySms(MainCanvas canvas, MothershipScreen hangar, int answer) throws Exception {
        // FIRE fails for want of gold and shows the message. 5 takes its SMS offer at purchase
        // stage 0, and LEFT_SOFT confirms.
        Game.press(canvas, Game.FIRE, '5');
        assertEquals(0, Game.getInt(hangar, "purchaseStage"));
        Game.press(canvas, Game.LEFT_SOFT);
        // Waits up to 2 seconds for smsStage to reach the expected answer, 1 paid or 2 failed,
        // then two frames let the screen act on it.
        for (int i = 0; i < 100 && Game.getInt(hangar, "smsStage") != answer; ++i) {
            Thread.sleep(20);
        }
        Game.frames(canvas, 2);
    }

    @Test
    public void smsGoldComesOnlyWhenTheSmsIsPaid() throws Exception {
        MainCanvas canvas = Game.canvas();
        MainMID.config.set("b_money", "0");
        MothershipScreen hangar = shop(canvas);
        SmsSender.answerPaid(true);
        buyGoldBySms(canvas, hangar, 1);
        // Paid: stage 4 and money saved as 5000; LEFT_SOFT closes it to stage -1.
        assertEquals(4, Game.getInt(hangar, "purchaseStage"));
        assertEquals("5000", Game.saved("money"));
        Game.press(canvas, Game.LEFT_SOFT);
        assertEquals(-1, Game.getInt(hangar, "purchaseStage"));

        SmsSender.answerPaid(false);
        // Unpaid, starting from zero money: stage 9, and money stays 0.
        MainMID.config.set("money", "0");
        buyGoldBySms(canvas, hangar, 2);
        assertEquals(9, Game.getInt(hangar, "purchaseStage"));
        assertEquals("0", Game.saved("money"));
        Game.press(canvas, Game.LEFT_SOFT);
        assertEquals(-1, Game.getInt(hangar, "purchaseStage"));
    }
}
