/*
 * Shows the picture at the intent's URI with a line naming the "foldername" extra. The share
 * button sends that URI through ACTION_SEND inside a chooser.
 */
package com.calralor.photoeditor.cam360plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/** Shows the saved picture and shares it through the system's chooser. */
public class PhotoShare_Activity extends Activity implements View.OnClickListener {
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_share);
		imageUri = getIntent().getData();
		// A missing URI is taken as a failed save: the toast says so and the screen closes before
		// the share button is wired.
		if (imageUri == null) {
			Toast.makeText(getApplicationContext(), "Could not save the picture", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.share_image)).setImageURI(imageUri);
		((TextView) findViewById(R.id.share_folder_txt)).setText(getString(R.string.saved_in,
				getIntent().getStringExtra("foldername")));
		findViewById(R.id.share_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(share, getString(R.string.share)));
	}
}
