import java.util.Random;

class Animation {

	int	baseX,baseY,
		targetX,targetY;
	int maxHp;
	int maxMp;
	int spawnTime;
	//	角色职业
	byte kind;
	//  角色面朝哪个方向
	byte facing;
	// 面朝方向的变换规则
	byte pattern;
	// 根据规则之后，将要面朝哪个方向
	byte nextFacing;
	byte frameRate;
	byte speed;
	byte size;
	byte pace;
	//	角色宽高
	byte width;
	byte height;
	boolean flipped;
	byte current;
	byte lastFrame;
	byte direction;
	byte step;
	byte status;
	int hp;
	int mp;
	int attackRange;
	int elapsed;
	boolean active;
	byte	phase;
	byte	aux;
	int	tick;
	byte	extra;
	byte	groupId;
	byte	timer;
	byte	frameSet[];
	byte	colorsR[];
	byte	colorsG[];
	boolean	looping;
	byte	frameC[];
	byte	frameB[];
	byte	frameA[];
	boolean	special;
	int offsets[];
	int frames[][][];
	int gaugeWidth = 70;
	int gaugeHeight = 70;
	// World position (the foot point)
	int	posX;
	int	posY;
	// Monster being chased, -1 none
	byte	targetIndex;
	// Frames left in the current step and in the current run toward the hero
	byte	moveTimer;
	byte	pauseTimer;
	boolean	moving;
	// Blinks after a hit
	boolean	blinking;
	int	blinkTimer;
	// Damage number shown above the companion: ticks left and value
	int	damageTimer;
	int	damageValue;
	// Ticks left of the heal mark
	int	healTimer;

	public Animation(int kind, int mapOffset, int regionId) {
		this.kind = (byte)kind;
		this.current = -1;
		this.pace = 6;
		this.speed = 6;
		this.size = 13;
		initTables();
	}
	void setupStats(int maxMp, int attackRange, int maxHp) {
		this.attackRange = attackRange;
		// hp and mp both start at 80% of maxHp with integer division: maxHp 25 gives 20 each.
		this.mp = this.hp = maxHp * 8 / 10;
		// elapsed is 60%, 70% or 80% of maxMp by kind; any other kind leaves spawnTime and elapsed
		// unchanged.
		switch (this.kind){
		case 0:
		case 1:
			this.spawnTime = 34;
			this.elapsed = maxMp * 6 / 10;
			break;
		case 2:
			this.spawnTime = 36;
			this.elapsed = maxMp * 7 / 10;
			break;
		case 3:
			this.spawnTime = 40;
			this.elapsed = maxMp * 8 / 10;
			break;
		}
	}
	int randomBelow(int bound) {
		// The remainder's magnitude is below bound, so the result is 0 to bound-1; a bound of 0
		// throws ArithmeticException.
		return Math.abs(new Random().nextInt() % bound);
	}

	/**
	 * 设置面向，并按变换规则决定下一个面向
	 */
	void setFacing(int newDir) {
		this.facing = (byte)newDir;
		// Pattern 2 turns facing 0 or 1 into a random 2 or 3 and keeps other facings. Pattern 4
		// always keeps the facing. Any other pattern leaves nextFacing as it was.
		switch (this.pattern){
		case 2:
			switch (newDir){
			case 0:
			case 1:
				this.nextFacing = (byte)(2 + randomBelow(2));
				return;
			}
			this.nextFacing = this.facing;
			return;
		case 4:
			this.nextFacing = this.facing;
			return;
		}
	}

	/**
	 * 默认不带任何效果
	 */
	void reset() {
		this.groupId = 0;
		this.timer = 0;
		this.looping = false;
		this.special = false;
		this.frameSet = null;
		this.frameA = null;
		this.frameB = null;
		this.frameC = null;
		this.colorsR = null;
		this.colorsG = null;
	}

	/**
	 * Levels other than 2 and 3 leave frameSet null while the colour arrays are still set.
	 */
	void initSimple(int defenseLevel){
		reset();
		this.groupId = 2;
		this.colorsR = new byte[] { 0, 0 };
		this.colorsG = new byte[] { 0, -2 };
		switch (defenseLevel)
		{
		case 2:
			this.frameSet = new byte[] { 0, 1 };
			break;
		case 3:
			this.frameSet = new byte[] { 2, 3 };
			break;
		default:
			break;
		}
		return;
	}

