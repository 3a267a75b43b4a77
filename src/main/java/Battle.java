/*
 * Holds the hero's combat, inventory and skill state, and loads per-facing animation poses from
 * one packed resource into shared per-frame buffers. The constructor sets defaults, builds the
 * skill and recipe tables, fills a 51-entry item array and a 10-entry effect pool, then calls
 * loadData. loadData reads every pose table in a fixed order and allocates the frame buffers. Each
 * pose loader calls resetState, sets poseLength, copies one record (record size times facing) into
 * the leg, body and weapon rows, and may add steps, effect layers, sounds, hit boxes and per-hit
 * damage. The special-skill loaders also read the level in column 0 of spSkillLevels, which can
 * shorten poseLength once loading is done.
 */
import java.io.DataInputStream;
import java.util.Random;

class Battle {

    /**
     * Pool of maxEffects Effect objects, allocated once in the constructor; an entry's active flag
     * marks it in use and effectCount counts such entries.
     */
    Effect[] effects;
    /**
     * Item array of 51 Unit entries, where itemType -1 marks a free entry. The free-slot search
     * starts at index 9, and the type search starts at 7 or 9, so the lowest indexes are reached
     * only by direct index.
     */
    Unit[] slots;
    int maxEffects;
    /**
     * Raised by spawnEffect only for types 0 and 1, lowered by releaseEffect, and added into
     * spriteCount.
     */
    int effectCount;
    /**
     * Three entries, each starting at noSlot (-1).
     */
    int[] chaseSlots;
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
    /**
     * Recomputed by updateSpriteCount from the hero, the companion flag and effectCount.
     */
    int spriteCount;
    /**
     * resetState puts this back to -1, and loadWalkPose sets it to 0.
     */
    int stageIndex = -1;
    int cueX;
    int cueY;
    byte currentMode;
    byte selected;
    boolean companionSummoned;
    /**
     * Picks which weapon block of an idle or walk record is read. Only 0 and 1 stay inside a
     * record.
     */
    byte attackMode;
    byte entryWarpId;
    byte facing;
    byte pickedIndex;
    byte kind;
    byte mapGroup;
    byte startLevel;
    byte lastKind;
    byte maxLevel;
    byte levelCap;
    boolean walking;
    boolean locked;
    boolean heroVisible = true;
    byte bonusLevel;
    boolean companionActive;
    byte subCode;
    byte code;
    byte gain;
    int zoneIndex;
    int queued;
    int character;
    int heroLevel;
    int exp;
    int adjustY;
    int jump;
    int velocity;
    int delay;
    int gold;
    int defenseBonus;
    int hp;
    int sp;
    int mp;
    int meleePower;
    int magicPower;
    int defense;
    int critChance;
    int evasion;
    int upkeep;
    int maxHp;
    int maxSp;
    int maxMp;
    /**
     * Replaced by a new array in each attacking pose loader. Its length matches the number of hit
     * boxes that loader reads into hitboxes: 1, 2, 5 or 3.
     */
    int[] hitboxDamage;
    int offsetX;
    int offsetY;
    int nextLevelExp;
    int range;
    int angle;
    int origin;
    byte selectedMode;
    byte startMode;
    byte[] sizes;
    /**
     * Three skills by four columns. Column 0 starts at 0 and the rest at -1. The special-skill
     * loaders switch on column 0 of rows 0, 1 and 2.
     */
    byte[][] spSkillLevels;
    byte[][] mpSkillLevels;
    byte[][] passiveLevels;
    byte[] eventFlags;
    byte[] recipeUnlocked;
    byte[][] recipes;
    /**
     * Row 0 holds six zeros and row 1 a fixed list of six values.
     */
    byte[][] cooldowns;
    int shakeFrame;
    int shakeTime;
    int shakeAmplitude;
    int shakeMode;
    /**
     * resetState sets this to 100, and loadSpSkill1 lowers it to 6.
     */
    byte blowAwayFrame;
    boolean paused;
    boolean finalMode;
    byte[] statusTimers;
    byte[] statusIconX;
    byte[] groupFlags;
    /**
     * Number of frames in the current pose. Some loaders reset it after reading: loadMeleeCombo3
     * to 4, and the skill loaders by level.
     */
    byte poseLength;
    /**
     * resetState leaves this at 0, which idle and walk keep; the attack loaders set it to -1.
     */
    int poseFrame;
    byte hitCount;
    byte yieldCount;

    // Per-part stage data (19-element rows)
    byte[] legFrame;
    byte[] bodyX;
    byte[] bodyY;
    byte[] stepX;
    byte[] stepY;
    byte[] legX;
    byte[] legY;
    byte[] bodyFrame;
    byte[] weaponFrame;
    byte[] weaponX;
    byte[] weaponY;
    /**
     * Set by the loaders that fill effect rows; resetState clears it.
     */
    boolean hasEffectLayer;
    /**
     * Number of effectFrame, effectX and effectY rows that copyRows refills. It is at most 2
     * because those arrays have two rows.
     */
    byte effectLayers;
    byte[][] effectFrame;
    byte[][] effectX;
    byte[][] effectY;
    /**
     * Sound id per frame, 0 where no sound plays. resetState replaces it with a new zeroed array.
     */
    byte[] frameSounds;
    boolean finished;
    boolean blowAwayActive;
    /**
     * Hit-box id per frame, copied from the matching *Hitboxes table (or from spSkill3Pose) with
     * sign extension by readInts.
     */
    int[] frameHitbox;
    /**
     * Up to five boxes of four ints each, filled from the pose records; hitboxDamage[k] goes with
     * hitboxes[k].
     */
    int[][] hitboxes;
    /**
     * Five quest entries, each starting at -1; questGoalMet has the same length.
     */
    byte[] questLog;
    byte[] questGoalMet;
    byte zoom;
    byte[] options;
    /**
     * A field initializer runs before the constructor body, so chaseSlots is filled with -1 here.
     */
    int noSlot = -1;

    // Canvas-side hero state.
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
    int mpRegen;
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
    byte[] idlePoses;
    byte[] walkPoses;
    byte[] magicCombo1Poses;
    byte[] magicCombo2Poses;
    byte[] castPoses;
    byte[] meleeCombo1Poses;
    byte[] meleeCombo2Poses;
    byte[] meleeCombo3Poses;
    byte[] spSkill1Poses;
    byte[] spSkill2Poses;
    byte[] spSkill3Pose;
    byte[] magicCombo1Hitboxes;
    byte[] magicCombo2Hitboxes;
    byte[] unitCVals;
    byte[] meleeCombo1Hitboxes;
    byte[] meleeCombo2Hitboxes;
    byte[] meleeCombo3Hitboxes;
    byte[] spSkill1Hitboxes;
    byte[] spSkill2Hitboxes;
    /**
     * Last 19 bytes read from the data file. copyRows copies them into every effectFrame row as
     * the baseline frame ids.
     */
    byte[] defaultFrames;
    /**
     * Allocated but never read from the stream, so its 19 bytes stay 0. Copying it into a row
     * clears that row.
     */
    byte[] emptyRow;


