/*
 * Adapts a list of strings to ListView rows, drawing each one as a single text line and tinting
 * the row at the selected position. The adapter reads the list it was given on every call, so when
 * a caller changes that list and notifies the adapter, the new rows appear without a new adapter.
 */
package oner.mapnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import oner.mapnew.ui.R;

/**
 * Lists the strings of the given list, which the menus refill in place, and marks the selected
 * row.
 */
public class PopupWindowAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	private int mSelectedPosition = -1;

	public PopupWindowAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated. A recycled view already holds the platform's one-line
		// layout, whose root is a TextView, so the cast below holds.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText(mList.get(position));
		// Every row sets its background, so a recycled view that was the selected row loses its
		// tint when it is reused for another position.
		textView.setBackgroundResource(position == mSelectedPosition ? R.color.lemonchiffon
				: android.R.color.transparent);
		return convertView;
	}

	public void setSelectedPosition(int position) {
		this.mSelectedPosition = position;
	}

	/**
	 * -1 until a row is selected.
	 */
	public int getSelectedPosition() {
		return mSelectedPosition;
	}
}
