/*
 * Checks the menu's key rules by calling keyPressed directly on one shared canvas whose game
 * thread is stopped, so state changes only through the key handling. Each test sets the fields it
 * needs, and the after-method puts back the main menu and volume 2.
 */
package EvvoLio;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The rules of the menu screens, on the running MIDlet's canvas with the game thread stopped. */
public class MenuRulesTest {
	static MarsCanvas canvas;

	@BeforeClass
	public static void startAtMenu() {
		canvas = Phone.startAtMenu();
		Phone.stop(canvas);
	}

	@After
	public void backToTheMainMenu() {
		// Every test shares this one canvas, so each field a test touches is reset here; volume is
		// reset in SoundPlayer and in the canvas's own copy.
		canvas.inMenu = true;
		canvas.screen = 2;
		canvas.menuState = 0;
		canvas.scrollOffset = 0;
		SoundPlayer.setVolume(2);
		canvas.volume = 2;
	}

	@Test
	public void menuSelectionWrapsBothWays() {
		canvas.menuSelection = 0;
		// From entry 0, LEFT wraps to 5 and RIGHT wraps back to 0, so there are six entries.
		canvas.keyPressed(Phone.LEFT);
		assertEquals(5, canvas.menuSelection);
		canvas.keyPressed(Phone.RIGHT);
		assertEquals(0, canvas.menuSelection);
	}

	@Test
	public void eachTextScreenScrollsBetweenItsFirstAndLastPage() {
		// Scrolling is clamped at both ends: state 2 stops at offset 3, state 4 at 2, and screen 1
		// outside the menu at 1.
		canvas.menuState = 2;
		canvas.keyPressed(Phone.UP);
		assertEquals(0, canvas.scrollOffset);
		canvas.scrollOffset = 3;
		canvas.keyPressed(Phone.DOWN);
		assertEquals(3, canvas.scrollOffset);

		canvas.menuState = 4;
		canvas.scrollOffset = 2;
		canvas.keyPressed(Phone.DOWN);
		assertEquals(2, canvas.scrollOffset);

		canvas.inMenu = false;
		canvas.screen = 1;
		canvas.scrollOffset = 1;
		canvas.keyPressed(Phone.DOWN);
		assertEquals(1, canvas.scrollOffset);
	}

	@Test
	public void volumeStaysBetweenZeroAndNineAndZeroMutes() {
		canvas.menuState = 1;
		canvas.volume = 9;
		canvas.keyPressed(Phone.RIGHT);
		assertEquals(9, canvas.volume);

		canvas.volume = 1;
		canvas.keyPressed(Phone.LEFT);
		assertEquals(0, canvas.volume);
		assertEquals(0, SoundPlayer.volume);
		assertEquals(Sound.SOUND_STOPPED, SoundPlayer.player.getState());
		canvas.keyPressed(Phone.LEFT);
		assertEquals(0, canvas.volume);
		SoundPlayer.playFire();
		assertEquals(Sound.SOUND_STOPPED, SoundPlayer.player.getState());
	}
}
