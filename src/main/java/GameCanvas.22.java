import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {

	Battle player2;
	LevelState[] sprites;
	FeatheredAnimation player;
	int cellX;
	int cellY;
	int frameCount;
	int[] values;
	String label;
	byte status;
	byte subStatus;
	int count;
	int size;

	// nine-slot sprite with a random drift on the middle slot
	void initLarge(int sprite)
	{
		int tempSprite = sprite;
		// frames must be at least 1. Only frame 0 of the shape tables is filled, and shapeA[0]
		// needs a row to exist.
		frameCount = sprites[sprite].frames;
		sprites[sprite].state = 2;

		sprites[sprite].clearBuffers();
		sprites[sprite].enabled = true;
		sprites[tempSprite].slotCount = 9;
		sprites[tempSprite].shapeA = new byte[frameCount][];
		sprites[tempSprite].shapeB = new byte[frameCount][sprites[tempSprite].slotCount];
		sprites[tempSprite].shapeC = new byte[frameCount][sprites[tempSprite].slotCount];
		sprites[tempSprite].offsetX = new byte[sprites[tempSprite].slotCount];
		sprites[tempSprite].offsetY = new byte[sprites[tempSprite].slotCount];
		sprites[tempSprite].order = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		sprites[tempSprite].boxes = new int[4][1][];
	    sprites[tempSprite].boxes[0][0] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0};
	    sprites[tempSprite].shapeA[0] = new byte[] {4, 4, -1, -1, -1, -1, -1, 4, 4};

		sprites[tempSprite].shapeB[0][0] = -2;
	    sprites[tempSprite].shapeB[0][1] = -5;
	    sprites[tempSprite].shapeB[0][7] = -5;
	    sprites[tempSprite].shapeB[0][8] = -2;

	   sprites[tempSprite].typeCount = 1;
	    sprites[tempSprite].dataA = new byte[sprites[tempSprite].typeCount][];
	    sprites[tempSprite].dataB = new byte[sprites[tempSprite].typeCount][];
	    sprites[tempSprite].dataC = new byte[sprites[tempSprite].typeCount][];
	    sprites[tempSprite].dataA[0] = new byte[] { 5, 5, -1, -1, -1, -1, -1, 5, 5};
	    sprites[tempSprite].dataB[0] = new byte[] { -15, -12, -1, -1, -1, -1, -1, -12, -15};
	    sprites[tempSprite].dataC[0] = new byte[] { -44, -44, -1, -1, -1, -1, -1, -44, -44};

	    // never both directions zero
	    switch (randomBelow(3)) {
	    case 0 :  cellX = 0; break;
	    case 1 :  cellX = 30 + randomBelow(20); break;
	    case 2 :  cellX = -(30 + randomBelow(20));  break;
	    }
	    switch (randomBelow(3)) {
	    // When cellX came out 0, this case forces a negative cellY, so the middle slot always
	    // drifts on at least one axis.
	    case 0 :  if (cellX == 0) cellY = -(30 + randomBelow(20)); else cellY = 0; break;
	    case 1 :  cellY = 30 + randomBelow(20); break;
	    case 2 :  cellY = -(30 + randomBelow(20));  break;
	    }

	    // Only the middle slot (index 4) moves. The other eight keep offset 0 from the freshly
	    // allocated arrays.
	    sprites[tempSprite].offsetX[4] = (byte) cellX;
	    sprites[tempSprite].offsetY[4] = (byte) cellY;
	}

void initSmall(int sprite)
{
	int tempSprite = sprite;
	// initPoseTables must leave slotCount at 4 or more. The offset arrays are sized from it, and
	// slots 0..3 are written below.
	initPoseTables(sprite);

	sprites[tempSprite].state = 2;
	sprites[tempSprite].enabled = true;
	frameCount = sprites[tempSprite].frames;
	sprites[tempSprite].order = new int[] { -1, -1, -1, -1};

		sprites[tempSprite].offsetX = new byte[sprites[tempSprite].slotCount];
		sprites[tempSprite].offsetY = new byte[sprites[tempSprite].slotCount];
	// never both directions zero
	switch (randomBelow(3)) {
	   case 0 :  cellX = 0; break;
	   case 1 :  cellX = 10 + randomBelow(10); break;
	   case 2 :  cellX = -(10 + randomBelow(10));  break;
	   }
	   switch (randomBelow(3)) {
	   case 0 :  if (cellX == 0) cellY = -(10 + randomBelow(10)); else cellY = 0; break;
	   case 1 :  cellY = 10 + randomBelow(10); break;
	   case 2 :  cellY = -(10 + randomBelow(10));  break;
	   }

	// All four slots share one offset, so the sprite drifts as a whole.
	sprites[tempSprite].offsetX[0] = (byte) cellX;sprites[tempSprite].offsetX[1] = (byte) cellX;
	sprites[tempSprite].offsetX[2] = (byte) cellX;sprites[tempSprite].offsetX[3] = (byte) cellX;
	sprites[tempSprite].offsetY[0] = (byte) cellY;sprites[tempSprite].offsetY[1] = (byte) cellY;
	sprites[tempSprite].offsetY[2] = (byte) cellY;sprites[tempSprite].offsetY[3] = (byte) cellY;
}

