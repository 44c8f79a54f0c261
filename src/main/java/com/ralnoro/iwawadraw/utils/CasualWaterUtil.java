/*
 * Drives a drawing screen's row of brush-color buttons. casualWaterPicSetOnClickListener takes a
 * brush type and a color column, finds the button views once and loads their sounds once. It then
 * paints each button with the normal or pressed icon for that brush type and attaches one click
 * listener to all of them. On a click the listener maps the button to a slot, plays a sound, moves
 * the pressed icon from the old slot to the new one and hands a color, eraser, stamp or bucket
 * flag to the DrawView. State is shared through static BaseApplication fields: isColoring picks 17
 * or 16 buttons, arrayBrushDrawableIndex and arrayBrushDrawableId remember the selected slot and
 * view per brush type, and colorArray holds each brush's color.
 */
package com.ralnoro.iwawadraw.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.activity.GraffitisActivity;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.view.DrawView;

import java.util.HashMap;
import java.util.Map;

public class CasualWaterUtil {
	
	/**
	 * Screen that owns the buttons; every view lookup goes through it, including the listener's
	 * lookup of the previously selected button.
	 */
	private GraffitisActivity activity;
	/**
	 * Slot of the last clicked button, with 0 for the rubber; the listener sets it from the view
	 * id and reads it back in the same click, and an id that matches no case leaves the previous
	 * value in place.
	 */
	int index=0;
	/**
	 * Brush type from the latest casualWaterPicSetOnClickListener call; the listener reads it at
	 * click time to decide which brush the click updates.
	 */
	private DrawAttribute.DrawStatus status;
	/**
	 * Column 0, 1 or 2 of the listener's three-entry colorType table; it picks which of the colors
	 * listed for a clicked button becomes the brush color.
	 */
	public  int colorIndex;
	private int [] watercolors;//水彩笔被选中的图片号
	private int [] watercolorsPresseds;
	private int [] pencils;//铅笔被选中的图片号
	private int [] pencilPresseds;
	private int [] fluorescent;//荧光笔被选中的图片号
	private int [] fluorescentPresseds;
	/**
	 * Stamp images for the fluorescent brush, 15 entries; a slot is shifted down by the one or two
	 * leading non-stamp slots before it indexes this table.
	 */
	private int [] fluorescentPic;
	private int [] oilPaints;//油画被选中的图片号
	private int [] oilPaintsPresseds;
	private int [] thePaintBucket;//油漆桶被选中的图片号
	private int [] thePaintBucketPresseds;
	int rubber;//橡皮擦的图片号
	int rubberPresseds;
	/**
	 * Button views by slot: 0 is the rubber, then pencil01 upward; length 17 in coloring mode and
	 * 16 otherwise, and the brush icon tables are indexed by the same slot.
	 */
	private ImageView[] casualWaters;
	/**
	 * Canvas that receives the brush, eraser, stamp and bucket settings.
	 */
	private DrawView drawView;
	private SoundPool pool;
	/**
	 * Clip ids returned by SoundPool.load, keyed by slot 0 to 16.
	 */
	Map<Integer, Integer> spMap =null;
	/**
	 * Only stores the screen, the canvas and the rubber icons; views, sounds and icon tables wait
	 * for the first casualWaterPicSetOnClickListener call.
	 */
	public CasualWaterUtil(GraffitisActivity activity,DrawView drawView){
		this.drawView=drawView;
		this.activity=activity;
		this.rubber = R.drawable.ic_bi_xiangpi;
		this.rubberPresseds = R.drawable.ic_bi_xiangpi_pressed;
	}

