/**
 * Holds one moving effect whose position changes on each advance call. setupLinear moves it along
 * one of eight directions by speed and takes one step at once. setupVelocity scales the velocity
 * components by speed per thousand and leaves it in place until the first advance. Both setups
 * mark it active and set frame to -1, and reset makes it inactive with kind -1.
 */
class Effect {

	/**当前粒子是否已被激活*/
	boolean	active;
	int	velocityY;
	int	velocityX;
	int	originX;
	int	originY;
	// 当前坐标
	int	x;
	int	y;
	int	moveX;
	int	moveY;
	int	radiusDiff;
	int	relX;
	int	rate;
	byte	kind;
	int	angle;
	byte	layer;
	byte	image;
	/**
	 * 运动方式：0为按方向直线移动，其余按速度分量移动
	 */
	byte	motionType;
	byte	direction;
	// 每次刷新移动的距离
	byte	speed;
	byte	frameCount;
	byte	owner;
	byte	frame;
	byte	frames[] = new byte[2];
	// Damage
	int	power;
	// Steps left before a hero effect is released
	int	remaining;
	// Of the hit box
	int	halfWidth;
	int	halfHeight;
	// Screen position, x and y less the camera
	int	screenX;
	int	screenY;
	// A hero effect hits only while timer is 0
	int	timer;
	// Non-zero draws the flipped frames
	int	flipped;
	public Effect() {
		reset();
	}
	void reset(){
		this.active = false;
		this.kind = -1;
	}

	void setupLinear(int image, int direction, int x, int y, int speed,
						int frameCount, int owner) {
		this.motionType = 0;
		this.active = true;
		this.image = (byte)image;
		this.direction = (byte)direction;
		this.x = x;
		this.y = y;
		this.speed = (byte)speed;
		this.frameCount = (byte)frameCount;
		this.owner = (byte)owner;
		this.frame = -1;
		advance();
	}

	void setupVelocity(int velocityY, int velocityX, int x, int y,
						int speed, int owner) {
		this.motionType = 1;
		this.active = true;
		this.velocityY = velocityY;
		this.velocityX = velocityX;
		this.x = x;
		this.y = y;
		this.speed = (byte)speed;
		this.owner = (byte)owner;
		this.frame = -1;
	}

	void advance(){
		if (this.motionType == 0) {
			// Directions 0 and 1 change only y, 2 and 3 only x, and 4 to 7 both by speed; any
			// other value leaves the position unchanged.
			switch (this.direction){
			case 0:
				this.y -= this.speed;
				break;
			case 1:
				this.y += this.speed;
				break;
			case 2:
				this.x -= this.speed;
				break;
			case 3:
				this.x += this.speed;
				break;
			case 4:
				this.x -= this.speed;
				this.y -= this.speed;
				break;
			case 5:
				this.x += this.speed;
				this.y -= this.speed;
				break;
			case 6:
				this.x -= this.speed;
				this.y += this.speed;
				break;
			case 7:
				this.x += this.speed;
				this.y += this.speed;
				break;
			}
		} else {
			// 速度分量以千分比计算
			this.y = this.velocityY * this.speed / 1000 + this.y;
			this.x = this.velocityX * this.speed / 1000 + this.x;
		}
	}
}
