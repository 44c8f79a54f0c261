/*
 * Builds its layout in code: a title, a message, a row of two underlined text links and a row of
 * two equal-width buttons. A link tap opens SActivity and leaves the dialog showing. A button tap
 * dismisses the dialog first, then reports to the listener from setListener, if one is set: agree
 * as onConfirm, disagree as onCancel.
 */
package com.ralnoro.iwawadraw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hfegwf.gtjhytjrh.R;

/**
 * First-run notice with links to the user agreement and the privacy policy (SActivity with flg 1
 * and 2). It cannot be cancelled, so only the agree or the disagree button answers it.
 */
public class HhDialog extends Dialog implements View.OnClickListener {

	/**
	 * Callbacks for the two buttons. Neither runs for a link tap or when no listener has been set.
	 */
	public interface Listener {
		void onConfirm();

		void onCancel();
	}

	private Listener listener;
	private TextView agreement, privacy;
	private Button agree, disagree;

	public HhDialog(Context context) {
		super(context);
		setCancelable(false);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView below, because Android rejects window features
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// These values are raw pixels, not dp, so the padding looks smaller on denser screens.
		layout.setPadding(40, 30, 40, 30);

		TextView title = new TextView(getContext());
		title.setText(R.string.hh_title);
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		layout.addView(title);

		TextView message = new TextView(getContext());
		message.setText(R.string.hh_message);
		message.setTextColor(Color.DKGRAY);
		layout.addView(message);

		LinearLayout links = new LinearLayout(getContext());
		// Each helper returns the view it created, so onClick can tell the taps apart by comparing
		// references with these fields.
		agreement = link(links, R.string.hh_agreement);
		privacy = link(links, R.string.hh_privacy);
		layout.addView(links);

		LinearLayout buttons = new LinearLayout(getContext());
		// Disagree is added first, so it sits to the left of agree.
		disagree = button(buttons, R.string.hh_disagree);
		agree = button(buttons, R.string.hh_agree);
		layout.addView(buttons);

		setContentView(layout);
	}

	private TextView link(LinearLayout parent, int textId) {
		TextView link = new TextView(getContext());
		link.setText(textId);
		link.setTextColor(Color.BLUE);
		// The flag is OR-ed into the existing paint flags so the default text flags stay set.
		link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		link.setPadding(0, 20, 40, 20);
		link.setOnClickListener(this);
		parent.addView(link);
		return link;
	}

	private Button button(LinearLayout parent, int textId) {
		Button button = new Button(getContext());
		button.setText(textId);
		button.setOnClickListener(this);
		// Zero width with weight 1 makes the two buttons split the row equally.
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@Override
	public void onClick(View v) {
		// Only the two links and the two buttons register this listener, so any view that is not a
		// link is one of the buttons.
		if (v == agreement || v == privacy) {
			// 打开用户协议(1)或隐私政策(2)
			Intent intent = new Intent(getContext(), SActivity.class);
			intent.putExtra("flg", v == agreement ? 1 : 2);
			getContext().startActivity(intent);
		} else {
			// The dialog closes before the callback runs, so a listener that finishes the screen
			// or shows another dialog does so with this one already gone.
			dismiss();
			// Without a listener, either button only closes the dialog.
			if (listener != null) {
				if (v == agree) {
					listener.onConfirm();
				} else {
					listener.onCancel();
				}
			}
		}
	}
}
