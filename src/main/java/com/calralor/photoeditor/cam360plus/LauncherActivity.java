/*
 * Starts the system image picker on the button press. When a picture comes back, it opens
 * ShapeSecondActivity with the picture's file path in the "imagePath" extra; a cancelled pick or
 * missing data starts nothing.
 */
package com.calralor.photoeditor.cam360plus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

public class LauncherActivity extends Activity implements View.OnClickListener {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		findViewById(R.id.pick_photo_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			Intent i = new Intent(this, ShapeSecondActivity.class);
			i.putExtra("imagePath", getPath(data.getData()));
			startActivity(i);
		}
	}

	/**
	 * A file URI gives its path directly; any other URI is looked up through the media store's
	 * data column. The result is null when there is no cursor or no row, and the cursor is closed
	 * on every return.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