    /**
     * The constructor order matters. initTables fills the skill tables, the item and effect pools
     * are built, and then the pose data loads last.
     */
    public Battle() {
        startMode = 1;
        startLevel = 1;
        currentMode = 0;
        selectedMode = 0;
        lastKind = 0;
        entryWarpId = -1;
        facing = -1;
        spriteCount = 1;
        blowAwayFrame = 100;
        paused = false;

        // Five quest entries at -1 and five zeroed goal flags.
        questLog = new byte[]{-1, -1, -1, -1, -1};
        questGoalMet = new byte[5];
        eventFlags = new byte[10];
        options = new byte[5];

        // Fills cooldowns, the skill levels, the recipes and sizes. None of these depend on the
        // data file.
        initTables();

        // Each Unit is created once here. swapSlots later moves field values between entries,
        // never the objects themselves.
        slots = new Unit[51];
        for (int i = 0; i < 51; i++) {
            slots[i] = new Unit();
        }

        // All ten Effect objects exist from the start, and spawnEffect reuses inactive ones.
        maxEffects = 10;
        effectCount = 0;
        effects = new Effect[maxEffects];
        for (int i = 0; i < maxEffects; i++) {
            effects[i] = new Effect();
        }

        // noSlot is already -1 here, so all three chase entries start empty.
        chaseSlots = new int[]{noSlot, noSlot, noSlot};
        groupFlags = new byte[]{0, 0, 1};
        statusTimers = new byte[3];
        statusIconX = new byte[3];

        maxLevel = 12;
        levelCap = maxLevel;
        pickedIndex = -1;
        mapGroup = -1;

        // loadData must run before loadIdlePose, which reads idlePoses and emptyRow and writes the
        // buffers that allocBuffers creates.
        loadData();
        // startLevel (1) is passed as the facing, so the first idle pose comes from record 1, at
        // offset 30 in idlePoses.
        loadIdlePose(startLevel);
    }

    /**
     * Returns 0 to i-1 by taking the absolute value of the remainder. For example, nextInt -13
     * with i 5 gives remainder -3 and result 3. A new Random is created on every call.
     */
    int randomBelow(int i) {
        return Math.abs(new Random().nextInt() % i);
    }

    /**
     * Keeps the sign of nextInt, so the result runs from -(i-1) to i-1. For example, -13 % 5 gives
     * -3.
     */
    int randomInt(int i) {
        return new Random().nextInt() % i;
    }

    /**
     * which 0 caps hp and 1 caps mp. Other values are ignored. Only the upper bound is
     * enforced.
     */
    void addCapped(int amount, int which) {
        switch (which) {
        case 0:
            hp += amount;
            if (hp > maxHp) hp = maxHp;
            break;
        case 1:
            mp += amount;
            if (mp > maxMp) mp = maxMp;
            break;
        }
    }


