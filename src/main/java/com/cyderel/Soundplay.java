/*
 * One MediaPlayer plays a single long background track, and soundBGM jumps between its sections by
 * seeking. When the track ends, it seeks back to 139500 ms and restarts, so the tail loops. A
 * SoundPool holds the effects, loaded in init in array order, so soundSE(n) plays the n-th entry
 * of SEResources. init must run before any other method, and soundDestroy frees both players.
 * Errors from the music player are swallowed.
 */
package com.cyderel;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class Soundplay {
	//効果音---------------
	MediaPlayer bgmplayer;
	/**
	 * seids[i] holds the SoundPool id returned for SEResources[i], so effect numbers are array
	 * indexes.
	 */
	private int[] seids;

	private int[] SEResources = {R.raw.se00_jump,R.raw.se01_humituke,R.raw.se02_butukari,
			R.raw.se03_coin,R.raw.se04_dokan,R.raw.se05_mgm,
			R.raw.se06_ono,R.raw.se07_kinoko,R.raw.se08_fire_power,
			R.raw.se09_he_jump, R.raw.se10_block_hakai, R.raw.se11_goal, R.raw.se12_1up ,
			R.raw.se13_hata, R.raw.se14_noko_fireball, R.raw.se15_killer};
	SoundPool soundPool;
	public void init(Context context) {
		try {
		bgmplayer = MediaPlayer.create(context, R.raw.bgm00_all);
		bgmplayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // ループ区間の先頭へ戻して再生を続ける
            	try{
                // seekTo takes milliseconds. This is the same loop point that soundBGM case 5
                // uses.
                bgmplayer.seekTo(139500);
            	}catch(Exception e){
            		
            	}
            	try{
            	bgmplayer.start();
            	}catch(Exception e){
            		
            	}

            }
        } );}catch(Exception e){}
		
		// At most 11 effects can sound at once. load is asynchronous, so a play issued before a
		// sample finishes loading may be silent.
		soundPool = new SoundPool(11, AudioManager.STREAM_MUSIC, 0);
		seids = new int[SEResources.length];
		for (int i = 0; i < seids.length; i++) {
			seids[i]= soundPool.load(context, SEResources[i], 1);
        }
	}
	public void soundDestroy() {
		// This call requires init to have run. Unlike the player calls, it is not wrapped in a
		// try.
		soundPool.release();
		
		try{
			bgmplayer.stop();
			bgmplayer.setOnCompletionListener(null);
			bgmplayer.release();
			bgmplayer = null;
		}catch(Exception e){
			
			
		}

	}

	
	public void BGMpause(){
		try{
	         bgmplayer.pause();
			}catch(Exception e){}	

	}
	public void BGMrestart(){
		try{
			bgmplayer.start();
			}catch(Exception e){}

	}
	
	/**
	 * Seeks without starting playback: 1→35000 ms, 2→0, 3→70000, 4→105000 and 5→139500. Any other
	 * value leaves the position unchanged.
	 */
	public void soundBGM(int x) {
			switch (x) {
			case 1:
				try{
				bgmplayer.seekTo(35000);
				}catch(Exception e){}
				break;
			case 2:
				try{
					bgmplayer.seekTo(0);
				}catch(Exception e){}
				break;
			case 3:
				try{
				bgmplayer.seekTo(35000*2);
				}catch(Exception e){}
				break;
			case 4:
				try{
				bgmplayer.seekTo(35000*3);
				}catch(Exception e){}
				break;
			case 5:
				try{
				bgmplayer.seekTo(139500);
				}catch(Exception e){}
				break;
			default:
				break;
			}

	}

	
	/**
	 * For 0..15, plays seids[character] at full left and right volume with priority 1, no loop (0)
	 * and rate 1. Other values play nothing.
	 */
	public void soundSE(int character) {
		float x=1;
		switch (character) {
		case 0:
			soundPool.play(seids[0] , x,x,1,0,1);
			break;
		case 1:
			soundPool.play(seids[1] , x,x,1,0,1);
			break;
		case 2:
			soundPool.play(seids[2] , x,x,1,0,1);

		break;
		case 3:
			soundPool.play(seids[3] , x,x,1,0,1);

			break;
		case 4:
			soundPool.play(seids[4] , x,x,1,0,1);
			break;
		case 5:
			soundPool.play(seids[5] , x,x,1,0,1);
			break;
		case 6:
			soundPool.play(seids[6] , x,x,1,0,1);
			break;
		case 7:
			soundPool.play(seids[7] , x,x,1,0,1);
			break;
		case 8:
			soundPool.play(seids[8] , x,x,1,0,1);
			break;
		case 9:
			soundPool.play(seids[9] , x,x,1,0,1);
			break;
		case 10:
			soundPool.play(seids[10] , x,x,1,0,1);
			break;
		case 11:
			soundPool.play(seids[11] , x,x,1,0,1);
			break;
		case 12:
			soundPool.play(seids[12] , x,x,1,0,1);
			break;
		case 13:
			soundPool.play(seids[13] , x,x,1,0,1);
			break;
		case 14:
			soundPool.play(seids[14] , x,x,1,0,1);
			break;
		case 15:
			soundPool.play(seids[15] , x,x,1,0,1);
			break;	
		}
	}
}
