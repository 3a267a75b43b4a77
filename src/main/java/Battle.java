import java.io.DataInputStream;
import java.util.Random;

class Battle {

    Effect[] effects;
    Unit[] slots;
    int maxEffects;
    int effectCount;
    int[] ids;
    int timer;
    int regionWidth;
    int regionHeight;
    int rightMargin;
    int bottomMargin;
    int score;
    int bestScore;
    int bonusScore;
    int spawnX;
    int spawnY;
    int resX;
    int resY;
    int budget;
    int stageIndex = -1;
    int rowsX;
    int rowsY;
    byte currentMode;
    byte selected;
    boolean doubled;
    byte level;
    byte pendingA;
    byte pendingB;
    byte pickedIndex;
    byte kind;
    byte focusIndex;
    byte startLevel;
    byte lastKind;
    byte maxLevel;
    byte levelCap;
    boolean busy;
    boolean locked;
    boolean enabled = true;
    byte bonusLevel;
    boolean active;
    byte subCode;
    byte code;
    byte gain;
    int zoneIndex;
    int queued;
    int character;
    int points;
    int adjustX;
    int adjustY;
    int jump;
    int velocity;
    int delay;
    int attackBonus;
    int defenseBonus;
    int energy;
    int extra;
    int rage;
    int eliteBase;
    int baseN;
    int hitBonus;
    int accuracy;
    int armor;
    int upkeep;
    int maxEnergy;
    int lives;
    int maxRage;
    int[] stats;
    int offsetX;
    int offsetY;
    int spread;
    int range;
    int angle;
    int origin;
    byte selectedMode;
    byte startMode;
    byte[] sizes;
    byte[][] tiers;
    byte[][] tierBase;
    byte[][] rowGrid;
    byte[] buffer10;
    byte[] tags16;
    byte[][] levelTable;
    byte[][] rowTable;
    int unitId;
    int unitX;
    int unitY;
    int unitState;
    byte gauge;
    boolean paused;
    boolean finalMode;
    byte[] groupState;
    byte[] groupLevel;
    byte[] groupFlags;
    byte partCount;
    int phase;
    byte hitCount;
    byte yieldCount;

    // Per-part stage data (19-element rows)
    byte[] partSprite;
    byte[] partX;
    byte[] partY;
    byte[] partShiftY;
    byte[] partShiftX;
    byte[] partSrcX;
    byte[] partSrcY;
    byte[] partSrcW;
    byte[] partParent;
    byte[] partPivotX;
    byte[] partPivotY;
    boolean attached;
    byte attachRows;
    byte[][] attachFrame;
    byte[][] attachX;
    byte[][] attachY;
    byte[] partFlags;
    boolean finished;
    boolean done;
    int[] vals;
    int[][] matrix;
    byte[] selectionA;
    byte[] selectionB;
    byte zoom;
    byte[] options;
    int noSlot = -1;

    // Canvas-side hero state. Existing fields the canvas reads under other roles: level is the
    // attack mode, pendingA the entry code, pendingB the facing, focusIndex the world, phase the
    // pose frame and partCount its length, points/adjustX/spread/attackBonus the hero level, exp,
    // next-level exp and gold, energy/extra/rage the HP, SP and MP pools.
    int cameraX;
    int cameraY;
    int screenX;
    int screenY;
    int tileX;
    int tileY;
    byte levelId;
    int speed;
    int baseSpeed;
    int attack;
    int reach;
    int statPoints;
    int skillPoints;
    int hpInit;
    int atkInit;
    int defInit;
    int spdInit;
    int magInit;
    int hpBase;
    int atkBase;
    int defBase;
    int spdBase;
    int magBase;
    int originX;
    int originY;
    int eventStep;

    // Action and combo state
    int actionState;
    int subState;
    int comboStep;
    int comboTimeout;
    int specialType;
    boolean autoMove;
    boolean hitPending;

    // Hit feedback, death and the companion's entry
    boolean strikeActive;
    boolean strikeOnce;
    int strikeFrame;
    int popupTimer;
    int popupValue;
    int ghostTimer;
    boolean defeated;
    int deathTimer;
    int energyRegen;
    int entryPhase;
    int entryFrame;
    int cueFrame;
    int cursorSave;
    int loopFlag;
    int flashPhase;
    int introDelay;

    // Scene, menu and map state
    int scenePhase;
    int subPhase;
    int initStep;
    byte targetBase;
    byte selectedSlot;
    boolean showBanner;
    boolean soundMuted;
    int speedMode;
    int herbCount;
    int potionCount;
    int elixirCount;
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    // Towns the warp lists (1 to 3); the first town is known from the start.
    int portalMap = 1;
    boolean doRandomSpawn;
    int traderType;
    int map;
    int nextMap;
    int savedMap;
    int savedX;
    int savedY;
    int cellX;

    // Lookup tables
    byte[] chunk120;
    byte[] chunk192;
    byte[] chunk104;
    byte[] chunk176;
    byte[] chunk144;
    byte[] chunk152;
    byte[] chunk104b;
    byte[] chunk224;
    byte[] chunk456;
    byte[] chunk876;
    byte[] chunk112;
    byte[] unitAVals;
    byte[] unitBVals;
    byte[] unitCVals;
    byte[] unitDVals;
    byte[] unitEVals;
    byte[] unitFVals;
    byte[] bossVals;
    byte[] largeVals;
    byte[] defaultFrames;
    byte[] emptyRow;


