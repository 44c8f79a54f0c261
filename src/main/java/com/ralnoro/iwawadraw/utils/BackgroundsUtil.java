/*
 * Lets the user pick one of 28 background pictures for the drawing view.
 * backgroundPicSetOnClickListener finds the thumbnail views and gives them one shared click
 * listener. A click maps the view's id to an asset file name, decodes and scales that asset
 * through getImageFromAssetsFile, and hands the scaled bitmap to drawView. The full-size decode
 * passes between those two steps in the image field, and the listener recycles it once drawView
 * holds the scaled copy. releaseViews clears the view references and the last file name.
 */
package com.ralnoro.iwawadraw.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.activity.GraffitisActivity;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.view.DrawView;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Title: BackgroundsUtil.java
 * @Description: 设置图片背景
 */
public class BackgroundsUtil {
    /**
     * One view per background thumbnail; the array stays non-null once built, even after
     * releaseViews.
     */
    private ImageView[] backgrounds;
    /**
     * Full-size decode of the last asset opened. It is written by getImageFromAssetsFile and then
     * recycled or dropped by the click listener right after, so after each pick it is null again.
     */
    private Bitmap image;
    /**
     * Asset name of the latest pick; it is reset to the first asset at the start of each click
     * before the switch runs.
     */
    private String backgroundFileName;
    private Bitmap scaledBitmap;
    private DrawView drawView;
    private GraffitisActivity activity;

    public BackgroundsUtil(GraffitisActivity activity, DrawView drawView) {
        this.drawView = drawView;
        this.activity = activity;
    }

    /**
     * The views are looked up only on the first call, through the activity's current layout, so
     * this must run after a layout holding these ids is set. Later calls reuse the array and
     * attach a fresh listener.
     */
    public void backgroundPicSetOnClickListener() {
        if (backgrounds == null) {
            backgrounds = new ImageView[] { (ImageView) activity.findViewById(R.id.background01),
                    (ImageView) activity.findViewById(R.id.background02),
                    (ImageView) activity.findViewById(R.id.background03),
                    (ImageView) activity.findViewById(R.id.background04),
                    (ImageView) activity.findViewById(R.id.background05),
                    (ImageView) activity.findViewById(R.id.background06),
                    (ImageView) activity.findViewById(R.id.background07),
                    (ImageView) activity.findViewById(R.id.background08),
                    (ImageView) activity.findViewById(R.id.background09),
                    (ImageView) activity.findViewById(R.id.background10),
                    (ImageView) activity.findViewById(R.id.background11),
                    (ImageView) activity.findViewById(R.id.background12),
                    (ImageView) activity.findViewById(R.id.background13),
                    (ImageView) activity.findViewById(R.id.background14),
                    (ImageView) activity.findViewById(R.id.background15),
                    (ImageView) activity.findViewById(R.id.background16),
                    (ImageView) activity.findViewById(R.id.background17),
                    (ImageView) activity.findViewById(R.id.background18),
                    (ImageView) activity.findViewById(R.id.background19),
                    (ImageView) activity.findViewById(R.id.background20),
                    (ImageView) activity.findViewById(R.id.background21),
                    (ImageView) activity.findViewById(R.id.background22),
                    (ImageView) activity.findViewById(R.id.background23),
                    (ImageView) activity.findViewById(R.id.background24),
                    (ImageView) activity.findViewById(R.id.background25),
                    (ImageView) activity.findViewById(R.id.background26),
                    (ImageView) activity.findViewById(R.id.background27),
                    (ImageView) activity.findViewById(R.id.background28), };
        }

        // One listener instance serves all the views because onClick picks the asset from
        // v.getId() alone.
        final BackgroundOnTouchListener backgroundOnTouchListener = new BackgroundOnTouchListener();
        for (int i = 0; i < backgrounds.length; i++) {
            backgrounds[i].setOnClickListener(backgroundOnTouchListener);
        }
    }

