/*
 * Runs a short timed scene: a ComingView thread draws on the SurfaceView and counts frames, and
 * MyHandler polls that count to fire three stages, each once. At versel.dead() frames it plays the
 * dead sound, shows mRL and starts four ball animations. Twenty-five frames later it does the same
 * with mRL2, and 50 frames after the start it shows the button, which opens a store listing.
 * Releasing a touch after 200 frames goes to Start. Ads and sound are set up in onCreate and torn
 * down in onDestroy.
 */
package com.cyderel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Coming extends Activity implements SceneAdm{

	GameMainVerSelect versel;
	ComingView cv;
	SurfaceView mSvMain;
	MyHandler myhandler;
	RelativeLayout mRL,mRL2;
	Adnetwork adnetwork;
	ImageView deadball1,deadball2,deadball3,deadball4,deadball5,deadball6,deadball7,deadball8;
	Animation anim1,anim2,anim3,anim4,anim5,anim6,anim7,anim8;
	/**
	 * Each flag is true until its stage has fired, so a stage never repeats while this instance
	 * lives.
	 */
	boolean flag1 = true,flag2 = true,flag3 = true;
	Button ibutton;
	Comingsoundplay csp = new Comingsoundplay();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトルバー非表示
		setContentView(R.layout.main);

		//AdMob
		adnetwork = new Adnetwork();
		// adstart must come first, since both init calls check it; adviewtopadmakerdown sets the
		// layout that onReceiveAd applies when a banner arrives.
		adnetwork.adstart();
		adnetwork.adviewtopadmakerdown(getApplicationContext());
        adnetwork.initAdmob(findViewById(R.id.adView_bottom));
        adnetwork.initAdmaker(findViewById(R.id.admaker_bottom),this);


		// initRock creates the SoundPool that csp.dead and csp.soundDestroy use, so it must run
		// before them.
		csp.initRock(getApplicationContext());

		// SurfaceViewのインスタンスを取得
		mSvMain = findViewById(R.id.SurfaceViewMain);
		cv = new ComingView(getApplicationContext(),mSvMain);
		ibutton = findViewById(R.id.beatman01);

		// mRL and mRL2 hold child views with the same ids, so looking them up inside each layout
		// gives two separate sets of four balls.
		mRL = findViewById(R.id.dead1);
		mRL2 = findViewById(R.id.dead2);
		LinearLayout ll02 = findViewById(R.id.ll02);

    	ll02.setBackgroundResource(R.drawable.rockmanblock);
		ImageView hantei1 = this.findViewById(R.id.hantei01);
		ImageView hantei2 = this.findViewById(R.id.hantei02);
		ImageView hantei3 = this.findViewById(R.id.hantei03);
		ImageView hantei4 = this.findViewById(R.id.hantei04);
		hantei1.setImageResource(R.drawable.toge);
		hantei2.setImageResource(R.drawable.toge);
		hantei3.setImageResource(R.drawable.toge);
		hantei4.setImageResource(R.drawable.toge);

		//まわるまわるボール
			//1つ目生成
			deadball1 = mRL.findViewById(R.id.rockmandead1);
			deadball2 = mRL.findViewById(R.id.rockmandead2);
			deadball3 = mRL.findViewById(R.id.rockmandead3);
			deadball4 = mRL.findViewById(R.id.rockmandead4);
			deadball1.setBackgroundResource(R.drawable.dead2);
			deadball2.setBackgroundResource(R.drawable.dead2);
			deadball3.setBackgroundResource(R.drawable.dead2);
			deadball4.setBackgroundResource(R.drawable.dead2);

			//2つ目生成
			deadball5 = mRL2.findViewById(R.id.rockmandead1);
			deadball6 = mRL2.findViewById(R.id.rockmandead2);
			deadball7 = mRL2.findViewById(R.id.rockmandead3);
			deadball8 = mRL2.findViewById(R.id.rockmandead4);
			deadball5.setBackgroundResource(R.drawable.dead2);
			deadball6.setBackgroundResource(R.drawable.dead2);
			deadball7.setBackgroundResource(R.drawable.dead2);
			deadball8.setBackgroundResource(R.drawable.dead2);

		//ロードanim
		anim1 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_to_up_scale_bounce);
		// Each ball gets its own Animation instance even where the resource repeats, so the two
		// sets run independently.
		anim2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_to_right_scale_bounce);
		anim3 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_to_down_scale_bounce);
		anim4 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_to_left_scale_bounce);
		anim5 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_to_up_scale_bounce);
		anim6 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_to_right_scale_bounce);
		anim7 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_to_down_scale_bounce);
		anim8 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_to_left_scale_bounce);

		//無音で一度再生しておく
		csp.dead(0f);

		//端末の判定
		versel = new GameMainVerSelect(Build.VERSION.SDK_INT);

		try{
			ibutton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.beatman.beta"));
					// Without an app for the market: URI, startActivity throws
					// ActivityNotFoundException, which is caught, so the tap does nothing.
					try{
						startActivity(i);
					}catch(ActivityNotFoundException e){}//ストアがない端末
				}
			});
			}catch(Exception e){}
		}
	public boolean onTouchEvent(MotionEvent event){

		// Only ACTION_UP acts, and every event is reported as consumed.
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			//離したとき

				if(cv.getTime() >= 200){
					// Releases before frame 200 are ignored. CLEAR_TOP removes any activities
					// above an existing Start in the task, and finish closes this one.
					Intent intent = new Intent();
					intent.setClass(this, Start.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}

			break;
		}
		return true;
	}
	/**
	 * With myhandler null, the next handleMessage skips its reschedule, which ends the polling
	 * loop.
	 */
	public void onDestroy(){//破壊時
		super.onDestroy();
		myhandler = null;//ハンドラ
		csp.soundDestroy();
		mSvMain = null;
		adnetwork.adDestroy();
	}
	public void onResume(){
		super.onResume();
		// A fresh handler is made on each resume, and sleep(0) queues its first tick at once.
		myhandler = new MyHandler();
		myhandler.sleep(0);
	}
	/**
	 * Example: where versel.dead() returns 125, the sound and first set fire at frame 125, the
	 * second set at 150 and the button at 175; where it returns 185, they fire at 185, 210 and
	 * 235.
	 */
	public class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(flag1){
				if(cv.getTime() >= versel.dead()){
					csp.dead(1.0f);
					mRL.setVisibility(View.VISIBLE);
					deadball1.startAnimation(anim1);
					deadball2.startAnimation(anim2);
					deadball3.startAnimation(anim3);
					deadball4.startAnimation(anim4);
					flag1 = false;
				}
			}
			if(flag2){
				if(cv.getTime() >= versel.dead() + 25){
					mRL2.setVisibility(View.VISIBLE);
					deadball5.startAnimation(anim5);
					deadball6.startAnimation(anim6);
					deadball7.startAnimation(anim7);
					deadball8.startAnimation(anim8);
					flag2 = false;
				}
			}
			if(flag3){
				if(cv.getTime() >= versel.dead() + 50){
					ibutton.setVisibility(View.VISIBLE);
					flag3 = false;
				}
			}
			if(myhandler != null){
				myhandler.sleep(1);
			}
		}
		/**
		 * Removing any queued message 0 first keeps at most one pending tick per handler; the loop
		 * re-posts every 1 ms.
		 */
		public void sleep(long delayMills){
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}
	}
}
