/*
 * Drives the menus through the emulator keypad, starting a fresh MIDlet for each test and stopping
 * its game thread afterwards. The running game loop handles each tap, so every check waits or
 * sleeps for it. The tests cover the intro, the story, every menu entry, exit, pausing, and
 * leaving and resuming a mission.
 */
package EvvoLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** The menu screens, pause, leaving and resuming a mission, and exit, through the running MIDlet. */
public class MenuTest {
	MarsCanvas canvas;

	@After
	public void tearDown() {
		Phone.stop(canvas);
	}

	/**
	 * Assumes the main menu opens at entry 0: entry n takes n RIGHT taps, then SELECT.
	 */
	void open(int entry) {
		for (int i = 0; i < entry; i++) {
			Phone.tap(Phone.RIGHT);
		}
		Phone.tap(Phone.SELECT);
	}

	@Test
	public void anyKeyDuringTheLogosJumpsAhead() {
		canvas = Phone.start();
		long before = System.currentTimeMillis();
		int ticks = canvas.introTimer;
		Phone.tap(Phone.KEY_5);
		assertTrue(canvas.introTimer >= 20);
		// Rules out plain ticking: at one tick per 50 ms elapsed, plus 2 spare, the timer would
		// still be under 20. For example, 3 ticks and 150 ms give 3+3+2=8.
		assertTrue(ticks + (System.currentTimeMillis() - before) / 50 + 2 < 20);
	}

	@Test
	public void storyScrollsItsTwoPages() {
		canvas = Phone.start();
		Phone.waitFor(() -> canvas.screen == 1, 10000);
		Phone.tap(Phone.DOWN);
		assertEquals(1, canvas.scrollOffset);
		Phone.tap(Phone.UP);
		assertEquals(0, canvas.scrollOffset);
	}

	@Test
	public void helpScrollsAndRightSoftKeyReturns() {
		canvas = Phone.startAtMenu();
		open(1);
		assertEquals(2, canvas.menuState);
		// The help text is expected to hold 37 to 48 lines.
		assertTrue(canvas.messageCount > 36 && canvas.messageCount <= 48);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		assertEquals(2, canvas.scrollOffset);
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(0, canvas.menuState);
		assertEquals(0, canvas.menuSelection);
	}

	@Test
	public void volumeChangeClicksAtTheNewGain() {
		canvas = Phone.startAtMenu();
		open(2);
		assertEquals(1, canvas.menuState);
		Phone.tap(Phone.RIGHT);
		assertEquals(3, canvas.volume);
		assertEquals(3, SoundPlayer.volume);
		// The click is read back from the Sound object's private fields: gain 75 at volume 3, and
		// the click tune.
		assertEquals(75, sound("gain"));
		assertEquals(SoundPlayer.clickSound, sound("tune"));
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(0, canvas.menuState);
	}

	@Test
	public void recordsListTheNineMissions() {
		canvas = Phone.startAtMenu();
		open(3);
		assertEquals(3, canvas.menuState);
		Phone.sleep(100);
		assertEquals(9, canvas.levelNames.length);
		assertEquals(" \u592a \u7a7a \u6e2f", canvas.levelNames[0]);
		for (int i = 0; i < 9; i++) {
			assertEquals(0, canvas.levelTimes[i]);
		}
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(0, canvas.menuState);
	}

	@Test
	public void otherGamesScrollAndRightSoftKeyReturns() {
		canvas = Phone.startAtMenu();
		open(4);
		assertEquals(4, canvas.menuState);
		Phone.tap(Phone.DOWN);
		assertEquals(1, canvas.scrollOffset);
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(0, canvas.menuState);
	}

	@Test
	public void exitEndsTheMidletAndTellsTheEmulator() {
		canvas = Phone.startAtMenu();
		MIDlet mars = MIDletBridge.getCurrentMIDlet();
		MissionThread thread = canvas.gameThread;
		// LEFT from entry 0 wraps to entry 5, which exits.
		Phone.tap(Phone.LEFT);
		assertEquals(5, canvas.menuSelection);
		Phone.tap(Phone.SELECT);
		// Exit shows three ways: a different current MIDlet, an ended game thread, and no context
		// kept for the old MIDlet.
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != mars, 2000);
		Phone.waitFor(() -> !thread.isAlive(), 1000);
		assertNull(MIDletBridge.getMIDletContext(mars));
	}

	@Test
	public void hiddenCanvasPausesUntilTheRightSoftKey() {
		canvas = Phone.startAtMenu();
		MIDlet mars = MIDletBridge.getCurrentMIDlet();
		assertEquals(Sound.SOUND_PLAYING, SoundPlayer.player.getState());
		// Covering the canvas with another screen must pause the game and stop the sound.
		Display.getDisplay(mars).setCurrent(new Form("call"));
		Phone.waitFor(() -> canvas.paused && SoundPlayer.player.getState() == Sound.SOUND_STOPPED, 1000);
		Display.getDisplay(mars).setCurrent(canvas);
		Phone.waitFor(() -> canvas.isShown(), 1000);
		// Samples the corner and the centre of one 176×208 frame; the mask drops the alpha byte
		// that getRGB returns.
		Image screen = Image.createImage(176, 208);
		canvas.paint(screen.getGraphics());
		int[] pixels = new int[2];
		screen.getRGB(pixels, 0, 1, 0, 0, 1, 1);
		screen.getRGB(pixels, 1, 1, 88, 100, 1, 1);
		assertEquals(0x000000, pixels[0] & 0xffffff);
		assertEquals(0x3c3c78, pixels[1] & 0xffffff);
		// KEY_5 and SELECT leave the pause in place; only SOFT_RIGHT ends it, after which the
		// timer moves again.
		Phone.tap(Phone.KEY_5);
		Phone.tap(Phone.SELECT);
		assertTrue(canvas.paused);
		assertTrue(canvas.inMenu);
		Phone.tap(Phone.SOFT_RIGHT);
		assertFalse(canvas.paused);
		int timer = canvas.timer;
		Phone.waitFor(() -> canvas.timer != timer, 1000);
	}

	@Test
	public void leftSoftKeyLeavesTheMissionAndRightSoftKeyResumesIt() {
		canvas = Phone.startMission();
		Phone.hold(Phone.DOWN, () -> canvas.player.col == 3, 2000);
		// Waits until the robot stands exactly on column 3 before leaving.
		Phone.waitFor(() -> canvas.player.colOffset == 0, 500);
		Phone.tap(Phone.SOFT_LEFT);
		assertTrue(canvas.inMenu);
		assertFalse(canvas.inGame);
		// Resuming skips the task map and keeps the robot's column and the loaded 20-row map.
		Phone.tap(Phone.SOFT_RIGHT);
		assertTrue(canvas.inGame);
		assertFalse(canvas.levelStart);
		assertEquals(3, canvas.player.col);
		assertEquals(20, canvas.mapRows);
	}

	/** What the Sound stand-in keeps of the last clip. */
	static Object sound(String name) {
		try {
			java.lang.reflect.Field field = Sound.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(SoundPlayer.player);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