    /**
     * Builds the tables that do not come from the data file.
     */
    void initTables() {
        int i, j;

        // Row 0 holds six zeros and row 1 six fixed values.
        cooldowns = new byte[2][];
        cooldowns[0] = new byte[6];
        cooldowns[1] = new byte[]{0, 15, 30, 6, 20, 10};

        spSkillLevels = new byte[3][4];
        mpSkillLevels = new byte[3][4];
        passiveLevels = new byte[4][4];

        // Sixteen recipes of three bytes each, with recipeUnlocked holding one flag per recipe.
        recipeUnlocked = new byte[16];
        recipes = new byte[16][3];

        // Fill with -1, column 0 set to 0
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 4; j++) {
                spSkillLevels[i][j] = -1;
                mpSkillLevels[i][j] = -1;
            }
            spSkillLevels[i][0] = 0;
            mpSkillLevels[i][0] = 0;
        }

        // For each i from 0 to 4, j takes 0, 5 and 10 with tier 0, 1 and 2, so rows 0 to 14 are
        // filled and row 15 stays all zero. Example: i 2 and j 5 give row 7 = {2, 10, 6}.
        for (i = 0; i < 5; i++) {
            int tier = 0;
            for (j = 0; j < 11; j += 5, tier++) {
                recipes[i + j][0] = (byte) i;
                recipes[i + j][1] = (byte) (5 + tier * 5);
                recipes[i + j][2] = (byte) (3 + tier * 3);
            }
        }

        sizes = new byte[]{5, 10, 14, 4, 8, 12};
    }

    /**
     * Scans indexes 9 to 50 for the first itemType of -1 and returns -1 when none is free. Indexes
     * 0 to 8 are never returned.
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
     * Returns the first index holding this itemType, or -1 if there is none. Types 8 to 13 are
     * also searched at indexes 7 and 8. For example, type 10 at index 7 is found, but type 5 at
     * index 7 is not.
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
     * Lowers the stack count by one and empties the entry once the count reaches 0 or less. For
     * example, a count of 1 drops to 0 and the entry resets.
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
     * Exchanges the listed fields through a temporary Unit, so each Unit object stays at its
     * index. The three socket entries are copied one by one, and any Unit field not named here
     * stays with its index.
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
        for (int i = 0; i < 3; i++) {
            tmp.socketTypes[i] = slots[a].socketTypes[i];
            tmp.socketGrades[i] = slots[a].socketGrades[i];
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
        for (int i = 0; i < 3; i++) {
            slots[a].socketTypes[i] = slots[b].socketTypes[i];
            slots[a].socketGrades[i] = slots[b].socketGrades[i];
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
        for (int i = 0; i < 3; i++) {
            slots[b].socketTypes[i] = tmp.socketTypes[i];
            slots[b].socketGrades[i] = tmp.socketGrades[i];
        }
        slots[b].bonusStat = tmp.bonusStat;
        slots[b].bonusValue = tmp.bonusValue;
    }

    /**
     * Stores a shake request. loadSpSkill1 calls this with frame 6, time 4, amplitude 10 and
     * pattern 2.
     */
    void setShake(int frame, int time, int amplitude, int pattern) {
        shakeFrame = frame;
        shakeTime = time;
        shakeAmplitude = amplitude;
        shakeMode = pattern;
    }

    /**
     * Marks no shake by setting shakeFrame to -1 and clearing time, amplitude and mode.
     */
    void clearShake() {
        shakeFrame = -1;
        shakeTime = 0;
        shakeAmplitude = 0;
        shakeMode = 0;
    }

    /**
     * For example, a summoned companion with 2 live effects gives 1 + 1 + 2 = 4.
     */
    void updateSpriteCount() {
        spriteCount = 1;
        if (companionSummoned)
            spriteCount++;
        spriteCount += effectCount;
    }

    /**
     * The caller must pass the index of an active effect, because effectCount drops by one in
     * every case before spriteCount is recomputed.
     */
    void releaseEffect(int i) {
        effects[i].reset();
        effectCount--;
        updateSpriteCount();
    }

    /**
     * Does nothing when the pool is full. Setting i to 100 ends the search at the first inactive
     * effect. A type other than 0 or 1 initialises nothing and leaves effectCount unchanged.
     */
    void spawnEffect(int type, int speed, int direction, int factor) {
        if (effectCount >= maxEffects)
            return;

        // Stays at 0 if the loop finds no inactive entry, although the count check above normally
        // leaves one free.
        int slot = 0;

        // Scans the entries from index 0 upward and stops at the first inactive one.
        for (int i = 0; i < maxEffects; i++) {
            if (!effects[i].active) {
                slot = i;
                i = 100;
            }
        }

        // Type 0 lives 10 ticks with half-width 40, and type 1 lives 17 ticks with half-width 17.
        // Both start at spawnX and spawnY and take factor as their power.
        switch (type) {
        case 0:
            effects[slot].setupLinear(type, direction, spawnX, spawnY, speed, 3, 2);
            effects[slot].remaining = 10;
            effects[slot].halfWidth = 40;
            effects[slot].power = factor;
            effectCount++;
            break;
        case 1:
            effects[slot].setupLinear(type, direction, spawnX, spawnY, speed, 3, 3);
            effects[slot].remaining = 17;
            effects[slot].halfWidth = 17;
            effects[slot].power = factor;
            effectCount++;
            break;
        }
        // Runs for every call that gets past the capacity check, even when the type matched
        // neither case.
        updateSpriteCount();
    }

    /**
     * frameSounds is reallocated here, so any earlier reference to it stops tracking this object.
     */
    void resetState() {
        // Clears only the pose flags, frameSounds, stageIndex, effectLayers, poseFrame and
        // blowAwayFrame. The other frame buffers keep their contents until a loader overwrites
        // them.
        hasEffectLayer = false;
        walking = false;
        paused = false;
        finalMode = false;
        blowAwayActive = false;
        frameSounds = new byte[19];
        stageIndex = -1;
        effectLayers = 0;
        poseFrame = 0;
        blowAwayFrame = 100;
    }

	/**
	 * For each of the first effectLayers rows, resets the first size entries to the default frame
	 * ids and zeroes their offsets. effectLayers must be set before this is called.
	 */
	void copyRows(int size) {
		for (int i = 0; i < effectLayers; i++) {
			System.arraycopy(defaultFrames, 0, effectFrame[i], 0, size);
			System.arraycopy(emptyRow, 0, effectX[i], 0, size);
			System.arraycopy(emptyRow, 0, effectY[i], 0, size);
		}
	}

    /**
     * Nineteen frames per buffer covers the longest pose, which is loadSpSkill2's. Every loader
     * writes into these arrays rather than allocating its own.
     */
    void allocBuffers() {
        legFrame = new byte[19];
        bodyX = new byte[19];
        bodyY = new byte[19];
        stepX = new byte[19];
        stepY = new byte[19];
        legX = new byte[19];
        legY = new byte[19];
        bodyFrame = new byte[19];
        weaponFrame = new byte[19];
        weaponX = new byte[19];
        weaponY = new byte[19];
        frameSounds = new byte[19];
        effectFrame = new byte[2][19];
        effectX = new byte[2][19];
        effectY = new byte[2][19];
        frameHitbox = new int[19];
        hitboxes = new int[5][4];
    }

	/**
	 * Reads 2727 bytes in a fixed order, and the order of these calls must match the file layout.
	 * If the resource is missing or too short, the exception is printed, allocBuffers does not run
	 * and the frame buffers stay null.
	 */
	void loadData() {
		try {
			DataInputStream d = new DataInputStream(getClass().getResourceAsStream("/dat/fs.dat"));
			// Each pose table holds four facing records: 120 = 4 × 30, 192 = 4 × 48, and so on
			// down to 876 = 4 × 219. The single exception is spSkill3Pose, which holds one record.
			idlePoses = new byte[120];
			walkPoses = new byte[192];
			magicCombo1Poses = new byte[104];
			magicCombo2Poses = new byte[176];
			castPoses = new byte[144];
			meleeCombo1Poses = new byte[152];
			meleeCombo2Poses = new byte[104];
			meleeCombo3Poses = new byte[224];
			spSkill1Poses = new byte[456];
			spSkill2Poses = new byte[876];
			spSkill3Pose = new byte[112];
			magicCombo1Hitboxes = new byte[2];
			magicCombo2Hitboxes = new byte[4];
			unitCVals = new byte[4];
			meleeCombo1Hitboxes = new byte[3];
			meleeCombo2Hitboxes = new byte[2];
			meleeCombo3Hitboxes = new byte[5];
			spSkill1Hitboxes = new byte[9];
			spSkill2Hitboxes = new byte[19];
			defaultFrames = new byte[19];
			emptyRow = new byte[19];
			d.readFully(idlePoses, 0, idlePoses.length);
			d.readFully(walkPoses, 0, walkPoses.length);
			d.readFully(magicCombo1Poses, 0, magicCombo1Poses.length);
			d.readFully(magicCombo2Poses, 0, magicCombo2Poses.length);
			d.readFully(castPoses, 0, castPoses.length);
			d.readFully(meleeCombo1Poses, 0, meleeCombo1Poses.length);
			d.readFully(meleeCombo2Poses, 0, meleeCombo2Poses.length);
			d.readFully(meleeCombo3Poses, 0, meleeCombo3Poses.length);
			d.readFully(spSkill1Poses, 0, spSkill1Poses.length);
			d.readFully(spSkill2Poses, 0, spSkill2Poses.length);
			d.readFully(spSkill3Pose, 0, spSkill3Pose.length);
			d.readFully(magicCombo1Hitboxes, 0, magicCombo1Hitboxes.length);
			d.readFully(magicCombo2Hitboxes, 0, magicCombo2Hitboxes.length);
			d.readFully(unitCVals, 0, unitCVals.length);
			d.readFully(meleeCombo1Hitboxes, 0, meleeCombo1Hitboxes.length);
			d.readFully(meleeCombo2Hitboxes, 0, meleeCombo2Hitboxes.length);
			d.readFully(meleeCombo3Hitboxes, 0, meleeCombo3Hitboxes.length);
			d.readFully(spSkill1Hitboxes, 0, spSkill1Hitboxes.length);
			d.readFully(spSkill2Hitboxes, 0, spSkill2Hitboxes.length);
			d.readFully(defaultFrames, 0, defaultFrames.length);
			d.close();
			// Runs only after every read succeeds, and before any pose is loaded.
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

	/**
	 * Widens each byte to an int with sign extension, so the byte 0xFF becomes -1. It returns the
	 * offset just past the last byte read, which lets calls chain.
	 */
	int readInts(byte[] src, int[] dst, int off, int len) {
		for (int i = 0; i < len; i++) {
			dst[i] = src[off++];
		}
		return off;
	}

	/**
	 * idlePoses holds 30-byte records, so facing must be 0 to 3. Within a record, 12 bytes (four
	 * arrays of 3) come first, then attackMode * 9 bytes are skipped before the last 9. Only
	 * attackMode 0 or 1 stays inside the record. Example: facing 1, attackMode 1 reads offsets 30
	 * to 41, then 51 to 59.
	 */
	void loadIdlePose(int facing) {
		// resetState must come first because it replaces frameSounds. Clearing the old array would
		// not affect the new one.
		resetState();
		poseLength = 3;
		// The idle record carries no body or step offsets, so these rows are zeroed for the three
		// frames.
		System.arraycopy(emptyRow, 0, bodyX, 0, poseLength);
		System.arraycopy(emptyRow, 0, bodyY, 0, poseLength);
		System.arraycopy(emptyRow, 0, stepX, 0, poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, poseLength);
		System.arraycopy(emptyRow, 0, frameSounds, 0, poseLength);
		int off = copyBytes(idlePoses, legFrame, facing * 30, poseLength);
		off = copyBytes(idlePoses, legX, off, poseLength);
		off = copyBytes(idlePoses, legY, off, poseLength);
		// Adds the attackMode skip after bodyFrame and before weaponFrame.
		off = copyBytes(idlePoses, bodyFrame, off, poseLength) + this.attackMode * 9;
		off = copyBytes(idlePoses, weaponFrame, off, poseLength);
		off = copyBytes(idlePoses, weaponX, off, poseLength);
		copyBytes(idlePoses, weaponY, off, poseLength);
	}

	/**
	 * Walk poses have four frames and start the stage counter at 0.
	 */
	void loadWalkPose(int facing) {
		resetState();
		stageIndex = 0;
		poseLength = 4;
		// Walk records supply body offsets but no steps or sounds, so only those rows are cleared.
		System.arraycopy(emptyRow, 0, stepX, 0, poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, poseLength);
		System.arraycopy(emptyRow, 0, frameSounds, 0, poseLength);
		// Records spawnX and spawnY in cueX and cueY as the walk begins.
		saveCuePosition(facing);
		readWalkPose(facing);
	}

    void saveCuePosition(int s) {
        cueX = spawnX;
        cueY = spawnY;
    }

	/**
	 * walkPoses holds 48-byte records, so facing must be 0 to 3. Six arrays of 4 frames (24 bytes)
	 * come first, then attackMode * 12 bytes are skipped before the last 12. Only attackMode 0 or
	 * 1 fits.
	 */
	void readWalkPose(int facing) {
		// Depends on the caller having set poseLength to 4, which is the length the 48-byte record
		// layout assumes.
		int off = copyBytes(walkPoses, legFrame, facing * 48, this.poseLength);
		off = copyBytes(walkPoses, legX, off, this.poseLength);
		off = copyBytes(walkPoses, legY, off, this.poseLength);
		off = copyBytes(walkPoses, bodyFrame, off, this.poseLength);
		off = copyBytes(walkPoses, bodyX, off, this.poseLength);
		// Adds the attackMode skip after bodyY and before weaponFrame.
		off = copyBytes(walkPoses, bodyY, off, this.poseLength) + this.attackMode * 12;
		off = copyBytes(walkPoses, weaponFrame, off, this.poseLength);
		off = copyBytes(walkPoses, weaponX, off, this.poseLength);
		copyBytes(walkPoses, weaponY, off, this.poseLength);
	}

	/**
	 * Each facing's record in magicCombo1Poses is 26 bytes: 9 arrays of 2 (18), 1 step byte, 3 effect
	 * bytes and 4 hit box values. Facings 0 and 1 (up, down) step frame 1 on y; the others step it on x.
	 */
	void loadMagicCombo1(int facing) {
		resetState();
		this.poseLength = 2;
		this.poseFrame = -1;
		System.arraycopy(emptyRow, 0, stepX, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, this.poseLength);
		// effectLayers must be set before copyRows, because copyRows loops over it.
		this.hasEffectLayer = true;
		effectLayers = 1;
		copyRows(this.poseLength);
		readInts(magicCombo1Hitboxes, frameHitbox, 0, this.poseLength);
		hitboxDamage = new int[1];
		// magicPower plus -4 to 4, per randomInt.
		hitboxDamage[0] = magicPower + randomInt(5);
		int off = copyBytes(magicCombo1Poses, legFrame, 26 * facing, this.poseLength);
		off = copyBytes(magicCombo1Poses, legX, off, this.poseLength);
		off = copyBytes(magicCombo1Poses, legY, off, this.poseLength);
		off = copyBytes(magicCombo1Poses, bodyFrame, off, this.poseLength);
		off = copyBytes(magicCombo1Poses, bodyX, off, this.poseLength);
		off = copyBytes(magicCombo1Poses, bodyY, off, this.poseLength);
		off = copyBytes(magicCombo1Poses, weaponFrame, off, this.poseLength);
		off = copyBytes(magicCombo1Poses, weaponX, off, this.poseLength);
		off = copyBytes(magicCombo1Poses, weaponY, off, this.poseLength);
		// Only frame 1 gets a step; frame 0 keeps the zero written just above.
		switch (facing) {
		case 0:
		case 1:
			stepY[1] = magicCombo1Poses[off++];
			break;
		default:
			stepX[1] = magicCombo1Poses[off++];
			break;
		}
		// Only frame 1 of the effect row comes from the record; frame 0 keeps its value from
		// defaultFrames.
		effectFrame[0][1] = magicCombo1Poses[off++];
		effectX[0][1] = magicCombo1Poses[off++];
		effectY[0][1] = magicCombo1Poses[off++];
		readInts(magicCombo1Poses, hitboxes[0], off, 4);
		// frameSounds needs no clearing in this loader because resetState has just replaced it
		// with a zeroed array.
		frameSounds[1] = 28;
	}

	/**
	 * Each facing's record in magicCombo2Poses is 44 bytes: 9 arrays of 4 (36), 1 step byte, 3 effect
	 * bytes and 4 hit box values.
	 */
	void loadMagicCombo2(int facing) {
		resetState();
		this.poseLength = 4;
		this.poseFrame = -1;
		System.arraycopy(emptyRow, 0, stepX, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, this.poseLength);
		this.hasEffectLayer = true;
		effectLayers = 1;
		copyRows(this.poseLength);
		readInts(magicCombo2Hitboxes, frameHitbox, 0, this.poseLength);
		hitboxDamage = new int[1];
		hitboxDamage[0] = magicPower + randomInt(5);
		// Example: facing 2 starts at offset 88, and facing 3 at 132 ends on byte 175, the last
		// byte of the 176-byte table.
		int off = copyBytes(magicCombo2Poses, legFrame, 44 * facing, this.poseLength);
		off = copyBytes(magicCombo2Poses, legX, off, this.poseLength);
		off = copyBytes(magicCombo2Poses, legY, off, this.poseLength);
		off = copyBytes(magicCombo2Poses, bodyFrame, off, this.poseLength);
		off = copyBytes(magicCombo2Poses, bodyX, off, this.poseLength);
		off = copyBytes(magicCombo2Poses, bodyY, off, this.poseLength);
		off = copyBytes(magicCombo2Poses, weaponFrame, off, this.poseLength);
		off = copyBytes(magicCombo2Poses, weaponX, off, this.poseLength);
		off = copyBytes(magicCombo2Poses, weaponY, off, this.poseLength);
		switch (facing) {
		case 0:
		case 1:
			stepY[1] = magicCombo2Poses[off++];
			break;
		default:
			stepX[1] = magicCombo2Poses[off++];
			break;
		}
		effectFrame[0][1] = magicCombo2Poses[off++];
		effectX[0][1] = magicCombo2Poses[off++];
		effectY[0][1] = magicCombo2Poses[off++];
		readInts(magicCombo2Poses, hitboxes[0], off, 4);
		// Frame 1 is the only frame of this pose with a sound.
		frameSounds[1] = 24;
	}

	/**
	 * Reads a plain 36-byte record (9 arrays of 4). No effect layer or hit damage is set, and
	 * hasEffectLayer stays false from resetState.
	 */
	void loadCastPose(int facing) {
		resetState();
		this.poseLength = 4;
		this.poseFrame = -1;
		System.arraycopy(emptyRow, 0, stepX, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, frameSounds, 0, this.poseLength);
		// Example: facing 3 starts at 108 and ends on byte 143, the last byte of the 144-byte
		// table.
		int off = copyBytes(castPoses, legFrame, 36 * facing, this.poseLength);
		off = copyBytes(castPoses, legX, off, this.poseLength);
		off = copyBytes(castPoses, legY, off, this.poseLength);
		off = copyBytes(castPoses, bodyFrame, off, this.poseLength);
		off = copyBytes(castPoses, bodyX, off, this.poseLength);
		off = copyBytes(castPoses, bodyY, off, this.poseLength);
		off = copyBytes(castPoses, weaponFrame, off, this.poseLength);
		off = copyBytes(castPoses, weaponX, off, this.poseLength);
		copyBytes(castPoses, weaponY, off, this.poseLength);
	}

	/**
	 * Each facing's record in meleeCombo1Poses is 38 bytes: 9 arrays of 3 (27), 1 step byte, 6 effect
	 * bytes and 4 hit box values.
	 */
	void loadMeleeCombo1(int facing) {
		resetState();
		this.poseLength = 3;
		this.poseFrame = -1;
		System.arraycopy(emptyRow, 0, stepX, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, this.poseLength);
		this.hasEffectLayer = true;
		effectLayers = 1;
		copyRows(this.poseLength);
		readInts(meleeCombo1Hitboxes, frameHitbox, 0, this.poseLength);
		// frameSounds was just replaced by resetState, so setting one entry leaves the other
		// frames silent.
		frameSounds[1] = 24;
		hitboxDamage = new int[1];
		hitboxDamage[0] = meleePower + randomInt(5);
		// Example: facing 3 starts at 114 and ends on byte 151, the last byte of the 152-byte
		// table.
		int off = copyBytes(meleeCombo1Poses, legFrame, 38 * facing, this.poseLength);
		off = copyBytes(meleeCombo1Poses, legX, off, this.poseLength);
		off = copyBytes(meleeCombo1Poses, legY, off, this.poseLength);
		off = copyBytes(meleeCombo1Poses, bodyFrame, off, this.poseLength);
		off = copyBytes(meleeCombo1Poses, bodyX, off, this.poseLength);
		off = copyBytes(meleeCombo1Poses, bodyY, off, this.poseLength);
		off = copyBytes(meleeCombo1Poses, weaponFrame, off, this.poseLength);
		off = copyBytes(meleeCombo1Poses, weaponX, off, this.poseLength);
		off = copyBytes(meleeCombo1Poses, weaponY, off, this.poseLength);
		switch (facing) {
		case 0:
		case 1:
			stepY[1] = meleeCombo1Poses[off++];
			break;
		default:
			stepX[1] = meleeCombo1Poses[off++];
			break;
		}
		// Effect frames 1 and 2 come from the record. Frame 0 keeps the copyRows defaults.
		effectFrame[0][1] = meleeCombo1Poses[off++];
		effectX[0][1] = meleeCombo1Poses[off++];
		effectY[0][1] = meleeCombo1Poses[off++];
		effectFrame[0][2] = meleeCombo1Poses[off++];
		effectX[0][2] = meleeCombo1Poses[off++];
		effectY[0][2] = meleeCombo1Poses[off++];
		readInts(meleeCombo1Poses, hitboxes[0], off, 4);
	}

	/**
	 * Same 26-byte layout as loadMagicCombo1, but frame 0 takes the step and effect here, not frame
	 * 1.
	 */
	void loadMeleeCombo2(int facing) {
		resetState();
		this.poseLength = 2;
		this.poseFrame = -1;
		System.arraycopy(emptyRow, 0, stepX, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, frameSounds, 0, this.poseLength);
		this.hasEffectLayer = true;
		effectLayers = 1;
		copyRows(this.poseLength);
		readInts(meleeCombo2Hitboxes, frameHitbox, 0, this.poseLength);
		// Unlike the other combos, this pose sounds on frame 0.
		frameSounds[0] = 28;
		hitboxDamage = new int[1];
		hitboxDamage[0] = meleePower + randomInt(5);
		int off = copyBytes(meleeCombo2Poses, legFrame, 26 * facing, this.poseLength);
		off = copyBytes(meleeCombo2Poses, legX, off, this.poseLength);
		off = copyBytes(meleeCombo2Poses, legY, off, this.poseLength);
		off = copyBytes(meleeCombo2Poses, bodyFrame, off, this.poseLength);
		off = copyBytes(meleeCombo2Poses, bodyX, off, this.poseLength);
		off = copyBytes(meleeCombo2Poses, bodyY, off, this.poseLength);
		off = copyBytes(meleeCombo2Poses, weaponFrame, off, this.poseLength);
		off = copyBytes(meleeCombo2Poses, weaponX, off, this.poseLength);
		off = copyBytes(meleeCombo2Poses, weaponY, off, this.poseLength);
		switch (facing) {
		case 0:
		case 1:
			stepY[0] = meleeCombo2Poses[off++];
			break;
		default:
			stepX[0] = meleeCombo2Poses[off++];
			break;
		}
		// Frame 0 carries the effect, while frame 1 keeps the copyRows defaults.
		effectFrame[0][0] = meleeCombo2Poses[off++];
		effectX[0][0] = meleeCombo2Poses[off++];
		effectY[0][0] = meleeCombo2Poses[off++];
		readInts(meleeCombo2Poses, hitboxes[0], off, 4);
	}

	/**
	 * Each facing's record in meleeCombo3Poses is 56 bytes: 9 arrays of 5 (45), 1 step byte, 6 effect
	 * bytes and 4 hit box values.
	 */
	void loadMeleeCombo3(int facing) {
		resetState();
		this.poseLength = 5;
		this.poseFrame = -1;
		System.arraycopy(emptyRow, 0, stepX, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, this.poseLength);
		this.hasEffectLayer = true;
		effectLayers = 1;
		copyRows(this.poseLength);
		readInts(meleeCombo3Hitboxes, frameHitbox, 0, this.poseLength);
		frameSounds[1] = 22;
		hitboxDamage = new int[1];
		hitboxDamage[0] = meleePower + randomInt(5);
		// Example: facing 2 starts at 112, and facing 3 at 168 ends on byte 223, the last byte of
		// the 224-byte table.
		int off = copyBytes(meleeCombo3Poses, legFrame, 56 * facing, this.poseLength);
		off = copyBytes(meleeCombo3Poses, legX, off, this.poseLength);
		off = copyBytes(meleeCombo3Poses, legY, off, this.poseLength);
		off = copyBytes(meleeCombo3Poses, bodyFrame, off, this.poseLength);
		off = copyBytes(meleeCombo3Poses, bodyX, off, this.poseLength);
		off = copyBytes(meleeCombo3Poses, bodyY, off, this.poseLength);
		off = copyBytes(meleeCombo3Poses, weaponFrame, off, this.poseLength);
		off = copyBytes(meleeCombo3Poses, weaponX, off, this.poseLength);
		off = copyBytes(meleeCombo3Poses, weaponY, off, this.poseLength);
		switch (facing) {
		case 0:
		case 1:
			stepY[1] = meleeCombo3Poses[off++];
			break;
		default:
			stepX[1] = meleeCombo3Poses[off++];
			break;
		}
		effectFrame[0][1] = meleeCombo3Poses[off++];
		effectX[0][1] = meleeCombo3Poses[off++];
		effectY[0][1] = meleeCombo3Poses[off++];
		effectFrame[0][2] = meleeCombo3Poses[off++];
		effectX[0][2] = meleeCombo3Poses[off++];
		effectY[0][2] = meleeCombo3Poses[off++];
		readInts(meleeCombo3Poses, hitboxes[0], off, 4);
		// All five frames are filled, but poseLength is then set to 4, so anything that walks
		// poseLength sees only frames 0 to 3.
		this.poseLength = 4;
	}

	/**
	 * Each facing's record in spSkill1Poses is 114 bytes: 9 arrays of 9 frames (81), 4 step bytes, 7
	 * effect frames, 14 x/y bytes and two hit boxes of 4 (8). Only facings 0 to 3 read the four step
	 * bytes, so any other facing leaves every later offset 4 bytes short.
	 */
	void loadSpSkill1(int facing) {
		resetState();
		this.poseLength = 9;
		this.poseFrame = -1;
		System.arraycopy(emptyRow, 0, stepX, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, this.poseLength);
		this.hasEffectLayer = true;
		effectLayers = 1;
		copyRows(this.poseLength);
		readInts(spSkill1Hitboxes, frameHitbox, 0, this.poseLength);
		// Two sounds are set: one on frame 1 and one on frame 6.
		frameSounds[1] = 20;
		frameSounds[6] = 21;
		// Two hit boxes, each with its own damage scaled by the skill level.
		hitboxDamage = new int[2];
		// spSkillLevels[0][0] starts at 0, so the default branch applies until it is changed. For example,
		// meleePower 50 at level 2 gives 80 and 100.
		switch (spSkillLevels[0][0]) {
		case 2:
			hitboxDamage[0] = meleePower * 16 / 10;
			hitboxDamage[1] = meleePower * 20 / 10;
			break;
		case 3:
			hitboxDamage[0] = meleePower * 18 / 10;
			hitboxDamage[1] = meleePower * 22 / 10;
			break;
		default:
			hitboxDamage[0] = meleePower * 14 / 10;
			hitboxDamage[1] = meleePower * 18 / 10;
			break;
		}
		// Must follow the damage setup. blowAwayFrame drops from resetState's 100 to 6 for this pose.
		setShake(6, 4, 10, 2);
		blowAwayFrame = 6;
		int off = copyBytes(spSkill1Poses, legFrame, 114 * facing, this.poseLength);
		off = copyBytes(spSkill1Poses, legX, off, this.poseLength);
		off = copyBytes(spSkill1Poses, legY, off, this.poseLength);
		off = copyBytes(spSkill1Poses, bodyFrame, off, this.poseLength);
		off = copyBytes(spSkill1Poses, bodyX, off, this.poseLength);
		off = copyBytes(spSkill1Poses, bodyY, off, this.poseLength);
		off = copyBytes(spSkill1Poses, weaponFrame, off, this.poseLength);
		off = copyBytes(spSkill1Poses, weaponX, off, this.poseLength);
		off = copyBytes(spSkill1Poses, weaponY, off, this.poseLength);
		int i;
		switch (facing) {
		case 0:
			// Frames 1 and 2 step by 7 plus 5 per skill level, negative for facings 0 and 2. For
			// example, level 2 gives -17 on facing 0, and level 0 gives 7 on facing 1. Frames 3 to
			// 6 come from the record.
			stepY[1] = (byte) (-(7 + spSkillLevels[0][0] * 5));
			stepY[2] = stepY[1];
			for (i = 3; i <= 6; i++) {
				stepY[i] = spSkill1Poses[off++];
			}
			break;
		case 1:
			stepY[1] = (byte) (7 + spSkillLevels[0][0] * 5);
			stepY[2] = stepY[1];
			for (i = 3; i <= 6; i++) {
				stepY[i] = spSkill1Poses[off++];
			}
			break;
		case 2:
			stepX[1] = (byte) (-(7 + spSkillLevels[0][0] * 5));
			stepX[2] = stepX[1];
			for (i = 3; i <= 6; i++) {
				stepX[i] = spSkill1Poses[off++];
			}
			break;
		case 3:
			stepX[1] = (byte) (7 + spSkillLevels[0][0] * 5);
			stepX[2] = stepX[1];
			for (i = 3; i <= 6; i++) {
				stepX[i] = spSkill1Poses[off++];
			}
			break;
		}
		// Effect frames 0 to 2 and 4 to 7 come from the record. Frames 3 and 8 keep the copyRows
		// defaults.
		for (i = 0; i <= 2; i++) {
			effectFrame[0][i] = spSkill1Poses[off++];
		}
		for (i = 4; i <= 7; i++) {
			effectFrame[0][i] = spSkill1Poses[off++];
		}
		for (i = 0; i <= 2; i++) {
			effectX[0][i] = spSkill1Poses[off++];
			effectY[0][i] = spSkill1Poses[off++];
		}
		for (i = 4; i <= 7; i++) {
			effectX[0][i] = spSkill1Poses[off++];
			effectY[0][i] = spSkill1Poses[off++];
		}
		// The first box's end offset feeds the second box's read.
		off = readInts(spSkill1Poses, hitboxes[0], off, 4);
		readInts(spSkill1Poses, hitboxes[1], off, 4);
		// Levels 2 and 3 replace effect frames 6 and 7 with fixed ids and shift their offsets. For
		// example, at level 3 effectX[0][6] drops by 9 and effectY[0][6] by 17. The byte casts
		// wrap on overflow.
		switch (spSkillLevels[0][0]) {
		case 2:
			effectFrame[0][6] = 61;
			effectFrame[0][7] = 63;
			effectX[0][6] = (byte) (effectX[0][6] - 3);
			effectY[0][6] = (byte) (effectY[0][6] - 10);
			effectY[0][7] = (byte) (effectY[0][7] - 8);
			break;
		case 3:
			effectFrame[0][6] = 62;
			effectFrame[0][7] = 63;
			effectX[0][6] = (byte) (effectX[0][6] - 9);
			effectY[0][6] = (byte) (effectY[0][6] - 17);
			effectY[0][7] = (byte) (effectY[0][7] - 8);
			break;
		}
	}

	/**
	 * Each facing's record in spSkill2Poses is 219 bytes: 9 arrays of 19 frames (171), 7 step bytes, 6
	 * effect frames, 12 x/y bytes for layer 0, 3 bytes for layer 1 and 5 hit boxes of 4 (20). Only facings
	 * 0 to 3 fit the 876-byte table.
	 */
	void loadSpSkill2(int facing) {
		resetState();
		this.poseLength = 19;
		this.poseFrame = -1;
		System.arraycopy(emptyRow, 0, stepX, 0, this.poseLength);
		System.arraycopy(emptyRow, 0, stepY, 0, this.poseLength);
		this.hasEffectLayer = true;
		// Two effect layers, so copyRows resets both rows for all 19 frames.
		effectLayers = 2;
		copyRows(this.poseLength);
		readInts(spSkill2Hitboxes, frameHitbox, 0, this.poseLength);
		frameSounds[1] = 22;
		int i;
		// Sets a sound on the odd frames from 5 to 17, seven frames in all.
		for (i = 5; i < 18; i += 2) {
			frameSounds[i] = 24;
		}
		hitboxDamage = new int[5];
		// meleePower 50 gives 100 for hitboxDamage[0] and 35 for each of the other four.
		hitboxDamage[0] = meleePower << 1;
		hitboxDamage[1] = meleePower * 7 / 10;
		hitboxDamage[2] = hitboxDamage[1];
		hitboxDamage[3] = hitboxDamage[1];
		hitboxDamage[4] = hitboxDamage[1];
		// Example: facing 3 starts at 657 and ends on byte 875, the last byte of the 876-byte
		// table.
		int off = copyBytes(spSkill2Poses, legFrame, facing * 219, this.poseLength);
		off = copyBytes(spSkill2Poses, legX, off, this.poseLength);
		off = copyBytes(spSkill2Poses, legY, off, this.poseLength);
		off = copyBytes(spSkill2Poses, bodyFrame, off, this.poseLength);
		off = copyBytes(spSkill2Poses, bodyX, off, this.poseLength);
		off = copyBytes(spSkill2Poses, bodyY, off, this.poseLength);
		off = copyBytes(spSkill2Poses, weaponFrame, off, this.poseLength);
		off = copyBytes(spSkill2Poses, weaponX, off, this.poseLength);
		off = copyBytes(spSkill2Poses, weaponY, off, this.poseLength);
		// Seven step bytes land on frames 1, 2, 4, 5, 10, 14 and 18, on y for facings 0 and 1 and
		// on x for facings 2 and 3.
		switch (facing) {
		case 0:
		case 1:
			stepY[1] = spSkill2Poses[off++];
			stepY[2] = spSkill2Poses[off++];
			stepY[4] = spSkill2Poses[off++];
			stepY[5] = spSkill2Poses[off++];
			stepY[10] = spSkill2Poses[off++];
			stepY[14] = spSkill2Poses[off++];
			stepY[18] = spSkill2Poses[off++];
			break;
		case 2:
		case 3:
			stepX[1] = spSkill2Poses[off++];
			stepX[2] = spSkill2Poses[off++];
			stepX[4] = spSkill2Poses[off++];
			stepX[5] = spSkill2Poses[off++];
			stepX[10] = spSkill2Poses[off++];
			stepX[14] = spSkill2Poses[off++];
			stepX[18] = spSkill2Poses[off++];
			break;
		}
		// Layer 0 reads frames 1, 2 and 6 to 9. Frames 10 to 17 are copied from 6 to 9 further
		// down, after the hit boxes.
		effectFrame[0][1] = spSkill2Poses[off++];
		effectFrame[0][2] = spSkill2Poses[off++];
		for (i = 6; i < 10; i++) {
			effectFrame[0][i] = spSkill2Poses[off++];
		}
		for (i = 1; i < 3; i++) {
			effectX[0][i] = spSkill2Poses[off++];
			effectY[0][i] = spSkill2Poses[off++];
		}
		for (i = 6; i < 10; i++) {
			effectX[0][i] = spSkill2Poses[off++];
			effectY[0][i] = spSkill2Poses[off++];
		}
		// Layer 1 takes only frame 1 from the record, and frame 2 copies it further down.
		effectFrame[1][1] = spSkill2Poses[off++];
		effectX[1][1] = spSkill2Poses[off++];
		effectY[1][1] = spSkill2Poses[off++];
		// Five boxes read back to back, one for each hitboxDamage entry.
		for (i = 0; i < 5; i++) {
			off = readInts(spSkill2Poses, hitboxes[i], off, 4);
		}
		// Parts 10..13 and 14..17 repeat parts 6..9
		for (i = 10; i < 14; i++) {
			int src = i - 4;
			effectFrame[0][i] = effectFrame[0][src];
			effectX[0][i] = effectX[0][src];
			effectY[0][i] = effectY[0][src];
		}
		for (i = 14; i < 18; i++) {
			int src = i - 8;
			effectFrame[0][i] = effectFrame[0][src];
			effectX[0][i] = effectX[0][src];
			effectY[0][i] = effectY[0][src];
		}
		effectFrame[1][2] = effectFrame[1][1];
		effectX[1][2] = effectX[1][1];
		effectY[1][2] = effectY[1][1];
		// Skill level 1 cuts the pose to 10 frames, level 2 to 14 and level 3 to 19. Level 0 keeps
		// the 19 frames set above.
		switch (spSkillLevels[1][0]) {
		case 1:
			this.poseLength = 4 + 6;
			break;
		case 2:
			this.poseLength = 5 + 9;
			break;
		case 3:
			this.poseLength = 9 + 10;
			break;
		}
	}

	/**
	 * spSkill3Pose holds exactly one 112-byte record: 18 frame hit box ids, 1 sound, 3 hit boxes of
	 * 4 (12), 4 arrays of 18 parts (72) and 9 attachment bytes. The read order below must follow
	 * that layout.
	 */
	void loadSpSkill3() {
		resetState();
		// Eighteen frames are read. Level 1 and level 2 shorten the pose further down.
		this.poseLength = 9 + 9;
		this.poseFrame = -1;
		this.hasEffectLayer = true;
		effectLayers = 1;
		// finalMode is set only by this loader; resetState clears it for every other pose.
		finalMode = true;
		copyRows(this.poseLength);
		hitboxDamage = new int[3];
		// Every branch gives meleePower * 2.5, truncated. For example, 40 gives 100.
		switch (spSkillLevels[2][0]) {
		case 2:
			hitboxDamage[0] = meleePower * 25 / 10;
			break;
		case 3:
			hitboxDamage[0] = meleePower * 25 / 10;
			break;
		default:
			hitboxDamage[0] = meleePower * 25 / 10;
			break;
		}
		hitboxDamage[1] = hitboxDamage[0];
		hitboxDamage[2] = hitboxDamage[0];
		// The weapon layer is hidden on every frame. Only leg, body-frame and weapon-frame rows
		// are written for this pose, so bodyX, bodyY, stepX, stepY, weaponX and weaponY keep
		// whatever the previous pose left.
		for (int i = 0; i < this.poseLength; i++) {
			weaponFrame[i] = -1;
		}
		// Offsets trace the record: frame hit boxes at 0 to 17, the sound at 18, hit boxes at 19
		// to 30, then legFrame, legX, legY and bodyFrame at 31, 49, 67 and 85, with the nine
		// effect bytes at 103 to 111.
		int off = readInts(spSkill3Pose, frameHitbox, 0, this.poseLength);
		frameSounds[0] = spSkill3Pose[off++];
		for (int i = 0; i < 3; i++) {
			off = readInts(spSkill3Pose, hitboxes[i], off, 4);
		}
		off = copyBytes(spSkill3Pose, legFrame, off, this.poseLength);
		off = copyBytes(spSkill3Pose, legX, off, this.poseLength);
		off = copyBytes(spSkill3Pose, legY, off, this.poseLength);
		off = copyBytes(spSkill3Pose, bodyFrame, off, this.poseLength);
		// Only parts 0 to 2 are read; the loop below copies them to parts 3 to 17.
		for (int i = 0; i < 3; i++) {
			effectFrame[0][i] = spSkill3Pose[off++];
		}
		for (int i = 0; i < 3; i++) {
			effectX[0][i] = spSkill3Pose[off++];
		}
		for (int i = 0; i < 3; i++) {
			effectY[0][i] = spSkill3Pose[off++];
		}
		// Repeat the first three parts across the remaining groups
		int index = 0;
		// base runs 3, 6, 9, 12, 15, so parts 3..17 repeat parts 0..2. Only the first part of each
		// group takes frameSounds[0].
		for (int i = 0; i < 5; i++, index++) {
			int base = 3 + index * 3;
			effectFrame[0][base] = effectFrame[0][0];
			effectFrame[0][base + 1] = effectFrame[0][1];
			effectFrame[0][base + 2] = effectFrame[0][2];
			effectX[0][base] = effectX[0][0];
			effectX[0][base + 1] = effectX[0][1];
			effectX[0][base + 2] = effectX[0][2];
			effectY[0][base] = effectY[0][0];
			effectY[0][base + 1] = effectY[0][1];
			effectY[0][base + 2] = effectY[0][2];
			frameSounds[base] = frameSounds[0];
		}
		// Skill level 1 keeps 12 frames, level 2 keeps 15 and level 3 keeps 18. Level 0 leaves
		// poseLength at 18.
		switch (spSkillLevels[2][0]) {
		case 1:
			this.poseLength = 9 + 3;
			break;
		case 2:
			this.poseLength = 9 + 6;
			break;
		case 3:
			this.poseLength = 9 + 9;
			break;
		}
	}

}
