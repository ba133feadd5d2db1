package com.cyderel;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Comingsoundplay extends Soundplay{

	int rockmandead;

	/**
	 * Must run before dead() or soundDestroy(), which both use soundPool. At most 11 streams play
	 * at once.
	 */
	public void initRock(Context cont){
		soundPool = new SoundPool(11,AudioManager.STREAM_MUSIC,0);
		rockmandead = soundPool.load(cont, R.raw.zzz000rockmandead, 1);
	}

	/**
	 * volume is used for both the left and the right channel. At 0f it plays silently, once, at
	 * normal speed.
	 */
	public void dead(float volume){
		soundPool.play(rockmandead, volume, volume, 1, 0, 1.0f);
	}

	public void soundDestroy(){//サウンド破壊
		soundPool.release();
	}

}
