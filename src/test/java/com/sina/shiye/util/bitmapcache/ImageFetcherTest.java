package com.sina.shiye.util.bitmapcache;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture from the gateway stand-in reaches the ImageView, sized, and lands in both caches. */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
	private static final String URL = "http://service.example/img/icon1006.png";
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loadImageFillsViewAndCaches() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, "thumbs");
		params.setMemCacheSizePercent(context, 0.25f);
		ImageFetcher fetcher = new ImageFetcher(context, 40);
		fetcher.addImageCache(params);
		fetcher.setImageFadeIn(false);
		ImageView view = new ImageView(context);

		fetcher.loadImage(URL, view);
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable);

		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// the 160x120 placeholder is sampled down by 2 for a 40px image size
		assertEquals(80, shown.getWidth());
		assertEquals(shown, fetcher.getImageCache().getBitmapFromMemCache(URL));
		assertNotNull(fetcher.getImageCache().getBitmapFromDiskCache(URL));

		// asked for again at full size, the picture is not the small one from the caches
		ImageView large = new ImageView(context);
		fetcher.loadImage(URL, large, -1, -1);
		waitFor(() -> large.getDrawable() instanceof BitmapDrawable);
		assertEquals(160, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());
	}
}
