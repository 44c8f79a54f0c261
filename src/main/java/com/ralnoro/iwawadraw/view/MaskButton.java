/*
 * A Button that paints an optional overlay drawable on top of its normal drawing, stretched to the
 * view's measured size. The overlay comes from the MaskView_mask XML attribute or from either
 * setMask overload. setMask(Drawable) makes the view the drawable's callback, verifyDrawable
 * accepts it, and drawableStateChanged forwards the button's state. Together these let stateful or
 * animated masks redraw with the button.
 */
package com.ralnoro.iwawadraw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralnoro.iwawa.iwawadraw.R;

public class MaskButton extends Button {

	private Drawable mMaskDrawable;
	private int mMaskResource;
	// 和drawable相关 界定这个view在界面的矩形
	private final Rect mBound = new Rect();

	public MaskButton(Context context) {
		super(context);
	}

	public MaskButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 如果有mask,则加载，如果没有什么都不做

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MaskView);
		// A null result means no mask was set in XML.
		Drawable drawable = typedArray.getDrawable(R.styleable.MaskView_mask);
		// After recycle the TypedArray goes back for reuse and must not be read again.
		typedArray.recycle();

		if (drawable != null) {
			setMask(drawable);
		}
	}

	/**
	 * Gets mask drawable.
	 * 
	 * @return mask drawable
	 */
	public Drawable getMask() {
		return mMaskDrawable;
	}

	/**
	 * Sets mask resource ID.
	 * 
	 * @param resId
	 *            resource ID
	 */
	public void setMask(int resId) {
		// A resId of 0 always passes and clears the mask. A repeat of the last nonzero id is
		// skipped, so the drawable is not loaded again.
		if (resId == 0 || resId != mMaskResource) {
			Drawable drawable = null;
			if (resId != 0) {
				drawable = getResources().getDrawable(resId);
			}

			setMask(drawable);
			// The id is stored after the setMask(Drawable) call, because that call resets
			// mMaskResource to 0.
			mMaskResource = resId;
		}
	}

	/**
	 * Sets mask drawable.
	 * 
	 * @param mask
	 *            drawable
	 */
	public void setMask(Drawable mask) {
		if (mask != mMaskDrawable) {
			mMaskResource = 0;

			// free old image
			if (mMaskDrawable != null) {
				// Removing the old drawable's callback and its scheduled runnables stops it from
				// invalidating this view after it is replaced.
				mMaskDrawable.setCallback(null);
				unscheduleDrawable(mMaskDrawable);
			}

			mMaskDrawable = mask;

			if (mask != null) {
				if (mask.isStateful()) {
					// A new stateful mask starts in the button's current state instead of waiting
					// for the next state change.
					mask.setState(getDrawableState());
				}

				mask.setCallback(this);
			}
			// Redraws at once, so the new mask shows without waiting for another change.
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// mBound follows the measured size, so the mask covers the whole view. Before the first
		// measure pass the rectangle is empty.
		mBound.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// 更新mask的显示状态
		if (mMaskDrawable != null) {
			if (mMaskDrawable.isStateful()) {
				mMaskDrawable.setState(getDrawableState());
			}
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || who == mMaskDrawable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMaskDrawable == null) {
			super.onDraw(canvas);
		} else {
			if (mMaskDrawable != null) {
				// The mask is drawn after super.onDraw, so it lies on top of what that call
				// paints. restoreToCount returns the canvas to its state from before the save.
				int sc = canvas.save();
				super.onDraw(canvas);

				mMaskDrawable.setBounds(mBound);
				mMaskDrawable.draw(canvas);
				canvas.restoreToCount(sc);
			}

		}
	}

}
