/*
 * Robolectric tests of skins: the downloader screen, the lazily loaded skin list, and the gallery
 * that applies a skin to a widget. Each instance's TestServer serves a skins.txt index naming
 * a.png and b.png, with one PNG as the body of both. stop() shuts the server down after each test.
 * Downloads and image loads run off the main thread, so the tests poll with TestServer.await.
 */
package factory.widgets.FlipClockAhManRED;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class SkinsTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built for each test instance, so the proxy properties it sets point at this test's server.
	 */
	final TestServer server = new TestServer();
	/** A 32-pixel-wide PNG, half as wide as the built-in skin. */
	final byte[] skin;

	/**
	 * The stub drawable's bytes serve as both skin files, so a width of 32 later tells a
	 * downloaded skin from the built-in one of 64.
	 */
	public SkinsTest() throws Exception {
		skin = app.getResources().openRawResource(R.drawable.stub).readAllBytes();
		// The index has one file name per line, and each file is served at the same base address
		// followed by its name.
		server.page(DownloaderTest.SKIN_SERVER + "skins.txt", "a.png\nb.png\n");
		server.pages.put(DownloaderTest.SKIN_SERVER + "a.png", skin);
		server.pages.put(DownloaderTest.SKIN_SERVER + "b.png", skin);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void downloaderFetchesEverySkinAndRecordsThem() throws Exception {
		final DownloaderTest screen = Robolectric.buildActivity(DownloaderTest.class).setup().get();
		// The downloader reports that it has finished with text starting "Done".
		TestServer.await(() -> ((TextView) screen.findViewById(R.id.downloaderinfo)).getText().toString().startsWith("Done"));
		assertTrue(new File(DownloaderTest.skinDir(), "a.png").isFile());
		assertTrue(new File(DownloaderTest.skinDir(), "b.png").isFile());
		// .downloadConfig holds the index exactly as served.
		assertEquals("a.png\nb.png\n", new String(Files.readAllBytes(new File(DownloaderTest.skinDir(), ".downloadConfig").toPath())));
	}

	@Test
	public void lazyListShowsTheSkinsAndFetchesOneOnATap() throws Exception {
		LazyLoadMainActivity screen = Robolectric.buildActivity(LazyLoadMainActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// Waits for the adapter, which appears only once the index has loaded; the count of 2
		// matches the two names.
		TestServer.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		final ImageView image = (ImageView) row.findViewById(R.id.image);
		// Row 1's thumbnail loads in the background until the image view holds a BitmapDrawable.
		TestServer.await(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals("b.png", ((TextView) row.findViewById(R.id.text)).getText().toString());

		// Tapping row 1 fetches only b.png; a.png stays absent.
		list.performItemClick(row, 1, 1);
		TestServer.await(() -> new File(DownloaderTest.skinDir(), "b.png").isFile());
		assertTrue(new File(DownloaderTest.skinDir(), "b.png").isFile());
		assertTrue(!new File(DownloaderTest.skinDir(), "a.png").exists());
	}

	@Test
	public void galleryChoiceShowsOnTheWidget() throws Exception {
		// Writes a.png into the skin directory directly, without the downloader.
		DownloaderTest.skinDir().mkdirs();
		File file = new File(DownloaderTest.skinDir(), "a.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(skin);
		out.close();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(CountdownWidget.class, R.layout.countdownwidget);
		ImageView themeimage = (ImageView) widgets.getViewFor(id).findViewById(R.id.themeimage);
		// With no skin chosen, the widget shows the built-in image, 64 pixels wide.
		assertEquals(64, themeimage.getDrawable().getIntrinsicWidth());

		HelloGallery gallery = Robolectric.buildActivity(HelloGallery.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		Gallery skins = (Gallery) gallery.findViewById(R.id.Gallery01);
		assertEquals(2, skins.getAdapter().getCount());
		// A null view still triggers the gallery's item listener for position 1, and the choice
		// finishes the activity.
		skins.performItemClick(null, 1, 1);
		assertTrue(gallery.isFinishing());

		WidgetTest.update(app, id);
		themeimage = (ImageView) widgets.getViewFor(id).findViewById(R.id.themeimage);
		// After a redraw, the theme image is the 32-pixel downloaded skin.
		assertEquals(32, ((BitmapDrawable) themeimage.getDrawable()).getBitmap().getWidth());
		// Setting checkednoskin to 1 hides the skin image on the next redraw.
		app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putLong("checkednoskin" + id, 1).commit();
		WidgetTest.update(app, id);
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.themeimage).getVisibility());
	}
}
