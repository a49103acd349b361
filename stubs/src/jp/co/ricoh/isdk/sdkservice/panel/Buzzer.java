/*
 * Stand-in for the printer SDK's panel buzzer (the operation panel's key sound), which only the
 * device has. It makes no sound.
 */
package jp.co.ricoh.isdk.sdkservice.panel;

public class Buzzer {
    private static final Buzzer INSTANCE = new Buzzer();

    public static Buzzer getInstance() {
        return INSTANCE;
    }

    /** 0: key press, 1: nothing selected. */
    public void play(int tone) {
    }
}
