package app.mothership;

// Sends the charge SMS for 5000 gold away from the game loop and hands the answer to the shop.
public final class SmsTask extends Thread {
    private MothershipScreen screen;

    public SmsTask(final MothershipScreen screen) {
        this.screen = screen;
    }

    /**
     * sendCharge may block, so it runs here; the shop reads smsStage on its frames, 1 for paid and
     * 2 for not paid.
     */
    public void run() {
        if (this.screen.smsSender.sendCharge()) {
            this.screen.smsStage = 1;
        }
        else {
            this.screen.smsStage = 2;
        }
    }
}
