/*
 * Single-method callback invoked when an OK action is confirmed.
 */
package com.ralnoro.iwawadraw.interfaces;

public interface OnClickOkListener {
    public void onClickOk();
}
