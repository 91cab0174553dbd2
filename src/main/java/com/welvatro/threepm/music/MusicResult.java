/*
 * Turns a server JSON response into MusicItem objects with Gson and remembers whether another page
 * should be requested. An array gives one item per element, and a single object gives one item.
 * hasMore reflects only the latest readJSON call.
 */
package com.welvatro.threepm.music;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Parse response from server.
 * 
 */
public class MusicResult {
	
	private boolean more = false;
	private Gson gs;
	
	public MusicResult() {
		gs = new Gson();
	}
	
	/**
	 * Parse JSON
	 * @param json
	 * @return music items list
	 */
	public List<MusicItem> readJSON(String json) {
		List<MusicItem> musicItemList = new ArrayList<MusicItem>();
		
		if(json != null) {
			// more starts true, and every branch that shows no further page clears it, so only an
			// array of 10 or more elements leaves it true. For example, 10 elements keep more true
			// and 7 set it false.
			more = true;
			JsonParser parser = new JsonParser();
			
			if(!parser.parse(json).isJsonNull()) {
				if(parser.parse(json).isJsonArray()) {
					JsonArray jsonArray = parser.parse(json).getAsJsonArray();
					if(jsonArray.size() > 0) {
						// a page with fewer than 10 results is the last one
						if(jsonArray.size() < 10) {
							more = false;
						}
						
						for(JsonElement result : jsonArray) {
							MusicItem mu = gs.fromJson(result, MusicItem.class);
							musicItemList.add(mu);
						}
					} else {
						more = false;
					}
				} else {
					MusicItem mu = gs.fromJson(parser.parse(json).getAsJsonObject(), MusicItem.class);
					musicItemList.add(mu);
					more = false;
				}
			} else {
				more = false;
			}
		} else {
			more = false;
		}
		
		return musicItemList;
	}
	
	public boolean hasMore() {
		return more;
	}
}
