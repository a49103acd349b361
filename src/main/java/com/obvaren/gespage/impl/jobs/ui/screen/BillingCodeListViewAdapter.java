/*
 * Adapter that draws each billing code as one text row. Rows are striped in alternating colors,
 * and the row whose code equals AccCenter's current selection is painted green. getItem reads from
 * the list given to the constructor and returns null instead of throwing for a bad position.
 * getView skips styling for such null items and records each drawn row in a map keyed by code.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingCodeListViewAdapter extends ArrayAdapter {

	private String className = getClass().getName().substring(
			getClass().getName().lastIndexOf(".") + 1);
	private LayoutInflater mInflater;
	private List<String> mItems;
	private Map<String, View> mViews;
	private Context mContext;
	
	public BillingCodeListViewAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		
		mContext = context;
		mItems = objects;
		mViews = Collections.synchronizedMap(new HashMap<String, View>());
	}

	@Override
	public String getItem(int position) {
		String result = null;
		// return null if the position is out of range
		try {			
			result = mItems.get(position);
		} catch (IndexOutOfBoundsException e) {
			Logs.error(className, "getItem", "IndexOutOfBoundsException: "+ e.getMessage());
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			Logs.debug(className, "getView", "convertView is null");
			mInflater = LayoutInflater.from(getContext());
			convertView = mInflater
					.inflate(R.layout.billing_codes_row, parent, false);
			name = (TextView) convertView.findViewById(R.id.titleForBillingCode);
			// The row's TextView is kept as the tag, so a recycled row reuses it without another
			// findViewById.
			convertView.setTag(name);
		}else{
			name = (TextView) convertView.getTag();
		}
		
		String item = getItem(position);
		
		if (item != null){		
			name.setText(item);
			name.setTextColor(getContext().getResources().getColor(R.color.font_blue_color));
			
			
			// Even positions get the blue stripe and odd positions white; for example, rows 0, 2
			// and 4 are blue.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.highlight_blue_color));
			} else {
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.font_white_color));
			}
			
			// get current selected
			String selected = DataAccessCenter.getInstance().getAccCenter().getSelectedAcc();
			
			Logs.debug(className, "getView", "accID: "+item);
			
			// Checked after striping, so the green selection color overrides the stripe.
			if (selected != null && selected.equals(item)) {
				Logs.debug(className, "getView", "selected so green color");				
				convertView.setBackgroundColor(mContext.getResources().getColor(
						R.color.highlight_green_color));
			}
		
			// A code drawn in several rows keeps only the last view drawn for it.
			mViews.put(item, convertView);
		} else {
			Logs.error(className, "getView", "map item is null, can't do anyhting with a null item");
		}
		
		return convertView;
	}
}
