/*
 * Builds paged search URLs for one of two server paths and runs them through E_HttpGetter, which
 * delivers the response to the given callback. setQuery must be called before search, because a
 * null or empty query sends nothing. reset goes back to page 0, and nextPage advances the page and
 * repeats the last provider used.
 */
package com.welvatro.threepm.music;

import android.content.Context;

import com.welvatro.lib.async.E_AsyncTaskCompleteListener;
import com.welvatro.lib.async.E_HttpGetter;
import com.welvatro.threepm.BaseApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 
 * Search objects on server.
 * 
 */
public class MusicSearch {

	private static final String URL_SERVER_1 = "search/";
	private static final String URL_SERVER_2 = "searchmfm/";
	private static final String URL_SEP = "/";

	private Context context;
	private E_AsyncTaskCompleteListener<String> callback;
	private int page = 0;
	private String query;
	private String strSearching;
	private int musicProvider;

	public MusicSearch(Context context, E_AsyncTaskCompleteListener<String> callback, String strSearching) {
		this.context = context;
		this.callback = callback;
		this.strSearching = strSearching;
	}

	public void setQuery(String query) {
		this.query = query;
	}
	
	public void reset() {
		this.page = 0;
	}

	public void search(int musicProvider) {
		this.musicProvider = musicProvider;

		try {
			if (query != null && query.length() > 0) {
				E_HttpGetter hg = new E_HttpGetter(context, callback, strSearching);
				String url = "";

				// Provider 1 uses search/ and provider 2 uses searchmfm/, and any other value
				// sends no request. For example, query "a b" on page 2 with provider 1 gives
				// serverProvider + "search/a+b/2".
				switch (musicProvider) {
					case 1:
						url = BaseApp.serverProvider + URL_SERVER_1 + URLEncoder.encode(query.trim(), "UTF-8") + URL_SEP + String.valueOf(page);
						hg.execute(url);
						break;
					case 2:
						url = BaseApp.serverProvider + URL_SERVER_2 + URLEncoder.encode(query.trim(), "UTF-8") + URL_SEP + String.valueOf(page);
						hg.execute(url);
						break;
				}
			}
		} catch (UnsupportedEncodingException usee) {
			usee.printStackTrace();
		}
	}

	public void nextPage() {
		// The page is incremented before searching, so after a search of page 0 the first nextPage
		// fetches page 1.
		page++;
		search(musicProvider);
	}
}
