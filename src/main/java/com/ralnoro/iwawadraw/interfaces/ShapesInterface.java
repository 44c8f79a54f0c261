/*
 * Shape contract: an implementer renders itself onto a Canvas using the supplied Paint.
 */
package com.ralnoro.iwawadraw.interfaces;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface ShapesInterface {
    void draw(Canvas canvas, Paint paint);
}
