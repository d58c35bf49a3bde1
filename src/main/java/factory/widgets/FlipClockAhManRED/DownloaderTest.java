/*
 * Fills the skins folder from the server on a background thread while a text view reports
 * progress. listSkins reads the server's list and fetch copies one file. LazyLoadMainActivity
 * reuses both, and HelloGallery reads the folder from skinDir. The .downloadConfig list is written
 * only after every fetch has succeeded.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads every skin that the skin server lists into the skins folder, then records the files
 * it fetched in the folder's .downloadConfig.
 */
public class DownloaderTest extends Activity {

	/** The skin server: it lists its skins in skins.txt, one file name a line, beside the files. */
	static final String SKIN_SERVER = "http://skins.example.com/large/";
	private TextView info;

	static File skinDir() {
		return new File(Environment.getExternalStorageDirectory(), "factory.widgets.skins/large");
	}

	static List<String> listSkins() throws IOException {
		List<String> names = new ArrayList<String>();
		// Each line is trimmed, and blank lines are skipped, so a trailing newline adds no empty
		// name.
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(SKIN_SERVER + "skins.txt").openStream()));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().length() > 0) {
					names.add(line.trim());
				}
			}
		} finally {
			in.close();
		}
		return names;
	}

	/** Copies one skin from the server into the skins folder. */
	static File fetch(String name) throws IOException {
		File dir = skinDir();
		// mkdirs creates any missing parent folders and does nothing when the folder already
		// exists.
		dir.mkdirs();
		File file = new File(dir, name);
		InputStream in = new URL(SKIN_SERVER + name).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return file;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloader);
		info = (TextView) findViewById(R.id.downloaderinfo);
		info.setText("Looking for skins...");
		new Thread() {
			public void run() {
				try {
					List<String> names = listSkins();
					for (int i = 0; i < names.size(); i++) {
						// The first failure jumps to the catch: files already fetched stay, and no
						// .downloadConfig is written.
						fetch(names.get(i));
						show("Downloaded " + (i + 1) + " of " + names.size());
					}
					// Reached only after every listed skin was fetched; each name goes on its own
					// line.
					PrintWriter config = new PrintWriter(new File(skinDir(), ".downloadConfig"));
					for (String name : names) {
						config.println(name);
					}
					config.close();
					show("Done: " + names.size() + " skins downloaded");
				} catch (IOException e) {
					show("Could not download the skins: " + e);
				}
			}
		}.start();
	}

	/**
	 * Work runs on the background thread, so each text change is posted to the UI thread, the only
	 * one allowed to touch the view.
	 */
	private void show(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				info.setText(text);
			}
		});
	}
}
