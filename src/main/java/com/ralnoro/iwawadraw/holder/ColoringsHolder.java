/*
 * Grid cell holder for the coloring screen: each cell shows an image from the app assets, and a
 * tap plays a sound and opens a drawing activity for that cell's position. When
 * BaseApplication.isCamera is set, camera permission is requested first and CameraActivity starts
 * on grant with extra camera and coordinate extras; otherwise GraffitisActivity starts at once.
 * Both paths show the activity's loading frame, hide its grid and start for result with request
 * code 1.
 */
package com.ralnoro.iwawadraw.holder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hfegwf.gtjhytjrh.R;
import com.permissionutil.PermissionListener;
import com.permissionutil.PermissionUtil;
import com.ralnoro.iwawadraw.activity.CameraActivity;
import com.ralnoro.iwawadraw.activity.ColoringActivity;
import com.ralnoro.iwawadraw.activity.GraffitisActivity;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.utils.BitMapUtils;
import com.ralnoro.iwawadraw.utils.UIUtils;
import com.ralnoro.iwawadraw.utils.VoiceUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ColoringsHolder extends BaseHolder<String> implements View.OnClickListener {
    private BaseAdapter adapter;
    private ColoringActivity coloringActivity;
    public AbsListView gridView;
    private Context context;
    public ImageView item_img;//图片控件
    private ImageOptions imageOptions;//图片显示的参数
    private String initimageName;//初始化imageName
    Intent intent=null;

    /**
     * 初始化holder的时候就进行初始化view
     */
    public ColoringsHolder(BaseAdapter adapter, AbsListView gridView, Context context) {
        // super() calls initView here, so item_img and its click listener exist before adapter,
        // gridView and context are assigned.
        super();
        this.adapter=adapter;
        this.gridView = gridView;
        this.context = context;
        // The constructor needs a ColoringActivity as context; any other Context makes this cast
        // throw ClassCastException.
        coloringActivity = (ColoringActivity) context;

        imageOptions=new ImageOptions.Builder().build();
    }

    /**
     * 将数据实现和view进行绑定
     */
    @Override
    public void refreshView() {
        initimageName = getData();
        x.image().bind(item_img, "assets://" + initimageName, imageOptions);//设置图片的显示
    }

    /**
     * 指向item的根布局
     */
    @Override
    public View initView() {
        // The image size comes from the display size, for example 1920x1080 gives 1920*0.1886 =
        // 362.1 -> 362 wide and 1080*0.2666 = 287.9 -> 287 high, both truncated.
        View view = UIUtils.inflate(R.layout.coloring_list_item);
        item_img = (ImageView) view.findViewById(R.id.item_img);
        //图片控件的布局参数
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                (int) (BaseApplication.displayWidth * 0.1886F),
                (int) (BaseApplication.displayHeight * 0.2666));
        //设置图片控件的布局参数
        item_img.setLayoutParams(params);

        // Only the image handles clicks, so a tap elsewhere in the row does nothing.
        item_img.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        VoiceUtils.startVoice(31);
        //跳转到涂鸦页面
        if (BaseApplication.isCamera) {
           requestCameraPermissions();
        }else{
            coloringActivity.fl_load.setVisibility(View.VISIBLE);//显示进度条
            coloringActivity.gv_coloringhome.setVisibility(View.GONE);//隐藏GV

            intent = new Intent(context, GraffitisActivity.class);
            // Both lookups use the index recorded by getRootView, so the activity's name lists
            // must have at least as many entries as the adapter data.
            intent.putExtra("backgroundBackwhiteName",coloringActivity.backwhiteNameList.get(position));
            intent.putExtra("backgroundColorName",coloringActivity.colorNameList.get(position));
            // The camera branch sets the same two flags before starting its activity.
            BaseApplication.pauseMusicOnLeave=false;
            BaseApplication.isColoring = true;
            coloringActivity.startActivityForResult(intent, 1);
        }
    }

    public void clearCaches() {

    }

    public void deleteimg() {
        BitMapUtils.deleteImg(BaseApplication.imagername, context);
        // imagerindex is an int, so this calls List.remove(int) and drops the entry at that index,
        // not a matching string.
        mData.remove(BaseApplication.imagerindex);//删除集合里面删除后的图片路径
        adapter.notifyDataSetInvalidated();//刷新adapter
        //同时删除相册的相册名
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{BaseApplication.imagername});
    }

    /**
     * 请求相机权限
     */
    public void requestCameraPermissions() {
        // The helper is built on the activity, which receives the permission result.
        PermissionUtil permissionUtil = new PermissionUtil(coloringActivity);
        permissionUtil.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
            @Override
            public void onGranted() {
                // 权限已被授予，执行逻辑
                coloringActivity.fl_load.setVisibility(View.VISIBLE);//显示进度条
                coloringActivity.gv_coloringhome.setVisibility(View.GONE);//隐藏GV

                intent = new Intent(context, CameraActivity.class);
                intent.putExtra("backgroundBackwhiteName",coloringActivity.backwhiteNameList.get(position));
                intent.putExtra("backgroundColorName",coloringActivity.colorNameList.get(position));
                intent.putExtra("backgroundCameraName",coloringActivity.cameraNameList.get(position));
                //将白板名字map里面相同的白板名字存入坐标
                int coordinatesX=coloringActivity.backwhiteNameMap.get(position);
                int coordinatesY = coloringActivity.coordinatesMap.get(coordinatesX);
                intent.putExtra("coordinatesX", coordinatesX);
                intent.putExtra("coordinatesY", coordinatesY);
                BaseApplication.pauseMusicOnLeave=false;
                BaseApplication.isColoring = true;
                coloringActivity.startActivityForResult(intent, 1);
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                // 权限被拒绝

            }

            // Shows a non-cancelable dialog whose only button dismisses it; no new request
            // follows.
            @Override
            public void onShouldShowRationale(List<String> deniedPermission) {
                // 权限被拒绝但不再询问
                new AlertDialog.Builder(coloringActivity)
                        .setTitle(R.string.permisson_dlg_title)
                        .setMessage(R.string.permisson_dlg_msg_camera)
                        .setPositiveButton(R.string.permisson_dlg_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }
}
