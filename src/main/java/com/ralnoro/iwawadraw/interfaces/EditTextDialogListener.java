/*
 * Callback that hands one String from a dialog back to its implementer.
 */
package com.ralnoro.iwawadraw.interfaces;

public interface EditTextDialogListener {
    public void getDialogText(String name);
}
