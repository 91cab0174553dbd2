/*
 * One option row of an E_DialogModal list. The title is shown in the row, and the id is read back
 * when the row is clicked.
 */
package com.welvatro.lib.common.dialog;

import android.graphics.drawable.Drawable;

public class E_DialogElement {
	
	private int id;
	private String title;
	private Drawable icon;
	
	public E_DialogElement(int id, String title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
