/*
 * Wires the 18 sticker thumbnails in the GraffitisActivity layout to one shared touch listener. On
 * finger release the listener plays a sound, picks an asset PNG for the touched thumbnail, decodes
 * and scales it, and passes it to DrawView.addStickerBitmap. casualStickerPicSetOnClickListener
 * must run before any touch is handled; it finds the views once and caches them until releaseViews
 * clears the array. getImageFromAssetsFile and the listener share the image field: the method
 * leaves the unscaled decode there, and the listener recycles it right after the scaled copy is
 * handed on.
 */
package com.ralnoro.iwawadraw.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.activity.GraffitisActivity;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.view.DrawView;

import java.io.IOException;
import java.io.InputStream;

public class StickerUtil {
    /**
     * Cached thumbnail views, where index 0 to 17 holds stickerpic01 to stickerpic18; null before
     * the first setup call and after releaseViews.
     */
    private ImageView[] casualstickers;
    private DrawView drawView;
    /**
     * Holds the unscaled bitmap from the last getImageFromAssetsFile call until the listener
     * recycles it and sets it back to null.
     */
    private Bitmap image;
    private GraffitisActivity activity;
    private DrawAttribute.DrawStatus status;

    public StickerUtil(GraffitisActivity graffitisActivity, DrawView drawView) {
        this.drawView = drawView;
        this.activity = graffitisActivity;
    }

    /**
     * Calling this again re-attaches listeners to the cached views without looking them up a
     * second time, unless releaseViews has cleared the array.
     */
    public void casualStickerPicSetOnClickListener() {
        if (casualstickers == null) {
            casualstickers = new ImageView[18];
            casualstickers[0] = (ImageView) activity.findViewById(R.id.stickerpic01);// 1
            casualstickers[1] = (ImageView) activity.findViewById(R.id.stickerpic02);// 2
            casualstickers[2] = (ImageView) activity.findViewById(R.id.stickerpic03);// 3
            casualstickers[3] = (ImageView) activity.findViewById(R.id.stickerpic04);// 4
            casualstickers[4] = (ImageView) activity.findViewById(R.id.stickerpic05);// 5
            casualstickers[5] = (ImageView) activity.findViewById(R.id.stickerpic06);// 6
            casualstickers[6] = (ImageView) activity.findViewById(R.id.stickerpic07);// 7
            casualstickers[7] = (ImageView) activity.findViewById(R.id.stickerpic08);// 8
            casualstickers[8] = (ImageView) activity.findViewById(R.id.stickerpic09);// 9
            casualstickers[9] = (ImageView) activity.findViewById(R.id.stickerpic10);// 10
            casualstickers[10] = (ImageView) activity.findViewById(R.id.stickerpic11);// 11
            casualstickers[11] = (ImageView) activity.findViewById(R.id.stickerpic12);// 12
            casualstickers[12] = (ImageView) activity.findViewById(R.id.stickerpic13);// 13
            casualstickers[13] = (ImageView) activity.findViewById(R.id.stickerpic14);// 14
            casualstickers[14] = (ImageView) activity.findViewById(R.id.stickerpic15);// 15
            casualstickers[15] = (ImageView) activity.findViewById(R.id.stickerpic16);// 16
            casualstickers[16] = (ImageView) activity.findViewById(R.id.stickerpic17);// 17
            casualstickers[17] = (ImageView) activity.findViewById(R.id.stickerpic18);// 18
        }

        // One listener serves every thumbnail, because onTouch tells them apart by v.getId().
        CasualStickerListener waterListener = new CasualStickerListener();
        for (int i = 0; i < casualstickers.length; i++) {
            casualstickers[i].setOnTouchListener(waterListener);
        }
    }

    public void initStickersBackground() {

    }

    /**
     * With the array set to null, the next casualStickerPicSetOnClickListener call runs
     * findViewById for all 18 views again.
     */
    public void releaseViews() {
        casualstickers = null;
    }

    /**
     * Opens fileName from the app assets and returns a scaled copy. Backgrounds are stretched to
     * the full screen size without filtering. Stickers become a filtered square whose side is
     * screenWidth * 0.2415 truncated to an int, so aspect ratio is not kept; for example, a width
     * of 1080 gives 260.82, which becomes a 260x260 bitmap.
     */
    public Bitmap getImageFromAssetsFile(Context context, String fileName, boolean isBackground) {
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            // The full-size decode is kept in the field rather than a local, so the caller can
            // recycle it after using the returned copy.
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // the decoded original stays in image so the caller can recycle it; the scaled copy is returned
        if (isBackground) {
            return Bitmap.createScaledBitmap(image, DrawAttribute.screenWidth, DrawAttribute.screenHeight,
                    false);
        } else {
            return Bitmap.createScaledBitmap(image, (int) (DrawAttribute.screenWidth * 0.2415),
                    (int) (DrawAttribute.screenWidth * 0.2415),
                    true);
        }
    }

