/*
 * Plain stand-in for the Nokia UI Sound device, which no registry serves. It keeps its state
 * (tune, gain, playing or stopped) and plays no audio.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int FORMAT_TONE = 1;

	private byte[] tune;
	private int gain = 255;
	private int state = SOUND_STOPPED;

	public Sound(int freq, long duration) {
	}

	public void init(byte[] data, int type) {
		tune = data;
		state = SOUND_STOPPED;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
