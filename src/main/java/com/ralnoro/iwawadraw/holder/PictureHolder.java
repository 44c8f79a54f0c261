/*
 * Grid cell holder for the saved-pictures screen: each cell loads an image from the path held as
 * its data and sizes it from the screen aspect ratio, inside a larger frame. Tapping the image
 * stores its path and index in BaseApplication, asks PictureActivity to show its large-image views
 * and loads the same path there. deleteimg later reads those stored values to remove the file, the
 * list entry and the MediaStore row, so it acts on the last tapped picture.
 */
package com.ralnoro.iwawadraw.holder;

import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.activity.PictureActivity;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.utils.BitMapUtils;
import com.ralnoro.iwawadraw.utils.DrawAttribute;
import com.ralnoro.iwawadraw.utils.UIUtils;
import com.ralnoro.iwawadraw.utils.VoiceUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PictureHolder extends BaseHolder<String> implements View.OnClickListener {
    private BaseAdapter adapter;
    private PictureActivity pictureActivity;
    public AbsListView gridView;
    private Context context;
    public ImageView img;//图片控件
    private String imageName;//当前展示的大图的名字
    private RelativeLayout rl_picture;//图片父控件
    private ImageOptions imageOptions;//图片显示的参数
    private ImageOptions imageOptionsBig;//图片显示的参数
    private String initimageName;//初始化imageName
    private String imgPath;//图片目录path
    private int pictureWidth;//图片的宽度
    private int pictureHeight;//图片的高度

    private int pictureShadowWidth;
    private int pictureShadowHeight;
    private float proportion;//屏幕比例

    /**
     * 初始化holder的时候就进行初始化view
     */
    public PictureHolder(BaseAdapter adapter, AbsListView gridView, Context context) {
        super();
        this.adapter=adapter;
        this.gridView = gridView;
        this.context = context;
        // The context must be a PictureActivity, or this cast throws ClassCastException.
        pictureActivity = (PictureActivity) context;

        // Width divided by height, for example 1920/1080 = 1.7778.
        proportion = (float) (DrawAttribute.screenWidth * 1.0 / (DrawAttribute.screenHeight * 1.0));

        //根据当前屏幕的比例计算图片的宽高
        pictureWidth = (int) (DrawAttribute.screenWidth * 0.187 + 0.5);
        // The width is 18.7% of the screen width, rounded, and the height keeps the screen's
        // aspect, for example 1920*0.187 + 0.5 = 359.54 -> 359, and 359/1.7778 + 0.5 = 202.4 ->
        // 202.
        pictureHeight = (int) ((float) pictureWidth / proportion + 0.5F);

        // The frame is wider and taller than the image and is truncated without rounding, for
        // example 359/0.88 = 407.95 -> 407 and 202/0.7875 = 256.5 -> 256.
        pictureShadowWidth = (int) ((float) pictureWidth / 0.88);
        pictureShadowHeight = (int) ((float) pictureHeight / 0.7875);


        imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // Built with the same settings as imageOptions but kept as a separate instance for the
        // large view.
        imageOptionsBig = new ImageOptions.Builder()
                .setCrop(true)
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }

    /**
     * 将数据实现和view进行绑定
     */
    @Override
    public void refreshView() {
        initimageName = getData();
        imgPath = BitMapUtils.getSDPath();
        //图片父控件的布局参数
        RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(
                pictureShadowWidth,
                pictureShadowHeight);
        relativeLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        //设置图片父控件的布局参数
        rl_picture.setLayoutParams(relativeLayoutParams2);

        //图片控件的布局参数
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                pictureWidth,
                pictureHeight);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        //设置图片控件的布局参数
        img.setLayoutParams(relativeLayoutParams);
        // Unlike the coloring cells, the data is bound as a plain path with no assets prefix.
        x.image().bind(img, initimageName, imageOptions);//设置图片的显示
    }

    /**
     * 指向item的根布局
     */
    @Override
    public View initView() {
        View view = UIUtils.inflate(R.layout.picture_list_item);
        img = (ImageView) view.findViewById(R.id.item_img);//图片控件
        img.setOnClickListener(this);
        rl_picture = (RelativeLayout)view.findViewById(R.id.rl_picture);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_img://显示大图
                VoiceUtils.startVoice(31);
                // The path comes from the list and index recorded by getRootView rather than from
                // getData, so getRootView must have run for this holder.
                imageName = mData.get(position);
                //将imgae的名字存入
                BaseApplication.imagername=imageName;
                //记录删除的再集合的位置
                BaseApplication.imagerindex=position;
                //显示大图的相关控件
                pictureActivity.visibilityBig();
                //设置imgae的显示
                x.image().bind(pictureActivity.picturebig, imageName, imageOptionsBig);
                break;
            default:
                break;
        }
    }

    public void clearCaches() {

    }

    public void deleteimg() {
        BitMapUtils.deleteImg(BaseApplication.imagername,context);
        // This removes by index through List.remove(int), using the index saved on the last tap.
        mData.remove(BaseApplication.imagerindex);//删除集合里面删除后的图片路径
        adapter.notifyDataSetInvalidated();//刷新adapter
        // The MediaStore delete then matches only the last path segment of imagername, since
        // DISPLAY_NAME holds a file name rather than a full path.
        System.out.println("BaseApplication.imagername:"+BaseApplication.imagername);
        //同时删除相册的相册名
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{new java.io.File(BaseApplication.imagername).getName()});
    }
}
