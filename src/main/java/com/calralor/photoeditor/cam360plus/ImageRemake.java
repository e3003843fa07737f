/*
 * Decodes the file named by the intent's URI and adds one button per "tool_title" string. Each
 * press replaces the shown bitmap with that tool applied to the current one, so effects stack
 * until RESET returns the decoded picture. Done saves the current bitmap as a PNG beside the
 * source and returns its file URI with result code 9.
 */
package com.calralor.photoeditor.cam360plus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The built-in editor: one button per tool title, Done hands the result back with result code 9. */
public class ImageRemake extends Activity implements View.OnClickListener {
	private ImageView image;
	/**
	 * original is never drawn on, since every tool builds a new bitmap or a copy, so RESET can
	 * hand it back. current is what is shown and saved.
	 */
	private Bitmap original, current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_remake);
		Uri uri = getIntent().getData();
		original = uri == null ? null : BitmapFactory.decodeFile(uri.getPath());
		if (original == null) {
			Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		current = original;
		image = findViewById(R.id.remake_image);
		image.setImageBitmap(current);
		LinearLayout tools = findViewById(R.id.remake_tools);
		for (String title : getIntent().getStringArrayExtra("tool_title")) {
			Button tool = new Button(this);
			tool.setText(title);
			tool.setOnClickListener(this);
			tools.addView(tool);
		}
		findViewById(R.id.remake_done_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the tool buttons and Done use this listener, so any other view here is a tool
		// button whose text picks the tool.
		if (v.getId() == R.id.remake_done_btn) {
			done();
			return;
		}
		current = apply(((Button) v).getText().toString(), current);
		image.setImageBitmap(current);
	}

	private Bitmap apply(String tool, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		ColorMatrix colors = new ColorMatrix();
		switch (tool) {
		case "CROP":
			// Keeps the largest centred square: for 80x40, side is 40 and the cut starts at (20,
			// 0).
			int side = Math.min(w, h);
			return Bitmap.createBitmap(bmp, (w - side) / 2, (h - side) / 2, side, side);
		case "ORIENTATION":
			Matrix matrix = new Matrix();
			// A quarter turn makes the output swap sides, so 80x40 becomes 40x80.
			matrix.postRotate(90);
			return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
		case "EFFECTS":
			colors.setSaturation(0);
			return filtered(bmp, colors);
		case "VINTAGE":
			colors.setSaturation(0);
			ColorMatrix sepia = new ColorMatrix();
			// After the grey step the scale keeps red and cuts green and blue, so grey 100 becomes
			// (100, 85, 65).
			sepia.setScale(1f, 0.85f, 0.65f, 1f);
			colors.postConcat(sepia);
			return filtered(bmp, colors);
		case "OVERLAY":
			// Drawn on a mutable ARGB copy, so the input bitmap stays unchanged.
			Bitmap washed = bmp.copy(Bitmap.Config.ARGB_8888, true);
			new Canvas(washed).drawColor(0x50FF8000);
			return washed;
		case "FRAMES":
			// Band width is a twelfth of the shorter side: 40x80 gives about 3.3 pixels.
			return framed(bmp, 0xFFFFFFFF, Math.min(w, h) / 12f);
		case "BORDER":
			return framed(bmp, 0xFF000000, 3);
		case "RESET":
			return original;
		}
		return bmp;
	}

	private static Bitmap filtered(Bitmap bmp, ColorMatrix colors) {
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colors));
		new Canvas(out).drawBitmap(bmp, 0, 0, paint);
		return out;
	}

	private static Bitmap framed(Bitmap bmp, int color, float width) {
		Bitmap out = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		// The stroke is centred on a rectangle inset by half its width, so it fills a band of
		// exactly width pixels inside each edge; width 3 covers pixels 0 to 2.
		new Canvas(out).drawRect(width / 2, width / 2, out.getWidth() - width / 2,
				out.getHeight() - width / 2, paint);
		return out;
	}

	private void done() {
		File source = new File(getIntent().getData().getPath());
		// The file goes in the source file's folder, which must still exist for the stream to
		// open.
		File result = new File(source.getParent(), "remake_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(result);
			boolean saved = current.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			if (!saved) {
				throw new IOException("could not write " + result);
			}
			// An exception skips this and finish, so the editor stays open with its edits.
			setResult(9, new Intent().setData(Uri.fromFile(result)));
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Could not save the picture", Toast.LENGTH_SHORT).show();
			return;
		}
		finish();
	}
}
