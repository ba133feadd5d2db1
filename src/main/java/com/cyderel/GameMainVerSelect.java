/*
 * Chooses scene timings by device. The constructor sets high, galaxy, info and infopulas only when
 * Build.DEVICE equals one model string; otherwise the defaults stay. Each getter returns the
 * SceneAdm constant ending _VER_2_2 when high is set and _VER_2_1 otherwise, or a literal pair, as
 * in jugemend and dead.
 */
package com.cyderel;

import android.os.Build;

public class GameMainVerSelect implements SceneAdm{

	int info = 160;
	int infopulas = 410;
	boolean high = false;
	boolean galaxy = false;
	int version;

	GameMainVerSelect(int version){

		this.version = version;

		if(Build.DEVICE.equals("SC-02B")){
			high = true;
			info = 240;
			infopulas = 650;
			galaxy = true;
		}

	}

	public boolean isgalaxy(){
		return galaxy;
	}

	public boolean drawspeed(){//true=はやい、false=おそい
		return high;
	}

	public int first_to_dokan(){

		if(high){ return FIRST_TO_DOKAN_VER_2_2;} else{ return FIRST_TO_DOKAN_VER_2_1 ;}
	}

	public int dokan_to_second(){
		if(high){ return DOKAN_TO_SECOND_VER_2_2;} else{ return DOKAN_TO_SECOND_VER_2_1 ;}
	}

	public int second_to_star(){
		if(high){ return SECOND_TO_STAR_VER_2_2;} else{ return SECOND_TO_STAR_VER_2_1 ;}
	}

	public int starstop(){
		if(high){ return STARSTOP_VER_2_2;} else{ return STARSTOP_VER_2_1 ;}
	}

	public int star_to_koopa(){
		if(high){ return STAR_TO_KOOPA_VER_2_2;} else{ return STAR_TO_KOOPA_VER_2_1 ;}
	}

	public int koopa_to_end(){
		if(high){ return KOOPA_TO_END_VER_2_2;} else{ return KOOPA_TO_END_VER_2_1 ;}
	}

		public int endingroll_change(){
		if(high){ return ENDINGROLL_CHANGE_VER_2_2;} else{ return ENDINGROLL_CHANGE_VER_2_1 ;}
	}

	public int jugemend(){
		if(high){ return 4450;} else{ return 3150 ;}
	}

	public int dead(){//やられ演出が始まる時間
		// Coming waits for cv.getTime() to reach this frame count: 185 when high, otherwise 125.
		if(high){ return 185;} else{ return 125 ;}
	}

}
