/*
 * Wraps a SurfaceHolder for one lock, draw, unlock cycle per frame. paint (stroke style) renders
 * the score and text, and paint2 fills shapes and the rank box. drawrank leaves its colour, style
 * and text size on paint2, and fillOval and center then draw or measure with those settings.
 */
package com.cyderel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

/**
 * Call lock before any draw method and unlock after it. If the surface is not ready, canvas may be
 * null; only drawHaikei and unlock swallow that.
 */
public class Utility implements SceneAdm {
	private SurfaceHolder holder;
	/**
	 * Valid only between lock and unlock; lockCanvas returns null when the surface is not ready.
	 */
	private Canvas canvas;
	/**
	 * STROKE style means text drawn with this paint appears as 3 px outlined glyphs.
	 */
	private Paint paint;
	private Paint paint2;
	public Utility(SurfaceHolder holder) {
		this.holder = holder;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(70);
		paint2=new Paint();
		paint2.setAntiAlias(true);
		
		
	}

	public void lock() {
		canvas = holder.lockCanvas();
	}

	public void setColor(int color) {
		paint.setColor(color);
	}
	
	/**
	 * Draws inside a 100×100 box at (x, y), shrunk by z on each side. For example, z=10 gives
	 * (x+10, y+10) to (x+90, y+90).
	 */
	public void fillOval(int x, int y, int z){
		canvas.drawOval(new RectF( x+z , y+z, x+100-z, y+100-z ), paint2);
		
	}
	public void drawrank(int viewwidth,int viewheight,int w,int h,int cases) {
		//сброс
		paint2.setColor(Color.BLACK);
		paint2.setStyle(Paint.Style.FILL);
		//рисуем прямоугольник по центру 
		int x=viewwidth/2-w/2;
		int x1=viewwidth/2+w/2;
		int y=viewheight/2-h/2;
		int y1=viewheight/2+h/2;
		RectF rectf = new RectF(x,y,x1,y1);
		
		// The same rectangle is filled black, then outlined in white with 20 px corner radius.
		canvas.drawRoundRect(rectf, 20, 20, paint2);
		paint2.setColor(Color.WHITE);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(3);
		canvas.drawRoundRect(rectf, 20, 20, paint2);
		paint2.setColor(Color.WHITE);
		paint2.setTextSize(30);
		paint2.setStyle(Paint.Style.FILL);


		// Cases other than 0 and 1 draw the empty box only.
		switch(cases){
		case 0:
		// Lines sit 40, 80 and 120 px below the box top. Each is centred by subtracting half its
		// width, measured at the size-30 text set above.
		canvas.drawText("Try again to get ", viewwidth/2-center("Try again to get "), y+40, paint2);
		canvas.drawText("Score more than 1500",viewwidth/2-center("Score more than 1500"), y+80, paint2);
		canvas.drawText("Touch here to  restart", viewwidth/2-center("Touch here to  restart"), y+120,paint2);
		break;
		case 1:
		canvas.drawText("Congratulation", viewwidth/2-center("Congratulation"), y+40, paint2);
		canvas.drawText("Thank you for plaing",viewwidth/2-center("Thank you for plaing"), y+80, paint2);
		canvas.drawText("Please touch", viewwidth/2-center("Please touch"), y+120,paint2);
		}
		

	}

	
	public void drawBitmap(Bitmap bitmap, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, null);
	}

	public void drawHaikei(Bitmap bitmap, int w, int h){
		try{
		       // Scales the whole bitmap to (0,0,w,h). Any failure, including a null canvas, is
		       // swallowed.
		       canvas.drawBitmap(bitmap ,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new Rect(0,0,w,h), null);
		}catch(Exception e){}
		}
	
	public void drawStagechange(Bitmap bitmap, int y , int w, int h){
		// h is the absolute bottom edge, not a height. For example, y=100 and h=800 give a 700 px
		// tall image.
		canvas.drawBitmap(bitmap ,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new Rect(0,y,w,h), null);
		}
	
	public void drawText(String text, int x, int y) {
		// This permanently replaces the constructor's 70, so a later drawScore also uses size 32.
		paint.setTextSize(32);
		canvas.drawText(text, x, y, paint);
	}


	public void drawScore(int tokuten,int timer) {
		int x = 55;
		int y = 130;
		canvas.drawText("MARIO", x, y, paint);

		// Zero-pads to four digits: 7→"0007", 42→"0042", 250→"0250". Values above 999 print
		// unpadded.
		if(tokuten<10){
		canvas.drawText("000"+tokuten, x, y + 65, paint);}
		
			if(tokuten>=10&&tokuten<100){
		canvas.drawText("00"+tokuten, x, y + 65, paint);}
			if(tokuten>=100&&tokuten<=999){
		canvas.drawText("0"+tokuten, x, y + 65, paint);}
			if(tokuten>999){
		canvas.drawText(""+tokuten, x, y + 65, paint);	
			}		
	
	}
	public void unlock() {
		try{
		// Swallows the failure when lock returned null.
		holder.unlockCanvasAndPost(canvas);
		}catch(Exception e){
			
		}
	}
	//ранг
	public void rankdecision(int tokuten,int viewwidth,int viewheight,int w,int h){

		// Scores below 1500 select case 0 (retry text), and scores of 1500 or more select case 1.
		// For example, 1499 gives 0 and 1500 gives 1.
		int x=0;
		if(tokuten<1500){
			
			x=0;
		}

		if(tokuten>=1500){
			x=1;

		}
		drawrank(viewwidth,viewheight,w,h,x);
	}
	/**
	 * Returns half the width of s in paint2's current text size, so subtracting it from a midpoint
	 * centres the text.
	 */
	public float center(String s)
	{
		return this.paint2.measureText(s)/2;
	}
	
}
