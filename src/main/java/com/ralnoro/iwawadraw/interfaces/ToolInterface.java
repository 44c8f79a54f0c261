/*
 * Drawing-tool contract: touch down, move and up pass coordinates, draw renders onto a Canvas, and
 * hasDraw reports drawn content.
 */
package com.ralnoro.iwawadraw.interfaces;

import android.graphics.Canvas;

public interface ToolInterface {
    void touchDown(float x, float y);

    void touchUp(float x, float y);

    void draw(Canvas canvas);

    void touchMove(float x, float y);

    boolean hasDraw();
}
