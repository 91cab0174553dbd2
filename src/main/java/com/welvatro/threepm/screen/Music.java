/*
 * Search tab: the query from the search box goes through MusicSearch, and the JSON that comes back
 * in onTaskComplete is parsed by MusicResult and appended to musicItemList, which backs the list
 * adapter. Scrolling to the end asks for the next page while hasMore is true, and the retreiving
 * flag keeps scrolling to one page request at a time. Tapping a result opens a modal dialog to
 * download, preview or choose a download folder, and download and preview go through Service3PM
 * with the current provider. The provider and the download folder are saved in the
 * "com.welvatro.music" shared preferences.
 */
package com.welvatro.threepm.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.actionbarsherlock.app.SherlockFragment;
import com.welvatro.lib.async.E_AsyncTaskCompleteListener;
import com.welvatro.lib.common.dialog.E_DialogElement;
import com.welvatro.lib.common.dialog.E_DialogModal;
import com.welvatro.lib.common.utils.E_CommonFunctions;
import com.welvatro.threepm.R;
import com.welvatro.threepm.music.MusicItem;
import com.welvatro.threepm.music.MusicListAdapter;
import com.welvatro.threepm.music.MusicResult;
import com.welvatro.threepm.music.MusicSearch;
import com.welvatro.threepm.service.Service3PM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Search window...
 * 
 */
public class Music extends SherlockFragment implements E_AsyncTaskCompleteListener<String> {
	/**
	 * Dialog data.
	 */
	private final static int DIALOG_DOWNLOAD = 0;
	/**
	 * These ids link each dialog element to its case in the dialogOnClick switch.
	 */
	private final static int DIALOG_PREVIEW = 1;
	private final static int DIALOG_FILECHOOSER = 2;
	
	/**
	 * Music search control
	 */
	private int listIndex = 0;
	/**
	 * Set when scrolling starts a next-page request and cleared in onTaskComplete, so repeated
	 * onScroll calls don't send duplicate requests.
	 */
	private boolean retreiving = false;
	
	private E_DialogModal dialog;
	private AdapterView.OnItemClickListener dialogOnClick;
	private Service3PM service;
	private ListView musicList;
	/**
	 * Kept across pages, because its hasMore result from the last response decides whether
	 * scrolling loads more.
	 */
	private MusicResult musicResult = new MusicResult();
	private MusicListAdapter ma = null;
	private EditText searchBox;
	private MusicSearch musicSearch;
	private int musicProvider;
	private View v;
	/**
	 * The adapter is given this same list, so adding to it and then notifying the adapter
	 * refreshes the view.
	 */
	private List<MusicItem> musicItemList = new ArrayList<MusicItem>();

	@Override
	public void onTaskComplete(String json) {
		// Cleared first, so the next scroll can request a page even if parsing below fails.
		retreiving = false;
		try {
			// New results are appended to the list, and search empties it first for a new query. A
			// null response adds nothing.
			musicItemList.addAll(musicResult.readJSON(json));

			if (musicItemList.size() > 0) {
				// An adapter is created only when none is attached, and later pages reuse it.
				if (ma == null || musicList.getAdapter() == null) {
					ma = new MusicListAdapter(getActivity(), musicItemList);
					musicList.setAdapter(ma);
				}
				ma.notifyDataSetChanged();

				// Before a page request listIndex is set to the last visible row, so the list
				// returns to that row; a new search sets it to 0, which skips this.
				if (listIndex > 0) {
					musicList.setSelectionFromTop(listIndex, 0);
				}
			} else {
				E_CommonFunctions.showMessage(getActivity(), getString(R.string.search_no_results));
			}
		} catch (Exception e) {
			// A parsing exception is reported to the user the same way as an empty result.
			E_CommonFunctions.showMessage(getActivity(), getString(R.string.search_no_results));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.tab_music, container, false);

		initialize();

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create dialog itens
		dialog = new E_DialogModal(getActivity());
		dialog.addElement(new E_DialogElement(DIALOG_DOWNLOAD, getString(R.string.dialog_download), null));
		dialog.addElement(new E_DialogElement(DIALOG_PREVIEW, getString(R.string.dialog_preview), null));
		dialog.addElement(new E_DialogElement(DIALOG_FILECHOOSER, getString(R.string.dialog_filechooser), null));

		dialogOnClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				E_DialogElement select = (E_DialogElement) parent.getItemAtPosition(position);
				// The action comes from the clicked dialog element, but the MusicItem comes from
				// the tag on the dialog's list.
				MusicItem m = (MusicItem) parent.getTag();

				SharedPreferences sharedPreferences = getSherlockActivity().getSharedPreferences("com.welvatro.music", Context.MODE_PRIVATE);
				// The empty default means no download folder has been chosen yet.
				final String path = sharedPreferences.getString("download_path", "");

				switch (select.getId()) {
					case DIALOG_DOWNLOAD:
						// With a saved folder the download starts at once. Otherwise the user
						// picks a folder first, and the chooser's callback saves it and then
						// starts the download.
						if (path.length() > 0) {
							E_CommonFunctions.showMessage(getActivity(), getString(R.string.download_music_added).concat(" " + m.getTitle()));
							service.download(m, musicProvider);
							dialog.dismiss();
						} else {
							dialog.dismiss();
							
							E_CommonFunctions.showMessage(getSherlockActivity(), getString(R.string.label_choose_folder));
							
							FileChooserDialog fileChooserDialog = new FileChooserDialog(getSherlockActivity());
							fileChooserDialog.setFolderMode(true);
							fileChooserDialog.setCanceledOnTouchOutside(true);
							fileChooserDialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
								@Override
								public void onFileSelected(Dialog source, File file) {
									// The folder is saved with a trailing slash before the
									// download starts.
									sharedPreferences.edit().putString("download_path", file.getPath().concat("/")).apply();
									source.dismiss();
									
									service.download(m, musicProvider);
								}
								
								@Override
								public void onFileSelected(Dialog source, File folder, String name) {
									// This overload saves the folder's path, not the typed name,
									// and then starts the download the same way.
									sharedPreferences.edit().putString("download_path", folder.getPath().concat("/")).apply();
									source.dismiss();
									
									service.download(m, musicProvider);
								}
							});
							fileChooserDialog.show();
							
							dialog.dismiss();
						}
						break;
					case DIALOG_PREVIEW:
						service.playMusic(m, musicProvider);
						dialog.dismiss();
						break;
					case DIALOG_FILECHOOSER:
						// This choice only changes the saved folder and starts no download.
						FileChooserDialog fileChooserDialog = new FileChooserDialog(getSherlockActivity());
						fileChooserDialog.setFolderMode(true);
						fileChooserDialog.setCanceledOnTouchOutside(true);
						fileChooserDialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
							@Override
							public void onFileSelected(Dialog source, File file) {
								sharedPreferences.edit().putString("download_path", file.getPath().concat("/")).apply();
								source.dismiss();
							}
							
