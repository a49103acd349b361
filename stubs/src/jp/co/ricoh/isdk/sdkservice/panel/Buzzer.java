/*
 * Stand-in for the printer SDK's panel buzzer (the operation panel's key sound), which only the
 * device has. It keeps the last tone played so a run can see it; it makes no sound.
 */
package jp.co.ricoh.isdk.sdkservice.panel;

public class Buzzer {
    private static final Buzzer INSTANCE = new Buzzer();
    private volatile int lastTone = -1;

    public static Buzzer getInstance() {
        return INSTANCE;
    }

    /** 0: key press, 1: nothing selected. */
    public void play(int tone) {
        lastTone = tone;
    }

    public int getLastTone() {
        return lastTone;
    }
}
