/*
 * Small replacement for the aFileDialog folder chooser library, which no package registry serves.
 * A dialog listing the folders under external storage: a tap on a folder moves into it, ".."
 * moves back up, and in folder mode the button hands the current folder to every listener.
 */
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooserDialog extends Dialog {

	public interface OnFileSelectedListener {
		void onFileSelected(Dialog source, File file);

		void onFileSelected(Dialog source, File folder, String name);
	}

	private static final String UP = "..";

	private final List<OnFileSelectedListener> listeners = new ArrayList<OnFileSelectedListener>();
	private final TextView title;
	private final Button select;
	private final ArrayAdapter<String> adapter;
	private File current;

	public FileChooserDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(context);
		title.setId(android.R.id.title);
		layout.addView(title);
		select = new Button(context);
		select.setId(android.R.id.button1);
		select.setText(android.R.string.ok);
		select.setVisibility(View.GONE);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (OnFileSelectedListener listener : listeners) {
					listener.onFileSelected(FileChooserDialog.this, current);
				}
			}
		});
		layout.addView(select);
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapter.getItem(position);
				open(UP.equals(name) ? current.getParentFile() : new File(current, name));
			}
		});
		layout.addView(list);
		setContentView(layout);
		open(Environment.getExternalStorageDirectory());
	}

	public void setFolderMode(boolean folderMode) {
		select.setVisibility(folderMode ? View.VISIBLE : View.GONE);
	}

	public void addListener(OnFileSelectedListener listener) {
		listeners.add(listener);
	}

	private void open(File folder) {
		current = folder;
		title.setText(folder.getPath());
		List<String> names = new ArrayList<String>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only folders are listed, in folder mode or not, unlike aFileDialog, which also
				// lists files outside folder mode; since a tap here only moves between folders and
				// the button stays hidden outside folder mode, no listener is ever told anything
				// in that mode.
				if (file.isDirectory()) {
					names.add(file.getName());
				}
			}
		}
		Collections.sort(names);
		if (folder.getParentFile() != null) {
			names.add(0, UP);
		}
		adapter.clear();
		for (String name : names) {
			adapter.add(name);
		}
	}
}
