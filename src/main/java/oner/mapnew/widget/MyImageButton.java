/*
 * Builds, in code in the constructor, a vertical, centred, clickable layout with an image above a
 * centred line of text. The two setters pass resource ids straight to those child views.
 */
package oner.mapnew.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable image over a line of text.
 */
public class MyImageButton extends LinearLayout {
	private ImageView mImageView;
	private TextView mTextView;

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Clickable so that the layout itself takes presses as one button.
		setClickable(true);
		mImageView = new ImageView(context);
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		addView(mImageView);
		addView(mTextView);
	}

	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setText(int resId) {
		mTextView.setText(resId);
	}
}
