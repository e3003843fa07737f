/*
 * Loads the image named by the "imagePath" intent extra, decodes it shrunk so its longer side is
 * MaxResolution, rotates it by its EXIF orientation, and shows it in a SandboxView over a frame
 * whose background is a shape drawable. The bottom buttons pick a shape, tint it with a colour
 * from a picker, send the image to ImageRemake for editing, or capture the whole shape screen as a
 * JPEG and open PhotoShare_Activity with it. onCreate sets MaxResolution before GetImage because
 * the size calculation reads it. An edited image returned by ImageRemake replaces originalBmp and
 * the SandboxView, and onDestroy recycles the bitmaps still held.
 */
package com.calralor.photoeditor.cam360plus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ShapeSecondActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
	private RelativeLayout image_screen;
	private RelativeLayout parent;
	
	private FrameLayout image_view;
	private FrameLayout background_shape;
	private Button color_btn;
	private Button editor_btn;
	private Button done_btn;
	/**
	 * Rotation in degrees (0, 90, 180 or 270) read from EXIF and applied while decoding.
	 */
	private float orientation;
	
	/**
	 * Once a colour is picked, later shape changes are redrawn in fillcolor instead of showing the
	 * plain drawable.
	 */
	private boolean iscolorfill = false;
	/**
	 * MaxResolution is the screen width capped at 550 and is the longer side of the decoded image;
	 * applied_shape_id is the drawable of the current shape and starts as the circle.
	 */
	private int currentApiversion, MaxResolution, widthPixel,heightPixel,
			fillcolor,applied_shape_id;
	private Animation show_anim;
	String DefaultFolderName = "Cam360 Plus";
	private String tempimagepath = null, imagePath = null, imgpathForEditor = null;
	private LinearLayout shapes_category_layout, differentshapes_layout;
	View shapeScreenView = null;
	/**
	 * originalBmp is the image shown in the SandboxView, final_image is the captured shape screen
	 * that gets shared, and shapebmp is the tinted copy of the shape.
	 */
	private Bitmap  originalBmp = null, final_image = null,shapebmp = null,original=null;
	/**
	 * Target size of the decoded image, set by getAspectRatio before the bitmap is decoded.
	 */
	int imagwidth, imageheight;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		// save must run before shareimage, because shareimage writes final_image, which save
		// fills.
		case R.id.shape_done_btn:
			shapes_category_layout.setVisibility(View.VISIBLE);
			differentshapes_layout.setVisibility(View.GONE);
			save();
			shareimage();
			break;

		case R.id.shape_editor_btn:
			shapes_category_layout.setVisibility(View.GONE);
			differentshapes_layout.setVisibility(View.GONE);
			// The PNG is written to a fixed file, and ImageRemake answers with request code 5 in
			// onActivityResult.
			imagePath = saveImageForEditor(100, originalBmp);
			File file = new File(imagePath);
			if (file.exists()) {
				StartImageRemaker(Uri.fromFile(file));
			}
			break;

		case R.id.shape_color_btn:
			shapes_category_layout.setVisibility(View.GONE);
			differentshapes_layout.setVisibility(View.GONE);
			colorpicker();
			break;

		case R.id.shape_category_btn:
			shapes_category_layout.setVisibility(View.GONE);
			// Index 0 of the thumbnail array is a back arrow, so the shape array is offset by one:
			// thumbnail 2 (square) applies diffshape_category[1].
			set_differentshapes_gallery(new int[] { android.R.drawable.ic_menu_revert,
					R.drawable.circle, R.drawable.square, R.drawable.diamond },
					new int[] { R.drawable.circle, R.drawable.square, R.drawable.diamond });
			break;

		default:
			// Reached by the parent layout's clicks, which bring the category bar back.
			shapes_category_layout.setVisibility(View.VISIBLE);
			differentshapes_layout.setVisibility(View.GONE);
			break;

		}

	}
	/**
	 * Order matters: orientation and the target size must be known before getResizedOriginalBitmap
	 * decodes. Without the extra, originalBmp stays null and onCreate then shows the toast and
	 * finishes; out of memory finishes right here.
	 */
	public void GetImage() {
	    
	    
	    try
	    {
	    imagePath=getIntent().getStringExtra("imagePath");
		 if (imagePath != null)
	        {
	            
	            orientation = getImageOrientation(imagePath);
	            getAspectRatio(imagePath);
	            
	            originalBmp=getResizedOriginalBitmap();
	           
	            if(originalBmp==null)
	            {
	                Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
	                finish();
	            }
	        }
	   

	    }
		    catch (OutOfMemoryError e) {
		    	Toast.makeText(getApplicationContext(), "Insufficient memory, please free some memory space", Toast.LENGTH_SHORT).show();
				originalBmp = null;
				finish();
				
			}
	    catch (Exception ex)
	    {
	        originalBmp=null;
	    }
	}
	/**
	 * Loads the bitmap from the returned URI, then deletes that file and its media store entry.
	 * resultCode and requestCode are not read, and any exception, including a null intent, yields
	 * null.
	 */
	private Bitmap GetImageFromImageRemaker(Intent imageReturnedIntent,
			int resultCode, int requestCode) {
		Bitmap bitmap = null;

		try {

			Uri selectedImage = imageReturnedIntent.getData();
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					selectedImage);
			
			File file = new File(selectedImage.getPath());
			if (file.exists()) {// delete the edited image handed back by image remake
				file.delete();
			}
			// On API levels above 18 only a scan with delete runs; on 18 and below a media-mounted
			// broadcast is sent first.
			if (currentApiversion > Build.VERSION_CODES.JELLY_BEAN_MR2)// rescan and remove the deleted file from the media store
				scanFile(selectedImage.getPath(), true);
			if (currentApiversion <= Build.VERSION_CODES.JELLY_BEAN_MR2)// older versions also get a media mounted broadcast
			{
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));
				scanFile(selectedImage.getPath(), true);
			}

			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(selectedImage.getPath())));
			sendBroadcast(intent);

		
			
			

		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * When isDelete is set and the scanner reports a content URI, that media store row is deleted
	 * once the scan completes; errors are only printed.
	 */
	private void scanFile(final String path, final boolean isDelete) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { path }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String scannedPath, Uri uri) {
							if (isDelete && uri != null) {
								getApplicationContext().getContentResolver()
										.delete(uri, null, null);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the three plain rotation tags are mapped; normal, flipped or transposed tags and
	 * unreadable files all give 0.
	 */
	private float getImageOrientation(String imgpath) {

		float retval = 0;
		try {
			ExifInterface exif = new ExifInterface(imgpath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				retval = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				retval = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				retval = 270;
			else
				retval = 0;

		} catch (IOException e) {
			e.printStackTrace();
			retval = 0;
		}

		return retval;

	}
	/**
	 * The tool names and screen width go to ImageRemake as extras.
	 */
	private void StartImageRemaker(Uri uri) {
		String[] ToolList = { "CROP", "ORIENTATION", "EFFECTS", "VINTAGE",
				"OVERLAY", "FRAMES", "BORDER", "RESET" };
		Intent i = new Intent(this, ImageRemake.class);
		i.setData(uri);
		i.putExtra("picresolution", widthPixel);
		i.putExtra("tool_title", ToolList);
		startActivityForResult(i, 5);

	}
	/**
	 * Works on the stored dimensions before rotation. Example with MaxResolution 550: 4000x3000
	 * gives ratio 1.333, so 550x412 (412.5 truncated); 3000x4000 gives ratio 0.75, so 412x550; a
	 * square image takes the else branch and becomes 550x550.
	 */
	private void getAspectRatio(String filepath) {
		// Decoding only the bounds allocates no pixel memory but gives the
		// original ratio, so the image can be resized without distortion
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);

		float ratio = (float) options.outWidth / options.outHeight;
		float newwidth = 0;
		float newheight = 0;
		if (ratio > 1) {
			newwidth = MaxResolution;
			newheight = newwidth / ratio;

		} else {
			newheight = MaxResolution;
			newwidth = newheight * ratio;
		}
		this.imagwidth = (int) newwidth;
		this.imageheight = (int) newheight;

	}
	 /**
	  * Decodes in two passes: bounds first to choose a power-of-two sample size, then the real
	  * decode, followed by an exact scale and the EXIF rotation. A missing file returns null.
	  */
	 public Bitmap getResizedOriginalBitmap()
	    {
	        Bitmap bmpResized=null;
	        try
	        {
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            
	            options.inJustDecodeBounds = true;
	            BitmapFactory.decodeStream(new FileInputStream(imagePath), null, options);

	            int srcWidth = options.outWidth;
	            int srcHeight = options.outHeight;

	            int samplesize=1;
	            // Halves while the next half would still exceed imagwidth. Example: width 4000,
	            // imagwidth 550 goes 2000 (sample 2), 1000 (sample 4), then stops because 500 <=
	            // 550. The sampled width stays above imagwidth, unless the source is already
	            // narrower, in which case the matrix enlarges it.
	            while (true) {
	                if (srcWidth / 2 <= imagwidth) {
	                    break;
	                }
	                srcWidth /= 2;
	                srcHeight /= 2;
	                samplesize *= 2;

	            }
	            // Scales are taken against the estimated sampled size: 550/1000 = 0.55 and 412/750
	            // ≈ 0.549 in the example.
	            float widthScale = (float) imagwidth / srcWidth;
	    		float heightScale = (float) imageheight / srcHeight;
	          
	            options.inJustDecodeBounds = false;
	            options.inDither = false;
	            options.inSampleSize = samplesize;
	            // inScaled false stops density scaling from changing the computed sizes.
	            options.inScaled = false;
	            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	            try
	            {
	                Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath), null, options);
	                Matrix matrix = new Matrix();
	                matrix.postScale(widthScale, heightScale);
	                // Rotation is post-concatenated after scaling; createBitmap fits the output to
	                // the rotated bounds, so a 90 degree turn gives 412x550 from 550x412.
	                matrix.postRotate(orientation);

	                bmpResized = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);

	            }
	            catch      (FileNotFoundException e)
	            {
	               
	                e.printStackTrace();
	            }

	          
	        }
	        catch (FileNotFoundException e)
	        {
	        }

	        return bmpResized;
	    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}
	/**
	 * Captures shape_screen, with image, shape and tint as drawn, through its drawing cache. The
	 * old cache is destroyed and the previous final_image recycled first, so every tap on Done
	 * captures afresh.
	 */
	private void save() {

		if (shapeScreenView != null) {
			shapeScreenView.destroyDrawingCache();
		}
		if (final_image != null && !final_image.isRecycled()) {
			final_image.recycle();
			final_image = null;
			System.gc();
		}
		shapeScreenView = parent.findViewById(R.id.shape_screen);
		shapeScreenView.setDrawingCacheEnabled(true);
		final_image = shapeScreenView.getDrawingCache();

	}
	/**
	 * Overwrites the same tempeditor.png in the Cam360 Plus folder on each call; PNG ignores
	 * QualityOfImage. The path is returned even when writing failed, and the caller checks that
	 * the file exists.
	 */
	private String saveImageForEditor(int QualityOfImage, Bitmap finalimage) {
		String folderpath = Environment.getExternalStorageDirectory()
				+ File.separator + DefaultFolderName + File.separator;
		File f = new File(folderpath);
		f.mkdirs();
		File file = null;
		this.imgpathForEditor = folderpath + "tempeditor.png";
		String[] scanPaths = null;

		try {
			file = new File(imgpathForEditor);

			if (file.exists()) {
				file.delete();
				// create new file
				file.createNewFile();
			} else {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			finalimage.compress(Bitmap.CompressFormat.PNG, QualityOfImage, bos);
			bos.flush();
			bos.close();
			scanPaths = new String[] { file.toString() };

		} catch (NullPointerException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		MediaScannerConnection.scanFile(ShapeSecondActivity.this,
				scanPaths, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});

		return imgpathForEditor;
	}
	/**
	 * Rebuilds the strip from scratch; each ImageView's id is set to its index, which the click
	 * handler reads back to find the shape.
	 */
	private void set_differentshapes_gallery(final int[] shapes_title,
			final int[] diffshape_category) {
		differentshapes_layout.removeAllViews();
		for (int i = 0; i < shapes_title.length; i++) {
			View gallery_view = getLayoutInflater().inflate(
					R.layout.gallery_images, null);

			final ImageView imageView = gallery_view
					.findViewById(R.id.gallery_img);
			imageView.setId(i);
			imageView.setImageResource(shapes_title[i]);
			differentshapes_layout.addView(gallery_view);

			differentshapes_layout.setVisibility(View.VISIBLE);

			differentshapes_layout.startAnimation(show_anim);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// the first entry returns to the category list
					if (imageView.getId() == 0) {
						shapes_category_layout.setVisibility(View.VISIBLE);
						differentshapes_layout.setVisibility(View.GONE);
					} else {
						// Picking the shape already applied does nothing.
						if (applied_shape_id != diffshape_category[imageView
								.getId() - 1]) {
							applied_shape_id = diffshape_category[imageView
									.getId() - 1];
							// With a chosen colour the new shape is re-tinted; otherwise the
							// drawable is used as is.
							if (iscolorfill)
								setbackgroundtoshapes(fillcolor);
							else
								background_shape
										.setBackgroundResource(applied_shape_id);
							background_shape.invalidate();
						}
					}

				}
			});

		}
	}
	/**
	 * LightingColorFilter(0, mColor) multiplies RGB by 0 and then adds mColor, so every pixel
	 * takes mColor while alpha is kept and the shape outline survives: with red 0xFFFF0000, the
	 * opaque circle turns red and its transparent corners stay clear.
	 */
	private void setbackgroundtoshapes(int mColor) {
		LightingColorFilter cf = new LightingColorFilter(0, mColor);
		Paint paint = new Paint();
		paint.setColorFilter(cf);

		try {
			shapebmp = BitmapFactory.decodeResource(getResources(),
					applied_shape_id).copy(Bitmap.Config.ARGB_8888, true);

			Canvas canvas = new Canvas(shapebmp);
			// The mutable copy is drawn onto itself through the filter, so shapebmp ends up
			// tinted.
			canvas.drawBitmap(shapebmp, 0, 0, paint);
			background_shape.setBackgroundDrawable(new BitmapDrawable(shapebmp));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog opens on green. OK stores the colour and sets iscolorfill so that later shape
	 * picks stay tinted; cancel leaves the previous state.
	 */
	protected void colorpicker() {

		AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(this,
				Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					public void onOk(AmbilWarnaDialog dialog, int color) {
						
						iscolorfill = true;
						fillcolor = color;
						setbackgroundtoshapes(color);
					}

					public void onCancel(AmbilWarnaDialog dialog) {
						// user cancelled the dialog
					}

				});
		colorPickerDialog.show();
	}
	private String saveImageForShare(String foldername, int QualityOfImage,
			Bitmap finalimage) {

		String folderpath = Environment.getExternalStorageDirectory()
				+ File.separator + foldername + File.separator;
		File f = new File(folderpath);
		f.mkdirs();
		File file = null;
		// A random UUID name means each share writes a new JPEG instead of replacing the previous
		// one.
		String filename = UUID.randomUUID().toString();
		this.tempimagepath = folderpath + filename + ".jpg";
		String[] scanPaths = null;
		try {
			file = new File(tempimagepath);

			if (file.exists()) {

				file.delete();
				file.createNewFile();
			} else {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			finalimage.compress(Bitmap.CompressFormat.JPEG, QualityOfImage, bos);
			bos.flush();
			bos.close();
			scanPaths = new String[] { file.toString() };

		} catch (NullPointerException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		MediaScannerConnection.scanFile(ShapeSecondActivity.this,
				scanPaths, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});

		return tempimagepath;
	}
	private void shareimage() {

		// If the file was not written, the share activity is started with null data.
		File shareimgfile = new File(saveImageForShare(DefaultFolderName, 100,
				final_image));
		Uri uri = null;
		if (shareimgfile.exists()) {
			uri = Uri.fromFile(shareimgfile);
		}
		Intent i = new Intent(this, PhotoShare_Activity.class);
		i.setData(uri);
		i.putExtra("picresolution", widthPixel);
		i.putExtra("foldername", DefaultFolderName);
		startActivity(i);
		System.gc();

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insta_shapes_sceond);
		
		currentApiversion = Build.VERSION.SDK_INT;
		applied_shape_id = R.drawable.circle;
		
		DisplayMetrics metrics = new DisplayMetrics();
		// Screen size drives both the decode limit and the square edit area.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		heightPixel = metrics.heightPixels;
		widthPixel = metrics.widthPixels;
		// Example: a 1080 px wide screen gives 550; a 480 px screen keeps 480.
		MaxResolution = widthPixel;
		if (MaxResolution > 550)
			MaxResolution = 550;
		try {
			GetImage();

		} catch (Exception e) {

		}
		parent = findViewById(R.id.shapeparentLayout);
		differentshapes_layout = findViewById(R.id.dfrntcatgry_shapes_layout);
		shapes_category_layout = findViewById(R.id.shapes_category_layout);
		image_screen = findViewById(R.id.shape_screen);
		color_btn = findViewById(R.id.shape_color_btn);
		editor_btn = findViewById(R.id.shape_editor_btn);
		done_btn = findViewById(R.id.shape_done_btn);
		color_btn.setOnClickListener(this);
		editor_btn.setOnClickListener(this);
		done_btn.setOnClickListener(this);
		image_view = findViewById(R.id.imageview_frame);
		background_shape = findViewById(R.id.background_shape);
		findViewById(R.id.shape_category_btn).setOnClickListener(this);
		// Clicks on the parent fall into onClick's default branch and restore the category bar.
		parent.setOnClickListener(this);
		show_anim = AnimationUtils.loadAnimation(this,
				R.anim.rightleft_gallery_anims);
		RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) image_screen
				.getLayoutParams();

		// Height is set to the screen width, so the edit area is square.
		imageLayout.height = widthPixel;

		image_screen.setLayoutParams(imageLayout);
		// GetImage has already run, so a failed decode ends the activity here.
		if (originalBmp != null) {
			SandboxView sandboxview = new SandboxView(this, originalBmp);

			image_view.addView(sandboxview);
		} else {
			Toast.makeText(getApplicationContext(),
					"unsupported image file", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {

	}
	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each check skips bitmaps that are null or already recycled.
		if (final_image != null && !final_image.isRecycled()) {
			final_image.recycle();
			final_image = null;
			System.gc();
		}
		if (originalBmp != null && !originalBmp.isRecycled()) {
			originalBmp.recycle();
			originalBmp = null;
			System.gc();
		}
		if (original != null && !original.isRecycled()) {
			original.recycle();
			original = null;
			System.gc();
		}
		if (shapebmp != null && !shapebmp.isRecycled()) {
			shapebmp.recycle();
			shapebmp = null;
			System.gc();
		}
		

	}
	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			// Request code 5 comes from StartImageRemaker, and result code 9 marks an edited image
			// in data. The old bitmap is recycled before the new one is loaded, and the
			// SandboxView is replaced with one for the new bitmap.
			if (resultCode == 9) {
				
				if(originalBmp != null&& !originalBmp.isRecycled())
				{
					originalBmp.recycle();
					originalBmp=null;
					System.gc();
				}
				originalBmp=GetImageFromImageRemaker(data, resultCode, requestCode);
			SandboxView sandboxview = new SandboxView(getApplicationContext(), originalBmp);

			image_view.removeAllViews();
                
				image_view.addView(sandboxview);

			}

		}
	}


}
