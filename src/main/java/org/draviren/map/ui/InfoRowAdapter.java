/*
 * Builds the rows of an info list from InfoRow items and splits them into two kinds by
 * description. An empty or null description marks a non-clickable title row, and anything else is
 * a normal clickable entry. getView inflates each row and hides the description, top divider and
 * more-info views to match its kind. areAllItemsEnabled and isEnabled apply the same description
 * test, so the list skips title rows when it handles clicks.
 */
package org.draviren.map.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.draviren.R;

class InfoRowAdapter extends ArrayAdapter {
	private final Context context;
	private final ArrayList items;
	private final int layoutResId;
	final InfoDisplayActivity activity;

	public InfoRowAdapter(InfoDisplayActivity activity, Context context, int layoutResourceId,
			ArrayList items) {
		super(context, layoutResourceId, items);
		this.activity = activity;
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String title = ((InfoRow) items.get(position)).title;
		String description = ((InfoRow) items.get(position)).description;
		String moreInfo = ((InfoRow) items.get(position)).moreInfo;	
		// 1. Create inflater 
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 2. Get rowView from inflater
		View rowView;
		
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// with all its views visible before the checks below.
		rowView = inflater.inflate(layoutResId, parent, false);
				
		// 3. Get title, description, more info & divider views from the rowView
		TextView titleView = (TextView) rowView.findViewById(R.id.info_row_title);
		TextView descView = (TextView) rowView.findViewById(R.id.info_row_desc);
		TextView moreView = (TextView) rowView.findViewById(R.id.info_row_more);
		View divider = rowView.findViewById(R.id.info_row_divider_top);
		
		// 4. Set the text for textView 
		titleView.setText(title);
		descView.setText(description);
		
		if (description == null || description.length() == 0) {
			// title row
			// hide description text view
			descView.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.GONE);
		}
		
		
		if (moreInfo == null || moreInfo.length() == 0) {
			// no url
			moreView.setVisibility(View.GONE);
		}

		// 5. return rowView
		return rowView;
	} 
	
	/**
	 * Returning false makes the list ask isEnabled for each position, which is what disables the
	 * title rows.
	 */
	@Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
    	String description = ((InfoRow) items.get(position)).description;
    	if (description == null || description.length() == 0) {
    		// title row, not enabled
    		return false;
    	} else {
    		return true;
    	}
    }
}
