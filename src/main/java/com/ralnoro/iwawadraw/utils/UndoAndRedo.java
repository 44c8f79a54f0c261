package com.ralnoro.iwawadraw.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a picture: copies of the paint bitmap (and in colouring mode the sticker paint
 * bitmap). current is the index of the step shown; -1 is the start, before any stored step.
 */
public class UndoAndRedo {

	private List<Bitmap[]> steps = new ArrayList<Bitmap[]>();
	private int current = -1;

	public void addBitmap(Bitmap paint) {
		addBitmaps(paint, null);
	}

	/** Stores a new step after the current one and drops the steps a redo could have reached. */
	public void addBitmaps(Bitmap paint, Bitmap sticker) {
		steps.subList(current + 1, steps.size()).clear();
		steps.add(new Bitmap[] { copy(paint), copy(sticker) });
		current++;
	}

	/** Before the first stored step the bitmaps are cleared to transparent. sticker is null in free mode. */
	public void undo(Bitmap paint, Bitmap sticker) {
		current--;
		restore(current < 0 ? null : steps.get(current)[0], paint);
		restore(current < 0 ? null : steps.get(current)[1], sticker);
	}

	public void redo(Bitmap paint) {
		current++;
		restore(steps.get(current)[0], paint);
	}

	public boolean currentIsFirst() {
		return current < 0;
	}

	public boolean currentIsLast() {
		return current == steps.size() - 1;
	}

	/** Back at the start, when colouring mode rebuilds the first state itself. */
	public void rewind() {
		current = -1;
	}

	public void setNull() {
		steps.clear();
		current = -1;
	}

	public void freeBitmaps() {
		for (Bitmap[] step : steps) {
			for (Bitmap b : step) {
				if (b != null) {
					b.recycle();
				}
			}
		}
		setNull();
	}

	private Bitmap copy(Bitmap b) {
		return b == null ? null : b.copy(b.getConfig(), false);
	}

	// The pixels go into the given bitmap, because DrawView keeps drawing on it through its canvases.
	private void restore(Bitmap from, Bitmap to) {
		if (to == null) {
			return;
		}
		to.eraseColor(Color.TRANSPARENT);
		if (from != null) {
			new Canvas(to).drawBitmap(from, 0, 0, null);
		}
	}
}
