/*
 * Calls the mission's rule methods one at a time on one canvas whose game thread is stopped.
 * Before each test the first mission is reloaded, so map, sprites and energy start over. Helpers
 * place the robot and enemies in tile units and push a key press through the thread's shot steps.
 * Tile grids are indexed column first, then row: a shot from row 1, column 12 drops its pickup at
 * mapEvents[12][3].
 */
package EvvoLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the mission jobs rest on, on the first mission as the game loads it, with the game
 * thread stopped so each rule runs once, when the test calls it.
 */
public class MissionRulesTest {
	static MarsCanvas canvas;
	static MissionThread thread;
	Cursor player;

	@BeforeClass
	public static void startMission() {
		canvas = Phone.startMission();
		thread = canvas.gameThread;
		Phone.stop(canvas);
	}

	/** Loads the mission again the way the game thread does once the task map has closed. */
	@Before
	public void reload() {
		canvas.initMapData();
		canvas.startLevel();
		canvas.resetLevelState();
		canvas.player.reset();
		canvas.restartLevel();
		canvas.shielded = false;
		canvas.gameOver = false;
		canvas.resetProjectile();
		player = canvas.player;
	}

	/**
	 * x is the row and y the column; the row is scaled by tileW into posY and the column by tileH
	 * into posX, and putEnemy scales the same way.
	 */
	void put(int x, int y, int facing) {
		player.row = x;
		player.col = y;
		player.posY = x * canvas.tileW;
		player.posX = y * canvas.tileH;
		player.state = (byte) facing;
	}

	void putEnemy(int i, int x, int y) {
		canvas.sprites[i][1] = x * canvas.tileW;
		canvas.sprites[i][2] = y * canvas.tileH;
		canvas.sprites[i][7] = x;
		canvas.sprites[i][8] = y;
	}

	/**
	 * The stopped thread runs no shot by itself, so the key press arms it and the three steps run
	 * here in the thread's order.
	 */
	void shoot(int key) {
		canvas.keyPressed(key);
		thread.computeDestination();
		thread.applyDestination();
		thread.updatePendingTile();
	}

	@Test
	public void normalLaserKillsTypesOneAndFourAndStunsTypesTwoAndThree() {
		put(1, 12, 1);
		shoot(Phone.KEY_5);
		// The normal laser costs 10 energy (100 to 90), and the enemy it hits drops a pickup
		// valued 7 to 9.
		assertEquals(4, canvas.sprites[0][4]);
		int pickup = canvas.mapEvents[12][3];
		assertTrue(pickup >= 7 && pickup <= 9);
		assertEquals(90, canvas.energy);

		// shotState[0] and sprite 0 are reset so a second shot can fire and reach enemy 1; that
		// enemy is left at state 1 with column 14 set to 1.
		canvas.shotState[0] = 0;
		canvas.sprites[0][4] = 0;
		putEnemy(1, 3, 12);
		shoot(Phone.KEY_5);
		assertEquals(1, canvas.sprites[1][4]);
		assertEquals(1, canvas.sprites[1][14]);
	}

	@Test
	public void strongLaserKillsTypeTwo() {
		put(1, 12, 1);
		canvas.sprites[0][4] = 0;
		putEnemy(1, 3, 12);
		shoot(Phone.KEY_3);
		assertEquals(4, canvas.sprites[1][4]);
		// The strong laser costs 25 energy: 100 to 75.
		assertEquals(75, canvas.energy);
	}

