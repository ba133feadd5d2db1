/*
 * Runs a four-lane timing game on a SurfaceView. A frame counter, timer, drives fixed schedules in
 * which icons fall down lanes during set frame windows and report their lane and height to
 * collisionChecker. The scene advances when timer equals frame numbers from versel. The
 * constructor decodes every bitmap and registers for surface callbacks, and surfaceCreated then
 * runs frames either on a looping thread or as a 30 ms scheduled task. Each frame calls selectBGM,
 * then the current scene's startScene method, which sets lane positions, draws between
 * drawer.lock() and unlock(), and increments timer.
 */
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

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//マリオBros風ボタンが上から降ってくるタイミングゲーム
//SurfaceViewバージョン
public class Otimono extends SurfaceView implements Runnable ,
	SurfaceHolder.Callback,SceneAdm{
	/**
	 * Created only when versel.isgalaxy() is false; surfaceDestroyed shuts it down under the same
	 * condition.
	 */
	ScheduledExecutorService executor;
	/**
	 * Pixels each visible icon moves down per frame; the constructor lowers it to 3 when
	 * versel.drawspeed() is true.
	 */
	int scrollStep = 5;
	//スクリーン幅 スクリーン高さ マリオ幅
	//ゲーム画面　レーン位置1～4
	int viewWidth ,viewHeight, screenWidth, stageHeight,
		marioWidth, laneX1, laneX2, laneX3, laneX4;
	//アイコンの表示時間
	int icondrawtime = 18;
	//ゲーム内での、タイミング
	int timer ;
	//得点
	public static int tokuten;
	
	//ステージを進めるスピード
	int Turn = 10;
	//ゲームアイコンの縦位置
	int[] iconY = new int[50];
  /**
   * Scroll offsets for the background slides, used in pairs: index i belongs to the outgoing image
   * and i+1 to the incoming one. Java zero-fills the array, so each slide starts at offset 0.
   */
  int[] heiy = new int[10];
  /**
   * Pixels both slide offsets advance per frame while a slide runs.
   */
  int stageChangeStep = 15;
  /**
   * Horizontal position and signed speed of the sideways jugem sprite; jugem() flips the sign at
   * either edge.
   */
  int jugemX = 0;
  int jugemStep = 4;
	
	SurfaceHolder holder;
	Utility drawer;
	/**
	 * Static, so one sound player is shared by every instance of this class.
	 */
	static Soundplay soundplay = new Soundplay();
	//画像
	Bitmap marioJ,kuriboB,noko,blockA,blockB,blockC,kinoko,up1,
	bros,coin,kuriboD,metD,blockCD,blockAD,flower,pflower,killer,
	metA,pypo,jugem,hata,siro,fire,koopa,elevator,ono,pukupuku,
	gesso,koukoku,jumpdai,rockman,Dokan,Dokanleft,star,bomb;
	Bitmap stage1,stage_dokan,stage2,stage_koopa,stage_end;
  /**
   * Volatile because surfaceDestroyed clears it on the callback thread while run() reads it on the
   * game thread; the null makes the loop stop at its next check.
   */
  volatile Thread thread;
  /**
   * Receives each visible icon's slot, sound code, lane number and height on every frame from
   * zakodraw and end.
   */
  private kawasyuma collisionChecker = new kawasyuma();
	
	/**
	 * One options object is passed to every decodeResource call, so the inPurgeable flag set in
	 * the constructor applies to all images.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	//ステージの状態
	static int scene;
  
  GameMainVerSelect versel;
	/**
	 * Only passes the attributes to SurfaceView. No images are decoded, versel and drawer stay
	 * null and no surface callback is registered, so this path draws nothing by itself.
	 */
	public Otimono(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
  public Otimono(Context context, SurfaceView sv) {
    super(context);
    	//画像の生成方法を変更
      options.inPurgeable = true;
      // The first frame dispatches to stage one; scene is static, so this also sets it for any
      // other instance.
      scene = S_STAGE_FIRST;
    	//サウンドの初期化
    	soundplay.init(context);
      // The scene switch frames, the BGM cues and the ending timing all come from versel, chosen
      // by the device.
      versel = new GameMainVerSelect(Build.VERSION.SDK_INT);
      // All stage images are decoded up front, so frames never decode. This must happen before any
      // frame runs, because initstate reads marioJ and stage1.
      decodeStage1();
      decodeStageDokan();
      decodeStage2();
      decodeStageStar();
      decodeStageKoopa();
      decodeStageEnd();
      
    	// Callbacks are registered on the holder of the passed view, so surfaceCreated and
    	// surfaceDestroyed follow that view's surface.
    	holder = sv.getHolder();
      holder.addCallback(this);
              
      drawer = new Utility(holder);
      
      // tokuten is static, so any previous score is cleared here.
      timer = 0;
      tokuten = 0;
      initY();
      drawer.setColor(Color.WHITE);
    	//drawspeed()が真の場合、アイコンの生成スピードを遅くする
      if(versel.drawspeed()){     
      	// Slower scroll, longer windows and more frames per schedule unit. With Turn 15, an icon
      	// scheduled at t=5 appears at frame 75 instead of 50 and stays until frame (5+20)*15 = 375
      	// instead of 230.
      	scrollStep = 3;
      	icondrawtime = 20;
      	Turn = 15;
      }
	}
	//-----------全体ゲームループ-----------
	public void run() {
    try {
		// No sleep is taken in this loop, so frames run back to back. The loop stops when
		// surfaceDestroyed clears thread, or when any exception escapes a frame, which the outer
		// catch ends without a report.
		while(thread != null){
					// Music is chosen from timer before the scene increments it. A cue at frame N
					// therefore plays at the start of the frame after the one in which timer
					// reached N, which is the first frame of the new scene.
					selectBGM();//Sound処理
					if(scene==S_STAGE_FIRST){
					  startScene1();
					}
					else if(scene==S_DOKAN){//土管画面
				    startScene2();		
					}
					else if(scene==S_STAGE_SECOND){//第2画面
				    startScene3();		
					}
					else if(scene==S_STAR){//星ステージ
				    startScene4();		
					}
					else if(scene==S_KOOPA){//クッパ城ステージ
				    startScene5();		
					}
				  //エンディング画面
				  else if(scene==S_END){
				    startScene6();
				  }
		}
    }catch(Exception e){
    } 
  }
  //----------Viewのサーフェイスサイズが変更される時----------
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
    // Both sizes stay 0 until this callback arrives. initstate derives the lanes from viewWidth,
    // while stagechange, jugem and the rank screen read both sizes.
    viewWidth = width;
    viewHeight = height;
  }
  //----------Viewが作成された時----------
  public void surfaceCreated(SurfaceHolder holder) {
    // The thread is created on both paths but started only on the first.
    thread = new Thread(this);
    if (versel.isgalaxy()) {
      thread.start();
    }
    else{
      executor = Executors.newSingleThreadScheduledExecutor();
      // Same dispatch as run(), one frame every 30 ms after a 30 ms delay. Under
      // scheduleAtFixedRate, an exception thrown by a frame cancels all later runs, and a frame
      // that overruns delays the next one rather than overlapping it.
      executor.scheduleAtFixedRate(new Runnable(){
        public void run(){
          selectBGM();//Sound処理
          if(scene==S_STAGE_FIRST){
            startScene1();
          }
          else if(scene==S_DOKAN){//土管画面
            startScene2();    
          }
          else if(scene==S_STAGE_SECOND){//第2画面
            startScene3();    
          }
          else if(scene==S_STAR){//星ステージ
            startScene4();    
          }
          else if(scene==S_KOOPA){//クッパ城ステージ
            startScene5();    
          }
          //エンディング画面
          else if(scene==S_END){
            startScene6();
          }
        }
      },30,30,TimeUnit.MILLISECONDS);
    }
  }
  //----------Viewが閉じられる時----------
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The loop ends at its next condition check; a frame already in progress still finishes.
    thread = null;
    if (!versel.isgalaxy()) {
      // shutdown lets a running frame complete and cancels the periodic task's later runs.
      executor.shutdown();
    }
  }
  //--------------------メイン画面開始--------------------
  public void startScene1(){
    // Exceptions from initstate and stagefirst are swallowed here so that drawer.unlock() is still
    // reached. The other scenes do not catch them.
    try{
      initstate();
    }catch(Exception e){
    }
    // All drawing for the frame sits between lock() and unlock().
    drawer.lock();
    drawer.drawHaikei(stage1,viewWidth,viewHeight);

    timer ++;
    drawer.drawScore(tokuten,timer);
    try{
      stagefirst();//ステージ1

    }catch(Exception e){
    }
    drawer.unlock();
  }
  //--------------------土管素材出現画面--------------------
  public void startScene2(){
    // Lanes are recomputed every frame, so a change of surface width takes effect on the next
    // frame.
    initstate();
    drawer.lock();
    // Slides the dokan background down over stage one, using heiy[0] and heiy[1].
    stagechange(stage1,stage_dokan,0);
    timer ++;
    drawer.drawScore(tokuten,timer);
    stageDokan();//土管スデージ
    drawer.unlock();
  }
  //--------------------第2画面開始--------------------
  public void startScene3(){
    initstate();
    drawer.lock();
    // Pair 2/3 animates the slide from dokan to stage2.
    stagechange(stage_dokan,stage2,2);
    timer ++;
    drawer.drawScore(tokuten,timer);

    stagesecond();//ステージ２
    drawer.unlock();
  }
  //--------------------第3画面開始--------------------
  public void startScene4(){
    initstate();
    drawer.lock();
    // Same images and pair as scene three. Once that slide has finished, the offsets are past the
    // screen height and this call only draws stage2 in full; an unfinished slide continues where
    // it stopped.
    stagechange(stage_dokan,stage2,2);
    timer ++;
    drawer.drawScore(tokuten,timer);
    stagestar();//ステージ3
    jugem();
    drawer.unlock();
  }
  //--------------------第4画面開始--------------------
  public void startScene5(){
    initstate();
    drawer.lock();
    stagechange(stage2,stage_koopa,4);
     timer ++;
    drawer.drawScore(tokuten,timer);
    stagekoopa();//ステージ4
    drawer.unlock();
  }
  //--------------------第5画面開始--------------------
  public void startScene6(){
    initstate();
    drawer.lock();
    stagechange(stage_koopa,stage_end,6);
    timer ++;
    drawer.drawScore(tokuten,timer);
    int x = 0;
    if(!versel.drawspeed()){
      x = 41;//drawspeed()が偽の場合、開始を遅くする
    }
    // Ending icons use end()'s fixed 25-unit window. With x=41 and Turn 10, koukoku shows from
    // frame 4700 to 4950 and the other icons from 4800 to 5050; with drawspeed true, koukoku
    // starts at 429*15 = 6435.
    end(koukoku,429 + x,laneX1,4,0);
    end(pukupuku,439 + x,laneX1,1,0);
    end(gesso,439 + x,laneX4,2,0);
    end(bomb,439 + x,laneX2,3,0);
    end(bomb,439 + x,laneX3,5,0);//エンディング
    // Once timer reaches versel.endingroll_change(), the rank is drawn on every later frame, over
    // the icons drawn above.
    if(timer >= versel.endingroll_change()){//ランク判定
      drawer.rankdecision(tokuten,viewWidth,viewHeight,350,150);
    }
    drawer.unlock();
  }
  //--------------------ステージ1--------------------
	public void stagefirst(){
	  //マリオ
		zakodraw(marioJ,0,laneX1,0,0);
    //マリオ
		zakodraw(marioJ,3,laneX2,1,0);
	  //クリボー
		zakodraw(kuriboB,5,laneX4,2,1);
    //マリオ
		zakodraw(marioJ,7,laneX1,3,0);
	  //マリオ
		zakodraw(marioJ,10,laneX2,4,0);
	  //マリオ
		zakodraw(marioJ,13,laneX1,5,0);
	  //ノコノコ
		zakodraw(noko,18,laneX3,6,14);
	  //ハテナブロック
		zakodraw(blockB,21,laneX4,7,7);
	  //キノコ
		zakodraw(kinoko,23,laneX4,8,7);
	  //ブロック
		zakodraw(blockA,27,laneX1,9,10);
	  //ブロック
		zakodraw(blockA,30,laneX2,10,10);
	  //ブロック
		zakodraw(blockA,33,laneX1,11,10);
	  //ブロックＣ
		zakodraw(blockC,35,laneX3,12,2);
	  //ブロック
		zakodraw(blockA,37,laneX1,13,10);
	  //ブロック
		zakodraw(blockA,40,laneX2,14,10);
	  //ブロック
		zakodraw(blockA,43,laneX1,15,10);
	  //クリボー
		zakodraw(kuriboB,44,laneX3,16,1);
	  //ノコノコ
		zakodraw(noko,46,laneX4,17,14);
	  //クリボー
		zakodraw(kuriboB,48,laneX3,18,1);
	  //ノコノコ
		zakodraw(noko,50,laneX1,19,14);
	  //クリボー
		zakodraw(kuriboB,52,laneX2,20,1);
	  //ブロス
		zakodraw(bros,54,laneX1,21,14);
    //ハテナブロック
		zakodraw(blockB,56,laneX3,22,7);
    //UP1
		zakodraw(up1,58,laneX3,23,12);
    //土管
		zakodraw(Dokan,62,laneX4,24,4);
		// The test is for equality; timer rises by exactly one per frame, so the switch happens
		// once. The iconY reset makes slot 0 onward start again at -100 for the next stage.
		if(timer == versel.first_to_dokan()){
			scene = S_DOKAN;
			initY();
		}

	}
	//--------------------土管ステージ--------------------
	public void stageDokan(){
    int x = 0;
    if(versel.drawspeed()){
      x = -4;//drawspeed()が真の場合のみコインを早めにする。
    }
    
		// With drawspeed true, the first coin starts at unit 80, frame 80*15 = 1200; otherwise at
		// unit 84, frame 84*10 = 840.
		zakodraw(coin,84 + x,laneX1,0,3);//コイン
		zakodraw(coin,85 + x,laneX2,1,3);//コイン
		zakodraw(coin,86 + x,laneX3,2,3);//コイン
		zakodraw(coin,87 + x,laneX4,3,3);//コイン
		zakodraw(coin,88 + x,laneX2,4,3);//コイン
		zakodraw(coin,89 + x,laneX3,5,3);//コイン
		zakodraw(coin,90 + x,laneX1,6,3);//コイン
		zakodraw(coin,91 + x,laneX4,7,3);//コイン
		zakodraw(coin,92 + x,laneX3,8,3);//コイン
		zakodraw(coin,93 + x,laneX2,9,3);//コイン
		zakodraw(coin,94 + x,laneX1,10,3);//コイン
		zakodraw(coin,95 + x,laneX3,11,3);//コイン
		zakodraw(coin,96 + x,laneX4,12,3);//コイン
		zakodraw(coin,97 + x,laneX2,13,3);//コイン
		zakodraw(coin,98 + x,laneX1,14,3);//コイン
		zakodraw(coin,99 + x,laneX3,15,3);//コイン
		zakodraw(coin,100 + x,laneX2,16,3);//コイン
		zakodraw(coin,101 + x,laneX4,17,3);//コイン
		zakodraw(blockCD,103 + x,laneX1,18,2);//ブロックC
		zakodraw(blockCD,106 + x,laneX4,19,2);//ブロックC
		zakodraw(kuriboD,108 + x,laneX2,20,1);//クリボー
		zakodraw(kuriboD,110 + x,laneX3,21,1);//クリボー
		zakodraw(metD,115 + x,laneX4,22,2);//メット
		zakodraw(metD,117 + x,laneX3,23,2);//メット
		zakodraw(metD,119 + x,laneX1,24,2);//メット
		zakodraw(metD,121 + x,laneX2,25,2);//メット
		zakodraw(blockAD,123 + x,laneX4,26,10);//ブロック
		zakodraw(blockAD,125 + x,laneX3,27,10);//ブロック
		zakodraw(blockAD,127 + x,laneX2,28,10);//ブロック
		zakodraw(blockAD,129 + x,laneX1,29,10);//ブロック
    //土管処理
		zakodraw(Dokanleft,136 + x,laneX4,30,4);//土管
		if(timer == versel.dokan_to_second()){
			scene = S_STAGE_SECOND;
			initY();
		}

	}
	//--------------------ステージ2--------------------
	public void stagesecond(){
    int x = 0;
    if(versel.drawspeed()){
      x = -9;//drawspeed()が真の場合のみ処理を早める。
    }
    //ハテナブロック
		zakodraw(blockB,158 + x,laneX2,0,7);
		//フラワー
		zakodraw(flower,160 + x,laneX2,1,8);
		//パックンフラワー
		zakodraw(pflower,162 + x,laneX3,2,14);
		//パックンフラワー
		zakodraw(pflower,164 + x,laneX3,3,14);
		//パックンフラワー
		zakodraw(pflower,166 + x,laneX3,4,14);
		//パックンフラワー
		zakodraw(pflower,168 + x,laneX3,5,14);
		//キラー
		zakodraw(killer,170 + x,laneX1,6,15);
		//キラー
		zakodraw(killer,172 + x,laneX2,7,15);
		//キラー
		zakodraw(killer,174 + x,laneX3,8,15);
		//キラー
		zakodraw(killer,176 + x,laneX4,9,15);
		//パックンフラワー
		zakodraw(pflower,178 + x,laneX2,10,14);
		//パックンフラワー
		zakodraw(pflower,180 + x,laneX2,11,14);
		//パックンフラワー
		zakodraw(pflower,182 + x,laneX2,12,14);
		//パックンフラワー
		zakodraw(pflower,184 + x,laneX2,13,14);
		//キラー
		zakodraw(killer,186 + x,laneX4,14,15);
		//キラー
		zakodraw(killer,188 + x,laneX3,15,15);
		//キラー
		zakodraw(killer,190 + x,laneX2,16,15);
		//キラー
		zakodraw(killer,192 + x,laneX1,17,15);
		//キラー
		zakodraw(killer,194 + x,laneX2,18,15);
		//キラー
		zakodraw(killer,196 + x,laneX3,19,15);
		//キラー
		zakodraw(killer,198 + x,laneX4,20,15);
		//キラー
		zakodraw(killer,200 + x,laneX3,21,15);
		//キラー
		zakodraw(killer,202 + x,laneX2,22,15);
		//キラー
		zakodraw(killer,204 + x,laneX1,23,15);
		//パックンフラワー
		zakodraw(pflower,206 + x,laneX4,24,14);
		//パックンフラワー
		zakodraw(pflower,208 + x,laneX4,25,14);
		//パックンフラワー
		zakodraw(pflower,210 + x,laneX4,26,14);
		//パックンフラワー
		zakodraw(pflower,212 + x,laneX4,27,14);
		//メット
		zakodraw(metA,214 + x,laneX2,28,2);
		//メット
		zakodraw(metA,216 + x,laneX3,29,2);
		//メット
		zakodraw(metA,218 + x,laneX2,30,2);
		//メット
		zakodraw(metA,220 + x,laneX3,31,2);
		//メット
		zakodraw(metA,222 + x,laneX2,32,2);
		//メット
		zakodraw(metA,224 + x,laneX3,33,2);
		//メット
		zakodraw(metA,226 + x,laneX2,34,2);
		//メット
		zakodraw(metA,228 + x,laneX3,35,2);
		//メット
		zakodraw(metA,230 + x,laneX2,36,2);
		// ハテナブロック
		zakodraw(blockB,232 + x,laneX4,37,7);
		//スター
		zakodraw(star,234 + x,laneX4,38,12);
		if(timer == versel.second_to_star()){
			scene = S_STAR;
			initY();
		}
	}
	//--------------------ステージ3--------------------
	public void stagestar(){
    int x = 0;
    if(versel.drawspeed()){
      x = -23;//ステージの処理速度を早める。
    }
		// Slots 0 to 23 are used in order here, then 34 and 35 for the flag and castle.
		zakodraw(pypo,263 + x,laneX1,0,14);
		zakodraw(pypo,265 + x,laneX3,1,14);
		zakodraw(pypo,267 + x,laneX2,2,14);
		zakodraw(pypo,269 + x,laneX4,3,14);
		zakodraw(pypo,271 + x,laneX1,4,14);
		zakodraw(pypo,273 + x,laneX3,5,14);
		zakodraw(pypo,275 + x,laneX2,6,14);
		zakodraw(pypo,277 + x,laneX4,7,14);
		zakodraw(pypo,279 + x,laneX1,8,14);
		zakodraw(pypo,281 + x,laneX3,9,14);
		zakodraw(pypo,283 + x,laneX2,10,12);
		zakodraw(pypo,285 + x,laneX4,11,12);
		zakodraw(pypo,287 + x,laneX1,12,12);
		zakodraw(pypo,289 + x,laneX3,13,12);
		zakodraw(pypo,291 + x,laneX2,14,12);
		zakodraw(pypo,293 + x,laneX4,15,12);
		zakodraw(pypo,295 + x,laneX1,16,12);
		zakodraw(pypo,297 + x,laneX1,17,12);
		zakodraw(pypo,299 + x,laneX1,18,12);
		zakodraw(pypo,301 + x,laneX1,19,12);
		zakodraw(pypo,303 + x,laneX4,20,12);
		zakodraw(pypo,305 + x,laneX4,21,12);
		// ジャンプ台
		zakodraw(jumpdai,312 + x,laneX1,22,9);
		// ジュゲム
		zakodraw(jugem,316 + x,laneX3,23,14);
		// 旗
		zakodraw(hata,324 + x,laneX3,34,13);
		// 城
		zakodraw(siro,330 + x,laneX4,35,11);
		if(timer == versel.star_to_koopa()){
			scene = S_KOOPA;
			initY();
		}
	}
	//--------------------ステージ4(ラスト)--------------------
	public void stagekoopa(){
    int x = 0;
    if(versel.drawspeed()){
      x = -21;//ステージの処理速度を早める。
    }
			//マリオ
		zakodraw(marioJ,365 + x,laneX1,0,0);
			//マリオ
		zakodraw(marioJ,367 + x,laneX1,1,0);
			//ノコノコ
		zakodraw(noko,369 + x,laneX3,2,14);
			//クリボー
		zakodraw(kuriboD,371 + x,laneX4,3,1);
			//ハテナブロック
		zakodraw(blockB,373 + x,laneX1,4,7);
			//キノコ
		zakodraw(kinoko,375 + x,laneX1,5,7);
			//ブロック
		zakodraw(blockA,377 + x,laneX3,6,10);
			//ブロック
		zakodraw(blockA,379 + x,laneX4,7,10);
			//ブロック
		zakodraw(blockA,381 + x,laneX3,8,10);
			//ブロス
		zakodraw(bros,383 + x,laneX1,9,14);
			//コイン
		zakodraw(coin,385 + x,laneX1,10,3);
			//コイン
		zakodraw(coin,387 + x,laneX3,11,3);
			//コイン
		zakodraw(coin,389 + x,laneX2,12,3);
			//コイン
		zakodraw(coin,391 + x,laneX4,13,3);
			//コイン
		zakodraw(coin,393 + x,laneX3,14,3);
			//コイン
		zakodraw(coin,395 + x,laneX2,15,3);
			//コイン
		zakodraw(coin,397 + x,laneX3,16,3);
			//コイン
		zakodraw(coin,399 + x,laneX1,17,3);
			//メット
		zakodraw(metD,401 + x,laneX3,18,2);
			//メット
		zakodraw(metD,403 + x,laneX2,19,2);
			//メット
		zakodraw(metD,405 + x,laneX3,20,2);
			//メット
		zakodraw(metD,407 + x,laneX2,21,2);
			//ファイア
		zakodraw(fire,409 + x,laneX1,22,5);
			//ファイア
		zakodraw(fire,411 + x,laneX4,23,5);
			//ファイア
		zakodraw(fire,413 + x,laneX1,24,5);
			//ファイア
		zakodraw(fire,415 + x,laneX4,25,5);
			//ファイア
		zakodraw(fire,417 + x,laneX1,26,5);
			//ファイア
		zakodraw(fire,419 + x,laneX4,27,5);
			//ファイア
		zakodraw(fire,421 + x,laneX1,28,5);
			//ファイア
		zakodraw(fire,423 + x,laneX4,29,5);
		// マリオ
		zakodraw(marioJ,425 + x,laneX1,30,0);
		// クッパ
		zakodraw(koopa,427 + x,laneX3,31,0);
		// リフト(Elevator)
		zakodraw(elevator,429 + x,laneX2,32,0);
		// リフト(Elevator)
		zakodraw(elevator,431 + x,laneX3,33,0);
		// オノ
		zakodraw(ono,433 + x,laneX4,46,6);
		// After the switch stagekoopa no longer runs; S_END dispatches to startScene6 on the next
		// frame.
		if(timer == versel.koopa_to_end()){
			scene = S_END;
			initY();
		}

	}
	//-------------------いろんなアイコンを表示-------------------
	public void zakodraw(Bitmap zako,int t,int l,int i,int sound){
		// An icon is visible from frame t*Turn through (t+icondrawtime)*Turn inclusive. With t=5,
		// Turn 10 and icondrawtime 18, that is frames 50 to 230, 181 frames, after which iconY has
		// moved from -100 to -100 + 181*5 = 805.
		if(timer >= t * Turn && (t + icondrawtime) * Turn >= timer){
			// The icon is drawn at its current height and then moved, so the checker receives the
			// height for the next frame.
			drawer.drawBitmap(zako, l, iconY[i]);
			iconY[i] += scrollStep;
	    //当たり判定
			if(l == laneX1){
			  collisionChecker.setHanteistate(i,sound,1,iconY[i]);
      }
			else if(l == laneX2){
        collisionChecker.setHanteistate(i,sound,2,iconY[i]);
      }
			else if(l == laneX3){
        collisionChecker.setHanteistate(i,sound,3,iconY[i]);
      }
			else if(l == laneX4){
        collisionChecker.setHanteistate(i,sound,4,iconY[i]);
      }
		}
	}

	//-------------------ジュゲムを横向きに表示-------------------
	public void jugem(){
		// Shown only between versel.second_to_star() and versel.jugemend(). It moves on every
		// frame in that range, independent of the stage schedule.
		if(timer >= versel.second_to_star() && versel.jugemend() >= timer){
			drawer.drawBitmap(jugem, jugemX, 100);
			//画面の端に達したら逆戻り
			if(jugemX < 0 || viewWidth - 100 < jugemX){
				jugemStep = -jugemStep;
			}
			jugemX += jugemStep;
		}
	}
	//-------------------ステージチェンジ-------------------
	//先のステージが上から下へ落ちて来る
	public void stagechange(Bitmap useh, Bitmap newh,int i){
		// While the outgoing offset has not passed viewHeight, the old image is drawn pushed down
		// by heiy[i] and the new one drawn one screen height higher, so it follows from above.
		if(heiy[i] - viewHeight <= 0){
			drawer.drawStagechange(useh, heiy[i], viewWidth, viewHeight +heiy[i]);
			drawer.drawStagechange(newh, heiy[i+1] - viewHeight, viewWidth, heiy[i]);
			heiy[i] += stageChangeStep;
			heiy[i+1] += stageChangeStep;
		}
		// Once the incoming offset reaches viewHeight minus one, the whole new background is drawn
		// on top. With viewHeight 800 and step 15, the slide runs for offsets 0 to 795; on the
		// 54th frame the offset becomes 810 and the full image covers the slide.
		if(heiy[i+1] - viewHeight >= -1){
			drawer.drawHaikei(newh, viewWidth, viewHeight);
		}
	}
	//-------------------エンディング描画-------------------
	public void end(Bitmap zako,int t,int l,int i,int sound){
		// Same as zakodraw, but with a fixed 25-unit window instead of icondrawtime.
		if(timer >= t * Turn && (t + 25) * Turn >= timer){//25!
			drawer.drawBitmap(zako, l, iconY[i]);
			iconY[i] += scrollStep;
			if(l == laneX1){
			  collisionChecker.setHanteistate(i,sound,1,iconY[i]);
      }
			else if(l == laneX2){
        collisionChecker.setHanteistate(i,sound,2,iconY[i]);
      }
			else if(l == laneX3){
        collisionChecker.setHanteistate(i,sound,3,iconY[i]);
      }
			else if(l == laneX4){
        collisionChecker.setHanteistate(i,sound,4,iconY[i]);
      }
		}
	}
	//-------------------状態初期化(フレームごと)-------------------
	public void initstate(){
		// Lanes are centred on the 1st, 3rd, 5th and 7th eighths of the width, shifted left by
		// half of marioJ's width. With viewWidth 480 and marioWidth 100 they are 10, 130, 250 and
		// 370. The division runs before the multiply, so a width of 486 gives 60*3 = 180 rather
		// than 182.
		screenWidth = viewWidth ;
    marioWidth = marioJ.getWidth();
		stageHeight = stage1.getHeight();
		/*	---------
		 * 	レーンx座標を求める
		 * 　---------*/
		laneX1 = screenWidth / 8 - marioWidth / 2;
		laneX2 = screenWidth / 8 * 3 - marioWidth / 2;
		laneX3 = screenWidth / 8 * 5 - marioWidth / 2;
		laneX4 = screenWidth / 8 * 7 - marioWidth / 2;

	}
	//-------------------y座標の初期化-------------------
	public void initY(){
		// -100 places every slot above the top edge, so icons slide into view.
		for(int i = 0; i<iconY.length; i++){
			iconY[i] = -100;
		}
	}
	//-------------------ViewHeightを渡す-------------------
	public int getViewHeight(){
		// 0 until surfaceChanged has run.
		return viewHeight;
	}
  //-------------------各ステージの画像をデコードする-------------------
  public void decodeStage1(){
    Resources r = getResources();
      //scene1
      marioJ=BitmapFactory.decodeResource(r, R.drawable.mario100,options);//ベース マリオ
      kuriboB=BitmapFactory.decodeResource(r, R.drawable.kuribo_brown,options);//クリボ
      noko=BitmapFactory.decodeResource(r, R.drawable.noko_2,options);//ノコノコ
      blockA=BitmapFactory.decodeResource(r, R.drawable.block8_100,options);//ブロック
      blockB=BitmapFactory.decodeResource(r, R.drawable.block_hatena,options);//ハテナブロック
      blockC=BitmapFactory.decodeResource(r, R.drawable.block_5,options);//コインブロック
      kinoko=BitmapFactory.decodeResource(r, R.drawable.kinoko,options);//キノコ
      up1=BitmapFactory.decodeResource(r, R.drawable.up1,options);//UP
      bros=BitmapFactory.decodeResource(r, R.drawable.bros,options);//ブロス
      Dokan=BitmapFactory.decodeResource(r, R.drawable.dokan,options);//土管
      stage1=BitmapFactory.decodeResource(r, R.drawable.stage_first,options);//背景
  }
  public void decodeStageDokan(){
    Resources r = getResources();
      //sceneDokan
      coin=BitmapFactory.decodeResource(r, R.drawable.coin,options);//コイン
      kuriboD=BitmapFactory.decodeResource(r, R.drawable.kuribo_dokan,options);
      metD=BitmapFactory.decodeResource(r, R.drawable.met_dokan,options);
      blockCD=BitmapFactory.decodeResource(r, R.drawable.block_c_dokan,options);
      blockAD=BitmapFactory.decodeResource(r, R.drawable.block_a_dokan,options);
      
      Dokanleft=BitmapFactory.decodeResource(r, R.drawable.dokan_left,options);//土管 左
      stage_dokan=BitmapFactory.decodeResource(r, R.drawable.stage_dokan,options);//背景
  }
  public void decodeStage2(){
    Resources r = getResources();
      //scene2
      flower=BitmapFactory.decodeResource(r, R.drawable.flower,options);
      pflower=BitmapFactory.decodeResource(r, R.drawable.pakkunflower100,options);
      killer=BitmapFactory.decodeResource(r, R.drawable.killer,options);
      metA=BitmapFactory.decodeResource(r, R.drawable.met1,options);
      star=BitmapFactory.decodeResource(r, R.drawable.star100,options);
      stage2=BitmapFactory.decodeResource(r, R.drawable.stage_second,options);//背景
  }
  public void decodeStageStar(){
    Resources r = getResources();
      //scene3
      pypo=BitmapFactory.decodeResource(r, R.drawable.pypo,options);
      jugem=BitmapFactory.decodeResource(r, R.drawable.jugem,options);
      jumpdai=BitmapFactory.decodeResource(r, R.drawable.jumpdai,options);
      hata=BitmapFactory.decodeResource(r, R.drawable.hata,options);
      siro=BitmapFactory.decodeResource(r, R.drawable.siro,options);
  }
  public void decodeStageKoopa(){
    Resources r = getResources();
      //scene4
      fire=BitmapFactory.decodeResource(r, R.drawable.fire,options);
      koopa=BitmapFactory.decodeResource(r, R.drawable.koopa100,options);
      elevator=BitmapFactory.decodeResource(r, R.drawable.elevator,options);
      ono=BitmapFactory.decodeResource(r, R.drawable.ono,options);
      stage_koopa=BitmapFactory.decodeResource(r, R.drawable.stage_koopa,options);//背景
  }
  public void decodeStageEnd(){
    Resources r = getResources();
   //end
      bomb=BitmapFactory.decodeResource(r, R.drawable.bomb,options);
      pukupuku=BitmapFactory.decodeResource(r, R.drawable.pukupuku,options);
      gesso=BitmapFactory.decodeResource(r, R.drawable.gesso,options);
      koukoku=BitmapFactory.decodeResource(r, R.drawable.koukoku,options);
      stage_end=BitmapFactory.decodeResource(r, R.drawable.momo,options);//背景
  }
  //-------------------現在のタイミングを渡す-------------------
  public int getTimer(){
    // The frame count; in this class only the constructor resets it.
    return timer;
  }
  //-------------------アイコンのy座標を画面外へ移す-------------------
  public void setIconYclear(int i,int y){
    // Moves slot i to 500 pixels below the given y. zakodraw and end keep adding scrollStep to it
    // while the icon's window lasts.
    iconY[i] = y + 500;
  }
  //-------------------リサイクル-------------------
  public void imagerecycle(){
    // One try covers every call, so the first failure skips all later recycles. rockman is never
    // decoded in this class, hence its null check.
    try{
    marioJ.recycle();
    kuriboB.recycle();
    noko.recycle();
    blockA.recycle();
    blockC.recycle();
    blockB.recycle();
    kinoko.recycle();
    bros.recycle();
    up1.recycle();
  //scene_dokan
    coin.recycle();
    kuriboD.recycle();
    metD.recycle();
    blockCD.recycle();
    blockAD.recycle();
  //scene2
    flower.recycle();
    pflower.recycle();
    killer.recycle();
    metA.recycle();
  //scene3, scene4
    pypo.recycle();
    jugem.recycle();
    fire.recycle();
    koopa.recycle();
    elevator.recycle();
    hata.recycle();
    ono.recycle();
    jumpdai.recycle();
  //end
    pukupuku.recycle();
    gesso.recycle();
    koukoku.recycle();
    if (rockman != null) {
      rockman.recycle();
    }
    Dokan.recycle();
    Dokanleft.recycle();
    star.recycle();
    siro.recycle();
    bomb.recycle();
  //背景
    stage1.recycle();
    stage_dokan.recycle();
    stage2.recycle();
    stage_koopa.recycle();
    stage_end.recycle();
    }catch(Exception e){
    }
  }
  //--------------- スレッドを停止する(Sleepとして使う時) ---------------
  public void sleep(int time){
    try{ 
      // Interruption and any other exception are dropped, so the call may return early.
      Thread.sleep(time);
		}catch(Exception e){
		}
  }
  //-------------------音楽を選択-------------------
  public void selectBGM(){
    //パターン0
    if(timer == 0){
      // Fires only on the very first frame, since the scene increments timer right after this
      // call.
      soundplay.soundBGM(0);
    }
  	// These are separate tests: if two versel values are equal, every matching cue runs, in this
  	// order.
  	if(timer == versel.first_to_dokan()){
      soundplay.soundBGM(1);
    }
    if(timer == versel.dokan_to_second()){
      soundplay.soundBGM(2);
    }
  	if(timer == versel.second_to_star()){
      soundplay.soundBGM(3);
    }
    if(timer == versel.starstop()){
      // Pauses the current music until the koopa cue below selects track 4 and calls BGMrestart.
      soundplay.BGMpause();
    }
  	if(timer == versel.star_to_koopa()){
      soundplay.soundBGM(4);
  		soundplay.BGMrestart();
    }
  	//エンディング曲
  	if(timer == versel.koopa_to_end()){
      soundplay.soundBGM(5);
    }
  }
}
