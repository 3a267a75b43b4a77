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
		// resetState refills hp on respawn
		int		maxHp;
		int		hp;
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
		byte		targetKind;
		byte		scrollX;
		byte		scrollY;
		byte		pageIndex;
		// walkSpeed is the current one: calmSpeed, or chaseSpeed while aggressive
		byte		calmSpeed;
		byte		walkSpeed;
		byte		shotGlowBlue;
		byte		shotGlowStep;
		byte[]	cursorColors;
		boolean	magicEvolved;
		boolean	keyGuard;
		// -1 = none for both
		byte		chaseSlot;
		byte		blockedDir;
		boolean	redrawNeeded;
		boolean	busy;
		// exp the monster gives
		int		exp;
		byte		commandMask;
		int		angle = 230;
		int		angleStep;
		int		angleMin;
		int		angleMax;
		// current animation frame
		int		animFrame;
		byte		animSpeed;

		boolean	aggressive;

		byte		cursorX;
		byte		cursorY;

		int		screenX;
		int		screenY;
		int		stunTicks;

		byte		partCount;
		byte		busyFrames;
		byte		overlayCount;
		// -1 = none
		byte		teleportFrame;
		// shots fired on each frame (-1 = none)
		byte[]	frameShots;
		// part tables [part][frame]: image, x, y
		byte[][]	partFrames = new byte[1][3];

		byte[][]	partOffsetX;
		byte[][]	partOffsetY;

		byte[][]	actionLayer;
		byte[][]	inertiaLayer;
		// x and y step on each frame of the action
		byte[]	stepX;

		byte[]	stepY;

		boolean	layersReady;
		// overlay tables [overlay][frame]: image, x, y
		byte[][]	overlayFrames;
		byte[][]	overlayOffsetX;
		byte[][]	overlayOffsetY;

		// action steps and hit boxes on; box index per frame; attack boxes [dir][box]
		boolean	attacking;
		int[]		attackBoxIndex;
		int[][][]	attackBoxes;

		// range box per direction
		int[][]	rangeBoxes;
		// shake trigger: frame (-1 = none), time, amplitude, mode
		int		shakeFrame;

		int		shakeTime;

		int		shakeAmplitude;

	    int		shakeMode;


		// teleportTarget: 1 hero, 2 companion (0 = none)
		byte		teleportTarget;
		byte		firstCursor;
		byte		baseLift;
		byte		playerCount;
		byte		lift;

		// life state: 5 wait, 6 blink, 7 knockback, 8 dying, 9 act, 10 special; a new monster
		// starts in 5, so updateActor places it at its spawn point and it blinks in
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
		int		lives;
		int		timer;
		int		duration;
		int		maxTimer;
		int		blinkTicks;
		int		deathTicks;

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
		int		knockbackDir;
		byte		frameLength;
		byte		halfW;
		byte		height;
		int		heightOffset;
		byte		chaseSpeed;
		int		attackThreshold;
		boolean	immobile;
		boolean	fleeing;
		int		depth;

		// shots not in flight
		int		ammo;
		int		shotSpeed;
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
			frameShots = new byte[13];
			for(int i=0; i<frameShots.length; i++)frameShots[i] = -1;
			resetState();
		}

		/**
		 * Copies keyGuard, walkSpeed, hp and lift from their source fields,
		 * which must be set before calling. From the constructor those sources still hold false or
		 * 0.
		 */
		void resetState(){
	        // chaseSlot, shakeFrame and blockedDir use -1 as their start value.
	        chaseSlot = -1;
	        shakeFrame = -1;

	        teleportTarget = 0;
	        targetKind = 0;

	        keyGuard = magicEvolved;
	        aggressive = false;

	        blockedDir = -1;
	        stunTicks = 0;

	        walkSpeed = calmSpeed;
	        hp = maxHp;

	        lift = baseLift;
	        animFrame = 0;

	        glowSpeed = 5;
		}
		

    /**
     * Nulls every grid, including the 1x3 partFrames from construction, so code must rebuild them
     * before use. layersReady and attacking drop to false with them.
     */
    void clearBuffers() {
	    overlayCount = 0;
	    teleportFrame = -1;
	    busyFrames = 0;
	    attacking = false;
	    layersReady = false;
	    partFrames = null;
	    partOffsetX = null;
	    partOffsetY = null;
	    overlayFrames = null;
	    overlayOffsetX = null;
	    overlayOffsetY = null;
		stepX = null;
		stepY = null;

		for(int i=0; i<frameShots.length; i++)frameShots[i] = -1;
	}
    }