	@Test
	public void shotsStopAtTheFirstEnemyClosedGateWallOrTheMapEdge() {
		put(1, 12, 1);
		// The key is pressed once; each later case only moves the robot and recomputes the armed
		// shot's destination.
		canvas.keyPressed(Phone.KEY_5);
		thread.computeDestination();
		assertEquals(2, canvas.shotState[4]);
		assertEquals(2, canvas.shotState[2]);

		put(8, 6, 1);
		thread.computeDestination();
		assertEquals(1, canvas.shotState[4]);
		assertEquals(1, canvas.shotState[2]);

		put(8, 2, 1);
		thread.computeDestination();
		assertEquals(0, canvas.shotState[4]);
		assertEquals(7, canvas.shotState[2]);

		put(12, 3, 2);
		// With this tile cleared, the leftward shot runs on, and shotState[5] holds the robot's
		// row, 12.
		canvas.mapTiles[0][12] = 0;
		thread.computeDestination();
		assertEquals(4, canvas.shotState[2]);
		assertEquals(12, canvas.shotState[5]);
	}

	@Test
	public void onlyTheStrongLaserBreaksTileFour() {
		put(1, 5, 1);
		shoot(Phone.KEY_5);
		assertEquals(4, canvas.mapTiles[5][3]);
		assertEquals(1, canvas.mapTiles[5][4]);

		canvas.shotState[0] = 0;
		shoot(Phone.KEY_3);
		assertEquals(0, canvas.mapTiles[5][3]);
		assertEquals(0, canvas.mapTiles[5][4]);
		assertEquals(0, canvas.mapTiles[6][4]);
	}

	@Test
	public void energyPickupsAreCappedAndTakenOnce() {
		// 80 plus the pickup at (2,2) is capped at 100, and the cell is emptied. The pickup at
		// (3,2) is not taken while the last argument is 1; with 0 it adds 25, taking 30 to 55.
		canvas.energy = 80;
		canvas.checkTile(2, 2, 0, 0, 0);
		assertEquals(100, canvas.energy);
		assertEquals(0, canvas.mapEvents[2][2]);
		canvas.energy = 30;
		canvas.checkTile(3, 2, 0, 0, 1);
		assertEquals(30, canvas.energy);
		canvas.checkTile(3, 2, 0, 0, 0);
		assertEquals(55, canvas.energy);
	}

	@Test
	public void blockMovesOnlyOntoAnEmptyTile() {
		put(2, 3, 1);
		// With down held, canStep onto the block starts a projectile with index 3. A wall behind
		// the block, at column 3 row 4, refuses the push.
		canvas.downHeld = true;
		assertTrue(thread.canStep(2, 3));
		assertTrue(canvas.projectileActive);
		assertEquals(3, canvas.projectileIndex);

		canvas.resetProjectile();
		canvas.mapTiles[3][4] = 1;
		assertFalse(thread.canStep(2, 3));
		assertFalse(canvas.projectileActive);

		canvas.mapTiles[2][8] = 3;
		put(7, 2, 1);
		assertFalse(thread.canStep(7, 2));
	}

	@Test
	public void switchRaisesAGateThatBlocksTheWayAndDestroysTheRobotOnIt() {
		put(8, 2, 1);
		assertTrue(thread.isPathClear(8, 2));
		// After the switch, the gate closes only on the second decayPortals call; a robot then
		// standing on it gets enabled 4.
		canvas.checkTile(7, 3, 0, 0, 0);
		thread.decayPortals();
		assertTrue(thread.isPathClear(8, 2));
		thread.decayPortals();
		assertFalse(thread.isPathClear(8, 2));

		put(9, 2, 1);
		thread.updateSwitches();
		assertEquals(4, player.enabled);
	}

	@Test
	public void liveFloorDestroysTheRobotUnlessThePlateIsHeldOrTheBonusIsOn() {
		put(11, 7, 3);
		// Sprite 0 is parked while it is moved, then set to 1 on (13,2). The robot keeps enabled 1
		// while that sprite is there or the bonus is on, and gets 4 with neither.
		canvas.sprites[0][4] = 0;
		putEnemy(0, 13, 2);
		canvas.sprites[0][4] = 1;
		thread.updateTriggers();
		thread.updateSwitches();
		assertEquals(1, player.enabled);

		canvas.sprites[0][4] = 0;
		thread.updateTriggers();
		canvas.bonusReady = true;
		thread.updateSwitches();
		assertEquals(1, player.enabled);

		canvas.bonusReady = false;
		thread.updateSwitches();
		assertEquals(4, player.enabled);
	}

