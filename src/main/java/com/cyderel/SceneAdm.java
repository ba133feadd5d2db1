/*
 * Shared constants read directly by the classes that implement this interface (Start, Utility).
 * They cover scene ids, debug switches and two ascending sets of stage thresholds, one per suffix
 * group.
 */
package com.cyderel;

public interface SceneAdm {
	int SELECTSCENE=1;

	int COMING_SOON=1;
	boolean GAMEDRAWDEBUG=true;
	boolean ADSET=true;
	/**
	 * Start switches on this value: 0 launches kawasyuma, 1 launches Ending and 2 launches Coming.
	 */
	int STARTDEBUG=0;

	
	int S_STAGE_FIRST=1;
	int S_DOKAN=2;

	
	int S_STAGE_SECOND=3;
	int S_STAR=4;
	
	int S_KOOPA=5;
	int S_END=6;
	/**
	 * Each suffix group is strictly ascending. For example, 790 < 1530 < 2600 < 3380 < 3600 < 4500
	 * < 5000.
	 */
	int FIRST_TO_DOKAN_VER_2_1=790;
	int DOKAN_TO_SECOND_VER_2_1=1530;
	int SECOND_TO_STAR_VER_2_1=2600;
	int STARSTOP_VER_2_1=3380;
	int STAR_TO_KOOPA_VER_2_1=3600;
	int KOOPA_TO_END_VER_2_1=4500;
	int ENDINGROLL_CHANGE_VER_2_1=5000;
	
	int FIRST_TO_DOKAN_VER_2_2=1190;
	int DOKAN_TO_SECOND_VER_2_2=2230;
	int SECOND_TO_STAR_VER_2_2=3610;
	int STARSTOP_VER_2_2=4750;
	int STAR_TO_KOOPA_VER_2_2=5130;
	int KOOPA_TO_END_VER_2_2=6430;
	
	int ENDINGROLL_CHANGE_VER_2_2=6900;
	
	int OTIMONODEBUG=0;
	int SCOREDEBUG=0;
	int ENDINGDEBUG=0;
	boolean TIMERTEXTDEBUG=false;
	
	int TIMING=200;
	
	
	int POWPOW=2;
	
	int RANGEBOTTOM=230;
	int RANGETOP=170;
	int RANGE=30;
	
}