    public Battle() {
        startMode = 1;
        startLevel = 1;
        currentMode = 0;
        selectedMode = 0;
        lastKind = 0;
        pendingA = -1;
        pendingB = -1;
        budget = 1;
        gauge = 100;
        paused = false;

        selectionA = new byte[]{-1, -1, -1, -1, -1};
        selectionB = new byte[5];
        buffer10 = new byte[10];
        options = new byte[5];

        initTables();

        slots = new Unit[51];
        for (int i = 0; i < 51; i++) {
            slots[i] = new Unit();
        }

        maxEffects = 10;
        effectCount = 0;
        effects = new Effect[maxEffects];
        for (int i = 0; i < maxEffects; i++) {
            effects[i] = new Effect();
        }

        ids = new int[]{noSlot, noSlot, noSlot};
        groupFlags = new byte[]{0, 0, 1};
        groupState = new byte[3];
        groupLevel = new byte[3];

        maxLevel = 12;
        levelCap = maxLevel;
        pickedIndex = -1;
        focusIndex = -1;

        // loadData must run before loadStage, which reads chunk120 and emptyRow and writes the
        // buffers that allocBuffers creates.
        loadData();
        loadStage(startLevel);
    }

    /**
     * Returns 0 to i-1, because the remainder's magnitude is always below i. i == 0 throws
     * ArithmeticException.
     */
    int randomBelow(int i) {
        return Math.abs(new Random().nextInt() % i);
    }

    int randomInt(int i) {
        // The remainder keeps the sign of nextInt(), so the result ranges from -(i-1) to i-1. For
        // example, randomInt(5) returns -4 to 4. i == 0 throws ArithmeticException.
        return new Random().nextInt() % i;
    }

    /**
     * which 0 caps energy and 1 caps rage. Other values are ignored. Only the upper bound is
     * enforced.
     */
    void addCapped(int amount, int which) {
        switch (which) {
        case 0:
            energy += amount;
            if (energy > maxEnergy) energy = maxEnergy;
            break;
        case 1:
            rage += amount;
            if (rage > maxRage) rage = maxRage;
            break;
        }
    }


