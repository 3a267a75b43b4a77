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
		// cursorOriginColor = max hp, supplyGlow = hp (resetState refills hp on respawn)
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
		// shotGlowInitial = calm walk speed, shotGlowGreen = current walk speed
		byte		shotGlowInitial;
		byte		shotGlowGreen;
		byte		shotGlowBlue;
		byte		shotGlowStep;
		byte[]	cursorColors;
		boolean	magicEvolved;
		boolean	keyGuard;
		// undoStage = chase slot, undoIndex = blocked direction to avoid (-1 = none)
		byte		undoStage;
		byte		undoIndex;
		boolean	redrawNeeded;
		boolean	busy;
		// exp the monster gives
		int		expBuffer;
		byte		commandMask;
		int		angle = 230;
		int		angleStep;
		int		angleMin;
		int		angleMax;
		// current animation frame
		int		animFrame;
		byte		animSpeed;

		// aggressive
		boolean	animating;

		byte		cursorX;
		byte		cursorY;

		// screen position
		int		scrollOffsetX;
		int		scrollOffsetY;
		// stun ticks
		int		nodeState;

		// part count; commandIndex = overlay count, commandCursorStart = busy frames,
		// selectedCommand = teleport frame (-1 = none)
		byte		commandCount;
		/** コマンドカーソル開始インデックス */
		byte		commandCursorStart;
		byte		commandIndex;
		byte		selectedCommand;
		// shots fired on each frame (-1 = none)
		byte[]	magicList;
		// part tables [part][frame]: image, x, y
		byte[][]	resetBuffer = new byte[1][3];

		byte[][]	pathMap;
		byte[][]	costMap;

		byte[][]	actionLayer;
		byte[][]	inertiaLayer;
		// x and y step on each frame of the action
		byte[]	entityLayer;

		byte[]	entityBackup;

		boolean	layersReady;
		// overlay tables [overlay][frame]: image, x, y
		byte[][]	moveRangeMap;
		byte[][]	attackMap;
		byte[][]	actedUnits;

		// action steps and hit boxes on; box index per frame; attack boxes [dir][box]
		boolean	rangeShown;
		int[]		attackRangeCoords;
		int[][][]	animLayout;

		// range box per direction
		int[][]	unitPositions;
		// shake trigger: frame (-1 = none), time, amplitude, mode
		int		gameMode;

		int		modeTimer;

		int		modeStep;

	    int		modeParam;


		// activeIndex = teleport target (1 hero, 2 companion); phaseCount = lift, initialPhase = base lift
		byte		activeIndex;
		byte		firstCursor;
		byte		initialPhase;
		byte		playerCount;
		byte		phaseCount;

		// life state: 5 wait, 6 blink, 7 knockback, 8 dying, 9 act, 10 special; a new monster
		// starts in 5, so updateUnit places it at its spawn point and it blinks in
		int		state = 5;
		// action: 0 idle, 1 walk, 2 attack
		int		action;
		// ticks left in the current leg
		byte		actionTimer;
		boolean	active;
		boolean	hidden;

		int		posX;
		int		posY;
		// spawn point
		int		startX;
		int		startY;
		// lives left
		int		count;
		int		timer;
		int		duration;
		int		maxTimer;
		// blink and death flash ticks
		int		counter;
		int		anim;

		// sprite type 0..18
		byte		spriteId;
		// loaded sprite slot 0..2 (2 = boss)
		byte		spriteSet;
		// spawn colour group 0..2
		byte		group;
		// 1 takes a chase slot, 2 always aggressive
		byte		behavior;
		byte		variant;
		int		level;
		int		power;
		byte		attackType;
		int		monsterId;

		// facings the sprite has: 1, 2 or 4
		byte		directionCount;
		// facing index 0..3
		byte		dirIndex;
		// walk direction 0 up, 1 down, 2 left, 3 right
		byte		facingDir;
		// knockback direction
		int		lastFacing;
		byte		frameLength;
		byte		halfW;
		byte		halfH;
		int		heightOffset;
		byte		baseSpeed;
		int		resistance;
		boolean	immobile;
		boolean	fleeing;
		int		depth;

		// shots not in flight
		int		ammo;
		// shot speed
		int		spawnInterval;
		int		lastShot;

		boolean	hitFlash;
		int		hitFlashFrame;
		int		damageTimer;
		int		damageValue;
		// 1 = critical digits
		byte		damageType;
		int		markTimer;

		boolean	isArmored;
		byte		category;
		byte		imageSet;
		int		special;
		int		reward;

	    public LevelState(){
			// All 13 entries start at -1: one a frame of the longest action (12 frames), and the
			// one updateEnemy reads as its frame steps past the end. clearBuffers refills the same
			// array, so its length stays 13.
			magicList = new byte[13];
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
	    resetBuffer = null;
	    pathMap = null;
	    costMap = null;
	    moveRangeMap = null;
	    attackMap = null;
	    actedUnits = null;
		entityLayer = null;
		entityBackup = null;

		for(int i=0; i<magicList.length; i++)magicList[i] = -1;
	}
    }
