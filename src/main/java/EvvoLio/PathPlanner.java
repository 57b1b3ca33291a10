package EvvoLio;

import java.util.Random;

public class PathPlanner {
   MarsCanvas c;
   Random rand;

   byte type1Step = 0, type1StepY = 0;
   byte type2Step = 0, type2StepY = 0;
   byte type3Step = 0, type3StepY = 0;
   byte type4Step = 0, type4StepY = 0;

   byte stepX = 0, stepY = 0;
   int viewX = 4;
   int viewY = 4;

   int w = 0;
   int h = 0;
   short visited[][];
   short bestPath[][];
   short completePath[];
   int pathLimit = 0;
   short foundPath[];
   int pathSize = 0;
   int errors = 0;

   int startX = 0, startY = 0;
   int goalX = 0, goalY = 0;

   /**
    * Every array is sized from mapCols / mapRows at construction, so a map of another size needs a
    * new planner. visited and bestPath are indexed [x][y], while the canvas's mapTiles and
    * mapEvents are indexed [y][x].
    */
   PathPlanner(MarsCanvas c) {
      this.c = c;
      rand = new Random(System.currentTimeMillis());

      type1Step = 3;
      type1StepY = 2;

      type2Step = 3;
      type2StepY = 2;

      type3Step = 2;
      type3StepY = 1;

      type4Step = 6;
      type4StepY = 4;

      w = c.mapCols;
      h = c.mapRows;

      visited = new short[w][h];
      bestPath = new short[w][h];
      // Holds linear tile indices x + y * w; the cells beyond the 255 that pushStep fills stay 0.
      completePath = new short[w * h];
      pathLimit = w * h;
      foundPath = new short[w * h];
      pathSize = 0;
      errors = 0;

      startX = 0;
      startY = 0;
      goalX = 0;
      goalY = 0;
   }

   /**
    * Returns the linear index x + y * w of the tile next to (mapX, mapY) in direction dir (0 left,
    * 1 right, 2 up, 3 down). At a map edge it returns the tile itself, and an unknown dir gives 0.
    * Example: w = 20, (3,2) going left gives 2 + 40 = 42. The cast requires w * h to fit in a
    * short.
    */
   public int neighborIndex(int dir, int mapX, int mapY) {
      short pathValue = 0;

      // left
      if (dir == 0) {
         if (mapX <= 0)
            pathValue = (short)(mapX + (mapY * w));
         else
            pathValue = (short)((mapX - 1) + (mapY * w));
      }
      // right
      else if (dir == 1) {
         if (mapX >= w - 1)
            pathValue = (short)(mapX + (mapY * w));
         else
            pathValue = (short)((mapX + 1) + (mapY * w));
      }
      // up
      else if (dir == 2) {
         if (mapY <= 0)
            pathValue = (short)(mapX + (mapY * w));
         else
            pathValue = (short)(mapX + ((mapY - 1) * w));
      }
      // down
      else if (dir == 3) {
         if (mapY >= h - 1)
            pathValue = (short)(mapX + (mapY * w));
         else
            pathValue = (short)(mapX + ((mapY + 1) * w));
      }

      return pathValue;
   }

   /**
    * For each other enemy: if it claims the same target tile ([6]) and this sprite has the lower
    * or equal index, the tile counts as free only when this sprite's [3] is 0 and the other's [3]
    * is above 0. A higher-index sprite is not held back by a claim. Any enemy whose current tile
    * equals targetTile makes it not free. Later enemies in the loop overwrite the result of
    * earlier ones.
    */
   public boolean isTileFree(int spriteNum, int mode, int targetTile) {
      boolean tileFree = true;
      int targetIndex = 0;
      int myIndex = 0;
      short neighbor = 0;

      for (int n = 0; n < c.enemyCount; n++) {
         // The linear tile index of enemy n, in the same x + y * w form as neighborIndex, for
         // comparison with targetTile.
         neighbor = (short)(c.sprites[n][7] + (c.sprites[n][8] * w));

         if (n !=  spriteNum) {
            // check for target tile
            if (targetTile == c.sprites[n][6]) {
               targetIndex = n;

               if (spriteNum <= targetIndex) {
                  if (c.sprites[spriteNum][3] == 0 && c.sprites[targetIndex][3] > 0) tileFree = true;
                  else tileFree = false;
               }
               else {
                  tileFree = true;
               }
            }

            if (targetTile == neighbor) {
               tileFree = false;
            }
         }
      }

      return tileFree;
   }

   /**
    * A blocker is a type-6 item at the tile whose [4] is at least 2; the first match ends the
    * scan.
    */
   public boolean hasBlockerAt(int mapX, int mapY) {
      boolean found = false;
      int i = 0;
      
      for (i=0; i<c.itemCount; i++) {
         if (c.items[i][0] == 6 && c.items[i][1] == mapX && c.items[i][2] == mapY) {
            if (c.items[i][4] >= 2) {
               found = true;
               break;
            }
         }
      }
      
      return found;
   }
   
   /**
    * A tile holds a structure when any itemTable entry there has [3] above 0.
    */
   public boolean hasStructureAt(int mapX, int mapY) {
      boolean found = false;
      int i = 0;
      
      for (i=0; i<c.itemTableCount; i++) {
         if (c.itemTable[i][3] > 0 && c.itemTable[i][1] == mapX && c.itemTable[i][2] == mapY) {
            found = true;
            break;
         }
      }
      
      return found;
   }
   