	/**
	 * Prepares the buttons for one brush type: status selects the icon table and the DrawView
	 * setup, and index is kept as colorIndex for the listener. It must run before any init method
	 * or click, since both use casualWaters.
	 */
	public void casualWaterPicSetOnClickListener(DrawAttribute.DrawStatus status,int index){
		this.status=status;
		this.colorIndex=index;
		// Views are looked up only on the first call, so the mode seen at that moment fixes the
		// array length for the life of this object.
		if(casualWaters==null){
			if(BaseApplication.isColoring){
				casualWaters=new ImageView[17];
				casualWaters[0]=(ImageView) activity.findViewById(R.id.ib_rubber);
				casualWaters[1]=(ImageView) activity.findViewById(R.id.pencil01);
				casualWaters[2]=(ImageView) activity.findViewById(R.id.pencil02);
				casualWaters[3]=(ImageView) activity.findViewById(R.id.pencil03);
				casualWaters[4]=(ImageView) activity.findViewById(R.id.pencil04);
				casualWaters[5]=(ImageView) activity.findViewById(R.id.pencil05);
				casualWaters[6]=(ImageView) activity.findViewById(R.id.pencil06);
				casualWaters[7]=(ImageView) activity.findViewById(R.id.pencil07);
				casualWaters[8]=(ImageView) activity.findViewById(R.id.pencil08);
				casualWaters[9]=(ImageView) activity.findViewById(R.id.pencil09);
				casualWaters[10]=(ImageView) activity.findViewById(R.id.pencil10);
				casualWaters[11]=(ImageView) activity.findViewById(R.id.pencil11);
				casualWaters[12]=(ImageView) activity.findViewById(R.id.pencil12);
				casualWaters[13]=(ImageView) activity.findViewById(R.id.pencil13);
				casualWaters[14]=(ImageView) activity.findViewById(R.id.pencil14);
				casualWaters[15]=(ImageView) activity.findViewById(R.id.pencil15);
				casualWaters[16]=(ImageView) activity.findViewById(R.id.pencil16);
			}else{
				// Outside coloring mode the ll_black container is hidden and pencil16 is left out
				// of the array.
				activity.findViewById(R.id.ll_black).setVisibility(View.INVISIBLE);
				casualWaters=new ImageView[16];
				casualWaters[0]=(ImageView) activity.findViewById(R.id.ib_rubber);
				casualWaters[1]=(ImageView) activity.findViewById(R.id.pencil01);
				casualWaters[2]=(ImageView) activity.findViewById(R.id.pencil02);
				casualWaters[3]=(ImageView) activity.findViewById(R.id.pencil03);
				casualWaters[4]=(ImageView) activity.findViewById(R.id.pencil04);
				casualWaters[5]=(ImageView) activity.findViewById(R.id.pencil05);
				casualWaters[6]=(ImageView) activity.findViewById(R.id.pencil06);
				casualWaters[7]=(ImageView) activity.findViewById(R.id.pencil07);
				casualWaters[8]=(ImageView) activity.findViewById(R.id.pencil08);
				casualWaters[9]=(ImageView) activity.findViewById(R.id.pencil09);
				casualWaters[10]=(ImageView) activity.findViewById(R.id.pencil10);
				casualWaters[11]=(ImageView) activity.findViewById(R.id.pencil11);
				casualWaters[12]=(ImageView) activity.findViewById(R.id.pencil12);
				casualWaters[13]=(ImageView) activity.findViewById(R.id.pencil13);
				casualWaters[14]=(ImageView) activity.findViewById(R.id.pencil14);
				casualWaters[15]=(ImageView) activity.findViewById(R.id.pencil15);
			}
			// Sounds are loaded inside the same first-call branch, so they also load once.
			initPenVoice();
		}
		// Shows the last two buttons again in case an earlier paint bucket call hid them.
		if(BaseApplication.isColoring){
			casualWaters[15].setVisibility(View.VISIBLE);
			casualWaters[16].setVisibility(View.VISIBLE);
		}
		if(status==DrawAttribute.DrawStatus.CASUAL_PENCIL){
			initPencil();
		}else if(status==DrawAttribute.DrawStatus.CASUAL_WATER){
			initWatercolors();
		}else if(status==DrawAttribute.DrawStatus.CASUAL_FLUORESCENT){
			initFluorescent();
			
			// Re-applies the stored fluorescent selection to the canvas. Slot 0 is the rubber:
			// eraser type 3, and in coloring mode the watercolor brush is also reset with -1.
			if(BaseApplication.arrayBrushDrawableIndex[3] == 0){
				BaseApplication.selectedSlot = 0;
				drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 3);
				if(BaseApplication.isColoring){
					drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_WATER, -1);
				}
			}else if(BaseApplication.arrayBrushDrawableIndex[3] == 1 && BaseApplication.isColoring){
				// In coloring mode slot 1 also maps to the eraser rather than a stamp.
				BaseApplication.selectedSlot = 1;
				drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 3);
			}else{
				// Any other slot picks a stamp: coloring mode has two leading non-stamp slots, so
				// slot 2 gives fluorescentPic[0], while otherwise slot 1 does. The stamp side is
				// displayWidth*0.01792 rounded; for 1080 px that is 19.35+0.5, cast to 19.
				if(BaseApplication.isColoring)
					drawView.setStampsBitmaps(DrawAttribute.DrawStatus.CASUAL_FLUORESCENT, fluorescentPic[BaseApplication.arrayBrushDrawableIndex[3] - 2],(int) (BaseApplication.displayWidth*0.01792+0.5),(int) (BaseApplication.displayWidth*0.01792+0.5));
				else 
					drawView.setStampsBitmaps(DrawAttribute.DrawStatus.CASUAL_FLUORESCENT, fluorescentPic[BaseApplication.arrayBrushDrawableIndex[3] - 1],(int) (BaseApplication.displayWidth*0.01792+0.5),(int) (BaseApplication.displayWidth*0.01792+0.5));
			}
		}else if(status==DrawAttribute.DrawStatus.CASUAL_COLOR_SMALL){
			initOilPaints();
		}else if(status==DrawAttribute.DrawStatus.CASUAL_THEPAINTBUCKET){
			// The bucket tables hold 15 colors and no rubber, so buttons 15 and 16 are hidden.
			casualWaters[15].setVisibility(View.INVISIBLE);
			casualWaters[16].setVisibility(View.INVISIBLE);
			initThePaintBucket();
		}
		// A single listener serves all buttons and tells them apart by view id.
		CasualWaterListener waterListener=new CasualWaterListener(casualWaters);
		for(int j=0;j<casualWaters.length;j++){
			casualWaters[j].setOnClickListener(waterListener);
		}
	}
	
	/**
	 * Creates the pool once, allowing up to five clips to sound at once on the music stream; slots
	 * 15 and 16 reuse the first two clips.
	 */
	private void initPenVoice(){
		if(pool==null){
			pool=new SoundPool(5,AudioManager.STREAM_MUSIC,0);
			spMap =new HashMap<Integer, Integer>(); 
			spMap.put(0,pool.load(activity, R.raw.dr_007, 1));
			spMap.put(1,pool.load(activity, R.raw.dr_008, 1));
			spMap.put(2, pool.load(activity, R.raw.dr_009, 1));
			spMap.put(3, pool.load(activity, R.raw.dr_010, 1));
			spMap.put(4, pool.load(activity, R.raw.dr_011, 1));
			spMap.put(5, pool.load(activity, R.raw.dr_012, 1));
			spMap.put(6, pool.load(activity, R.raw.dr_013, 1));
			spMap.put(7, pool.load(activity, R.raw.dr_014, 1));
			spMap.put(8, pool.load(activity, R.raw.dr_015, 1));
			spMap.put(9, pool.load(activity, R.raw.dr_016, 1));
			spMap.put(10, pool.load(activity, R.raw.dr_017, 1));
			spMap.put(11, pool.load(activity, R.raw.dr_018, 1));
			spMap.put(12, pool.load(activity, R.raw.dr_019, 1));
			spMap.put(13, pool.load(activity, R.raw.dr_020, 1));
			spMap.put(14, pool.load(activity, R.raw.dr_021, 1));
			spMap.put(15, pool.load(activity, R.raw.dr_007, 1));
			spMap.put(16, pool.load(activity, R.raw.dr_008, 1));
		}
	}
	
	/** Frees the clips initPenVoice loaded; the drawing screen calls it when it closes. */
	public void releasePenVoice(){
		if(pool!=null){
			pool.release();
			// The pool is nulled so a second release call does nothing.
			pool=null;
		}
	}
	
	/**
	 * Builds the watercolor tables once and paints each button with its normal icon, except the
	 * slot stored in arrayBrushDrawableIndex[1], which gets its pressed icon. The coloring tables
	 * carry one more entry, the 00 icon at slot 1, so they match the 17 buttons.
	 */
	public void initWatercolors(){
		if(watercolors==null){
			if(BaseApplication.isColoring){
				watercolors=new int[]{rubber,R.drawable.ic_bi_shuicai00,R.drawable.ic_bi_shuicai04, R.drawable.ic_bi_shuicai07, R.drawable.ic_bi_shuicai03,R.drawable.ic_bi_shuicai14,
						R.drawable.ic_bi_shuicai13, R.drawable.ic_bi_shuicai06, R.drawable.ic_bi_shuicai08,R.drawable.ic_bi_shuicai05,R.drawable.ic_bi_shuicai15,R.drawable.ic_bi_shuicai10,
						R.drawable.ic_bi_shuicai12,R.drawable.ic_bi_shuicai02,R.drawable.ic_bi_shuicai11, R.drawable.ic_bi_shuicai01, R.drawable.ic_bi_shuicai09};
			}else{
				watercolors=new int[]{rubber, R.drawable.ic_bi_shuicai04, R.drawable.ic_bi_shuicai07, R.drawable.ic_bi_shuicai03,R.drawable.ic_bi_shuicai14,
						R.drawable.ic_bi_shuicai13, R.drawable.ic_bi_shuicai06, R.drawable.ic_bi_shuicai08,R.drawable.ic_bi_shuicai05,R.drawable.ic_bi_shuicai15,R.drawable.ic_bi_shuicai10,
						R.drawable.ic_bi_shuicai12,R.drawable.ic_bi_shuicai02,R.drawable.ic_bi_shuicai11, R.drawable.ic_bi_shuicai01, R.drawable.ic_bi_shuicai09};
			}
		}
		if(watercolorsPresseds==null){
			if(BaseApplication.isColoring){
				watercolorsPresseds=new int[]{rubberPresseds,R.drawable.ic_bi_shuicai00_pressed,R.drawable.ic_bi_shuicai04_pressed, R.drawable.ic_bi_shuicai07_pressed, R.drawable.ic_bi_shuicai03_pressed,R.drawable.ic_bi_shuicai14_pressed,
						R.drawable.ic_bi_shuicai13_pressed, R.drawable.ic_bi_shuicai06_pressed, R.drawable.ic_bi_shuicai08_pressed,R.drawable.ic_bi_shuicai05_pressed,R.drawable.ic_bi_shuicai15_pressed,R.drawable.ic_bi_shuicai10_pressed,
						R.drawable.ic_bi_shuicai12_pressed,R.drawable.ic_bi_shuicai02_pressed,R.drawable.ic_bi_shuicai11_pressed, R.drawable.ic_bi_shuicai01_pressed, R.drawable.ic_bi_shuicai09_pressed};
			}else{
				watercolorsPresseds=new int[]{rubberPresseds, R.drawable.ic_bi_shuicai04_pressed, R.drawable.ic_bi_shuicai07_pressed, R.drawable.ic_bi_shuicai03_pressed,R.drawable.ic_bi_shuicai14_pressed,
						R.drawable.ic_bi_shuicai13_pressed, R.drawable.ic_bi_shuicai06_pressed, R.drawable.ic_bi_shuicai08_pressed,R.drawable.ic_bi_shuicai05_pressed,R.drawable.ic_bi_shuicai15_pressed,R.drawable.ic_bi_shuicai10_pressed,
						R.drawable.ic_bi_shuicai12_pressed,R.drawable.ic_bi_shuicai02_pressed,R.drawable.ic_bi_shuicai11_pressed, R.drawable.ic_bi_shuicai01_pressed, R.drawable.ic_bi_shuicai09_pressed};
			}
		}
		for(int i=0;i<watercolors.length;i++){
			if(i==BaseApplication.arrayBrushDrawableIndex[1]){
				casualWaters[i].setBackgroundResource(watercolorsPresseds[i]);
			}else{
				casualWaters[i].setBackgroundResource(watercolors[i]);
			}
		}
	}
	/**
	 * Same scheme as initWatercolors for the pencil, keyed by arrayBrushDrawableIndex[0]; this
	 * loop runs over the views, so the table length must equal casualWaters.length.
	 */
	public void initPencil(){
		if(pencils==null){
			if(BaseApplication.isColoring){
				pencils=new int[]{rubber,R.drawable.ic_bi_qianbi00,R.drawable.ic_bi_qianbi04, R.drawable.ic_bi_qianbi07, R.drawable.ic_bi_qianbi03,R.drawable.ic_bi_qianbi14,
						R.drawable.ic_bi_qianbi13, R.drawable.ic_bi_qianbi06, R.drawable.ic_bi_qianbi08,R.drawable.ic_bi_qianbi05,R.drawable.ic_bi_qianbi15,R.drawable.ic_bi_qianbi10,
						R.drawable.ic_bi_qianbi12,R.drawable.ic_bi_qianbi02,R.drawable.ic_bi_qianbi11, R.drawable.ic_bi_qianbi01, R.drawable.ic_bi_qianbi09};
			}else{
				pencils=new int[]{rubber, R.drawable.ic_bi_qianbi04, R.drawable.ic_bi_qianbi07, R.drawable.ic_bi_qianbi03,R.drawable.ic_bi_qianbi14,
						R.drawable.ic_bi_qianbi13, R.drawable.ic_bi_qianbi06, R.drawable.ic_bi_qianbi08,R.drawable.ic_bi_qianbi05,R.drawable.ic_bi_qianbi15,R.drawable.ic_bi_qianbi10,
						R.drawable.ic_bi_qianbi12,R.drawable.ic_bi_qianbi02,R.drawable.ic_bi_qianbi11, R.drawable.ic_bi_qianbi01, R.drawable.ic_bi_qianbi09};
			}
		}
		if(pencilPresseds==null){
			if(BaseApplication.isColoring){
				pencilPresseds=new int[]{rubberPresseds,R.drawable.ic_bi_qianbi00_pressed,R.drawable.ic_bi_qianbi04_pressed, R.drawable.ic_bi_qianbi07_pressed, R.drawable.ic_bi_qianbi03_pressed,R.drawable.ic_bi_qianbi14_pressed,
						R.drawable.ic_bi_qianbi13_pressed, R.drawable.ic_bi_qianbi06_pressed, R.drawable.ic_bi_qianbi08_pressed,R.drawable.ic_bi_qianbi05_pressed,R.drawable.ic_bi_qianbi15_pressed,R.drawable.ic_bi_qianbi10_pressed,
						R.drawable.ic_bi_qianbi12_pressed,R.drawable.ic_bi_qianbi02_pressed,R.drawable.ic_bi_qianbi11_pressed, R.drawable.ic_bi_qianbi01_pressed, R.drawable.ic_bi_qianbi09_pressed};
			}else{
				pencilPresseds=new int[]{rubberPresseds, R.drawable.ic_bi_qianbi04_pressed, R.drawable.ic_bi_qianbi07_pressed, R.drawable.ic_bi_qianbi03_pressed,R.drawable.ic_bi_qianbi14_pressed,
						R.drawable.ic_bi_qianbi13_pressed, R.drawable.ic_bi_qianbi06_pressed, R.drawable.ic_bi_qianbi08_pressed,R.drawable.ic_bi_qianbi05_pressed,R.drawable.ic_bi_qianbi15_pressed,R.drawable.ic_bi_qianbi10_pressed,
						R.drawable.ic_bi_qianbi12_pressed,R.drawable.ic_bi_qianbi02_pressed,R.drawable.ic_bi_qianbi11_pressed, R.drawable.ic_bi_qianbi01_pressed, R.drawable.ic_bi_qianbi09_pressed};
			}
		}
		for(int i=0;i<casualWaters.length;i++){
			if(i==BaseApplication.arrayBrushDrawableIndex[0]){
				casualWaters[i].setBackgroundResource(pencilPresseds[i]);
			}else{
				casualWaters[i].setBackgroundResource(pencils[i]);
			}
		}
	}
	
	/**
	 * Same scheme for the fluorescent brush, keyed by arrayBrushDrawableIndex[3]; it also builds
	 * fluorescentPic, which the caller and the listener index right after this returns.
	 */
	public void initFluorescent(){
		if(fluorescent==null){
			if(BaseApplication.isColoring){
				fluorescent=new int[]{rubber,R.drawable.ic_bi_yingguang00,R.drawable.ic_bi_yingguang04, R.drawable.ic_bi_yingguang07, R.drawable.ic_bi_yingguang03,R.drawable.ic_bi_yingguang14,
						R.drawable.ic_bi_yingguang13, R.drawable.ic_bi_yingguang06, R.drawable.ic_bi_yingguang08,R.drawable.ic_bi_yingguang05,R.drawable.ic_bi_yingguang15,R.drawable.ic_bi_yingguang10,
						R.drawable.ic_bi_yingguang12,R.drawable.ic_bi_yingguang02,R.drawable.ic_bi_yingguang11, R.drawable.ic_bi_yingguang01, R.drawable.ic_bi_yingguang09};
			}else{
				fluorescent=new int[]{rubber, R.drawable.ic_bi_yingguang04, R.drawable.ic_bi_yingguang07, R.drawable.ic_bi_yingguang03,R.drawable.ic_bi_yingguang14,
						R.drawable.ic_bi_yingguang13, R.drawable.ic_bi_yingguang06, R.drawable.ic_bi_yingguang08,R.drawable.ic_bi_yingguang05,R.drawable.ic_bi_yingguang15,R.drawable.ic_bi_yingguang10,
						R.drawable.ic_bi_yingguang12,R.drawable.ic_bi_yingguang02,R.drawable.ic_bi_yingguang11, R.drawable.ic_bi_yingguang01, R.drawable.ic_bi_yingguang09};
			}
		}
		if(fluorescentPresseds==null){
			if(BaseApplication.isColoring){
				fluorescentPresseds=new int[]{rubberPresseds,R.drawable.ic_bi_yingguang00_pressed,R.drawable.ic_bi_yingguang04_pressed, R.drawable.ic_bi_yingguang07_pressed, R.drawable.ic_bi_yingguang03_pressed,R.drawable.ic_bi_yingguang14_pressed,
						R.drawable.ic_bi_yingguang13_pressed, R.drawable.ic_bi_yingguang06_pressed, R.drawable.ic_bi_yingguang08_pressed,R.drawable.ic_bi_yingguang05_pressed,R.drawable.ic_bi_yingguang15_pressed,R.drawable.ic_bi_yingguang10_pressed,
						R.drawable.ic_bi_yingguang12_pressed,R.drawable.ic_bi_yingguang02_pressed,R.drawable.ic_bi_yingguang11_pressed, R.drawable.ic_bi_yingguang01_pressed, R.drawable.ic_bi_yingguang09_pressed};
			}else{
				fluorescentPresseds=new int[]{rubberPresseds, R.drawable.ic_bi_yingguang04_pressed, R.drawable.ic_bi_yingguang07_pressed, R.drawable.ic_bi_yingguang03_pressed,R.drawable.ic_bi_yingguang14_pressed,
						R.drawable.ic_bi_yingguang13_pressed, R.drawable.ic_bi_yingguang06_pressed, R.drawable.ic_bi_yingguang08_pressed,R.drawable.ic_bi_yingguang05_pressed,R.drawable.ic_bi_yingguang15_pressed,R.drawable.ic_bi_yingguang10_pressed,
						R.drawable.ic_bi_yingguang12_pressed,R.drawable.ic_bi_yingguang02_pressed,R.drawable.ic_bi_yingguang11_pressed, R.drawable.ic_bi_yingguang01_pressed, R.drawable.ic_bi_yingguang09_pressed};
			}
		}
		for(int i=0;i<fluorescent.length;i++){
			if(i==BaseApplication.arrayBrushDrawableIndex[3]){
				casualWaters[i].setBackgroundResource(fluorescentPresseds[i]);
			}else{
				casualWaters[i].setBackgroundResource(fluorescent[i]);
			}
		}
		// Built once and kept; its 15 entries cover slots 2 to 16 in coloring mode and 1 to 15
		// otherwise.
		if(fluorescentPic==null){
			fluorescentPic = new int[]{R.drawable.yingguangbi_05, R.drawable.yingguangbi_02,
				        R.drawable.yingguangbi_06, R.drawable.yingguangbi_14, 
				        R.drawable.yingguangbi_13, R.drawable.yingguangbi_01,
				        R.drawable.yingguangbi_04, R.drawable.yingguangbi_03,
				        R.drawable.yingguangbi_15, R.drawable.yingguangbi_10,
				        R.drawable.yingguangbi_12, R.drawable.yingguangbi_07,
				        R.drawable.yingguangbi_11, R.drawable.yingguangbi_08,
				        R.drawable.yingguangbi_09};
		}
	}
