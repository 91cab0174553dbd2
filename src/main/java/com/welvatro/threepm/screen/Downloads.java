/*
 * Fragment that lists the music recorded in the downloads table. The inflated view is kept in v,
 * which loadData uses to find the list. loadData builds a fresh adapter from the database each
 * time it runs: on creation, on refresh and after clearing the table. Tapping a row asks the
 * system to open that item's file path with an app that handles audio.
 */
package com.welvatro.threepm.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.welvatro.lib.common.utils.E_CommonFunctions;
import com.welvatro.threepm.R;
import com.welvatro.threepm.data.DownloadsBDDHelper;
import com.welvatro.threepm.music.MusicItem;
import com.welvatro.threepm.music.MusicListAdapter;

import java.io.File;
import java.util.List;

/**
 * 
 * List downloaded music.
 * 
 */
public class Downloads extends SherlockFragment {
	
	private View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// v must be set before initialize and loadData, since both look up their views in it.
		v = inflater.inflate(R.layout.tab_downloads, container, false);
		
		initialize();
		loadData();
				
		return v;
	}
	
	private void initialize()
	{
		ImageView refresh = (ImageView)v.findViewById(R.id.music_downloaded_button_refresh_list);
		
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				E_CommonFunctions.showMessage(getActivity(), getString(R.string.download_music_message_updating));
				loadData();
			}
		});
		
		TextView clearList = (TextView)v.findViewById(R.id.music_downloaded_button_clear_list);
		
		clearList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				E_CommonFunctions.showMessage(getActivity(), getString(R.string.download_music_message_deleted));
				// The table is cleared before reloading, so the list comes back empty.
				DownloadsBDDHelper down = new DownloadsBDDHelper(getActivity(), "BDD_3PM");
				down.clear();
				loadData();
			}
		});
		
		ListView musicList = (ListView)v.findViewById(R.id.music_downloaded_list);
		musicList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MusicItem m = (MusicItem) parent.getItemAtPosition(position);
				
				Intent playMusic = new Intent();
				playMusic.setAction(Intent.ACTION_VIEW);
				// The stored path becomes a file URI with the generic audio type, so any installed
				// app that handles audio can open it.
				File music = new File(m.getPath());
				playMusic.setDataAndType(Uri.fromFile(music), "audio/*");
				try {
					startActivity(playMusic);
				} catch (ActivityNotFoundException anfe) {
					// When no app can handle the intent, a long message is shown instead of
					// letting the exception escape.
					E_CommonFunctions.showMessage(getSherlockActivity(), getString(R.string.error_activity_not_found), Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	/**
	 * Load music downloaded on BDD.
	 */
	public void loadData() {
		// Each call reads the whole table again and replaces the adapter rather than updating the
		// old one.
		List<MusicItem> musicItemList = new DownloadsBDDHelper(getActivity(), "BDD_3PM").getDownloadedMusic();
		
		MusicListAdapter ma = new MusicListAdapter(getActivity(), musicItemList);
		ListView musicList = (ListView)v.findViewById(R.id.music_downloaded_list);
		musicList.setAdapter(ma);
		musicList.requestLayout();
		ma.notifyDataSetChanged();
	}
}
