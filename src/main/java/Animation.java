import java.util.Random;

class Animation {

	int	screenX,screenY,
		targetX,targetY;
	int maxHp;
	int maxMp;
	int headHeight;
	//	角色职业
	byte kind;
	//  角色面朝哪个方向
	byte facing;
	// 面朝方向的变换规则
	byte pattern;
	// 根据规则之后，将要面朝哪个方向
	byte spriteFacing;
	byte frameRate;
	byte speed;
	byte runSpeed;
	byte walkSpeed;
	//	角色宽高
	byte halfWidth;
	byte height;
	boolean flipped;
	byte frameIndex;
	byte lastFrame;
	byte direction;
	byte step;
	byte status;
	int hp;
	int fullHp;
	int defense;
	int attackPower;
	boolean active;
	byte	phase;
	byte	aux;
	int	tick;
	byte	extra;
	byte	frameCount;
	byte	timer;
	byte	frameImages[];
	byte	frameOffsetX[];
	byte	frameOffsetY[];
	boolean	hasOverlay;
	byte	overlayFrames[];
	byte	overlayOffsetX[];
	byte	overlayOffsetY[];
	boolean	attacking;
	int attackBoxIndex[];
	int attackBoxes[][][];
	int followRangeX = 70;
	int followRangeY = 70;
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