/**
 * Tables for the oil brush, the CASUAL_COLOR_SMALL type, keyed by arrayBrushDrawableIndex[2]; same
 * lazy build and pressed-icon loop as the other brushes.
 */
public void initOilPaints(){
	if(oilPaints==null){
		if(BaseApplication.isColoring){		
			oilPaints=new int[]{rubber,R.drawable.ic_bi_youhua00, R.drawable.ic_bi_youhua04, R.drawable.ic_bi_youhua07, R.drawable.ic_bi_youhua03,R.drawable.ic_bi_youhua14,
				R.drawable.ic_bi_youhua13,R.drawable.ic_bi_youhua06, R.drawable.ic_bi_youhua08,R.drawable.ic_bi_youhua05,R.drawable.ic_bi_youhua15,R.drawable.ic_bi_youhua10,
				R.drawable.ic_bi_youhua12,R.drawable.ic_bi_youhua02, R.drawable.ic_bi_youhua11,R.drawable.ic_bi_youhua01, R.drawable.ic_bi_youhua09};
		}else{
			oilPaints=new int[]{rubber, R.drawable.ic_bi_youhua04, R.drawable.ic_bi_youhua07, R.drawable.ic_bi_youhua03,R.drawable.ic_bi_youhua14,
				R.drawable.ic_bi_youhua13,R.drawable.ic_bi_youhua06, R.drawable.ic_bi_youhua08,R.drawable.ic_bi_youhua05,R.drawable.ic_bi_youhua15,R.drawable.ic_bi_youhua10,
				R.drawable.ic_bi_youhua12,R.drawable.ic_bi_youhua02, R.drawable.ic_bi_youhua11,R.drawable.ic_bi_youhua01, R.drawable.ic_bi_youhua09};
		}
		}
	if(oilPaintsPresseds==null){
		if(BaseApplication.isColoring){		
			oilPaintsPresseds=new int[]{rubberPresseds,R.drawable.ic_bi_youhua00_pressed, R.drawable.ic_bi_youhua04_pressed, R.drawable.ic_bi_youhua07_pressed, R.drawable.ic_bi_youhua03_pressed,R.drawable.ic_bi_youhua14_pressed,
				R.drawable.ic_bi_youhua13_pressed,R.drawable.ic_bi_youhua06_pressed, R.drawable.ic_bi_youhua08_pressed,R.drawable.ic_bi_youhua05_pressed,R.drawable.ic_bi_youhua15_pressed,R.drawable.ic_bi_youhua10_pressed,
				R.drawable.ic_bi_youhua12_pressed,R.drawable.ic_bi_youhua02_pressed, R.drawable.ic_bi_youhua11_pressed,R.drawable.ic_bi_youhua01_pressed, R.drawable.ic_bi_youhua09_pressed};
		}else{
			oilPaintsPresseds=new int[]{rubberPresseds, R.drawable.ic_bi_youhua04_pressed, R.drawable.ic_bi_youhua07_pressed, R.drawable.ic_bi_youhua03_pressed,R.drawable.ic_bi_youhua14_pressed,
				R.drawable.ic_bi_youhua13_pressed,R.drawable.ic_bi_youhua06_pressed, R.drawable.ic_bi_youhua08_pressed,R.drawable.ic_bi_youhua05_pressed,R.drawable.ic_bi_youhua15_pressed,R.drawable.ic_bi_youhua10_pressed,
				R.drawable.ic_bi_youhua12_pressed,R.drawable.ic_bi_youhua02_pressed, R.drawable.ic_bi_youhua11_pressed,R.drawable.ic_bi_youhua01_pressed, R.drawable.ic_bi_youhua09_pressed};
		}
	}
	for(int i = 0; i < casualWaters.length; i ++){
		if(i==BaseApplication.arrayBrushDrawableIndex[2]){
			casualWaters[i].setBackgroundResource(oilPaintsPresseds[i]);
		}else{
			casualWaters[i].setBackgroundResource(oilPaints[i]);
		}
	}
}
	
	/**
	 * The paint bucket tables have 15 colors and no rubber, so slot 0 is a color here and the
	 * tables index the views directly.
	 */
	public void initThePaintBucket(){
		if(thePaintBucket==null){
			thePaintBucket=new int[]{R.drawable.ic_bi_youqitong04,R.drawable.ic_bi_youqitong07, R.drawable.ic_bi_youqitong03,R.drawable.ic_bi_youqitong14,
					R.drawable.ic_bi_youqitong13, R.drawable.ic_bi_youqitong06, R.drawable.ic_bi_youqitong08,R.drawable.ic_bi_youqitong05,R.drawable.ic_bi_youqitong15,R.drawable.ic_bi_youqitong10,
					R.drawable.ic_bi_youqitong12,R.drawable.ic_bi_youqitong02,R.drawable.ic_bi_youqitong11, R.drawable.ic_bi_youqitong01, R.drawable.ic_bi_youqitong09};
		}
		if(thePaintBucketPresseds==null){
			thePaintBucketPresseds=new int[]{R.drawable.ic_bi_youqitong04_pressed,R.drawable.ic_bi_youqitong07_pressed, R.drawable.ic_bi_youqitong03_pressed,R.drawable.ic_bi_youqitong14_pressed,
					R.drawable.ic_bi_youqitong13_pressed, R.drawable.ic_bi_youqitong06_pressed, R.drawable.ic_bi_youqitong08_pressed,R.drawable.ic_bi_youqitong05_pressed,R.drawable.ic_bi_youqitong15_pressed,R.drawable.ic_bi_youqitong10_pressed,
					R.drawable.ic_bi_youqitong12_pressed,R.drawable.ic_bi_youqitong02_pressed,R.drawable.ic_bi_youqitong11_pressed, R.drawable.ic_bi_youqitong01_pressed, R.drawable.ic_bi_youqitong09_pressed};
		}
		// The i!=15 test stops the loop after button 14, matching the 15-entry tables; the hidden
		// buttons 15 and 16 keep whatever icon they had.
		for(int i=0;i<casualWaters.length&&i!=15;i++){
			if(i==BaseApplication.arrayBrushDrawableIndex[4]){
				casualWaters[i].setBackgroundResource(thePaintBucketPresseds[i]);
			}else{
				casualWaters[i].setBackgroundResource(thePaintBucket[i]);
			}
		}
	}
	
	public void releaseViews(){}
	
	/**
	 * Click handler for every button; it keeps the view array it was built with, while status,
	 * colorIndex and the icon tables come from the outer object.
	 */
	class CasualWaterListener implements View.OnClickListener{
		private ImageView imageView;
		private ImageView[] casualWaters;

		public CasualWaterListener(ImageView[] casualWaters){
			this.casualWaters=casualWaters;
		}
		
		@Override
		public void onClick(View v) {
			// All columns start at one default color and each case fills in the colors listed for
			// the clicked button. Column 0 holds that button's own color, column 1 the previous
			// button's and column 2 the next button's, so colorIndex shifts the choice by one.
			// Example: pencil03 with colorIndex 2 stores 0xffff9999, which is pencil04's column-0
			// color.
			int[] colorType={0xff0500ff,0xff0500ff,0xff0500ff};
			// Brush kind passed to the eraser and reused as the colorArray column in the final
			// brush call: pencil 0, watercolor 1, oil 2, fluorescent 3.
			int eraserType = 0;
			switch(v.getId()){
				case R.id.ib_rubber://橡皮擦
					colorType[2] = 0xff0500ff;
					index=0;
					break;
				case R.id.pencil01:
					colorType[0] = 0xff0500ff;
					colorType[2] = 0xffff0000;
					index = 1;
					break;
				case R.id.pencil02:
					colorType[0] =  0xffff0000;
					colorType[1] =  0xff0500ff;
					colorType[2] =  0xff00aaff;
					index = 2;
					break;
				case R.id.pencil03:
					colorType[0] = 0xff00aaff;
					colorType[1] = 0xffff0000;
					colorType[2] = 0xffff9999;
					index = 3;
					break;
				case R.id.pencil04:
					colorType[0] = 0xffff9999;
					colorType[1] = 0xff00aaff;
					colorType[2] = 0xff835eff;
					index = 4;
					break;
				case R.id.pencil05:
					colorType[0] = 0xff835eff;
					colorType[1] = 0xffff9999;
					colorType[2] = 0xffff6400;
					index = 5; 
					break;
				case R.id.pencil06:
					colorType[0] = 0xffff6400;
					colorType[1] = 0xff835eff;
					colorType[2] = 0xffff00c8;
					index = 6;
					break;
				case R.id.pencil07:
					colorType[0] = 0xffff00c8;
					colorType[1] = 0xffff6400;
					colorType[2] = 0xffff9600;
					index = 7;
					break;
				case R.id.pencil08:
					colorType[0] = 0xffff9600;
					colorType[1] = 0xffff00c8;
					colorType[2] = 0xffff4795;
					index = 8;
					break;
				case R.id.pencil09:
					colorType[0] = 0xffff4795;
					colorType[1] = 0xffff9600;
					colorType[2] = 0xffffd26e;
					index = 9;
					break;
				case R.id.pencil10:
					colorType[0] = 0xffffd26e;
					colorType[1] = 0xffff4795;
					colorType[2] = 0xff7a3200;
					index = 10;
					break;
				case R.id.pencil11:
					colorType[0] = 0xff7a3200;
					colorType[1] = 0xffffd26e;
					colorType[2] = 0xff0f8c00;
					index = 11;
					break;
				case R.id.pencil12:
					colorType[0] = 0xff0f8c00;
					colorType[1] = 0xff7a3200;
					colorType[2] = 0xffc1c1c1;
					index = 12;
					break;
				case R.id.pencil13:
					colorType[0] = 0xffc1c1c1;
					colorType[1] = 0xff0f8c00;
					colorType[2] = 0xff64c800;
					index = 13;
					break;
				case R.id.pencil14:
					colorType[0] = 0xff64c800;
					colorType[1] = 0xffc1c1c1;
					colorType[2] = 0xff000000;
					index = 14;
					break;	
				// pencil15 leaves column 2 at the default and pencil16 leaves columns 0 and 2
				// there, since no button lies beyond them.
				case R.id.pencil15:
					colorType[0] = 0xff000000;
					colorType[1] = 0xff64c800;
					index = 15;
					break;	
				case R.id.pencil16:
					colorType[1] = 0xff000000;
					index = 16;
					break;	
			}
			// The shared slot and the click sound follow the clicked button before any brush
			// update.
			BaseApplication.selectedSlot = index;
			VoiceUtils.startVoice(index);
			// For each brush type: store the color, un-press the previous button by finding it
			// through its stored view id and restoring the normal icon for its stored slot, press
			// the new button, then record the new id and slot. The restore must come before the
			// record, or the old button would keep its pressed icon.
			if(status==DrawAttribute.DrawStatus.CASUAL_PENCIL){
				BaseApplication.colorArray[0]=colorType[colorIndex];
				eraserType = 0;
				imageView=(ImageView) activity.findViewById(BaseApplication.arrayBrushDrawableId[0]);
				imageView.setBackgroundResource(pencils[BaseApplication.arrayBrushDrawableIndex[0]]);
				casualWaters[index].setBackgroundResource(pencilPresseds[index]);
				BaseApplication.arrayBrushDrawableId[0]=v.getId();
				BaseApplication.arrayBrushDrawableIndex[0]=index;
			}else if(status==DrawAttribute.DrawStatus.CASUAL_WATER){
				BaseApplication.colorArray[1]=colorType[colorIndex];
				eraserType = 1;
				imageView=(ImageView) activity.findViewById(BaseApplication.arrayBrushDrawableId[1]);
				imageView.setBackgroundResource(watercolors[BaseApplication.arrayBrushDrawableIndex[1]]);
				
				casualWaters[index].setBackgroundResource(watercolorsPresseds[index]);
				BaseApplication.arrayBrushDrawableId[1]=v.getId();
				BaseApplication.arrayBrushDrawableIndex[1]=index;
			}else if(status==DrawAttribute.DrawStatus.CASUAL_FLUORESCENT){
				// The fluorescent brush stores no color; its look comes from the stamp chosen
				// below.
				eraserType = 3;
				imageView=(ImageView) activity.findViewById(BaseApplication.arrayBrushDrawableId[3]);
				imageView.setBackgroundResource(fluorescent[BaseApplication.arrayBrushDrawableIndex[3]]);
				casualWaters[index].setBackgroundResource(fluorescentPresseds[index]);
				BaseApplication.arrayBrushDrawableId[3]=v.getId();
				BaseApplication.arrayBrushDrawableIndex[3]=index;
			}else if(status==DrawAttribute.DrawStatus.CASUAL_COLOR_SMALL){
				BaseApplication.colorArray[2]=colorType[colorIndex];
				eraserType = 2;
				imageView=(ImageView) activity.findViewById(BaseApplication.arrayBrushDrawableId[2]);
				imageView.setBackgroundResource(oilPaints[BaseApplication.arrayBrushDrawableIndex[2]]);
				casualWaters[index].setBackgroundResource(oilPaintsPresseds[index]);
				BaseApplication.arrayBrushDrawableId[2]=v.getId();
				BaseApplication.arrayBrushDrawableIndex[2]=index;
			}else if(status==DrawAttribute.DrawStatus.CASUAL_THEPAINTBUCKET){
				// The bucket keeps its color in colorArray[3], marks the canvas for bucket fill
				// and returns early, so none of the brush setup below runs and the flag is not
				// cleared at the end.
				BaseApplication.colorArray[3]=colorType[colorIndex];
				imageView=(ImageView) activity.findViewById(BaseApplication.arrayBrushDrawableId[4]);
				imageView.setBackgroundResource(thePaintBucket[BaseApplication.arrayBrushDrawableIndex[4]]);
				casualWaters[index].setBackgroundResource(thePaintBucketPresseds[index]);
				BaseApplication.arrayBrushDrawableId[4]=v.getId();
				BaseApplication.arrayBrushDrawableIndex[4]=index;
				 drawView.isThepaintBucket=true;
				return;
			}
			// Slot 0 sets the eraser for this brush kind; in coloring mode the matching brush,
			// watercolor for the fluorescent one, is also reset with -1.
			if(index == 0){
				drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER,eraserType);
				if(BaseApplication.isColoring){
					if(status == DrawAttribute.DrawStatus.CASUAL_FLUORESCENT){
						drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_WATER, -1);
					}
					else
					drawView.setBrushBitmap(status, -1);
				}
			}else if(index == 1 && BaseApplication.isColoring){
				// In coloring mode slot 1 is also treated as the eraser, without the extra brush
				// reset.
				drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER,  eraserType);
			}else{
				// Other fluorescent slots choose a stamp shifted by the one or two leading slots,
				// so coloring slot 16 gives fluorescentPic[14]. All other brushes take their
				// stored color, with eraserType serving as the colorArray column.
				if(status==DrawAttribute.DrawStatus.CASUAL_FLUORESCENT){
					if(BaseApplication.isColoring)
					drawView.setStampsBitmaps(status, fluorescentPic[index - 2],(int) (BaseApplication.displayWidth*0.01792+0.5),(int) (BaseApplication.displayWidth*0.01792+0.5));
					else 
					drawView.setStampsBitmaps(status, fluorescentPic[index - 1],(int) (BaseApplication.displayWidth*0.01792+0.5),(int) (BaseApplication.displayWidth*0.01792+0.5));
				}
				else
				drawView.setBrushBitmap(status, BaseApplication.colorArray[eraserType]);
			}
			// Any non-bucket click clears the bucket flag that an earlier bucket click set.
			drawView.isThepaintBucket=false;
		}
	}
}