void initDirectional(int sprite)
{
	int tempSprite = sprite;
	frameCount = sprites[sprite].frames;
	sprites[tempSprite].slotCount = 8;
	sprites[tempSprite].shapeA = new byte[frameCount][];
	sprites[tempSprite].shapeB = new byte[frameCount][sprites[tempSprite].slotCount];
	sprites[tempSprite].shapeC = new byte[frameCount][sprites[tempSprite].slotCount];
	sprites[tempSprite].offsetX = new byte[sprites[tempSprite].slotCount];
	sprites[tempSprite].offsetY = new byte[sprites[tempSprite].slotCount];
	sprites[tempSprite].order = new int[] { 0, 1, 2, 3, 4, 5, 6, 7};
	sprites[tempSprite].boxes = new int[4][8][];
	// Boxes alternate by slot parity: even slots start at -47 and odd slots at -17. The last two
	// values stay 75 and 30.
	sprites[tempSprite].boxes[0][0] = new int[] { -41, -47, 75, 20+10};
	sprites[tempSprite].boxes[0][1] = new int[] { -41, -17, 75, 20+10};
	sprites[tempSprite].boxes[0][2] = new int[] { -41, -47, 75, 20+10};
	sprites[tempSprite].boxes[0][3] = new int[] { -41, -17, 75, 20+10};
	sprites[tempSprite].boxes[0][4] = new int[] { -41, -47, 75, 20+10};
	sprites[tempSprite].boxes[0][5] = new int[] { -41, -17, 75, 20+10};
	sprites[tempSprite].boxes[0][6] = new int[] { -41, -47, 75, 20+10};
	sprites[tempSprite].boxes[0][7] = new int[] { -41, -17, 75, 20+10};
	sprites[tempSprite].shapeA[0] = new byte[] {5, 7, 5, 7, 5, 7, 5, 7};

	sprites[tempSprite].typeCount = 1;
	sprites[tempSprite].dataA = new byte[sprites[tempSprite].typeCount][];
	sprites[tempSprite].dataB = new byte[sprites[tempSprite].typeCount][];
	sprites[tempSprite].dataC = new byte[sprites[tempSprite].typeCount][];
	sprites[tempSprite].dataA[0] = new byte[] { 3, 4, 3, 4, 3, 4, 3, 4};
	sprites[tempSprite].dataB[0] = new byte[] { -38, -41, -38, -41, -38, -41, -38, -41};
	sprites[tempSprite].dataC[0] = new byte[] { -43, -18, -43, -18, -43, -18, -43, -18};
    setSlot(sprite, 1, 8, 10, 0);

    // move towards the target chosen by mode
    if( sprites[tempSprite].mode == 0 )
	{
	     if( sprites[tempSprite].posX - player2.heroX < 0 ) cellX = 6; else cellX = -6;
	     if( sprites[tempSprite].posY - player2.heroY < 0 ) cellY = 6; else cellY = -6;
    }
    else
    {
	     if( sprites[tempSprite].posX - player.posX < 0 ) cellX = 10; else cellX = -10;
	     if( sprites[tempSprite].posY - player.posY < 0 ) cellY = 10; else cellY = -10;
    }

    // Only slots 0..5 get the step. Slots 6 and 7 keep offset 0 from the new arrays.
    sprites[tempSprite].offsetX[0] = (byte) cellX;
    sprites[tempSprite].offsetX[1] = (byte) cellX;
    sprites[tempSprite].offsetX[2] = (byte) cellX;
    sprites[tempSprite].offsetX[3] = (byte) cellX;
    sprites[tempSprite].offsetX[4] = (byte) cellX;
    sprites[tempSprite].offsetX[5] = (byte) cellX;


	  sprites[tempSprite].offsetY[0] = (byte) cellY;
		sprites[tempSprite].offsetY[1] = (byte) cellY;
		sprites[tempSprite].offsetY[2] = (byte) cellY;
		sprites[tempSprite].offsetY[3] = (byte) cellY;
		sprites[tempSprite].offsetY[4] = (byte) cellY;
		sprites[tempSprite].offsetY[5] = (byte) cellY;
}

void initSimple(int sprite)
{
	int tempSprite = sprite;
	frameCount = sprites[sprite].frames;
	sprites[tempSprite].slotCount = 4;
	// frames must be at least 1 for shapeA[0]. Unlike the other initializers, this leaves order,
	// boxes, state and enabled untouched.
	sprites[tempSprite].shapeA = new byte[frameCount][];
	sprites[tempSprite].shapeB = new byte[frameCount][sprites[tempSprite].slotCount];
	sprites[tempSprite].shapeC = new byte[frameCount][sprites[tempSprite].slotCount];
	sprites[tempSprite].offsetX = new byte[sprites[tempSprite].slotCount];
	sprites[tempSprite].offsetY = new byte[sprites[tempSprite].slotCount];

    sprites[tempSprite].shapeA[0] = new byte[] {2, 3, 3, 0};

	sprites[tempSprite].typeCount = 1;
	sprites[tempSprite].dataA = new byte[sprites[tempSprite].typeCount][];
	sprites[tempSprite].dataB = new byte[sprites[tempSprite].typeCount][];
	sprites[tempSprite].dataC = new byte[sprites[tempSprite].typeCount][];
	sprites[tempSprite].dataA[0] = new byte[] {-1, 0, 1, -1};
	sprites[tempSprite].dataB[0] = new byte[] {-1, -33, 9, -1};
	sprites[tempSprite].dataC[0] = new byte[] {-1, -19, -19, -1};
}

}