   /**
    * Checks the event on the neighbouring tile: event 6 blocks if a blocker item is there, events
    * 9 and above block if a structure is there, and event 1 blocks type-3 sprites. These checks
    * run only when the unit is aligned on the moving axis.
    */
   public boolean canMoveInDirection(int spriteNum, int dir, int mapX, int mapY) {

      // left
      if (dir == 0) {
         // between tiles
         if (c.sprites[spriteNum][9] > 0) mapX++;

         if (mapX - 1 <= 0) mapX = 1;

         if (c.sprites[spriteNum][9] == 0) {
            // check for left edge
            if (mapX - 1 >= 0) {
                if (c.mapEvents[mapY][mapX - 1] == 6 && hasBlockerAt(mapX - 1, mapY))  return false;
                if (c.mapEvents[mapY][mapX - 1] >= 9 && hasStructureAt(mapX - 1, mapY)) return false;
                if (c.mapEvents[mapY][mapX - 1] == 1 && c.sprites[spriteNum][0] == 3) return false;
            }
            else {
               return false;
            }
         }
      }
      // right
      else if (dir == 1) {
         if (c.sprites[spriteNum][9] == 0) {
            // check for right edge
            if (mapX + 1 < c.mapCols) {
               if (c.mapEvents[mapY][mapX + 1] == 6 && hasBlockerAt(mapX + 1, mapY)) return false;
               if (c.mapEvents[mapY][mapX + 1] >= 9 && hasStructureAt(mapX + 1, mapY)) return false;
               if (c.mapEvents[mapY][mapX + 1] == 1 && c.sprites[spriteNum][0] == 3) return false;
            }
            else {
               return false;
            }
         }
      }
      // up
      else if (dir == 2) {
         // Aligned on the top row, an upward move is always refused.
         if (c.sprites[spriteNum][10] == 0 && c.sprites[spriteNum][8] == 0) return false;

         // between tiles
         if (c.sprites[spriteNum][10] > 0) mapY++;

         if (mapY - 1 <= 0) mapY = 1;

         if (c.sprites[spriteNum][10] == 0) {
            // check for top edge
            if (mapY - 1 >= 0) {
                if (c.mapEvents[mapY - 1][mapX] == 6 && hasBlockerAt(mapX, mapY - 1)) return false;
                if (c.mapEvents[mapY - 1][mapX] >= 9 && hasStructureAt(mapX, mapY - 1)) return false;
                if (c.mapEvents[mapY - 1][mapX] == 1 && c.sprites[spriteNum][0] == 3) return false;
            }
         }
      }
      // down
      else if (dir == 3) {
         if (c.sprites[spriteNum][10] == 0) {
            // check for bottom edge
            if (mapY + 1 < c.mapRows) {
               if (c.mapEvents[mapY + 1][mapX] == 6 && hasBlockerAt(mapX, mapY + 1)) return false;
               if (c.mapEvents[mapY + 1][mapX] >= 9 && hasStructureAt(mapX, mapY + 1)) return false;
               if (c.mapEvents[mapY + 1][mapX] == 1 && c.sprites[spriteNum][0] == 3) return false;
            }
            else {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Moves sprite spriteNum by amt pixels in dir (0 left, 1 right, 2 up, 3 down). full == 1 first
    * re-targets [6] to the neighbouring tile; path-driven callers pass 0 to keep the target they
    * set.
    */
   public void moveUnit(int spriteNum, int dir, int amt, int full) {
      boolean tileFree = true;
      boolean blockedSpace = true;
      int tilePassable = 0;

      // left
      if (dir == 0) {
         // pick the neighbouring tile as the target
         if (full == 1)  c.sprites[spriteNum][6] = neighborIndex(0, c.sprites[spriteNum][7], c.sprites[spriteNum][8]);

         // Occupancy and event checks run only when aligned on the moving axis. Mid-tile, both
         // flags stay true so a started crossing is always completed unless [17] is set.
         if (c.sprites[spriteNum][9] == 0) {
            tileFree = isTileFree(spriteNum, full, c.sprites[spriteNum][6]);
            blockedSpace = canMoveInDirection(spriteNum, 0, c.sprites[spriteNum][7], c.sprites[spriteNum][8]);
         }

         // A nonzero [17] (set by startRetreat) stops every move here.
         if (tileFree && blockedSpace && c.sprites[spriteNum][17] == 0) {
            c.sprites[spriteNum][1] = c.sprites[spriteNum][1] - amt;

            // Tile and offsets are recomputed from the pixel position after each step. Example:
            // with tileW 24, x = 50 gives tile 2 with offset 2.
            c.sprites[spriteNum][7] = c.sprites[spriteNum][1] / c.tileW; // x position
            c.sprites[spriteNum][8] = c.sprites[spriteNum][2] / c.tileH; // y position
            c.sprites[spriteNum][9] = c.sprites[spriteNum][1] % c.tileW; // x offset within tile
            c.sprites[spriteNum][10] = c.sprites[spriteNum][2] % c.tileH; // y offset within tile

            // plan a retreat if the player is in line
            if (c.sprites[spriteNum][17] == 0 && 
                (c.sprites[spriteNum][7] == c.player.row || c.sprites[spriteNum][8] == c.player.col) && 
                c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) {
               planRetreat(spriteNum);
            }

            // checkTile runs only when the unit sits exactly on a tile. tilePassable stays 0
            // otherwise, so the state change below cannot fire mid-tile.
            if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) tilePassable = c.checkTile(c.sprites[spriteNum][7], c.sprites[spriteNum][8], c.sprites[spriteNum][1], c.sprites[spriteNum][2], c.sprites[spriteNum][0]);

            // [11] cycles 0..3 on horizontal moves; vertical moves use [12] the same way.
            if (c.sprites[spriteNum][11] < 3) c.sprites[spriteNum][11]++;
            else c.sprites[spriteNum][11] = 0;

            // [4] = 2 takes the unit out of the [4] == 1 set that updateUnits moves.
            if (tilePassable == 1 && c.sprites[spriteNum][0] != 4) {
                c.sprites[spriteNum][4] = 2;
            }
         }
      }
      // right
      else if (dir == 1) {
         // pick the neighbouring tile as the target
         if (full == 1)  c.sprites[spriteNum][6] = neighborIndex(1, c.sprites[spriteNum][7], c.sprites[spriteNum][8]);

         if (c.sprites[spriteNum][9] == 0) {
            tileFree = isTileFree(spriteNum, full, c.sprites[spriteNum][6]);
            blockedSpace = canMoveInDirection(spriteNum, 1, c.sprites[spriteNum][7], c.sprites[spriteNum][8]);
         }

         if (tileFree && blockedSpace && c.sprites[spriteNum][17] == 0) {
            c.sprites[spriteNum][1] = c.sprites[spriteNum][1] + amt;

            c.sprites[spriteNum][7] = c.sprites[spriteNum][1] / c.tileW; // x position
            c.sprites[spriteNum][8] = c.sprites[spriteNum][2] / c.tileH; // y position
            c.sprites[spriteNum][9] = c.sprites[spriteNum][1] % c.tileW; // x offset within tile
            c.sprites[spriteNum][10] = c.sprites[spriteNum][2] % c.tileH; // y offset within tile

            // plan a retreat if the player is in line
            if (c.sprites[spriteNum][17] == 0 && 
                (c.sprites[spriteNum][7] == c.player.row || c.sprites[spriteNum][8] == c.player.col) && 
                c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) {
               planRetreat(spriteNum);
            }

            if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) tilePassable = c.checkTile(c.sprites[spriteNum][7], c.sprites[spriteNum][8], c.sprites[spriteNum][1], c.sprites[spriteNum][2], c.sprites[spriteNum][0]);

            if (c.sprites[spriteNum][11] < 3) c.sprites[spriteNum][11]++;
            else c.sprites[spriteNum][11] = 0;

            if (tilePassable == 1 && c.sprites[spriteNum][0] != 4) {
               c.sprites[spriteNum][4] = 2;
            }
         }
      }
      // up
      else if (dir == 2) {
         // pick the neighbouring tile as the target
         if (full == 1) c.sprites[spriteNum][6] = neighborIndex(2, c.sprites[spriteNum][7], c.sprites[spriteNum][8]);

         if (c.sprites[spriteNum][10] == 0) {
            tileFree = isTileFree(spriteNum, full, c.sprites[spriteNum][6]);
            blockedSpace = canMoveInDirection(spriteNum, 2, c.sprites[spriteNum][7], c.sprites[spriteNum][8]);
         }

         if (tileFree && blockedSpace && c.sprites[spriteNum][17] == 0) {
            c.sprites[spriteNum][2] = c.sprites[spriteNum][2] - amt;

            c.sprites[spriteNum][7] = c.sprites[spriteNum][1] / c.tileW; // x position
            c.sprites[spriteNum][8] = c.sprites[spriteNum][2] / c.tileH; // y position
            c.sprites[spriteNum][9] = c.sprites[spriteNum][1] % c.tileW; // x offset within tile
            c.sprites[spriteNum][10] = c.sprites[spriteNum][2] % c.tileH; // y offset within tile

            // plan a retreat if the player is in line
            if (c.sprites[spriteNum][17] == 0 && 
               (c.sprites[spriteNum][7] == c.player.row || c.sprites[spriteNum][8] == c.player.col) && 
               c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) {
               planRetreat(spriteNum);
            }

            if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) tilePassable = c.checkTile(c.sprites[spriteNum][7], c.sprites[spriteNum][8], c.sprites[spriteNum][1], c.sprites[spriteNum][2], c.sprites[spriteNum][0]);

            if (c.sprites[spriteNum][12] < 3) c.sprites[spriteNum][12]++;
            else c.sprites[spriteNum][12] = 0;

            if (tilePassable == 1 && c.sprites[spriteNum][0] != 4) {
               c.sprites[spriteNum][4] = 2;
            }
         }
      }
      // down
      else if (dir == 3) {
         // pick the neighbouring tile as the target
         if (full == 1) c.sprites[spriteNum][6] = neighborIndex(3, c.sprites[spriteNum][7], c.sprites[spriteNum][8]);

         if (c.sprites[spriteNum][10] == 0) {
            tileFree = isTileFree(spriteNum, full, c.sprites[spriteNum][6]);
            blockedSpace = canMoveInDirection(spriteNum, 3, c.sprites[spriteNum][7], c.sprites[spriteNum][8]);
         }

         if (tileFree && blockedSpace && c.sprites[spriteNum][17] == 0) {
            c.sprites[spriteNum][2] = c.sprites[spriteNum][2] + amt;

            c.sprites[spriteNum][7] = c.sprites[spriteNum][1] / c.tileW; // x position
            c.sprites[spriteNum][8] = c.sprites[spriteNum][2] / c.tileH; // y position
            c.sprites[spriteNum][9] = c.sprites[spriteNum][1] % c.tileW; // x offset within tile
            c.sprites[spriteNum][10] = c.sprites[spriteNum][2] % c.tileH; // y offset within tile

            // plan a retreat if the player is in line
            if (c.sprites[spriteNum][17] == 0 && 
               (c.sprites[spriteNum][7] == c.player.row || c.sprites[spriteNum][8] == c.player.col) && 
                c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) {
               planRetreat(spriteNum);
            }

            if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) tilePassable = c.checkTile(c.sprites[spriteNum][7], c.sprites[spriteNum][8], c.sprites[spriteNum][1], c.sprites[spriteNum][2], c.sprites[spriteNum][0]);

            if (c.sprites[spriteNum][12] < 3) c.sprites[spriteNum][12]++;
            else c.sprites[spriteNum][12] = 0;

            if (tilePassable == 1 && c.sprites[spriteNum][0] != 4) {
               c.sprites[spriteNum][4] = 2;
            }
         }
      }

      // Runs even when the move was refused, so triggers and enemy updates happen every call.
      c.hitPlayerAt(c.sprites[spriteNum][7], c.sprites[spriteNum][8], spriteNum);

      c.updateEnemy(spriteNum);
   }

