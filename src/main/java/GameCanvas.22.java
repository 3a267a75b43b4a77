import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {

	Battle gameState;
	LevelState[] actors;
	Animation player;
	int cellX;
	int cellY;
	int frameCount;
	int[] values;
	String label;
	byte subStatus;
	int count;
	int size;

	// nine-slot sprite with a random drift on the middle slot
	void initLarge(int sprite)
	{
		int tempSprite = sprite;
		// frames must be at least 1. Only frame 0 of the shape tables is filled, and shapeA[0]
		// needs a row to exist.
		frameCount = actors[sprite].commandCount;
		actors[sprite].action = 2;

		actors[sprite].clearBuffers();
		actors[sprite].rangeShown = true;
		actors[tempSprite].frameLength = 9;
		actors[tempSprite].resetBuffer = new byte[frameCount][];
		actors[tempSprite].pathMap = new byte[frameCount][actors[tempSprite].frameLength];
		actors[tempSprite].costMap = new byte[frameCount][actors[tempSprite].frameLength];
		actors[tempSprite].entityLayer = new byte[actors[tempSprite].frameLength];
		actors[tempSprite].entityBackup = new byte[actors[tempSprite].frameLength];
		actors[tempSprite].attackRangeCoords = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		actors[tempSprite].animLayout = new int[4][1][];
	    actors[tempSprite].animLayout[0][0] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0};
	    actors[tempSprite].resetBuffer[0] = new byte[] {4, 4, -1, -1, -1, -1, -1, 4, 4};

		actors[tempSprite].pathMap[0][0] = -2;
	    actors[tempSprite].pathMap[0][1] = -5;
	    actors[tempSprite].pathMap[0][7] = -5;
	    actors[tempSprite].pathMap[0][8] = -2;

	   actors[tempSprite].commandIndex = 1;
	    actors[tempSprite].moveRangeMap = new byte[actors[tempSprite].commandIndex][];
	    actors[tempSprite].attackMap = new byte[actors[tempSprite].commandIndex][];
	    actors[tempSprite].actedUnits = new byte[actors[tempSprite].commandIndex][];
	    actors[tempSprite].moveRangeMap[0] = new byte[] { 5, 5, -1, -1, -1, -1, -1, 5, 5};
	    actors[tempSprite].attackMap[0] = new byte[] { -15, -12, -1, -1, -1, -1, -1, -12, -15};
	    actors[tempSprite].actedUnits[0] = new byte[] { -44, -44, -1, -1, -1, -1, -1, -44, -44};

	    // never both directions zero
	    switch (randomInt(3)) {
	    case 0 :  cellX = 0; break;
	    case 1 :  cellX = 30 + randomInt(20); break;
	    case 2 :  cellX = -(30 + randomInt(20));  break;
	    }
	    switch (randomInt(3)) {
	    // When cellX came out 0, this case forces a negative cellY, so the middle slot always
	    // drifts on at least one axis.
	    case 0 :  if (cellX == 0) cellY = -(30 + randomInt(20)); else cellY = 0; break;
	    case 1 :  cellY = 30 + randomInt(20); break;
	    case 2 :  cellY = -(30 + randomInt(20));  break;
	    }

	    // Only the middle slot (index 4) moves. The other eight keep offset 0 from the freshly
	    // allocated arrays.
	    actors[tempSprite].entityLayer[4] = (byte) cellX;
	    actors[tempSprite].entityBackup[4] = (byte) cellY;
	}

void initSmall(int sprite)
{
	int tempSprite = sprite;
	// initSimple must leave slotCount at 4 or more. The offset arrays are sized from it, and
	// slots 0..3 are written below.
	initSimple(sprite);

	actors[tempSprite].action = 2;
	actors[tempSprite].rangeShown = true;
	frameCount = actors[tempSprite].commandCount;
	actors[tempSprite].attackRangeCoords = new int[] { -1, -1, -1, -1};

		actors[tempSprite].entityLayer = new byte[actors[tempSprite].frameLength];
		actors[tempSprite].entityBackup = new byte[actors[tempSprite].frameLength];
	// never both directions zero
	switch (randomInt(3)) {
	   case 0 :  cellX = 0; break;
	   case 1 :  cellX = 10 + randomInt(10); break;
	   case 2 :  cellX = -(10 + randomInt(10));  break;
	   }
	   switch (randomInt(3)) {
	   case 0 :  if (cellX == 0) cellY = -(10 + randomInt(10)); else cellY = 0; break;
	   case 1 :  cellY = 10 + randomInt(10); break;
	   case 2 :  cellY = -(10 + randomInt(10));  break;
	   }

	// All four slots share one offset, so the sprite drifts as a whole.
	actors[tempSprite].entityLayer[0] = (byte) cellX;actors[tempSprite].entityLayer[1] = (byte) cellX;
	actors[tempSprite].entityLayer[2] = (byte) cellX;actors[tempSprite].entityLayer[3] = (byte) cellX;
	actors[tempSprite].entityBackup[0] = (byte) cellY;actors[tempSprite].entityBackup[1] = (byte) cellY;
	actors[tempSprite].entityBackup[2] = (byte) cellY;actors[tempSprite].entityBackup[3] = (byte) cellY;
}

