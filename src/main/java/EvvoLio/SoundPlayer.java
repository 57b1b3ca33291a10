/*
 * Plays short sounds through one shared Nokia Sound object, stopping whatever is playing before
 * loading new tone data into it. Each play call reinitialises that same player, so only one sound
 * plays at a time, and a volume of zero or below skips playback. setVolume stops the player,
 * stores the new level and plays a click at the new gain.
 */
package EvvoLio;

import com.nokia.mid.sound.Sound;

class SoundPlayer {
    /**
     * The initial 440, 1 tone is never played; play and playLoop call init with new tone data
     * before each playback.
     */
    static Sound player = new Sound(440, 1L);
    /**
     * Gain is 25 times this level; for example, 2 gives a gain of 50.
     */
    static int volume = 2;

	static byte[] introTune = new byte[] {2, 74, 58, 97, -43, -71, -47, -91, -47, -79, -107, -112, 4, 0, -49, 20, -60, -109, -126, -119, -63, 38, -96, 114, 10, 49, 4, -102, -126, -117, -63, 38, -96, 78, 10, 39, 4, -102, -127, -56, 40, -60, 18, 106, 10, 47, 4, -102, -127, 88, 40, -100, 18, 106, 7, 32, -93, 16, 73, -88, 40, -68, 18, 106, 5, 96, -94, 112, 73, -88, 28, -126, -116, 65, 38, -96, -94, -16, 73, -88, 24, -126, -119, -63, 38, -96, 114, 10, 49, 4, -102, -126, -117, -63, 38, -96, 98, 10, 39, 4, -102, -127, -56, 40, -60, 18, 106, 10, 47, 4, -102, -126, -118, -63, 38, -96, -94, -16, 73, -88, 40, -60, 18, 106, 10, 47, 4, -102, -128, 0, 0};

	static byte[] alarmSound = new byte[] {2, 74, 58, 97, -43, -71, -47, -91, -47, -79, -107, -112, 4, 0, 29, 24, -59, -102, -95, -86, 25, -95, -118, 23, -95, 106, 21, -95, 74, 19, -95, 42, 17, -88, 0, 0};
	static byte[] fireSound = new byte[] {2, 74, 58, 101, 57, -107, -36, -127, 81, -55, -123, -115, -84, 4, 0, 47, 28, -59, 20, -95, 90, 23, -95, -54, 44, -107, 9, -48, -91, 11, 80, -67, 12, 80, -43, 13, -48, -27, 16, 78, -123, 40, 86, -123, -88, 93, -128, 0, 0};
	static byte[] clickSound = new byte[] {2, 74, 58, 97, -43, -71, -47, -91, -47, -79, -107, -112, 4, 0, 11, 24, -59, -104, -127, -54, 0, 0, 0};

	public static void play(byte[] tune) {
		if (volume > 0) {
			// Any exception from the device is swallowed, so a failed call just produces no sound.
			try {
				if (player.getState() == Sound.SOUND_PLAYING) {
					player.stop();
				}

				player.init(tune, Sound.FORMAT_TONE);
				player.setGain(25*volume);
				player.play(1);
			}
			catch (Exception e) {}
		}
	}

	public static void stop() {
		try {
			if (player.getState() == Sound.SOUND_PLAYING) {
				player.stop();
			}
		}
		catch (Exception e) {}
	}

	public static void playLoop() {
		if (volume > 0) {
			try {
				if (player.getState() == Sound.SOUND_PLAYING) {
					player.stop();
				}

				player.init(introTune, Sound.FORMAT_TONE);
				player.setGain(25*volume);
				// Passing 0 repeats the intro tune until stop or another play call, unlike play,
				// which passes 1 for a single run.
				player.play(0);
			}
			catch (Exception e) {}
		}
	}

	public static void playClick() {
		play(clickSound);
	}

	public static void playAlarm() {
		play(alarmSound);
	}

	public static void playFire() {
		play(fireSound);
	}


	public static void setVolume(int level) {
		stop();
		volume = level;
		playClick();
	}

}
