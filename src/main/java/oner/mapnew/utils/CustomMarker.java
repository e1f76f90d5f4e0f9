package oner.mapnew.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomMarker {

	/**
	 * A marker view: a mark pointing along the angle (degrees, as text; null or not a number
	 * leaves it pointing up) over the title.
	 */
	public static View getView(Activity activity, String title, String angle) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView mark = new TextView(activity);
		mark.setText("\u25B2");
		mark.setTextColor(Color.RED);
		try {
			mark.setRotation(Float.parseFloat(angle));
		} catch (NullPointerException | NumberFormatException e) {
			mark.setRotation(0);
		}
		layout.addView(mark);

		TextView name = new TextView(activity);
		name.setText(title);
		name.setTextColor(Color.BLACK);
		name.setBackgroundColor(Color.WHITE);
		layout.addView(name);
		return layout;
	}

	/**
	 * Draws the view into a bitmap of its measured size.
	 */
	public static Bitmap createDrawableFromView(Activity activity, View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
