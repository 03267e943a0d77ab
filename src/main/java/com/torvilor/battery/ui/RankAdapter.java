/*
 * Feeds the fragment's sippers list to a ListView and reuses rows through a RankViewHolder kept in
 * each row's tag. The adapter keeps no copy of the list, so the fragment must call
 * notifyDataSetChanged after every change to it.
 */
package com.torvilor.battery.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvilor.battery.R;

class RankAdapter extends BaseAdapter {

	final RankFragment fragment;

	RankAdapter(RankFragment rankFragment) {
		this.fragment = rankFragment;
	}

	public AppItem getItemAt(int position) {
		return (AppItem) this.fragment.sippers.get(position);
	}

	public int getCount() {
		return this.fragment.sippers.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder holder;
		// A row is inflated and given a holder only when no recycled view is offered; a recycled
		// view already carries its holder in its tag.
		if (convertView == null) {
			convertView = this.fragment.inflater.inflate(R.layout.rank_item, parent, false);
			holder = new RankViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (RankViewHolder) convertView.getTag();
		}
		AppItem appItem = getItemAt(position);
		if ((appItem != null) && (holder != null)) {
			holder.bind(appItem, position);
		}
		return convertView;
	}
}
