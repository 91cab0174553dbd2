/*
 * Builds a title-less modal dialog from the dialog_modal layout and fills its list views with
 * E_DialogElement rows through E_DialogModalListAdapter. Elements are gathered by the constructors
 * or addElement before show(). show() binds a fresh adapter, tags the list with the caller's
 * source object and attaches the click listener. The three-argument show also fills the extra list
 * with the same source and listener.
 */
package com.welvatro.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvatro.lib.R;

import java.util.ArrayList;
import java.util.List;

public class E_DialogModal {
	
	private Context context;
	private Dialog dialog;
	private List<E_DialogElement> elements = new ArrayList<E_DialogElement>();
	
	public E_DialogModal(Context context) {
		this.context = context;
		initialize();
	}
	
	public E_DialogModal(Context context, List<E_DialogElement> elements) {
		this.context = context;
		// The given list is used by reference, so addElement appends to the caller's own list.
		this.elements = elements;
		initialize();
	}
	
	private void initialize() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_modal);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void addElement(E_DialogElement element) {
		elements.add(element);
	}

	public void show(Object source, AdapterView.OnItemClickListener onClick) {
		ListView dialogList = (ListView) dialog.findViewById(R.id.dialog_modal_list);
		dialogList.setAdapter(new E_DialogModalListAdapter(context, elements));
		// The source is stored as the ListView tag so the click listener can read it back from the
		// AdapterView parent it receives.
		dialogList.setTag(source);
		dialogList.setOnItemClickListener(onClick);
		dialog.show();
		
	}
	
	public void show(Object source, AdapterView.OnItemClickListener onClick, List<E_DialogElement> listExtraElements) {
		ListView extraDialogList = (ListView) dialog.findViewById(R.id.dialog_modal_list_extra);
		extraDialogList.setAdapter(new E_DialogModalListAdapter(context, listExtraElements));
		extraDialogList.setTag(source);
		extraDialogList.setOnItemClickListener(onClick);
		// The extra list is bound first; the two-argument overload then binds the main list and
		// shows the dialog.
		show(source, onClick);
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
