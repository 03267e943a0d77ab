package com.torvilor.battery.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvilor.battery.R;

class RankAdapter extends BaseAdapter {

	final RankFragment outer;

	RankAdapter(RankFragment rankFragment) {
		this.outer = rankFragment;
	}

	public AppItem getItemAt(int position) {
		// Reads the fragment's list directly, so notifyDataSetChanged must follow every change to
		// that list.
		return (AppItem) this.outer.sippers.get(position);
	}

	public int getCount() {
		return this.outer.sippers.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder item;
		// Recycled rows reuse the holder stored in their tag. Only new rows are inflated.
		if (convertView == null) {
			convertView = this.outer.inflater.inflate(R.layout.rank_item, parent, false);
			item = new RankViewHolder(this, convertView);
			convertView.setTag(item);
		} else {
			item = (RankViewHolder) convertView.getTag();
		}
		AppItem m = getItemAt(position);
		if ((m != null) && (item != null)) {
			item.bind(m, position);
		}
		return convertView;
	}
}
