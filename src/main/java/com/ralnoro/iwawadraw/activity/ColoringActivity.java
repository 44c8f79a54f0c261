/*
 * Shows a grid of thumbnails for one of four picture categories and switches category when one of
 * four tab images is tapped. Each category method clears and refills three parallel ten-entry name
 * lists in place, so index i names the outline, coloured and thumbnail file of one picture, and
 * the thumbnail list is the one handed to the grid's adapter. onClick refills the lists and then
 * calls notifyDataSetChanged. Whether the device reports a camera decides the first category,
 * whether the picture-taking tab is shown, and the starting value of the shared
 * BaseApplication.isCamera flag, which each tab tap also sets. The lists and maps are public
 * fields, and each grid holder receives a reference to this activity.
 */
package com.ralnoro.iwawadraw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.adapter.MyBaseAdapter;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.holder.BaseHolder;
import com.ralnoro.iwawadraw.holder.ColoringsHolder;
import com.ralnoro.iwawadraw.utils.VoiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColoringActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_animal;
	private ImageView iv_digital;
	private ImageView iv_takingpictures;
	private ImageView iv_thetraffic;
	public GridView gv_coloringhome;
	/**
	 * Thumbnail names; this exact list object is given to the adapter in initData, and the
	 * category methods clear and refill it rather than assign a new list, so that object stays the
	 * one being refilled.
	 */
	public List<String> backwhiteNameSamll;
	/**
	 * Filled only by initTakingpicturesName; switching to another category leaves it holding the
	 * last picture-taking names.
	 */
	public List<String> cameraNameList;
	public List<String> colorNameList;
	public List<String> backwhiteNameList;
	/**
	 * Maps grid index 0 to 9 onto a key of coordinatesMap; filled at the end of initData.
	 */
	public Map<Integer, Integer> backwhiteNameMap;
	/**
	 * Loading layer that onActivityResult hides when it makes the grid visible again.
	 */
	public RelativeLayout fl_load;
	public Map<Integer, Integer> coordinatesMap;
	private ColoringAdapter adapter;


	@Override
	public View initView() {
		// Keeps the views that initData and onClick use; initData dereferences these fields, so it
		// depends on this method having run first.
		View view = View.inflate(this, R.layout.activity_coloring, null);
		gv_coloringhome = (GridView) view.findViewById(R.id.gv_coloringhome);
		iv_animal = (ImageView) view.findViewById(R.id.iv_animal);
		iv_digital = (ImageView) view.findViewById(R.id.iv_digital);
		iv_takingpictures = (ImageView) view.findViewById(R.id.iv_takingpictures);
		iv_thetraffic = (ImageView) view.findViewById(R.id.iv_thetraffic);
		fl_load = (RelativeLayout) view.findViewById(R.id.fl_load);

		gv_coloringhome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// All four tabs share onClick, which tells them apart by view id.
		iv_animal.setOnClickListener(this);
		iv_digital.setOnClickListener(this);
		iv_takingpictures.setOnClickListener(this);
		iv_thetraffic.setOnClickListener(this);

		// The camera check here only feeds the log line; initData calls isCamera again to choose
		// the starting category.
		System.out.println("是否有相机：" + isCamera());
		return view;
	}

	@Override
	public void initData() {
		iv_animal.setSelected(true);
		backwhiteNameList = new ArrayList<String>();
		colorNameList = new ArrayList<String>();
		backwhiteNameSamll = new ArrayList<String>();
		cameraNameList = new ArrayList<String>();

		// The selected tab is scrolled to 0 and the other tabs to x = 30, which shifts their
		// content 30 px left; onClick repeats this pattern for whichever tab is tapped.
		if (isCamera()) {
			iv_animal.scrollTo(30, 0);
			iv_digital.scrollTo(30, 0);
			iv_takingpictures.scrollTo(0, 0);
			iv_thetraffic.scrollTo(30, 0);
			// With a camera, the picture-taking category fills the lists first and the flag is set
			// to match it.
			initTakingpicturesName();
			BaseApplication.isCamera = true;
			
		} else {
			iv_animal.scrollTo(30, 0);
			iv_digital.scrollTo(30, 0);
			iv_thetraffic.scrollTo(0, 0);
			// Without a camera the picture-taking tab is removed, so its onClick case can't be
			// reached on such a device, and the traffic category opens first instead.
			iv_takingpictures.setVisibility(View.GONE);
			initThetrafficName();
			BaseApplication.isCamera = false;
		}
		
		// Created after a category method has filled backwhiteNameSamll, so the grid starts with
		// ten thumbnails.
		adapter = new ColoringAdapter(gv_coloringhome, backwhiteNameSamll);
		gv_coloringhome.setAdapter(adapter);
		backwhiteNameMap = new HashMap<Integer, Integer>();

		coordinatesMap = new HashMap<Integer, Integer>();//存放图片中心坐标
		coordinatesMap.put(488, 368);
		coordinatesMap.put(566, 345);
		coordinatesMap.put(495, 272);
		coordinatesMap.put(400, 255);
		coordinatesMap.put(552, 289);
		coordinatesMap.put(493, 300);
		coordinatesMap.put(505, 256);
		coordinatesMap.put(512, 329);
		coordinatesMap.put(489, 321);
		coordinatesMap.put(487, 253);

		// Index i maps to a key in coordinatesMap, which gives the picture centre. For example, 0
		// maps to 488, which maps to 368. All ten keys are distinct, so no put overwrites another.
		// The maps autobox, so lookups take Integer keys.
		backwhiteNameMap.put(0, 488);
		backwhiteNameMap.put(1, 566);
		backwhiteNameMap.put(2, 495);
		backwhiteNameMap.put(3, 400);
		backwhiteNameMap.put(4, 552);
		backwhiteNameMap.put(5, 493);
		backwhiteNameMap.put(6, 505);
		backwhiteNameMap.put(7, 512);
		backwhiteNameMap.put(8, 489);
		backwhiteNameMap.put(9, 487);

	}

	/**
	 * Animal category, pictures 01 to 10: for example index 0 gives tianse01_xiangao.png,
	 * tianse01.png and ic_tianse01.png across the three lists.
	 */
	private void initAnimalName() {
		backwhiteNameList.clear();
		// 下面是10个背景
		backwhiteNameList.add("tianse01_xiangao.png");
		backwhiteNameList.add("tianse02_xiangao.png");
		backwhiteNameList.add("tianse03_xiangao.png");
		backwhiteNameList.add("tianse04_xiangao.png");
		backwhiteNameList.add("tianse05_xiangao.png");
		backwhiteNameList.add("tianse06_xiangao.png");
		backwhiteNameList.add("tianse07_xiangao.png");
		backwhiteNameList.add("tianse08_xiangao.png");
		backwhiteNameList.add("tianse09_xiangao.png");
		backwhiteNameList.add("tianse10_xiangao.png");

		// 下面是10个背景的颜色
		colorNameList.clear();
		colorNameList.add("tianse01.png");
		colorNameList.add("tianse02.png");
		colorNameList.add("tianse03.png");
		colorNameList.add("tianse04.png");
		colorNameList.add("tianse05.png");
		colorNameList.add("tianse06.png");
		colorNameList.add("tianse07.png");
		colorNameList.add("tianse08.png");
		colorNameList.add("tianse09.png");
		colorNameList.add("tianse10.png");

		// 下面是小图
		backwhiteNameSamll.clear();
		backwhiteNameSamll.add("ic_tianse01.png");
		backwhiteNameSamll.add("ic_tianse02.png");
		backwhiteNameSamll.add("ic_tianse03.png");
		backwhiteNameSamll.add("ic_tianse04.png");
		backwhiteNameSamll.add("ic_tianse05.png");
		backwhiteNameSamll.add("ic_tianse06.png");
		backwhiteNameSamll.add("ic_tianse07.png");
		backwhiteNameSamll.add("ic_tianse08.png");
		backwhiteNameSamll.add("ic_tianse09.png");
		backwhiteNameSamll.add("ic_tianse10.png");

	}

	/**
	 * Pictures 21 to 30, using the same three parallel lists and the same index correspondence.
	 */
	private void initDigitalName() {
		backwhiteNameList.clear();
		// 下面是10个背景
		backwhiteNameList.add("tianse21_xiangao.png");
		backwhiteNameList.add("tianse22_xiangao.png");
		backwhiteNameList.add("tianse23_xiangao.png");
		backwhiteNameList.add("tianse24_xiangao.png");
		backwhiteNameList.add("tianse25_xiangao.png");
		backwhiteNameList.add("tianse26_xiangao.png");
		backwhiteNameList.add("tianse27_xiangao.png");
		backwhiteNameList.add("tianse28_xiangao.png");
		backwhiteNameList.add("tianse29_xiangao.png");
		backwhiteNameList.add("tianse30_xiangao.png");

		// 下面是10个背景的颜色
		colorNameList.clear();
		colorNameList.add("tianse21.png");
		colorNameList.add("tianse22.png");
		colorNameList.add("tianse23.png");
		colorNameList.add("tianse24.png");
		colorNameList.add("tianse25.png");
		colorNameList.add("tianse26.png");
		colorNameList.add("tianse27.png");
		colorNameList.add("tianse28.png");
		colorNameList.add("tianse29.png");
		colorNameList.add("tianse30.png");

		// 下面是小图
		backwhiteNameSamll.clear();
		backwhiteNameSamll.add("ic_tianse21.png");
		backwhiteNameSamll.add("ic_tianse22.png");
		backwhiteNameSamll.add("ic_tianse23.png");
		backwhiteNameSamll.add("ic_tianse24.png");
		backwhiteNameSamll.add("ic_tianse25.png");
		backwhiteNameSamll.add("ic_tianse26.png");
		backwhiteNameSamll.add("ic_tianse27.png");
		backwhiteNameSamll.add("ic_tianse28.png");
		backwhiteNameSamll.add("ic_tianse29.png");
		backwhiteNameSamll.add("ic_tianse30.png");
	}

	/**
	 * Pictures 31 to 40; this is the only category that also fills cameraNameList, a fourth list
	 * aligned by index with the other three.
	 */
	private void initTakingpicturesName() {
		backwhiteNameList.clear();
		// 下面是10个背景
		backwhiteNameList.add("tianse31_xiangao.png");
		backwhiteNameList.add("tianse32_xiangao.png");
		backwhiteNameList.add("tianse33_xiangao.png");
		backwhiteNameList.add("tianse34_xiangao.png");
		backwhiteNameList.add("tianse35_xiangao.png");
		backwhiteNameList.add("tianse36_xiangao.png");
		backwhiteNameList.add("tianse37_xiangao.png");
		backwhiteNameList.add("tianse38_xiangao.png");
		backwhiteNameList.add("tianse39_xiangao.png");
		backwhiteNameList.add("tianse40_xiangao.png");

		// 下面是10个背景的颜色
		colorNameList.clear();
		colorNameList.add("tianse31.png");
		colorNameList.add("tianse32.png");
		colorNameList.add("tianse33.png");
		colorNameList.add("tianse34.png");
		colorNameList.add("tianse35.png");
		colorNameList.add("tianse36.png");
		colorNameList.add("tianse37.png");
		colorNameList.add("tianse38.png");
		colorNameList.add("tianse39.png");
		colorNameList.add("tianse40.png");

		// 下面是小图
		backwhiteNameSamll.clear();
		backwhiteNameSamll.add("ic_tianse31.png");
		backwhiteNameSamll.add("ic_tianse32.png");
		backwhiteNameSamll.add("ic_tianse33.png");
		backwhiteNameSamll.add("ic_tianse34.png");
		backwhiteNameSamll.add("ic_tianse35.png");
		backwhiteNameSamll.add("ic_tianse36.png");
		backwhiteNameSamll.add("ic_tianse37.png");
		backwhiteNameSamll.add("ic_tianse38.png");
		backwhiteNameSamll.add("ic_tianse39.png");
		backwhiteNameSamll.add("ic_tianse40.png");

		// Index i here matches index i of the other lists, e.g. 0 gives tianse31_xiangao1.png
		// alongside tianse31_xiangao.png.
		cameraNameList.clear();
		cameraNameList.add("tianse31_xiangao1.png");
		cameraNameList.add("tianse32_xiangao1.png");
		cameraNameList.add("tianse33_xiangao1.png");
		cameraNameList.add("tianse34_xiangao1.png");
		cameraNameList.add("tianse35_xiangao1.png");
		cameraNameList.add("tianse36_xiangao1.png");
		cameraNameList.add("tianse37_xiangao1.png");
		cameraNameList.add("tianse38_xiangao1.png");
		cameraNameList.add("tianse39_xiangao1.png");
		cameraNameList.add("tianse40_xiangao1.png");
	}

	/**
	 * Pictures 11 to 20; this is the starting category when no camera is reported.
	 */
	private void initThetrafficName() {
		backwhiteNameList.clear();
		// 下面是10个背景
		backwhiteNameList.add("tianse11_xiangao.png");
		backwhiteNameList.add("tianse12_xiangao.png");
		backwhiteNameList.add("tianse13_xiangao.png");
		backwhiteNameList.add("tianse14_xiangao.png");
		backwhiteNameList.add("tianse15_xiangao.png");
		backwhiteNameList.add("tianse16_xiangao.png");
		backwhiteNameList.add("tianse17_xiangao.png");
		backwhiteNameList.add("tianse18_xiangao.png");
		backwhiteNameList.add("tianse19_xiangao.png");
		backwhiteNameList.add("tianse20_xiangao.png");

		// 下面是10个背景的颜色
		colorNameList.clear();
		colorNameList.add("tianse11.png");
		colorNameList.add("tianse12.png");
		colorNameList.add("tianse13.png");
		colorNameList.add("tianse14.png");
		colorNameList.add("tianse15.png");
		colorNameList.add("tianse16.png");
		colorNameList.add("tianse17.png");
		colorNameList.add("tianse18.png");
		colorNameList.add("tianse19.png");
		colorNameList.add("tianse20.png");

		// 下面是小图
		backwhiteNameSamll.clear();
		backwhiteNameSamll.add("ic_tianse11.png");
		backwhiteNameSamll.add("ic_tianse12.png");
		backwhiteNameSamll.add("ic_tianse13.png");
		backwhiteNameSamll.add("ic_tianse14.png");
		backwhiteNameSamll.add("ic_tianse15.png");
		backwhiteNameSamll.add("ic_tianse16.png");
		backwhiteNameSamll.add("ic_tianse17.png");
		backwhiteNameSamll.add("ic_tianse18.png");
		backwhiteNameSamll.add("ic_tianse19.png");
		backwhiteNameSamll.add("ic_tianse20.png");

	}

	@Override
	public void pre_Activity() {
		// Plays sound 29, then closes this screen.
		VoiceUtils.startVoice(29);
		finish();
	}

	/**
	 * Inner, non-static class, so getHolder can pass the enclosing activity and its grid into each
	 * holder.
	 */
	public class ColoringAdapter extends MyBaseAdapter<String> {

		public ColoringAdapter(AbsListView mListView, List<String> mData) {
			super(mListView, mData);
		}

		@Override
		public BaseHolder getHolder() {
			// A new holder is created on every call, each given this adapter, the grid and the
			// activity.
			return new ColoringsHolder(this, gv_coloringhome, ColoringActivity.this);
		}

	}

	@Override
	public void onClick(View v) {
		// Sound 30 plays on every tab tap, including a tap on the tab already selected, which also
		// clears and refills the same lists again.
		VoiceUtils.startVoice(30);
		switch (v.getId()) {
		case R.id.iv_takingpictures:
			initTakingpicturesName();
			// Only this case sets the flag to true; the other three set it false, so after any tap
			// the flag reflects whether the picture-taking tab was the one chosen.
			BaseApplication.isCamera = true;
			iv_animal.scrollTo(30, 0);
			iv_digital.scrollTo(30, 0);
			iv_takingpictures.scrollTo(0, 0);
			iv_thetraffic.scrollTo(30, 0);
			// Tells the grid its data changed so it redraws from the list that was just refilled
			// in place.
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_thetraffic:
			BaseApplication.isCamera = false;
			initThetrafficName();
			iv_animal.scrollTo(30, 0);
			iv_digital.scrollTo(30, 0);
			iv_takingpictures.scrollTo(30, 0);
			iv_thetraffic.scrollTo(0, 0);
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_digital:
			initDigitalName();
			BaseApplication.isCamera = false;
			iv_animal.scrollTo(30, 0);
			iv_digital.scrollTo(0, 0);
			iv_takingpictures.scrollTo(30, 0);
			iv_thetraffic.scrollTo(30, 0);
			adapter.notifyDataSetChanged();
			break;

		case R.id.iv_animal:
			BaseApplication.isCamera = false;
			initAnimalName();
			iv_animal.scrollTo(0, 0);
			iv_digital.scrollTo(30, 0);
			iv_takingpictures.scrollTo(30, 0);
			iv_thetraffic.scrollTo(30, 0);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other pair of request and result codes leaves the grid and fl_load as they are.
		super.onActivityResult(requestCode, resultCode, data);
		// 请求码为1且结果码为2时恢复列表显示
		if (requestCode == 1 && resultCode == 2) {
			gv_coloringhome.setVisibility(View.VISIBLE);
			fl_load.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	public boolean isCamera() {
		PackageManager pm = this.getPackageManager();
		// The camera count is only logged; the result is true when either a back-facing
		// (FEATURE_CAMERA) or a front-facing camera feature is reported.
		System.out.println("相机个数：" + Camera.getNumberOfCameras());
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}
}
