	class Unit {

		boolean	moved;

		byte			offsetX;
		byte			offsetY;
		byte		areaX;
		byte		areaY;

		byte	state;

		int		distance;

		byte		areaType;
		byte		mode;
		byte		itemIndex;
		int		maxSteps;
		int		steps;
		int		pathNode;
		int		exitNode;
		byte[]	items;
		int[]		itemRanges;
		int		regionX;
		int		regionY;
		int		regionIndex;
		byte		resource;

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

			this.itemIndex = (byte)0;

			this.maxSteps = 100;

			this.items = null;
			this.itemRanges = null;
			this.items = new byte[3];
			this.items[0] = (byte)-1;
			this.items[1] = (byte)-1;
			this.items[2] = (byte)-1;
			this.itemRanges = new int[3];
			this.itemRanges[0] = -1;
			this.itemRanges[1] = -1;
			this.itemRanges[2] = -1;

			this.resource = 4;

			System.gc();
		}
	}
