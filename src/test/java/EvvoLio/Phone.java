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
			SOFT_RIGHT = -7;

	static MarsCanvas start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "EvvoLio.Mars" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof MarsCanvas, 5000);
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

	static void stop(MarsCanvas canvas) {
		if (canvas != null) {
			canvas.gameThread.running = false;
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void press(int key) {
		display().keyPressed(key);
	}

	static void release(int key) {
		display().keyReleased(key);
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