	void initAlt(int defenseLevel)
	{
		reset();
		this.groupId = 1;
		this.colorsR = new byte[] { 0 };
		this.colorsG = new byte[] { 0 };
		switch (defenseLevel)
		{
		case 2:
			this.frameSet = new byte[] { 0 };
			break;
		case 3:
			this.frameSet = new byte[] { 2 };
			break;
		default:
			break;
		}
		return;
	}
	/**
	 * Only frames[2] and frames[3] are filled; 0 and 1 stay null. Kind 3 fills neither and keeps
	 * width and height at 0. The first value is minus the third in index 2 and 0 in index 3, so
	 * the two boxes mirror about the origin.
	 */
	void initTables() {
		this.pattern = 2;
		this.offsets = new int[] { -1, -1, -1, 0, -1 };
		this.frames = new int[4][1][];
		switch (this.kind) {
		case 0:
			this.width = 9;
			this.height = 30;
			this.frames[2][0] = new int[] { -27, -30, 27, 27 };
			this.frames[3][0] = new int[] { 0, -30, 27, 27 };
			break;
		case 1:
			this.width = 11;
			this.height = 30;
			this.frames[2][0] = new int[] { -41, -28, 41, 28 };
			this.frames[3][0] = new int[] { 0, -28, 41, 28 };
			break;
		case 2:
			this.width = 13;
			this.height = 34;
			this.frames[2][0] = new int[] { -39, -42, 39, 57 };
			this.frames[3][0] = new int[] { 0, -42, 39, 57 };
			break;
		}
		return;
	}

	/**
	 * Kind 0 gets fixed tables and no frameA, frameB or frameC. Other kinds allocate them and set
	 * only index 3. A frameMode other than 2 or 3 leaves frameSet and colorsR null.
	 */
	void initDetailed(int frameMode) {
		reset();
		this.special = true;
		switch (this.kind){
		case 0:
			this.looping = false;
			this.groupId = 5;
			this.colorsG = new byte[] { 0, -2, -4, -3, -8 };
			switch (frameMode){
			case 2:
				this.frameSet = new byte[] { 0, 1, 4, 5, 6 };
				this.colorsR = new byte[] { 0, 0, 0, -11, -12 };
				break;
			case 3:
				this.frameSet = new byte[] { 2, 3, 7, 8, 9 };
				this.colorsR = new byte[] { 0, 0, 0, 11, 12 };
				break;
			}
			return;
		default:
			this.looping = true;
			this.groupId = 5;
			// Sized from groupId, so all five entries are 0.
			this.colorsG = new byte[this.groupId];
			// Must come before the writes to index 3 below, or they would hit null arrays.
			allocArrays(this.groupId);
			switch (frameMode){
			case 2:
				this.frameSet = new byte[] { 0, 1, 4, 5, 5 };
				this.colorsR = new byte[] { 0, 0, 0, -3, -3 };
				this.frameC[3] = 0;
				if (this.kind == 1) {
					// These equal the first two values of frames[2] for kind 1, and the lines
					// below equal those for kind 2.
					this.frameB[3] = -41;
					this.frameA[3] = -28;
					break;
				}
				this.frameB[3] = -39;
				this.frameA[3] = -42;
				break;
			case 3:
				this.frameSet = new byte[] { 2, 3, 6, 7, 7 };
				this.colorsR = new byte[] { 0, 0, 0, 3, 3 };
				this.frameC[3] = 1;
				if (this.kind == 1) {
					this.frameB[3] = -9;
					this.frameA[3] = -28;
					break;
				}
				this.frameB[3] = 4;
				this.frameA[3] = -42;
				break;
			}
			return;
		}
	}

	/**
	 * frameC starts at -1 in every slot; frameA and frameB start at 0.
	 */
	void allocArrays(int size) {
		this.frameC = new byte[size];
		this.frameB = new byte[size];
		this.frameA = new byte[size];
		for (int i = 0; i < size; i += 1)
			this.frameC[i] = -1;
		return;
	}
}
