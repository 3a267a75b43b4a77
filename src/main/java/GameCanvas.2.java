import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
	public static Shamun midlet;
	Thread gameThread;
	Random random;
	Battle gameState;
	SoundPlayer engine;
	static final short KEY_BACK = -10;
	int pauseDelay;
	int screenWidth;
	int screenHeight;
	int halfWidth;
	int halfHeight;
	int panelX;
	int panelY;
	int arrowOffset;
	int counter5;
	int loadingTick;
	int subStep;
	int nextState2;
	static final byte ANIM_DELAY3 = 120;
	byte[][] layerData;
	short[][] frameTable;
	byte[][] flagTable;
	boolean hasKeyInput;
	int keyCode;
	Image[] iconImages2;
	String[] menuLabels2;
	byte cursor2;
	byte cursorDelay;
	int itemWidth;
	int itemHeight;
	int phase;
	int phaseTick;
	int clearData;
	int depth;
	int actionTimer;
	int startY;
	int[] slotY2;
	int[] targetY;
	int tick;
	Image headerImage;
	int cursorFrames;
	Image marker;
	Image[] logoImages;
	int menuSelection2;
	int pieceCount;
	int[] pieceFrame;
	int[] pieceType;
	int[] pieceX;
	int[] pieceY;
	int spawnChance;
	int shiftX;
	int activeButton;
	Image[] pageImages;
	byte direction;
	int listStartY;
	int itemCount;
	int keyCommand;
	boolean animating2;
	int loadStep;
	Image[] tipImages;
	String[] dialogText;
	String[][] optionText;
	byte[] saveFlags;
	byte menuMode;
	LevelState[] actors;
	Image[] spriteImages;
	String[] note;
	byte cursor3;
	Image frameImage;
	Image panelImage;
	Image backImage;
	String messageText;
	byte blinkState;
	boolean waitingInput;
	String[] lineTexts;
	Image[] faceImages;
	byte[] itemFlags;
	byte[] questFlags;
	String titleText;
	int lineHeight;
	int lineGap;
	public boolean paused;
	Image[] coinImages;
	byte[] cacheBytes;
	byte effectStep;
	byte effectFrame;
	int[][] hitBoxes;
	int hitCount;
	int[][] spawnPoints;
	int highlightFlag;
	Image[] bannerImages;
	String[] dialogLines;
	boolean showDialog;
	int choiceIndex;
	short[] dirDeltaY;

	int randomSigned(int n)
	{
		// The result lies in -(n-1)..n-1, because nextInt() can be negative and % keeps the
		// dividend's sign. n must not be zero.
		return random.nextInt()%n;
	}

	// Frame pacing depends on the current game state.
	public void run()
	{
		while(true)
		{
			try
			{
				// In states 10 and 20, speedMode 2 fixes the frame time at 125 ms. States 16 and
				// 19 use 200 ms, and all other states use pauseDelay.
				switch(nextState2)
				{
					case 10:
                    case 20:
					if(gameState.speedMode==2) Thread.sleep(125);
					else Thread.sleep(pauseDelay);
					break;
                    case 16:
                    case 19:
					Thread.sleep(200);
					break;
					default:
					Thread.sleep(pauseDelay);
				}
				Thread.yield();
				repaint(0,0,screenWidth,screenHeight);
			}
			catch(Exception e)
			{
				// The catch is inside the loop, so an exception, including an interrupt during
				// sleep, skips one frame and the thread keeps running.
				e.printStackTrace();
			}
		}
	}

	public void keyPressed(int keyCode)
	{
		// While paused, only the soft keys act. -6 releases game data, resets the session and
		// shows the menu in mode 1. -7 resumes. Every other key is dropped.
		if(paused) {
			if(keyCode == -6 ) {
				paused = false;
				releaseResources();
				clearImages();
				resetSession();
				showMenu(1);
			} else if(keyCode == -7){
				paused = false;
			}
			return;
		}
		// 9999 means no key is pending: only the first press after a reset is stored in keyCode,
		// and later presses reach only handleKey until keyCode is set back to 9999.
		if(this.keyCode == 9999) 
        {
            this.keyCode = keyCode;
        	hasKeyInput=true;
        }
        handleKey(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		// Each release of key 42 adds one herb, one potion, one elixir and 200 gold.
		if(keyCode==42) {
			gameState.herbCount++;
			gameState.potionCount++;
			gameState.elixirCount++;
			gameState.attackBonus = gameState.attackBonus+200;
		}
		// Any release clears hasKeyInput, even while another key is still held.
		hasKeyInput = false;
	}

	void freeMenu()
	{
		iconImages2 = null;
		menuLabels2 = null;
		System.gc();
	}

	// Drops the images a game leaves behind: the dialogue faces and the opening pages and tip.
	void clearImages()
	{
		coinImages = null;
		pageImages = null;
		tipImages = null;
		System.gc();
	}

	// A new session starts at the title: no dialog stays open and the slot summaries are read
	// again, since starting a game freed them.
	void resetSession()
	{
		showDialog = false;
		dialogLines = null;
		loadSaveData();
		buildSaveLabels();
	}

	void showMenu(int mode)
    {
		try
        {
            String s = "menu";
            // The array has 18 slots: 0-9 are chosen by screen size, 10-16 hold the seven row
            // labels and 17 holds the background tile.
            iconImages2 = new Image[8+8+1+1];
            menuLabels2 = new String[7];
            // layoutSlots sets itemHeight to 240 only for widths of 200 or more, so this branch
            // loads the large-screen set.
            if(itemHeight<240)
            {
              if(screenWidth<150)
              {
                  loadImageSet(s, 30, 4, iconImages2, 0);
                  loadImageSet(s, 6, 4, iconImages2, 4);
                  loadImageSet(s, 34, 1, iconImages2, 8);
                  loadImageSet(s, 14, 1, iconImages2, 9);
              } else
              {
            	  loadImageSet(s, 2, 8, iconImages2, 0);
            	  loadImageSet(s, 13, 2, iconImages2, 8);
              }
              nextState2 = 2;
              // This re-arms key capture, since keyPressed stores a press only while keyCode is
              // 9999.
              keyCode = 9999;
            } else
            {
                loadImageSet(s, 6, 4, iconImages2, 4);
                loadImageSet(s, 14, 1, iconImages2, 9);
                  // Mode 0 runs the title intro in state 26. Other modes go straight to the menu.
                  if(mode==0) {
                	  loadImageSet("ti", 0, 4, iconImages2, 0);
                	  phase = 0;
                	  phaseTick = 0;
                	  clearData = 0;
                	  nextState2 = 26;
                  }
                  else 
                  {
                	  loadImageSet("ti", 12, 4, iconImages2, 0);
                	  loadImageSet("ti", 17, 1, iconImages2, 8);
                    nextState2 = 2;
                    keyCode = 9999;
                  }
            }
            loadImageSet(s, 23, 7, iconImages2, 10);
            loadStringData(s, 0, 7, menuLabels2, 0);
            loadImageSet("st/com", 15, 1, iconImages2, 17);
            cursor2 = 0;
            // Music starts here only. loadMenu loads the same assets silently.
            engine.playSound(10,1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

	// Same loading as showMenu, without changing the state or playing music.
	void loadMenu(int mode)
    {
		try
        {
            String s = "menu";
            iconImages2 = new Image[8+8+1+1];
            menuLabels2 = new String[7];
            if(itemHeight<240)
            {
              if(screenWidth<150)
              {
                  loadImageSet(s, 30, 4, iconImages2, 0);
                  loadImageSet(s, 6, 4, iconImages2, 4);
                  loadImageSet(s, 34, 1, iconImages2, 8);
                  loadImageSet(s, 14, 1, iconImages2, 9);
              } else
              {
            	  loadImageSet(s, 2, 8, iconImages2, 0);
            	  loadImageSet(s, 13, 2, iconImages2, 8);
              }
            } else
            {
                loadImageSet(s, 6, 4, iconImages2, 4);
                loadImageSet(s, 14, 1, iconImages2, 9);
                  if(mode==0) {
                	  loadImageSet("ti", 0, 4, iconImages2, 0);
                	  phase = 0;
                	  phaseTick = 0;
                	  clearData = 0;
                  }
                  else 
                  {
                	  loadImageSet("ti", 12, 4, iconImages2, 0);
                	  loadImageSet("ti", 17, 1, iconImages2, 8);
                  }
            }
            loadImageSet(s, 23, 7, iconImages2, 10);
            loadStringData(s, 0, 7, menuLabels2, 0);
            loadImageSet("st/com", 15, 1, iconImages2, 17);
            cursor2 = 0;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

	void beginPlay(){
		if(keyCode != 9999){
			cursorDelay = 0;
			// The cursor starts on item 1 when either save flag is nonzero, and otherwise on item
			// 0.
			if(saveFlags[0]==0 && saveFlags[1]==0){
				cursor2 = 0;
			}else{
				cursor2 = 1;
			}
			menuSelection2 = 0;
			nextState2 = 27;
		}
	}

	void layoutSlots()
	{
		if(screenWidth < 150) {
			itemWidth = 30;
			itemHeight = 170;
		}else if(screenWidth < 200){
			itemWidth = 46;
			itemHeight = 193;
		}else {
			itemWidth = 60;
			itemHeight = 240;
		}
		targetY = new int[cursorFrames];
		slotY2 = new int[cursorFrames];
		// Rows are 20 pixels apart. For screenHeight 320, startY is 90 and the rows sit at 90,
		// 110, 130 and so on.
		startY = (screenHeight-140)/2;
	    for(int i = 0; i < cursorFrames; i++) targetY[i] = startY+i*20;
		// Every row starts at the last row's target, so all rows slide up from the bottom.
		for(int i = 0; i < cursorFrames; i++) slotY2[i] = targetY[cursorFrames-1];
		// The first step is 5*(cursorFrames-1) pixels, for example 30 for 7 rows. drawScrolling
		// lowers it by 5 per frame down to 10.
		tick = 5*(cursorFrames-1);
		// This centers four icons horizontally. For width 128 with itemWidth 30, depth is
		// (128-120)>>1 = 4.
		depth = (screenWidth-itemWidth*4)>>1;
		actionTimer = (screenHeight-itemHeight)>>1;
	}

	void drawBackdrop(Graphics graphics)
	{
		graphics.setColor(0x00000);
		graphics.fillRect(0,0,screenWidth,screenHeight);
		int i = 0;
		for(; i < 0+4; i++) graphics.drawImage(iconImages2[i],depth+i*itemWidth,actionTimer,20);
	}

    void drawIntro(Graphics graphics)
    {
        // One step runs per painted frame. phaseTick counts frames within a phase, and clearData
        // picks the frame from iconImages2[0..3].
        switch(phase)
        {
        case 0:
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            phaseTick++;
            if (phaseTick > 4) {
                phase++;
                phaseTick = 0;
                clearData = 0;
            }
            break;
        case 1:
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // headerImage loads once, and it is drawn from phase 7 onward.
            if(headerImage==null) try { headerImage = Image.createImage("/17.png"); } catch(Exception _e) { }
            graphics.drawImage(iconImages2[clearData], halfWidth, 0, 17);
            phaseTick++;
            if(phaseTick==1)
                clearData = 1;
            if(phaseTick==2)
            {
                phase++;
                phaseTick = 0;
            }
            break;
        case 2:
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            phaseTick++;
            if(phaseTick==1)
            {
                phase++;
                phaseTick = 0;
                clearData = 0;
            }
            break;
        case 3:
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(iconImages2[clearData], halfWidth, 0, 17);
            phaseTick++;
            if(phaseTick==2)
                clearData = 1;
            if(phaseTick==3)
            {
                phase++;
                phaseTick = 0;
            }
            break;
        case 4:
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            phaseTick++;
            if(phaseTick==2)
            {
                phase++;
                phaseTick = 0;
                clearData = 2;
            }
            break;
        case 5:
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(iconImages2[clearData], halfWidth, 0, 17);
            phaseTick++;
            if(phaseTick==1)
                clearData = 3;
            if(phaseTick==2)
            {
                phase++;
                phaseTick = 0;
                // Frames 0-3 are swapped for the next set before phase 6 draws them.
                for(int i = 0; i < 4; i++)
                    iconImages2[i] = null;
                loadImageSet("ti", 4, 4, iconImages2, 0);
                clearData = 0;
            }
            break;
        case 6:
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(iconImages2[clearData], depth+17, actionTimer+235, 36);
            phaseTick++;
            // The frame index advances at ticks 1, 7 and 8, and the phase lasts 9 frames.
            if(phaseTick==1)
                clearData++;
            else if(phaseTick==7)
                clearData++;
            else if(phaseTick==8)
                clearData++;
            if(phaseTick==9)
            {
                phase++;
                phaseTick = 0;
                for(int i = 0; i < 4; i++)
                    iconImages2[i] = null;
                loadImageSet("ti", 8, 4, iconImages2, 0);
            }
            break;
        case 7:
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
                for(int i = 0; i < 0+4; i++)
                    graphics.drawImage(iconImages2[i], depth+i*itemWidth, actionTimer, 20);
            graphics.drawImage(headerImage, halfWidth, 60, 17);
            phaseTick++;
            if(phaseTick==1)
            {
                phase++;
                phaseTick = 0;
                for(int i = 0; i < 4; i++)
                    iconImages2[i] = null;
                loadImageSet("ti", 12, 4, iconImages2, 0);
                loadImageSet("ti", 16, 1, iconImages2, 8);
            }
            break;
        case 8:
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
                for(int i = 0; i < 0+4; i++)
                    graphics.drawImage(iconImages2[i], depth+i*itemWidth, actionTimer, 20);
            graphics.drawImage(headerImage, halfWidth, 60, 17);
            phaseTick++;
            if(phaseTick==2)
            {
                phase++;
                phaseTick = 0;
                iconImages2[8] = null;
                loadImageSet("ti", 17, 1, iconImages2, 8);
            }
            break;
        case 9:
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
                for(int i = 0; i < 0+4; i++)
                    graphics.drawImage(iconImages2[i], depth+i*itemWidth, actionTimer, 20);
            graphics.drawImage(headerImage, halfWidth, 60, 17);
            phaseTick++;
            if(phaseTick==1)
            {
                phase++;
                phaseTick = 0;
                // The intro ends in menu state 2 with key capture re-armed.
                nextState2 = 2;
                keyCode = 9999;
            }
            break;
        default:
            break;
        }
    }

	// Slides the menu rows up into place; switches state once all rows arrived.
	void drawScrolling(Graphics graphics)
	{
		drawBackdrop(graphics);
		int counter = 0;
		for(int i = cursorFrames-1; i >= 0; i--) 
		if(slotY2[i] == targetY[i]) counter++;
		// All rows are checked before this frame's move, so once they are at rest they are drawn
		// once more before state 3.
		if(counter==cursorFrames) nextState2 = 3;
		for(int i = cursorFrames-1; i >= 0; i--)
		{
			graphics.drawImage(iconImages2[4], halfWidth, slotY2[i], 17);
			graphics.drawImage(iconImages2[6], halfWidth, slotY2[0], 17);
			graphics.drawImage(iconImages2[10+i], halfWidth, slotY2[i]+4, 17);
		}
		for(int i = cursorFrames-1; i >= 0; i--)
		{
			if(slotY2[i] > targetY[i])
				slotY2[i] -= tick;
			// This clamps the overshoot so that each row stops exactly on its target.
			if(slotY2[i] < targetY[i])
				slotY2[i] = targetY[i];
		}
		if(tick > 10) tick -= 5;
	}

	void drawMenuItems(Graphics graphics)
	{
            int off = 0;
            int cursorFacing = 5;
            if(marker == null) try { marker = Image.createImage("/35.png"); } catch(Exception _e) { }
            for(int i = 0; i < cursorFrames; i++)
            {
                int croal = startY+i*20;
                graphics.drawImage(iconImages2[4], halfWidth, croal, 17);
                if(cursor2 == i)
                {
                    // A nonzero arrowOffset draws the cursor with image 6 instead of 5.
                    if(arrowOffset != 0) cursorFacing = 6;
					graphics.drawImage(iconImages2[cursorFacing], halfWidth, croal-2, 17);
                }
                graphics.drawImage(iconImages2[10+i], halfWidth, croal+4, 17);
                // Row 3 gets the extra marker overlay while it is selected.
                if(cursor2 == i && i==3) graphics.drawImage(marker, halfWidth, croal+4, 17);
            }
	    if(highlightFlag != 20){
			drawEmpty(0x777777, graphics);
		}
	}

	public void openLink(){
		// The platform is asked to open an external page, then the app is destroyed and
		// midlet is cleared.
		try { 
			midlet.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel"); 
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
			midlet = null;
		} catch(Exception exception) { 
			exception.printStackTrace();
		}
	}

	void handleMenuKey2(){
		// While a dialog is shown, keys only move a two-way choice. Confirming choice 0 leaves the
		// dialog open.
		if(!showDialog){
			switch(keyCode){
				case -2:
				case -4:
				case 54:
				case 56:
					cursorDelay = 0;
					cursor2++;
					if(cursor2 > cursorFrames-1)cursor2 = 0;
				break;
				case -1:
				case -3:
				case 50:
				case 52:
					cursorDelay = 0;
					cursor2--;
					if(cursor2 < 0)cursor2 = (byte)(cursorFrames-1);
				break;
				case -5:
				case 53:
					switch(cursor2){
						case 0:
						nextState2 = 5; 
						break;
						case 1:
						nextState2 = 6;
						break;
						case 2:
						loadHelpText();
						nextState2 = 22;
						engine.stopSound();
						break;
						case 3:
						openLink();
						break;
						case 4:
						beginCodeInput();
						nextState2 = 23;
						break;
						case 5:
						nextState2 = 28;
						break;
						case 6:
						logoImages = new Image[2];
						for(int i = 0; i<logoImages.length; i++)
						logoImages[i] = loadImage("/logo/" + (12 + i));
						nextState2 = 98;
					}
				break;
			}
		}else{
			switch(keyCode){
				case -4:
				case 54:
					choiceIndex++;
					if(choiceIndex > 1)choiceIndex = 0;
				break;
				case -3:
				case 52:
					choiceIndex--;
					if(choiceIndex < 0)choiceIndex = 1;
				break;
				case -5:
				case 53:
					if(choiceIndex != 0){
						dialogLines = null;
						showDialog = false;
					}
					
				break;
				case -7:
					dialogLines = null;
					showDialog = false;
				break;
			}
		}
	}

	void drawTiledBackground(Graphics graphics)
	{
		// Tiles step by 10 pixels and run past both edges so that no gap shows.
		for(int y = 0; y <= screenHeight+11; y+=10)
		for(int x = 0; x <= screenWidth+11; x+=10) graphics.drawImage(iconImages2[17],x,y,20);
	}

	// Save slot selection box; the highlight pulses with counter5.
	void drawSlotMenu(Graphics graphics)
	{
		String title = null;
		// The highlight color is (pulse, pulse/2, 0). For example, counter5 3 gives (160, 80, 0).
		int pulse = 100+counter5*20;
		int offsetY = 18;
		graphics.setColor(0x000000);
		graphics.fillRect(halfWidth-50, panelY+4+offsetY, 100, lineHeight+lineGap);
		graphics.setColor(0xB3A46F);
		switch(nextState2)
		{
			case 5:
			title = TEXTS[0];
			break;
			case 6:
			title = TEXTS[1];
			break;
			default:
		}
		graphics.drawString(title, halfWidth, panelY+5+offsetY, 17);
		for(byte slot = 0; slot < 2; slot++)
		{
			graphics.drawImage(iconImages2[9], halfWidth, panelY+23+slot*56+offsetY, 17);
			if(menuSelection2 == slot)
			{
				graphics.setColor(pulse, pulse>>1, 0);
				graphics.fillRect(halfWidth-35, panelY+50+slot*56+offsetY, 72, 17);
			}
			graphics.setColor(0xEDE5D5);
			for(byte line = 0; line < 2; line++)
				graphics.drawString(optionText[slot][line], halfWidth, panelY+27+slot*56+line*23+offsetY, 17);
		}
	}

	void spawnPieces()
	{
		int count = randomInt(3)+1;
        if(spawnChance==0) count=1;
		// Pieces spawn only when the roll is at least spawnChance, so a higher spawnChance means
		// fewer spawns.
		if(randomInt(100) >= spawnChance)
		{
			int i = 0;
			for(; i < count; i++)
			{
				int index = randomInt(pieceCount);
				// Only idle pieces (-1) are started, at frame 1. A draw that hits a busy piece
				// spawns nothing.
				if(pieceFrame[index] == -1) pieceFrame[index] = 0+1;
			}
		}
	}

	void initPieces()
	{
		final int slotWidth = 70;
		pieceCount = 0;
		spawnChance = 0;
		activeButton = 150;
		pieceType = new int[30];
		pieceFrame = new int[30];
		pieceX = new int[30];
		pieceY = new int[30];
		int i = 0;
		// The scan covers the screen plus one extra 70-pixel slot, with pieces at offsets 4, 17
		// and 53 of each slot and at most 30 in all. At width 176 that gives 11 pieces.
		for(; i < screenWidth+slotWidth; i++)
		{
			switch(i%slotWidth)
			{
				case 4:
				pieceX[pieceCount] = i;
				pieceY[pieceCount] = halfHeight-48+21;
				pieceType[pieceCount] = 4;
				pieceCount++;
				break;
				case 17:
				pieceX[pieceCount] = i;
				pieceY[pieceCount] = halfHeight-48+6;
				pieceType[pieceCount] = 6;
				pieceCount++;
				break;
				case 53:
				pieceX[pieceCount] = i;
				pieceY[pieceCount] = halfHeight-48+9;
				pieceType[pieceCount] = 2;
				pieceCount++;
				break;
				default:
			}
			if(pieceCount==30) break;
		}
		i = 0;
		// Every piece starts idle, and spawnPieces activates them.
		for(; i < pieceCount; i++) pieceFrame[i] = -1;
	}

	void clearPieces()
	{
		pieceType = null;
		pieceFrame = null;
		pieceX = null;
		pieceY = null;
	}

	// Opening sequence: story scroll, dialogue, then stepwise level loading.
	void updateOpening()
	{
		if(hasKeyInput)
		{
			// Only key 48 is kept as a command. While it is held, the story scrolls 9 pixels per
			// frame instead of 3.
			if(keyCode == 48) keyCommand = keyCode;
		}
		else keyCommand = 9999;
		switch(direction)
		{
			case -1:
			{
				String s = "menu";
				pageImages = new Image[8];
				loadImageSet(s, 10, 1, pageImages, 0);
				loadImageSet(s, 15, 1, pageImages, 1);
				loadImageSet(s, 17, 6, pageImages, 2);
				initPieces();
				animating2 = true;
				loadScriptData(101, 0, 0, 0, 2);
				itemCount = lineTexts.length;
				listStartY = 100;
				engine.playSound(2, 1);
				direction++;
				break;
			}
			case 0:
			// activeButton is the page image's vertical offset in drawOpening. Falling 2 per frame
			// from 150, it drops below 120 after 16 frames and starts stage 1.
			if(activeButton > 0) activeButton -= 2;
			if(activeButton < 120)
			{
				spawnChance = 70;
				shiftX = 0;
				direction++;
			}
			break;
			case 1:
			if(activeButton > 0) activeButton--;
			if(keyCommand == 48) listStartY -= 9;
			else listStartY -= 3;
			// The stage holds until the text's bottom edge rises past panelY-20, or key 35 skips
			// it.
			if(listStartY+itemCount*lineHeight > panelY-20 && keyCode != 35) break;
			listStartY = 100;
			lineTexts = null;
			loadScriptData(102, 0, 0, 0, 2);
			itemCount = lineTexts.length;
			engine.playSound(11, 1);
			direction++;
			break;
			case 2:
			{
				if(activeButton > 0) activeButton--;
				if(keyCommand == 48) listStartY -= 9;
				else listStartY -= 3;
				if(listStartY+itemCount*lineHeight > panelY-20 && keyCode != 35) break;
				listStartY = 100;
				lineTexts = null;
				animating2 = false;
				cacheBytes = new byte[2];
				coinImages = new Image[2];
				String s = "npc/fa";
				loadImageSet(s, 0, 1, coinImages, 0);
				loadImageSet(s, 8, 1, coinImages, 1);
				loadScriptData(99, 0, 0, 0, 2);
				waitingInput = true;
				loadingTick = 0;
				direction++;
				break;
			}
			case 3:
			if(waitingInput)
			{
				switch(keyCode)
				{
					case -5:
					case 53:
					advanceAnimation();
					break;
					case 35:
					resetAnimation();
					waitingInput = false;
					break;
					default:
				}
				break;
			}
			// After the dialogue, blinkState alternates for 10 frames, and the tip is loaded on
			// the tenth.
			if(loadingTick < 10)
			{
				loadingTick++;
				if(loadingTick%2 == 0) blinkState = 2;
				else blinkState = 0;
				if(loadingTick == 10) loadTip();
				break;
			}
			pageImages = null;
			clearPieces();
			blinkState = 0;
			loadStep = 10;
			direction++;
			break;
			case 4:
			// loadStep is also the progress value for drawTip's bar, out of 100. One part loads
			// per frame, in the order 10, 30, 60, 90, 100, and the last step enters state 3.
			switch(loadStep)
			{
				case 10:
				initCellTables();
				loadStep = 30;
				break;
				case 30:
				loadResources();
				loadStep = 60;
				break;
				case 60:
				initPlayer();
				loadStep = 90;
				break;
				case 90:
				loadEffectImages();
				loadStep = 100;
				break;
				case 100:
				freeTip();
				effectStep = 0;
				effectFrame = 0;
				gameState.pendingA = 7;
				startLevel();
				setStage(3);
				break;
				default:
			}
			break;
			default:
		}
	}

	void drawOpening(Graphics graphics)
	{
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if(direction > -1)
		{
			if(direction == 0)
			{
				drawGround(graphics);
				graphics.drawImage(pageImages[0], halfWidth+shiftX, halfHeight+activeButton, 3);
			}
			else if(animating2)
			{
				drawGround(graphics);
				drawTextList(0, graphics);
			}
			else
			{
				if(waitingInput)
				{
					drawGround(graphics);
					drawDialogBox2(graphics);
				}
				// The loading tip stays visible from then through the level loading stage.
				if(loadingTick >= 10) drawTip(graphics);
			}
		}
	}

	void loadTip()
	{
		tipImages = new Image[1];
		dialogText = new String[1];
		loadImageSet("menu", 16, 1, tipImages, 0);
		loadStringData("lt", randomInt(19), 1, dialogText, 0);
	}

	void freeTip()
	{
		tipImages = null;
		dialogText = null;
	}

	// Loading panel with progress bar and a random tip.
	void drawTip(Graphics graphics)
	{
		graphics.drawImage(tipImages[0], halfWidth-38, halfHeight-13, 20);
		drawBar(100, loadStep, halfWidth-36, halfHeight-4, 71, 3, 0x454A47, graphics);
		drawWrappedText(dialogText[0], halfWidth-55, halfHeight+10, 110, graphics);
	}

	// Tiled ground strip with randomly flashing pieces on it.
	void drawGround(Graphics graphics)
	{
		// Tiles step by 70 pixels, the same slot width used in initPieces.
		for(int x = 0; x <= screenWidth+70; x += 70) graphics.drawImage(pageImages[1], x, halfHeight, 6);
		spawnPieces();
		for(int i = 0; i < pieceCount; i++)
		{
			// The image index is pieceType plus the frame, which counts down from 1 to 0.
			if(pieceFrame[i] > -1) graphics.drawImage(pageImages[pieceType[i]+pieceFrame[i]], pieceX[i], pieceY[i], 20);
			pieceFrame[i]--;
			// Idle pieces keep counting below -1 until they pass a random bound of -2 to -4, then
			// return to -1. spawnPieces restarts only pieces at exactly -1.
			if(pieceFrame[i] < -(randomInt(3)+1)) pieceFrame[i] = -1;
		}
	}
}
