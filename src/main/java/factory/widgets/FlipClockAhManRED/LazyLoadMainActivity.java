/*
 * Lists the skin server's skins and downloads single ones on demand. Three kinds of work share one
 * two-thread pool: the first task reads the list with DownloaderTest.listSkins and sets
 * SkinAdapter on the UI thread, each row's image is loaded when the row is first drawn, and each
 * tap runs DownloaderTest.fetch. Results come back through runOnUiThread. The images map is
 * touched only on the UI thread. onDestroy shuts the pool down.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the skin server's skins, each row's image loaded off the main thread once the row is
 * shown. A tap downloads that one skin into the skins folder.
 */
public class LazyLoadMainActivity extends Activity {

	/**
	 * Loaded thumbnails by skin name; the map is read in getView and filled in runnables posted to
	 * the UI thread, so one thread uses it.
	 */
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	/**
	 * With two threads, thumbnail loads, the list request and downloads wait in one queue in the
	 * order they were added.
	 */
	private final ExecutorService loader = Executors.newFixedThreadPool(2);
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lazymain);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's adapter holds skin names, so the clicked item is the file name to
				// fetch.
				final String name = (String) parent.getItemAtPosition(position);
				loader.execute(new Runnable() {
					public void run() {
						try {
							DownloaderTest.fetch(name);
							toast("Saved " + name);
						} catch (IOException e) {
							toast("Could not download " + name);
						}
					}
				});
			}
		});
		// Until this task sets the adapter, the list stays empty; a failure leaves it empty and
		// shows a toast.
		loader.execute(new Runnable() {
			public void run() {
				try {
					final List<String> names = DownloaderTest.listSkins();
					runOnUiThread(new Runnable() {
						public void run() {
							list.setAdapter(new SkinAdapter(names));
						}
					});
				} catch (IOException e) {
					toast("Could not reach the skin server");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// shutdownNow drops queued tasks and interrupts running ones, so loads still waiting never
		// start.
		loader.shutdownNow();
		super.onDestroy();
	}

	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(LazyLoadMainActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private class SkinAdapter extends ArrayAdapter<String> {
		SkinAdapter(List<String> names) {
			super(LazyLoadMainActivity.this, R.layout.lazyitem, R.id.text, names);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			final String name = getItem(position);
			final ImageView image = (ImageView) row.findViewById(R.id.image);
			// The tag tells a recycled row that it now shows another skin.
			image.setTag(name);
			// A cached thumbnail is shown at once, with no new request.
			if (images.containsKey(name)) {
				image.setImageBitmap(images.get(name));
				return row;
			}
			// The stub stands in until the load finishes, so a recycled row never shows the
			// previous skin's image.
			image.setImageResource(R.drawable.stub);
			loader.execute(new Runnable() {
				public void run() {
					Bitmap bitmap = null;
					try {
						// The thumbnail is the skin file itself, fetched by name from the same
						// server folder.
						InputStream in = new URL(DownloaderTest.SKIN_SERVER + name).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					final Bitmap loaded = bitmap;
					runOnUiThread(new Runnable() {
						public void run() {
							// A failed fetch or undecodable data gives null and is not cached, so
							// the row tries again when next drawn.
							if (loaded == null) {
								return;
							}
							images.put(name, loaded);
							// The bitmap is cached either way but set only if the view still shows
							// this name; a recycled row keeps its newer image.
							if (name.equals(image.getTag())) {
								image.setImageBitmap(loaded);
							}
						}
					});
				}
			});
			return row;
		}
	}
}
