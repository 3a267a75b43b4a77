import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**************************************** 音效处理 ****************************************/
public class SoundPlayer {

	private static final boolean SOUND_ENABLED = true;
	/**
	 * Each id is an index into players, so every id must stay below 50. Ids below 17 load as MIDI,
	 * the rest as WAV.
	 */
	private static final int SOUND_IDS[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 26, 27, 28, 31, 32, 33, 34,  40, 41, 42, 43 };
	private static final int SOUND_COUNT = SOUND_IDS.length;

	private static Player players[] = new Player[50];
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
	public final void loadSound(int id) {
		try{
			if(id < 17)
				players[id] = Manager.createPlayer(getClass().getResourceAsStream("snd/" + id + ".mid"), "audio/midi");
			else
				players[id] = Manager.createPlayer(getClass().getResourceAsStream("snd/" + id +".wav"), "audio/x-wav");
		} catch(Exception e){System.out.println("loadsound="+id+"::"+e.toString());}
	}

	/*========================= 音声再生制御 =========================*/
	/** 音声停止 */
	public void stopSound() {
		try{
			// Stops only the sound this instance last started. soundId starts at 0, and slot 0 is
			// never loaded, so the first call stops nothing.
			// MicroEmulator closes a MIDI player at the end of a single play; a closed one has
			// nothing to stop.
			if(players[soundId] != null && players[soundId].getState() != Player.CLOSED)players[soundId].stop();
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
	public void playSound(int id, int mode)
	{
		int matches = 0;
		System.out.println("bOffVol="+muted+"ID="+id);
		// -1 means no sound. When muted, the call returns before stopping the current sound.
		if(id == -1 || muted)return;
		// Unknown ids return here too, also without stopping what is playing.
		for(int i=0; i<SOUND_COUNT; i++){
			if(id == SOUND_IDS[i]){
				matches ++;
			}
		}
		if(matches == 0) return;

		// Stops the previous sound first, so only one sound from this instance plays at a time.
		stopSound();

		this.mode = mode;
		try{
			soundId = id;
			// A player the emulator closed after its last play is loaded again.
			if(players[id] != null && players[id].getState() == Player.CLOSED) loadSound(id);
			if(players[id] != null){
				players[id].realize();
				players[id].prefetch();
				// MicroEmulator's WAV players offer no VolumeControl; they play at their own level.
				VolumeControl control = (VolumeControl)((Controllable)players[id]).getControl("VolumeControl");
				if(control != null) control.setLevel(10*volume);

				// A loop count of -1 repeats until stopped, and 1 plays once.
				if(this.mode == 1) players[id].setLoopCount(-1);
				else players[id].setLoopCount(1);

				players[id].start();
				lastPlayer = players[id];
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
