/*
 * Title activity. StartView draws onto the layout's SurfaceView, the ad views are set up, and a
 * button opens a store page. When a touch lifts, it shows a loading layout, starts the activity
 * selected by STARTDEBUG and finishes itself. onDestroy releases ads and the title bitmaps.
 */
package com.cyderel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;

public class Start extends Activity implements SceneAdm {
	SurfaceView mSvMain;
	Animation anim;
	Adnetwork adnetwork;
	StartView sv;
	private Button ibutton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	

		setContentView(R.layout.start);

		mSvMain = findViewById(R.id.StartSurfaceView);
		// StartView is never placed in the layout. It only registers as a callback on mSvMain's
		// holder and draws through it.
		sv=new StartView(getApplicationContext(), mSvMain);

		adnetwork=new Adnetwork();
		adnetwork.adstart();
		adnetwork.adviewtopadmakerdown(this.getApplicationContext());
		
		adnetwork.initAdmaker(findViewById(R.id.admaker_bottom), this);
		adnetwork.initAdmob(findViewById(R.id.adView_bottom));
		ibutton = findViewById(R.id.button);
		ibutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=com.example.sampleapp"));
		        try {
		        	startActivity(intent);
		        } catch (ActivityNotFoundException e) {}//ストアがない端末
	
			}
		});
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {

		case MotionEvent.ACTION_DOWN:

			break;
		// Any touch lift that reaches the activity starts the game; a press alone does nothing.
		case MotionEvent.ACTION_UP:

			setContentView(R.layout.now_loading);
			Intent l1 = new Intent();

			switch (STARTDEBUG) {
			case 0:
				l1.setClass(Start.this, kawasyuma.class);

				break;
			case 1:
				l1.setClass(Start.this, Ending.class);
				break;
			case 2:
				l1.setClass(Start.this, Coming.class);
				break;
			}
			l1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(l1);
			// finish removes the title from the back stack, so back does not return here.
			finish();

			break;
		}
		return true; // всегда true
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView cache is shared across the app, so a throwaway WebView is enough to clear
		// it.
		new WebView(this).clearCache(true);
		adnetwork.adDestroy();
		sv.imagerecycle();
	}
}
