	class Unit {

		// A ground drop is in use
		boolean	active;

		// Bonus stat 0..4 (-1 none) and its value
		byte			bonusStat;
		byte			bonusValue;
		// Item type, -1 = empty slot
		byte		itemType;
		// Enhance level, shown as "+n" when above 0
		byte		enhanceLevel;

		byte	count;

		// Swapped with the slot but not saved
		int		distance;

		// Ground drop: index into iconLift, the icon's lift table
		byte		liftStep;
		// Quality tier 0..2 (stat multiplier 10/12/14)
		byte		quality;
		byte		requiredLevel;
		// Shops buy back at a fifth of the price
		int		price;
		// Power: attack or defence, or the amount a potion restores, or a coin drop's amount
		int		power;
		// Ground drop: screen position
		int		screenX;
		int		screenY;
		// Socket gem types (-1 empty) and their grades
		byte[]	socketTypes;
		int[]		socketGrades;
		// Ground drop: world position
		int		posX;
		int		posY;
		// 0..3
		int		socketCount;
		// Variant within the item type (a gem's grade): second argument of getItemText/drawItemIcon
		byte		variant;
		// Ground drop: ticks left before it vanishes, ticks before it can be picked up
		int		lifetime;
		int		pickupDelay;
		// Ground drop: set from the dropping monster, read by nothing
		int		depth;

		public Unit()
		{
			this.reset();

		}

		/**
		 * Replaces the item arrays instead of clearing them, then asks for a collection. The item
		 * socket types, socket grades, bonusStat and itemType all start at -1.
		 */
		void reset()
		{
			this.bonusValue = 0;
			this.bonusStat = -1;

			this.count = 0;
			this.enhanceLevel = 0;
			this.itemType = -1;
			this.quality = 0;

			this.distance = 0;

			this.socketCount = 0;
			this.power = 0;

			this.active = false;

			this.requiredLevel = 0;

			this.price = 100;

			this.socketTypes = null;
			this.socketGrades = null;
			this.socketTypes = new byte[3];
			this.socketTypes[0] = -1;
			this.socketTypes[1] = -1;
			this.socketTypes[2] = -1;
			this.socketGrades = new int[3];
			this.socketGrades[0] = -1;
			this.socketGrades[1] = -1;
			this.socketGrades[2] = -1;

			this.variant = 4;

			System.gc();
		}
	}
