/*
 * Entry point: the constructor builds the game canvas and shows it at once, and exit lets the
 * platform end the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Shamun extends MIDlet {

	Display	display = Display.getDisplay(this);
	private GameCanvas	canvas;

	public Shamun(){
		canvas = new GameCanvas(this);
		display.setCurrent(canvas);
	}

	public void startApp(){}
	public void pauseApp(){}
	public void initialize(){}

	public void destroyApp(boolean unconditional){
		
	}

	public void exit(){
		destroyApp(false);
		notifyDestroyed();
	}
}
