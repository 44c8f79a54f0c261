/*
 * The matrix maps bitmap pixels to canvas coordinates. draw concatenates it, contains inverts it
 * to test a touch, and onTouchEvent multiplies moves, scales and turns onto it. Mirroring is added
 * only at draw time, inside the bitmap's own width, so the matrix and the hit test ignore it. The
 * last* fields carry pointer state from one event of a gesture to the next.
 */
package com.ralnoro.iwawadraw.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.ralnoro.iwawadraw.utils.DrawAttribute;
import com.ralnoro.iwawadraw.view.DrawView;

/**
 * One placed sticker. The matrix places it, starting centred on the canvas where
 * StickerGridlines.drawTools centres its frame. One finger moves it, two fingers scale and rotate
 * it about its centre; a locked sticker stays put.
 */
public class StickerBitmap {
    Bitmap bitmap;
    Matrix matrix = new Matrix();
    boolean isMirror;
    boolean isLock;

    private float lastX, lastY, lastDistance, lastAngle;

    public StickerBitmap(DrawView drawView, StickerBitmapList stickerBitmapList, Bitmap bitmap) {
        this.bitmap = bitmap;
        // Integer division centres the sticker, e.g. (1920 - 300) / 2 = 810 for a sticker 300 wide
        // on a canvas 1920 wide.
        matrix.setTranslate((DrawAttribute.screenWidth - bitmap.getWidth()) / 2,
                (DrawAttribute.screenHeight - bitmap.getHeight()) / 2);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (isMirror) {
            // This flips about the vertical line x = width / 2 in bitmap space, e.g. with width
            // 200 the pixel at x 20 is drawn at x 180.
            canvas.scale(-1, 1, bitmap.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap pixels lets the half-open rectangle test follow any
        // rotation and scale.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight();
    }

    public void onTouchEvent(MotionEvent event) {
        // A locked sticker returns before any position is recorded, so no part of the gesture
        // moves it.
        if (isLock) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on the move.
                int i = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(i);
                lastY = event.getY(i);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // The centre is mapped through the current matrix on every move, so scaling
                    // and rotation pivot on where the sticker's middle is now.
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    // The ratio of the new to the last finger spread, e.g. 150 / 100 scales by
                    // 1.5.
                    float scale = distance(event) / lastDistance;
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    matrix.postRotate(angle(event) - lastAngle, centre[0], centre[1]);
                    // Both values are reset on every move, so each event applies only the change
                    // since the previous one.
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                } else {
                    // The sticker moves by the finger's offset since the last event, e.g. (110,
                    // 50) after (100, 40) moves it by (10, 10).
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
    }

    private float distance(MotionEvent event) {
        // The distance between pointers 0 and 1, e.g. 50 for points (0, 0) and (30, 40).
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float angle(MotionEvent event) {
        // Returns degrees between -180 and 180. Because screen y grows downward, a larger angle
        // turns the sticker clockwise.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
