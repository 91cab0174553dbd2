/*
 * A plain bean whose private fields match the JSON keys read into it, such as id and title. Every
 * value is a string, length included. Any field missing from the JSON, or never set, stays null.
 */
package com.welvatro.threepm.music;

/**
 * 
 * One music of a search result, read by Gson, or one downloaded music.
 * 
 */
public class MusicItem {
	
	private String id;
	private String title;
	private String quality;
	private String length;
	/**
	 * The path is a local file location. DownloadsTest stores one, and the Downloads screen opens
	 * it as a file uri.
	 */
	private String path;
	private String url;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getQuality() {
		return quality;
	}
	
	public void setQuality(String quality) {
		this.quality = quality;
	}
	
	public String getLength() {
		return length;
	}
	
	public void setLength(String length) {
		this.length = length;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
