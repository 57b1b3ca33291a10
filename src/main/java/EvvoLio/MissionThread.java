/*
 * Runs the game's tick loop on its own thread: each pass requests a repaint, advances screen,
 * dialog and fade timers, and during play updates the player, pushed blocks, shots, switches,
 * portals, beams and sprites, then sleeps canvas.energyMax milliseconds. All state lives in the
 * shared MarsCanvas, chiefly its sprites, items, itemTable, bonuses, mapTiles and mapEvents arrays
 * and its shotState and bombState records. Call order within a play tick matters: input becomes
 * hold flags before movement, canStep can start a push that moveUnit and sinkBlock finish, a
 * shot's target is found before it is applied, and emitters switch before beams are traced.
 */
package EvvoLio;

import java.util.Random;

public class MissionThread extends Thread {
  /**
   * The methods here keep almost no state of their own; positions, maps, timers and flags are all
   * read and written through this canvas.
   */
  MarsCanvas canvas;
  byte spareState = 0;
  byte sparePhase = 0;
  byte spareStage = 0;
  byte spareStep = 0;
  byte spareMode = 0;
  byte spareFlags = 0;
  /**
   * Scratch values reset at the start of each moveUnit call. targetX takes player.row and is
   * passed as the column, targetY takes player.col and is passed as the row, matching canStep(col,
   * row), which reads mapTiles[row][col]. Throughout this class player.row indexes the second
   * dimension of mapTiles.
   */
  int targetX = 0;
  byte spareLevel = 0;
  int targetY = 0;
  byte spareOption = 0;
  /**
   * Seeded from the clock when the thread is built, so the event codes randomizeTile picks differ
   * from run to run.
   */
  Random random;
  /**
   * The loop continues while this and canvas.active are both true; this class never changes
   * either, so stopping the thread means clearing one of them from outside.
   */
  boolean running = true;
  
  public MissionThread(MarsCanvas canvas) {
    this.canvas = canvas;
    this.random = new Random(System.currentTimeMillis());
  }
  
  public void run() {
    while (this.running && this.canvas.active) {
      // While paused nothing below runs, not the repaint, the counters or the sleep, so the loop
      // comes straight back here until paused is cleared.
      if (this.canvas.paused) {
        continue;
      }
      if (this.running && this.canvas.active) {
        this.canvas.repaint();
        this.canvas.serviceRepaints();
      } 
      // frameCounter wraps to 0 once it passes 99999999, long before an int would overflow. timer
      // instead laps 0 to 100, so one lap is 101 ticks: it climbs to 100 and the next tick sets it
      // back to 0.
      this.canvas.frameCounter++;
      if (this.canvas.frameCounter > 99999999)
        this.canvas.frameCounter = 0; 
      if (this.canvas.timer < 100) {
        this.canvas.timer++;
      } else {
        this.canvas.timer = 0;
      } 
      // Counting from dialogTimer 0, the dialog shows for 13 ticks: 12 to reach 12, then the next
      // tick leaves play for the end screen and clears keys. dialogTimer is not reset here, so if
      // it still holds 12 when showingDialog is next set, that dialog ends on its first tick.
      if (this.canvas.showingDialog)
        if (this.canvas.dialogTimer < 12) {
          this.canvas.dialogTimer++;
        } else {
          this.canvas.showingDialog = false;
          this.canvas.endScreenShown = true;
          this.canvas.inGame = false;
          this.canvas.resetKeys();
        }  
      // emitterTick cycles 0 to 15 and drives the emitter schedule in updateTimedSlots.
      if (this.canvas.inGame) {
        this.canvas.emitterTick++;
        if (this.canvas.emitterTick == 16)
          this.canvas.emitterTick = 0; 
      } 
      // The intro moves from screen 0 to screen 1 on the tick introTimer becomes exactly 105,
      // which is 105 ticks after it starts at 0; introTimer itself is not reset.
      if (!this.canvas.inGame && this.canvas.screen == 0) {
        this.canvas.introTimer++;
        if (this.canvas.introTimer == 105)
          this.canvas.screen = 1; 
      } 
      if (!this.canvas.inGame && !this.canvas.inMenu && this.canvas.screen == 1);
      // The looping sound starts once per request: soundPending is cleared right after playLoop,
      // and the request is served only on screen 1 or 2 while in the menu or out of play.
      if ((this.canvas.inMenu || !this.canvas.inGame) && 
        this.canvas.soundPending && (this.canvas.screen == 1 || this.canvas.screen == 2)) {
        this.canvas.sound.playLoop();
        this.canvas.soundPending = false;
      } 
      // During play outside the menu, a game-over fade runs 16 ticks (fadeWidth 1 to 16) and then
      // moves to the menu and clears inGame and gameOver, which also keeps the level-start test
      // below from running in that tick.
      if (!this.canvas.inMenu && this.canvas.inGame) {
        if (this.canvas.gameOver) {
          this.canvas.fadeWidth++;
          if (this.canvas.fadeWidth == 16) {
            this.canvas.fadeWidth = 0;
            this.canvas.inMenu = true;
            this.canvas.inGame = false;
            this.canvas.gameOver = false;
          } 
        } 
        // fadeStep counts every level-start tick and is not reset here, so playFire sounds only on
        // the tick fadeStep becomes 1.
        if (this.canvas.inGame && !this.canvas.inMenu && !this.canvas.gameOver && this.canvas.levelStart) {
          this.canvas.fadeStep++;
          if (this.canvas.fadeStep == 1) {
            this.canvas.sound.playFire();
          }
        } 
      } else if (this.canvas.gameOver && !this.canvas.inMenu) {
        // This branch runs with gameOver set while out of play; every 20 ticks failTimer wraps to
        // 0 and menuSelection is set back to 1.
        this.canvas.failTimer++;
        if (this.canvas.failTimer >= 20) {
          this.canvas.failTimer = 0;
          this.canvas.menuSelection = 1;
        } 
      } 
      // Without loading set this branch does nothing, and the play update below stays off because
      // it needs levelStart false.
      if (this.canvas.inGame && !this.canvas.gameOver && this.canvas.levelStart && 
        !this.canvas.inMenu) {
        if (this.canvas.loading) {
          // Loading runs 16 ticks, then sets up the level; inGame is set before restartLevel is
          // called.
          if (this.canvas.loadStep < 16) {
            this.canvas.loadStep++;
          } else if (this.canvas.loadStep >= 16) {
            this.canvas.loadStep = 0;
            this.canvas.loading = false;
            this.canvas.levelStart = false;
            this.canvas.startLevel();
            this.canvas.resetLevelState();
            this.canvas.player.reset();
            this.canvas.inMenu = false;
            this.canvas.inGame = true;
            // This restartLevel belongs to the canvas; the restartLevel of this class is called
            // only from the play update, when player.enabled is 0.
            this.canvas.restartLevel();
          } 
        }
      }
      // The play update runs only with the level started and no menu, game over, result screen or
      // dialog; once checkLevelComplete sets showingDialog, play stops from the next tick and the
      // dialog timer above takes over.
      if (this.canvas.inGame && !this.canvas.gameOver && !this.canvas.levelStart && !this.canvas.inMenu && !this.canvas.showingResult && !this.canvas.showingDialog) {
        // currentTime counts when animCounter, read before its own step, is a multiple of 10: 0,
        // 10, ..., 100, so 11 times in each 101-tick lap of animCounter. It stops growing at
        // 1000000000.
        if (this.canvas.currentTime < 1000000000) {
          if (this.canvas.animCounter % 10 == 0) {
            this.canvas.currentTime++;
          }
        }
        // slideOffset rises by one per tick to 40 and stays there. It is read before its
        // increment, so slowMotion becomes 1 on the tick slideOffset is 30 at entry, the 31st tick
        // from 0, and only if slowMotion is still 0.
        if (this.canvas.slideOffset == 30 && this.canvas.slowMotion == 0) {
          this.canvas.slowMotion = 1;
        }
        if (this.canvas.slideOffset < 40) {
          this.canvas.slideOffset++;
        }
        if (this.canvas.animCounter < 100) {
          this.canvas.animCounter++; 
        } else {
          this.canvas.animCounter = 0; 
        }
        // animTick stands still while keyHeld is set unless a block is in flight; because the boss
        // spawn test below reads animTick % 10, a key held while animTick sits on a multiple of 10
        // lets that test pass on every tick.
        if (!this.canvas.keyHeld || this.canvas.projectileActive) {
          if (this.canvas.animTick < 100) {
            this.canvas.animTick++; 
          } else {
            this.canvas.animTick = 0; 
          }
        } 
        // A bonus runs two phases timed by the shared blinkCounter: bonusReady for 100 counted
        // ticks, then bonusBlink. On the switching tick blinkCounter is zeroed and the bonusBlink
        // test below runs in the same tick and raises it to 1, so the blink phase ends 6 ticks
        // later, 5 more counts and then the tick that clears it.
        if (this.canvas.bonusReady && this.canvas.blinkCounter < 100) {
          this.canvas.blinkCounter++;
        } else if (this.canvas.bonusReady && this.canvas.blinkCounter >= 100) {
          this.canvas.blinkCounter = 0;
          this.canvas.bonusReady = false;
          this.canvas.bonusBlink = true;
        } 
        if (this.canvas.bonusBlink && this.canvas.blinkCounter < 6) {
          this.canvas.blinkCounter++;
        } else if (this.canvas.bonusBlink && this.canvas.blinkCounter >= 6) {
          this.canvas.blinkCounter = 0;
          this.canvas.bonusBlink = false;
        } 
        // playerFlashing, set by a beam hit while bonusReady, lasts 7 ticks from bonusFrame 0: six
        // to count to 6 and one to clear.
        if (this.canvas.playerFlashing && this.canvas.bonusFrame < 6) {
          this.canvas.bonusFrame++;
        } else if (this.canvas.playerFlashing && this.canvas.bonusFrame >= 6) {
          this.canvas.bonusFrame = 0;
          this.canvas.playerFlashing = false;
        } 
        // handleCaseAction turns the direction input into facing and hold flags that moveUnit
        // reads in this same tick, and moveUnit runs only for a live player (enabled 1).
        // level.updateUnits runs after the player moves and before enemy contact is checked.
        updateSlotTimers();
        handleCaseAction();
        if (this.canvas.player.enabled == 1)
          moveUnit(); 
        this.canvas.level.updateUnits();
        checkEnemyContact();
        updateTriggers();
        decayPortals();
        // updateSwitches can end a death animation by setting player.enabled to 0, and it runs
        // before the enabled check further down, so the restart happens in the tick the animation
        // ends.
        updateSwitches();
        // The target is looked up only on the shot's first tick, when shotState[3] is still 0;
        // shotState[3] is raised later in this tick, so on the next two ticks applyDestination
        // works on the same stored target.
        if (this.canvas.shotState[3] == 0)
          computeDestination(); 
        applyDestination();
        updatePendingTile();
        // updateTimedSlots sets emitters firing before updateHazards traces beams, so a beam can
        // hit on the very tick its emitter reaches state 2. countInactive then refreshes
        // inactiveCount just before checkLevelComplete compares it with enemyCount.
        updateTimedSlots();
        updateHazards();
        countInactive();
        if (this.canvas.player.enabled == 0)
          restartLevel(); 
        if (!this.canvas.levelStart)
          checkLevelComplete(); 
        // bossIndex values of 99 or more end this test at once, so sprites[bossIndex] is not read
        // then. When it passes, every inactive sprite is brought back at the boss's position in
        // one call.
        if (this.canvas.bossIndex < 99 && 
          this.canvas.sprites[this.canvas.bossIndex][4] == 1 && 
          this.canvas.sprites[this.canvas.bossIndex][9] == 0 && 
          this.canvas.sprites[this.canvas.bossIndex][10] == 0 && 
          this.canvas.animTick % 10 == 0)
          activateSlots();
        // shielded lasts 25 ticks. While it is set, switches, beams and enemy contact ignore the
        // player.
        if (this.canvas.shielded) {
          this.canvas.stepCount++;
          if (this.canvas.stepCount == 25) {
            this.canvas.shielded = false;
            this.canvas.stepCount = 0;
          } 
        } 
        // A shot lasts three ticks: shotState[3] counts 1, 2, 3 and at 3 the whole record is
        // zeroed, which also lets computeDestination search again for the next shot.
        if (this.canvas.shotState[0] == 1) {
          this.canvas.shotState[3]++;
          if (this.canvas.shotState[3] == 3) {
            this.canvas.shotState[0] = 0;
            this.canvas.shotState[1] = 0;
            this.canvas.shotState[2] = 0;
            this.canvas.shotState[3] = 0;
            this.canvas.shotState[4] = 0;
            this.canvas.shotState[5] = 0;
          } 
        } 
        // Runs last in the play update, so a block that sank during moveUnit this tick already
        // counts as the first of its five ticks.
        updateMoveTimer();
      } else if (this.canvas.inGame && this.canvas.gameOver && !this.canvas.levelStart && !this.canvas.inMenu) {
        if (this.canvas.gameOverTimer < 20) {
          this.canvas.gameOverTimer++;
        } else if (this.canvas.gameOverTimer >= 20) {
          this.canvas.gameOverTimer = 0;
          this.canvas.inMenu = true;
          this.canvas.inGame = false;
          this.canvas.gameOver = false;
          this.canvas.levelStart = true;
          this.canvas.resetPlayer();
        } 
      } else if (this.canvas.inGame && !this.canvas.gameOver && this.canvas.showingResult && !this.canvas.inMenu) {
        // On the result screen only menuCooldown advances, and it stops at 20.
        if (this.canvas.menuCooldown < 20)
          this.canvas.menuCooldown++; 
      } else if (this.canvas.endScreenShown && !this.canvas.inGame) {
        System.out.println("keyflag=" + this.canvas.keyHeld);
        if (this.canvas.keyHeld) {
          this.canvas.keyHeld = false;
          this.canvas.inMenu = true;
          this.canvas.endScreenShown = false;
          this.canvas.inGame = false;
          this.canvas.menuState = 0;
          this.canvas.resetKeys();
        } 
      }
      // canvas.energyMax is the tick length in milliseconds, so every count above turns into time
      // through it; a larger value slows the whole game.
      pause(this.canvas.energyMax);
    }
  }
  
