/*
 * Drives an AdMob banner and a libAdMaker view from one AdListener. Callers must call adstart
 * first, because initAdmob and initAdmaker do nothing while koukokuset is false. Any setup methods
 * that set flags, layout params and the shared anim should run before a banner arrives. When a
 * banner arrives, onReceiveAd applies whatever the flags ask for; when one fails,
 * onFailedToReceiveAd may reload it.
 */
package com.cyderel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import jp.co.nobot.libAdMaker.libAdMaker;

public class Adnetwork implements AdListener{

	AdView adview;
	AdRequest request;
	libAdMaker admaker;
	libAdMaker admaker2;
	/**
	 * anim is shared: admakerfakegone, adviewtopadmakerdown and adviewfakegonemakertop each
	 * overwrite it, so the last one called decides what onReceiveAd plays.
	 */
	Animation anim,animup;
	RelativeLayout.LayoutParams params,params2,bottom;
	boolean koukokuset = false,admakerfakegone = false,admakerviewgone = false, notreload = false,adviewfakegone;
	boolean adviewtop = false;

	public void initAdmob(AdView aview){//admobの開始
		if(koukokuset){
			adview = aview;
			request = new AdRequest();
			adview.loadAd(request);
			adview.setAdListener(this);
		}
	}
	public void initAdmaker(libAdMaker aAdmaker,Activity act){//admakerの開始
		if(koukokuset){
			admaker = aAdmaker;
			admaker.setActivity(act);
			admaker.siteId = "YOUR_SITE_ID";
			admaker.zoneId = "YOUR_ZONE_ID";
			admaker.setUrl("http://images.ad-maker.info/apps/YOUR_APP_ID.html");
			admaker.start();

		}
	}

	public void mainnotreload(boolean flag){
		notreload = flag;
	}

	/**
	 * params pins a view to the parent's top and params2 to its bottom; onReceiveAd gives params
	 * to the banner and params2 to admaker, but only once admaker reports a height above zero.
	 */
	public void adviewtopadmakerdown(Context context){//admob上下入れ替え
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adviewtop = true;
		anim = AnimationUtils.loadAnimation(context,R.anim.gone);
	}

	public void admakerviewgone(){//admakerを非表示
		admakerviewgone = true;
	}

	public void adstart(){//広告有効化
		koukokuset = true;
	}

	public void admakerfakegone(Context context){//admakerを見かけ上非表示
		admakerfakegone = true;
		anim = AnimationUtils.loadAnimation(context,R.anim.gone);
	}

	public void adviewfakegonemakertop(Context context){//admob非表示admaker上下入れ替え
        adviewfakegone = true;
        anim = AnimationUtils.loadAnimation(context,R.anim.gone);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Here params2 places a view below R.id.admaker; onReceiveAd swaps the roles, so admaker
		// goes on top, the banner sits below it and then plays anim.
		params2.addRule(RelativeLayout.BELOW,R.id.admaker);
	}

	/**
	 * Needs initAdmaker to have run first, since admaker is dereferenced here.
	 */
	public void adDestroy(){//後処理
		admaker.destroy();
		adview = null;
		request = null;
		admaker = null;
	}

	@Override
	public void onDismissScreen(Ad arg0) {
		//クリック後戻ってきたとき

	}
	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode errorCode) {
		try{int admakersize = 0;

		// admakersize stays 0 unless notreload is set, so by default every failure reloads; with
		// notreload, it reloads only while admaker has zero height. Any exception, such as a null
		// adview, is swallowed.
		if(notreload){admakersize = admaker.getHeight();}

		if(admakersize == 0){
			adview.loadAd(request);}
			//リロード
		}catch(Exception e){}
	}
	@Override
	public void onLeaveApplication(Ad arg0) {
		// クリックするとバックグランドに行ったとき
	}
	@Override
	public void onPresentScreen(Ad arg0) {
		// クリック時

	}
	@Override
	public void onReceiveAd(Ad arg0) {
		// 広告取れたとき

		try{
			// The four checks are independent and run in order on every received ad; an exception
			// silently skips the rest.
			if(admakerfakegone){admaker.startAnimation(anim);}
			if(admakerviewgone){admaker.setVisibility(View.GONE);}
			if(adviewtop && admaker.getHeight() > 0){adview.setLayoutParams(params);admaker.setLayoutParams(params2);}
			if(adviewfakegone && admaker.getHeight() > 0){
				adview.setLayoutParams(params2);admaker.setLayoutParams(params);
				adview.startAnimation(anim);
				}
		}catch(Exception e){}
	}
}
