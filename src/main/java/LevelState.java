/**************************************** ゲームデータ ****************************************/
    class LevelState
	{
		int		turnTime;
		int		turnLimit;
		byte		stageType;
		byte		stageIndex;
		boolean	inputLocked;
		int		magicGlowRed;
		int		magicGlowGreen;
		int		magicGlowBlue;
		int		magicBaseRed;
		int		magicBaseGreen;
		int		magicBaseBlue;
		int		attackGlowRed;
		int		attackGlowGreen;
		int		attackGlowBlue;
		int		attackGlowStep;
		int		cursorOriginColor;
		int		supplyGlow;
		int		supplyGlowStep;
		int		shotGlowRed;
		byte		glowSpeed;
		byte		cursorRed;
		byte		cursorGreen;
		byte		cursorBlue;
		byte		cursorGlowRed;
		byte		cursorGlowGreen;
		byte		cursorGlowBlue;
		byte		cursorGlowStep;
		byte		menuIndex;
		byte		menuTop;
		byte		menuSize;
		byte		selection;
		byte		scrollX;
		byte		scrollY;
		byte		pageIndex;
		byte		shotGlowInitial;
		byte		shotGlowGreen;
		byte		shotGlowBlue;
		byte		shotGlowStep;
		byte[]	cursorColors;
		boolean	magicEvolved;
		boolean	keyGuard;
		byte		undoStage;
		byte		undoIndex;
		boolean	redrawNeeded;
		boolean	busy;
		int		expBuffer;
		byte		commandMask;
		int		angle = 230;
		int		angleStep;
		int		angleMin;
		int		angleMax;
		int		animFrame;
		byte		animSpeed;

		boolean	animating;

		byte		cursorX;
		byte		cursorY;

		int		scrollOffsetX;
		int		scrollOffsetY;
		int		nodeState;

		byte		commandCount;
		/** コマンドカーソル開始インデックス */
		byte		commandCursorStart;
		byte		commandIndex;
		byte		selectedCommand;
		byte[]	magicList;
		byte[][]	resetBuffer = new byte[1][3];

		byte[][]	pathMap;
		byte[][]	costMap;

		byte[][]	actionLayer;
		byte[][]	inertiaLayer;
		byte[]	entityLayer;

		byte[]	entityBackup;

		boolean	layersReady;
		byte[][]	moveRangeMap;
		byte[][]	attackMap;
		byte[][]	actedUnits;

		boolean	rangeShown;
		int[]		attackRangeCoords;
		int[][][]	animLayout;

		int[][]	unitPositions;
		int		gameMode;

		int		modeTimer;

		int		modeStep;

	    int		modeParam;


		byte		activeIndex;
		byte		firstCursor;
		byte		initialPhase;
		byte		playerCount;
		byte		phaseCount;

	    public LevelState(){
			// All 12 entries start at -1. clearBuffers refills the same array, so its length stays
			// 12.
			magicList = new byte[12];
			for(int i=0; i<magicList.length; i++)magicList[i] = -1;
			resetState();
		}

		/**
		 * Copies keyGuard, shotGlowGreen, supplyGlow and phaseCount from their source fields,
		 * which must be set before calling. From the constructor those sources still hold false or
		 * 0.
		 */
		void resetState(){
	        // undoStage, gameMode and undoIndex use -1 as their start value.
	        undoStage = -1;
	        gameMode = -1;

	        activeIndex = 0;
	        selection = 0;

	        keyGuard = magicEvolved;
	        animating = false;

	        undoIndex = -1;
	        nodeState = 0;

	        shotGlowGreen = shotGlowInitial;
	        supplyGlow = cursorOriginColor;

	        phaseCount = initialPhase;
	        animFrame = 0;

	        glowSpeed = 5;
		}
		

    /**
     * Nulls every grid, including the 1x3 resetBuffer from construction, so code must rebuild them
     * before use. layersReady and rangeShown drop to false with them.
     */
    void clearBuffers() {
	    commandIndex = 0;
	    selectedCommand = -1;
	    commandCursorStart = 0;
	    rangeShown = false;
	    layersReady = false;
	    resetBuffer = (byte[][])null;
	    pathMap = (byte[][])null;
	    costMap = (byte[][])null;
	    moveRangeMap = (byte[][])null;
	    attackMap = (byte[][])null;
	    actedUnits = (byte[][])null;
		entityLayer = null;
		entityBackup = null;

		for(int i=0; i<magicList.length; i++)magicList[i] = -1;
	}
    }
