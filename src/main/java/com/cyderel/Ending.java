/*
 * Shows the credits while the ending music plays. Two TextViews step through the name and nickname
 * arrays, one entry per MyHandler tick, each fading in with endroll. MyHandler ticks every 7000 ms
 * and advances order; after the last name it plays the game-over effect, and one tick later it
 * opens Coming. My2Handler runs every 50 ms and seeks the music back to 0 once it passes 34000 ms.
 * onStop halts both loops and onResume restarts them, keeping order.
 */
package com.cyderel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class Ending extends Activity implements SceneAdm{

	private TextView tv1,tv2;
	private Animation endroll;
	private MyHandler myhandler;
	private My2Handler my2handler;
	Adnetwork adnetwork;
	/**
	 * 0 to 5 show a name and nickname, 6 shows the last name alone and 7 leaves; higher values
	 * match no case.
	 */
	private int order = 0;
	private String[] name = {"見本　一郎","試験　次郎","Alpha","Bravo","Charlie","Delta","The END"};
	private String[] nickname = {"沖縄と北海道のハーフ","第六天魔王","タカーラ","銀髪のCOBOLER","陳恵羅坊","JAVA2級"};
	EndSound endsound = new EndSound();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトルバー非表示
		setContentView(R.layout.ending);

		//BGM流す
		endsound.init(getApplicationContext());

		//AdMob
		adnetwork = new Adnetwork();
		adnetwork.adstart();
		adnetwork.admakerfakegone(getApplicationContext());
        adnetwork.initAdmob(findViewById(R.id.adView_bottom));
        adnetwork.initAdmaker(findViewById(R.id.admaker_bottom),this);

		tv1 = findViewById(R.id.Textview01);
		tv2 = findViewById(R.id.Textview02);

		order = 0;
		endroll = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.gone_to_visible);

		//Handler開始
		myhandler = new MyHandler();
		myhandler.sleep(3000);

		//2つ目のHandler
		my2handler = new My2Handler();
		my2handler.sleep(30);
	}
	public void onResume(){ //startした後の動作
		super.onResume();
		// onResume follows onCreate, so this replaces the handler made there. The message queued
		// by onCreate still fires at 3000 ms and reschedules through this field, so ticks land at
		// 3000, 10000 and 17000 ms and so on, with case 6 at 45000 ms and case 7 at 52000 ms.
		myhandler = new MyHandler();
		myhandler.sleep(7000);
		my2handler = new My2Handler();
		my2handler.sleep(30);
		endsound.BGMrestart();

	}
	@Override
	public void onStop(){
		super.onStop();
		endsound.BGMpause();//BGM停止
		// Removing queued messages keeps a tick from running while hidden; nulling the fields
		// stops any running tick from rescheduling.
		if(myhandler != null) myhandler.removeMessages(0);//待っている更新も止める
		if(my2handler != null) my2handler.removeMessages(0);
		myhandler = null;//ハンドル停止
		my2handler = null;//ハンドル停止
	}
	public void onDestroy(){
		super.onDestroy();
		adnetwork.adDestroy();
		endsound.soundDestroy();
		myhandler = null;//ハンドル破壊
		my2handler = null;//ハンドル破壊

	}

	public class My2Handler extends Handler{
		public void handleMessage(Message msg){
			try{
				// getMediaseek throws when the player is missing, for example after soundDestroy;
				// the catch keeps the loop alive.
				if(endsound.getMediaseek() >= 34000){//時間のとこまで行ったら
					endsound.setSeekto(0);//0に戻す
				}
			}catch(Exception e){}

			if(my2handler != null){//まだ動いていたら
				my2handler.sleep(50);//更新時間
			}

		}
		public void sleep(long delayMills){
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}
	}
	public class MyHandler extends Handler{
		public void handleMessage(Message msg){


			switch(order){
			case 0:
				tv1.setText(name[order]);
				tv2.setText(nickname[order]);
				// These sizes are set only here and stay in effect for later entries.
				tv2.setTextSize(20f);
				tv1.setTextSize(35f);
				tv1.startAnimation(endroll);
				tv2.startAnimation(endroll);
				break;
			case 1:

				tv2.setText(nickname[order]);
				tv1.setText(name[order]);
				tv1.startAnimation(endroll);

				break;
			case 2:
				tv2.setText(nickname[order]);
				tv1.setText(name[order]);
				tv1.startAnimation(endroll);

				break;
			case 3:
				tv2.setText(nickname[order]);
				tv1.setText(name[order]);
				tv1.startAnimation(endroll);

				break;
			case 4:
				tv2.setText(nickname[order]);
				tv1.setText(name[order]);
				tv1.startAnimation(endroll);

				break;
			case 5:
				tv2.setText(nickname[order]);
				tv1.setText(name[order]);
				tv1.startAnimation(endroll);

				break;
			case 6:
				// The music is paused before the effect plays once at full volume.
				endsound.BGMpause();
				endsound.deadendstart(1.0f);

				tv2.setText("");
				tv1.setText(name[order]);
				tv1.startAnimation(endroll);

				break;
			case 7:
				Intent intent = new Intent();
				intent.setClass(Ending.this, Coming.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}
			order++;
			if(myhandler != null){//まだ動いていたら
				myhandler.sleep(7000);//更新時間
			}
		}
		public void sleep(long delayMills){
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}

	}

}