  /**
   * items rows as used: [0] type, [1] col, [2] row, [3] active, [4] level. Switches act only on a
   * tile-aligned player in state 1 while not shielded. Type 1 ends the life with state 2, type 2
   * needs the matching bonus3Level and no bonusReady, and type 6 needs to be open. Sprites on a
   * switch die only on type 2 or 6.
   */
  public void updateSwitches() {
    // Each active item first tests the player, then every sprite on its tile. The player test
    // needs both offsets at 0 and enabled 1, so a player already dying or passing between tiles is
    // not hit again.
    for (int i = 0; i < this.canvas.itemCount; i++) {
      if (this.canvas.items[i][3] > 0) {
        if (this.canvas.player.row == this.canvas.items[i][1] && 
          this.canvas.player.col == this.canvas.items[i][2] && this.canvas.player.rowOffset == 0 && 
          this.canvas.player.colOffset == 0 && this.canvas.player.enabled == 1 && 
          !this.canvas.shielded)
          if (this.canvas.items[i][0] == 1) {
            this.canvas.player.enabled = 2;
            this.canvas.player.mode = 0;
          } else if (this.canvas.items[i][0] == 2 && !this.canvas.bonusReady) {
            // bonus3Level comes from updateTriggers earlier in the tick: 2 when the deciding
            // type-3 bonus slot was touched, 1 when not. A type-2 switch hurts only when item
            // level 3 meets bonus3Level 2 or level 0 meets bonus3Level 1.
            if ((this.canvas.bonus3Level == 2 && this.canvas.items[i][4] == 3) || (this.canvas.bonus3Level == 1 && this.canvas.items[i][4] == 0)) {
              this.canvas.player.enabled = 4;
              this.canvas.player.mode = 0;
            } 
          } else if (this.canvas.items[i][0] == 6 && this.canvas.items[i][4] >= 2 && !this.canvas.shielded) {
            this.canvas.player.enabled = 4;
            this.canvas.player.mode = 0;
          }  
        // Sprites are tested whether or not the player was. A type-2 switch spares sprites of type
        // 4, while an open type-6 switch kills any type; a type-1 switch changes no sprite, since
        // type-4 sprites pass the skip but match neither branch.
        for (int enemy = 0; enemy < this.canvas.enemyCount; enemy++) {
          if (this.canvas.sprites[enemy][7] == this.canvas.items[i][1] && this.canvas.sprites[enemy][8] == this.canvas.items[i][2] && this.canvas.sprites[enemy][9] == 0 && this.canvas.sprites[enemy][10] == 0 && this.canvas.sprites[enemy][4] == 1) {
            if (this.canvas.items[i][0] == 1 && this.canvas.sprites[enemy][0] != 4)
              continue; 
            if (this.canvas.items[i][0] == 2 && this.canvas.sprites[enemy][0] != 4) {
              if ((this.canvas.bonus3Level == 2 && this.canvas.items[i][4] == 3) || (this.canvas.bonus3Level == 1 && this.canvas.items[i][4] == 0)) {
                this.canvas.sprites[enemy][4] = 4;
              }
            } else if (this.canvas.items[i][0] == 6 && this.canvas.items[i][4] >= 2) {
              this.canvas.sprites[enemy][4] = 4;
            } 
          } 
        } 
      } 
    } 
    // States 2, 3 and 4 are death animations of equal length: [13] climbs 0 to 5, and on the sixth
    // tick the sprite is set inactive ([4] 0) and resetSprite runs.
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.sprites[i][4] == 2) {
        if (this.canvas.sprites[i][13] < 5) {
          this.canvas.sprites[i][13]++;
        } else if (this.canvas.sprites[i][13] == 5) {
          this.canvas.sprites[i][13] = 0;
          this.canvas.sprites[i][4] = 0;
          this.canvas.resetSprite(i);
        } 
      } else if (this.canvas.sprites[i][4] == 3) {
        if (this.canvas.sprites[i][13] < 5) {
          this.canvas.sprites[i][13]++;
        } else if (this.canvas.sprites[i][13] == 5) {
          this.canvas.sprites[i][13] = 0;
          this.canvas.sprites[i][4] = 0;
          this.canvas.resetSprite(i);
        } 
      } else if (this.canvas.sprites[i][4] == 4) {
        if (this.canvas.sprites[i][13] < 5) {
          this.canvas.sprites[i][13]++;
        } else if (this.canvas.sprites[i][13] == 5) {
          this.canvas.sprites[i][13] = 0;
          this.canvas.sprites[i][4] = 0;
          this.canvas.resetSprite(i);
        } 
      } 
      // Flag [14], set by applyDestination for sprite types 2 and 3, lasts 5 ticks while the
      // sprite is active: [15] climbs 0 to 4, then both are cleared.
      if (this.canvas.sprites[i][4] == 1)
        if (this.canvas.sprites[i][14] == 1) {
          if (this.canvas.sprites[i][15] < 4) {
            this.canvas.sprites[i][15]++;
          } else {
            this.canvas.sprites[i][14] = 0;
            this.canvas.sprites[i][15] = 0;
          } 
        }  
    } 
    // Player states 2, 3 and 4 share one animation: mode counts up to 5 and the next call sets
    // enabled to 0, which the run loop answers with restartLevel in the same tick. A switch that
    // sets one of these states also advances mode to 1 in the same call, so that animation takes
    // six calls.
    if (this.canvas.player.enabled == 2 && this.canvas.player.mode < 5) {
      this.canvas.player.mode++;
    } else if (this.canvas.player.enabled == 2 && this.canvas.player.mode == 5) {
      this.canvas.player.mode = 0;
      this.canvas.player.enabled = 0;
    } 
    if (this.canvas.player.enabled == 3 && this.canvas.player.mode < 5) {
      this.canvas.player.mode++;
    } else if (this.canvas.player.enabled == 3 && this.canvas.player.mode == 5) {
      this.canvas.player.mode = 0;
      this.canvas.player.enabled = 0;
    } 
    if (this.canvas.player.enabled == 4 && this.canvas.player.mode < 5) {
      this.canvas.player.mode++;
    } else if (this.canvas.player.enabled == 4 && this.canvas.player.mode == 5) {
      this.canvas.player.mode = 0;
      this.canvas.player.enabled = 0;
    } 
  }
  
  /**
   * Every exception from sleep is swallowed, an interrupt included, so an interrupt only cuts one
   * tick short and never ends the loop.
   */
  protected void pause(long delay) {
    try {
      Thread.currentThread(); Thread.sleep(delay);
    } catch (Exception exception) {}
  }
  
  /**
   * Turning and stepping take separate calls. Example: facing state 0 with inputDir 1, this call
   * only turns the player to state 1; the next call, with inputDir still 1, sets rightBlocked and
   * downHeld and marks the input used by storing 9. Apart from the clear code 99, nothing happens
   * while the player is between tiles.
   */
  public void handleCaseAction() {
    if (this.canvas.player.rowOffset != 0 || this.canvas.player.colOffset != 0 || this.canvas.player.inputDir >= 9) {
      // inputDir 99 clears all eight hold and blocked flags at any time, even mid-step; a step
      // under way still finishes because moveUnit also continues while an offset is above 0.
      if (this.canvas.player.inputDir == 99) {
        this.canvas.leftBlocked = false;
        this.canvas.upHeld = false;
        this.canvas.rightBlocked = false;
        this.canvas.downHeld = false;
        this.canvas.upBlocked = false;
        this.canvas.leftHeld = false;
        this.canvas.downBlocked = false;
        this.canvas.rightHeld = false;
      } 
      return;
    } 
    byte dir = this.canvas.player.inputDir;
    if (dir == 0 && this.canvas.player.state == dir) {
      this.canvas.leftBlocked = true;
      this.canvas.upHeld = true;
      this.canvas.player.inputDir = 9;
    } else if (dir == 1 && this.canvas.player.state == dir) {
      this.canvas.rightBlocked = true;
      this.canvas.downHeld = true;
      this.canvas.player.inputDir = 9;
    } else if (dir == 2 && this.canvas.player.state == dir) {
      this.canvas.upBlocked = true;
      this.canvas.leftHeld = true;
      this.canvas.player.inputDir = 9;
    } else if (dir == 3 && this.canvas.player.state == dir) {
      this.canvas.downBlocked = true;
      this.canvas.rightHeld = true;
      this.canvas.player.inputDir = 9;
    } 
    // The facing changes only when the input differs; after a match inputDir is 9 but state
    // already equals dir, so the facing is kept.
    if (this.canvas.player.state != dir)
      this.canvas.player.state = this.canvas.player.inputDir; 
  }
  
  /**
   * Each facing has its own branch: state 0 tests the next lower column and calls moveUp, 1 the
   * next higher column and moveDown, 2 the next lower row and moveLeft, 3 the next higher row and
   * moveRight. A step under way continues while the offset is above 0; a new one needs canStep,
   * isPathClear and that direction's pair of hold flags from handleCaseAction.
   */
  public void moveUnit() {
    this.targetX = this.canvas.player.row;
    this.targetY = this.canvas.player.col;
    if (this.canvas.player.state == 0) {
      if (this.targetX == -1)
        this.targetX = 0; 
      // For a new step canStep runs first and may itself start a push, setting projectileActive
      // before the frame below lifts the block.
      if (this.canvas.player.rowOffset > 0 || canStep(this.targetX, this.targetY)) {
        if (isPathClear(this.targetX, this.targetY))
          if (this.canvas.leftBlocked || this.canvas.upHeld || this.canvas.player.rowOffset > 0) {
            // The pushed block leaves the tile ahead (playerCol - 1, saved by canStep) on the
            // step's first frame and is written back two tiles from playerCol once the player is
            // aligned again.
            if (this.canvas.player.rowOffset == 0 && this.canvas.projectileActive)
              this.canvas.mapTiles[this.canvas.playerRow][this.canvas.playerCol - 1] = 0; 
            this.canvas.animFrame++;
            this.canvas.player.moveUp();
          }  
        // Once aligned, leftBlocked is cleared, and keyHeld is kept only when upHeld is set and
        // leftBlocked was not.
        if (this.canvas.player.rowOffset == 0 && this.canvas.player.colOffset == 0) {
          if (!this.canvas.upHeld) {
            this.canvas.keyHeld = false;
            this.canvas.leftBlocked = false;
          } 
          if (this.canvas.leftBlocked) {
            this.canvas.keyHeld = false;
            this.canvas.leftBlocked = false;
          } 
          if (this.canvas.projectileActive) {
            if (!this.canvas.leftBlocked)
              this.canvas.playerHit = false; 
            this.canvas.projectileActive = false;
            // Example: a push from column 5 saved playerCol 5, emptied column 4 and now lands the
            // block at column 3; sinkBlock then checks column 3 for an active type-1 item and
            // passes column 4 as the second tile to clear.
            this.canvas.mapTiles[this.canvas.playerRow][this.canvas.playerCol - 2] = this.canvas.projectileIndex;
            this.canvas.projectileIndex = 0;
            sinkBlock(this.canvas.playerRow, this.canvas.playerCol - 2, this.canvas.playerRow, this.canvas.playerCol - 1);
          } 
        } 
        // While the block is in flight, blockPaths kills sprites on the push's start tile and,
        // once a facing sprite is seen, on the tile ahead.
        if (this.canvas.projectileActive)
          blockPaths(this.canvas.playerRow, this.canvas.playerCol, this.canvas.playerRow, this.canvas.playerCol - 1); 
      } 
    } else if (this.canvas.player.state == 1) {
      // targetX is capped at mapCols - 2 so that column + 1 stays inside mapTiles for canStep and
      // isPathClear.
      if (this.targetX >= this.canvas.mapCols - 1)
        this.targetX = this.canvas.mapCols - 2; 
      if (this.canvas.player.rowOffset > 0 || canStep(this.targetX, this.targetY)) {
        if (isPathClear(this.targetX, this.targetY))
          if (this.canvas.rightBlocked || this.canvas.downHeld || this.canvas.player.rowOffset > 0) {
            if (this.canvas.player.rowOffset == 0 && this.canvas.projectileActive)
              this.canvas.mapTiles[this.canvas.playerRow][this.canvas.playerCol + 1] = 0; 
            this.canvas.animFrame++;
            this.canvas.player.moveDown();
          }  
        if (this.canvas.player.rowOffset == 0 && this.canvas.player.colOffset == 0) {
          if (!this.canvas.downHeld) {
            this.canvas.keyHeld = false;
            this.canvas.rightBlocked = false;
          } 
          if (this.canvas.rightBlocked) {
            this.canvas.keyHeld = false;
            this.canvas.rightBlocked = false;
          } 
          if (this.canvas.projectileActive) {
            if (!this.canvas.rightBlocked)
              this.canvas.playerHit = false; 
            this.canvas.projectileActive = false;
            this.canvas.mapTiles[this.canvas.playerRow][this.canvas.playerCol + 2] = this.canvas.projectileIndex;
            this.canvas.projectileIndex = 0;
            sinkBlock(this.canvas.playerRow, this.canvas.playerCol + 2, this.canvas.playerRow, this.canvas.playerCol + 1);
          } 
        } 
        if (this.canvas.projectileActive)
          blockPaths(this.canvas.playerRow, this.canvas.playerCol, this.canvas.playerRow, this.canvas.playerCol + 1); 
      } 
    } else if (this.canvas.player.state == 2) {
      if (this.targetY == -1)
        this.targetY = 0; 
      if (this.canvas.player.colOffset > 0 || canStep(this.targetX, this.targetY)) {
        if (isPathClear(this.targetX, this.targetY))
          if (this.canvas.upBlocked || this.canvas.leftHeld || this.canvas.player.colOffset > 0) {
            if (this.canvas.player.colOffset == 0 && this.canvas.projectileActive)
              this.canvas.mapTiles[this.canvas.playerRow - 1][this.canvas.playerCol] = 0; 
            this.canvas.animFrame++;
            this.canvas.player.moveLeft();
          }  
        if (this.canvas.player.rowOffset == 0 && this.canvas.player.colOffset == 0) {
          if (!this.canvas.leftHeld) {
            this.canvas.keyHeld = false;
            this.canvas.upBlocked = false;
          } 
          if (this.canvas.upBlocked) {
            this.canvas.keyHeld = false;
            this.canvas.upBlocked = false;
          } 
          if (this.canvas.projectileActive) {
            if (!this.canvas.upBlocked)
              this.canvas.playerHit = false; 
            this.canvas.projectileActive = false;
            this.canvas.mapTiles[this.canvas.playerRow - 2][this.canvas.playerCol] = this.canvas.projectileIndex;
            this.canvas.projectileIndex = 0;
            sinkBlock(this.canvas.playerRow - 2, this.canvas.playerCol, this.canvas.playerRow - 1, this.canvas.playerCol);
          } 
        } 
        if (this.canvas.projectileActive)
          blockPaths(this.canvas.playerRow, this.canvas.playerCol, this.canvas.playerRow - 1, this.canvas.playerCol); 
      } 
    } else if (this.canvas.player.state == 3) {
      if (this.targetY >= this.canvas.mapRows - 1)
        this.targetY = this.canvas.mapRows - 2; 
      if (this.canvas.player.colOffset > 0 || canStep(this.targetX, this.targetY)) {
        if (isPathClear(this.targetX, this.targetY))
          if (this.canvas.downBlocked || this.canvas.rightHeld || this.canvas.player.colOffset > 0) {
            if (this.canvas.player.colOffset == 0 && this.canvas.projectileActive)
              this.canvas.mapTiles[this.canvas.playerRow + 1][this.canvas.playerCol] = 0; 
            this.canvas.animFrame++;
            this.canvas.player.moveRight();
          }  
        if (this.canvas.player.rowOffset == 0 && this.canvas.player.colOffset == 0) {
          if (!this.canvas.rightHeld) {
            this.canvas.keyHeld = false;
            this.canvas.downBlocked = false;
          } 
          if (this.canvas.downBlocked) {
            this.canvas.keyHeld = false;
            this.canvas.downBlocked = false;
          } 
          if (this.canvas.projectileActive) {
            if (!this.canvas.downBlocked)
              this.canvas.playerHit = false; 
            this.canvas.projectileActive = false;
            this.canvas.mapTiles[this.canvas.playerRow + 2][this.canvas.playerCol] = this.canvas.projectileIndex;
            this.canvas.projectileIndex = 0;
            sinkBlock(this.canvas.playerRow + 2, this.canvas.playerCol, this.canvas.playerRow + 1, this.canvas.playerCol);
          } 
        } 
        if (this.canvas.projectileActive)
          blockPaths(this.canvas.playerRow, this.canvas.playerCol, this.canvas.playerRow + 1, this.canvas.playerCol); 
      } 
    } 
  }
  
  /**
   * Takes (col, row), the reverse of hasPortal's (row, col). Open means a type-6 item on that tile
   * with level [4] of at least 2, whatever its active flag [3]; decayPortals moves the level.
   */
  public boolean isPortalOpen(int col, int row) {
    boolean found = false;
    for (int i = 0; i < this.canvas.itemCount; i++) {
      if (this.canvas.items[i][0] == 6 && this.canvas.items[i][1] == col && this.canvas.items[i][2] == row && 
        this.canvas.items[i][4] >= 2) {
        found = true;
        break;
      } 
    } 
    return found;
  }
  
  // Checks whether the player may step onto the next tile; starts a push when a pushable block (3 or 4) is in front.
  public boolean canStep(int col, int row) {
    // When canStep starts a push it sets projectileActive, projectileIndex, explosionIndex,
    // playerCol and playerRow, so it changes state as well as answering.
    if (this.canvas.player.state == 0) {
      // While rowOffset is above 0 the column is shifted one toward higher columns, and afterwards
      // it is clamped to at least 1 so col - 1 is a valid index.
      if (this.canvas.player.rowOffset > 0)
        col++; 
      if (col - 1 <= 0)
        col = 1; 
      // The step is free when the player's own tile is empty and either posY is not a multiple of
      // tileW, so the player is between tiles, or the tile ahead holds 0 or less.
      if (this.canvas.mapTiles[row][col] == 0 && (
        this.canvas.player.posY % this.canvas.tileW != 0 || this.canvas.mapTiles[row][col - 1] <= 0))
        return true; 
      if (this.canvas.player.rowOffset == 0 && this.canvas.mapTiles[row][col - 1] > 0) {
        if (col - 1 < 0)
          return false; 
        // A push needs a block of type 3 or 4 ahead, an empty tile two ahead with no type-6 item,
        // player.active set and the direction's hold flag. A solid tile two ahead blocks the step.
        if (col - 2 >= 0 && 
          (this.canvas.mapTiles[row][col - 1] == 3 || this.canvas.mapTiles[row][col - 1] == 4)) {
          if (hasPortal(row, col - 2))
            return false; 
          if (this.canvas.mapTiles[row][col - 2] == 0 && this.canvas.player.active && this.canvas.upHeld) {
            this.canvas.projectileActive = true;
            // playerHit is raised when any of the four blocked flags is set; it lets
            // checkEnemyContact kill a facing sprite instead of hurting the player, and it is one
            // of the two flags that let a facing player stop a beam in updateHazards.
            if (this.canvas.leftBlocked || this.canvas.rightBlocked || this.canvas.upBlocked || this.canvas.downBlocked)
              this.canvas.playerHit = true; 
            this.canvas.projectileIndex = this.canvas.mapTiles[row][col - 1];
            this.canvas.explosionIndex = this.canvas.projectileIndex;
            // playerCol and playerRow keep the tile the push starts from; moveUnit and
            // restartLevel place the block two tiles ahead of it.
            this.canvas.playerCol = col;
            this.canvas.playerRow = row;
            return true;
          } 
          if (this.canvas.mapTiles[row][col - 2] > 0)
            return false; 
        } 
      } 
    } else if (this.canvas.player.state == 1) {
      // Unlike state 0 there is no shift or clamp, and rowOffset instead of posY decides whether
      // the player is between tiles.
      if (this.canvas.mapTiles[row][col] == 0 && (
        this.canvas.player.rowOffset != 0 || this.canvas.mapTiles[row][col + 1] <= 0))
        return true; 
      if (this.canvas.player.rowOffset == 0 && this.canvas.mapTiles[row][col + 1] > 0) {
        if (col + 1 >= this.canvas.mapCols)
          return false; 
        if (col + 2 < this.canvas.mapCols && 
          (this.canvas.mapTiles[row][col + 1] == 3 || this.canvas.mapTiles[row][col + 1] == 4)) {
          if (hasPortal(row, col + 2))
            return false; 
          if (this.canvas.mapTiles[row][col + 2] == 0 && this.canvas.player.active && this.canvas.downHeld) {
            this.canvas.projectileActive = true;
            if (this.canvas.leftBlocked || this.canvas.rightBlocked || this.canvas.upBlocked || this.canvas.downBlocked)
              this.canvas.playerHit = true; 
            this.canvas.projectileIndex = this.canvas.mapTiles[row][col + 1];
            this.canvas.explosionIndex = this.canvas.projectileIndex;
            this.canvas.playerCol = col;
            this.canvas.playerRow = row;
            return true;
          } 
          if (this.canvas.mapTiles[row][col + 2] > 0)
            return false; 
        } 
      } 
    } else if (this.canvas.player.state == 2) {
      // Same as state 0 along rows: a colOffset above 0 shifts the row by one and the row is then
      // clamped to at least 1.
      if (this.canvas.player.colOffset > 0)
        row++; 
      if (row - 1 <= 0)
        row = 1; 
      if (this.canvas.mapTiles[row][col] == 0 && (
        this.canvas.player.colOffset != 0 || this.canvas.mapTiles[row - 1][col] <= 0))
        return true; 
      if (this.canvas.player.colOffset == 0 && this.canvas.mapTiles[row - 1][col] > 0) {
        // After the clamp row is at least 1, so this refuses exactly when row is 1, where the
        // solid tile ahead sits in row 0.
        if (row - 1 <= 0)
          return false; 
        if (row - 2 >= 0 && 
          (this.canvas.mapTiles[row - 1][col] == 3 || this.canvas.mapTiles[row - 1][col] == 4)) {
          if (hasPortal(row - 2, col))
            return false; 
          if (this.canvas.mapTiles[row - 2][col] == 0 && this.canvas.player.active && this.canvas.leftHeld) {
            this.canvas.projectileActive = true;
            if (this.canvas.leftBlocked || this.canvas.rightBlocked || this.canvas.upBlocked || this.canvas.downBlocked)
              this.canvas.playerHit = true; 
            this.canvas.projectileIndex = this.canvas.mapTiles[row - 1][col];
            this.canvas.explosionIndex = this.canvas.projectileIndex;
            this.canvas.playerCol = col;
            this.canvas.playerRow = row;
            return true;
          } 
          if (this.canvas.mapTiles[row - 2][col] > 0)
            return false; 
        } 
      } 
    } else if (this.canvas.player.state == 3) {
      if (this.canvas.mapTiles[row][col] == 0 && (
        this.canvas.player.colOffset != 0 || this.canvas.mapTiles[row + 1][col] <= 0))
        return true; 
      if (this.canvas.player.colOffset == 0 && this.canvas.mapTiles[row + 1][col] > 0) {
        if (row + 1 >= this.canvas.mapRows)
          return false; 
        if (row + 2 < this.canvas.mapRows && 
          (this.canvas.mapTiles[row + 1][col] == 3 || this.canvas.mapTiles[row + 1][col] == 4)) {
          if (hasPortal(row + 2, col))
            return false; 
          if (this.canvas.mapTiles[row + 2][col] == 0 && this.canvas.player.active && this.canvas.rightHeld) {
            this.canvas.projectileActive = true;
            if (this.canvas.leftBlocked || this.canvas.rightBlocked || this.canvas.upBlocked || this.canvas.downBlocked)
              this.canvas.playerHit = true; 
            this.canvas.projectileIndex = this.canvas.mapTiles[row + 1][col];
            this.canvas.explosionIndex = this.canvas.projectileIndex;
            this.canvas.playerCol = col;
            this.canvas.playerRow = row;
            return true;
          } 
          if (this.canvas.mapTiles[row + 2][col] > 0)
            return false; 
        } 
      } 
    } 
    // Reached when no rule above allowed the step: the player's own tile holding a value, a solid
    // tile ahead that is not type 3 or 4, a block whose push conditions fail, or a state outside 0
    // to 3.
    return false;
  }
  
  /**
   * Refuses a step only into a tile marked 6 in mapEvents that also holds an open portal, and only
   * while the player is aligned; the map-edge limits give false too. It applies the same shift and
   * clamp as canStep, so both judge the same tile.
   */
  public boolean isPathClear(int col, int row) {
    if (this.canvas.player.state == 0) {
      if (this.canvas.player.rowOffset > 0)
        col++; 
      if (col - 1 <= 0)
        col = 1; 
      if (this.canvas.player.rowOffset == 0) {
        if (col - 1 < 0)
          return false; 
        if (this.canvas.mapEvents[row][col - 1] == 6 && isPortalOpen(col - 1, row))
          return false; 
      } 
    } else if (this.canvas.player.state == 1) {
      if (this.canvas.player.rowOffset == 0) {
        if (col + 1 >= this.canvas.mapCols)
          return false; 
        if (this.canvas.mapEvents[row][col + 1] == 6 && isPortalOpen(col + 1, row))
          return false; 
      } 
    } else if (this.canvas.player.state == 2) {
      if (this.canvas.player.colOffset > 0)
        row++; 
      if (row - 1 <= 0)
        row = 1; 
      if (this.canvas.player.colOffset == 0) {
        if (row - 1 < 0)
          return false; 
        if (this.canvas.mapEvents[row - 1][col] == 6 && isPortalOpen(col, row - 1))
          return false; 
      } 
    } else if (this.canvas.player.state == 3 && 
      this.canvas.player.colOffset == 0) {
      if (row + 1 >= this.canvas.mapRows)
        return false; 
      if (this.canvas.mapEvents[row + 1][col] == 6 && isPortalOpen(col, row + 1))
        return false; 
    } 
    return true;
  }
  
  /**
   * Portals open and close gradually. Example: an item switched active ([3] 1) at level 0 reaches
   * 1, then 2, when it counts as open, then stops at 3; switched off from 3 it reads 2, still
   * open, for one more tick before dropping to 1.
   */
  public void decayPortals() {
    for (int i = 0; i < this.canvas.itemCount; i++) {
      if (this.canvas.items[i][0] == 6 && this.canvas.items[i][3] == 0) {
        if (this.canvas.items[i][4] > 0)
          this.canvas.items[i][4]--; 
      } else if (this.canvas.items[i][0] == 6 && this.canvas.items[i][3] == 1 && 
        this.canvas.items[i][4] < 3) {
        this.canvas.items[i][4]++; 
      }
    } 
  }
  
  /**
   * Each bonus slot is marked touched in bonuses[i][3] when the player or any active sprite not of
   * type 4 is within its pixel box; [3] is not cleared here. bonus3Level is shared by all type-3
   * slots, so the last type-3 slot in scan order decides it: 2 if touched this tick, 1 if not.
   */
  public void updateTriggers() {
    for (int i = 0; i < this.canvas.bonusSlots; i++) {
      boolean triggered = false;
      // player.posY is passed as the x pixel and posX as the y pixel, matching restartLevel, which
      // sets posY from player.row * tileW.
      if (isNearSprite(this.canvas.player.row, this.canvas.player.col, this.canvas.player.posY, this.canvas.player.posX, i)) {
        this.canvas.bonuses[i][3] = 1;
        triggered = true;
      } else if (!triggered) {
        for (int enemy = 0; enemy < this.canvas.enemyCount; enemy++) {
          if (this.canvas.sprites[enemy][4] == 1 && this.canvas.sprites[enemy][0] != 4 && isNearSprite(this.canvas.sprites[enemy][7], this.canvas.sprites[enemy][8], this.canvas.sprites[enemy][1], this.canvas.sprites[enemy][2], i)) {
            this.canvas.bonuses[i][3] = 1;
            triggered = true;
            break;
          } 
        } 
      } 
      if (triggered) {
        if (this.canvas.bonuses[i][0] == 3) {
          this.canvas.bonus3Level = 2;
        } else if (this.canvas.bonuses[i][0] == 4) {}
      } else if (this.canvas.bonuses[i][0] == 3) {
        this.canvas.bonus3Level = 1;
      }
    } 
  }
  
  /**
   * Tests a box 25 pixels wide and 17 high centred on the slot's tile times tileW and tileH.
   * Example with tileW and tileH of 16: a slot at tile (3, 5) gives (48, 80), so x from 36 to 60
   * and y from 72 to 88 count as near.
   */
  public boolean isNearSprite(int tileX, int tileY, int pixelX, int pixelY, int slot) {
    int slotX = this.canvas.bonuses[slot][1] * this.canvas.tileW;
    int slotY = this.canvas.bonuses[slot][2] * this.canvas.tileH;
    if (pixelX >= slotX - 12 && pixelX <= slotX + 12 && pixelY >= slotY - 8 && pixelY <= slotY + 8)
      return true; 
    return false;
  }
  
  /**
   * Finds what a shot along the facing hits first and stores it in shotState: [2] the distance in
   * tiles, [4] the kind (2 sprite, 1 type-6 item, 0 a tile or the map edge) and [5] the sprite
   * index, item index or linear tile index col + row * mapCols. With shotState[1] at 1 a tile of
   * type 1 or 4 is also queued in bombState as type, column and row; at 0 only type 1.
   */
  public void computeDestination() {
    if (this.canvas.shotState[0] == 1) {
      this.canvas.shotState[2] = 0;
      this.canvas.shotState[4] = 0;
      this.canvas.shotState[5] = 0;
      if (this.canvas.player.state == 0) {
        // Columns are scanned from the player's own column outward, and within each column sprites
        // win over items and items over tiles, so a sprite on the player's own tile is hit at
        // distance 0.
        for (int col = this.canvas.player.row; col >= 0; col--) {
          for (int i = 0; i < this.canvas.enemyCount; i++) {
            if (this.canvas.sprites[i][4] == 1 && this.canvas.sprites[i][7] == col && this.canvas.sprites[i][8] == this.canvas.player.col) {
              this.canvas.shotState[2] = this.canvas.player.row - this.canvas.sprites[i][7];
              this.canvas.shotState[4] = 2;
              this.canvas.shotState[5] = i;
              return;
            } 
          } 
          // Items need only type 6 and active flag [3] 1 here; unlike isPortalOpen, their level is
          // not checked.
          for (int i = 0; i < this.canvas.itemCount; i++) {
            if (this.canvas.items[i][3] == 1 && this.canvas.items[i][0] == 6 && this.canvas.items[i][1] == col && this.canvas.items[i][2] == this.canvas.player.col) {
              this.canvas.shotState[2] = this.canvas.player.row - this.canvas.items[i][1];
              this.canvas.shotState[4] = 1;
              this.canvas.shotState[5] = i;
              return;
            } 
          } 
          // Any positive tile stops the shot; which types are also queued for removal depends on
          // shotState[1] below.
          if (this.canvas.mapTiles[this.canvas.player.col][col] > 0) {
            // Example: player at row 6 facing left with a wall at col 2 gives distance 4 and
            // tile index 2 + player.col * mapCols.
            this.canvas.shotState[2] = this.canvas.player.row - col;
            this.canvas.shotState[4] = 0;
            this.canvas.shotState[5] = col + this.canvas.player.col * this.canvas.mapCols;
            if (this.canvas.shotState[1] == 1 && (this.canvas.mapTiles[this.canvas.player.col][col] == 1 || this.canvas.mapTiles[this.canvas.player.col][col] == 4)) {
              this.canvas.bombState[0] = this.canvas.mapTiles[this.canvas.player.col][col];
              this.canvas.bombState[1] = col;
              this.canvas.bombState[2] = this.canvas.player.col;
            } else if (this.canvas.shotState[1] == 0 && this.canvas.mapTiles[this.canvas.player.col][col] == 1) {
              this.canvas.bombState[0] = this.canvas.mapTiles[this.canvas.player.col][col];
              this.canvas.bombState[1] = col;
              this.canvas.bombState[2] = this.canvas.player.col;
            } else if (this.canvas.shotState[1] == 1 && this.canvas.mapTiles[this.canvas.player.col][col] >= 5) {} 
            return;
          } 
        } 
        // Nothing on the row: the shot runs off the left edge, player.row + 1 tiles away.
        this.canvas.shotState[2] = this.canvas.player.row + 1;
        this.canvas.shotState[4] = 0;
        this.canvas.shotState[5] = 0 + this.canvas.player.col * this.canvas.mapCols;
        return;
      } 
      if (this.canvas.player.state == 1) {
        for (int col = this.canvas.player.row; col < this.canvas.mapCols; col++) {
          for (int i = 0; i < this.canvas.enemyCount; i++) {
            if (this.canvas.sprites[i][4] == 1 && this.canvas.sprites[i][7] == col && this.canvas.sprites[i][8] == this.canvas.player.col) {
              this.canvas.shotState[2] = this.canvas.sprites[i][7] - this.canvas.player.row;
              this.canvas.shotState[4] = 2;
              this.canvas.shotState[5] = i;
              return;
            } 
          } 
          for (int i = 0; i < this.canvas.itemCount; i++) {
            if (this.canvas.items[i][3] == 1 && this.canvas.items[i][0] == 6 && this.canvas.items[i][1] == col && this.canvas.items[i][2] == this.canvas.player.col) {
              this.canvas.shotState[2] = this.canvas.items[i][1] - this.canvas.player.row;
              this.canvas.shotState[4] = 1;
              this.canvas.shotState[5] = i;
              return;
            } 
          } 
          if (this.canvas.mapTiles[this.canvas.player.col][col] > 0) {
            this.canvas.shotState[2] = col - this.canvas.player.row;
            this.canvas.shotState[4] = 0;
            this.canvas.shotState[5] = col + this.canvas.player.col * this.canvas.mapCols;
            if (this.canvas.shotState[1] == 1 && (this.canvas.mapTiles[this.canvas.player.col][col] == 1 || this.canvas.mapTiles[this.canvas.player.col][col] == 4)) {
              this.canvas.bombState[0] = this.canvas.mapTiles[this.canvas.player.col][col];
              this.canvas.bombState[1] = col;
              this.canvas.bombState[2] = this.canvas.player.col;
            } else if (this.canvas.shotState[1] == 0 && this.canvas.mapTiles[this.canvas.player.col][col] == 1) {
              this.canvas.bombState[0] = this.canvas.mapTiles[this.canvas.player.col][col];
              this.canvas.bombState[1] = col;
              this.canvas.bombState[2] = this.canvas.player.col;
            } else if (this.canvas.shotState[1] == 1 && this.canvas.mapTiles[this.canvas.player.col][col] >= 5) {} 
            return;
          } 
        } 
        // Off the right edge. Example: with mapCols 12 and player.row 9 the distance is 3 and [5]
        // is 11 + player.col * 12, the last column.
        this.canvas.shotState[2] = this.canvas.mapCols - this.canvas.player.row;
        this.canvas.shotState[4] = 0;
        this.canvas.shotState[5] = this.canvas.mapCols - 1 + this.canvas.player.col * this.canvas.mapCols;
        return;
      } 
      if (this.canvas.player.state == 2) {
        // Same search along rows toward row 0; tiles are read as mapTiles[row][player.row] and the
        // linear index is player.row + row * mapCols.
        for (int row = this.canvas.player.col; row >= 0; row--) {
          for (int i = 0; i < this.canvas.enemyCount; i++) {
            if (this.canvas.sprites[i][4] == 1 && this.canvas.sprites[i][7] == this.canvas.player.row && this.canvas.sprites[i][8] == row) {
              this.canvas.shotState[2] = this.canvas.player.col - this.canvas.sprites[i][8];
              this.canvas.shotState[4] = 2;
              this.canvas.shotState[5] = i;
              return;
            } 
          } 
          for (int i = 0; i < this.canvas.itemCount; i++) {
            if (this.canvas.items[i][3] == 1 && this.canvas.items[i][0] == 6 && this.canvas.items[i][1] == this.canvas.player.row && this.canvas.items[i][2] == row) {
              this.canvas.shotState[2] = this.canvas.player.col - this.canvas.items[i][2];
              this.canvas.shotState[4] = 1;
              this.canvas.shotState[5] = i;
              return;
            } 
          } 
          if (this.canvas.mapTiles[row][this.canvas.player.row] > 0) {
            this.canvas.shotState[2] = this.canvas.player.col - row;
            this.canvas.shotState[4] = 0;
            this.canvas.shotState[5] = this.canvas.player.row + row * this.canvas.mapCols;
            if (this.canvas.shotState[1] == 1 && (this.canvas.mapTiles[row][this.canvas.player.row] == 1 || this.canvas.mapTiles[row][this.canvas.player.row] == 4)) {
              this.canvas.bombState[0] = this.canvas.mapTiles[row][this.canvas.player.row];
              this.canvas.bombState[1] = this.canvas.player.row;
              this.canvas.bombState[2] = row;
            } else if (this.canvas.shotState[1] == 0 && this.canvas.mapTiles[row][this.canvas.player.row] == 1) {
              this.canvas.bombState[0] = this.canvas.mapTiles[row][this.canvas.player.row];
              this.canvas.bombState[1] = this.canvas.player.row;
              this.canvas.bombState[2] = row;
            } else if (this.canvas.shotState[1] == 1 && this.canvas.mapTiles[row][this.canvas.player.row] >= 5) {} 
            return;
          } 
        } 
        // Off the top edge the distance is player.col + 1 and [5] is the tile in row 0 of the
        // player's column.
        this.canvas.shotState[2] = this.canvas.player.col + 1;
        this.canvas.shotState[4] = 0;
        this.canvas.shotState[5] = this.canvas.player.row + 0 * this.canvas.mapCols;
        return;
      } 
      if (this.canvas.player.state == 3) {
        for (int row = this.canvas.player.col; row < this.canvas.mapRows; row++) {
          for (int i = 0; i < this.canvas.enemyCount; i++) {
            if (this.canvas.sprites[i][4] == 1 && this.canvas.sprites[i][7] == this.canvas.player.row && this.canvas.sprites[i][8] == row) {
              this.canvas.shotState[2] = this.canvas.sprites[i][8] - this.canvas.player.col;
              this.canvas.shotState[4] = 2;
              this.canvas.shotState[5] = i;
              return;
            } 
          } 
          for (int i = 0; i < this.canvas.itemCount; i++) {
            if (this.canvas.items[i][3] == 1 && this.canvas.items[i][0] == 6 && this.canvas.items[i][1] == this.canvas.player.row && this.canvas.items[i][2] == row) {
              this.canvas.shotState[2] = this.canvas.items[i][2] - this.canvas.player.col;
              this.canvas.shotState[4] = 1;
              this.canvas.shotState[5] = i;
              return;
            } 
          } 
          if (this.canvas.mapTiles[row][this.canvas.player.row] > 0) {
            this.canvas.shotState[2] = row - this.canvas.player.col;
            this.canvas.shotState[4] = 0;
            this.canvas.shotState[5] = this.canvas.player.row + row * this.canvas.mapCols;
            if (this.canvas.shotState[1] == 1 && (this.canvas.mapTiles[row][this.canvas.player.row] == 1 || this.canvas.mapTiles[row][this.canvas.player.row] == 4)) {
              this.canvas.bombState[0] = this.canvas.mapTiles[row][this.canvas.player.row];
              this.canvas.bombState[1] = this.canvas.player.row;
              this.canvas.bombState[2] = row;
            } else if (this.canvas.shotState[1] == 0 && this.canvas.mapTiles[row][this.canvas.player.row] == 1) {
              this.canvas.bombState[0] = this.canvas.mapTiles[row][this.canvas.player.row];
              this.canvas.bombState[1] = this.canvas.player.row;
              this.canvas.bombState[2] = row;
            } else if (this.canvas.shotState[1] == 1 && this.canvas.mapTiles[row][this.canvas.player.row] >= 5) {} 
            return;
          } 
        } 
        // Off the bottom edge. Example: with mapRows 10 and player.col 4 the distance is 6 and [5]
        // is the tile in row 9.
        this.canvas.shotState[2] = this.canvas.mapRows - this.canvas.player.col;
        this.canvas.shotState[4] = 0;
        this.canvas.shotState[5] = this.canvas.player.row + (this.canvas.mapRows - 1) * this.canvas.mapCols;
        return;
      } 
    } 
  }
  
  /**
   * Acts only on sprite hits ([4] 2) and runs on each of the shot's three ticks. The sprite is set
   * dying ([4] 4) again each tick, but randomizeTile fires only while [13] is 0, and
   * updateSwitches raises [13] before this call on the following tick, so the event is picked
   * once.
   */
  public void applyDestination() {
    if (this.canvas.shotState[0] == 1 && this.canvas.shotState[4] != 0)
      if (this.canvas.shotState[4] == 2) {
        int spriteIndex = this.canvas.shotState[5];
        // Shot mode 1 kills any sprite type. Mode 0 kills only types 1 and 4, marks types 2 and 3
        // with flag [14], which updateSwitches times, and leaves other types untouched.
        if (this.canvas.shotState[1] == 1) {
          this.canvas.sprites[this.canvas.shotState[5]][4] = 4;
          if (this.canvas.sprites[this.canvas.shotState[5]][13] == 0)
            randomizeTile(this.canvas.sprites[spriteIndex][7], this.canvas.sprites[spriteIndex][8]); 
        } else if (this.canvas.shotState[1] == 0) {
          if (this.canvas.sprites[this.canvas.shotState[5]][0] != 1 && this.canvas.sprites[this.canvas.shotState[5]][0] != 4) {
            if ((this.canvas.sprites[this.canvas.shotState[5]][0] == 2 || this.canvas.sprites[this.canvas.shotState[5]][0] == 3) && 
              this.canvas.sprites[this.canvas.shotState[5]][13] == 0)
              this.canvas.sprites[this.canvas.shotState[5]][14] = 1; 
          } else {
            this.canvas.sprites[this.canvas.shotState[5]][4] = 4;
            if (this.canvas.sprites[this.canvas.shotState[5]][13] == 0)
              randomizeTile(this.canvas.sprites[spriteIndex][7], this.canvas.sprites[spriteIndex][8]); 
          } 
        } 
      } else if (this.canvas.shotState[4] == 1);
  }
  
  /**
   * Every inactive sprite ([4] 0) is placed on the boss's pixel and tile fields [1], [2], [7] and
   * [8], has [6] and [9] to [19] zeroed and is set active, so all free slots refill in the same
   * call.
   */
  public void activateSlots() {
    if (this.canvas.bossIndex < 99)
      for (int i = 0; i < this.canvas.enemyCount; i++) {
        if (this.canvas.sprites[i][4] == 0) {
          this.canvas.sprites[i][1] = this.canvas.sprites[this.canvas.bossIndex][1];
          this.canvas.sprites[i][2] = this.canvas.sprites[this.canvas.bossIndex][2];
          this.canvas.sprites[i][7] = this.canvas.sprites[this.canvas.bossIndex][7];
          this.canvas.sprites[i][8] = this.canvas.sprites[this.canvas.bossIndex][8];
          this.canvas.sprites[i][9] = 0;
          this.canvas.sprites[i][10] = 0;
          this.canvas.sprites[i][6] = 0;
          this.canvas.sprites[i][9] = 0;
          this.canvas.sprites[i][10] = 0;
          this.canvas.sprites[i][11] = 0;
          this.canvas.sprites[i][12] = 0;
          this.canvas.sprites[i][13] = 0;
          this.canvas.sprites[i][14] = 0;
          this.canvas.sprites[i][15] = 0;
          this.canvas.sprites[i][16] = 0;
          this.canvas.sprites[i][17] = 0;
          this.canvas.sprites[i][18] = 0;
          this.canvas.sprites[i][19] = 0;
          // assignSlotType runs before [4] is set, so it does not count the sprite itself but does
          // count sprites activated earlier in this loop.
          if (this.canvas.sprites[i][3] == 2 || this.canvas.sprites[i][3] == 1)
            assignSlotType(i); 
          this.canvas.sprites[i][4] = 1;
        } 
      }  
  }
  
  /**
   * Gives a new sprite type 1 when no active sprite has type 1, otherwise type 2 when none has
   * type 2, otherwise leaves its type. Example: with no active type-1 or type-2 sprites, the first
   * two refilled sprites of type 1 or 2 become type 1 and type 2.
   */
  public void assignSlotType(int slot) {
    int typeOneCount = 0;
    int typeTwoCount = 0;
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.sprites[i][4] == 1)
        if (this.canvas.sprites[i][3] == 1) {
          typeOneCount++;
        } else if (this.canvas.sprites[i][3] == 2) {
          typeTwoCount++;
        }  
    } 
    if (typeOneCount == 0) {
      this.canvas.sprites[slot][3] = 1;
      return;
    } 
    if (typeTwoCount == 0) {
      this.canvas.sprites[slot][3] = 2;
      return;
    } 
  }
  
  /**
   * The tile type is read before it is zeroed: types 5 and up need destroyCell and type 4 needs
   * explodeAt, and zeroing first would skip both. bombState[3] counts on its own and clears the
   * record at 3.
   */
  public void updatePendingTile() {
    // bombState holds the tile type in [0], column in [1], row in [2] and tick count in [3];
    // mapTiles is indexed [row][col], so [2] comes first. A record is worked on only while a shot
    // is active or bombPending is set.
    if (this.canvas.shotState[0] == 1 || this.canvas.bombPending)
      if (this.canvas.bombState[0] > 0) {
        this.canvas.bombState[3]++;
        if (this.canvas.mapTiles[this.canvas.bombState[2]][this.canvas.bombState[1]] >= 5)
          this.canvas.destroyCell(this.canvas.bombState[2], this.canvas.bombState[1]); 
        if (this.canvas.mapTiles[this.canvas.bombState[2]][this.canvas.bombState[1]] == 4)
          this.canvas.explodeAt(this.canvas.bombState[2], this.canvas.bombState[1]); 
        this.canvas.mapTiles[this.canvas.bombState[2]][this.canvas.bombState[1]] = 0;
        if (this.canvas.bombState[3] == 3) {
          this.canvas.bombState[0] = 0;
          this.canvas.bombState[1] = 0;
          this.canvas.bombState[2] = 0;
          this.canvas.bombState[3] = 0;
        } 
      }  
  }
  
  /**
   * A pushed block that lands on an active type-1 item is taken off the map along with the tile
   * behind it, and player.active drops until updateMoveTimer restores it. holeIndex, holeCol and
   * holeRow are bytes, so values above 127 wrap negative.
   */
  public void sinkBlock(int row, int col, int nextRow, int nextCol) {
    // Scans every item, so if several active type-1 items share the landing tile the hole fields
    // end with the last of them. nextRow and nextCol name the tile between the push's start and
    // the landing tile, which is emptied as well.
    for (int i = 0; i < this.canvas.itemCount; i++) {
      if (this.canvas.items[i][0] == 1 && this.canvas.items[i][1] == col && this.canvas.items[i][2] == row && this.canvas.items[i][3] == 1) {
        this.canvas.player.sunkBlock = this.canvas.projectileIndex;
        this.canvas.projectileIndex = 0;
        this.canvas.mapTiles[row][col] = 0;
        this.canvas.mapTiles[nextRow][nextCol] = 0;
        this.canvas.player.active = false;
        this.canvas.player.sinking = 1;
        this.canvas.player.holeIndex = (byte)i;
        this.canvas.player.holeCol = (byte)col;
        this.canvas.player.holeRow = (byte)row;
      } 
    } 
  }
  
  /**
   * Kills active sprites on the push's start tile, and on the tile ahead once facingEnemy is set.
   * facingEnemy is declared outside the loop and not reset, so once one active sprite faces the
   * player (direction [5] opposite the player's state), every later sprite in the scan is tested
   * against the tile ahead too.
   */
  public void blockPaths(int row, int col, int nextRow, int nextCol) {
    int facingEnemy = 0;
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.sprites[i][4] == 1) {
        if ((this.canvas.player.state == 0 && this.canvas.sprites[i][5] == 1) || (this.canvas.player.state == 1 && this.canvas.sprites[i][5] == 0) || (this.canvas.player.state == 2 && this.canvas.sprites[i][5] == 3) || (this.canvas.player.state == 3 && this.canvas.sprites[i][5] == 2))
          facingEnemy = 1; 
        if ((facingEnemy != 0 && this.canvas.sprites[i][7] == nextCol && this.canvas.sprites[i][8] == nextRow) || 
          this.canvas.sprites[i][7] == col && this.canvas.sprites[i][8] == row)
          this.canvas.sprites[i][4] = 4; 
      } 
    } 
  }
  
  /**
   * player.active stays false for 5 ticks after a block sinks. Then that item is switched off, the
   * hole record cleared and pushes allowed again, since canStep needs player.active.
   */
  public void updateMoveTimer() {
    // holeIndex is read before it is zeroed, so the item switched off is the one recorded by
    // sinkBlock.
    if (!this.canvas.player.active) {
      this.canvas.player.sinkStep++;
      if (this.canvas.player.sinkStep >= 5) {
        this.canvas.items[this.canvas.player.holeIndex][3] = 0;
        this.canvas.player.sunkBlock = 0;
        this.canvas.player.sinkStep = 0;
        this.canvas.player.active = true;
        this.canvas.player.sinking = 0;
        this.canvas.player.holeIndex = 0;
        this.canvas.player.holeCol = 0;
        this.canvas.player.holeRow = 0;
        this.canvas.resetProjectile();
      } 
    } 
  }
  
  /**
   * Takes (row, col), the reverse of isPortalOpen. Any type-6 item counts whatever its active flag
   * or level, so even a closed portal keeps canStep from pushing a block onto it.
   */
  public boolean hasPortal(int row, int col) {
    boolean found = false;
    for (int i = 0; i < this.canvas.itemCount; i++) {
      if (this.canvas.items[i][0] == 6 && this.canvas.items[i][1] == col && this.canvas.items[i][2] == row) {
        found = true;
        break;
      } 
    } 
    return found;
  }
  
  // Computes each active beam's reach and hits the player standing inside it.
  public void updateHazards() {
    // itemTable rows as used: [1] column, [2] row, [3] 0 when off, 1 when on and not firing, 2
    // while firing, [4] direction 0 to 3 and [5] the beam's reach in tiles, written here.
    // Direction 0 runs toward lower columns, 1 higher columns, 2 lower rows and 3 higher rows.
    for (int i = 0; i < this.canvas.itemTableCount; i++) {
      boolean open = true;
      boolean facingBeam = false;
      boolean checkPlayer = true;
      // facingBeam holds when the player's state is the opposite code of the beam's direction (0
      // with 1, 2 with 3), the same pairing used for sprites.
      if ((this.canvas.player.state == 0 && this.canvas.itemTable[i][4] == 1) || (this.canvas.player.state == 1 && this.canvas.itemTable[i][4] == 0) || (this.canvas.player.state == 2 && this.canvas.itemTable[i][4] == 3) || (this.canvas.player.state == 3 && this.canvas.itemTable[i][4] == 2))
        facingBeam = true; 
      if (this.canvas.itemTable[i][3] != 2) {
        continue;
      }
      if (this.canvas.itemTable[i][4] == 0 && open) {
        boolean portalFound = false;
        byte portalIndex = 0;
        // The scan starts on the emitter's own tile, so a wall or open portal there gives reach 0.
        for (int pos = this.canvas.itemTable[i][1]; pos >= 0; pos--) {
          for (int k = 0; k < this.canvas.itemCount; k++) {
            if (this.canvas.items[k][0] == 6 && this.canvas.items[k][4] >= 2 && this.canvas.items[k][2] == this.canvas.itemTable[i][2] && 
              this.canvas.items[k][1] == pos) {
              byte candidate = (byte)k;
              if (candidate >= portalIndex) {
                portalFound = true;
                portalIndex = candidate;
              } 
            } 
          } 
          if (portalFound) {
            this.canvas.itemTable[i][5] = this.canvas.itemTable[i][1] - this.canvas.items[portalIndex][1];
            open = false;
            break;
          } 
          // Tiles of types 1 to 4 stop the beam and are included in its reach; 0, negative values
          // and types 5 and up let it pass. Example: an emitter at column 8 with a wall at column
          // 3 gets reach 5 and covers columns 3 to 8.
          if (this.canvas.mapTiles[this.canvas.itemTable[i][2]][pos] >= 1 && this.canvas.mapTiles[this.canvas.itemTable[i][2]][pos] <= 4 && open) {
            this.canvas.itemTable[i][5] = this.canvas.itemTable[i][1] - pos;
            open = false;
            break;
          } 
          // This test does not depend on pos, so it fires on the emitter's own tile unless a
          // portal or wall is there. Example: emitter at column 8 and a facing, pushing player at
          // player.row 5 give reach 2, columns 6 to 8, and the player is not hit.
          if (facingBeam && this.canvas.player.col == this.canvas.itemTable[i][2] && (
            this.canvas.playerHit || this.canvas.projectileActive)) {
            this.canvas.itemTable[i][5] = this.canvas.itemTable[i][1] - this.canvas.player.row - 1;
            open = false;
            checkPlayer = false;
            break;
          } 
        } 
        // With nothing in the way the beam runs to column 0, which is itemTable[1] + 1 tiles
        // including its own.
        if (open)
          this.canvas.itemTable[i][5] = this.canvas.itemTable[i][1] + 1; 
        if (checkPlayer) {
          // The player is hit when on the beam's row and within the covered columns; with
          // bonusReady the hit only starts playerFlashing instead of death state 4.
          if (this.canvas.player.col == this.canvas.itemTable[i][2] && this.canvas.player.row >= this.canvas.itemTable[i][1] - this.canvas.itemTable[i][5] && this.canvas.player.row <= this.canvas.itemTable[i][1] && this.canvas.player.enabled == 1 && !this.canvas.shielded)
            if (!this.canvas.bonusReady && !this.canvas.shielded) {
              this.canvas.player.enabled = 4;
              this.canvas.player.mode = 0;
            } else if (this.canvas.bonusReady) {
              this.canvas.playerFlashing = true;
            }  
        }
      } else if (this.canvas.itemTable[i][4] == 1 && open) {
        // Direction 1 mirrors direction 0 toward higher columns; with nothing in the way the reach
        // is mapCols - itemTable[1].
        boolean portalFound = false;
        byte portalIndex = 0;
        for (int pos = this.canvas.itemTable[i][1]; pos < this.canvas.mapCols; pos++) {
          for (int k = 0; k < this.canvas.itemCount; k++) {
            if (this.canvas.items[k][0] == 6 && this.canvas.items[k][4] >= 2 && this.canvas.items[k][2] == this.canvas.itemTable[i][2] && 
              this.canvas.items[k][1] == pos) {
              byte candidate = (byte)k;
              if (candidate >= portalIndex) {
                portalFound = true;
                portalIndex = candidate;
              } 
            } 
          } 
          if (portalFound) {
            this.canvas.itemTable[i][5] = this.canvas.items[portalIndex][1] - this.canvas.itemTable[i][1];
            open = false;
            break;
          } 
          if (this.canvas.mapTiles[this.canvas.itemTable[i][2]][pos] >= 1 && this.canvas.mapTiles[this.canvas.itemTable[i][2]][pos] <= 4 && open) {
            this.canvas.itemTable[i][5] = pos - this.canvas.itemTable[i][1];
            open = false;
            break;
          } 
          if (facingBeam && this.canvas.player.col == this.canvas.itemTable[i][2] && (
            this.canvas.playerHit || this.canvas.projectileActive)) {
            this.canvas.itemTable[i][5] = this.canvas.player.row - this.canvas.itemTable[i][1] - 1;
            open = false;
            checkPlayer = false;
            break;
          } 
        } 
        if (open)
          this.canvas.itemTable[i][5] = this.canvas.mapCols - this.canvas.itemTable[i][1]; 
        if (checkPlayer) {
          if (this.canvas.player.col == this.canvas.itemTable[i][2] && this.canvas.player.row >= this.canvas.itemTable[i][1] && this.canvas.player.row <= this.canvas.itemTable[i][1] + this.canvas.itemTable[i][5] && this.canvas.player.enabled == 1 && !this.canvas.shielded)
            if (!this.canvas.bonusReady && !this.canvas.shielded) {
              this.canvas.player.enabled = 4;
              this.canvas.player.mode = 0;
            } else if (this.canvas.bonusReady) {
              this.canvas.playerFlashing = true;
            }  
        }
      } else if (this.canvas.itemTable[i][4] == 2 && open) {
        // Directions 2 and 3 scan the emitter's column over rows; unlike directions 0 and 1 they
        // also require the portal's active flag [3] to be 1.
        boolean portalFound = false;
        byte portalIndex = 0;
        for (int pos = this.canvas.itemTable[i][2]; pos >= 0; pos--) {
          for (int k = 0; k < this.canvas.itemCount; k++) {
            if (this.canvas.items[k][3] == 1 && this.canvas.items[k][0] == 6 && this.canvas.items[k][4] >= 2 && 
              this.canvas.items[k][1] == this.canvas.itemTable[i][1] && this.canvas.items[k][2] == pos) {
              byte candidate = (byte)k;
              if (candidate >= portalIndex) {
                portalFound = true;
                portalIndex = candidate;
              } 
            } 
          } 
          if (portalFound) {
            this.canvas.itemTable[i][5] = this.canvas.itemTable[i][2] - this.canvas.items[portalIndex][2];
            open = false;
            break;
          } 
          if (this.canvas.mapTiles[pos][this.canvas.itemTable[i][1]] >= 1 && this.canvas.mapTiles[pos][this.canvas.itemTable[i][1]] <= 4 && open) {
            this.canvas.itemTable[i][5] = this.canvas.itemTable[i][2] - pos;
            open = false;
            break;
          } 
          if (facingBeam && this.canvas.player.row == this.canvas.itemTable[i][1] && (
            this.canvas.playerHit || this.canvas.projectileActive)) {
            this.canvas.itemTable[i][5] = this.canvas.itemTable[i][2] - this.canvas.player.col - 1;
            open = false;
            checkPlayer = false;
            break;
          } 
        } 
        if (open)
          this.canvas.itemTable[i][5] = this.canvas.itemTable[i][2] + 1; 
        if (checkPlayer) {
          if (this.canvas.player.row == this.canvas.itemTable[i][1] && this.canvas.player.col >= this.canvas.itemTable[i][2] - this.canvas.itemTable[i][5] && this.canvas.player.col <= this.canvas.itemTable[i][2] && this.canvas.player.enabled == 1 && !this.canvas.shielded)
            if (!this.canvas.bonusReady && !this.canvas.shielded) {
              this.canvas.player.enabled = 4;
              this.canvas.player.mode = 0;
            } else if (this.canvas.bonusReady) {
              this.canvas.playerFlashing = true;
            }  
        }
      } else if (this.canvas.itemTable[i][4] == 3 && open) {
        boolean portalFound = false;
        byte portalIndex = 0;
        for (int pos = this.canvas.itemTable[i][2]; pos < this.canvas.mapRows; pos++) {
          for (int k = 0; k < this.canvas.itemCount; k++) {
            if (this.canvas.items[k][3] == 1 && this.canvas.items[k][0] == 6 && this.canvas.items[k][4] >= 2 && 
              this.canvas.items[k][1] == this.canvas.itemTable[i][1] && this.canvas.items[k][2] == pos) {
              byte candidate = (byte)k;
              if (candidate >= portalIndex) {
                portalFound = true;
                portalIndex = candidate;
              } 
            } 
          } 
          if (portalFound) {
            this.canvas.itemTable[i][5] = this.canvas.items[portalIndex][2] - this.canvas.itemTable[i][2];
            open = false;
            break;
          } 
          if (this.canvas.mapTiles[pos][this.canvas.itemTable[i][1]] >= 1 && this.canvas.mapTiles[pos][this.canvas.itemTable[i][1]] <= 4 && open) {
            this.canvas.itemTable[i][5] = pos - this.canvas.itemTable[i][2];
            open = false;
            break;
          } 
          if (facingBeam && this.canvas.player.row == this.canvas.itemTable[i][1] && (
            this.canvas.playerHit || this.canvas.projectileActive)) {
            this.canvas.itemTable[i][5] = this.canvas.player.col - this.canvas.itemTable[i][2] - 1;
            open = false;
            checkPlayer = false;
            break;
          } 
        } 
        if (open)
          this.canvas.itemTable[i][5] = this.canvas.mapRows - this.canvas.itemTable[i][2]; 
        if (checkPlayer) {
          if (this.canvas.player.row == this.canvas.itemTable[i][1] && this.canvas.player.col >= this.canvas.itemTable[i][2] && this.canvas.player.col <= this.canvas.itemTable[i][2] + this.canvas.itemTable[i][5] && this.canvas.player.enabled == 1 && !this.canvas.shielded)
            if (!this.canvas.bonusReady && !this.canvas.shielded) {
              this.canvas.player.enabled = 4;
              this.canvas.player.mode = 0;
            } else if (this.canvas.bonusReady) {
              this.canvas.playerFlashing = true;
            }  
        }
      } 
    } 
  }
  
  public void updateTimedSlots() {
    for (int i = 0; i < this.canvas.itemTableCount; i++) {
      // Over each 16-tick emitterTick cycle, an active emitter is set to firing (2) at tick 2
      // and stays so at 3. It drops back to 1 from 4 to 15, so it fires 2 ticks in 16.
      // Emitters with [3] == 0 are never touched.
      if (this.canvas.emitterTick == 2 && this.canvas.itemTable[i][3] > 0) {
        this.canvas.itemTable[i][3] = 2;
      } else if (this.canvas.emitterTick > 3 && this.canvas.itemTable[i][3] > 0) {
        this.canvas.itemTable[i][3] = 1;
      } 
      // Types 9 to 13 turn once per cycle, on emitterTick 15, just before the next firing window.
      if (this.canvas.emitterTick == 15 && this.canvas.itemTable[i][3] > 0 && this.canvas.itemTable[i][0] > 8)
        toggleSlot(i); 
    } 
  }
  
  /**
   * Types 9 to 12 swing between two directions on each call: 9 turns 0 into 2 and anything else
   * into 0, 10 turns 1 into 2 and anything else into 1, 11 does the same with 0 and 3, 12 with 1
   * and 3. Type 13 steps 0, 3, 1, 2 and back to 0, leaving other values as they are.
   */
  public void toggleSlot(int slot) {
    if (this.canvas.itemTable[slot][0] == 9) {
      if (this.canvas.itemTable[slot][4] == 0) {
        this.canvas.itemTable[slot][4] = 2;
      } else {
        this.canvas.itemTable[slot][4] = 0;
      } 
    } else if (this.canvas.itemTable[slot][0] == 10) {
      if (this.canvas.itemTable[slot][4] == 1) {
        this.canvas.itemTable[slot][4] = 2;
      } else {
        this.canvas.itemTable[slot][4] = 1;
      } 
    } else if (this.canvas.itemTable[slot][0] == 11) {
      if (this.canvas.itemTable[slot][4] == 0) {
        this.canvas.itemTable[slot][4] = 3;
      } else {
        this.canvas.itemTable[slot][4] = 0;
      } 
    } else if (this.canvas.itemTable[slot][0] == 12) {
      if (this.canvas.itemTable[slot][4] == 1) {
        this.canvas.itemTable[slot][4] = 3;
      } else {
        this.canvas.itemTable[slot][4] = 1;
      } 
    } else if (this.canvas.itemTable[slot][0] == 13) {
      if (this.canvas.itemTable[slot][4] == 0) {
        this.canvas.itemTable[slot][4] = 3;
      } else if (this.canvas.itemTable[slot][4] == 3) {
        this.canvas.itemTable[slot][4] = 1;
      } else if (this.canvas.itemTable[slot][4] == 1) {
        this.canvas.itemTable[slot][4] = 2;
      } else if (this.canvas.itemTable[slot][4] == 2) {
        this.canvas.itemTable[slot][4] = 0;
      } 
    } 
  }
  
  /**
   * Takes (col, row) but writes mapEvents[row][col]; the code 7, 8 or 9 is picked with about equal
   * chance from the thread's random source.
   */
  public void randomizeTile(int col, int row) {
    int choice = Math.abs(this.random.nextInt()) % 3;
    if (choice == 0) {
      this.canvas.mapEvents[row][col] = 7;
    } else if (choice == 1) {
      this.canvas.mapEvents[row][col] = 8;
    } else if (choice == 2) {
      this.canvas.mapEvents[row][col] = 9;
    } 
  }
  
  /**
   * For an active sprite with flag [17] set, [19] counts 0 to 10 and the next call clears both, so
   * the flag lasts 11 ticks from [19] 0.
   */
  void updateSlotTimers() {
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.sprites[i][4] == 1)
        if (this.canvas.sprites[i][17] == 1) {
          if (this.canvas.sprites[i][19] < 10) {
            this.canvas.sprites[i][19]++;
          } else if (this.canvas.sprites[i][19] >= 10) {
            this.canvas.sprites[i][17] = 0;
            this.canvas.sprites[i][19] = 0;
          } 
        }  
    } 
  }
  
  /**
   * Handles at most one contact per tick: the first active sprite standing exactly on the aligned
   * player's tile either dies, when playerHit is set and the sprite faces the player, or goes to
   * hitPlayerAt. A shielded or non-live player is never touched.
   */
  void checkEnemyContact() {
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.sprites[i][4] == 1 && this.canvas.player.enabled == 1 && !this.canvas.shielded && 
        this.canvas.sprites[i][7] == this.canvas.player.row && this.canvas.sprites[i][8] == this.canvas.player.col && this.canvas.sprites[i][9] == 0 && this.canvas.sprites[i][10] == 0 && 
        this.canvas.player.rowOffset == 0 && this.canvas.player.colOffset == 0) {
        boolean facingEnemy = false;
        if ((this.canvas.player.state == 0 && this.canvas.sprites[i][5] == 1) || (this.canvas.player.state == 1 && this.canvas.sprites[i][5] == 0) || (this.canvas.player.state == 2 && this.canvas.sprites[i][5] == 3) || (this.canvas.player.state == 3 && this.canvas.sprites[i][5] == 2))
          facingEnemy = true; 
        if (this.canvas.playerHit && facingEnemy) {
          this.canvas.sprites[i][4] = 4;
        } else {
          this.canvas.hitPlayerAt(this.canvas.sprites[i][7], this.canvas.sprites[i][8], i);
        } 
        break;
      }  
    } 
  }
  
  boolean isFree(int col, int row) {
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.sprites[i][4] == 1 && this.canvas.sprites[i][7] == col && this.canvas.sprites[i][8] == row)
        return false; 
    } 
    return true;
  }
  
  /**
   * Recounted from zero each tick; sprites in a death animation ([4] 2 to 4) count as inactive
   * only once updateSwitches sets [4] to 0.
   */
  void countInactive() {
    this.canvas.inactiveCount = 0;
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.sprites[i][4] == 0)
        this.canvas.inactiveCount++; 
    } 
  }
  
  /**
   * With an enemyCount of 0 the level completes on the first play tick. It fires once, because
   * setting showingDialog keeps the play update, and this call, from running on later ticks.
   */
  void checkLevelComplete() {
    if (this.canvas.inactiveCount == this.canvas.enemyCount && 
      !this.canvas.gameOver) {
      this.canvas.saveScores();
      this.canvas.showingDialog = true;
    } 
  }
  
  /**
   * Each loss takes one from levelIndex while it is at least 1. From 1 the player restarts once
   * more at 0, and the next loss calls failMission.
   */
  public void restartLevel() {
    // Example: with levelIndex 2 a loss leaves 1 and respawns the player, sets shielded, which the
    // run loop ends 25 counted ticks later, and refills energy to energyCap.
    if (this.canvas.levelIndex - 1 >= 0) {
      this.canvas.levelIndex--;
      this.canvas.sound.playAlarm();
      // Pixel position is rebuilt from the tile, posY from player.row * tileW and posX from
      // player.col * tileH, which together with the zeroed offsets drops any part-step.
      this.canvas.player.posY = this.canvas.player.row * this.canvas.tileW;
      this.canvas.player.posX = this.canvas.player.col * this.canvas.tileH;
      this.canvas.player.rowOffset = 0;
      this.canvas.player.colOffset = 0;
      this.canvas.animFrame = 0;
      this.canvas.resetKeys();
      this.canvas.shielded = true;
      this.canvas.bonusReady = false;
      this.canvas.bonusBlink = false;
      this.canvas.blinkCounter = 0;
      this.canvas.bonusTimer = 2;
      this.canvas.playerFlashing = false;
      this.canvas.bonusFrame = 0;
      this.canvas.energy = this.canvas.energyCap;
      this.canvas.player.enabled = 1;
      this.canvas.stepCount = 0;
      this.canvas.timer = 0;
      this.canvas.shielded = true;
      // When playerHit is set, the block in flight is written to the tile it was heading for, two
      // tiles from playerCol and playerRow in the facing, and the push record is then cleared.
      // Example: facing state 1 from column 5, it lands at column 7.
      if (this.canvas.playerHit) {
        int col = 0;
        int row = 0;
        if (this.canvas.player.state == 0) {
          col = this.canvas.playerCol - 2;
          row = this.canvas.playerRow;
        } else if (this.canvas.player.state == 1) {
          col = this.canvas.playerCol + 2;
          row = this.canvas.playerRow;
        } else if (this.canvas.player.state == 2) {
          col = this.canvas.playerCol;
          row = this.canvas.playerRow - 2;
        } else if (this.canvas.player.state == 3) {
          col = this.canvas.playerCol;
          row = this.canvas.playerRow + 2;
        } 
        this.canvas.mapTiles[row][col] = this.canvas.projectileIndex;
        this.canvas.resetProjectile();
      } 
    } else if (this.canvas.levelIndex <= 0) {
      this.canvas.failMission();
    } 
  }
}
