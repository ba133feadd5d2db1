package com.cyderel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;

import java.util.Arrays;

/**
 * Play screen. Otimono draws the falling icons through SurfaceViewMain and reports every live icon
 * here each frame; a touch on a lane scores the icon of that lane that is in the judge window.
 */
public class kawasyuma extends Activity implements SceneAdm {

	// Otimono reports on its own new kawasyuma(), so the hit state belongs to the class. Index: the
	// icon slot.
	static int[] hanteiLane = new int[50];
	static int[] hanteiSound = new int[50];
	static int[] hanteiY = new int[50];

	SurfaceView mSvMain;
	Otimono otimono;
	Adnetwork adnetwork;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトルバー非表示
		setContentView(R.layout.main);

		//AdMob
		adnetwork = new Adnetwork();
		adnetwork.adstart();
		adnetwork.adviewtopadmakerdown(getApplicationContext());
		adnetwork.initAdmob(findViewById(R.id.adView_bottom));
		adnetwork.initAdmaker(findViewById(R.id.admaker_bottom), this);

		mSvMain = findViewById(R.id.SurfaceViewMain);
		// A new play starts with no icon in any lane.
		Arrays.fill(hanteiLane, 0);
		otimono = new Otimono(getApplicationContext(), mSvMain);
	}

	//-------------------当たり判定の状態を受け取る-------------------
	public void setHanteistate(int i, int sound, int lane, int y) {
		hanteiLane[i] = lane;
		hanteiSound[i] = sound;
		hanteiY[i] = y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Lane 1 is the leftmost quarter of the view, as laneX1 to laneX4 are laid out.
			int lane = (int) (e.getX() * 4 / mSvMain.getWidth()) + 1;
			int bottom = otimono.getViewHeight();
			for (int i = 0; i < hanteiY.length; i++) {
				if (hanteiLane[i] == lane && hanteiY[i] >= bottom - RANGEBOTTOM && hanteiY[i] <= bottom - RANGETOP) {
					Otimono.tokuten += 10;
					Otimono.soundplay.soundSE(hanteiSound[i]);
					otimono.setIconYclear(i, hanteiY[i]);
					hanteiY[i] = otimono.iconY[i];
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The rank box shows from endingroll_change() on; a release then leaves the play.
			if (otimono.getTimer() >= otimono.versel.endingroll_change()) {
				Intent intent = new Intent();
				intent.setClass(this, Otimono.tokuten >= 1500 ? Ending.class : kawasyuma.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Otimono.soundplay.BGMrestart();
	}

	@Override
	public void onPause() {
		super.onPause();
		Otimono.soundplay.BGMpause();
		// The sounds are shared by every Otimono, so they go before the next play screen makes
		// its own.
		if (isFinishing()) {
			Otimono.soundplay.soundDestroy();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		otimono.imagerecycle();
		adnetwork.adDestroy();
	}
}
