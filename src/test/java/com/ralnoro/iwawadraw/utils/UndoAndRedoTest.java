/*
 * Records states of the paint and sticker bitmaps as steps in UndoAndRedo and checks where undo
 * and redo land. Every colour used has each channel at 0 or 0xFF, so it survives ARGB_4444's 4-bit
 * channels and compares exactly.
 */
package com.ralnoro.iwawadraw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The steps of a picture: undo, redo, dropped redo steps, the start, rewind and setNull. */
@RunWith(RobolectricTestRunner.class)
public class UndoAndRedoTest {
    private final Bitmap paint = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_4444);
    private final Bitmap sticker = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_4444);
    private final UndoAndRedo steps = new UndoAndRedo();

    /**
     * Every step reuses the same two bitmaps, so UndoAndRedo must keep copies for the undos to
     * bring back older colours.
     */
    private void step(int paintColour) {
        paint.eraseColor(paintColour);
        steps.addBitmaps(paint, sticker);
    }

    @Test
    public void undoRedoAndTheStart() {
        assertTrue(steps.currentIsFirst());
        sticker.eraseColor(Color.GREEN);
        step(Color.RED);
        sticker.eraseColor(Color.BLACK);
        step(Color.BLUE);
        // undo writes the earlier step back into the given bitmaps, sticker included, while redo
        // takes only the paint bitmap.
        steps.undo(paint, sticker);
        assertEquals("restored into the same bitmap", Color.RED, paint.getPixel(1, 1));
        assertEquals(Color.GREEN, sticker.getPixel(1, 1));
        assertFalse(steps.currentIsLast());
        steps.redo(paint);
        assertEquals(Color.BLUE, paint.getPixel(1, 1));
        assertTrue(steps.currentIsLast());

        steps.undo(paint, sticker);
        step(Color.WHITE);
        assertTrue("a new step drops the redo steps", steps.currentIsLast());
        steps.undo(paint, sticker);
        steps.redo(paint);
        assertEquals(Color.WHITE, paint.getPixel(1, 1));

        steps.undo(paint, sticker);
        // Undoing past the first step clears paint to transparent (0) and accepts a null sticker.
        steps.undo(paint, null);
        assertTrue(steps.currentIsFirst());
        assertEquals("past the first step: transparent", 0, paint.getPixel(1, 1));
        steps.redo(paint);
        assertEquals(Color.RED, paint.getPixel(1, 1));

        // After rewind, the next step discards every later one. setNull leaves no steps, so
        // current is first and last at once.
        steps.rewind();
        assertTrue(steps.currentIsFirst());
        step(Color.YELLOW);
        assertTrue("rewind: the next step drops all", steps.currentIsLast());
        steps.setNull();
        assertTrue(steps.currentIsFirst());
        assertTrue(steps.currentIsLast());
    }
}
