/*
 * Plays the first mission through the emulator keypad. Each test starts the MIDlet and walks the
 * robot by holding keys until a condition holds, then checks map, energy, enemies and records as
 * the running game thread updates them. Waiting on states rather than fixed times keeps the walks
 * independent of tick timing. The after-method stops the thread.
 */
package EvvoLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The mission jobs, played through the running MIDlet from the main menu. */
public class MissionTest {
	MarsCanvas canvas;

	@After
	public void tearDown() {
		Phone.stop(canvas);
	}

	@Test
	public void taskMapLoadsTheFirstMission() {
		canvas = Phone.startAtMenu();
		Phone.tap(Phone.SELECT);
		// The task map opens with selectedTask 0; KEY_5 is pressed only after fadeStep passes 15.
		Phone.waitFor(() -> canvas.inGame && canvas.levelStart && canvas.fadeStep > 15, 2000);
		assertEquals(0, canvas.selectedTask);
		Phone.tap(Phone.KEY_5);
		Phone.waitFor(() -> canvas.inGame && !canvas.levelStart && canvas.currentTime > 0, 3000);
		assertEquals(1, canvas.currentLevel);
		assertEquals(20, canvas.mapRows);
		assertEquals(16, canvas.mapCols);
		assertEquals(4, canvas.enemyCount);
	}

	@Test
	public void leftSoftKeyLeavesTheTaskMap() {
		canvas = Phone.startAtMenu();
		Phone.tap(Phone.SELECT);
		Phone.waitFor(() -> canvas.inGame && canvas.levelStart, 2000);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor(() -> canvas.inMenu && !canvas.inGame, 1000);
		assertEquals(0, canvas.menuState);
	}

	@Test
	public void robotWalksTileByTileUntilAWallAndTheViewFollows() {
		canvas = Phone.startMission();
		// DOWN increases the column. The robot must stop at column 9, still with no offset after
		// 300 ms more, and the camera must have scrolled. LEFT then only turns it to state 0,
		// still on row 1.
		Phone.hold(Phone.DOWN, () -> canvas.player.col == 9, 4000);
		Phone.sleep(300);
		assertEquals(9, canvas.player.col);
		assertEquals(1, canvas.player.row);
		assertEquals(0, canvas.player.colOffset);
		assertTrue(canvas.cameraY > 0);
		Phone.press(Phone.LEFT);
		Phone.sleep(400);
		Phone.release(Phone.LEFT);
		assertEquals(0, canvas.player.state);
		assertEquals(1, canvas.player.row);
		assertEquals(0, canvas.player.rowOffset);
	}

	@Test
	public void lasersCostEnergyBreakWallsAndNeedEnoughEnergy() {
		canvas = Phone.startMission();
		// Energy goes from 100 to 90 for the normal shot, then to 65 for the strong one. At 20,
		// the strong shot is refused and shotState[0] stays 0.
		Phone.tap(Phone.KEY_5);
		Phone.waitFor(() -> canvas.mapTiles[1][5] == 0, 1000);
		assertEquals(90, canvas.energy);
		Phone.tap(Phone.KEY_3);
		assertEquals(65, canvas.energy);
		canvas.energy = 20;
		Phone.tap(Phone.KEY_3);
		assertEquals(20, canvas.energy);
		assertEquals(0, canvas.shotState[0]);
	}

	@Test
	public void strongLaserExplodesTileFourThreeByThree() {
		canvas = Phone.startMission();
		// Holds RIGHT only until the robot faces state 1, then fires; the tile at column 5, row 0
		// keeps its 2.
		Phone.hold(Phone.DOWN, () -> canvas.player.col == 5, 3000);
		Phone.waitFor(() -> canvas.player.colOffset == 0, 500);
		Phone.hold(Phone.RIGHT, () -> canvas.player.state == 1, 1000);
		Phone.tap(Phone.KEY_3);
		Phone.waitFor(() -> canvas.mapTiles[5][3] == 0, 1000);
		assertEquals(0, canvas.mapTiles[5][4]);
		assertEquals(0, canvas.mapTiles[6][4]);
		assertEquals(2, canvas.mapTiles[5][0]);
	}

	@Test
	public void pickupsAddEnergyAndTheShieldBonus() {
		canvas = Phone.startMission();
		// From 10, the pickups at column 2, rows 2 and 3, add 75 in all and reach 85.
		canvas.energy = 10;
		Phone.hold(Phone.DOWN, () -> canvas.player.col == 2, 2000);
		Phone.hold(Phone.RIGHT, () -> canvas.bonusReady, 3000);
		assertEquals(85, canvas.energy);
		assertEquals(0, canvas.mapEvents[2][2]);
		assertEquals(0, canvas.mapEvents[2][3]);
	}

	@Test
	public void pushedBlockSinksIntoTheHoleAndFillsIt() {
		canvas = Phone.startMission();
		Phone.hold(Phone.DOWN, () -> canvas.player.col == 3, 2000);
		// Pushes until the hole item's field 3 is 0 and the hole's tile clears; walking on to row
		// 6 then keeps the robot enabled.
		Phone.hold(Phone.RIGHT, () -> holeItem()[3] == 0, 5000);
		assertEquals(0, canvas.mapTiles[3][5]);
		Phone.hold(Phone.RIGHT, () -> canvas.player.row == 6, 3000);
		assertEquals(1, canvas.player.enabled);
	}

	@Test
	public void switchTogglesBothGates() {
		canvas = Phone.startMission();
		// The gate on row 2 starts at 0 and the one on row 6 at 3; the switch swaps them.
		byte[] first = gate(2);
		byte[] second = gate(6);
		assertEquals(0, first[4]);
		assertEquals(3, second[4]);
		Phone.hold(Phone.DOWN, () -> canvas.player.col == 2, 2000);
		Phone.hold(Phone.RIGHT, () -> canvas.player.row == 7, 3000);
		Phone.hold(Phone.DOWN, () -> first[3] == 1, 2000);
		Phone.waitFor(() -> first[4] == 3 && second[4] == 0, 1000);
		assertEquals(0, second[3]);
	}

