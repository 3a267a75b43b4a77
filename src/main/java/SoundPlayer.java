import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**************************************** 音效处理 ****************************************/
public class SoundPlayer {

	private static final boolean SOUND_ENABLED = true;
	/**
	 * Each id is an index into images, so every id must stay below 50. Ids below 17 load as MIDI,
	 * the rest as WAV.
	 */
	private static final int SOUND_IDS[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 26, 27, 28, 31, 32, 33, 34,  40, 41, 42, 43 };
	private static final int SOUND_COUNT = SOUND_IDS.length;

	private static Player images[] = new Player[50];
	private static Player lastPlayer = null;

	int soundId;
	
	/** 当前播放模式：1为循环播放 */
	int	mode;
	// 静音
	boolean	muted;
	// 关闭振动
	boolean	vibrationOff;

	// 当前播放音量
	int	volume;

	/**
	 * A sound that fails to load is caught inside loadSound, which leaves its slot null.
	 */
	public SoundPlayer(int mute, int volume, int vibration) {
		try {
			for(int i=0; i<SOUND_COUNT; i++)loadSound(SOUND_IDS[i]);

			setVolume(volume);
			setVibrationEnabled(vibration);
		} catch (Exception e) { e.printStackTrace(); }
	}

	/** 読み込み */
	public final void loadSound(int n) {
		try{
			if(n < 17)
				images[n] = Manager.createPlayer(getClass().getResourceAsStream("snd/" + n + ".mid"), "audio/midi");
			else
				images[n] = Manager.createPlayer(getClass().getResourceAsStream("snd/" + n +".wav"), "audio/x-wav");
		} catch(Exception e){System.out.println("loadsound="+n+"::"+e.toString());}
	}

	/*========================= 音声再生制御 =========================*/
	/** 音声停止 */
	public void stopSound() {
		try{
			// Stops only the sound this instance last started. soundId starts at 0, and slot 0 is
			// never loaded, so the first call stops nothing.
			// MicroEmulator closes a MIDI player at the end of a single play; a closed one has
			// nothing to stop.
			if(images[soundId] != null && images[soundId].getState() != Player.CLOSED)images[soundId].stop();
		} catch(Exception e){e.printStackTrace();System.out.println("StopSound_err="+soundId);}
	}

	/** プレイヤー音量セット */
	void setVolume(int volume){
		try{
			// Zero mutes but keeps the stored volume.
			if(volume == 0) muted = true;
			else{
				muted = false;
				this.volume = volume;
			}
		} catch(Exception e){e.printStackTrace();}
	}

	/** プレイヤー振動セット */
	void setVibrationEnabled(int vibration){
		if(vibration == 0) vibrationOff = true;
		else vibrationOff = false;
	}

	/** 音声再演奏 */
	public void replaySound(){
		try{
			if(lastPlayer != null){
				lastPlayer.realize();
				lastPlayer.prefetch();
				((VolumeControl)((Controllable)lastPlayer).getControl("VolumeControl")).setLevel(10*volume);
				lastPlayer.setLoopCount(1);
				lastPlayer.start();
			}
		} catch(Exception e){}
	}

	/** 音声再生 */
	public void playSound(int ID, int mode)
	{
		int cn = 0;
		System.out.println("bOffVol="+muted+"ID="+ID);
		// -1 means no sound. When muted, the call returns before stopping the current sound.
		if(ID == -1 || muted)return;
		// Unknown ids return here too, also without stopping what is playing.
		for(int i=0; i<33; i++){
			if(ID == SOUND_IDS[i]){
				cn ++;
			}
		}
		if(cn == 0) return;

		// Stops the previous sound first, so only one sound from this instance plays at a time.
		stopSound();

		this.mode = mode;
		try{
			soundId = ID;
			// A player the emulator closed after its last play is loaded again.
			if(images[ID] != null && images[ID].getState() == Player.CLOSED) loadSound(ID);
			if(images[ID] != null){
				images[ID].realize();
				images[ID].prefetch();
				// MicroEmulator's WAV players offer no VolumeControl; they play at their own level.
				VolumeControl control = (VolumeControl)((Controllable)images[ID]).getControl("VolumeControl");
				if(control != null) control.setLevel(10*volume);

				// A loop count of -1 repeats until stopped, and 1 plays once.
				if(this.mode == 1) images[ID].setLoopCount(-1);
				else images[ID].setLoopCount(1);

				images[ID].start();
				lastPlayer = images[ID];
			}
		} catch(Exception e){e.printStackTrace();System.out.println("startSound_err="+this.mode);}
	}


	/*========================= バイブレーション制御 =========================*/
	/** 振動開始 */
	public void startVibration(int milliseconds) {
		try{
			if(vibrationOff)return;
			GameCanvas.midlet.display.vibrate(milliseconds);
		} catch(Exception e){e.printStackTrace();System.out.println("startVibration_err="+milliseconds);}
	}

	/** 振動停止 */
	public void stopVibration() {
		try{
			if(!vibrationOff)return;
		} catch(Exception e){e.printStackTrace();System.out.println("stopVibration_err");}

	}
}
