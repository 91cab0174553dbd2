/*
 * Adapter that shows each E_DialogElement's title in a dialog_modal_element row, reading the list
 * it was given on every call instead of a copy.
 */
package com.welvatro.lib.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvatro.lib.R;

import java.util.List;

public class E_DialogModalListAdapter extends BaseAdapter {
	
	private Context context;
	private List<E_DialogElement> elements;
	
	public E_DialogModalListAdapter(Context context, List<E_DialogElement> elements) {
		this.context = context;
		this.elements = elements;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		
		// A row is inflated only when no recycled view is passed in; a recycled row just has its
		// title text replaced.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.dialog_modal_element, null);
		}
		
		E_DialogElement curElement = (E_DialogElement) getItem(pos);
		
		TextView element_title = (TextView) view.findViewById(R.id.dialog_element_title);
		element_title.setText(curElement.getTitle());
		
		return view;
		
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int pos) {
		return elements.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart and callers must use positions
		// instead.
		return 0;
	}

}
