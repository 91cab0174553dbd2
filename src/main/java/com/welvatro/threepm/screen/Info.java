/*
 * Fragment for the third tab of BaseApp's pager. It only inflates tab_info, with attachToRoot
 * false because the pager attaches the view itself.
 */
package com.welvatro.threepm.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.welvatro.threepm.R;

/**
 * 
 * About the app.
 * 
 */
public class Info extends SherlockFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_info, container, false);
	}
}
