package com.ophyer;

// STAND-IN for the SMS billing SDK, which can't be had here. It sends no SMS and charges nothing:
// every charge is answered unpaid. Only a test's own call to answerPaid(true) makes it answer paid.
public class SmsSender {
    private static boolean paid = false;

    // returnScreen: the screen the SDK goes back to when it is done
    public SmsSender(final Object returnScreen) {
    }

    // Sends the charge SMS; true when it was paid.
    public boolean sendCharge() {
        return paid;
    }

    // For tests only: the answer the following charges get.
    public static void answerPaid(final boolean answer) {
        paid = answer;
    }
}
