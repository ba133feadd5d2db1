package com.cyderel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Frames are drawn on a separate thread from surfaceCreated until surfaceDestroyed clears thread.
 * time grows by one per frame in either scene.
 */
public class ComingView extends Otimono implements SurfaceHolder.Callback,Runnable{

	Bitmap comingsoon;
	volatile Thread thread;
	int time = 0;
	Bitmap sui;

	public ComingView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ComingView(Context context,SurfaceView mSurfaceView){
		super(context,mSurfaceView);
		initY();

		Resources r = this.getResources();

		rockman = BitmapFactory.decodeResource(r,R.drawable.zzz000rockman1up);
		sui = BitmapFactory.decodeResource(r,R.drawable.blue_haikei);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		viewWidth = width;
		viewHeight = height;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		thread = new Thread(this);
		thread.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		thread = null;

	}


	@Override
	public void run() {
		comingsoonstart();
		while(thread != null){

			// On SDK 8 and below, each frame is slowed by the inherited sleep(13).
			if(Build.VERSION.SDK_INT <= 8){
				sleep(13);//動作調整
			}

			if(scene == 1){
				try{
					initstate();//一回目載せるとき

					drawer.lock();
					drawer.drawHaikei(sui, viewWidth, viewHeight);//背景

					drawer.setColor(Color.WHITE);//色指定白
					time += 1;//time更新
					zakodraw(rockman , 0, (viewWidth / 2) - (rockman.getWidth() / 2), 0,0);//キャラクター描画
					drawer.unlock();

					pwpw();

				}catch(Exception e){}
			}else if(scene == 2){	//座標移動後
				try{
					drawer.lock();
					drawer.drawHaikei(sui, viewWidth, viewHeight);
					drawer.setColor(Color.WHITE);
					time += 1;
					drawer.unlock();
				}catch(Exception e){}
			}
		}
	}
	public void comingsoonstart(){
		scene = 1;
	}
	@Override
	public void zakodraw(Bitmap zako,int t,int l,int i,int sound) {
		// Draws only while time is between Turn*t and Turn*(t+18). For t = 0 that is frames 0
		// through 18*Turn. iconY[i] advances by scrollStep on each drawn frame.
		if(time >= Turn * t && Turn * (t + 18) >= time){
			drawer.drawBitmap(zako, l, iconY[i]);
			iconY[i] += scrollStep;

		}
	}

	public void pwpw(){
		// After 50 frames, once iconY[0] has reached viewHeight - 300, the sprite is pushed 500
		// down. Scene 2 then draws only the background but keeps counting time.
		if(time >= 50 && iconY[0] >= viewHeight - 300){
			iconY[0] += 500;
			scene = 2;

		}
	}

	public int getTime(){
		return time;
	}
}
