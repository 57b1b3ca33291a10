/*
 * Starts the MIDlet, waits for screen 1, and checks that SOFT_RIGHT opens the main menu at state 0
 * with no game running.
 */
package EvvoLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
	MarsCanvas canvas;

	@After
	public void tearDown() {
		Phone.stop(canvas);
	}

	@Test
	public void storyScreenThenRightSoftKeyShowsMainMenu() {
		canvas = Phone.start();
		Phone.waitFor(() -> canvas.screen == 1, 10000);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> canvas.inMenu && canvas.screen == 2, 2000);
		assertEquals(0, canvas.menuState);
		assertTrue(!canvas.inGame);
	}
}
