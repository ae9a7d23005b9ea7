package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.sina.shiye.R;

import localserver.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** sinashiyeandroid:// links, as a web page or another app sends them: they reach TipsService, which opens the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class TipsServiceTest {

	/** The link as the system delivers it; returns the screen TipsService opened. */
	private static Intent follow(String link) {
		Application app = RuntimeEnvironment.getApplication();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// resolveService with no flags finds the service declared for this VIEW intent.
		ResolveInfo target = app.getPackageManager().resolveService(view, 0);
		assertEquals(TipsService.class.getName(), target.serviceInfo.name);
		// startCommand(0, 1): no start flags, start id 1.
		Robolectric.buildService(TipsService.class, view).create().startCommand(0, 1);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void articleLinkOpensTheReaderOnThatArticle() throws Exception {
		GatewayServer gateway = GatewayServer.start();
		try {
			// Link fields are separated by "::"; msg_type=2 with section and article ids leads to
			// the push reader.
			Intent open = follow("sinashiyeandroid://msg_type=2::section_id=1006::article_id=10002::section_type=article");
			assertEquals(PushDetailPageActivity.class.getName(), open.getComponent().getClassName());
			PushDetailPageActivity reader = Robolectric.buildActivity(PushDetailPageActivity.class, open).setup().get();
			TextView title = (TextView) reader.findViewById(R.id.article_title);
			// The title is filled once the article is fetched, so the test waits for non-empty
			// text.
			waitFor(() -> title.getText().length() > 0);
			assertEquals("Autumn rain brings relief to farms", title.getText().toString());
		} finally {
			gateway.stop();
		}
	}

	@Test
	public void appAndSectionLinksOpenHomeOrTheSectionsList() {
		// msg_type=0 opens home; msg_type=1 opens a section list whose activity follows
		// section_type, article giving PushComposingActivity and photo giving PushPicListActivity.
		assertEquals(HomeActivity.class.getName(), follow("sinashiyeandroid://msg_type=0").getComponent().getClassName());

		Intent list = follow("sinashiyeandroid://msg_type=1::section_id=1006::section_type=article");
		assertEquals(PushComposingActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1006", list.getStringExtra("section_id"));
		Intent photos = follow("sinashiyeandroid://msg_type=1::section_id=1590::section_type=photo");
		assertEquals(PushPicListActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("1590", photos.getStringExtra("section_id"));

		// A link without msg_type starts nothing, so follow returns null.
		assertNull(follow("sinashiyeandroid://section_id=1006"));
	}
}