	public Animation(int kind, int screenWidth, int screenHeight) {
		this.kind = (byte)kind;
		this.frameIndex = -1;
		this.walkSpeed = 6;
		this.speed = 6;
		this.runSpeed = 13;
		initTables();
	}
	void setupStats(int attack, int defense, int maxHp) {
		this.defense = defense;
		// hp and fullHp both start at 80% of maxHp with integer division: maxHp 25 gives 20 each.
		this.fullHp = this.hp = maxHp * 8 / 10;
		// attackPower is 60%, 70% or 80% of attack by kind; any other kind leaves headHeight and
		// attackPower unchanged.
		switch (this.kind){
		case 0:
		case 1:
			this.headHeight = 34;
			this.attackPower = attack * 6 / 10;
			break;
		case 2:
			this.headHeight = 36;
			this.attackPower = attack * 7 / 10;
			break;
		case 3:
			this.headHeight = 40;
			this.attackPower = attack * 8 / 10;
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
		// always keeps the facing. Any other pattern leaves spriteFacing as it was.
		switch (this.pattern){
		case 2:
			switch (newDir){
			case 0:
			case 1:
				this.spriteFacing = (byte)(2 + randomBelow(2));
				return;
			}
			this.spriteFacing = this.facing;
			return;
		case 4:
			this.spriteFacing = this.facing;
			return;
		}
	}

	/**
	 * 默认不带任何效果
	 */
	void reset() {
		this.frameCount = 0;
		this.timer = 0;
		this.hasOverlay = false;
		this.attacking = false;
		this.frameImages = null;
		this.overlayOffsetY = null;
		this.overlayOffsetX = null;
		this.overlayFrames = null;
		this.frameOffsetX = null;
		this.frameOffsetY = null;
	}

	/**
	 * Facings other than 2 and 3 leave frameImages null while the offset arrays are still set.
	 */
	void setWalkFrames(int facingDir){
		reset();
		this.frameCount = 2;
		this.frameOffsetX = new byte[] { 0, 0 };
		this.frameOffsetY = new byte[] { 0, -2 };
		switch (facingDir)
		{
		case 2:
			this.frameImages = new byte[] { 0, 1 };
			break;
		case 3:
			this.frameImages = new byte[] { 2, 3 };
			break;
		default:
			break;
		}
		return;
	}

	void setIdleFrames(int facingDir)
	{
		reset();
		this.frameCount = 1;
		this.frameOffsetX = new byte[] { 0 };
		this.frameOffsetY = new byte[] { 0 };
		switch (facingDir)
		{
		case 2:
			this.frameImages = new byte[] { 0 };
			break;
		case 3:
			this.frameImages = new byte[] { 2 };
			break;
		default:
			break;
		}
		return;
	}
	/**
	 * Only attackBoxes[2] and attackBoxes[3] are filled; 0 and 1 stay null. Kind 3 fills neither and keeps
	 * halfWidth and height at 0. The first value is minus the third in index 2 and 0 in index 3, so
	 * the two boxes mirror about the origin.
	 */
	void initTables() {
		this.pattern = 2;
		this.attackBoxIndex = new int[] { -1, -1, -1, 0, -1 };
		this.attackBoxes = new int[4][1][];
		switch (this.kind) {
		case 0:
			this.halfWidth = 9;
			this.height = 30;
			this.attackBoxes[2][0] = new int[] { -27, -30, 27, 27 };
			this.attackBoxes[3][0] = new int[] { 0, -30, 27, 27 };
			break;
		case 1:
			this.halfWidth = 11;
			this.height = 30;
			this.attackBoxes[2][0] = new int[] { -41, -28, 41, 28 };
			this.attackBoxes[3][0] = new int[] { 0, -28, 41, 28 };
			break;
		case 2:
			this.halfWidth = 13;
			this.height = 34;
			this.attackBoxes[2][0] = new int[] { -39, -42, 39, 57 };
			this.attackBoxes[3][0] = new int[] { 0, -42, 39, 57 };
			break;
		}
		return;
	}

	/**
	 * Kind 0 gets fixed tables and no overlayOffsetY, overlayOffsetX or overlayFrames. Other kinds
	 * allocate them and set only index 3. A facingDir other than 2 or 3 leaves frameImages and
	 * frameOffsetX null.
	 */
	void setAttackFrames(int facingDir) {
		reset();
		this.attacking = true;
		switch (this.kind){
		case 0:
			this.hasOverlay = false;
			this.frameCount = 5;
			this.frameOffsetY = new byte[] { 0, -2, -4, -3, -8 };
			switch (facingDir){
			case 2:
				this.frameImages = new byte[] { 0, 1, 4, 5, 6 };
				this.frameOffsetX = new byte[] { 0, 0, 0, -11, -12 };
				break;
			case 3:
				this.frameImages = new byte[] { 2, 3, 7, 8, 9 };
				this.frameOffsetX = new byte[] { 0, 0, 0, 11, 12 };
				break;
			}
			return;
		default:
			this.hasOverlay = true;
			this.frameCount = 5;
			// Sized from frameCount, so all five entries are 0.
			this.frameOffsetY = new byte[this.frameCount];
			// Must come before the writes to index 3 below, or they would hit null arrays.
			allocOverlayArrays(this.frameCount);
			switch (facingDir){
			case 2:
				this.frameImages = new byte[] { 0, 1, 4, 5, 5 };
				this.frameOffsetX = new byte[] { 0, 0, 0, -3, -3 };
				this.overlayFrames[3] = 0;
				if (this.kind == 1) {
					// These equal the first two values of attackBoxes[2] for kind 1, and the lines
					// below equal those for kind 2.
					this.overlayOffsetX[3] = -41;
					this.overlayOffsetY[3] = -28;
					break;
				}
				this.overlayOffsetX[3] = -39;
				this.overlayOffsetY[3] = -42;
				break;
			case 3:
				this.frameImages = new byte[] { 2, 3, 6, 7, 7 };
				this.frameOffsetX = new byte[] { 0, 0, 0, 3, 3 };
				this.overlayFrames[3] = 1;
				if (this.kind == 1) {
					this.overlayOffsetX[3] = -9;
					this.overlayOffsetY[3] = -28;
					break;
				}
				this.overlayOffsetX[3] = 4;
				this.overlayOffsetY[3] = -42;
				break;
			}
			return;
		}
	}

	/**
	 * overlayFrames starts at -1 in every slot; overlayOffsetY and overlayOffsetX start at 0.
	 */
	void allocOverlayArrays(int size) {
		this.overlayFrames = new byte[size];
		this.overlayOffsetX = new byte[size];
		this.overlayOffsetY = new byte[size];
		for (int i = 0; i < size; i += 1)
			this.overlayFrames[i] = -1;
		return;
	}
}