    void initTables() {
        int i, j;

        rowTable = new byte[2][];
        rowTable[0] = new byte[6];
        rowTable[1] = new byte[]{0, 15, 30, 6, 20, 10};

        tiers = new byte[3][4];
        tierBase = new byte[3][4];
        rowGrid = new byte[4][4];

        tags16 = new byte[16];
        levelTable = new byte[16][3];

        // Fill with -1, column 0 set to 0
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 4; j++) {
                tiers[i][j] = -1;
                tierBase[i][j] = -1;
            }
            tiers[i][0] = 0;
            tierBase[i][0] = 0;
        }

        // Fills rows i, i+5 and i+10 with {i, 5/10/15, 3/6/9}. For example, row 7 is {2, 10, 6}.
        // Row 15 is never written here.
        for (i = 0; i < 5; i++) {
            int z = 0;
            for (j = 0; j < 11; j += 5, z++) {
                levelTable[i + j][0] = (byte) i;
                levelTable[i + j][1] = (byte) (5 + z * 5);
                levelTable[i + j][2] = (byte) (3 + z * 3);
            }
        }

        sizes = new byte[]{5, 10, 14, 4, 8, 12};
    }

    /**
     * Slots 0..8 are never handed out. Returns -1 when slots 9..50 are all taken.
     */
    byte findFreeSlot() {
        byte r = -1;
        for (int i = 9; i < 51; i++) {
            if (slots[i].itemType == -1) {
                r = (byte) i;
                break;
            }
        }
        return r;
    }

    /**
     * Types 8..13 may also match slots 7 and 8. Every other type starts at slot 9. Returns -1 if
     * no match is found.
     */
    byte findSlotByType(int type) {
        byte s = -1;
        int min = 9;
        if (type >= 8 && type <= 13)
            min = 7;
        for (int i = min; i < 51; i++) {
            if (slots[i].itemType == type) {
                s = (byte) i;
                break;
            }
        }
        return s;
    }

    /**
     * Clears the slot once its count drops to zero or below.
     */
    void releaseRef(int i) {
        slots[i].count--;
        if (slots[i].count <= 0) {
            slots[i].reset();
        }
    }

    void releaseSlot(int i) {
        slots[i].reset();
    }

    /**
     * Swaps field values, not Unit objects. Any holder of slots[a] afterwards sees b's former
     * data.
     */
    void swapSlots(int a, int b) {
        Unit tmp = new Unit();
        tmp.itemType = slots[a].itemType;
        tmp.price  = slots[a].price;
        tmp.variant  = slots[a].variant;
        tmp.power  = slots[a].power;
        tmp.quality = slots[a].quality;
        tmp.requiredLevel = slots[a].requiredLevel;
        tmp.count = slots[a].count;
        tmp.distance   = slots[a].distance;
        tmp.socketCount = slots[a].socketCount;
        tmp.enhanceLevel = slots[a].enhanceLevel;
        for (int k = 0; k < 3; k++) {
            tmp.socketTypes[k] = slots[a].socketTypes[k];
            tmp.socketGrades[k] = slots[a].socketGrades[k];
        }
        tmp.bonusStat = slots[a].bonusStat;
        tmp.bonusValue = slots[a].bonusValue;

        slots[a].itemType = slots[b].itemType;
        slots[a].price  = slots[b].price;
        slots[a].variant  = slots[b].variant;
        slots[a].power  = slots[b].power;
        slots[a].quality = slots[b].quality;
        slots[a].requiredLevel = slots[b].requiredLevel;
        slots[a].count = slots[b].count;
        slots[a].distance   = slots[b].distance;
        slots[a].socketCount = slots[b].socketCount;
        slots[a].enhanceLevel = slots[b].enhanceLevel;
        for (int k = 0; k < 3; k++) {
            slots[a].socketTypes[k] = slots[b].socketTypes[k];
            slots[a].socketGrades[k] = slots[b].socketGrades[k];
        }
        slots[a].bonusStat = slots[b].bonusStat;
        slots[a].bonusValue = slots[b].bonusValue;

        slots[b].itemType = tmp.itemType;
        slots[b].price  = tmp.price;
        slots[b].variant  = tmp.variant;
        slots[b].power  = tmp.power;
        slots[b].quality = tmp.quality;
        slots[b].requiredLevel = tmp.requiredLevel;
        slots[b].count = tmp.count;
        slots[b].distance   = tmp.distance;
        slots[b].socketCount = tmp.socketCount;
        slots[b].enhanceLevel = tmp.enhanceLevel;
        for (int k = 0; k < 3; k++) {
            slots[b].socketTypes[k] = tmp.socketTypes[k];
            slots[b].socketGrades[k] = tmp.socketGrades[k];
        }
        slots[b].bonusStat = tmp.bonusStat;
        slots[b].bonusValue = tmp.bonusValue;
    }

    void setSlotParams(int a, int b, int c, int d) {
        unitId = a;
        unitX = b;
        unitY = c;
        unitState = d;
    }

    void resetCounters() {
        unitId = -1;
        unitX = 0;
        unitY = 0;
        unitState = 0;
    }

    /**
     * For example, doubled with 2 live effects gives 1 + 1 + 2 = 4.
     */
    void updateBudget() {
        budget = 1;
        if (doubled)
            budget++;
        budget += effectCount;
    }

    /**
     * effectCount must equal the number of active effects, so call this only on an active one.
     */
    void releaseEffect(int i) {
        effects[i].reset();
        effectCount--;
        updateBudget();
    }

    /**
     * Does nothing when the pool is full. Setting k to 100 ends the search at the first inactive
     * effect. A type other than 0 or 1 initialises nothing and leaves effectCount unchanged.
     */
    void spawnEffect(int type, int ownerType, int ownerIdx, int factor) {
        if (effectCount >= maxEffects)
            return;

        int i = 0;

        for (int k = 0; k < maxEffects; k++) {
            if (!effects[k].active) {
                i = k;
                k = 100;
            }
        }

        switch (type) {
        case 0:
            effects[i].setupLinear(type, ownerIdx, spawnX, spawnY, ownerType, 3, 2);
            effects[i].remaining = 10;
            effects[i].halfWidth = 40;
            effects[i].power = factor;
            effectCount++;
            break;
        case 1:
            effects[i].setupLinear(type, ownerIdx, spawnX, spawnY, ownerType, 3, 3);
            effects[i].remaining = 17;
            effects[i].halfWidth = 17;
            effects[i].power = factor;
            effectCount++;
            break;
        }
        updateBudget();
    }

    /**
     * partFlags is reallocated here, so any earlier reference to it stops tracking this object.
     */
    void resetState() {
        attached = false;
        busy = false;
        paused = false;
        finalMode = false;
        done = false;
        partFlags = new byte[19];
        stageIndex = -1;
        attachRows = 0;
        phase = 0;
        gauge = 100;
    }

	/**
	 * Resets only the first size entries of each row in use, to defaultFrames and emptyRow.
	 */
	void copyRows(int size) {
		for (int i = 0; i < attachRows; i++) {
			System.arraycopy(defaultFrames, 0, attachFrame[i], 0, size);
			System.arraycopy(emptyRow, 0, attachX[i], 0, size);
			System.arraycopy(emptyRow, 0, attachY[i], 0, size);
		}
	}

    void allocBuffers() {
        partSprite = new byte[19];
        partX = new byte[19];
        partY = new byte[19];
        partShiftY = new byte[19];
        partShiftX = new byte[19];
        partSrcX = new byte[19];
        partSrcY = new byte[19];
        partSrcW = new byte[19];
        partParent = new byte[19];
        partPivotX = new byte[19];
        partPivotY = new byte[19];
        partFlags = new byte[19];
        attachFrame = new byte[2][19];
        attachX = new byte[2][19];
        attachY = new byte[2][19];
        vals = new int[19];
        matrix = new int[5][4];
    }

	/**
	 * The read order must match the layout of /dat/fs.dat exactly. If any step throws, the
	 * exception is only printed and allocBuffers is skipped, leaving the per-part arrays unset.
	 */
	void loadData() {
		try {
			DataInputStream d = new DataInputStream(getClass().getResourceAsStream("/dat/fs.dat"));
			chunk120 = new byte[120];
			chunk192 = new byte[192];
			chunk104 = new byte[104];
			chunk176 = new byte[176];
			chunk144 = new byte[144];
			chunk152 = new byte[152];
			chunk104b = new byte[104];
			chunk224 = new byte[224];
			chunk456 = new byte[456];
			chunk876 = new byte[876];
			chunk112 = new byte[112];
			unitAVals = new byte[2];
			unitBVals = new byte[4];
			unitCVals = new byte[4];
			unitDVals = new byte[3];
			unitEVals = new byte[2];
			unitFVals = new byte[5];
			bossVals = new byte[9];
			largeVals = new byte[19];
			defaultFrames = new byte[19];
			emptyRow = new byte[19];
			d.readFully(chunk120, 0, chunk120.length);
			d.readFully(chunk192, 0, chunk192.length);
			d.readFully(chunk104, 0, chunk104.length);
			d.readFully(chunk176, 0, chunk176.length);
			d.readFully(chunk144, 0, chunk144.length);
			d.readFully(chunk152, 0, chunk152.length);
			d.readFully(chunk104b, 0, chunk104b.length);
			d.readFully(chunk224, 0, chunk224.length);
			d.readFully(chunk456, 0, chunk456.length);
			d.readFully(chunk876, 0, chunk876.length);
			d.readFully(chunk112, 0, chunk112.length);
			d.readFully(unitAVals, 0, unitAVals.length);
			d.readFully(unitBVals, 0, unitBVals.length);
			d.readFully(unitCVals, 0, unitCVals.length);
			d.readFully(unitDVals, 0, unitDVals.length);
			d.readFully(unitEVals, 0, unitEVals.length);
			d.readFully(unitFVals, 0, unitFVals.length);
			d.readFully(bossVals, 0, bossVals.length);
			d.readFully(largeVals, 0, largeVals.length);
			d.readFully(defaultFrames, 0, defaultFrames.length);
			d.close();
			allocBuffers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Copies len bytes from src at off and returns the next offset
	int copyBytes(byte[] src, byte[] dst, int off, int len) {
		System.arraycopy(src, off, dst, 0, len);
		return off + len;
	}

	int readInts(byte[] src, int[] dst, int off, int len) {
		for (int i = 0; i < len; i++) {
			dst[i] = src[off++];
		}
		return off;
	}

	/**
	 * chunk120 holds 30-byte records, so level must be 0 to 3. Within a record, 12 bytes (four
	 * arrays of 3) come first, then this.level * 9 bytes are skipped before the last 9. Only
	 * this.level 0 or 1 stays inside the record. Example: level 1, this.level 1 reads offsets 30
	 * to 41, then 51 to 59.
	 */
	void loadStage(int level) {
		resetState();
		partCount = 3;
		System.arraycopy(emptyRow, 0, partX, 0, partCount);
		System.arraycopy(emptyRow, 0, partY, 0, partCount);
		System.arraycopy(emptyRow, 0, partShiftY, 0, partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, partCount);
		System.arraycopy(emptyRow, 0, partFlags, 0, partCount);
		int off = copyBytes(chunk120, partSprite, level * 30, partCount);
		off = copyBytes(chunk120, partSrcX, off, partCount);
		off = copyBytes(chunk120, partSrcY, off, partCount);
		// Adds the this.level skip after partSrcW and before partParent.
		off = copyBytes(chunk120, partSrcW, off, partCount) + this.level * 9;
		off = copyBytes(chunk120, partParent, off, partCount);
		off = copyBytes(chunk120, partPivotX, off, partCount);
		copyBytes(chunk120, partPivotY, off, partCount);
	}

	void setupLayout(int mode) {
		resetState();
		stageIndex = 0;
		partCount = 4;
		System.arraycopy(emptyRow, 0, partShiftY, 0, partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, partCount);
		System.arraycopy(emptyRow, 0, partFlags, 0, partCount);
		saveCursor(mode);
		loadRowTable(mode);
	}

    /**
     * The argument is ignored. Only the current spawn point is stored.
     */
    void saveCursor(int s) {
        rowsX = spawnX;
        rowsY = spawnY;
    }

	/**
	 * chunk192 holds 48-byte records, so level must be 0 to 3. Six arrays of 4 parts (24 bytes)
	 * come first, then this.level * 12 bytes are skipped before the last 12. Only this.level 0 or
	 * 1 fits.
	 */
	void loadRowTable(int level) {
		int off = copyBytes(chunk192, partSprite, level * 48, this.partCount);
		off = copyBytes(chunk192, partSrcX, off, this.partCount);
		off = copyBytes(chunk192, partSrcY, off, this.partCount);
		off = copyBytes(chunk192, partSrcW, off, this.partCount);
		off = copyBytes(chunk192, partX, off, this.partCount);
		// Adds the this.level skip after partY and before partParent.
		off = copyBytes(chunk192, partY, off, this.partCount) + this.level * 12;
		off = copyBytes(chunk192, partParent, off, this.partCount);
		off = copyBytes(chunk192, partPivotX, off, this.partCount);
		copyBytes(chunk192, partPivotY, off, this.partCount);
	}

	/**
	 * Each variant record in chunk104 is 26 bytes: 9 arrays of 2 (18), 1 shift byte, 3 attachment
	 * bytes and 4 matrix values. Variants 0 and 1 shift part 1 on x; all others shift it on y.
	 */
	void setupUnitA(int variant) {
		resetState();
		this.partCount = 2;
		this.phase = -1;
		System.arraycopy(emptyRow, 0, partShiftY, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, this.partCount);
		this.attached = true;
		attachRows = 1;
		copyRows(this.partCount);
		readInts(unitAVals, vals, 0, this.partCount);
		stats = new int[1];
		// baseN plus -4 to 4, per randomInt.
		stats[0] = baseN + randomInt(5);
		int off = copyBytes(chunk104, partSprite, 26 * variant, this.partCount);
		off = copyBytes(chunk104, partSrcX, off, this.partCount);
		off = copyBytes(chunk104, partSrcY, off, this.partCount);
		off = copyBytes(chunk104, partSrcW, off, this.partCount);
		off = copyBytes(chunk104, partX, off, this.partCount);
		off = copyBytes(chunk104, partY, off, this.partCount);
		off = copyBytes(chunk104, partParent, off, this.partCount);
		off = copyBytes(chunk104, partPivotX, off, this.partCount);
		off = copyBytes(chunk104, partPivotY, off, this.partCount);
		switch (variant) {
		case 0:
		case 1:
			partShiftX[1] = chunk104[off++];
			break;
		default:
			partShiftY[1] = chunk104[off++];
			break;
		}
		attachFrame[0][1] = chunk104[off++];
		attachX[0][1] = chunk104[off++];
		attachY[0][1] = chunk104[off++];
		readInts(chunk104, matrix[0], off, 4);
		partFlags[1] = 28;
	}

	/**
	 * Each variant record in chunk176 is 44 bytes: 9 arrays of 4 (36), 1 shift byte, 3 attachment
	 * bytes and 4 matrix values.
	 */
	void setupUnitB(int variant) {
		resetState();
		this.partCount = 4;
		this.phase = -1;
		System.arraycopy(emptyRow, 0, partShiftY, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, this.partCount);
		this.attached = true;
		attachRows = 1;
		copyRows(this.partCount);
		readInts(unitBVals, vals, 0, this.partCount);
		stats = new int[1];
		stats[0] = baseN + randomInt(5);
		int off = copyBytes(chunk176, partSprite, 44 * variant, this.partCount);
		off = copyBytes(chunk176, partSrcX, off, this.partCount);
		off = copyBytes(chunk176, partSrcY, off, this.partCount);
		off = copyBytes(chunk176, partSrcW, off, this.partCount);
		off = copyBytes(chunk176, partX, off, this.partCount);
		off = copyBytes(chunk176, partY, off, this.partCount);
		off = copyBytes(chunk176, partParent, off, this.partCount);
		off = copyBytes(chunk176, partPivotX, off, this.partCount);
		off = copyBytes(chunk176, partPivotY, off, this.partCount);
		switch (variant) {
		case 0:
		case 1:
			partShiftX[1] = chunk176[off++];
			break;
		default:
			partShiftY[1] = chunk176[off++];
			break;
		}
		attachFrame[0][1] = chunk176[off++];
		attachX[0][1] = chunk176[off++];
		attachY[0][1] = chunk176[off++];
		readInts(chunk176, matrix[0], off, 4);
		partFlags[1] = 24;
	}

	/**
	 * Reads a plain 36-byte record (9 arrays of 4). No attachment data or stats are set, and
	 * attached stays false from resetState.
	 */
	void setupUnitC(int variant) {
		resetState();
		this.partCount = 4;
		this.phase = -1;
		System.arraycopy(emptyRow, 0, partShiftY, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partFlags, 0, this.partCount);
		int off = copyBytes(chunk144, partSprite, 36 * variant, this.partCount);
		off = copyBytes(chunk144, partSrcX, off, this.partCount);
		off = copyBytes(chunk144, partSrcY, off, this.partCount);
		off = copyBytes(chunk144, partSrcW, off, this.partCount);
		off = copyBytes(chunk144, partX, off, this.partCount);
		off = copyBytes(chunk144, partY, off, this.partCount);
		off = copyBytes(chunk144, partParent, off, this.partCount);
		off = copyBytes(chunk144, partPivotX, off, this.partCount);
		copyBytes(chunk144, partPivotY, off, this.partCount);
	}

	/**
	 * Each variant record in chunk152 is 38 bytes: 9 arrays of 3 (27), 1 shift byte, 6 attachment
	 * bytes and 4 matrix values.
	 */
	void setupUnitD(int variant) {
		resetState();
		this.partCount = 3;
		this.phase = -1;
		System.arraycopy(emptyRow, 0, partShiftY, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, this.partCount);
		this.attached = true;
		attachRows = 1;
		copyRows(this.partCount);
		readInts(unitDVals, vals, 0, this.partCount);
		partFlags[1] = 24;
		stats = new int[1];
		stats[0] = eliteBase + randomInt(5);
		int off = copyBytes(chunk152, partSprite, 38 * variant, this.partCount);
		off = copyBytes(chunk152, partSrcX, off, this.partCount);
		off = copyBytes(chunk152, partSrcY, off, this.partCount);
		off = copyBytes(chunk152, partSrcW, off, this.partCount);
		off = copyBytes(chunk152, partX, off, this.partCount);
		off = copyBytes(chunk152, partY, off, this.partCount);
		off = copyBytes(chunk152, partParent, off, this.partCount);
		off = copyBytes(chunk152, partPivotX, off, this.partCount);
		off = copyBytes(chunk152, partPivotY, off, this.partCount);
		switch (variant) {
		case 0:
		case 1:
			partShiftX[1] = chunk152[off++];
			break;
		default:
			partShiftY[1] = chunk152[off++];
			break;
		}
		attachFrame[0][1] = chunk152[off++];
		attachX[0][1] = chunk152[off++];
		attachY[0][1] = chunk152[off++];
		attachFrame[0][2] = chunk152[off++];
		attachX[0][2] = chunk152[off++];
		attachY[0][2] = chunk152[off++];
		readInts(chunk152, matrix[0], off, 4);
	}

	/**
	 * Same 26-byte layout as setupUnitA, but part 0 takes the shift and attachment here, not part
	 * 1.
	 */
	void setupUnitE(int variant) {
		resetState();
		this.partCount = 2;
		this.phase = -1;
		System.arraycopy(emptyRow, 0, partShiftY, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partFlags, 0, this.partCount);
		this.attached = true;
		attachRows = 1;
		copyRows(this.partCount);
		readInts(unitEVals, vals, 0, this.partCount);
		partFlags[0] = 28;
		stats = new int[1];
		stats[0] = eliteBase + randomInt(5);
		int off = copyBytes(chunk104b, partSprite, 26 * variant, this.partCount);
		off = copyBytes(chunk104b, partSrcX, off, this.partCount);
		off = copyBytes(chunk104b, partSrcY, off, this.partCount);
		off = copyBytes(chunk104b, partSrcW, off, this.partCount);
		off = copyBytes(chunk104b, partX, off, this.partCount);
		off = copyBytes(chunk104b, partY, off, this.partCount);
		off = copyBytes(chunk104b, partParent, off, this.partCount);
		off = copyBytes(chunk104b, partPivotX, off, this.partCount);
		off = copyBytes(chunk104b, partPivotY, off, this.partCount);
		switch (variant) {
		case 0:
		case 1:
			partShiftX[0] = chunk104b[off++];
			break;
		default:
			partShiftY[0] = chunk104b[off++];
			break;
		}
		attachFrame[0][0] = chunk104b[off++];
		attachX[0][0] = chunk104b[off++];
		attachY[0][0] = chunk104b[off++];
		readInts(chunk104b, matrix[0], off, 4);
	}

	/**
	 * Each variant record in chunk224 is 56 bytes: 9 arrays of 5 (45), 1 shift byte, 6 attachment
	 * bytes and 4 matrix values.
	 */
	void setupUnitF(int variant) {
		resetState();
		this.partCount = 5;
		this.phase = -1;
		System.arraycopy(emptyRow, 0, partShiftY, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, this.partCount);
		this.attached = true;
		attachRows = 1;
		copyRows(this.partCount);
		readInts(unitFVals, vals, 0, this.partCount);
		partFlags[1] = 22;
		stats = new int[1];
		stats[0] = eliteBase + randomInt(5);
		int off = copyBytes(chunk224, partSprite, 56 * variant, this.partCount);
		off = copyBytes(chunk224, partSrcX, off, this.partCount);
		off = copyBytes(chunk224, partSrcY, off, this.partCount);
		off = copyBytes(chunk224, partSrcW, off, this.partCount);
		off = copyBytes(chunk224, partX, off, this.partCount);
		off = copyBytes(chunk224, partY, off, this.partCount);
		off = copyBytes(chunk224, partParent, off, this.partCount);
		off = copyBytes(chunk224, partPivotX, off, this.partCount);
		off = copyBytes(chunk224, partPivotY, off, this.partCount);
		switch (variant) {
		case 0:
		case 1:
			partShiftX[1] = chunk224[off++];
			break;
		default:
			partShiftY[1] = chunk224[off++];
			break;
		}
		attachFrame[0][1] = chunk224[off++];
		attachX[0][1] = chunk224[off++];
		attachY[0][1] = chunk224[off++];
		attachFrame[0][2] = chunk224[off++];
		attachX[0][2] = chunk224[off++];
		attachY[0][2] = chunk224[off++];
		readInts(chunk224, matrix[0], off, 4);
		// Five parts are read so that offsets match the 56-byte record. Afterwards only the first
		// four count.
		this.partCount = 4;
	}

	/**
	 * Each variant record in chunk456 is 114 bytes: 9 arrays of 9 parts (81), 4 shift bytes, 7
	 * frames, 14 x/y bytes and two matrix rows of 4 (8). Only variants 0 to 3 read the four shift
	 * bytes, so any other variant leaves every later offset 4 bytes short.
	 */
	void setupBossUnit(int variant) {
		resetState();
		this.partCount = 9;
		this.phase = -1;
		System.arraycopy(emptyRow, 0, partShiftY, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, this.partCount);
		this.attached = true;
		attachRows = 1;
		copyRows(this.partCount);
		readInts(bossVals, vals, 0, this.partCount);
		partFlags[1] = 20;
		partFlags[6] = 21;
		stats = new int[2];
		// tiers[0][0] starts at 0, so the default branch applies until it is changed. For example,
		// eliteBase 50 at tier 2 gives 80 and 100.
		switch (tiers[0][0]) {
		case 2:
			stats[0] = eliteBase * 16 / 10;
			stats[1] = eliteBase * 20 / 10;
			break;
		case 3:
			stats[0] = eliteBase * 18 / 10;
			stats[1] = eliteBase * 22 / 10;
			break;
		default:
			stats[0] = eliteBase * 14 / 10;
			stats[1] = eliteBase * 18 / 10;
			break;
		}
		// Must follow the stats setup. gauge drops from resetState's 100 to 6 for this unit.
		setSlotParams(6, 4, 10, 2);
		gauge = 6;
		int off = copyBytes(chunk456, partSprite, 114 * variant, this.partCount);
		off = copyBytes(chunk456, partSrcX, off, this.partCount);
		off = copyBytes(chunk456, partSrcY, off, this.partCount);
		off = copyBytes(chunk456, partSrcW, off, this.partCount);
		off = copyBytes(chunk456, partX, off, this.partCount);
		off = copyBytes(chunk456, partY, off, this.partCount);
		off = copyBytes(chunk456, partParent, off, this.partCount);
		off = copyBytes(chunk456, partPivotX, off, this.partCount);
		off = copyBytes(chunk456, partPivotY, off, this.partCount);
		int i;
		switch (variant) {
		case 0:
			// The offset is 7 + tier * 5. Tier 2 gives -17. Parts 1 and 2 always share one shift.
			partShiftX[1] = (byte) (-(7 + tiers[0][0] * 5));
			partShiftX[2] = partShiftX[1];
			for (i = 3; i <= 6; i++) {
				partShiftX[i] = chunk456[off++];
			}
			break;
		case 1:
			partShiftX[1] = (byte) (7 + tiers[0][0] * 5);
			partShiftX[2] = partShiftX[1];
			for (i = 3; i <= 6; i++) {
				partShiftX[i] = chunk456[off++];
			}
			break;
		case 2:
			partShiftY[1] = (byte) (-(7 + tiers[0][0] * 5));
			partShiftY[2] = partShiftY[1];
			for (i = 3; i <= 6; i++) {
				partShiftY[i] = chunk456[off++];
			}
			break;
		case 3:
			partShiftY[1] = (byte) (7 + tiers[0][0] * 5);
			partShiftY[2] = partShiftY[1];
			for (i = 3; i <= 6; i++) {
				partShiftY[i] = chunk456[off++];
			}
			break;
		}
		for (i = 0; i <= 2; i++) {
			attachFrame[0][i] = chunk456[off++];
		}
		for (i = 4; i <= 7; i++) {
			attachFrame[0][i] = chunk456[off++];
		}
		for (i = 0; i <= 2; i++) {
			attachX[0][i] = chunk456[off++];
			attachY[0][i] = chunk456[off++];
		}
		for (i = 4; i <= 7; i++) {
			attachX[0][i] = chunk456[off++];
			attachY[0][i] = chunk456[off++];
		}
		off = readInts(chunk456, matrix[0], off, 4);
		readInts(chunk456, matrix[1], off, 4);
		// These overrides must follow the table reads, or the reads would overwrite them. Tiers
		// other than 2 and 3 keep the table values.
		switch (tiers[0][0]) {
		case 2:
			attachFrame[0][6] = 61;
			attachFrame[0][7] = 63;
			attachX[0][6] = (byte) (attachX[0][6] - 3);
			attachY[0][6] = (byte) (attachY[0][6] - 10);
			attachY[0][7] = (byte) (attachY[0][7] - 8);
			break;
		case 3:
			attachFrame[0][6] = 62;
			attachFrame[0][7] = 63;
			attachX[0][6] = (byte) (attachX[0][6] - 9);
			attachY[0][6] = (byte) (attachY[0][6] - 17);
			attachY[0][7] = (byte) (attachY[0][7] - 8);
			break;
		}
	}

	/**
	 * Each variant record in chunk876 is 219 bytes: 9 arrays of 19 parts (171), 7 shift bytes, 6
	 * frames, 12 x/y bytes for row 0, 3 bytes for row 1 and 5 matrix rows of 4 (20). Only variants
	 * 0 to 3 fit the 876-byte table.
	 */
	void setupLargeUnit(int variant) {
		resetState();
		this.partCount = 19;
		this.phase = -1;
		System.arraycopy(emptyRow, 0, partShiftY, 0, this.partCount);
		System.arraycopy(emptyRow, 0, partShiftX, 0, this.partCount);
		this.attached = true;
		attachRows = 2;
		copyRows(this.partCount);
		readInts(largeVals, vals, 0, this.partCount);
		partFlags[1] = 22;
		int i;
		// Sets the odd parts 5, 7, 9 … 17.
		for (i = 5; i < 18; i += 2) {
			partFlags[i] = 24;
		}
		stats = new int[5];
		// eliteBase 50 gives 100 for stats[0] and 35 for each of the other four.
		stats[0] = eliteBase << 1;
		stats[1] = eliteBase * 7 / 10;
		stats[2] = stats[1];
		stats[3] = stats[1];
		stats[4] = stats[1];
		int off = copyBytes(chunk876, partSprite, variant * 219, this.partCount);
		off = copyBytes(chunk876, partSrcX, off, this.partCount);
		off = copyBytes(chunk876, partSrcY, off, this.partCount);
		off = copyBytes(chunk876, partSrcW, off, this.partCount);
		off = copyBytes(chunk876, partX, off, this.partCount);
		off = copyBytes(chunk876, partY, off, this.partCount);
		off = copyBytes(chunk876, partParent, off, this.partCount);
		off = copyBytes(chunk876, partPivotX, off, this.partCount);
		off = copyBytes(chunk876, partPivotY, off, this.partCount);
		switch (variant) {
		case 0:
		case 1:
			partShiftX[1] = chunk876[off++];
			partShiftX[2] = chunk876[off++];
			partShiftX[4] = chunk876[off++];
			partShiftX[5] = chunk876[off++];
			partShiftX[10] = chunk876[off++];
			partShiftX[14] = chunk876[off++];
			partShiftX[18] = chunk876[off++];
			break;
		case 2:
		case 3:
			partShiftY[1] = chunk876[off++];
			partShiftY[2] = chunk876[off++];
			partShiftY[4] = chunk876[off++];
			partShiftY[5] = chunk876[off++];
			partShiftY[10] = chunk876[off++];
			partShiftY[14] = chunk876[off++];
			partShiftY[18] = chunk876[off++];
			break;
		}
		attachFrame[0][1] = chunk876[off++];
		attachFrame[0][2] = chunk876[off++];
		for (i = 6; i < 10; i++) {
			attachFrame[0][i] = chunk876[off++];
		}
		for (i = 1; i < 3; i++) {
			attachX[0][i] = chunk876[off++];
			attachY[0][i] = chunk876[off++];
		}
		for (i = 6; i < 10; i++) {
			attachX[0][i] = chunk876[off++];
			attachY[0][i] = chunk876[off++];
		}
		attachFrame[1][1] = chunk876[off++];
		attachX[1][1] = chunk876[off++];
		attachY[1][1] = chunk876[off++];
		for (i = 0; i < 5; i++) {
			off = readInts(chunk876, matrix[i], off, 4);
		}
		int delta = 0;
		// Parts 10..13 and 14..17 repeat parts 6..9
		for (i = 10; i < 14; i++) {
			int src = i - 4;
			attachFrame[0][i] = attachFrame[0][src];
			attachX[0][i] = attachX[0][src];
			attachY[0][i] = attachY[0][src];
		}
		for (i = 14; i < 18; i++) {
			int src = i - 8;
			attachFrame[0][i] = attachFrame[0][src];
			attachX[0][i] = attachX[0][src];
			attachY[0][i] = attachY[0][src];
		}
		attachFrame[1][2] = attachFrame[1][1];
		attachX[1][2] = attachX[1][1];
		attachY[1][2] = attachY[1][1];
		// All 19 parts are loaded first. The tier then sets the visible count to 10, 14 or 19. Any
		// other tier value keeps 19.
		switch (tiers[1][0]) {
		case 1:
			this.partCount = 4 + 6;
			break;
		case 2:
			this.partCount = 5 + 9;
			break;
		case 3:
			this.partCount = 9 + 10;
			break;
		}
	}

	/**
	 * chunk112 holds exactly one 112-byte record: 18 vals, 1 flag, 3 matrix rows of 4 (12), 4
	 * arrays of 18 parts (72) and 9 attachment bytes. The read order below must follow that
	 * layout.
	 */
	void setupFinalUnit() {
		resetState();
		this.partCount = 9 + 9;
		this.phase = -1;
		this.attached = true;
		attachRows = 1;
		finalMode = true;
		copyRows(this.partCount);
		stats = new int[3];
		// Every branch gives eliteBase * 2.5, truncated. For example, 40 gives 100.
		switch (tiers[2][0]) {
		case 2:
			stats[0] = eliteBase * 25 / 10;
			break;
		case 3:
			stats[0] = eliteBase * 25 / 10;
			break;
		default:
			stats[0] = eliteBase * 25 / 10;
			break;
		}
		stats[1] = stats[0];
		stats[2] = stats[0];
		// Clears parents before any part is loaded. The final record carries no parent, position
		// or pivot data.
		for (int i = 0; i < this.partCount; i++) {
			partParent[i] = -1;
		}
		int off = readInts(chunk112, vals, 0, this.partCount);
		partFlags[0] = chunk112[off++];
		for (int i = 0; i < 3; i++) {
			off = readInts(chunk112, matrix[i], off, 4);
		}
		off = copyBytes(chunk112, partSprite, off, this.partCount);
		off = copyBytes(chunk112, partSrcX, off, this.partCount);
		off = copyBytes(chunk112, partSrcY, off, this.partCount);
		off = copyBytes(chunk112, partSrcW, off, this.partCount);
		for (int i = 0; i < 3; i++) {
			attachFrame[0][i] = chunk112[off++];
		}
		for (int i = 0; i < 3; i++) {
			attachX[0][i] = chunk112[off++];
		}
		for (int i = 0; i < 3; i++) {
			attachY[0][i] = chunk112[off++];
		}
		// Repeat the first three parts across the remaining groups
		int index = 0;
		// base runs 3, 6, 9, 12, 15, so parts 3..17 repeat parts 0..2. Only the first part of each
		// group takes partFlags[0].
		for (int i = 0; i < 5; i++, index++) {
			int base = 3 + index * 3;
			attachFrame[0][base] = attachFrame[0][0];
			attachFrame[0][base + 1] = attachFrame[0][1];
			attachFrame[0][base + 2] = attachFrame[0][2];
			attachX[0][base] = attachX[0][0];
			attachX[0][base + 1] = attachX[0][1];
			attachX[0][base + 2] = attachX[0][2];
			attachY[0][base] = attachY[0][0];
			attachY[0][base + 1] = attachY[0][1];
			attachY[0][base + 2] = attachY[0][2];
			partFlags[base] = partFlags[0];
		}
		// All 18 parts are loaded. The tier then limits the visible count to 12, 15 or 18. Tier 0
		// and any other value keep 18.
		switch (tiers[2][0]) {
		case 1:
			this.partCount = 9 + 3;
			break;
		case 2:
			this.partCount = 9 + 6;
			break;
		case 3:
			this.partCount = 9 + 9;
			break;
		}
	}

}
