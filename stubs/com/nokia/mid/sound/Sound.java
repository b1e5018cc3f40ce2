// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves:
// a tone sound. There is no speaker here, so the tone data is not decoded and nothing is
// heard. getState() reads 0 while playing and 1 when stopped; play(0) repeats until stop(),
// and a play of one or more loops is over at once.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	private int state = 1;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = 1;
	}

	public void play(int loops) {
		state = loops == 0 ? 0 : 1;
	}

	public void stop() {
		state = 1;
	}

	public int getState() {
		return state;
	}
}