	@Test
	public void holeSinksTheRobotUnlessShielded() {
		// A hole sets enabled to 2, where the other losses here give 4.
		put(5, 3, 3);
		canvas.shielded = true;
		thread.updateSwitches();
		assertEquals(1, player.enabled);
		canvas.shielded = false;
		thread.updateSwitches();
		assertEquals(2, player.enabled);
	}

	@Test
	public void beamFiresOnItsCycleAndStopsAtAWall() {
		int[] emitter = canvas.itemTable[0];
		// Tick 2 sets emitter[3] to 2 and tick 4 sets it back to 1. The bonus spares the robot and
		// sets playerFlashing. emitter[5] reads 1 while the wall at row 13 stands, and 5 once it
		// is gone, when the robot is lost.
		canvas.emitterTick = 2;
		thread.updateTimedSlots();
		assertEquals(2, emitter[3]);
		put(12, 4, 1);
		canvas.bonusReady = true;
		thread.updateHazards();
		assertEquals(1, player.enabled);
		assertTrue(canvas.playerFlashing);

		canvas.mapTiles[4][13] = 1;
		canvas.bonusReady = false;
		thread.updateHazards();
		assertEquals(1, emitter[5]);
		assertEquals(1, player.enabled);

		canvas.mapTiles[4][13] = 0;
		thread.updateHazards();
		assertEquals(5, emitter[5]);
		assertEquals(4, player.enabled);

		canvas.emitterTick = 4;
		thread.updateTimedSlots();
		assertEquals(1, emitter[3]);
	}

	@Test
	public void enemyOnTheRobotsTileDestroysItUnlessShielded() {
		put(3, 12, 1);
		canvas.shielded = true;
		thread.checkEnemyContact();
		assertEquals(1, player.enabled);
		canvas.shielded = false;
		thread.checkEnemyContact();
		assertEquals(4, player.enabled);
		assertEquals(4, canvas.sprites[0][4]);
	}

	@Test
	public void typeTwoLosesOneHitPerContact() {
		put(7, 14, 1);
		// The type-two enemy survives the first contact at state 1 with a hit count of 1; the
		// robot is re-enabled, and the second contact gives state 4.
		canvas.hitPlayerAt(7, 14, 1);
		assertEquals(1, canvas.sprites[1][4]);
		assertEquals(1, canvas.sprites[1][16]);
		player.enabled = 1;
		canvas.hitPlayerAt(7, 14, 1);
		assertEquals(4, canvas.sprites[1][4]);
	}

	@Test
	public void enemyLaserInLineDestroysTheRobotAndTheBonusTakesTheFirstShot() {
		put(1, 12, 1);
		putEnemy(0, 4, 12);
		canvas.bonusReady = true;
		// With the bonus on, the first planRetreat only sets column 17 to 1 and spares the robot;
		// the second call destroys it. A wall at row 2 then blocks the line.
		canvas.level.planRetreat(0);
		assertEquals(1, canvas.sprites[0][17]);
		assertEquals(1, player.enabled);
		canvas.level.planRetreat(0);
		assertEquals(4, player.enabled);

		player.enabled = 1;
		canvas.bonusReady = false;
		canvas.mapTiles[12][2] = 1;
		canvas.sprites[0][17] = 0;
		canvas.level.planRetreat(0);
		assertEquals(0, canvas.sprites[0][17]);
		assertEquals(1, player.enabled);
	}

	@Test
	public void eachLostLifeRespawnsShieldedUntilNoneAreLeft() {
		player.enabled = 0;
		// Each call takes one life: levelIndex goes to 1, then 0, and the third call sets
		// gameOver.
		thread.restartLevel();
		assertEquals(1, canvas.levelIndex);
		assertEquals(1, player.enabled);
		assertTrue(canvas.shielded);
		thread.restartLevel();
		assertEquals(0, canvas.levelIndex);
		assertFalse(canvas.gameOver);
		thread.restartLevel();
		assertTrue(canvas.gameOver);
	}