   /**
    * checkStopAtTarget runs first because it can switch [4] from 1 to 4, which skips movement in
    * the same frame. [3] picks the behaviour: 0 random, 1 pursue, 2 quadrant, 3 reversed search.
    */
   public void updateUnits() {
      for (int i = 0; i < c.enemyCount; i++) {
         checkStopAtTarget(i);

         if (c.sprites[i][4] == 1) {
            if (c.sprites[i][3] == 0) {
               updateUnit(i);
            }
            else if (c.sprites[i][3] == 1) {
               // move towards player
               pursueTarget(i);
            }
            else if (c.sprites[i][3] == 2) {
               stepTowardGoal(i);
            }
            else if (c.sprites[i][3] == 3) {
               pathToTarget(i);
            }
         }
      }
   }

   public void updateUnit(int spriteNum) {
     setStepForType(spriteNum);

     // only change planned direction when on a tile
     // finds a new direction to move based on previous direction
     // then go in that direction if possible
     moveRandomly(spriteNum);
   }

  public void moveRandomly(int spriteNum) {
     int r = 0;

     // mostly moves in the direction last traveled
     if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0) {
        // Only when aligned on both axes: r is 0..9 and values 4..9 keep the last direction, so
        // about 60% of the time the heading is kept and 10% each goes to 0..3. If nextInt returns
        // Integer.MIN_VALUE, Math.abs leaves it negative and r becomes -8, which matches no
        // direction, so the unit does not move that frame.
        r = (Math.abs(rand.nextInt()) % 10);
        if (r >= 4) r = c.sprites[spriteNum][5];
     }
     // just keep with last direction planned
     else if (c.sprites[spriteNum][9] != 0 || c.sprites[spriteNum][10] != 0) {
        // Between tiles the unit always continues its planned direction, so it finishes the
        // crossing before turning.
        r = c.sprites[spriteNum][5];
     }

