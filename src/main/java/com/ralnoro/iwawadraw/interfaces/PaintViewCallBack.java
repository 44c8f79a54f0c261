/*
 * Callbacks for a touch going down and for drawing having occurred.
 */
package com.ralnoro.iwawadraw.interfaces;

public interface PaintViewCallBack {
    void onTouchDown();

    void onHasDraw();
}
