/*
 * Drives the editor with Robolectric on solid red files made by ShapeSecondActivityTest.photo. It
 * presses tool buttons by position and reads the bitmap the image view shows after each press.
 */
package com.calralor.photoeditor.cam360plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageRemakeTest {
	private static ImageRemake open(File picture, String... tools) {
		Intent intent = new Intent().setData(Uri.fromFile(picture)).putExtra("tool_title", tools);
		return Robolectric.buildActivity(ImageRemake.class, intent).setup().get();
	}

	/**
	 * tool is a position among the buttons, in the order the titles were given.
	 */
	private static Bitmap press(ImageRemake editor, int tool) {
		((ViewGroup) editor.findViewById(R.id.remake_tools)).getChildAt(tool).performClick();
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.remake_image)).getDrawable()).getBitmap();
	}

	@Test
	public void eachToolChangesThePictureAndDoneHandsItBack() throws Exception {
		ImageRemake editor = open(ShapeSecondActivityTest.photo("tools.png", 80, 40), "CROP",
				"ORIENTATION", "EFFECTS", "VINTAGE", "OVERLAY", "FRAMES", "BORDER", "RESET");
		// Presses work on the current picture: CROP makes 80x40 into 40x40, RESET restores 80x40,
		// and ORIENTATION then gives 40x80.
		assertEquals(40, press(editor, 0).getWidth());
		assertEquals(40, press(editor, 7).getHeight());
		assertEquals(80, press(editor, 1).getHeight());
		int grey = press(editor, 2).getPixel(20, 40);
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		int sepia = press(editor, 3).getPixel(20, 40);
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		// Each check reads (20,40), the middle of the 40x80 picture, so each tool is seen working
		// on the previous result.
		int washed = press(editor, 4).getPixel(20, 40);
		assertTrue(washed != sepia && Color.red(washed) > Color.blue(washed));
		assertEquals(Color.WHITE, press(editor, 5).getPixel(0, 0));
		// A second FRAMES press still leaves the middle alone, since the band is only about 3.3
		// pixels wide on a 40x80 picture.
		assertEquals(washed, press(editor, 5).getPixel(20, 40));
		assertEquals(Color.BLACK, press(editor, 6).getPixel(0, 0));
		assertEquals(Color.RED, press(editor, 7).getPixel(0, 0));

		// BORDER on the restored 80x40 red picture is what gets saved: black at the corner and red
		// in the middle of the file read back.
		press(editor, 6);
		editor.findViewById(R.id.remake_done_btn).performClick();
		assertEquals(9, shadowOf(editor).getResultCode());
		Bitmap result = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
		assertEquals(Color.BLACK, result.getPixel(0, 0));
		assertEquals(Color.RED, result.getPixel(40, 20));
	}

	@Test
	public void shorterToolListShowsFewerTools() throws Exception {
		ImageRemake editor = open(ShapeSecondActivityTest.photo("few.png", 10, 10), "CROP", "RESET");
		assertEquals(2, ((ViewGroup) editor.findViewById(R.id.remake_tools)).getChildCount());
	}

	@Test
	public void unreadablePictureClosesTheEditor() {
		// No tools are passed; decoding the missing path fails before any buttons are made.
		assertTrue(open(new File("/nowhere.png")).isFinishing());
		assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSaveKeepsTheEditorOpen() throws Exception {
		// The source's folder is removed after opening, so the PNG cannot be created beside it and
		// Done must fail while the editor stays open.
		File folder = new File(Environment.getExternalStorageDirectory(), "gone");
		folder.mkdir();
		ImageRemake editor = open(ShapeSecondActivityTest.photo("gone/edit.png", 10, 10), "BORDER");
		press(editor, 0);
		new File(folder, "edit.png").delete();
		folder.delete();
		editor.findViewById(R.id.remake_done_btn).performClick();
		assertFalse(editor.isFinishing());
		assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
	}
}
