/*
 * Holds the ending audio: init loads a background track into a MediaPlayer and one effect into a
 * SoundPool, and soundDestroy releases both. When the track finishes, the completion listener
 * seeks to 139500 ms and restarts it, so repeats begin from that point.
 */
package com.cyderel;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class EndSound extends Soundplay{

	int deadgameover;

	public void init(Context cont){
		try{
			bgmplayer = MediaPlayer.create(cont, R.raw.bgm00_all);//バックグランドミュージック読み込み
			bgmplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					bgmplayer.seekTo(139500);
					bgmplayer.start();
				}
			});
		}catch(Exception e){}

		soundPool = new SoundPool(11,AudioManager.STREAM_MUSIC,0);
		deadgameover = soundPool.load(cont, R.raw.deadgameover, 1);
	}

	public void soundDestroy(){//サウンド破壊
		soundPool.release();
		// If stopping fails, the player is still released in the catch.
		try{
			bgmplayer.stop();
			bgmplayer.setOnCompletionListener(null);
			bgmplayer.release();
			bgmplayer = null;
		}catch(Exception e){
			bgmplayer.release();
		}
	}

	/**
	 * Plays once, at volume on both channels.
	 */
	public void deadendstart(float volume){
		soundPool.play(deadgameover, volume, volume, 1, 0, 1.0f);
	}
	public int getMediaseek(){
		return bgmplayer.getCurrentPosition();
	}

	public void setSeekto(int second){
		bgmplayer.seekTo(second);
	}

}
