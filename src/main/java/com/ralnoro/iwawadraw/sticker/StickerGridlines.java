/*
 * Draws the sticker tool strip and turns taps on it into calls on a StickerBitmapList. The
 * constructor scales a drawable into a square sized from the screen width. Until setStartLeftTop
 * supplies a matrix, drawTools centers the strip on screen; after that it draws through the
 * matrix. setOnTouchEvent tests a touch against equal cells measured from the corner stored by
 * setStartLeftTop and returns whether the strip consumed it.
 */
package com.ralnoro.iwawadraw.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.utils.DrawAttribute;

public class StickerGridlines {
    public Bitmap toolsBitmap;
    /**
     * The touch test has exactly five explicit branches, so changing this count also requires
     * changing those branches.
     */
    private final int toolsNum = 5;
    private Bitmap mBitmap;
    private float startLeftTopX, startLeftTopY;

    private int bitmapWidth;
    private int bitmapHeight;

    public StickerBitmapList stickerBitmapList;

    public StickerGridlines(View v, StickerBitmapList stickerBitmapList) {
        this.stickerBitmapList = stickerBitmapList;
        mBitmap = ((BitmapDrawable) v.getResources().getDrawable(R.drawable.ic_tietuxuanzhongkuang)).getBitmap();
        // The strip is square, with both sides 24.15% of the screen width, for example 1080*0.2415
        // = 260.8 -> 260 px.
        toolsBitmap = Bitmap.createScaledBitmap(mBitmap,
                (int) (DrawAttribute.screenWidth * 0.2415),
                (int) (DrawAttribute.screenWidth * 0.2415), true);
        //将贴图左上角的x设置为0
        startLeftTopX = 0;
        //将贴图左上角的y设置为0
        startLeftTopY = 0;
        //获取工具栏宽度
        bitmapWidth = toolsBitmap.getWidth();
        //获取工具栏高度
        bitmapHeight = toolsBitmap.getHeight();
    }

    private Matrix bitmapMatrix;

    public void drawTools(Canvas canvas) {
        if (bitmapMatrix == null) {
            // Before any matrix is set, the strip is centered, for example a 260 px strip on
            // 1080x1920 is drawn at (410, 830).
            canvas.drawBitmap(toolsBitmap, (DrawAttribute.screenWidth - bitmapWidth) / 2, (DrawAttribute.screenHeight - bitmapHeight) / 2, null);
        } else {
            //将工具栏绘制在canvas上
            canvas.drawBitmap(toolsBitmap, bitmapMatrix, null);
        }
    }

    /**
     * 设定贴图工具栏的矩阵对象
     *
     * @param leftBottomPoint 贴图工具栏的左下角座标
     * @param matrix          贴图工具栏的矩阵对象
     */
    public void setStartLeftTop(PointF leftBottomPoint, Matrix matrix) {
        // The touches are tested from leftBottomPoint, where the matrix draws the tools.
        startLeftTopX = leftBottomPoint.x;
        startLeftTopY = leftBottomPoint.y;
        // The matrix is kept as passed, so each draw uses its current state.
        bitmapMatrix = matrix;
    }

    /**
     * 检查贴图工具栏是否被触摸
     *
     * @param touchPointX 触摸点的x
     * @param touchPointY 触摸点的y
     */
    public boolean setOnTouchEvent(float touchPointX, float touchPointY) {
        //判断触摸点是否在工具栏的高度范围内
        if (touchPointY >= startLeftTopY && touchPointY < startLeftTopY + bitmapHeight) {
            // Hit testing starts at startLeftTopX/Y, where the tools are drawn. The cells are
            // half-open, a toolsNum-th of bitmapWidth wide: lock, bring to front, mirror, draw
            // into canvas, delete. Anything past the tools returns false.
            if (touchPointX >= startLeftTopX && touchPointX < startLeftTopX + bitmapWidth / toolsNum) {
                // With a 260 px strip, the integer cell edges fall at 52, 104, 156, 208 and 260 px
                // from startLeftTopX, so this first cell covers [0, 52).
                stickerBitmapList.setOnTouchStickerBitmapLock();
                // Returning true tells the caller the strip handled the touch.
                return true;
            } else if (touchPointX >= startLeftTopX + bitmapWidth / toolsNum && touchPointX < startLeftTopX + bitmapWidth * 2 / toolsNum) {
                stickerBitmapList.bringOnTouchStickerBitmapToFront();
                return true;
            } else if (touchPointX >= startLeftTopX + bitmapWidth * 2 / toolsNum && touchPointX < startLeftTopX + bitmapWidth * 3 / toolsNum) {
                stickerBitmapList.mirrorStickerBitmap();
                return true;
            } else if (touchPointX >= startLeftTopX + bitmapWidth * 3 / toolsNum && touchPointX < startLeftTopX + bitmapWidth * 4 / toolsNum) {
                stickerBitmapList.drawOnTouchStickerBitmapInCanvas();
                return true;
            } else if (touchPointX >= startLeftTopX + bitmapWidth * 4 / toolsNum && touchPointX < startLeftTopX + bitmapWidth * 5 / toolsNum) {
                stickerBitmapList.deleteOnTouchStickerBitmap();
                return true;
            } else {
                // This is reached when the touch is within the strip's height but left of
                // startLeftTopX or at or beyond its right edge.
                return false;
            }
        } else {
            // This is reached when the touch is above or below the strip's band.
            return false;
        }
    }
}
