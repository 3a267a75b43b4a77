import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	Battle gameState;

	LevelState [] actors;
    Animation player;

  int cellX;
  int cellY;
  int frameCount;
  short shortGrid[][];
  int tick;
  int values[];
  String message;
  byte flag;
  int currentActor;


    /**
     * Chooses the next action for actors[actorIndex] from its embbedUnit, whether gameState
     * overlaps its current hit box, random rolls and its power. It writes that action's per-frame
     * tables into the sprite in place. The shared fields frameCount, cellX and cellY are
     * overwritten as scratch. embbedUnit values outside 12 to 18 set nothing.
     */
    void chooseActorAction(int actorIndex) {
        int r;
        randomInt(100);
        switch (actors[actorIndex].spriteId) {
          case 12:
            // frameCount here is the part count, and it sizes the outer partSprites and offset
            // arrays. partCount must be at least 4 because parts 0 to 3 are written below.
            frameCount = actors[actorIndex].commandCount;
            // The player box is 12 wide and 28 tall, spanning posX-6 to posX+6 and posY-28 to
            // posY. It sits centred on gameState's x with its bottom edge at posY. The actor box is
            // hitBoxes[hitBoxIndex] offset by the actor's position.
            if(intersects(actors[actorIndex].posX + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][0],
            actors[actorIndex].posY + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][1],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][2],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][3],
            gameState.spawnX - 6 , gameState.spawnY - (28),
            12, 28)){ //player inside the current hit box


            // A lost roll falls to startDefaultAttack below, the same as an out-of-range player.
            // Case 12 therefore always hands the actor some action setup.
            if(randomInt(2) == 0){
              // The tables are written after clearBuffers, so anything it sets on them is
              // overwritten here rather than the reverse.
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();
              actors[actorIndex].rangeShown = true;
              actors[actorIndex].attackRangeCoords = new int[]{ -1, -1, -1, -1, 0, 0, -1, -1 };
              // Only attackBoxes[0][0] is filled; slots 1 to 3 stay null.
              actors[actorIndex].animLayout = new int[4][1][];
              actors[actorIndex].animLayout[0][0] = new  int[]{ -42, -22, 77, 54 };

              // Every per-frame table in this action has 8 entries, one per frame. Changing frames
              // means resizing all of them.
              actors[actorIndex].frameLength = 8;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              actors[actorIndex].pathMap = new byte[ frameCount ][];
              actors[actorIndex].costMap = new byte[ frameCount ][];
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].resetBuffer[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              actors[actorIndex].resetBuffer[ 1 ] = new byte[]{  1, 1, 1, 1, 1, 1, 1, 1 };
              actors[actorIndex].resetBuffer[ 2 ] = new byte[]{  1, 1, 1, 1, 2, 2, 2, 2 };
              actors[actorIndex].resetBuffer[ 3 ] = new byte[]{  0, 1, 1, 1, 1, 1, 1, 1 };
              actors[actorIndex].pathMap[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              actors[actorIndex].costMap[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              actors[actorIndex].pathMap[ 1 ] = new byte[]{-22,-22,-22,-22,-22,-22,-22,-22 };
              actors[actorIndex].costMap[ 1 ] = new byte[]{ -7, -7, -7, -7, -7, -7, -7, -7 };
              actors[actorIndex].pathMap[ 2 ] = new byte[]{ 22, 22, 22, 22,  5,  5,  5,  5 };
              actors[actorIndex].costMap[ 2 ] = new byte[]{  0,  0,  0,  0,  7,  7,  7,  7 };
              actors[actorIndex].pathMap[ 3 ] = new byte[]{  0, -2, -2, -2,  0,  0,  0,  0 };
              actors[actorIndex].costMap[ 3 ] = new byte[]{-11,-12,-12,-12,-11, -9,-11,-12 };

              actors[actorIndex].commandIndex = 1;
              actors[actorIndex].moveRangeMap = new byte[ actors[actorIndex].commandIndex ][];
              actors[actorIndex].attackMap = new byte[ actors[actorIndex].commandIndex ][];
              actors[actorIndex].actedUnits = new byte[ actors[actorIndex].commandIndex ][];
              // Frames 4 to 6 are the only ones with a weapon sprite index other than -1. The -1
              // offsets elsewhere keep every row at the frame count.
              actors[actorIndex].moveRangeMap[ 0 ] = new byte[]{ -1, -1, -1, -1,   0, 0, 0, -1 };
              actors[actorIndex].attackMap[ 0 ] = new byte[]{ -1, -1, -1, -1, -42,-42,-42, -1 };
              actors[actorIndex].actedUnits[ 0 ] = new byte[]{ -1, -1, -1, -1, -22,-22,-22, -1 };
            }
            else {
              startDefaultAttack(actorIndex);
            }
          }
          else
          {
            startDefaultAttack(actorIndex);
          }
          break;

          case 13:

          frameCount = actors[actorIndex].commandCount;
          if(intersects(actors[actorIndex].posX + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][0],
            actors[actorIndex].posY + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][1],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][2],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][3],
            gameState.spawnX - 6 , gameState.spawnY - (28),
            12, 28)){ //player inside the current hit box

            // When the player is in range but this roll fails, case 13 sets up nothing this call,
            // unlike case 12.
            if(randomInt(100) > 50){
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();
              actors[actorIndex].attackRangeCoords = new int[]{ -1, -1, -1, -1,   0, 0,0,0,  -1, -1, -1 };
              actors[actorIndex].animLayout = new int[4][1][];
              actors[actorIndex].animLayout[0][0] = new  int[]{ -25, -67, 50, 68 };
              actors[actorIndex].rangeShown = true;
              actors[actorIndex].frameLength = 11;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              // Rows are allocated at full frame length and left zero. Parts with no explicit
              // offsets keep zero offsets, and frames not listed in velocityX/Y have no movement.
              actors[actorIndex].pathMap = new byte[ frameCount ][actors[actorIndex].frameLength];
              actors[actorIndex].costMap = new byte[ frameCount ][actors[actorIndex].frameLength];
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].resetBuffer[0] = new byte[]{ 3,0,3,0, 2,2, 2,2,  3,3,3 };
                // step a third of the way towards the target
                if(actors[actorIndex].selection == 0){
                  // The gap is divided by 3, truncating toward zero. With the actor at x=100 and
                  // the target at x=40, -(60)/3 = -20, and three frames of -20 on frames 4 to 6
                  // cover the full 60. The byte cast below holds only -128..127, so a quotient
                  // outside that range wraps to the opposite sign; a gap of +384 gives 128, which
                  // wraps.
                  cellX = -(actors[actorIndex].posX - gameState.spawnX)/3;
                  cellY = -(actors[actorIndex].posY - gameState.spawnY)/3;
                }else{
                  cellX = -(actors[actorIndex].posX - player.posX)/3;
                  cellY = -(actors[actorIndex].posY - player.posY)/3;
                }

                setSlot(actorIndex, 3, 1, 15, 2);

                actors[actorIndex].entityLayer[ 4 ] = (byte)cellX;
                actors[actorIndex].entityBackup[ 4 ] = (byte)cellY;
                actors[actorIndex].entityLayer[ 5 ] = (byte)cellX;
                actors[actorIndex].entityBackup[ 5 ] = (byte)cellY;
                actors[actorIndex].entityLayer[ 6 ] = (byte)cellX;
                actors[actorIndex].entityBackup[ 6 ] = (byte)cellY;
                // Frame 8 moves by a random amount and frames 9 and 10 each move back by it, so
                // the net drift is its negative. A roll of 7 gives +7, -7, -7, ending 7 back.
                // Frame 7 keeps the zero velocity from the fresh array.
                actors[actorIndex].entityLayer[ 8 ] = (byte)randomSigned(20);
                actors[actorIndex].entityLayer[ 9 ] = (byte)-actors[actorIndex].entityLayer[ 8 ];
                actors[actorIndex].entityLayer[ 10 ] = (byte)-actors[actorIndex].entityLayer[ 8 ];
                actors[actorIndex].entityBackup[ 8 ] = (byte)randomSigned(20);
                actors[actorIndex].entityBackup[ 9 ] = (byte)-actors[actorIndex].entityBackup[ 8 ];
                actors[actorIndex].entityBackup[ 10 ] = (byte)-actors[actorIndex].entityBackup[ 8 ];
            }

          }
          else{
            // spawnCounts is written into, not reallocated, so it must already have at least 4
            // entries.
            if(randomInt(100) < 50 && actors[actorIndex].power > 2){
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();

              actors[actorIndex].frameLength = 6;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              actors[actorIndex].pathMap = new byte[ frameCount ][actors[actorIndex].frameLength];
              actors[actorIndex].costMap = new byte[ frameCount ][actors[actorIndex].frameLength];
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].resetBuffer[0] = new byte[]{ 0,0, 3,3, 3,3 };
              actors[actorIndex].spawnInterval = 10;
              actors[actorIndex].magicList[3] = 2;

              setSlot(actorIndex, 2, 1, 3, 1);
            }

          }
            break;
          case 14:
          frameCount = actors[actorIndex].commandCount;
          if(intersects(actors[actorIndex].posX + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][0],
            actors[actorIndex].posY + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][1],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][2],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][3],
            gameState.spawnX - 6 , gameState.spawnY - (28),
            12, 28)){ //player inside the current hit box

            // As in case 13, a failed roll with the player in range sets up nothing.
            if(randomInt(2) == 0){
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();
              actors[actorIndex].rangeShown = true;
              actors[actorIndex].attackRangeCoords = new int[]{ -1, -1, -1, -1, 0, 0, -1, -1 };
              actors[actorIndex].animLayout = new int[4][1][];
              actors[actorIndex].animLayout[0][0] = new  int[]{ -42, -22, 77, 54 };

              actors[actorIndex].frameLength = 8;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              actors[actorIndex].pathMap = new byte[ frameCount ][];
              actors[actorIndex].costMap = new byte[ frameCount ][];
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].resetBuffer[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              actors[actorIndex].resetBuffer[ 1 ] = new byte[]{  0, 0, 0, 0, 1, 1, 0, 0 };
              actors[actorIndex].resetBuffer[ 2 ] = new byte[]{  0, 0, 0, 0, 1, 1, 0, 0 };
              actors[actorIndex].resetBuffer[ 3 ] = new byte[]{  1, 1, 1, 1, 1, 1, 0, 0 };

              actors[actorIndex].pathMap[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              actors[actorIndex].costMap[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              actors[actorIndex].pathMap[ 1 ] = new byte[]{-25,-25,-25,-25,-8,-8,-25,-25 };
              actors[actorIndex].costMap[ 1 ] = new byte[]{ 15, 15, 15, 15,-8,-8, 15, 15 };
              actors[actorIndex].pathMap[ 2 ] = new byte[]{ 23, 23, 23, 23, 23, 23, 23, 23 };
              actors[actorIndex].costMap[ 2 ] = new byte[]{ -6,-6,  -6,  -6, -14,-14,-6,-6 };
              actors[actorIndex].pathMap[ 3 ] = new byte[]{  0,0, 0, 0,0, 0,0, 0 };
              actors[actorIndex].costMap[ 3 ] = new byte[]{-13, -13,-13,-13,-13,-13,-13,-13 };

              actors[actorIndex].commandIndex = 2;
              actors[actorIndex].moveRangeMap = new byte[ actors[actorIndex].commandIndex ][];
              actors[actorIndex].attackMap = new byte[ actors[actorIndex].commandIndex ][];
              actors[actorIndex].actedUnits = new byte[ actors[actorIndex].commandIndex ][];
              actors[actorIndex].moveRangeMap[ 0 ] = new byte[]{ -1, -1, -1, -1,   0, 0,  -1, -1 };
              actors[actorIndex].attackMap[ 0 ] = new byte[]{ -1, -1, -1, -1, 7,7,-1,-1 };
              actors[actorIndex].actedUnits[ 0 ] = new byte[]{ -1, -1, -1, -1, -14, -14,-1,-1 };

              actors[actorIndex].moveRangeMap[ 1 ] = new byte[]{ -1, -1, -1, -1,   0, 0,  -1, -1 };
              actors[actorIndex].attackMap[ 1 ] = new byte[]{ -1, -1, -1, -1, -31,-31,-1,-1 };
              actors[actorIndex].actedUnits[ 1 ] = new byte[]{ -1, -1, -1, -1, -11,-11,-1,-1 };

            }
          }
          else{
            // Only rolls above 50 and up to 70 start the spawn sequence. Every other roll leaves
            // the actor as it is.
            r = randomInt(100)
            ;
            if(r <= 70 && r > 50 && actors[actorIndex].power > 2){
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();
              actors[actorIndex].frameLength = 6;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              actors[actorIndex].pathMap = new byte[ frameCount ][];
              actors[actorIndex].costMap = new byte[ frameCount ][];
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].resetBuffer[0] = new byte[]{ 0,0,0,0,0,0 };
              actors[actorIndex].resetBuffer[1] = new byte[]{ 0,0,0,0,0,0 };
              actors[actorIndex].resetBuffer[2] = new byte[]{ 0,0,0,0,0,0 };
              actors[actorIndex].resetBuffer[3] = new byte[]{ 1,1,1,1,1,1 };

              actors[actorIndex].pathMap[ 0 ] = new byte[]{ 0,0,0,0,0,0 };
              actors[actorIndex].costMap[ 0 ] = new byte[]{ 0,0,0,0,0,0 };
              actors[actorIndex].pathMap[ 1 ] = new byte[]{ -25,-25,-25,-25,-25,-25 };
              actors[actorIndex].costMap[ 1 ] = new byte[]{ 15,15,15,15, 15, 15 };
              actors[actorIndex].pathMap[ 2 ] = new byte[]{ 23,23,23,23,23,23 };
              actors[actorIndex].costMap[ 2 ] = new byte[]{ -6,-6,-6,-6, -6, -6 };
              actors[actorIndex].pathMap[ 3 ] = new byte[]{ 0,0, 0,0, 0,0 };
              actors[actorIndex].costMap[ 3 ] = new byte[]{ -13,0, -13,0,-13,0 };

              // spawnCounts must already hold at least six entries, since index 5 is written.
              actors[actorIndex].spawnInterval = 10;
              actors[actorIndex].magicList[1] = 1;
              actors[actorIndex].magicList[3] = 1;
              actors[actorIndex].magicList[5] = 1;
            }

          }
            break;
          case 15:
            
            frameCount = actors[actorIndex].commandCount;
            // One roll serves both branches. In range, the attack needs r above 70; out of range,
            // it needs r above 70 and power above 5.
            r = randomInt(100);
            if(intersects(actors[actorIndex].posX + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][0],
            actors[actorIndex].posY + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][1],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][2],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][3],
            gameState.spawnX - 6, gameState.spawnY - (28),
            12, 28)){ //player inside the current hit box
            if(r > 70){
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();
              actors[actorIndex].actionTimer = 10;
              actors[actorIndex].rangeShown = true;
              actors[actorIndex].attackRangeCoords = new int[]{ -1, -1, -1, -1, 0,0, -1,-1, -1, -1 };
              actors[actorIndex].animLayout = new int[4][1][];
              actors[actorIndex].animLayout[0][0] = new  int[]{ -23, -53, 52, 53 };
              actors[actorIndex].frameLength = 10;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              // Fresh velocity arrays mean no movement on any of the 10 frames.
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];

              actors[actorIndex].resetBuffer[0] = new byte[]{ 0,0,1,0,0,1,0,0,1,0 };
              actors[actorIndex].resetBuffer[1] = new byte[]{ 0,0,0,0,0,0,0,0,0,0 };
              actors[actorIndex].resetBuffer[2] = new byte[]{ 0,1,1,1,2,2,2,0,0,0 };
              actors[actorIndex].resetBuffer[3] = new byte[]{ 0,1,1,1,2,2,2,0,0,0 };
              actors[actorIndex].resetBuffer[4] = new byte[]{ 0,1,1,1,0,0,0,0,0,0 };

              // partOffsetX and partOffsetY are not reallocated in this case; only their rows are.
              // The outer arrays left by the previous action must already hold at least five rows,
              // or these stores throw.
              actors[actorIndex].pathMap[ 0 ] = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].costMap[ 0 ] = new byte[ actors[actorIndex].frameLength ];
              for (int i = 0; i < actors[actorIndex].frameLength; i++) {
                actors[actorIndex].pathMap[ 0 ][ i ] = 21;
                actors[actorIndex].costMap[ 0 ][ i ] = -9;
              }
              actors[actorIndex].pathMap[ 1 ] = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].costMap[ 1 ] = new byte[ actors[actorIndex].frameLength ];

              actors[actorIndex].pathMap[ 2 ] = new byte[]{ -19,-18,-18,-18,-14,-14,-14,-19, -19,-19   };
              actors[actorIndex].costMap[ 2 ] = new byte[]{ 0,-28,-28,-28, 0 ,0 , 0, 0 ,0, 0  };
              // Parts 2 and 3 mirror each other in x on every frame.
              actors[actorIndex].pathMap[ 3 ] = new byte[]{ 19,18,18,18,14,14,14,19, 19,19 };
              actors[actorIndex].costMap[ 3 ] = new byte[]{ 0,-28,-28,-28, 0 ,0 , 0, 0 ,0, 0 };

              actors[actorIndex].pathMap[ 4 ] = new byte[]{ 0, 0,0,0,0,0,0,0, 0,0 };
              actors[actorIndex].costMap[ 4 ] = new byte[]{ -36,-35,-36,-35,-36,-35,-36,-35, -36,-35 };

              setSlot(actorIndex, 4, 2, 2, 2);
            }
          }
          else{
            if(r > 70 && actors[actorIndex].power > 5){
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();
              actors[actorIndex].attackRangeCoords = new int[]{ -1,-1, 0,0, -1,-1,  -1,-1,-1,-1 };
              actors[actorIndex].animLayout = new int[4][1][];
              actors[actorIndex].animLayout[0][0] = new  int[]{ -23, -53, 52, 53 };
              actors[actorIndex].frameLength = 10;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];

              actors[actorIndex].resetBuffer[0] = new byte[]{ 0,1,0,1,0,1,0, 1, 0, 1 };
              actors[actorIndex].resetBuffer[1] = new byte[]{ 0,0,0,0,0,0,0, 0, 0,0 };
              actors[actorIndex].resetBuffer[2] = new byte[]{ 0,2,3,3,4,4,2, 0, 0,0 };
              actors[actorIndex].resetBuffer[3] = new byte[]{ 0,0,0,0,0,0,0, 0, 0,0 };
              actors[actorIndex].resetBuffer[4] = new byte[]{ 0,0,1,1,0,0,0, 0, 0,0 };

              actors[actorIndex].pathMap[ 0 ] = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].costMap[ 0 ] = new byte[ actors[actorIndex].frameLength ];
              for (int i = 0; i < actors[actorIndex].frameLength; i++) {
                actors[actorIndex].pathMap[ 0 ][ i ] = 21;
                actors[actorIndex].costMap[ 0 ][ i ] = -9;
              }
              actors[actorIndex].pathMap[ 1 ] = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].costMap[ 1 ] = new byte[ actors[actorIndex].frameLength ];

              actors[actorIndex].pathMap[ 2 ] = new byte[]{ -19,-14, 0,0,0,0,-14,-19, -19,-19  };
              actors[actorIndex].costMap[ 2 ] = new byte[]{ 0, 0,-18,-18,-18,-18, 0, 0, 0 ,0 };
              actors[actorIndex].pathMap[ 3 ] = new byte[]{ 19,19,19,19,19,19,19,19, 19,19 };
              actors[actorIndex].costMap[ 3 ] = new byte[]{ 0,1,0,2,0,1,0,2, 0,1 };

              actors[actorIndex].pathMap[ 4 ] = new byte[]{ 0, 0,0,0,0,0,0,0, 0,0 };
              actors[actorIndex].costMap[ 4 ] = new byte[]{ -36,-35,-36,-35,-36,-35,-36,-35, -36,-35 };

              actors[actorIndex].spawnInterval = 10;
              actors[actorIndex].magicList[3] = 5;
            }
          }
          break;

          case 16:
            frameCount = actors[actorIndex].commandCount;
            // One roll serves both branches. In range needs r below 70 and out of range needs r
            // above 70, so r of exactly 70 does nothing either way.
            r = randomInt(100);

            if(intersects(actors[actorIndex].posX + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][0],
            actors[actorIndex].posY + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][1],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][2],
            actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][3],
            gameState.spawnX - 6, gameState.spawnY - (28),
            12, 28 )){ //player inside the current hit box
            if(r < 70){
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();

              actors[actorIndex].rangeShown = true;
              actors[actorIndex].animLayout = new int[4][1][];
              actors[actorIndex].animLayout[0][0] = new  int[]{ -42, -34, 77, 54 };
              actors[actorIndex].frameLength = 10;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];

              // Only facing 1 and 2 are handled. Any other facing leaves the partSprites rows null
              // and hitFrames as the previous action left them.
              switch(actors[actorIndex].variant){
                case 1:
                actors[actorIndex].attackRangeCoords = new int[]{ -1, -1, -1, -1, -1 ,0, 0,  -1,-1, -1  };
                actors[actorIndex].resetBuffer[0] = new byte[]{ 5,5,5,5,5,5,5,5,5,5 };
                actors[actorIndex].resetBuffer[1] = new byte[]{ 2,2,2,3,3,4,4,5,5,5 };
                actors[actorIndex].resetBuffer[2] = new byte[]{ 0,0,0,0,0,0,0,0,0,0 };

                actors[actorIndex].pathMap[ 0 ] = new byte[]{ 0,0,0,0,0,0,0, 0, 0,0 };
                actors[actorIndex].costMap[ 0 ] = new byte[]{ 0,-2,0,2,0,-2,0,2,0,-2 };
                actors[actorIndex].pathMap[ 1 ] = new byte[]{ -25,-25,-25,-25,-25,-5 ,-5,  -9,-9, -9  };
                actors[actorIndex].costMap[ 1 ] = new byte[]{ -35,-35,-35,-40,-40,20,20, 19,19, 19 };


                // partOffsetX itself is not reallocated in this branch, so the existing outer
                // arrays must already have at least three rows.
                actors[actorIndex].pathMap[ 2 ] = new byte[ actors[actorIndex].frameLength ];
                actors[actorIndex].costMap[ 2 ] = new byte[actors[actorIndex].frameLength];
                for (int i = 0; i < actors[actorIndex].frameLength; i++) {
                  // Each frame gets its own jitter, with a base of 28 in x and 15 in y plus
                  // randomSigned(4) on each axis.
                  actors[actorIndex].pathMap[ 2 ][ i ] = (byte) (28 + randomSigned(4));
                  actors[actorIndex].costMap[ 2 ][ i ] = (byte) (15 + randomSigned(4));
                }

                setSlot(actorIndex, 5, 4, 2, 2);
                break;
                case 2:
                actors[actorIndex].attackRangeCoords = new int[]{ -1, -1, -1, 0,0,0,0,  -1,-1, -1  };
                actors[actorIndex].resetBuffer[0] = new byte[]{ 4,4,4,4,4,4,4,4,4,4 };
                actors[actorIndex].resetBuffer[1] = new byte[]{ 0,1,1,1,1,1,1,1,1,1 };
                actors[actorIndex].resetBuffer[2] = new byte[]{ 0,1,1,1,1,1,1,1,1,1 };

                actors[actorIndex].pathMap[ 0 ] = new byte[]{ 0,0,0,0,0,0,0, 0, 0,0 };
                actors[actorIndex].costMap[ 0 ] = new byte[]{ 0,-2,0,2,0,-2,0,2,0,-2 };
                actors[actorIndex].pathMap[ 1 ] = new byte[]{ 0,-35,-35,-35,-45,-45 ,-45,  -45,-45, -45  };
                actors[actorIndex].costMap[ 1 ] = new byte[]{ 0,-25,-25,-25, -34,-34,-34, -34,-34, -34 };

                actors[actorIndex].pathMap[ 2 ] = new byte[]{ 0,35,35,35,45,45,45,45,45,45 };
                actors[actorIndex].costMap[ 2 ] = new byte[]{ 0,-25,-25,-25, -34,-34,-34, -34,-34, -34 };

                actors[actorIndex].commandIndex = 1;
                actors[actorIndex].moveRangeMap = new byte[ actors[actorIndex].commandIndex ][];
                actors[actorIndex].attackMap = new byte[ actors[actorIndex].commandIndex ][];
                actors[actorIndex].actedUnits = new byte[ actors[actorIndex].commandIndex ][];
                for (int i = 0; i < actors[actorIndex].commandIndex; i++) {
                  actors[actorIndex].moveRangeMap[ 0 ] = new byte[]{ -1, -1, -1, 0,1,0,1,  -1,-1, -1  };
                }
                actors[actorIndex].attackMap[ 0 ] = new byte[]{ -1, -1, -1, -38,-20,0,
                  -13,-1,-1, -1 };
                actors[actorIndex].actedUnits[ 0 ] = new byte[]{ -1, -1, -1, -17,-6,-4,
                  -17, -1,-1, -1, };
                break;
              }
            }
          }
          else{
            if(r > 70 && actors[actorIndex].power > 3){
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();

              actors[actorIndex].frameLength = 6;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              actors[actorIndex].pathMap = new byte[ frameCount ][];
              actors[actorIndex].costMap = new byte[ frameCount ][];
              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];

              switch(actors[actorIndex].variant){
                case 1:
                actors[actorIndex].resetBuffer[0] = new byte[]{ 5,5,5,5,5,5 };
                break;
                case 2:
                actors[actorIndex].resetBuffer[0] = new byte[]{ 4,4,4,4,4,4 };
                break;
              }
              actors[actorIndex].resetBuffer[1] = new byte[]{ 0,0,0,0,0,0 };
              actors[actorIndex].resetBuffer[2] = new byte[]{ 0,0,0,0,0,0 };
              // Every row is reallocated at 6 frames and starts at zero. Part 0 keeps zero
              // offsets, and parts 1 and 2 get jitter written over the zeros.
              for (int i = 0; i < frameCount; i++) {
                actors[actorIndex].pathMap[ i ] = new byte[ actors[actorIndex].frameLength ];
                actors[actorIndex].costMap[ i ] = new byte[actors[actorIndex].frameLength];
              }

              for (int i = 0; i < actors[actorIndex].frameLength; i++) {
                // Part 1 jitters around -28 and part 2 around +28, mirrored left and right, both
                // at 15 in y.
                actors[actorIndex].pathMap[ 1 ][ i ] = (byte) (-28 + randomSigned(4));
                actors[actorIndex].costMap[ 1 ][ i ] = (byte) (15 + randomSigned(4));
                actors[actorIndex].pathMap[ 2 ][ i ] = (byte) (28 + randomSigned(4));
                actors[actorIndex].costMap[ 2 ][ i ] = (byte) (15 + randomSigned(4));
              }

              actors[actorIndex].spawnInterval = 10;
              actors[actorIndex].magicList[3] = 3;

            }
          }
            break;
            case 17:
            // An actor with busyFrames above 1 keeps its current action. A value of 0 or 1 lets a
            // new action be chosen.
            if(actors[actorIndex].commandCursorStart > 1){
              break;
            }
            frameCount = actors[actorIndex].commandCount;
            r = randomInt(100);

            // Below 20 picks the projectile attack whatever the player's position. 20 to 59 goes
            // to the range-dependent choices, and 60 and above sets nothing.
            if(r<20)
            {

              actors[actorIndex].actionTimer = 10;
              actors[actorIndex].action = 2;
              actors[actorIndex].clearBuffers();
              actors[actorIndex].rangeShown = true;
              actors[actorIndex].attackRangeCoords = new int[]{ -1, -1, -1, -1,   -1, -1, -1, -1,  0, 0, 0, 0 };
              actors[actorIndex].animLayout = new int[4][1][];
              actors[actorIndex].animLayout[0][0] = new  int[]{ -25, -10, 50, 38 };
              actors[actorIndex].frameLength = 12;
              actors[actorIndex].resetBuffer = new byte[ frameCount ][];
              actors[actorIndex].pathMap = new byte[ frameCount ][];
              actors[actorIndex].costMap = new byte[ frameCount ][];

              actors[actorIndex].entityLayer = new byte[ actors[actorIndex].frameLength ];
              actors[actorIndex].entityBackup = new byte[ actors[actorIndex].frameLength ];

              actors[actorIndex].resetBuffer[ 0 ] = new byte[]{ 4,4,-1,-1,-1,-1,2,6,6,6,6,6};
              actors[actorIndex].pathMap[ 0 ] = new byte[]{ 0,0, 0,0,0,0, 0, 0,0,0,0,0 };
              actors[actorIndex].costMap[ 0 ] = new byte[]{ 0,0, 0,0,0,0,-33,11,11,11,11,11};
              // projectileTarget 1 pairs with targetType 0, and 2 with any other targetType.
              if(actors[actorIndex].selection == 0){
                actors[actorIndex].activeIndex = 1;
              }
              else{
                actors[actorIndex].activeIndex = 2;
              }
              actors[actorIndex].selectedCommand = 4;

              setSlot(actorIndex, 7, 2, 2, 2);
              actors[actorIndex].commandIndex = 1;
              actors[actorIndex].moveRangeMap = new byte[ actors[actorIndex].commandIndex ][];
              actors[actorIndex].attackMap = new byte[ actors[actorIndex].commandIndex ][];
              actors[actorIndex].actedUnits = new byte[ actors[actorIndex].commandIndex ][];
              actors[actorIndex].moveRangeMap[0]=new byte[]{ 5,5,-1,-1, 2,2,-1,-1,  6,7,6,7 };
              actors[actorIndex].attackMap[0]=new byte[]{ -14,-5,-1,-1, -14,-14,-1,-1, -28,-15,5,15 };
              actors[actorIndex].actedUnits[0]=new byte[]{ -44,-44,-1,-1, -75,-75,-1,-1, -41,-25,-35,-41 };
            }
            else{
              if(r < 60)
              {
                if(intersects(actors[actorIndex].posX + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][0],
                actors[actorIndex].posY + actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][1],
                actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][2],
                actors[actorIndex].unitPositions[actors[actorIndex].dirIndex][3],
                gameState.spawnX - 6, gameState.spawnY - (28),
                12, 28)){
                  actors[actorIndex].action = 2;
                  actors[actorIndex].clearBuffers();
                  actors[actorIndex].rangeShown = true;

                  if(randomInt(2) == 0){

                    actors[actorIndex].attackRangeCoords = new int[]{ -1, 0, -1, -1 };
                    actors[actorIndex].animLayout = new int[4][1][];
                    actors[actorIndex].animLayout[0][0] = new  int[]{ -25, -10, 50, 38 };
                    initSimple(actorIndex);
                  }
                  else{

                    initDirectional(actorIndex);
                  }

                }
                else{
                  // Out of range, each outcome leads to a different setup. Only outcome 0 depends
                  // on power.
                  switch(randomInt(3)){
                    case 0:
                    randomInt(100);
                    if(actors[actorIndex].power > 3){
                      actors[actorIndex].action = 2;
                      actors[actorIndex].clearBuffers();
                      initSimple(actorIndex);
                      // This is copied after initSimple, so any frame count initSimple sets is the
                      // one taken. While busyFrames stays above 1, the guard at the top of this
                      // case skips new actions.
                      actors[actorIndex].commandCursorStart = actors[actorIndex].frameLength;
                      actors[actorIndex].spawnInterval = 10;
                      actors[actorIndex].magicList[2] = 3;

                    }
                    else{
                      initLarge(actorIndex);

                    }
                    break;
                    case 1:
                    actors[actorIndex].action = 2;
                    actors[actorIndex].clearBuffers();
                    actors[actorIndex].rangeShown = true;
                    initDirectional(actorIndex);
                    break;
                    case 2:
                    initLarge(actorIndex);
                    break;

                  }
                }

              }
            }
            break;
            case 18:
            if(actors[actorIndex].commandCursorStart > 1){
              break;
            }
            // Below 40 runs initSmall alone. 40 to 79 adds pattern-based spawns, and 80 and above
            // sets nothing.
            r = randomInt(101);

            if (r < 40)
            {
                initSmall(actorIndex);
            }
            else
            {
                if(r < 80){ // pattern-dependent follow-up spawns
                  initSmall(actorIndex);

                  // Each pattern has its own power threshold: 4, 5, 6 and 8. Patterns outside 0 to
                  // 3, or power at or below the threshold, get initSmall alone.
                  switch(actors[actorIndex].group){
                    case 0:
                    if(actors[actorIndex].power > 4){
                      // A busyFrames of 4 makes the guard at the top of this case skip later calls
                      // while it stays above 1.
                      actors[actorIndex].commandCursorStart = 4;
                      actors[actorIndex].spawnInterval = 10;
                      actors[actorIndex].magicList[0] = 1;
                      actors[actorIndex].magicList[1] = 1;
                      actors[actorIndex].magicList[2] = 1;
                      actors[actorIndex].magicList[3] = 1;
                    }
                    break;
                    case 1:
                    if(actors[actorIndex].power > 5){
                      actors[actorIndex].commandCursorStart = 4;
                      actors[actorIndex].spawnInterval = 6;
                      actors[actorIndex].magicList[0] = 5;

                    }
                    break;
                    case 2:
                    if(actors[actorIndex].power > 6){
                      actors[actorIndex].commandCursorStart = 4;
                      actors[actorIndex].spawnInterval = 12;
                      actors[actorIndex].magicList[0] = 1;
                      actors[actorIndex].magicList[4] = 1;

                    }
                    break;
                    case 3:
                    if(actors[actorIndex].power > 8){
                      actors[actorIndex].commandCursorStart = 4;
                      actors[actorIndex].spawnInterval = 10;
                      actors[actorIndex].magicList[0] = 7;
                    }
                    break;
                  }

                }
                }
            break;

        }

    }
}