    /**
     * 贴图Picture监听器
     */
    class CasualStickerListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer-index bits from the action code. Only ACTION_UP does
            // any work; every other action skips straight to the shared tail.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // Index 18 is the sticker sound in VoiceUtils' key map.
                    VoiceUtils.startVoice(18);
                    // These defaults apply to any view id that the switch does not match, so such
                    // a view adds sticker 01.
                    String fileName = "ic_tietu_datu01.png";
                    String largeFileName = "ic_tietu_datu001.png";
                    switch (v.getId()) {
                        case R.id.stickerpic01:
                            fileName = "ic_tietu_datu01.png";
                            largeFileName = "ic_tietu_datu001.png";
                            break;
                        case R.id.stickerpic02:
                            fileName = "ic_tietu_datu02.png";
                            largeFileName = "ic_tietu_datu002.png";
                            break;
                        case R.id.stickerpic03:
                            fileName = "ic_tietu_datu03.png";
                            largeFileName = "ic_tietu_datu003.png";
                            break;
                        case R.id.stickerpic04:
                            fileName = "ic_tietu_datu04.png";
                            largeFileName = "ic_tietu_datu004.png";
                            break;
                        case R.id.stickerpic05:
                            fileName = "ic_tietu_datu05.png";
                            largeFileName = "ic_tietu_datu005.png";
                            break;
                        case R.id.stickerpic06:
                            fileName = "ic_tietu_datu06.png";
                            largeFileName = "ic_tietu_datu006.png";
                            break;
                        case R.id.stickerpic07:
                            fileName = "ic_tietu_datu07.png";
                            largeFileName = "ic_tietu_datu07.png";
                            break;
                        case R.id.stickerpic08:
                            fileName = "ic_tietu_datu08.png";
                            largeFileName = "ic_tietu_datu008.png";
                            break;
                        case R.id.stickerpic09:
                            fileName = "ic_tietu_datu09.png";
                            largeFileName = "ic_tietu_datu009.png";
                            break;
                        case R.id.stickerpic10:
                            fileName = "ic_tietu_datu10.png";
                            largeFileName = "ic_tietu_datu010.png";
                            break;
                        case R.id.stickerpic11:
                            fileName = "ic_tietu_datu11.png";
                            largeFileName = "ic_tietu_datu011.png";
                            break;
                        case R.id.stickerpic12:
                            fileName = "ic_tietu_datu12.png";
                            largeFileName = "ic_tietu_datu012.png";
                            break;
                        case R.id.stickerpic13:
                            fileName = "ic_tietu_datu13.png";
                            largeFileName = "ic_tietu_datu13.png";
                            break;
                        case R.id.stickerpic14:
                            fileName = "ic_tietu_datu14.png";
                            largeFileName = "ic_tietu_datu14.png";
                            break;
                        case R.id.stickerpic15:
                            fileName = "ic_tietu_datu15.png";
                            largeFileName = "ic_tietu_datu15.png";
                            break;
                        case R.id.stickerpic16:
                            fileName = "ic_tietu_datu16.png";
                            largeFileName = "ic_tietu_datu16.png";
                            break;
                        case R.id.stickerpic17:
                            fileName = "ic_tietu_datu17.png";
                            largeFileName = "ic_tietu_datu17.png";
                            break;
                        case R.id.stickerpic18:
                            fileName = "ic_tietu_datu18.png";
                            largeFileName = "ic_tietu_datu18.png";
                            break;
                        default:
                            break;
                    }
                    // Displays above 550000 pixels take largeFileName. For example, 800x600 = 480000
                    // keeps fileName, and 1280x720 = 921600 switches to largeFileName. For 07 and 13 to 18
                    // both names are the same file.
                    if (BaseApplication.displayWidth * BaseApplication.displayHeight > 550000) {
                        fileName = largeFileName;
                    }
                    // addStickerBitmap receives the scaled copy; the unscaled decode left in image
                    // is no longer needed after this call.
                    drawView.addStickerBitmap(getImageFromAssetsFile(activity, fileName,
                            false));
                    // The null check avoids recycling twice if image was already cleared.
                    if (image != null) {
                        image.recycle();
                        image = null;
                    }
                    break;
            }
            // This flag is set on every touch event that reaches the listener, not only on
            // release.
            BaseApplication.isSavePic = true;
            // Consuming ACTION_DOWN by returning true is what makes the later ACTION_UP of the
            // same gesture reach this listener.
            return true;
        }
    }
}
