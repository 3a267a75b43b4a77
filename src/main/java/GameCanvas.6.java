import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * As a Runnable, this canvas can be handed to a Thread.
 */
public class GameCanvas extends Canvas implements Runnable {

	Battle				gameState;
	/**
	 * Matches the MIDP key code for the '#' key, Canvas.KEY_POUND, which is the character's ASCII
	 * value 35.
	 */
	static final short KEY_POUND = 35;

	int		indexTemp;
	int		frameCount;
	int		frameIdx;
	String[] dialogTexts;
	short[][] cellData;
	int		keyCode;
	int		keyDelay;
	int		menuSelection2;
	int		loadStep;
	byte	flag;

    Unit[]			backgroundSprites;
    byte itemCount3;
    Image[]				iconImages;
    Image[] iconImages3;
    String[]			labels5;
    String[] labels;
    boolean showAlert;

    byte
    					cursor,
    					cursorMax,
    					panelKind,
    					pendingSlot;
    int
    		price, cost, animFrame4;
    byte
    					cursor3,
    					subState;
    boolean
		 confirmed,
		 inputLocked;
    Image
    		background2;
	String	message;
    int
		 amount,
		 fee;
	String[] confirlabelsPlaceholder;
}