    class BackgroundOnTouchListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            VoiceUtils.startVoice(18);
            // This default means an id missing from the switch still loads the first asset. Each
            // case pairs view backgroundNN with the asset of the same number, e.g. background07
            // loads ic_huazi_datu07.png.
            backgroundFileName = "ic_huazi_datu01.png";
            switch (v.getId()) {
                case R.id.background01:
                    backgroundFileName = "ic_huazi_datu01.png";
                    break;
                case R.id.background02:
                    backgroundFileName = "ic_huazi_datu02.png";
                    break;
                case R.id.background03:
                    backgroundFileName = "ic_huazi_datu03.png";
                    break;
                case R.id.background04:
                    backgroundFileName = "ic_huazi_datu04.png";
                    break;
                case R.id.background05:
                    backgroundFileName = "ic_huazi_datu05.png";
                    break;
                case R.id.background06:
                    backgroundFileName = "ic_huazi_datu06.png";
                    break;
                case R.id.background07:
                    backgroundFileName = "ic_huazi_datu07.png";
                    break;
                case R.id.background08:
                    backgroundFileName = "ic_huazi_datu08.png";
                    break;
                case R.id.background09:
                    backgroundFileName = "ic_huazi_datu09.png";
                    break;
                case R.id.background10:
                    backgroundFileName = "ic_huazi_datu10.png";
                    break;
                case R.id.background11:
                    backgroundFileName = "ic_huazi_datu11.png";
                    break;
                case R.id.background12:
                    backgroundFileName = "ic_huazi_datu12.png";
                    break;
                case R.id.background13:
                    backgroundFileName = "ic_huazi_datu13.png";
                    break;
                case R.id.background14:
                    backgroundFileName = "ic_huazi_datu14.png";
                    break;
                case R.id.background15:
                    backgroundFileName = "ic_huazi_datu15.png";
                    break;
                case R.id.background16:
                    backgroundFileName = "ic_huazi_datu16.png";
                    break;
                case R.id.background17:
                    backgroundFileName = "ic_huazi_datu17.png";
                    break;
                case R.id.background18:
                    backgroundFileName = "ic_huazi_datu18.png";
                    break;
                case R.id.background19:
                    backgroundFileName = "ic_huazi_datu19.png";
                    break;
                case R.id.background20:
                    backgroundFileName = "ic_huazi_datu20.png";
                    break;
                case R.id.background21:
                    backgroundFileName = "ic_huazi_datu21.png";
                    break;
                case R.id.background22:
                    backgroundFileName = "ic_huazi_datu22.png";
                    break;
                case R.id.background23:
                    backgroundFileName = "ic_huazi_datu23.png";
                    break;
                case R.id.background24:
                    backgroundFileName = "ic_huazi_datu24.png";
                    break;
                case R.id.background25:
                    backgroundFileName = "ic_huazi_datu25.png";
                    break;
                case R.id.background26:
                    backgroundFileName = "ic_huazi_datu26.png";
                    break;
                case R.id.background27:
                    backgroundFileName = "ic_huazi_datu27.png";
                    break;
                case R.id.background28:
                    backgroundFileName = "ic_huazi_datu28.png";
                    break;
            }

            // The bitmap handed to drawView is the scaled copy returned by getImageFromAssetsFile;
            // the full-size decode is still held in image at this point. An asset already of the
            // screen's size is not copied, so then the two are the same bitmap.
            Bitmap background = getImageFromAssetsFile(activity, backgroundFileName, true);
            drawView.setBackgroundBitmap(background, true);
            BaseApplication.isSavePic = true;
            // 这里需要回收掉位图
            if (image != null) {
                // The full-size decode is recycled only after the scaled copy has been passed on,
                // and never when drawView now shows it, so the next pick starts with image null.
                if (image != background) {
                    image.recycle();
                }
                image = null;
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }
        }
    }

    /**
     * @Title: releaseViews
     * @Description: 释放背景视图引用
     * @return void 返回类型
     */
    public void releaseViews() {
        // Clears each slot but keeps the array, so this object no longer holds the views; the
        // chosen file name is cleared as well.
        for (int i = 0; i < backgrounds.length; i++) {
            backgrounds[i] = null;
        }
        backgroundFileName = null;

    }

    /**
     * @Title: getImageFromAssetsFile
     * @Description: 获取资源
     * @param context
     * @param fileName
     * @param isBackground
     * @return Bitmap 返回类型
     */
    public Bitmap getImageFromAssetsFile(Context context, String fileName, boolean isBackground) {
        // Decodes the whole asset into the image field, not a local variable, because the click
        // listener recycles it afterwards. It then returns a copy stretched to
        // DrawAttribute.screenWidth by screenHeight. The aspect ratio is not kept: an 800x600
        // asset on a 1080x1920 screen becomes 1080x1920, 1.35 times wider and 3.2 times taller.
        AssetManager am = context.getResources().getAssets();
        try {
            // The stream is closed right after decoding, and the IOException catch covers both
            // opening and closing.
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Passing false for filter samples the nearest pixels instead of smoothing. The caller
        // takes the returned bitmap, and in the click listener that is drawView.
        return Bitmap.createScaledBitmap(image, DrawAttribute.screenWidth, DrawAttribute.screenHeight, false);
    }
}
