/*
 * Runs the shape screen with Robolectric on solid red photos in external storage. It checks the
 * screen by drawing its views into bitmaps and reading single pixels, where 0 means nothing was
 * drawn. The tests cover loading and EXIF turning, one- and two-finger gestures, shape and colour
 * choice, the round trip through ImageRemake, and saving and sharing.
 */
package com.calralor.photoeditor.cam360plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShapeSecondActivityTest {
	/**
	 * Writes a red bitmap as PNG when the name ends in ".png" and as JPEG otherwise; a name with a
	 * folder needs that folder to exist.
	 */
	static File photo(String name, int width, int height) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.valueOf(name.endsWith(".png") ? "PNG" : "JPEG"), 100, out);
		}
		return file;
	}

	private static ShapeSecondActivity open(File photo) {
		Intent intent = new Intent().putExtra("imagePath", photo.getPath());
		ShapeSecondActivity activity = Robolectric.buildActivity(ShapeSecondActivity.class, intent).setup().get();
		// Idling lets work posted to the main looper during start-up run before the test looks.
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Draws the whole view at its laid-out size and returns the ARGB value at (x, y), after idling
	 * so pending redraws have run.
	 */
	private static int pixel(View view, int x, int y) {
		shadowOf(view.getContext().getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private static View sandbox(ShapeSecondActivity activity) {
		View sandbox = ((ViewGroup) activity.findViewById(R.id.imageview_frame)).getChildAt(0);
		assertTrue(sandbox instanceof SandboxView);
		return sandbox;
	}

	/**
	 * entry is matched as a view id inside the shapes strip, not as a position.
	 */
	private static void clickShape(ShapeSecondActivity activity, int entry) {
		activity.findViewById(R.id.shape_category_btn).performClick();
		activity.findViewById(R.id.dfrntcatgry_shapes_layout).findViewById(entry).performClick();
	}

	/**
	 * Accepts the colour dialog with its positive button without choosing; the tests expect the
	 * result to be pure green.
	 */
	private static void pickColour(ShapeSecondActivity activity) {
		activity.findViewById(R.id.shape_color_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void loadsPhotoResizedAndTurnedByItsExif() throws Exception {
		View wide = sandbox(open(photo("wide.png", 100, 60)));
		// Red at (310,185), far outside a 100x60 picture, means the photo is expected to be scaled
		// up, with empty space at (10,200).
		assertEquals(Color.RED, pixel(wide, 310, 185));
		assertEquals(0, pixel(wide, 10, 200));

		// A JPEG tagged as turned 90 degrees should look like the wide case with x and y swapped.
		// Red is checked within 8 levels because JPEG is lossy.
		File turned = photo("turned.jpg", 100, 60);
		ExifInterface exif = new ExifInterface(turned.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		View tall = sandbox(open(turned));
		assertEquals(0xFF, Color.red(pixel(tall, 185, 310)), 8);
		assertEquals(0, pixel(tall, 200, 10));
	}

	@Test
	public void missingPictureClosesTheScreen() {
		assertTrue(open(new File("/nowhere.png")).isFinishing());
		assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneFingerDragMovesThePhoto() throws Exception {
		View sandbox = sandbox(open(photo("drag.png", 100, 100)));
		// The move is 50 right and 30 down, so the photo's top-left corner is expected at (50,30):
		// (40,40) lies left of it and (60,20) above it.
		sandbox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		sandbox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 130, 0));
		assertEquals(0, pixel(sandbox, 40, 40));
		assertEquals(0, pixel(sandbox, 60, 20));
		assertEquals(Color.RED, pixel(sandbox, 60, 40));
	}

	private static MotionEvent fingers(int action, float... xy) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer count is the number of pairs, and ids 0 and 1 go with them in order, so a single
		// pair uses only id 0.
		return MotionEvent.obtain(0, 0, action, coords.length, new int[] { 0, 1 }, coords, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void twoFingersZoomAndRotateThePhoto() throws Exception {
		View sandbox = sandbox(open(photo("pinch.png", 100, 50)));
		// Before the pinch (160,300) is empty. After the spacing goes from 60 to 120 with a
		// quarter turn about (160,80), the doubled and turned photo reaches it.
		assertEquals(0, pixel(sandbox, 160, 300));
		sandbox.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 130, 80));
		sandbox.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 130, 80, 190, 80));
		sandbox.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 160, 20, 160, 140));
		assertEquals(Color.RED, pixel(sandbox, 160, 300));
	}

	@Test
	public void categoryOpensShapesThatChangeTheFrame() throws Exception {
		ShapeSecondActivity activity = open(photo("shapes.png", 50, 50));
		View frame = activity.findViewById(R.id.background_shape);
		View strip = activity.findViewById(R.id.dfrntcatgry_shapes_layout);
		// The white frame corner at (48,48) turns empty once shape 2 is chosen, and the category
		// list gives way to the strip of shapes.
		assertEquals(Color.WHITE, pixel(frame, 48, 48));
		clickShape(activity, 2);
		assertEquals(View.GONE, activity.findViewById(R.id.shapes_category_layout).getVisibility());
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(0, pixel(frame, 48, 48));

		strip.findViewById(0).performClick();
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shapes_category_layout).getVisibility());
	}

	@Test
	public void colourFillsTheFrameAndItsNextShapes() throws Exception {
		ShapeSecondActivity activity = open(photo("colour.png", 50, 50));
		View frame = activity.findViewById(R.id.background_shape);
		pickColour(activity);
		assertEquals(Color.GREEN, pixel(frame, 5, 5));
		// Green at (5,5) but empty at (64,64) marks the coloured frame's extent. After shape 3 the
		// green reaches (64,64) but not (160,160), so the colour carries on to the next shape.
		assertEquals(0, pixel(frame, 64, 64));
		activity.findViewById(R.id.shapeparentLayout).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shapes_category_layout).getVisibility());
		clickShape(activity, 3);
		assertEquals(Color.GREEN, pixel(frame, 64, 64));
		assertEquals(0, pixel(frame, 160, 160));
	}

	@Test
	public void editorGetsTheTempPhotoAndItsResultIsShownAndDeleted() throws Exception {
		ShapeSecondActivity activity = open(photo("edit.png", 50, 50));
		View before = sandbox(activity);
		activity.findViewById(R.id.shape_editor_btn).performClick();
		ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ImageRemake.class.getName(), editor.intent.getComponent().getClassName());
		// The editor is started for request 5 with eight tool titles and a temporary PNG under
		// Cam360 Plus that must decode.
		assertEquals(5, editor.requestCode);
		assertEquals(8, editor.intent.getStringArrayExtra("tool_title").length);
		File temp = new File(Environment.getExternalStorageDirectory(), "Cam360 Plus/tempeditor.png");
		assertEquals(Uri.fromFile(temp), editor.intent.getData());
		assertNotNull(BitmapFactory.decodeFile(temp.getPath()));

		File edited = photo("edited.png", 30, 30);
		// Result code 9 with the edited file's URI is expected to replace the sandbox with a new
		// view and delete that file.
		shadowOf(activity).receiveResult(editor.intent, 9, new Intent().setData(Uri.fromFile(edited)));
		assertNotSame(before, sandbox(activity));
		assertFalse(edited.exists());
	}

	@Test
	public void doneSavesTheFramedPhotoAndShareSendsIt() throws Exception {
		ShapeSecondActivity activity = open(photo("done.png", 50, 50));
		pickColour(activity);
		activity.findViewById(R.id.shape_done_btn).performClick();
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoShare_Activity.class.getName(), shown.getComponent().getClassName());
		File saved = new File(shown.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Cam360 Plus"), saved.getParentFile());
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		// The saved picture is 320 wide, green at the frame corner and red in the middle, compared
		// within 8 levels rather than exactly.
		assertEquals(320, jpeg.getWidth());
		assertEquals(0xFF, Color.green(jpeg.getPixel(5, 5)), 8);
		assertEquals(0, Color.red(jpeg.getPixel(5, 5)), 8);
		assertEquals(0xFF, Color.red(jpeg.getPixel(160, 160)), 8);

		PhotoShare_Activity share = Robolectric.buildActivity(PhotoShare_Activity.class, shown).setup().get();
		share.findViewById(R.id.share_btn).performClick();
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(shown.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void unsavedPictureIsNotShownAsSaved() throws Exception {
		ShapeSecondActivity activity = open(photo("unsaved.png", 50, 50));
		// A plain file named Cam360 Plus blocks the folder, so saving fails. PhotoShare_Activity
		// closes only on an intent without data, so the intent sent is expected to carry none.
		new File(Environment.getExternalStorageDirectory(), "Cam360 Plus").createNewFile();
		activity.findViewById(R.id.shape_done_btn).performClick();
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(PhotoShare_Activity.class, shown).setup().get().isFinishing());
		assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
	}
}