     // left
     if (r == 0) {
        c.sprites[spriteNum][5] = 0;

        // can't go off the left edge
        if (c.sprites[spriteNum][1] >= 0 && c.sprites[spriteNum][1] - stepX >= 0 &&
            (c.sprites[spriteNum][9] > 0 || isNeighborFree(r, spriteNum))) {
           moveUnit(spriteNum, 0, stepX, 1);

           if (c.sprites[spriteNum][1] <= 0) {
              // set to left edge
              c.sprites[spriteNum][1] = 0;
           }
        }
     }
     // right
     else if (r == 1) {
        // The right-edge test treats the sprite as 24 pixels wide.
        c.sprites[spriteNum][5] = 1;

        // can't go off the right edge
        if (c.sprites[spriteNum][1] + 24 <= c.mapPixelWidth && c.sprites[spriteNum][1] + 24 + stepX <= c.mapPixelWidth &&
            (c.sprites[spriteNum][9] > 0 || isNeighborFree(r, spriteNum))) {
           moveUnit(spriteNum, 1, stepX, 1);

           if (c.sprites[spriteNum][1] >= c.mapPixelWidth) {
              // set to right edge
              c.sprites[spriteNum][1] = c.mapPixelWidth;
           }
        }
     }
     // up
     else if (r == 2) {
        c.sprites[spriteNum][5] = 2;

        // can't go off the top edge
        if (c.sprites[spriteNum][2] >= 0 && (c.sprites[spriteNum][2] - stepY) >= 0 &&
            (c.sprites[spriteNum][10] > 0 || isNeighborFree(r, spriteNum))) {
           moveUnit(spriteNum, 2, stepY, 1);

           if (c.sprites[spriteNum][2] <= 0) {
              // set to top edge
              c.sprites[spriteNum][2] = 0;
           }
        }
     }
     // down
     else if (r == 3) {
        // Downward moves are bounded by tile row, not by pixel y as the other edges are.
        c.sprites[spriteNum][5] = 3;

        // can't go off the bottom edge
        if (c.sprites[spriteNum][8] < c.mapRows - 1 &&
            (c.sprites[spriteNum][10] > 0 || isNeighborFree(r, spriteNum))) {
           moveUnit(spriteNum, 3, stepY, 1);

           if (c.sprites[spriteNum][2] >= c.mapPixelHeight) {
              // set to bottom edge
              c.sprites[spriteNum][2] = c.mapPixelHeight;
           }
        }
     }
  }

  // move towards the player when it's close enough
  public void pursueTarget(int spriteNum) {
     // Moves toward the player through a bounded search when the player is within the view window,
     // and moves randomly otherwise. moved is set as soon as a search runs, so the random fallback
     // at the end covers only the mid-tile case where no step was taken.
     boolean moved = false;

     setStepForType(spriteNum);

     startX = c.sprites[spriteNum][7];
     startY = c.sprites[spriteNum][8];
     goalX = c.player.row;
     goalY = c.player.col;

     int copyX = startX;
     int copyY = startY;
     int spX = c.sprites[spriteNum][9];
     int spY = c.sprites[spriteNum][10];

     // only search for a path when aligned to a tile
     if (spX == 0 && spY == 0) {
        // The player must be within viewX / viewY tiles on both axes (inclusive). This class pairs
        // player.row with the x tile and player.col with the y tile throughout.
        if (goalX >= startX - viewX && goalX <= startX + viewX &&
            goalY >= startY - viewY && goalY <= startY + viewY) {

           // completePath and foundPath are shared with every other search, so they are cleared
           // before this one.
           for (int i = 0; i < (w * h); i++) {
              completePath[i] = 0;
              foundPath[i] = 0;
           }
           startSearch();
           moved = true;
           c.sprites[spriteNum][6] = foundPath[1];
        }
     }

     if (goalX >= startX - viewX && goalX <= startX + viewX &&
         goalY >= startY - viewY && goalY <= startY + viewY) {

        // get second index
        int nextX = (c.sprites[spriteNum][6] % w);
        int nextY = (c.sprites[spriteNum][6] / w);

        // store enemy position
        int gX = startX;
        int gY = startY;
        int orX = copyX;
        int orY = copyY;
              
        if (spX == 0 && spY == 0) {
           // When aligned, a horizontal difference takes priority over a vertical one.
           if      (nextX < orX) c.sprites[spriteNum][5] = 0;
           else if (nextX > orX) c.sprites[spriteNum][5] = 1;
           else if (nextY < orY) c.sprites[spriteNum][5] = 2;
           else if (nextY > orY) c.sprites[spriteNum][5] = 3;
        }
        else if (spX == 0 && spY > 0) {
           // between rows
           if (nextX == orX && nextY > orY) c.sprites[spriteNum][5] = 3;
           else c.sprites[spriteNum][5] = 2;
        }
        else if (spX > 0 && spY == 0) {
           // between columns
           if (nextY == orY && nextX > orX) c.sprites[spriteNum][5] = 1;
           else c.sprites[spriteNum][5] = 0;
        }
        else if (spX > 0 && spY > 0) {
           // off the grid in both directions
           if      (nextX < orX && nextY == orY) c.sprites[spriteNum][5] = 0;
           else if (nextX > orX && nextY > orY) c.sprites[spriteNum][5] = 0;
           else if (nextX == orX && nextY > orY) c.sprites[spriteNum][5] = 1;
           else if (nextX > orX && nextY == orY) c.sprites[spriteNum][5] = 1;
        }           

        // After a search, pathLimit equals the found path's cell count, or stays 10 if none was
        // found. A count of 1 means the start is the goal, so no step is taken. Mid-tile, the
        // value left by the last search of any sprite is used.
        if (pathLimit > 1) {
            // left
                 if (c.sprites[spriteNum][5] == 0) {
                    if (c.sprites[spriteNum][9] > 0 || isNeighborFree(0, spriteNum)) {
                       moveUnit(spriteNum, 0, stepX, 0);
                       moved = true;

                       if (c.sprites[spriteNum][1] <= 0) {
                          // set to left edge
                          c.sprites[spriteNum][1] = 0;
                       }
                    }
                 }

                 // right
                 else if (c.sprites[spriteNum][5] == 1) {
                    if (c.sprites[spriteNum][9] > 0 || isNeighborFree(1, spriteNum)) {
                       moveUnit(spriteNum, 1, stepX, 0);
                       moved = true;

                       if (c.sprites[spriteNum][1] >= c.mapPixelWidth) {
                          // set to right edge
                          c.sprites[spriteNum][1] = c.mapPixelWidth;
                       }
                    }
                 }

                 // up
                 else if (c.sprites[spriteNum][5] == 2) {
                    if (c.sprites[spriteNum][10] > 0 || isNeighborFree(2, spriteNum)) {
                       moveUnit(spriteNum, 2, stepY, 0);
                       moved = true;

                       if (c.sprites[spriteNum][2] <= 0) {
                          // set to top edge
                          c.sprites[spriteNum][2] = 0;
                       }
                    }
                 }

                 // down
                 else if (c.sprites[spriteNum][5] == 3) {
                    if (c.sprites[spriteNum][10] > 0 || isNeighborFree(3, spriteNum)) {
                       moveUnit(spriteNum, 3, stepY, 0);
                       moved = true;

                       if (c.sprites[spriteNum][2] >= c.mapPixelHeight) {
                          // set to bottom edge
                          c.sprites[spriteNum][2] = c.mapPixelHeight;
                       }
                    }
                 }
        }
     }
     // if player is not close enough, move randomly
     else {
        // move in a random direction
        moveRandomly(spriteNum);
        moved = true;
     }

     // move in a random direction if pathing fails
     if (!moved) moveRandomly(spriteNum);
  }

   /**
    * Picks the player's quadrant around (halfCols, halfRows) and sends the unit toward the spawn
    * point coded for the opposite one. Quadrants 1..4 map to direction codes 4, 3, 2, 1. A tile on
    * a centre line falls in the first quadrant whose test matches.
    */
   public void stepTowardGoal(int spriteNum) {
      setStepForType(spriteNum);

     // pick target quadrant
     int targetQuad = 0, unitQuad = 0, r = 0;
     int px = c.player.row;
     int py = c.player.col;
     int ex = c.sprites[spriteNum][7];
     int ey = c.sprites[spriteNum][8];
     int cx = c.halfCols;
     int cy = c.halfRows;

     // A zero half size becomes -1, so no tile index is at or below it on that axis.
     if (c.halfCols == 0) cx -= 1;

     if (c.halfRows == 0) cy -= 1;

     // pick quadrant for player
          if (px <= cx && py <= cy) targetQuad = 1;
     else if (px >= cx && py <= cy) targetQuad = 2;
     else if (px <= cx && py >= cy) targetQuad = 3;
     else if (px >= cx && py >= cy) targetQuad = 4;

     // pick quadrant for unit
          if (ex <= cx && ey <= cy) unitQuad = 1;
     else if (ex >= cx && ey <= cy) unitQuad = 2;
     else if (ex <= cx && ey >= cy) unitQuad = 3;
     else if (ex >= cx && ey >= cy) unitQuad = 4;

     // head for the spawn point of the opposite quadrant
     if (targetQuad == 1) {
        moveInDirection(4, spriteNum);
     }
     else if (targetQuad == 2) {
        moveInDirection(3, spriteNum);
     }
     else if (targetQuad == 3) {
        moveInDirection(2, spriteNum);
     }
     else if (targetQuad == 4) {
        moveInDirection(1, spriteNum);
     }
  }

  // move towards the player using the reversed search
  public void pathToTarget(int spriteNum) {
     // Same as pursueTarget but uses the reversed search, and the path buffers are cleared before
     // the alignment test.
     boolean moved = false;

     setStepForType(spriteNum);

     startX = c.sprites[spriteNum][7];
     startY = c.sprites[spriteNum][8];
     goalX = c.player.row;
     goalY = c.player.col;

     for (int i = 0; i < (w * h); i++) {
        completePath[i] = 0;
        foundPath[i] = 0;
     }

     int copyX = startX;
     int copyY = startY;
     int spX = c.sprites[spriteNum][9];
     int spY = c.sprites[spriteNum][10];

     // only search for a path when aligned to a tile
     if (spX == 0 && spY == 0) {
        if (goalX >= startX - viewX && goalX <= startX + viewX &&
           goalY >= startY - viewY && goalY <= startY + viewY) {

           startSearchReversed();
           moved = true;
           c.sprites[spriteNum][6] = foundPath[1];  
        }
     }

     if (goalX >= startX - viewX && goalX <= startX + viewX &&
         goalY >= startY - viewY && goalY <= startY + viewY) {

        // get second index
        int nextX = (c.sprites[spriteNum][6] % w);
        int nextY = (c.sprites[spriteNum][6] / w);

        // store enemy position
        int gX = startX;
        int gY = startY;
        int orX = copyX;
        int orY = copyY;
              
        if (spX == 0 && spY == 0) {
           if      (nextX < orX) c.sprites[spriteNum][5] = 0;
           else if (nextX > orX) c.sprites[spriteNum][5] = 1;
           else if (nextY < orY) c.sprites[spriteNum][5] = 2;
           else if (nextY > orY) c.sprites[spriteNum][5] = 3;
        }
        else if (spX == 0 && spY > 0) {
           // between rows
           if (nextX == orX && nextY > orY) c.sprites[spriteNum][5] = 3;
           else c.sprites[spriteNum][5] = 2;
        }
        else if (spX > 0 && spY == 0) {
           // between columns
           if (nextY == orY && nextX > orX) c.sprites[spriteNum][5] = 1;
           else c.sprites[spriteNum][5] = 0;
        }
        else if (spX > 0 && spY > 0) {
           // off the grid in both directions
           if      (nextX < orX && nextY == orY) c.sprites[spriteNum][5] = 0;
           else if (nextX > orX && nextY > orY) c.sprites[spriteNum][5] = 0;
           else if (nextX == orX && nextY > orY) c.sprites[spriteNum][5] = 1;
           else if (nextX > orX && nextY == orY) c.sprites[spriteNum][5] = 1;
        }           

        if (pathLimit > 1) {
            // left
                 if (c.sprites[spriteNum][5] == 0) {
                    if (c.sprites[spriteNum][9] > 0 || isNeighborFree(0, spriteNum)) {
                       moveUnit(spriteNum, 0, stepX, 0);
                       moved = true;

                       if (c.sprites[spriteNum][1] <= 0) {
                          // set to left edge
                          c.sprites[spriteNum][1] = 0;
                       }
                    }
                 }

                 // right
                 else if (c.sprites[spriteNum][5] == 1) {
                    if (c.sprites[spriteNum][9] > 0 || isNeighborFree(1, spriteNum)) {
                       moveUnit(spriteNum, 1, stepX, 0);
                       moved = true;

                       if (c.sprites[spriteNum][1] >= c.mapPixelWidth) {
                          // set to right edge
                          c.sprites[spriteNum][1] = c.mapPixelWidth;
                       }
                    }
                 }

                 // up
                 else if (c.sprites[spriteNum][5] == 2) {
                    if (c.sprites[spriteNum][10] > 0 || isNeighborFree(2, spriteNum)) {
                       moveUnit(spriteNum, 2, stepY, 0);
                       moved = true;

                       if (c.sprites[spriteNum][2] <= 0) {
                          // set to top edge
                          c.sprites[spriteNum][2] = 0;
                       }
                    }
                 }

                 // down
                 else if (c.sprites[spriteNum][5] == 3) {
                    if (c.sprites[spriteNum][10] > 0 || isNeighborFree(3, spriteNum)) {
                       moveUnit(spriteNum, 3, stepY, 0);
                       moved = true;

                       if (c.sprites[spriteNum][2] >= c.mapPixelHeight) {
                          // set to bottom edge
                          c.sprites[spriteNum][2] = c.mapPixelHeight;
                       }
                    }
                 }
        }
     }
     else {
        // move in a random direction
        moveRandomly(spriteNum);
        moved = true;
     }

     // move in a random direction if pathing fails
     if (!moved) moveRandomly(spriteNum);
   }

   /**
    * Paths to the first of the four spawn points whose [2] equals dir. If none matches, goalX and
    * goalY keep whatever the last search of any sprite left. The search covers the whole map, and
    * unlike the other movers no edge clamping follows the step.
    */
   public void moveInDirection(int dir, int spriteNum) {
     boolean moved = false;

     startX = c.sprites[spriteNum][7];
     startY = c.sprites[spriteNum][8];
     
     for (int i=0; i<4; i++) {
        if (c.spawnPoints[i][2] == dir) {
           goalX = c.spawnPoints[i][0];
           goalY = c.spawnPoints[i][1];
           break;
        }
     }

     for (int i = 0; i < (w * h); i++) {
        completePath[i] = 0;
        foundPath[i] = 0;
     }

     int copyX = c.sprites[spriteNum][7];
     int copyY = c.sprites[spriteNum][8];
     int spX = c.sprites[spriteNum][9];
     int spY = c.sprites[spriteNum][10];

     // only search for a path when aligned to a tile
     if (spX == 0 && spY == 0) {
        startFullSearch();
        moved = true;
        c.sprites[spriteNum][6] = foundPath[1];
     }

     // get second index
     int nextX = (c.sprites[spriteNum][6] % w);
     int nextY = (c.sprites[spriteNum][6] / w);

     // store enemy position
     int gX = startX;
     int gY = startY;
     int orX = copyX;
     int orY = copyY;
           
     if (spX == 0 && spY == 0) {
        if      (nextX < orX) c.sprites[spriteNum][5] = 0;
        else if (nextX > orX) c.sprites[spriteNum][5] = 1;
        else if (nextY < orY) c.sprites[spriteNum][5] = 2;
        else if (nextY > orY) c.sprites[spriteNum][5] = 3;
     }
     else if (spX == 0 && spY > 0) {
        // between rows
        if (nextX == orX && nextY > orY) c.sprites[spriteNum][5] = 3;
        else c.sprites[spriteNum][5] = 2;
     }
     else if (spX > 0 && spY == 0) {
        // between columns
        if (nextY == orY && nextX > orX) c.sprites[spriteNum][5] = 1;
        else c.sprites[spriteNum][5] = 0;
     }
     else if (spX > 0 && spY > 0) {
        // off the grid in both directions
        if      (nextX < orX && nextY == orY) c.sprites[spriteNum][5] = 0;
        else if (nextX > orX && nextY > orY) c.sprites[spriteNum][5] = 0;
        else if (nextX == orX && nextY > orY) c.sprites[spriteNum][5] = 1;
        else if (nextX > orX && nextY == orY) c.sprites[spriteNum][5] = 1;
     }           

     if (pathLimit > 1) {
        // left
        if (c.sprites[spriteNum][5] == 0) {
           if (c.sprites[spriteNum][9] > 0 || isNeighborFree(0, spriteNum)) {
              moveUnit(spriteNum, 0, stepX, 0);
              moved = true;
           }
        }
        // right
        else if (c.sprites[spriteNum][5] == 1) {
           if (c.sprites[spriteNum][9] > 0 || isNeighborFree(1, spriteNum)) {
              moveUnit(spriteNum, 1, stepX, 0);
              moved = true;
           }
        }
        // up
        else if (c.sprites[spriteNum][5] == 2) {
           if (c.sprites[spriteNum][10] > 0 || isNeighborFree(2, spriteNum)) moveUnit(spriteNum, 2, stepY, 0);
           moved = true;
        }
        // down
        else if (c.sprites[spriteNum][5] == 3) {
           if (c.sprites[spriteNum][10] > 0 || isNeighborFree(3, spriteNum)) {
              moveUnit(spriteNum, 3, stepY, 0);
              moved = true;
           }
        }
     }

     // move in a random direction if pathing fails
     if (!moved) moveRandomly(spriteNum);
   }

   /**
    * Returns true when the unit is between tiles on the moving axis. Otherwise it returns true
    * only when the unit is aligned on both axes and the neighbour's mapTiles value is 0. A unit
    * aligned on the moving axis but off the other axis gets false even when the neighbour is open.
    * The index clamps keep mapTiles accesses inside the map.
    */
   public boolean isNeighborFree(int dir, int spriteNum) {
      int adjacentX = 0, adjacentY = 0;
      int mapX = c.sprites[spriteNum][7];
      int mapY = c.sprites[spriteNum][8];

     // left
     if (dir == 0) {
        // At column 0 or 1 this clamp makes the test read column 0.
        if (mapX - 1 <= 0) mapX = 1;

        // between tiles
        if (c.sprites[spriteNum][9] > 0) return true;

        // on a tile and the neighbour is open
        if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0 &&
            c.mapTiles[mapY][mapX - 1] == 0) {
           return true;
        }
        // at the left edge
        else if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][7] == 0) {
           return false;
        }
        // neighbour is blocked
        else if (c.sprites[spriteNum][9] == 0 && c.mapTiles[mapY][mapX - 1] > 0) {
           return false;
        }
     }
     // right
     else if (dir == 1) {
        if (mapX >= c.mapCols - 1) mapX = c.mapCols - 2;

        // between tiles
        if (c.sprites[spriteNum][9] > 0) return true;

        // on a tile and the neighbour is open
        if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0 &&
            c.mapTiles[mapY][mapX + 1] == 0) {
           return true;
        }
        // at the right edge
        else if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][7] == c.mapCols - 1) {
           return false;
        }
        // neighbour is blocked
        else if (c.sprites[spriteNum][9] == 0 && c.mapTiles[mapY][mapX + 1] > 0) {
           return false;
        }
     }
     // up
     else if (dir == 2) {
        if (mapY - 1 <= 0) mapY = 1;

        // between tiles
        if (c.sprites[spriteNum][10] > 0) return true;

        // on a tile and the neighbour is open
        if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0 && 
            c.mapTiles[mapY - 1][mapX] == 0) {
           return true;
        }
        // at the top edge
        else if (c.sprites[spriteNum][10] == 0 && c.sprites[spriteNum][8] == 0) {
           return false;
        }
        // neighbour is blocked
        else if (c.sprites[spriteNum][10] == 0 && c.mapTiles[mapY - 1][mapX] > 0) {
           return false;
        }
     }
     // down
     else if (dir == 3) {
        if (mapY >= c.mapRows - 1) mapY = c.mapRows - 2;

        // between tiles
        if (c.sprites[spriteNum][10] > 0) return true;

        // on a tile and the neighbour is open
        if (c.sprites[spriteNum][9] == 0 && c.sprites[spriteNum][10] == 0 && 
            c.mapTiles[mapY + 1][mapX] == 0) {
           return true;
        }
        // at the bottom edge
        else if (c.sprites[spriteNum][10] == 0 && c.sprites[spriteNum][8] == c.mapRows - 1) {
           return false;
        }
        // neighbour is blocked
        else if (c.sprites[spriteNum][10] == 0 && c.mapTiles[mapY + 1][mapX] > 0) {
           return false;
        }
     }

     return false;
   }

   void pushStep(int x, int y) {
      // Keeps at most 255 steps whatever the map size; pushes past that are dropped. Each step is
      // stored as x + y * w in a short.
      if (pathSize < 255) {
         completePath[pathSize++] = (short)(x + (y * w));
      }
   }

   void popStep() {
      // Zeroes the slot it frees, so unused entries past pathSize stay 0.
      if (pathSize > 0) {
         completePath[--pathSize] = 0;
      }
   }

   // manhattan distance to the goal
   int distanceToTarget(int x, int y) {
      int g = 0;
      // Manhattan distance. Example: (2,3) to a goal at (5,1) is 3 + 2 = 5.
      g = (Math.abs(x - goalX) + Math.abs(y - goalY));
      return g;
   }

   /**
    * Depth-first branch-and-bound search from (x, y) to the goal, limited to the view window
    * around (centerX, centerY). A cell is entered only if it is reached in fewer steps than before
    * (pathSize < bestPath) and the straight-line remainder can still beat the best path so far.
    * Example: pathLimit 10, pathSize 4, distance 5 gives 4 + 5 + 1 = 10, which is not below 10, so
    * the cell is pruned. The window is half-open: with viewX 4 it spans columns centerX - 4
    * through centerX + 3.
    */
   boolean searchPath(int x, int y, int centerX, int centerY) {
      int n = 0;
      int gX[] = new int[4];
      int gY[] = new int[4];
      boolean found = false;

      // only search cells inside the map and the view window,
      // and only while the path can still beat the best one
      if (x >= 0 && x < w && y >= 0 && y < h &&
          x >= centerX - viewX && x < centerX + viewX &&
          y >= centerY - viewY && y < centerY + viewY &&
          pathSize < bestPath[x][y] &&
          pathSize + distanceToTarget(x, y) + 1 < pathLimit) {

         pushStep(x,y);

         // found the goal with a shorter path
         if (x == goalX && y == goalY) {
            // A path reaching the goal holds pathSize cells including the start. Under the entry
            // bound it has at most pathLimit - 1 cells, so with a limit of 10 that is 9 cells, or
            // 8 moves.
            if (pathSize < pathLimit) {
               found = true;

               // keep the path and record the best step index of its cells
               for (int i = 0; i < w * h; i++) {
                  // Copies the whole buffer, not just pathSize entries. Each cell on the path gets
                  // the lowest step index it has been seen at. Setting pathLimit to pathSize means
                  // any later path must be strictly shorter.
                  foundPath[i] = completePath[i];
                  if (i < bestPath[foundPath[i] % w][foundPath[i] / w]) bestPath[foundPath[i] % w][foundPath[i] / w] = (short)i;
               }
               // new path limit
               pathLimit = pathSize;
            }
         }
         // open node not yet on the path, or the start
         else if ((c.mapTiles[y][x] == 0 && visited[x][y] == 0) || (x == startX && y == startY)) {
            // part of the path
            if (visited[x][y] == 0) visited[x][y] = 1;

            // prioritize by distance
            gX[0] = x;     gY[0] = y + 1; // down
            gX[1] = x + 1; gY[1] = y;     // right
            gX[2] = x - 1; gY[2] = y;     // left
            gX[3] = x;     gY[3] = y - 1; // up

            // sort from smallest to largest
            // insertion sort with a few exchanges
            for (int j = 0; j < 4; j++) {
               // Insertion sort by distance to the goal. The <= lets an element pass equal ones,
               // so on ties the later-listed neighbour wins. Example: at (2,2) with the goal at
               // (4,4), right and down are both 3 away and left and up are both 5, so the order
               // becomes right, down, up, left.
               for (int i = j; i > 0; i--) {
                  if (distanceToTarget(gX[i], gY[i]) <= distanceToTarget(gX[i - 1], gY[i - 1])) {
                     int tempX = gX[i]; gX[i] = gX[i - 1]; gX[i - 1] = tempX;
                     int tempY = gY[i]; gY[i] = gY[i - 1]; gY[i - 1] = tempY;
                  }
               }
            }

            // Searches all four children even after one succeeds, so a shorter path found later
            // can still replace the first one. A cell with no successful child is marked 999; only
            // 0 lets a cell be entered again, so it stays closed for the rest of this search.
            for (int i = 0; i < 4; i++) {
               if (searchPath(gX[i], gY[i], centerX, centerY)) {
                  found = true;
               }
            }

            // no path through this node toward the target
            if (!found) {
               // block cell from path
               visited[x][y] = 999;
            }
            // path through this node toward the target
            else {
               found = true;
            }

            // step back
            if (visited[x][y] == 1) visited[x][y] = 0;
         }

         // Only a cell still marked 1 is released when backtracking; a cell marked as a dead end
         // keeps its mark. Pop runs on every accepted entry to balance the push.
         popStep();
      } else {
         // out of range or too long
         errors++;
      }

      if (found == true) {
         return true;
      }

      return false;
   }

   /**
    * Same search as searchPath without the view-window test. Recursion depth is bounded only by
    * the map size and pathLimit.
    */
   boolean searchPathUnbounded(int x, int y, int centerX, int centerY) {
      int n = 0;
      int gX[] = new int[4];
      int gY[] = new int[4];
      boolean found = false;

      // only search cells inside the map,
      // and only while the path can still beat the best one
      if (x >= 0 && x < w && y >= 0 && y < h &&
          pathSize < bestPath[x][y] &&
          pathSize + distanceToTarget(x, y) + 1 < pathLimit) {

         pushStep(x, y);

         // found the goal with a shorter path
         if (x == goalX && y == goalY) {
            if (pathSize < pathLimit) {
               found = true;

               // keep the path and record the best step index of its cells
               for (int i = 0; i < w * h; i++) {
                  foundPath[i] = completePath[i];
                  if (i < bestPath[foundPath[i] % w][foundPath[i] / w]) bestPath[foundPath[i] % w][foundPath[i] / w] = (short)i;
               }
               // new path limit
               pathLimit = pathSize;
            }
         }
         // open node not yet on the path, or the start
         else if ((c.mapTiles[y][x] == 0 && visited[x][y] == 0) || (x == startX && y == startY)) {
            // part of the path
            if (visited[x][y] == 0) visited[x][y] = 1;

            // prioritize by distance
            gX[0] = x;     gY[0] = y + 1; // down
            gX[1] = x + 1; gY[1] = y;     // right
            gX[2] = x - 1; gY[2] = y;     // left
            gX[3] = x;     gY[3] = y - 1; // up

            // sort from smallest to largest
            // insertion sort with a few exchanges
            for (int j = 0; j < 4; j++) {
               for (int i = j; i > 0; i--) {
                  if (distanceToTarget(gX[i], gY[i]) <= distanceToTarget(gX[i - 1], gY[i - 1])) {
                     int tempX = gX[i]; gX[i] = gX[i - 1]; gX[i - 1] = tempX;
                     int tempY = gY[i]; gY[i] = gY[i - 1]; gY[i - 1] = tempY;
                  }
               }
            }

            for (int i = 0; i < 4; i++) {
               if (searchPathUnbounded(gX[i], gY[i], centerX, centerY)) {
                  found = true;
               }
            }

            // no path through this node toward the target
            if (!found) {
               // block cell from path
               visited[x][y] = 999;
            }
            // path through this node toward the target
            else {
               found = true;
            }

            // step back
            if (visited[x][y] == 1) visited[x][y] = 0;
         }

         popStep();
      } else {
         // out of range or too long
         errors++;
      }

      if (found == true) {
         return true;
      }

      return false;
   }

   /**
    * Same search as searchPath, but children are tried farthest first. Dead ends are marked 1965
    * instead of 999; both are nonzero and not 1, so either keeps the cell closed.
    */
   boolean searchPathReverse(int x, int y, int centerX, int centerY) {
      int n = 0;
      int gX[] = new int[4];
      int gY[] = new int[4];
      boolean found = false;

      // only search cells inside the map and the view window,
      // and only while the path can still beat the best one
      if (x >= 0 && x < w && y >= 0 && y < h &&
          x >= centerX - viewX && x < centerX + viewX &&
          y >= centerY - viewY && y < centerY + viewY &&
          pathSize < bestPath[x][y] &&
          pathSize + distanceToTarget(x, y) + 1 < pathLimit) {

         pushStep(x,y);

         // found the goal with a shorter path
         if (x == goalX && y == goalY) {
            if (pathSize < pathLimit) {
               found = true;

               // keep the path and record the best step index of its cells
               for (int i = 0; i < w * h; i++) {
                  foundPath[i] = completePath[i];
                  if (i < bestPath[foundPath[i] % w][foundPath[i] / w]) bestPath[foundPath[i] % w][foundPath[i] / w] = (short)i;
               }
               // new path limit
               pathLimit = pathSize;
            }
         }
         // open node not yet on the path, or the start
         else if ((c.mapTiles[y][x] == 0 && visited[x][y] == 0) || (x == startX && y == startY)) {
            // part of the path
            if (visited[x][y] == 0) visited[x][y] = 1;

            // prioritize by distance
            gX[0] = x;     gY[0] = y + 1; // down
            gX[1] = x + 1; gY[1] = y;     // right
            gX[2] = x - 1; gY[2] = y;     // left
            gX[3] = x;     gY[3] = y - 1; // up

            // sort from smallest to largest
            // insertion sort with a few exchanges
            for (int j = 0; j < 4; j++) {
               for (int i = j; i > 0; i--) {
                  if (distanceToTarget(gX[i], gY[i]) <= distanceToTarget(gX[i - 1], gY[i - 1])) {
                     int tempX = gX[i]; gX[i] = gX[i - 1]; gX[i - 1] = tempX;
                     int tempY = gY[i]; gY[i] = gY[i - 1]; gY[i - 1] = tempY;
                  }
               }
            }

            // try the farthest neighbours first
            for (int i = 3; i >= 0; i--) {
               // Walks the sorted list backwards, so the neighbour farthest from the goal is tried
               // first.
               if (searchPathReverse(gX[i], gY[i], centerX, centerY)) {
                  found = true;
               }
            }

            // no path through this node toward the target
            if (!found) {
               // block cell from path
               visited[x][y] = 1965;
            }
            // path through this node toward the target
            else {
               found = true;
            }

            // step back
            if (visited[x][y] == 1) visited[x][y] = 0;
         }

         popStep();
      } else {
         // out of range or too long
         errors++;
      }

      if (found == true) {
         return true;
      }

      return false;
   }

   // quick path to the target inside the view window
   void startSearch() {
      int xx = 0;
      int yy = 0;

      // All search state is held in fields shared by every sprite, so each search must reset it.
      // bestPath 999 marks a cell as not yet reached. A limit of 10 keeps only paths of at most 9
      // cells.
      pathLimit = 10;
      pathSize = 0;
      errors = 0;

      for (xx = 0; xx < w; xx++) {
         for (yy = 0; yy < h; yy++) {
            visited[xx][yy] = 0;
            bestPath[xx][yy] = 999;
         }
      }

      searchPath(startX, startY, startX, startY);
   }

   // full path to the target, not limited to the view window
   void startFullSearch() {
      int xx = 0;
      int yy = 0;

      // A limit of 999 lets paths cross the whole map. This pairs with searchPathUnbounded, which
      // has no window test.
      pathLimit = 999;
      pathSize = 0;
      errors = 0;

      for (xx = 0; xx < w; xx++) {
         for (yy = 0; yy < h; yy++) {
            visited[xx][yy] = 0;
            bestPath[xx][yy] = 999;
         }
      }

      searchPathUnbounded(startX, startY, startX, startY);
   }

   void startSearchReversed() {
      int xx = 0;
      int yy = 0;

      // Same reset and limit as startSearch, for the reversed child order.
      pathLimit = 10;
      pathSize = 0;
      errors = 0;

      for (xx = 0; xx < w; xx++) {
         for (yy = 0; yy < h; yy++) {
            visited[xx][yy] = 0;
            bestPath[xx][yy] = 999;
         }
      }

      searchPathReverse(startX, startY, startX, startY);
   }

   /**
    * Sets the per-frame pixel step for the sprite's type. stepX and stepY are shared fields, so an
    * unknown type keeps the previous sprite's values.
    */
   void setStepForType(int spriteNum) {
      if (c.sprites[spriteNum][0] == 1) {
         stepX = type1Step;
         stepY = type1StepY;
      }
      else if (c.sprites[spriteNum][0] == 2) {
         stepX = type2Step;
         stepY = type2StepY;
      }
      else if (c.sprites[spriteNum][0] == 3) {
         stepX = type3Step;
         stepY = type3StepY;
      }
      else if (c.sprites[spriteNum][0] == 4) {
         stepX = type4Step;
         stepY = type4StepY;
      }
   }

   /**
    * Only types 1 and 2 whose pixel position lies inside the camera rectangle are checked. A
    * retreat starts only when the unit is heading toward the player along a shared row or column
    * with no blocking tile or blocker between them. dist pairs pixel y with player.posX and pixel
    * x with player.posY, matching the row/col pairing used elsewhere.
    */
   void planRetreat(int spriteNum) {
      int dist = 0;
      boolean foundLine = true;

      // only plan a retreat if in view
      if ((c.sprites[spriteNum][0] == 1 || c.sprites[spriteNum][0] == 2) &&
          (c.sprites[spriteNum][1] >= c.cameraX &&
           c.sprites[spriteNum][1] <= c.cameraX + c.screenWidth) &&
          (c.sprites[spriteNum][2] >= c.cameraY &&
           c.sprites[spriteNum][2] <= c.cameraY + c.screenHeight)) {

         // vertical
         if (c.sprites[spriteNum][7] == c.player.row && !c.playerHit) {
            // player above
            if (c.sprites[spriteNum][8] >= c.player.col && c.sprites[spriteNum][5] == 2) {
               foundLine = true;
               dist = (c.sprites[spriteNum][2] - c.player.posX);

               // check blocked tiles
               for (int n = c.player.col; n < c.sprites[spriteNum][8]; n++) {
                  // The scan runs from the player's row up to, but not including, the unit's row.
                  // A blocking tile or a type-6 item with [4] >= 2 clears foundLine, and it stays
                  // cleared for the rest of the scan.
                  if (c.mapTiles[n][c.sprites[spriteNum][7]] > 0) {
                     foundLine = false;
                     break;
                  }

                  // check blocker
                  for (int i = 0; i < c.itemCount; i++) {
                     if (c.items[i][0] == 6 && c.items[i][1] == c.sprites[spriteNum][7] &&
                         c.items[i][2] == n) {
                        if (c.items[i][4] >= 2) {
                           foundLine = false;
                           break;
                        }
                     }
                  }
               }

               if (foundLine)
                  startRetreat(spriteNum, dist);
            }
            // player below
            else if (c.sprites[spriteNum][8] < c.player.col && c.sprites[spriteNum][5] == 3) {
               foundLine = true;
               dist = (c.player.posX - c.sprites[spriteNum][2]);

               // check blocked tiles
               for (int n = c.player.col; n > c.sprites[spriteNum][8]; n--) {
                  if (c.mapTiles[n][c.sprites[spriteNum][7]] > 0) {
                     foundLine = false;
                     break;
                  }

                  // check blocker
                  for (int i = 0; i < c.itemCount; i++) {
                     if (c.items[i][0] == 6 && c.items[i][1] == c.sprites[spriteNum][7] &&
                         c.items[i][2] == n) {
                        if (c.items[i][4] >= 2) {
                           foundLine = false;
                           break;
                        }
                     }
                  }
               }

               if (foundLine)
                  startRetreat(spriteNum, dist);
            }
         }
         // horizontal
         else if (c.sprites[spriteNum][8] == c.player.col && !c.playerHit) {
            // player left
            if (c.sprites[spriteNum][7] >= c.player.row && c.sprites[spriteNum][5] == 0) {
               foundLine = true;
               dist = (c.sprites[spriteNum][1] - c.player.posY);

                // check blocked tiles
               for (int n = c.player.row; n < c.sprites[spriteNum][7]; n++) {
                  if (c.mapTiles[c.sprites[spriteNum][8]][n] > 0) {
                     foundLine = false;
                     break;
                  }

                  // check blocker
                  for (int i = 0; i < c.itemCount; i++) {
                     if (c.items[i][0] == 6 && c.items[i][1] == n &&
                         c.items[i][2] == c.sprites[spriteNum][8]) {
                        if (c.items[i][4] >= 2) {
                           foundLine = false;
                           break;
                        }
                     }
                  }
               }

               if (foundLine)
                  startRetreat(spriteNum, dist);
            }
            // player right
            else if (c.sprites[spriteNum][7] < c.player.row && c.sprites[spriteNum][5] == 1) {
               foundLine = true;
               dist = (c.player.posY - c.sprites[spriteNum][1]);

                // check blocked tiles
               for (int n = c.player.row; n > c.sprites[spriteNum][7]; n--) {
                  if (c.mapTiles[c.sprites[spriteNum][8]][n] > 0) {
                     foundLine = false;
                     break;
                  }

                  // check blocker
                  for (int i = 0; i < c.itemCount; i++) {
                     if (c.items[i][0] == 6 && c.items[i][1] == n &&
                         c.items[i][2] == c.sprites[spriteNum][8]) {
                        if (c.items[i][4] >= 2) {
                           foundLine = false;
                           break;
                        }
                     }
                  }
               }

               if (foundLine)
                  startRetreat(spriteNum, dist);
            }
         }
      }
   }

   /**
    * [17] = 1 freezes the unit in moveUnit, and [18] stores the pixel distance.
    */
   void startRetreat(int spriteNum, int dist) {
      c.sprites[spriteNum][17] = 1;
      c.sprites[spriteNum][18] = dist;

      // With bonusReady, the first call only steps bonusTimer from 2 to 1. A later call while
      // shielded is false drops it to 0 and sets player.enabled to 4. Without bonusReady, a
      // hidden player is set to enabled 4 at once.
      if (c.bonusReady) {
         if (c.bonusTimer == 2) {
            c.bonusTimer = 1;
         }
         else if (c.bonusTimer == 1 && c.shielded == false) {
            c.bonusTimer = 0;
            c.player.enabled = 4;
            c.player.mode = 0;
         }
      }
      else {
         if (c.shielded == false) {
            c.player.enabled = 4;
            c.player.mode = 0;
         }
      }
   }

   /**
    * Only units with [4] == 1 are checked. A unit standing on a blocked tile always gets [4] = 4.
    * Otherwise, with playerHit set, a unit on the player's tile (playerCol / playerRow here) that
    * is heading against the player's state is stopped once its offset crosses 12 horizontally or 8
    * vertically.
    */
   void checkStopAtTarget(int spriteNum) {
      boolean playerInLine = false;

      // check if player is facing the enemy
      if ((c.player.state == 0 && c.sprites[spriteNum][5] == 1) ||
          (c.player.state == 1 && c.sprites[spriteNum][5] == 0) ||
          (c.player.state == 2 && c.sprites[spriteNum][5] == 3) ||
          (c.player.state == 3 && c.sprites[spriteNum][5] == 2)) {

          playerInLine = true;
      }

      // check if enemy is stopped in front of the player
      if (c.sprites[spriteNum][4] == 1) {
         int mapX = c.sprites[spriteNum][7];
         int mapY = c.sprites[spriteNum][8];

         // stop on a blocked tile
         if (c.mapTiles[mapY][mapX] > 0) c.sprites[spriteNum][4] = 4;
         else if (c.playerHit && mapX == c.playerCol && mapY == c.playerRow) {
            if (playerInLine) {
               if (c.player.state == 0) {
                  if (c.sprites[spriteNum][9] <= 12) c.sprites[spriteNum][4] = 4;
               }
               else if (c.player.state == 1) {
                  if (c.sprites[spriteNum][9] >= 12) c.sprites[spriteNum][4] = 4;
               }
               else if (c.player.state == 2) {
                  if (c.sprites[spriteNum][10] <= 8) c.sprites[spriteNum][4] = 4;
               }
               else if (c.player.state == 3 && c.sprites[spriteNum][10] >= 8) c.sprites[spriteNum][4] = 4;
            }
         }
      }
   }
}
