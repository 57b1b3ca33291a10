package EvvoLio;

/**
 * Map cursor held both in pixels (posY, posX) and in tiles (row, col). posY moves by stepY and
 * maps to row through tileW; posX moves by stepX and maps to col through tileH.
 */
public class Cursor {
    MarsCanvas game;

    int posY = 0;
    int posX = 0;
    int row = 0;
    int col = 0;
    int rowOffset = 0;
    int colOffset = 0;
    byte state = 1;
    byte enabled = 1;//0: desabilita los movimientos.
    byte stepY = 6;
    byte stepX = 4;
    byte mode = 0;

    boolean active  = true;

    byte sinkStep = 0;
    byte sunkBlock = 0;
    byte sinking = 0;

    byte holeIndex = 0;
    byte holeCol = 0;
    byte holeRow = 0;
    byte flagF = 0;
    byte inputDir = 9;

    Cursor(MarsCanvas game){
        this.game = game;
        posY = this.game.tileW;     //initial position at:
        posX = this.game.tileH;     //1 row and 1 column in base to size tile.
        row = 1;                    // <--
        col = 1;                    // <--
    }

    public void moveUp(){
        if( (posY-stepY) >= 0 && enabled == 1 && active == true){           //Bounding test - check not moving outside top map limit
            if( (posY-stepY) >= 0){
                posY -= stepY;
                // Example: with tileW 24 and posY 30, row is 1 and rowOffset is 6, so the cursor
                // is between tiles.
                row = posY/game.tileW;
                rowOffset = posY % game.tileW;

                // A tile is checked and its animation restarted only when both offsets are zero,
                // so only when the cursor sits exactly on a tile.
                if(rowOffset==0 && colOffset==0){
                    game.checkTile(row, col, posY, posX, 0); //si enfoco la tile, la chequeo
                    game.animFrame = 0;
                }
            }
            // The camera scrolls by the same step once the cursor is within scrollMarginLeft pixels
            // of the view's left edge, but not inside the first scrollMarginLeft pixels of the map.
            if( (posY-game.cameraX) <= game.scrollMarginLeft && (posY-stepY) >= game.scrollMarginLeft){
                game.cameraX -= stepY;
            }
        }
    }
    
    public void moveDown(){
        // Two limits apply: the last tile row start, and moveBoundWidth, so that a whole tile
        // still fits below the new position.
        if( (posY+stepY) <= game.tileW*(game.mapCols-1) && enabled == 1 && active == true){ //Bounding test - check not moving below bottom of map
           if( (posY+stepY+game.tileW) <= game.moveBoundWidth){     //chequear que no pedimos una pixel lines mas que
                                                                  //el viewport o canvas map.
                posY += stepY;
                row = posY/game.tileW;
                rowOffset = posY % game.tileW;
                
                if(rowOffset==0 && colOffset==0){
                    game.checkTile(row, col, posY, posX, 0);
                    game.animFrame = 0;
                }                
            }
            // The scroll threshold is measured from screenWidth along posY, and from a fixed 204
            // along posX in moveRight.
            if( (posY-game.cameraX) >= game.screenWidth-game.scrollMarginRight && (posY+stepY) <= game.mapPixelWidth-game.scrollMarginRight){
                game.cameraX += stepY;
            }
        }
    }

    public void moveLeft(){
        if( (posX-stepX) >= 0 && enabled == 1  && active == true){ //Bounding test - check not moving inside the left map limit
            if( (posX-stepX) >= 0){
                posX -= stepX;
                col = posX/game.tileH;
                colOffset = posX % game.tileH;
                
                if(rowOffset==0 && colOffset==0){
                    game.checkTile(row, col, posY, posX, 0);
                    game.animFrame = 0;
                }
            }
            if( (posX-game.cameraY) <= game.scrollMarginTop && (posX-stepX) >= game.scrollMarginTop){
                game.cameraY -= stepX;
            }
        }
    }

    public void moveRight(){
        // Horizontal movement uses mapRows and moveBoundHeight as its limits, which mirrors
        // moveDown with the axes swapped.
        if( (posX+stepX) <= game.tileH*(game.mapRows-1) && enabled == 1 && active == true){ //Bounding test - check not moving inside map right limit.
            if( (posX+stepX+game.tileH) <= game.moveBoundHeight){
                posX += stepX;
                col = posX/game.tileH;
                colOffset = posX % game.tileH;
                
                if(rowOffset==0 && colOffset==0){
                    game.checkTile(row, col, posY, posX, 0);
                    game.animFrame = 0;
                }
            }
            if( (posX-game.cameraY) >= 204-game.scrollMarginBottom && (posX+stepX) <= game.mapPixelHeight-game.scrollMarginBottom){
                game.cameraY += stepX;
            }
        }
    }

    public void reset(){
        posY = game.tileW;
        posX = game.tileH;
        row = 1;
        col = 1;
        rowOffset = 0;
        colOffset = 0;
        // reset sets state to 0, while a new cursor starts at 1. The active flag, the flags and
        // the counters keep their values.
        state = 0;
        enabled = 1;
        stepY = 6;
        stepX = 4;
        mode = 0;
    }


}