	@Test
	public void pursuitAndReversedSearchStepTowardTheRobot() {
		put(1, 12, 1);
		// Pursuit from row 4 moves enemy 1 three pixels toward row 1; the reversed search from
		// column 15 moves it two pixels toward column 12.
		canvas.resetSprite(0);
		putEnemy(1, 4, 12);
		canvas.level.pursueTarget(1);
		assertEquals(0, canvas.sprites[1][5]);
		assertEquals(4 * 24 - 3, canvas.sprites[1][1]);

		putEnemy(1, 1, 15);
		canvas.sprites[1][9] = 0;
		canvas.level.pathToTarget(1);
		assertEquals(2, canvas.sprites[1][5]);
		assertEquals(15 * 16 - 2, canvas.sprites[1][2]);
	}

	@Test
	public void quadrantEnemyHeadsForTheSpawnPointOppositeTheRobot() {
		// Only enemy 2 is left active; 60 steps from (10,17) must bring it to tile (13,16).
		for (int i = 0; i < canvas.enemyCount; i++) {
			canvas.resetSprite(i);
		}
		putEnemy(2, 10, 17);
		canvas.sprites[2][4] = 1;
		for (int i = 0; i < 60; i++) {
			canvas.level.stepTowardGoal(2);
		}
		assertEquals(13, canvas.sprites[2][7]);
		assertEquals(16, canvas.sprites[2][8]);
	}

	@Test
	public void bestTimeIsKeptInRecordNine() {
		// Level 1's time goes in slot 0, and record 9 joins nine times with slashes. 60 after 50
		// is slower and is not kept; 40 replaces it.
		canvas.levelTimes = new int[10];
		canvas.currentLevel = 1;
		canvas.currentTime = 50;
		canvas.saveScores();
		canvas.currentTime = 60;
		canvas.saveScores();
		assertEquals("50/0/0/0/0/0/0/0/0/", canvas.recordStore.lookup(9));
		canvas.currentTime = 40;
		canvas.saveScores();
		assertEquals("40/0/0/0/0/0/0/0/0/", canvas.recordStore.lookup(9));
		assertEquals(40, canvas.levelTimes[0]);
	}

	@Test
	public void parseScoresReadsEachFieldAndSendsTheMapBackToTheFirstTask() {
		canvas.selectedTask = 4;
		// The four fields fill slots 0 to 3, and parsing also returns selectedTask to 0.
		canvas.parseScores("45/0/38/7/");
		assertEquals(45, canvas.levelTimes[0]);
		assertEquals(0, canvas.levelTimes[1]);
		assertEquals(38, canvas.levelTimes[2]);
		assertEquals(7, canvas.levelTimes[3]);
		assertEquals(0, canvas.selectedTask);
	}

	@Test
	public void saveStoreLooksUpAndOverwritesByKey() {
		// An absent key reads as an empty string. save overwrites only an existing key; for a new
		// key it returns false and stores nothing.
		SaveStore store = new SaveStore();
		assertEquals("", store.lookup(5));
		assertTrue(store.append(5, "first"));
		assertEquals("first", store.lookup(5));
		assertTrue(store.save(5, "second"));
		assertEquals("second", store.lookup(5));
		assertFalse(store.save(6, "third"));
		assertEquals("", store.lookup(6));
		assertEquals("second", store.lookup(5));
	}

	@Test
	public void mapWithMoreBonusCellsThanSlotsLoads() {
		// The map has more bonus cells than slots and leaves no items; loading must not fail.
		canvas.initMapData();
		canvas.loadLevel("/bonuses.map");
		assertEquals(0, canvas.bonuses[0][1]);
		assertEquals(3, canvas.bonuses[1][0]);
		assertEquals(2, canvas.bonuses[1][1]);
		assertEquals(0, canvas.items.length);
	}
}
