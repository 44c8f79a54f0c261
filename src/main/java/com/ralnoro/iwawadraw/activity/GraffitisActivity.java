/*
 * Runs a drawing screen built around one DrawView, with a side toolbar of brushes, a paint bucket,
 * stickers and backgrounds, plus save, undo and clear buttons. initView reads the launch extras
 * into BaseApplication statics and sizes the toolbar and canvas from the display. initData then
 * uses the views initView found, so it depends on running after it; it wires the click handlers
 * and the three panel helpers around the same DrawView. Tool clicks change the selected button,
 * the visible panel and the brush, using the per-slot colour and index arrays in BaseApplication,
 * which onDestroy restores to defaults. Save, undo and every toolbar click first commit any
 * sticker still being placed and record an undo snapshot, while BaseApplication.isSavePic decides
 * whether leaving asks for confirmation.
 */
package com.ralnoro.iwawadraw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.utils.BackgroundsUtil;
import com.ralnoro.iwawadraw.utils.CasualWaterUtil;
import com.ralnoro.iwawadraw.utils.DrawAttribute;
import com.ralnoro.iwawadraw.utils.StickerUtil;
import com.ralnoro.iwawadraw.utils.VoiceUtils;
import com.ralnoro.iwawadraw.view.DrawView;

public class GraffitisActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Canvas view shared with the colour, background and sticker helpers created in initData;
     * drawing, undo history, clearing and saving all go through it.
     */
    private DrawView drawView;

    /**
     * Only one of these three panels is visible at a time; each tool case in onClick shows one and
     * hides the other two with INVISIBLE, so they keep their layout space.
     */
    private ScrollView markerList;
    private ScrollView backgroundsList;
    private ScrollView stickerList;
    /**
     * Launch extras kept as given and public; nothing in this class reads them again after
     * initView.
     */
    public String frontOrBack;
    public int defaultDegrees;
    public byte[] datas;

    private ImageView deleteButton;
    private ImageView stickerButton;
    private ImageView undoButton;
    /**
     * True while a brush or the paint bucket is active, false after the sticker or background
     * button is chosen.
     */
    public boolean isDraw = true;
    private ImageView saveButton;
    private ImageView ib_watercolors;
    private ImageView ib_oilpaints;
    private ImageView ib_fluorescent;
    private ImageView ib_pencil;
    private ImageView ib_thePaintBucket;
    private ImageView imageView;
    private ImageView ib_background;
    /**
     * Helpers bound to drawView; onClick calls their releaseViews when the user switches away from
     * their panel.
     */
    private BackgroundsUtil backgroundsUtil;
    private StickerUtil stickerUtil;
    private CasualWaterUtil casualWaterUtils;
    private ImageView iv_back1;
    private ImageView iv_back2;


    private int width;
    private int margins;
    /**
     * Progress overlay found in initView; this class exposes it but never changes its visibility.
     */
    public RelativeLayout pb_progress;
    /**
     * 1 in coloring mode, otherwise 0
     **/
    public int colorIndex;

    /**
     * Reads the launch extras, inflates the layout, looks up the toolbar views, and sizes the
     * toolbar, the three action buttons and the canvas from the display metrics in
     * BaseApplication.
     */
    @Override
    public View initView() {
        Intent intent = getIntent();
        String backgroundBackwhiteName = intent
                .getStringExtra("backgroundBackwhiteName");
        String backgroundColorName = intent
                .getStringExtra("backgroundColorName");
        frontOrBack = intent.getStringExtra("FrontOrBack");
        defaultDegrees = intent.getIntExtra("defaultDegrees", 0);
        datas = intent.getByteArrayExtra("data");

        // The colour and camera names are copied only when the black-and-white name is present, so
        // a launch without it keeps the names BaseApplication already holds; the camera name is
        // further gated by isCamera.
        if (backgroundBackwhiteName != null) {
            BaseApplication.backgroundBackwhiteName = backgroundBackwhiteName;
            BaseApplication.backgroundColorName = backgroundColorName;
            if (BaseApplication.isCamera) {
                BaseApplication.backgroundCameraName = intent
                        .getStringExtra("backgroundCameraName");
            }
        }

        View view = View.inflate(this, R.layout.activity_graffitis, null);
        pb_progress = (RelativeLayout) view.findViewById(R.id.pb_progress);
        drawView = (DrawView) view.findViewById(R.id.drawview);
        iv_back1 = (ImageView) view.findViewById(R.id.iv_back1);
        iv_back2 = (ImageView) view.findViewById(R.id.iv_back2);
        ib_background = (ImageView) view.findViewById(R.id.ib_background);
        stickerButton = (ImageView) view.findViewById(R.id.ib_sticker);
        ib_watercolors = (ImageView) view.findViewById(R.id.ib_watercolors);
        ib_oilpaints = (ImageView) view.findViewById(R.id.ib_oilpaints);
        ib_fluorescent = (ImageView) view.findViewById(R.id.ib_fluorescent);
        ib_pencil = (ImageView) view.findViewById(R.id.ib_pencil);

        ib_thePaintBucket = (ImageView) view.findViewById(R.id.ib_thePaintBucket);
        saveButton = (ImageView) view.findViewById(R.id.saveButton);
        deleteButton = (ImageView) view.findViewById(R.id.deleteButton);
        undoButton = (ImageView) view.findViewById(R.id.undoButton);
        LinearLayout drawingmenu = (LinearLayout) view.findViewById(R.id.drawingmenu);

        // Toolbar width is 15.5% of the display width, truncated by the int cast: a 1080 px
        // display gives 167.4, so 167.
        width = (int) (BaseApplication.displayWidth * 0.155);// 工具栏的宽度
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        // One LayoutParams object is shared by the save, delete and undo buttons, so any later
        // change to it affects all three.
        LinearLayout.LayoutParams layoutParamsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Right margin is 1% of the display width rounded to the nearest pixel: 1080 gives 10.8 +
        // 0.5 = 11.3, cast to 11.
        margins = (int) ((BaseApplication.displayWidth) * 0.01 + 0.5);
        layoutParamsLinear.setMargins(0, 0, margins, 0);
        saveButton.setLayoutParams(layoutParamsLinear);
        deleteButton.setLayoutParams(layoutParamsLinear);
        undoButton.setLayoutParams(layoutParamsLinear);

        drawingmenu.setLayoutParams(paramsLinear);

        LinearLayout.LayoutParams vSpace = new LinearLayout.LayoutParams(
                (int) (0.07547f * BaseApplication.displayWidth + 0.5f),
                (int) (0.1333f * BaseApplication.displayHeight + 0.5f));
        // The canvas takes its size from DrawAttribute, not from the display, and is offset from
        // the top left by 1% of each display dimension, truncated: 1080 x 1920 gives 10 and 19 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DrawAttribute.screenWidth, DrawAttribute.screenHeight);
        layoutParams.setMargins((int) (0.01 * BaseApplication.displayWidth),
                (int) (0.01 * BaseApplication.displayHeight), 0, 0);
        drawView.setLayoutParams(layoutParams);
        // Coloring mode and free drawing each have their own back image; exactly one of the two is
        // shown.
        if (BaseApplication.isColoring) {
            iv_back2.setVisibility(View.VISIBLE);
            iv_back1.setVisibility(View.GONE);
        } else {
            iv_back1.setVisibility(View.VISIBLE);
            iv_back2.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * These lookups go through the activity, so they find the views only once the layout returned
     * by initView is the content view.
     */
    @Override
    public void initData() {

        deleteButton.setOnClickListener(this);
        ib_watercolors.setOnClickListener(this);
        ib_oilpaints.setOnClickListener(this);
        ib_fluorescent.setOnClickListener(this);
        ib_pencil.setOnClickListener(this);
        ib_thePaintBucket.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.pencil01);
        markerList = (ScrollView) findViewById(R.id.markerlist);
        backgroundsList = (ScrollView) findViewById(R.id.backgroundslist);
        stickerList = (ScrollView) findViewById(R.id.stickerlist);

        // Starts on the colour list, matching the pencil button selected further down.
        markerList.setVisibility(View.VISIBLE);
        stickerList.setVisibility(View.INVISIBLE);
        backgroundsList.setVisibility(View.INVISIBLE);
        ib_background.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        casualWaterUtils = new CasualWaterUtil(this, drawView);
        if(BaseApplication.isColoring){
            colorIndex = 1;
        }else{
            colorIndex = 0;
        }
        // The colour list is first bound to the pencil in the mode held by colorIndex; only the
        // paint bucket case later passes mode 2.
        casualWaterUtils.casualWaterPicSetOnClickListener(DrawAttribute.DrawStatus.CASUAL_PENCIL,colorIndex);
        backgroundsUtil = new BackgroundsUtil(this, drawView);
        backgroundsUtil.backgroundPicSetOnClickListener();
        stickerUtil = new StickerUtil(this, drawView);

        // Before saving, a sticker still being placed is drawn into the canvas, and if that left
        // an undoable change a snapshot is pushed, so the saved image and the undo history agree.
        // Coloring mode records the paint and sticker bitmaps as a pair. Clearing isSavePic
        // afterwards lets back close the screen without asking.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseApplication.pauseMusicOnLeave = false;
                drawView.stickerBitmapList.drawOnTouchStickerBitmapInCanvas();
                if (drawView.stickerBitmapList.isundo) {
                    drawView.addBitmapNum++;
                    if (BaseApplication.isColoring) {
                        drawView.undoAndRedo.addBitmaps(drawView.paintBitmap,
                                drawView.stickerPaintBitmap);
                    } else {
                        drawView.undoAndRedo.addBitmap(drawView.paintBitmap);
                    }
                    drawView.stickerBitmapList.isundo = false;
                }
                drawView.saveBitmap();
                BaseApplication.isSavePic = false;

            }
        });
        // Commits and records a pending sticker before calling undo, so the undo works on a
        // history that already includes that sticker.
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawView.stickerBitmapList.drawOnTouchStickerBitmapInCanvas();
                if (drawView.stickerBitmapList.isundo) {
                    drawView.addBitmapNum++;
                    if (BaseApplication.isColoring) {
                        drawView.undoAndRedo.addBitmaps(drawView.paintBitmap,
                                drawView.stickerPaintBitmap);
                    } else {
                        drawView.undoAndRedo.addBitmap(drawView.paintBitmap);
                    }
                    drawView.stickerBitmapList.isundo = false;
                }
                drawView.undo();
                VoiceUtils.startVoice(20);
            }
        });
        // The starting brush follows the pencil slot, index 0 of the shared arrays, like the
        // pencil case in onClick, except that an index of 0 gives the pencil with colorArray[0]
        // here instead of the eraser.
        ib_pencil.setSelected(true);
        // The paint bucket is offered only in coloring mode and the background panel only outside
        // it.
        if (BaseApplication.isColoring) {
            ib_thePaintBucket.setVisibility(View.VISIBLE);
            ib_background.setVisibility(View.GONE);
        } else {
            ib_background.setVisibility(View.VISIBLE);
            ib_thePaintBucket.setVisibility(View.GONE);
        }
        if (BaseApplication.arrayBrushDrawableIndex[0] == 1
                && BaseApplication.isColoring)
            drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 0);
        else
            drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_PENCIL,
                    BaseApplication.colorArray[0]);
        // Nothing here sets another result, so the caller receives 2 however this screen closes.
        setResult(2);
    }

    /**
     * Restores the shared brush state so the next drawing screen starts from defaults: all four
     * slots get the same colour, the four brush ids point at the first pencil and the fifth at the
     * rubber, indexes become 1 except the fifth, and selectedSlot becomes 1. The canvas bitmaps
     * and pen sound are then released and a collection is requested.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.colorArray = new int[]{0xff0500ff, 0xff0500ff, 0xff0500ff, 0xff0500ff};
        BaseApplication.arrayBrushDrawableId = new int[]{R.id.pencil01,
                R.id.pencil01, R.id.pencil01, R.id.pencil01, R.id.ib_rubber};
        BaseApplication.arrayBrushDrawableIndex = new int[]{1, 1, 1, 1, 0};
        BaseApplication.selectedSlot = 1;
        drawView.freeBitmaps();
        casualWaterUtils.releasePenVoice();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same unsaved-changes check as the on-screen back control. The key
        // is consumed, so only that check decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backib(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A child screen started with request code 0 that returns 1 closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
    }

    /**
     * Walks the view tree depth first, clearing each background drawable's callback so it no
     * longer refers to its view, then empties each ViewGroup. Children are visited before
     * removeAllViews, since removing first would leave nothing to walk.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Plays sound 29, then closes at once when nothing is flagged as unsaved; otherwise asks
     * first, where Yes closes and clears the flag and No only dismisses the dialog.
     */
    public void backbtn() {
        VoiceUtils.startVoice(29);
        if (BaseApplication.isSavePic) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.modify_the_picture_has);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    GraffitisActivity.this.finish();
                    BaseApplication.isSavePic = false;
                }

            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            finish();
        }
    }

    /**
     * The base class's back action goes through the same unsaved-changes check.
     */
    @Override
    public void pre_Activity() {
        backbtn();
    }

    /**
     * Each tool case sets the selected button, the visible panel and the DrawView mode flags. The
     * four brushes map to slots 0 to 3 through setEraser and the shared index and colour arrays,
     * and every click ends with the same sticker commit used by save and undo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_pencil:
                VoiceUtils.startVoice(17);
                stickerUtil.releaseViews();
                backgroundsUtil.releaseViews();
                ib_fluorescent.setSelected(false);
                ib_watercolors.setSelected(false);
                ib_oilpaints.setSelected(false);
                ib_pencil.setSelected(true);
                ib_background.setSelected(false);
                stickerButton.setSelected(false);
                ib_thePaintBucket.setSelected(false);
                isDraw = true;
                drawView.isPainSticker = true;
                markerList.setVisibility(View.VISIBLE);
                backgroundsList.setVisibility(View.INVISIBLE);
                stickerList.setVisibility(View.INVISIBLE);
                // selectedSlot records the chosen index for this slot. Index 0 means the eraser. In
                // coloring mode it is immediately replaced by the pencil with colour -1, so the
                // later call wins. Index 1 in coloring mode also uses the eraser bitmap.
                BaseApplication.selectedSlot = BaseApplication.arrayBrushDrawableIndex[0];
                if (BaseApplication.arrayBrushDrawableIndex[0] == 0) {
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 0);
                    if (BaseApplication.isColoring)
                        drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_PENCIL, -1);
                } else if (BaseApplication.arrayBrushDrawableIndex[0] == 1
                        && BaseApplication.isColoring)
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 0);
                else
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_PENCIL,
                            BaseApplication.colorArray[0]);
                casualWaterUtils.casualWaterPicSetOnClickListener(DrawAttribute.DrawStatus.CASUAL_PENCIL,colorIndex);

                drawView.setEraser(0);
                drawView.isThepaintBucket = false;
                break;
            // Same brush rules as the pencil case, applied to slot 1 with the watercolour status.
            case R.id.ib_watercolors:
                VoiceUtils.startVoice(17);
                stickerUtil.releaseViews();
                backgroundsUtil.releaseViews();
                ib_fluorescent.setSelected(false);
                ib_watercolors.setSelected(true);
                ib_oilpaints.setSelected(false);
                ib_pencil.setSelected(false);
                ib_background.setSelected(false);
                stickerButton.setSelected(false);
                ib_thePaintBucket.setSelected(false);
                isDraw = true;
                drawView.isPainSticker = true;
                markerList.setVisibility(View.VISIBLE);
                backgroundsList.setVisibility(View.INVISIBLE);
                stickerList.setVisibility(View.INVISIBLE);
                BaseApplication.selectedSlot = BaseApplication.arrayBrushDrawableIndex[1];
                if (BaseApplication.arrayBrushDrawableIndex[1] == 0) {
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 1);
                    if (BaseApplication.isColoring)
                        drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_WATER, -1);
                } else if (BaseApplication.arrayBrushDrawableIndex[1] == 1
                        && BaseApplication.isColoring)
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 1);
                else
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_WATER,
                            BaseApplication.colorArray[1]);
                casualWaterUtils.casualWaterPicSetOnClickListener(DrawAttribute.DrawStatus.CASUAL_WATER,colorIndex);

                drawView.setEraser(1);
                drawView.isThepaintBucket = false;
                break;
            // Same brush rules as the pencil case, applied to slot 2 with the CASUAL_COLOR_SMALL
            // status.
            case R.id.ib_oilpaints:
                VoiceUtils.startVoice(17);
                stickerUtil.releaseViews();
                backgroundsUtil.releaseViews();
                ib_fluorescent.setSelected(false);
                ib_watercolors.setSelected(false);
                ib_oilpaints.setSelected(true);
                ib_pencil.setSelected(false);
                ib_background.setSelected(false);
                stickerButton.setSelected(false);
                ib_thePaintBucket.setSelected(false);
                isDraw = true;
                drawView.isPainSticker = true;
                markerList.setVisibility(View.VISIBLE);
                backgroundsList.setVisibility(View.INVISIBLE);
                stickerList.setVisibility(View.INVISIBLE);
                BaseApplication.selectedSlot = BaseApplication.arrayBrushDrawableIndex[2];
                if (BaseApplication.arrayBrushDrawableIndex[2] == 0) {
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 2);
                    if (BaseApplication.isColoring)
                        drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_COLOR_SMALL, -1);
                } else if (BaseApplication.arrayBrushDrawableIndex[2] == 1
                        && BaseApplication.isColoring)
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.ERASER, 2);
                else
                    drawView.setBrushBitmap(DrawAttribute.DrawStatus.CASUAL_COLOR_SMALL,
                            BaseApplication.colorArray[2]);
                casualWaterUtils.casualWaterPicSetOnClickListener(DrawAttribute.DrawStatus.CASUAL_COLOR_SMALL,colorIndex);

                drawView.setEraser(2);
                drawView.isThepaintBucket = false;
                break;
            case R.id.ib_fluorescent:
                VoiceUtils.startVoice(17);
                stickerUtil.releaseViews();
                backgroundsUtil.releaseViews();
                ib_fluorescent.setSelected(true);
                ib_watercolors.setSelected(false);
                ib_oilpaints.setSelected(false);
                ib_pencil.setSelected(false);
                ib_background.setSelected(false);
                stickerButton.setSelected(false);
                ib_thePaintBucket.setSelected(false);
                isDraw = true;
                drawView.isPainSticker = true;
                markerList.setVisibility(View.VISIBLE);
                backgroundsList.setVisibility(View.INVISIBLE);
                stickerList.setVisibility(View.INVISIBLE);
                // Unlike the other brushes, this case leaves selectedSlot and the brush bitmap unchanged.
                // It only rebinds the colour list and selects slot 3.
                casualWaterUtils.casualWaterPicSetOnClickListener(DrawAttribute.DrawStatus.CASUAL_FLUORESCENT,colorIndex);
                drawView.setEraser(3);
                drawView.isThepaintBucket = false;
                break;
            // A 1 x 1 transparent stamp replaces any stamp bitmap held by DrawView. Only this case
            // sets both isDraw and isPainSticker to false, and it releases the colour and
            // background helpers after binding the sticker list.
            case R.id.ib_sticker:
                VoiceUtils.startVoice(17);
                ib_fluorescent.setSelected(false);
                ib_watercolors.setSelected(false);
                ib_oilpaints.setSelected(false);
                ib_pencil.setSelected(false);
                ib_background.setSelected(false);
                stickerButton.setSelected(true);
                ib_thePaintBucket.setSelected(false);
                drawView.setStampsBitmaps(DrawAttribute.DrawStatus.CASUAL_FLUORESCENT,
                        R.drawable.transparentimg, 1, 1);
                isDraw = false;
                markerList.setVisibility(View.INVISIBLE);
                backgroundsList.setVisibility(View.INVISIBLE);
                stickerList.setVisibility(View.VISIBLE);
                stickerUtil.casualStickerPicSetOnClickListener();
                casualWaterUtils.releaseViews();
                backgroundsUtil.releaseViews();
                drawView.isThepaintBucket = false;
                drawView.isPainSticker = false;
                break;
            // Also clears the stamp and sets isDraw false, but keeps isPainSticker true and leaves
            // isThepaintBucket as it was; the colour and sticker helpers are released.
            case R.id.ib_background:
                VoiceUtils.startVoice(17);
                ib_fluorescent.setSelected(false);
                ib_watercolors.setSelected(false);
                ib_oilpaints.setSelected(false);
                ib_pencil.setSelected(false);
                ib_background.setSelected(true);
                stickerButton.setSelected(false);
                ib_thePaintBucket.setSelected(false);
                drawView.setStampsBitmaps(DrawAttribute.DrawStatus.CASUAL_FLUORESCENT,
                        R.drawable.transparentimg, 1, 1);
                isDraw = false;
                drawView.isPainSticker = true;
                backgroundsList.setVisibility(View.VISIBLE);
                markerList.setVisibility(View.INVISIBLE);
                stickerList.setVisibility(View.INVISIBLE);
                casualWaterUtils.releaseViews();
                stickerUtil.releaseViews();
                break;
            // Sets isThepaintBucket, which the brush and sticker cases reset to false, and binds
            // the colour list in mode 2. Unlike the brush cases it leaves selectedSlot, setEraser
            // and the sticker and background helpers untouched.
            case R.id.ib_thePaintBucket:
                VoiceUtils.startVoice(17);
                markerList.setVisibility(View.VISIBLE);
                backgroundsList.setVisibility(View.INVISIBLE);
                stickerList.setVisibility(View.INVISIBLE);
                isDraw = true;
                drawView.setStampsBitmaps(DrawAttribute.DrawStatus.CASUAL_FLUORESCENT,
                        R.drawable.transparentimg, 1, 1);
                ib_fluorescent.setSelected(false);
                ib_watercolors.setSelected(false);
                ib_oilpaints.setSelected(false);
                ib_pencil.setSelected(false);
                ib_background.setSelected(false);
                stickerButton.setSelected(false);
                ib_thePaintBucket.setSelected(true);
                drawView.isThepaintBucket = true;
                drawView.isPainSticker = false;
                casualWaterUtils.casualWaterPicSetOnClickListener(DrawAttribute.DrawStatus.CASUAL_THEPAINTBUCKET,2);
                break;
            // isSavePic is set as soon as the dialog opens, so leaving afterwards asks for
            // confirmation even if No was chosen. Yes plays sound 22 and clears the paint bitmap.
            case R.id.deleteButton:
                BaseApplication.isSavePic = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.do_you_want_to_clear);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VoiceUtils.startVoice(22);
                        drawView.cleanPaintBitmap();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VoiceUtils.startVoice(20);
                        dialog.dismiss();
                    }
                });
                // show() does not block, so the sticker commit after the switch runs before the
                // user answers the dialog.
                builder.create().show();
                break;
            default:
                break;
        }
        // Runs for every click, including delete and unknown ids: a sticker still being placed is
        // drawn into the canvas, and when that marks a change the count grows and a snapshot joins
        // the undo history, paired with the sticker bitmap in coloring mode.
        drawView.stickerBitmapList.drawOnTouchStickerBitmapInCanvas();
        if (drawView.stickerBitmapList.isundo) {
            drawView.addBitmapNum++;
            if (BaseApplication.isColoring) {
                drawView.undoAndRedo
                        .addBitmaps(drawView.paintBitmap, drawView.stickerPaintBitmap);
            } else {
                drawView.undoAndRedo.addBitmap(drawView.paintBitmap);
            }
            drawView.stickerBitmapList.isundo = false;
        }
    }
}
