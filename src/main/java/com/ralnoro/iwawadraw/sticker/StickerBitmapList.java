package com.ralnoro.iwawadraw.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.view.DrawView;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating stickers, drawn in order over the picture, and the tools under the touched one.
 * The tools' cells lock, bring to front, mirror, stamp and delete it.
 */
public class StickerBitmapList {
    private static final int MAX_STICKERS = 10;

    /** Set when a sticker was stamped into the picture; the caller adds an undo step and clears it. */
    public boolean isundo;

    private DrawView drawView;
    private List<StickerBitmap> stickerBitmaps = new ArrayList<StickerBitmap>();
    private StickerBitmap onTouchStickerBitmap;
    private StickerGridlines stickerGridlines;
    private boolean isStickerToolsDraw;

    public StickerBitmapList(DrawView drawView) {
        this.drawView = drawView;
        stickerGridlines = new StickerGridlines(drawView, this);
    }

    /** Returns false when the list is full. */
    public boolean addStickerBitmap(StickerBitmap stickerBitmap) {
        if (stickerBitmaps.size() >= MAX_STICKERS) {
            return false;
        }
        stickerBitmaps.add(stickerBitmap);
        onTouchStickerBitmap = stickerBitmap;
        return true;
    }

    /**
     * Shows the tools at the given point and matrix, or hides them. Without those they go under
     * the touched sticker as it is drawn, from the left-bottom corner of its bounds.
     */
    public void setIsStickerToolsDraw(boolean isDraw, PointF point, Matrix matrix) {
        isStickerToolsDraw = isDraw;
        if (isDraw) {
            if (point == null) {
                RectF bounds = new RectF(0, 0, onTouchStickerBitmap.bitmap.getWidth(),
                        onTouchStickerBitmap.bitmap.getHeight());
                onTouchStickerBitmap.matrix.mapRect(bounds);
                point = new PointF(bounds.left, bounds.bottom);
            }
            if (matrix == null) {
                matrix = new Matrix();
                matrix.setTranslate(point.x, point.y);
            }
            stickerGridlines.setStartLeftTop(point, matrix);
        }
    }

    public void drawStickerBitmapList(Canvas canvas) {
        for (StickerBitmap stickerBitmap : stickerBitmaps) {
            stickerBitmap.draw(canvas);
        }
        if (isStickerToolsDraw) {
            stickerGridlines.drawTools(canvas);
        }
    }

    /**
     * 1 when the shown tools take the touch, else 0 on a sticker (topmost first, it
     * becomes the touched one), else -1.
     */
    public int getOnTouchType(float x, float y) {
        if (isStickerToolsDraw && stickerGridlines.setOnTouchEvent(x, y)) {
            return 1;
        }
        for (int i = stickerBitmaps.size() - 1; i >= 0; i--) {
            if (stickerBitmaps.get(i).contains(x, y)) {
                onTouchStickerBitmap = stickerBitmaps.get(i);
                setIsStickerToolsDraw(true, null, null);
                return 0;
            }
        }
        return -1;
    }

    public void onTouchEvent(MotionEvent event) {
        if (onTouchStickerBitmap != null) {
            onTouchStickerBitmap.onTouchEvent(event);
            // The tools follow the sticker as it moves, turns and scales.
            if (isStickerToolsDraw) {
                setIsStickerToolsDraw(true, null, null);
            }
        }
    }

    /** Stamps the touched sticker into the picture and removes it. */
    public void drawOnTouchStickerBitmapInCanvas() {
        if (onTouchStickerBitmap == null) {
            return;
        }
        onTouchStickerBitmap.draw(BaseApplication.isColoring ? drawView.getStickerPaintCanvas() : drawView.getPaintCanvas());
        deleteOnTouchStickerBitmap();
        isundo = true;
    }

    public void setOnTouchStickerBitmapLock() {
        onTouchStickerBitmap.isLock = !onTouchStickerBitmap.isLock;
    }

    public void bringOnTouchStickerBitmapToFront() {
        stickerBitmaps.remove(onTouchStickerBitmap);
        stickerBitmaps.add(onTouchStickerBitmap);
    }

    public void mirrorStickerBitmap() {
        onTouchStickerBitmap.isMirror = !onTouchStickerBitmap.isMirror;
    }

    public void deleteOnTouchStickerBitmap() {
        stickerBitmaps.remove(onTouchStickerBitmap);
        onTouchStickerBitmap.bitmap.recycle();
        onTouchStickerBitmap = null;
        setIsStickerToolsDraw(false, null, null);
    }

    public void freeBitmaps() {
        for (StickerBitmap stickerBitmap : stickerBitmaps) {
            stickerBitmap.bitmap.recycle();
        }
        stickerBitmaps.clear();
        onTouchStickerBitmap = null;
        stickerGridlines.toolsBitmap.recycle();
    }
}
