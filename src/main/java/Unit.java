	class Unit {

		// A ground drop is in use
		boolean	moved;

		// Bonus stat 0..4 (-1 none) and its value
		byte			offsetX;
		byte			offsetY;
		// Item type, -1 = empty slot
		byte		areaX;
		// Enhance level, shown as "+n" when above 0
		byte		areaY;

		// Stack count
		byte	state;

		// Swapped with the slot but not saved
		int		distance;

		// Ground drop: index into battleData for the icon's lift
		byte		areaType;
		// Quality tier 0..2 (stat multiplier 10/12/14)
		byte		mode;
		// Required level
		byte		itemIndex;
		// Price (shops sell at a fifth of it)
		int		maxSteps;
		// Power: attack or defence, or the amount a potion restores, or a coin drop's amount
		int		steps;
		// Ground drop: screen position
		int		pathNode;
		int		exitNode;
		// Socket gem types (-1 empty) and their grades
		byte[]	items;
		int[]		itemRanges;
		// Ground drop: world position
		int		regionX;
		int		regionY;
		// Socket count 0..3
		int		regionIndex;
		// Sub-id: second argument of getItemText/drawItemIcon
		byte		resource;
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
		 * slots, item ranges, offsetX and areaX all start at -1.
		 */
		void reset()
		{
			this.offsetY = 0;
			this.offsetX = -1;

			this.state = 0;
			this.areaY = 0;
			this.areaX = -1;
			this.mode = 0;

			this.distance = 0;

			this.regionIndex = 0;
			this.steps = 0;

			this.moved = false;

			this.itemIndex = 0;

			this.maxSteps = 100;

			this.items = null;
			this.itemRanges = null;
			this.items = new byte[3];
			this.items[0] = -1;
			this.items[1] = -1;
			this.items[2] = -1;
			this.itemRanges = new int[3];
			this.itemRanges[0] = -1;
			this.itemRanges[1] = -1;
			this.itemRanges[2] = -1;

			this.resource = 4;

			System.gc();
		}
	}
