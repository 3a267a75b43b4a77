import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	Battle player2;

	LevelState [] sprites;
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
  Image [][]effectFrames;


    /**
     * Chooses the next action for sprites[actorIndex] from its embbedUnit, whether player2
     * overlaps its current hit box, random rolls and its power. It writes that action's per-frame
     * tables into the sprite in place. The shared fields frameCount, cellX and cellY are
     * overwritten as scratch. embbedUnit values outside 12 to 18 set nothing.
     */
    void setupUnitAnimation(int actorIndex) {
        int r;
        roll(100);
        switch (sprites[actorIndex].embbedUnit) {
          case 12:
            // frameCount here is the part count, and it sizes the outer partSprites and offset
            // arrays. partCount must be at least 4 because parts 0 to 3 are written below.
            frameCount = sprites[actorIndex].partCount;
            // The player box is 12 wide and 28 tall, spanning posX-6 to posX+6 and posY-28 to
            // posY. It sits centred on player2's x with its bottom edge at posY. The actor box is
            // hitBoxes[hitBoxIndex] offset by the actor's position.
            if(intersects(sprites[actorIndex].posX + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][0],
            sprites[actorIndex].posY + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][1],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][2],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][3],
            player2.posX - 6 , player2.posY - (28),
            12, 28)){ //player inside the current hit box


            // A lost roll falls to startDefaultAttack below, the same as an out-of-range player.
            // Case 12 therefore always hands the actor some action setup.
            if(roll(2) == 0){
              // The tables are written after beginAction, so anything it sets on them is
              // overwritten here rather than the reverse.
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();
              sprites[actorIndex].attacking = true;
              sprites[actorIndex].hitFrames = new int[]{ -1, -1, -1, -1, 0, 0, -1, -1 };
              // Only attackBoxes[0][0] is filled; slots 1 to 3 stay null.
              sprites[actorIndex].attackBoxes = new int[4][1][];
              sprites[actorIndex].attackBoxes[0][0] = new  int[]{ -42, -22, 77, 54 };

              // Every per-frame table in this action has 8 entries, one per frame. Changing frames
              // means resizing all of them.
              sprites[actorIndex].frames = 8;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetX = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetY = new byte[ frameCount ][];
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partSprites[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              sprites[actorIndex].partSprites[ 1 ] = new byte[]{  1, 1, 1, 1, 1, 1, 1, 1 };
              sprites[actorIndex].partSprites[ 2 ] = new byte[]{  1, 1, 1, 1, 2, 2, 2, 2 };
              sprites[actorIndex].partSprites[ 3 ] = new byte[]{  0, 1, 1, 1, 1, 1, 1, 1 };
              sprites[actorIndex].partOffsetX[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              sprites[actorIndex].partOffsetY[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              sprites[actorIndex].partOffsetX[ 1 ] = new byte[]{-22,-22,-22,-22,-22,-22,-22,-22 };
              sprites[actorIndex].partOffsetY[ 1 ] = new byte[]{ -7, -7, -7, -7, -7, -7, -7, -7 };
              sprites[actorIndex].partOffsetX[ 2 ] = new byte[]{ 22, 22, 22, 22,  5,  5,  5,  5 };
              sprites[actorIndex].partOffsetY[ 2 ] = new byte[]{  0,  0,  0,  0,  7,  7,  7,  7 };
              sprites[actorIndex].partOffsetX[ 3 ] = new byte[]{  0, -2, -2, -2,  0,  0,  0,  0 };
              sprites[actorIndex].partOffsetY[ 3 ] = new byte[]{-11,-12,-12,-12,-11, -9,-11,-12 };

              sprites[actorIndex].weaponCount = 1;
              sprites[actorIndex].weaponSprites = new byte[ sprites[actorIndex].weaponCount ][];
              sprites[actorIndex].weaponOffsetX = new byte[ sprites[actorIndex].weaponCount ][];
              sprites[actorIndex].weaponOffsetY = new byte[ sprites[actorIndex].weaponCount ][];
              // Frames 4 to 6 are the only ones with a weapon sprite index other than -1. The -1
              // offsets elsewhere keep every row at the frame count.
              sprites[actorIndex].weaponSprites[ 0 ] = new byte[]{ -1, -1, -1, -1,   0, 0, 0, -1 };
              sprites[actorIndex].weaponOffsetX[ 0 ] = new byte[]{ -1, -1, -1, -1, -42,-42,-42, -1 };
              sprites[actorIndex].weaponOffsetY[ 0 ] = new byte[]{ -1, -1, -1, -1, -22,-22,-22, -1 };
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

          frameCount = sprites[actorIndex].partCount;
          if(intersects(sprites[actorIndex].posX + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][0],
            sprites[actorIndex].posY + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][1],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][2],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][3],
            player2.posX - 6 , player2.posY - (28),
            12, 28)){ //player inside the current hit box

            // When the player is in range but this roll fails, case 13 sets up nothing this call,
            // unlike case 12.
            if(roll(100) > 50){
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();
              sprites[actorIndex].hitFrames = new int[]{ -1, -1, -1, -1,   0, 0,0,0,  -1, -1, -1 };
              sprites[actorIndex].attackBoxes = new int[4][1][];
              sprites[actorIndex].attackBoxes[0][0] = new  int[]{ -25, -67, 50, 68 };
              sprites[actorIndex].attacking = true;
              sprites[actorIndex].frames = 11;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              // Rows are allocated at full frame length and left zero. Parts with no explicit
              // offsets keep zero offsets, and frames not listed in velocityX/Y have no movement.
              sprites[actorIndex].partOffsetX = new byte[ frameCount ][sprites[actorIndex].frames];
              sprites[actorIndex].partOffsetY = new byte[ frameCount ][sprites[actorIndex].frames];
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partSprites[0] = new byte[]{ 3,0,3,0, 2,2, 2,2,  3,3,3 };
                // step a third of the way towards the target
                if(sprites[actorIndex].targetType == 0){
                  // The gap is divided by 3, truncating toward zero. With the actor at x=100 and
                  // the target at x=40, -(60)/3 = -20, and three frames of -20 on frames 4 to 6
                  // cover the full 60. The byte cast below holds only -128..127, so a quotient
                  // outside that range wraps to the opposite sign; a gap of +384 gives 128, which
                  // wraps.
                  cellX = -(sprites[actorIndex].posX - player2.posX)/3;
                  cellY = -(sprites[actorIndex].posY - player2.posY)/3;
                }else{
                  cellX = -(sprites[actorIndex].posX - player.posX)/3;
                  cellY = -(sprites[actorIndex].posY - player.posY)/3;
                }

                setSlot(actorIndex, 3, 1, 15, 2);

                sprites[actorIndex].velocityX[ 4 ] = (byte)cellX;
                sprites[actorIndex].velocityY[ 4 ] = (byte)cellY;
                sprites[actorIndex].velocityX[ 5 ] = (byte)cellX;
                sprites[actorIndex].velocityY[ 5 ] = (byte)cellY;
                sprites[actorIndex].velocityX[ 6 ] = (byte)cellX;
                sprites[actorIndex].velocityY[ 6 ] = (byte)cellY;
                // Frame 8 moves by a random amount and frames 9 and 10 each move back by it, so
                // the net drift is its negative. A roll of 7 gives +7, -7, -7, ending 7 back.
                // Frame 7 keeps the zero velocity from the fresh array.
                sprites[actorIndex].velocityX[ 8 ] = (byte)randomInt(20);
                sprites[actorIndex].velocityX[ 9 ] = (byte)-sprites[actorIndex].velocityX[ 8 ];
                sprites[actorIndex].velocityX[ 10 ] = (byte)-sprites[actorIndex].velocityX[ 8 ];
                sprites[actorIndex].velocityY[ 8 ] = (byte)randomInt(20);
                sprites[actorIndex].velocityY[ 9 ] = (byte)-sprites[actorIndex].velocityY[ 8 ];
                sprites[actorIndex].velocityY[ 10 ] = (byte)-sprites[actorIndex].velocityY[ 8 ];
            }

          }
          else{
            // spawnCounts is written into, not reallocated, so it must already have at least 4
            // entries.
            if(roll(100) < 50 && sprites[actorIndex].power > 2){
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();

              sprites[actorIndex].frames = 6;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetX = new byte[ frameCount ][sprites[actorIndex].frames];
              sprites[actorIndex].partOffsetY = new byte[ frameCount ][sprites[actorIndex].frames];
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partSprites[0] = new byte[]{ 0,0, 3,3, 3,3 };
              sprites[actorIndex].spawnInterval = 10;
              sprites[actorIndex].spawnCounts[3] = 2;

              setSlot(actorIndex, 2, 1, 3, 1);
            }

          }
            break;
          case 14:
          frameCount = sprites[actorIndex].partCount;
          if(intersects(sprites[actorIndex].posX + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][0],
            sprites[actorIndex].posY + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][1],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][2],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][3],
            player2.posX - 6 , player2.posY - (28),
            12, 28)){ //player inside the current hit box

            // As in case 13, a failed roll with the player in range sets up nothing.
            if(roll(2) == 0){
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();
              sprites[actorIndex].attacking = true;
              sprites[actorIndex].hitFrames = new int[]{ -1, -1, -1, -1, 0, 0, -1, -1 };
              sprites[actorIndex].attackBoxes = new int[4][1][];
              sprites[actorIndex].attackBoxes[0][0] = new  int[]{ -42, -22, 77, 54 };

              sprites[actorIndex].frames = 8;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetX = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetY = new byte[ frameCount ][];
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partSprites[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              sprites[actorIndex].partSprites[ 1 ] = new byte[]{  0, 0, 0, 0, 1, 1, 0, 0 };
              sprites[actorIndex].partSprites[ 2 ] = new byte[]{  0, 0, 0, 0, 1, 1, 0, 0 };
              sprites[actorIndex].partSprites[ 3 ] = new byte[]{  1, 1, 1, 1, 1, 1, 0, 0 };

              sprites[actorIndex].partOffsetX[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              sprites[actorIndex].partOffsetY[ 0 ] = new byte[]{  0, 0, 0, 0, 0, 0, 0, 0 };
              sprites[actorIndex].partOffsetX[ 1 ] = new byte[]{-25,-25,-25,-25,-8,-8,-25,-25 };
              sprites[actorIndex].partOffsetY[ 1 ] = new byte[]{ 15, 15, 15, 15,-8,-8, 15, 15 };
              sprites[actorIndex].partOffsetX[ 2 ] = new byte[]{ 23, 23, 23, 23, 23, 23, 23, 23 };
              sprites[actorIndex].partOffsetY[ 2 ] = new byte[]{ -6,-6,  -6,  -6, -14,-14,-6,-6 };
              sprites[actorIndex].partOffsetX[ 3 ] = new byte[]{  0,0, 0, 0,0, 0,0, 0 };
              sprites[actorIndex].partOffsetY[ 3 ] = new byte[]{-13, -13,-13,-13,-13,-13,-13,-13 };

              sprites[actorIndex].weaponCount = 2;
              sprites[actorIndex].weaponSprites = new byte[ sprites[actorIndex].weaponCount ][];
              sprites[actorIndex].weaponOffsetX = new byte[ sprites[actorIndex].weaponCount ][];
              sprites[actorIndex].weaponOffsetY = new byte[ sprites[actorIndex].weaponCount ][];
              sprites[actorIndex].weaponSprites[ 0 ] = new byte[]{ -1, -1, -1, -1,   0, 0,  -1, -1 };
              sprites[actorIndex].weaponOffsetX[ 0 ] = new byte[]{ -1, -1, -1, -1, 7,7,-1,-1 };
              sprites[actorIndex].weaponOffsetY[ 0 ] = new byte[]{ -1, -1, -1, -1, -14, -14,-1,-1 };

              sprites[actorIndex].weaponSprites[ 1 ] = new byte[]{ -1, -1, -1, -1,   0, 0,  -1, -1 };
              sprites[actorIndex].weaponOffsetX[ 1 ] = new byte[]{ -1, -1, -1, -1, -31,-31,-1,-1 };
              sprites[actorIndex].weaponOffsetY[ 1 ] = new byte[]{ -1, -1, -1, -1, -11,-11,-1,-1 };

            }
          }
          else{
            // Only rolls above 50 and up to 70 start the spawn sequence. Every other roll leaves
            // the actor as it is.
            r = roll(100)
            ;
            if(r <= 70 && r > 50 && sprites[actorIndex].power > 2){
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();
              sprites[actorIndex].frames = 6;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetX = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetY = new byte[ frameCount ][];
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partSprites[0] = new byte[]{ 0,0,0,0,0,0 };
              sprites[actorIndex].partSprites[1] = new byte[]{ 0,0,0,0,0,0 };
              sprites[actorIndex].partSprites[2] = new byte[]{ 0,0,0,0,0,0 };
              sprites[actorIndex].partSprites[3] = new byte[]{ 1,1,1,1,1,1 };

              sprites[actorIndex].partOffsetX[ 0 ] = new byte[]{ 0,0,0,0,0,0 };
              sprites[actorIndex].partOffsetY[ 0 ] = new byte[]{ 0,0,0,0,0,0 };
              sprites[actorIndex].partOffsetX[ 1 ] = new byte[]{ -25,-25,-25,-25,-25,-25 };
              sprites[actorIndex].partOffsetY[ 1 ] = new byte[]{ 15,15,15,15, 15, 15 };
              sprites[actorIndex].partOffsetX[ 2 ] = new byte[]{ 23,23,23,23,23,23 };
              sprites[actorIndex].partOffsetY[ 2 ] = new byte[]{ -6,-6,-6,-6, -6, -6 };
              sprites[actorIndex].partOffsetX[ 3 ] = new byte[]{ 0,0, 0,0, 0,0 };
              sprites[actorIndex].partOffsetY[ 3 ] = new byte[]{ -13,0, -13,0,-13,0 };

              // spawnCounts must already hold at least six entries, since index 5 is written.
              sprites[actorIndex].spawnInterval = 10;
              sprites[actorIndex].spawnCounts[1] = 1;
              sprites[actorIndex].spawnCounts[3] = 1;
              sprites[actorIndex].spawnCounts[5] = 1;
            }

          }
            break;
          case 15:
            
            frameCount = sprites[actorIndex].partCount;
            // One roll serves both branches. In range, the attack needs r above 70; out of range,
            // it needs r above 70 and power above 5.
            r = roll(100);
            if(intersects(sprites[actorIndex].posX + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][0],
            sprites[actorIndex].posY + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][1],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][2],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][3],
            player2.posX - 6, player2.posY - (28),
            12, 28)){ //player inside the current hit box
            if(r > 70){
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();
              sprites[actorIndex].actionTimer = 10;
              sprites[actorIndex].attacking = true;
              sprites[actorIndex].hitFrames = new int[]{ -1, -1, -1, -1, 0,0, -1,-1, -1, -1 };
              sprites[actorIndex].attackBoxes = new int[4][1][];
              sprites[actorIndex].attackBoxes[0][0] = new  int[]{ -23, -53, 52, 53 };
              sprites[actorIndex].frames = 10;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              // Fresh velocity arrays mean no movement on any of the 10 frames.
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];

              sprites[actorIndex].partSprites[0] = new byte[]{ 0,0,1,0,0,1,0,0,1,0 };
              sprites[actorIndex].partSprites[1] = new byte[]{ 0,0,0,0,0,0,0,0,0,0 };
              sprites[actorIndex].partSprites[2] = new byte[]{ 0,1,1,1,2,2,2,0,0,0 };
              sprites[actorIndex].partSprites[3] = new byte[]{ 0,1,1,1,2,2,2,0,0,0 };
              sprites[actorIndex].partSprites[4] = new byte[]{ 0,1,1,1,0,0,0,0,0,0 };

              // partOffsetX and partOffsetY are not reallocated in this case; only their rows are.
              // The outer arrays left by the previous action must already hold at least five rows,
              // or these stores throw.
              sprites[actorIndex].partOffsetX[ 0 ] = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partOffsetY[ 0 ] = new byte[ sprites[actorIndex].frames ];
              for (int i = 0; i < sprites[actorIndex].frames; i++) {
                sprites[actorIndex].partOffsetX[ 0 ][ i ] = 21;
                sprites[actorIndex].partOffsetY[ 0 ][ i ] = -9;
              }
              sprites[actorIndex].partOffsetX[ 1 ] = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partOffsetY[ 1 ] = new byte[ sprites[actorIndex].frames ];

              sprites[actorIndex].partOffsetX[ 2 ] = new byte[]{ -19,-18,-18,-18,-14,-14,-14,-19, -19,-19   };
              sprites[actorIndex].partOffsetY[ 2 ] = new byte[]{ 0,-28,-28,-28, 0 ,0 , 0, 0 ,0, 0  };
              // Parts 2 and 3 mirror each other in x on every frame.
              sprites[actorIndex].partOffsetX[ 3 ] = new byte[]{ 19,18,18,18,14,14,14,19, 19,19 };
              sprites[actorIndex].partOffsetY[ 3 ] = new byte[]{ 0,-28,-28,-28, 0 ,0 , 0, 0 ,0, 0 };

              sprites[actorIndex].partOffsetX[ 4 ] = new byte[]{ 0, 0,0,0,0,0,0,0, 0,0 };
              sprites[actorIndex].partOffsetY[ 4 ] = new byte[]{ -36,-35,-36,-35,-36,-35,-36,-35, -36,-35 };

              setSlot(actorIndex, 4, 2, 2, 2);
            }
          }
          else{
            if(r > 70 && sprites[actorIndex].power > 5){
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();
              sprites[actorIndex].hitFrames = new int[]{ -1,-1, 0,0, -1,-1,  -1,-1,-1,-1 };
              sprites[actorIndex].attackBoxes = new int[4][1][];
              sprites[actorIndex].attackBoxes[0][0] = new  int[]{ -23, -53, 52, 53 };
              sprites[actorIndex].frames = 10;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];

              sprites[actorIndex].partSprites[0] = new byte[]{ 0,1,0,1,0,1,0, 1, 0, 1 };
              sprites[actorIndex].partSprites[1] = new byte[]{ 0,0,0,0,0,0,0, 0, 0,0 };
              sprites[actorIndex].partSprites[2] = new byte[]{ 0,2,3,3,4,4,2, 0, 0,0 };
              sprites[actorIndex].partSprites[3] = new byte[]{ 0,0,0,0,0,0,0, 0, 0,0 };
              sprites[actorIndex].partSprites[4] = new byte[]{ 0,0,1,1,0,0,0, 0, 0,0 };

              sprites[actorIndex].partOffsetX[ 0 ] = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partOffsetY[ 0 ] = new byte[ sprites[actorIndex].frames ];
              for (int i = 0; i < sprites[actorIndex].frames; i++) {
                sprites[actorIndex].partOffsetX[ 0 ][ i ] = 21;
                sprites[actorIndex].partOffsetY[ 0 ][ i ] = -9;
              }
              sprites[actorIndex].partOffsetX[ 1 ] = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].partOffsetY[ 1 ] = new byte[ sprites[actorIndex].frames ];

              sprites[actorIndex].partOffsetX[ 2 ] = new byte[]{ -19,-14, 0,0,0,0,-14,-19, -19,-19  };
              sprites[actorIndex].partOffsetY[ 2 ] = new byte[]{ 0, 0,-18,-18,-18,-18, 0, 0, 0 ,0 };
              sprites[actorIndex].partOffsetX[ 3 ] = new byte[]{ 19,19,19,19,19,19,19,19, 19,19 };
              sprites[actorIndex].partOffsetY[ 3 ] = new byte[]{ 0,1,0,2,0,1,0,2, 0,1 };

              sprites[actorIndex].partOffsetX[ 4 ] = new byte[]{ 0, 0,0,0,0,0,0,0, 0,0 };
              sprites[actorIndex].partOffsetY[ 4 ] = new byte[]{ -36,-35,-36,-35,-36,-35,-36,-35, -36,-35 };

              sprites[actorIndex].spawnInterval = 10;
              sprites[actorIndex].spawnCounts[3] = 5;
            }
          }
          break;

          case 16:
            frameCount = sprites[actorIndex].partCount;
            // One roll serves both branches. In range needs r below 70 and out of range needs r
            // above 70, so r of exactly 70 does nothing either way.
            r = roll(100);

            if(intersects(sprites[actorIndex].posX + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][0],
            sprites[actorIndex].posY + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][1],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][2],
            sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][3],
            player2.posX - 6, player2.posY - (28),
            12, 28 )){ //player inside the current hit box
            if(r < 70){
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();

              sprites[actorIndex].attacking = true;
              sprites[actorIndex].attackBoxes = new int[4][1][];
              sprites[actorIndex].attackBoxes[0][0] = new  int[]{ -42, -34, 77, 54 };
              sprites[actorIndex].frames = 10;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];

              // Only facing 1 and 2 are handled. Any other facing leaves the partSprites rows null
              // and hitFrames as the previous action left them.
              switch(sprites[actorIndex].facing){
                case 1:
                sprites[actorIndex].hitFrames = new int[]{ -1, -1, -1, -1, -1 ,0, 0,  -1,-1, -1  };
                sprites[actorIndex].partSprites[0] = new byte[]{ 5,5,5,5,5,5,5,5,5,5 };
                sprites[actorIndex].partSprites[1] = new byte[]{ 2,2,2,3,3,4,4,5,5,5 };
                sprites[actorIndex].partSprites[2] = new byte[]{ 0,0,0,0,0,0,0,0,0,0 };

                sprites[actorIndex].partOffsetX[ 0 ] = new byte[]{ 0,0,0,0,0,0,0, 0, 0,0 };
                sprites[actorIndex].partOffsetY[ 0 ] = new byte[]{ 0,-2,0,2,0,-2,0,2,0,-2 };
                sprites[actorIndex].partOffsetX[ 1 ] = new byte[]{ -25,-25,-25,-25,-25,-5 ,-5,  -9,-9, -9  };
                sprites[actorIndex].partOffsetY[ 1 ] = new byte[]{ -35,-35,-35,-40,-40,20,20, 19,19, 19 };


                // partOffsetX itself is not reallocated in this branch, so the existing outer
                // arrays must already have at least three rows.
                sprites[actorIndex].partOffsetX[ 2 ] = new byte[ sprites[actorIndex].frames ];
                sprites[actorIndex].partOffsetY[ 2 ] = new byte[sprites[actorIndex].frames];
                for (int i = 0; i < sprites[actorIndex].frames; i++) {
                  // Each frame gets its own jitter, with a base of 28 in x and 15 in y plus
                  // randomInt(4) on each axis.
                  sprites[actorIndex].partOffsetX[ 2 ][ i ] = (byte) (28 + randomInt(4));
                  sprites[actorIndex].partOffsetY[ 2 ][ i ] = (byte) (15 + randomInt(4));
                }

                setSlot(actorIndex, 5, 4, 2, 2);
                break;
                case 2:
                sprites[actorIndex].hitFrames = new int[]{ -1, -1, -1, 0,0,0,0,  -1,-1, -1  };
                sprites[actorIndex].partSprites[0] = new byte[]{ 4,4,4,4,4,4,4,4,4,4 };
                sprites[actorIndex].partSprites[1] = new byte[]{ 0,1,1,1,1,1,1,1,1,1 };
                sprites[actorIndex].partSprites[2] = new byte[]{ 0,1,1,1,1,1,1,1,1,1 };

                sprites[actorIndex].partOffsetX[ 0 ] = new byte[]{ 0,0,0,0,0,0,0, 0, 0,0 };
                sprites[actorIndex].partOffsetY[ 0 ] = new byte[]{ 0,-2,0,2,0,-2,0,2,0,-2 };
                sprites[actorIndex].partOffsetX[ 1 ] = new byte[]{ 0,-35,-35,-35,-45,-45 ,-45,  -45,-45, -45  };
                sprites[actorIndex].partOffsetY[ 1 ] = new byte[]{ 0,-25,-25,-25, -34,-34,-34, -34,-34, -34 };

                sprites[actorIndex].partOffsetX[ 2 ] = new byte[]{ 0,35,35,35,45,45,45,45,45,45 };
                sprites[actorIndex].partOffsetY[ 2 ] = new byte[]{ 0,-25,-25,-25, -34,-34,-34, -34,-34, -34 };

                sprites[actorIndex].weaponCount = 1;
                sprites[actorIndex].weaponSprites = new byte[ sprites[actorIndex].weaponCount ][];
                sprites[actorIndex].weaponOffsetX = new byte[ sprites[actorIndex].weaponCount ][];
                sprites[actorIndex].weaponOffsetY = new byte[ sprites[actorIndex].weaponCount ][];
                for (int i = 0; i < sprites[actorIndex].weaponCount; i++) {
                  sprites[actorIndex].weaponSprites[ 0 ] = new byte[]{ -1, -1, -1, 0,1,0,1,  -1,-1, -1  };
                }
                sprites[actorIndex].weaponOffsetX[ 0 ] = new byte[]{ -1, -1, -1, -38,-20,0,
                  -13,-1,-1, -1 };
                sprites[actorIndex].weaponOffsetY[ 0 ] = new byte[]{ -1, -1, -1, -17,-6,-4,
                  -17, -1,-1, -1, };
                break;
              }
            }
          }
          else{
            if(r > 70 && sprites[actorIndex].power > 3){
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();

              sprites[actorIndex].frames = 6;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetX = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetY = new byte[ frameCount ][];
              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];

              switch(sprites[actorIndex].facing){
                case 1:
                sprites[actorIndex].partSprites[0] = new byte[]{ 5,5,5,5,5,5 };
                break;
                case 2:
                sprites[actorIndex].partSprites[0] = new byte[]{ 4,4,4,4,4,4 };
                break;
              }
              sprites[actorIndex].partSprites[1] = new byte[]{ 0,0,0,0,0,0 };
              sprites[actorIndex].partSprites[2] = new byte[]{ 0,0,0,0,0,0 };
              // Every row is reallocated at 6 frames and starts at zero. Part 0 keeps zero
              // offsets, and parts 1 and 2 get jitter written over the zeros.
              for (int i = 0; i < frameCount; i++) {
                sprites[actorIndex].partOffsetX[ i ] = new byte[ sprites[actorIndex].frames ];
                sprites[actorIndex].partOffsetY[ i ] = new byte[sprites[actorIndex].frames];
              }

              for (int i = 0; i < sprites[actorIndex].frames; i++) {
                // Part 1 jitters around -28 and part 2 around +28, mirrored left and right, both
                // at 15 in y.
                sprites[actorIndex].partOffsetX[ 1 ][ i ] = (byte) (-28 + randomInt(4));
                sprites[actorIndex].partOffsetY[ 1 ][ i ] = (byte) (15 + randomInt(4));
                sprites[actorIndex].partOffsetX[ 2 ][ i ] = (byte) (28 + randomInt(4));
                sprites[actorIndex].partOffsetY[ 2 ][ i ] = (byte) (15 + randomInt(4));
              }

              sprites[actorIndex].spawnInterval = 10;
              sprites[actorIndex].spawnCounts[3] = 3;

            }
          }
            break;
            case 17:
            // An actor with busyFrames above 1 keeps its current action. A value of 0 or 1 lets a
            // new action be chosen.
            if(sprites[actorIndex].busyFrames > 1){
              break;
            }
            frameCount = sprites[actorIndex].partCount;
            r = roll(100);

            // Below 20 picks the projectile attack whatever the player's position. 20 to 59 goes
            // to the range-dependent choices, and 60 and above sets nothing.
            if(r<20)
            {

              sprites[actorIndex].actionTimer = 10;
              sprites[actorIndex].state = 2;
              sprites[actorIndex].beginAction();
              sprites[actorIndex].attacking = true;
              sprites[actorIndex].hitFrames = new int[]{ -1, -1, -1, -1,   -1, -1, -1, -1,  0, 0, 0, 0 };
              sprites[actorIndex].attackBoxes = new int[4][1][];
              sprites[actorIndex].attackBoxes[0][0] = new  int[]{ -25, -10, 50, 38 };
              sprites[actorIndex].frames = 12;
              sprites[actorIndex].partSprites = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetX = new byte[ frameCount ][];
              sprites[actorIndex].partOffsetY = new byte[ frameCount ][];

              sprites[actorIndex].velocityX = new byte[ sprites[actorIndex].frames ];
              sprites[actorIndex].velocityY = new byte[ sprites[actorIndex].frames ];

              sprites[actorIndex].partSprites[ 0 ] = new byte[]{ 4,4,-1,-1,-1,-1,2,6,6,6,6,6};
              sprites[actorIndex].partOffsetX[ 0 ] = new byte[]{ 0,0, 0,0,0,0, 0, 0,0,0,0,0 };
              sprites[actorIndex].partOffsetY[ 0 ] = new byte[]{ 0,0, 0,0,0,0,-33,11,11,11,11,11};
              // projectileTarget 1 pairs with targetType 0, and 2 with any other targetType.
              if(sprites[actorIndex].targetType == 0){
                sprites[actorIndex].projectileTarget = 1;
              }
              else{
                sprites[actorIndex].projectileTarget = 2;
              }
              sprites[actorIndex].projectileKind = 4;

              setSlot(actorIndex, 7, 2, 2, 2);
              sprites[actorIndex].weaponCount = 1;
              sprites[actorIndex].weaponSprites = new byte[ sprites[actorIndex].weaponCount ][];
              sprites[actorIndex].weaponOffsetX = new byte[ sprites[actorIndex].weaponCount ][];
              sprites[actorIndex].weaponOffsetY = new byte[ sprites[actorIndex].weaponCount ][];
              sprites[actorIndex].weaponSprites[0]=new byte[]{ 5,5,-1,-1, 2,2,-1,-1,  6,7,6,7 };
              sprites[actorIndex].weaponOffsetX[0]=new byte[]{ -14,-5,-1,-1, -14,-14,-1,-1, -28,-15,5,15 };
              sprites[actorIndex].weaponOffsetY[0]=new byte[]{ -44,-44,-1,-1, -75,-75,-1,-1, -41,-25,-35,-41 };
            }
            else{
              if(r < 60)
              {
                if(intersects(sprites[actorIndex].posX + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][0],
                sprites[actorIndex].posY + sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][1],
                sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][2],
                sprites[actorIndex].hitBoxes[sprites[actorIndex].hitBoxIndex][3],
                player2.posX - 6, player2.posY - (28),
                12, 28)){
                  sprites[actorIndex].state = 2;
                  sprites[actorIndex].beginAction();
                  sprites[actorIndex].attacking = true;

                  if(roll(2) == 0){

                    sprites[actorIndex].hitFrames = new int[]{ -1, 0, -1, -1 };
                    sprites[actorIndex].attackBoxes = new int[4][1][];
                    sprites[actorIndex].attackBoxes[0][0] = new  int[]{ -25, -10, 50, 38 };
                    initSimple(actorIndex);
                  }
                  else{

                    initDirectional(actorIndex);
                  }

                }
                else{
                  // Out of range, each outcome leads to a different setup. Only outcome 0 depends
                  // on power.
                  switch(roll(3)){
                    case 0:
                    roll(100);
                    if(sprites[actorIndex].power > 3){
                      sprites[actorIndex].state = 2;
                      sprites[actorIndex].beginAction();
                      initSimple(actorIndex);
                      // This is copied after initSimple, so any frame count initSimple sets is the
                      // one taken. While busyFrames stays above 1, the guard at the top of this
                      // case skips new actions.
                      sprites[actorIndex].busyFrames = sprites[actorIndex].frames;
                      sprites[actorIndex].spawnInterval = 10;
                      sprites[actorIndex].spawnCounts[2] = 3;

                    }
                    else{
                      initLarge(actorIndex);

                    }
                    break;
                    case 1:
                    sprites[actorIndex].state = 2;
                    sprites[actorIndex].beginAction();
                    sprites[actorIndex].attacking = true;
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
            if(sprites[actorIndex].busyFrames > 1){
              break;
            }
            // Below 40 runs initSmall alone. 40 to 79 adds pattern-based spawns, and 80 and above
            // sets nothing.
            r = roll(101);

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
                  switch(sprites[actorIndex].pattern){
                    case 0:
                    if(sprites[actorIndex].power > 4){
                      // A busyFrames of 4 makes the guard at the top of this case skip later calls
                      // while it stays above 1.
                      sprites[actorIndex].busyFrames = 4;
                      sprites[actorIndex].spawnInterval = 10;
                      sprites[actorIndex].spawnCounts[0] = 1;
                      sprites[actorIndex].spawnCounts[1] = 1;
                      sprites[actorIndex].spawnCounts[2] = 1;
                      sprites[actorIndex].spawnCounts[3] = 1;
                    }
                    break;
                    case 1:
                    if(sprites[actorIndex].power > 5){
                      sprites[actorIndex].busyFrames = 4;
                      sprites[actorIndex].spawnInterval = 6;
                      sprites[actorIndex].spawnCounts[0] = 5;

                    }
                    break;
                    case 2:
                    if(sprites[actorIndex].power > 6){
                      sprites[actorIndex].busyFrames = 4;
                      sprites[actorIndex].spawnInterval = 12;
                      sprites[actorIndex].spawnCounts[0] = 1;
                      sprites[actorIndex].spawnCounts[4] = 1;

                    }
                    break;
                    case 3:
                    if(sprites[actorIndex].power > 8){
                      sprites[actorIndex].busyFrames = 4;
                      sprites[actorIndex].spawnInterval = 10;
                      sprites[actorIndex].spawnCounts[0] = 7;
                    }
                    break;
                  }

                }
                }
            break;

        }

    }
}
