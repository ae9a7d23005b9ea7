/*
 * Opens CommentsActivity for article 10001 as a signed-in user and waits for its one comment from
 * the local gateway. An empty send must produce no request. A real comment must reach
 * weibo_comments_create, go to the top of the list and raise the count to 2. tearDown clears
 * DataCenter's login so later tests start signed out.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.WeiboComment;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		DataCenter.shareInstance().setUserLoginInfo(null);
		server.stop();
	}

	@Test
	public void listsTheCommentsAndPostsOne() throws Exception {
		GatewayLogin.login("1000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
		intent.putExtra("section_name", "Headlines");
		intent.putExtra("url", "http://service.example/article/10001.html");
		intent.putExtra("title", "River bridge reopens after repairs");
		intent.putExtra("status_id", "10001");
		intent.putExtra("displayType", "text");
		CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.comments_list);
		// Steps the clock until the adapter holds the server's single comment.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Finally, the detour was long.", ((WeiboComment) list.getAdapter().getItem(0)).getText());

		// An empty comment is refused without a request.
		activity.findViewById(R.id.comment_send_btn).performClick();
		assertEquals(0, server.requests("weibo_comments_create").size());

		((EditText) activity.findViewById(R.id.comments_edit)).setText("Good news for the buses");
		activity.findViewById(R.id.comment_send_btn).performClick();
		// Two items means the posted comment was added beside the earlier one.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Good news for the buses", server.requests("weibo_comments_create").get(0).get("comment"));
		// The new comment sits at position 0, ahead of the older comment.
		assertEquals("Good news for the buses", ((WeiboComment) list.getAdapter().getItem(0)).getText());
		// getView builds row 0 afresh to read the time label shown for a comment posted a moment
		// ago.
		assertEquals("刚刚", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comment_item_time)).getText().toString());
		// The header count follows the list, from 1 to 2.
		assertEquals("2", ((TextView) activity.findViewById(R.id.comments_num)).getText().toString());
	}
}
