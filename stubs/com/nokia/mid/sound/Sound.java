package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API speaker: it plays nothing and keeps the state that a
 * real Sound reports, 0 while playing and 1 once stopped. A new Sound is stopped.
 */
public class Sound {
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }
}
