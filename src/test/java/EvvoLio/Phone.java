package EvvoLio;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts EvvoLio.Mars in MicroEmulator, headless, inside the test JVM, and works its keys the way
 * the emulator's keypad does.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7, KEY_1 = 49, KEY_3 = 51, KEY_5 = 53;

	/** The keypad of the MIDlet started last. */
	static DisplayAccess keypad;

	static MarsCanvas start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "EvvoLio.Mars" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof MarsCanvas, 5000);
		keypad = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		return (MarsCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Starts the game and waits until the main menu shows. */
	static MarsCanvas startAtMenu() {
		MarsCanvas canvas = start();
		waitFor(() -> canvas.screen == 1, 10000);
		tap(SOFT_RIGHT);
		waitFor(() -> canvas.inMenu && canvas.screen == 2, 2000);
		return canvas;
	}

	/** Starts the game, chooses the first entry and loads the mission from the task map. */
	static MarsCanvas startMission() {
		MarsCanvas canvas = startAtMenu();
		tap(SELECT);
		waitFor(() -> canvas.inGame && canvas.levelStart, 2000);
		tap(KEY_5);
		waitFor(() -> canvas.inGame && !canvas.levelStart && canvas.currentTime > 0, 3000);
		return canvas;
	}

	/** Holds a key down until the condition holds, then lets it go. */
	static void hold(int key, BooleanSupplier until, long millis) {
		press(key);
		try {
			waitFor(until, millis);
		} finally {
			release(key);
		}
	}

	/** Stops the game thread and waits until it has ended. */
	static void stop(MarsCanvas canvas) {
		if (canvas != null && canvas.gameThread != null) {
			MissionThread thread = canvas.gameThread;
			thread.running = false;
			waitFor(() -> !thread.isAlive(), 1000);
		}
	}

	static void press(int key) {
		keypad.keyPressed(key);
	}

	static void release(int key) {
		keypad.keyReleased(key);
	}

	/** Presses and releases a key, then lets the game run two ticks. */
	static void tap(int key) {
		press(key);
		release(key);
		sleep(120);
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms");
			}
			sleep(10);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
