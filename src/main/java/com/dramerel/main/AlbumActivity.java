/*
 * On create, queries the media store for image file paths, newest first, and shows them in a grid.
 * Each tap toggles a path in the chosen list, and the highlighted background follows that list.
 * The result goes back through a static Handler that the caller must set before starting this
 * activity; if none is set, the selection is dropped when the activity finishes.
 */
package com.dramerel.main;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dramerel.bean.ImgPer;
import com.dramerel.fragment.adapter.GridImageAdapter;
import com.dramerel.utils.ToastBreak;

import java.util.ArrayList;

/**
 * 相册：列出手机里的图片，点选最多9张，"完成"把所选路径（what=0, obj=ArrayList<String>）发给setmHandler设的Handler。
 */
public class AlbumActivity extends Activity {

	private static final int MAX = 9;

	/**
	 * Static, so it outlives any single instance and is shared by all of them; it keeps whichever
	 * Handler was set last.
	 */
	private static Handler mHandler;

	private final ArrayList<ImgPer> images = new ArrayList<ImgPer>();
	private final ArrayList<String> chosen = new ArrayList<String>();
	private Button okButton;

	public static void setmHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		okButton = (Button) findViewById(R.id.ok_button);
		GridView grid = (GridView) findViewById(R.id.myGrid);

		// Only the file path column is read, so each ImgPer gets a url and per stays 0.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				ImgPer p = new ImgPer();
				p.setUrl(c.getString(0));
				images.add(p);
			}
			c.close();
		}
		final GridImageAdapter adapter = new GridImageAdapter(this, images) {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				v = super.getView(position, v, parent);
				// Recolors on every bind because rows are recycled. Chosen paths get the fixed
				// highlight color and the rest get 0, which clears any old highlight.
				v.setBackgroundColor(chosen.contains(getItem(position).getUrl()) ? 0xFF3F8EFC : 0);
				return v;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position).getUrl();
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (chosen.size() < MAX) {
					chosen.add(path);
				} else {
					ToastBreak.showToast("最多选" + MAX + "张");
				}
				okButton.setText("完成(" + chosen.size() + "/" + MAX + ")");
				adapter.notifyDataSetChanged();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					// Sends a copy, so later changes to chosen cannot alter what the receiver
					// holds.
					Message.obtain(mHandler, 0, new ArrayList<String>(chosen)).sendToTarget();
				}
				finish();
			}
		});
	}
}