void initDirectional(int sprite)
{
	int tempSprite = sprite;
	frameCount = actors[sprite].commandCount;
	actors[tempSprite].frameLength = 8;
	actors[tempSprite].resetBuffer = new byte[frameCount][];
	actors[tempSprite].pathMap = new byte[frameCount][actors[tempSprite].frameLength];
	actors[tempSprite].costMap = new byte[frameCount][actors[tempSprite].frameLength];
	actors[tempSprite].entityLayer = new byte[actors[tempSprite].frameLength];
	actors[tempSprite].entityBackup = new byte[actors[tempSprite].frameLength];
	actors[tempSprite].attackRangeCoords = new int[] { 0, 1, 2, 3, 4, 5, 6, 7};
	actors[tempSprite].animLayout = new int[4][8][];
	// Boxes alternate by slot parity: even slots start at -47 and odd slots at -17. The last two
	// values stay 75 and 30.
	actors[tempSprite].animLayout[0][0] = new int[] { -41, -47, 75, 20+10};
	actors[tempSprite].animLayout[0][1] = new int[] { -41, -17, 75, 20+10};
	actors[tempSprite].animLayout[0][2] = new int[] { -41, -47, 75, 20+10};
	actors[tempSprite].animLayout[0][3] = new int[] { -41, -17, 75, 20+10};
	actors[tempSprite].animLayout[0][4] = new int[] { -41, -47, 75, 20+10};
	actors[tempSprite].animLayout[0][5] = new int[] { -41, -17, 75, 20+10};
	actors[tempSprite].animLayout[0][6] = new int[] { -41, -47, 75, 20+10};
	actors[tempSprite].animLayout[0][7] = new int[] { -41, -17, 75, 20+10};
	actors[tempSprite].resetBuffer[0] = new byte[] {5, 7, 5, 7, 5, 7, 5, 7};

	actors[tempSprite].commandIndex = 1;
	actors[tempSprite].moveRangeMap = new byte[actors[tempSprite].commandIndex][];
	actors[tempSprite].attackMap = new byte[actors[tempSprite].commandIndex][];
	actors[tempSprite].actedUnits = new byte[actors[tempSprite].commandIndex][];
	actors[tempSprite].moveRangeMap[0] = new byte[] { 3, 4, 3, 4, 3, 4, 3, 4};
	actors[tempSprite].attackMap[0] = new byte[] { -38, -41, -38, -41, -38, -41, -38, -41};
	actors[tempSprite].actedUnits[0] = new byte[] { -43, -18, -43, -18, -43, -18, -43, -18};
    setSlot(sprite, 1, 8, 10, 0);

    // move towards the target chosen by mode
    if( actors[tempSprite].selection == 0 )
	{
	     if( actors[tempSprite].posX - gameState.spawnX < 0 ) cellX = 6; else cellX = -6;
	     if( actors[tempSprite].posY - gameState.spawnY < 0 ) cellY = 6; else cellY = -6;
    }
    else
    {
	     if( actors[tempSprite].posX - player.posX < 0 ) cellX = 10; else cellX = -10;
	     if( actors[tempSprite].posY - player.posY < 0 ) cellY = 10; else cellY = -10;
    }

    // Only slots 0..5 get the step. Slots 6 and 7 keep offset 0 from the new arrays.
    actors[tempSprite].entityLayer[0] = (byte) cellX;
    actors[tempSprite].entityLayer[1] = (byte) cellX;
    actors[tempSprite].entityLayer[2] = (byte) cellX;
    actors[tempSprite].entityLayer[3] = (byte) cellX;
    actors[tempSprite].entityLayer[4] = (byte) cellX;
    actors[tempSprite].entityLayer[5] = (byte) cellX;


	  actors[tempSprite].entityBackup[0] = (byte) cellY;
		actors[tempSprite].entityBackup[1] = (byte) cellY;
		actors[tempSprite].entityBackup[2] = (byte) cellY;
		actors[tempSprite].entityBackup[3] = (byte) cellY;
		actors[tempSprite].entityBackup[4] = (byte) cellY;
		actors[tempSprite].entityBackup[5] = (byte) cellY;
}

void initSimple(int sprite)
{
	int tempSprite = sprite;
	frameCount = actors[sprite].commandCount;
	actors[tempSprite].frameLength = 4;
	// frames must be at least 1 for shapeA[0]. Unlike the other initializers, this leaves order,
	// boxes, state and enabled untouched.
	actors[tempSprite].resetBuffer = new byte[frameCount][];
	actors[tempSprite].pathMap = new byte[frameCount][actors[tempSprite].frameLength];
	actors[tempSprite].costMap = new byte[frameCount][actors[tempSprite].frameLength];
	actors[tempSprite].entityLayer = new byte[actors[tempSprite].frameLength];
	actors[tempSprite].entityBackup = new byte[actors[tempSprite].frameLength];

    actors[tempSprite].resetBuffer[0] = new byte[] {2, 3, 3, 0};

	actors[tempSprite].commandIndex = 1;
	actors[tempSprite].moveRangeMap = new byte[actors[tempSprite].commandIndex][];
	actors[tempSprite].attackMap = new byte[actors[tempSprite].commandIndex][];
	actors[tempSprite].actedUnits = new byte[actors[tempSprite].commandIndex][];
	actors[tempSprite].moveRangeMap[0] = new byte[] {-1, 0, 1, -1};
	actors[tempSprite].attackMap[0] = new byte[] {-1, -33, 9, -1};
	actors[tempSprite].actedUnits[0] = new byte[] {-1, -19, -19, -1};
}

}
