/*
 * Offers the built-in skin and the skins folder's files in a gallery. onCreate builds the skins
 * list, with "" first for the built-in skin and then each file path in sorted order. ImageAdapter
 * draws each entry from that list, and a selection previews it in the large view. A tap saves that
 * list entry under "skin" plus the widget id, which CountdownWidget reads to paint the widget's
 * background.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the built-in skin and every downloaded one. A tap saves that skin for this widget as
 * "skin" with the widget id: a file path, or "" for the built-in skin.
 */
public class HelloGallery extends Activity {

	private int appWidgetId;
	private final List<String> skins = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		// Index 0 stands for the built-in skin; show and CountdownWidget both treat "" that way.
		skins.add("");
		// listFiles returns null when the folder does not exist, in which case only the built-in
		// skin is offered.
		File[] files = DownloaderTest.skinDir().listFiles();
		if (files != null) {
			// Files are sorted by path, so the order stays the same between visits.
			Arrays.sort(files);
			for (File file : files) {
				// Subfolders and dot-files such as the downloader's .downloadConfig are not
				// offered as skins.
				if (file.isFile() && !file.getName().startsWith(".")) {
					skins.add(file.getPath());
				}
			}
		}

		final ImageView selected = (ImageView) findViewById(R.id.ImageView01);
		Gallery gallery = (Gallery) findViewById(R.id.Gallery01);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				show(selected, skins.get(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery position and the list index match, because the adapter serves
				// straight from skins.
				getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
						.putString("skin" + appWidgetId, skins.get(position)).commit();
				finish();
			}
		});
	}

	private static void show(ImageView view, String skin) {
		if (skin.length() == 0) {
			view.setImageResource(R.drawable.ahmanred);
		} else {
			// decodeFile returns null for a missing or unreadable file, and the view then shows no
			// image.
			view.setImageBitmap(BitmapFactory.decodeFile(skin));
		}
	}

	private class ImageAdapter extends BaseAdapter {
		private final int mGalleryItemBackground;

		ImageAdapter(Context context) {
			// Reads the theme's gallery item background; the TypedArray must be recycled after
			// use.
			TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {
			return skins.size();
		}

		public Object getItem(int position) {
			return skins.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a new view and decodes its skin again.
			ImageView image = new ImageView(HelloGallery.this);
			show(image, skins.get(position));
			// Each thumbnail is a fixed 150 by 100 pixels, stretched to fit by FIT_XY.
			image.setLayoutParams(new Gallery.LayoutParams(150, 100));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(mGalleryItemBackground);
			return image;
		}
	}
}