	@Test
	public void holeCostsALifeAndTheRobotComesBackShielded() {
		canvas = Phone.startMission();
		// Waits out the starting shield first, since a shield keeps the hole from taking a life.
		// The new shield lasts past 800 ms and ends within 1.5 s more.
		Phone.waitFor(() -> !canvas.shielded, 3000);
		Phone.hold(Phone.DOWN, () -> canvas.player.col == 2, 2000);
		Phone.hold(Phone.RIGHT, () -> canvas.player.row == 5, 3000);
		Phone.hold(Phone.DOWN, () -> canvas.player.enabled == 2, 2000);
		Phone.waitFor(() -> canvas.levelIndex == 1, 1000);
		assertTrue(canvas.shielded);
		assertEquals(1, canvas.player.enabled);
		Phone.sleep(800);
		assertTrue(canvas.shielded);
		Phone.waitFor(() -> !canvas.shielded, 1500);
	}

	@Test
	public void lastLifeLostFailsTheMissionAndReturnsToTheMenu() {
		canvas = Phone.startMission();
		// With no lives left, one fall ends the mission, and the game returns to the menu with
		// gameOver cleared.
		canvas.levelIndex = 0;
		Phone.waitFor(() -> !canvas.shielded, 3000);
		Phone.hold(Phone.DOWN, () -> canvas.player.col == 2, 2000);
		Phone.hold(Phone.RIGHT, () -> canvas.player.row == 5, 3000);
		Phone.hold(Phone.DOWN, () -> canvas.gameOver, 3000);
		Phone.waitFor(() -> canvas.inMenu && !canvas.inGame && !canvas.gameOver, 2000);
	}

	@Test
	public void enemiesMove() {
		canvas = Phone.startMission();
		int[][] start = new int[4][];
		for (int i = 0; i < 4; i++) {
			start[i] = new int[] { canvas.sprites[i][1], canvas.sprites[i][2] };
		}
		// Passes only once all four enemies have left their starting pixels.
		Phone.waitFor(() -> {
			for (int i = 0; i < 4; i++) {
				if (canvas.sprites[i][1] == start[i][0] && canvas.sprites[i][2] == start[i][1]) {
					return false;
				}
			}
			return true;
		}, 5000);
	}

	@Test
	public void typeThreeEnemyBringsBackADestroyedOne() {
		canvas = Phone.startMission();
		// Takes a non-boss enemy, sets its state to 4, and expects it to go to 0 and then back to
		// 1.
		int other = canvas.bossIndex == 0 ? 1 : 0;
		canvas.sprites[other][4] = 4;
		Phone.waitFor(() -> canvas.sprites[other][4] == 0, 1000);
		Phone.waitFor(() -> canvas.sprites[other][4] == 1, 5000);
	}

	@Test
	public void panelCountsTheEnemiesLeft() {
		canvas = Phone.startMission();
		Phone.waitFor(() -> canvas.enemyCount - canvas.inactiveCount == 4, 1000);
		// Setting the boss to 4 drops the count from 4 to 3.
		canvas.sprites[canvas.bossIndex][4] = 4;
		Phone.waitFor(() -> canvas.enemyCount - canvas.inactiveCount == 3, 2000);
	}

	@Test
	public void keyOneSwitchesThePanel() {
		canvas = Phone.startMission();
		Phone.waitFor(() -> canvas.slideOffset == 40, 3000);
		assertEquals(1, canvas.slowMotion);
		Phone.tap(Phone.KEY_1);
		assertEquals(0, canvas.slowMotion);
		Phone.tap(Phone.KEY_1);
		assertEquals(1, canvas.slowMotion);
	}

	@Test
	public void clearingEveryEnemySavesTheTimeAndShowsTheDemoEnd() {
		canvas = Phone.startMission();
		Phone.sleep(600);
		// The sleep lets currentTime pass 0; setting every enemy to 4 then ends the mission.
		for (int i = 0; i < canvas.enemyCount; i++) {
			canvas.sprites[i][4] = 4;
		}
		Phone.waitFor(() -> canvas.showingDialog, 2000);
		int time = canvas.currentTime;
		assertTrue(time > 0);
		assertEquals(" \u72d9 \u51fb \u58d5", canvas.nextAreaName);
		Phone.waitFor(() -> canvas.endScreenShown, 2000);
		Phone.tap(Phone.KEY_5);
		Phone.waitFor(() -> canvas.inMenu, 1000);
		// Record 9 holds the time in level 1's slot; three RIGHT taps and SELECT open the records
		// screen, which reads it back.
		assertEquals(time + "/0/0/0/0/0/0/0/0/", canvas.recordStore.lookup(9));
		Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.SELECT);
		Phone.waitFor(() -> canvas.menuState == 3, 1000);
		assertEquals(time, canvas.levelTimes[0]);
	}

	/**
	 * Finds a gate by item kind 6 and the row in field 2.
	 */
	byte[] gate(int row) {
		for (int i = 0; i < canvas.itemCount; i++) {
			if (canvas.items[i][0] == 6 && canvas.items[i][2] == row) {
				return canvas.items[i];
			}
		}
		throw new AssertionError("no gate");
	}

	byte[] holeItem() {
		for (int i = 0; i < canvas.itemCount; i++) {
			if (canvas.items[i][0] == 1) {
				return canvas.items[i];
			}
		}
		throw new AssertionError("no hole");
	}
}
