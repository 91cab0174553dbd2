/*
 * Backs a ListView with the caller's MusicItem list, keeping the same reference. Later changes to
 * that list therefore show on the next adapter refresh. getView reuses a recycled row or inflates
 * music_list_item, fills three TextViews, and tags the row with its item so that click handlers
 * can read the item from the view.
 */
package com.welvatro.threepm.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvatro.threepm.R;

import java.util.List;

/**
 * 
 * Rows of title, quality and length. Each row view is tagged with its MusicItem.
 * 
 */
public class MusicListAdapter extends BaseAdapter {
	
	private Context context;
	private List<MusicItem> musicItemList;
	
	public MusicListAdapter(Context context, List<MusicItem> musicItemList) {
		this.context = context;
		this.musicItemList = musicItemList;
	}

	@Override
	public int getCount() {
		return musicItemList.size();
	}

	@Override
	public Object getItem(int pos) {
		return musicItemList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so an id follows the row's place rather than the item.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		if (view == null) {
			// attachToRoot is false because the ListView adds the row itself. The parent is passed
			// only so the layout params resolve.
			view = LayoutInflater.from(context).inflate(R.layout.music_list_item, group, false);
		}
		
		// All three texts and the tag are set again on recycled rows, so no text from a previous
		// item can remain.
		MusicItem m = musicItemList.get(pos);
		((TextView) view.findViewById(R.id.music_item_title)).setText(m.getTitle());
		((TextView) view.findViewById(R.id.music_item_quality)).setText(m.getQuality());
		((TextView) view.findViewById(R.id.music_item_length)).setText(m.getLength());
		view.setTag(m);
		
		return view;
	}
}
