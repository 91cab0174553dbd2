/*
 * Backs a three-page tab pager. One Music, one Downloads and one Info screen are created with the
 * adapter, and each is returned by its position.
 */
package com.welvatro.threepm.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.welvatro.threepm.screen.Downloads;
import com.welvatro.threepm.screen.Info;
import com.welvatro.threepm.screen.Music;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Must match the switch cases in getItem, which cover only positions 0 to 2.
	 */
	private final static int PAGE_COUNT = 3;
	
	private Music music = new Music();
	private Downloads downloads = new Downloads();
	private Info info = new Info();


    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
    	// A position outside 0 to 2 matches no case, so null is returned.
    	SherlockFragment fragment = null;
    	
    	switch(position)
        {
            case 0:
            	fragment = music;
                break;
            case 1:
            	fragment = downloads;
                break;
            case 2:
            	fragment = info;
                break;
        }
        return fragment;
    }
}