							@Override
							public void onFileSelected(Dialog source, File folder, String name) {
								sharedPreferences.edit().putString("download_path", folder.getPath().concat("/")).apply();
								source.dismiss();
							}
						});
						fileChooserDialog.show();
						
						dialog.dismiss();
						break;
				}
			}
		};
	}
	
	private void initialize() {
		// The dialog handlers created in onCreate use service, which exists only after the view
		// has been created.
		service = new Service3PM(getSherlockActivity());

		searchBox = (EditText) v.findViewById(R.id.music_search_box);

		searchBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a key-down on Enter starts a search, and returning false lets the key event
				// carry on.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

					// Resetting listIndex keeps onTaskComplete from scrolling the new results.
					listIndex = 0;
					search(searchBox, false);
				}
				return false;
			}
		});

		musicList = (ListView) v.findViewById(R.id.music_list_result);

		ImageView searchButton = (ImageView) v.findViewById(R.id.music_search);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listIndex = 0;
				search(searchBox, false);
			}
		});

		musicList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		musicList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// nao implementado
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// do search...
				int lastItem = firstVisibleItem + visibleItemCount;
				// True when the last visible row is the last row. For example, first row 5 with 8
				// visible gives 13, which matches a total of 13.
				if (lastItem == totalItemCount) {
					if (musicList.getCount() > 0) {
						if (musicResult != null && musicResult.hasMore()) {
							if (!retreiving) {
								retreiving = true;
								listIndex = musicList.getLastVisiblePosition();
								ma.notifyDataSetChanged();
	
								search(searchBox, true);
							}
						}
					}
				}
			}
		});

		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MusicItem m = (MusicItem) view.getTag();
				dialog.show(m, dialogOnClick);
			}
		});

		// The fragment itself is the listener, so every response arrives in onTaskComplete.
		musicSearch = new MusicSearch(getActivity(), this, getResources().getString(R.string.search_label_searching));

		// default music server provider is #1
		SharedPreferences prefs = getActivity().getSharedPreferences("com.welvatro.music",
				android.content.Context.MODE_PRIVATE);
		// Provider 1 is used when no value has been saved.
		musicProvider = prefs.getInt("com.welvatro.3pm.music.proviver", 1);

		// Highlights the button of the restored provider and writes the value back to preferences.
		updateServerProvider();

		v.findViewById(R.id.music_server_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching provider affects only the next search, and the results already shown
				// stay.
				musicProvider = 1;
				updateServerProvider();
			}
		});

		v.findViewById(R.id.music_server_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				musicProvider = 2;
				updateServerProvider();
			}
		});
	}

	/**
	 * Define witch server is active.
	 */
	private void updateServerProvider() {
		// A value other than 1 or 2 changes no colours but is still saved.
		switch (musicProvider) {
			case 1:
				v.findViewById(R.id.music_server_1).setBackgroundColor(getResources().getColor(R.color.color_3pm));
				v.findViewById(R.id.music_server_2).setBackgroundColor(getResources().getColor(R.color.color_server_off));
				break;
			case 2:
				v.findViewById(R.id.music_server_1).setBackgroundColor(getResources().getColor(R.color.color_server_off));
				v.findViewById(R.id.music_server_2).setBackgroundColor(getResources().getColor(R.color.color_3pm));
				break;
		}

		SharedPreferences prefs = getActivity().getSharedPreferences("com.welvatro.music", android.content.Context.MODE_PRIVATE);
		prefs.edit().putInt("com.welvatro.3pm.music.proviver", musicProvider).apply();
	}

	/**
	 * Search...
	 * @param editText
	 * @param more
	 */
	private void search(EditText editText, boolean more) {
		// close keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		// The query is read from the box on every call, so text edited between pages changes what
		// the next page searches.
		musicSearch.setQuery(editText.getText().toString().trim());
		editText.clearFocus();
		
		// A new search clears the results and starts again from page 0, while more keeps the
		// results and fetches the next page.
		if (!more) {
			musicItemList.clear();
			musicSearch.reset();
			musicSearch.search(musicProvider);
		} else {
			musicSearch.nextPage();
		}
	}
}
