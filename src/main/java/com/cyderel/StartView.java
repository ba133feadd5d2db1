/*
 * Draws the title screen through another SurfaceView's holder on a background thread. Each pass
 * shows image2 under planking for 500 ms, then image under planking for 1000 ms, which makes a
 * blinking prompt. The thread starts in surfaceCreated, and nulling it in surfaceDestroyed ends
 * the loop at its next check. The w and h values from surfaceChanged stretch every bitmap over the
 * full surface.
 */
package com.cyderel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class StartView extends SurfaceView implements SurfaceHolder.Callback, Runnable{

	private SurfaceHolder holder;
	/**
	 * volatile, so the drawing loop sees the null written from the surface callback.
	 */
	private volatile Thread thread;
	private Bitmap image;
	private Bitmap image2;
	private Bitmap planking;
	private int w;
	private int h;
	 boolean koukokustart=false;

	 public StartView(Context context, SurfaceView s){

		super(context);
		
		
		Resources r = getResources();
		image = BitmapFactory.decodeResource(r, R.drawable.title_nagame);
		image2 = BitmapFactory.decodeResource(r, R.drawable.touchstart );
		planking = BitmapFactory.decodeResource(r, R.drawable.planking_mario2); 

		
		holder = s.getHolder();
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		w = width;
		h = height;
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
		Utility u = new Utility(holder);

		while (thread != null) {
			try {
				u.lock();
				u.drawHaikei(image2,w,h);
				// planking is drawn second, stretched to the same full size, so it lies over the
				// background.
				u.drawHaikei(planking,w,h);
				u.unlock();
				
				try {

					Thread.sleep(500);

				} catch (InterruptedException e) {
				}
				u.lock();
				u.drawHaikei(image,w,h);
				u.drawHaikei(planking,w,h);
				u.unlock();
			
				try {
					
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
				}
				
			} catch (Exception e) {
			}
	
		}
	}
	/**
	 * Called from Start.onDestroy after the surface thread has been told to stop.
	 */
	public void imagerecycle(){
		image.recycle();
		image2.recycle();
	}
}
