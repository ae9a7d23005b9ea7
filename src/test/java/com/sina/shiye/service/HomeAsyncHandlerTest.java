/*
 * Drives HomeAsyncHandler token by token against a local GatewayServer. Each test starts a query,
 * update, insert or delete, and the listener stores the reply under its token in results. await
 * steps the app's clock until that token's reply is there, then removes it. Tests then check what
 * reached the server through server.requests, or what landed in HomeProvider or the status
 * database. setUp and tearDown give each test a new handler and server and destroy the
 * HomeProvider singleton.
 */
package com.sina.shiye.service;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.db.DatabaseOpenHelper;
import com.sina.shiye.db.StatusDao;
import com.sina.shiye.model.CommentShow;
import com.sina.shiye.model.Compose;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.model.ReturnScoreResult;
import com.sina.shiye.model.Score;
import com.sina.shiye.model.Section;
import com.sina.shiye.model.Status;
import com.sina.shiye.model.Update;
import com.sina.shiye.model.UserData;
import com.sina.shiye.net.NetUtil;
import com.sina.shiye.util.Util;

import localserver.GatewayServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Each token job: HomeAsyncHandler, its processor, the gateway stand-in, then the models and the database. */
@RunWith(RobolectricTestRunner.class)
public class HomeAsyncHandlerTest {
	/**
	 * Replies keyed by token; a second reply to the same token before await removes the first
	 * would overwrite it.
	 */
	private final Map<Integer, Object> results = new HashMap<Integer, Object>();
	/**
	 * Every callback stores into the same map whatever its result type, so await treats all four
	 * kinds of job alike; the cookie is ignored.
	 */
	private final HomeAsyncHandler.AsyncHandlerListener listener = new HomeAsyncHandler.AsyncHandlerListener() {
		public void onQueryComplete(int token, Object cookie, Object result) { results.put(token, result); }
		public void onInsertComplete(int token, Object cookie, int result) { results.put(token, result); }
		public void onUpdateComplete(int token, Object cookie, int result) { results.put(token, result); }
		public void onDeleteComplete(int token, Object result) { results.put(token, result); }
	};
	private Context context;
	private GatewayServer server;
	private HomeAsyncHandler handler;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		handler = new HomeAsyncHandler(context);
		handler.setAsyncHandlerListener(listener);
		// tearDown checks this field for null because unreachableGatewayGivesNoResult stops the
		// server itself and clears the field.
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		handler.destroy();
		HomeProvider.getInstance(context).destroy();
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Waits through AppStart.waitFor, which gives up after 400 steps; the assert turns that
	 * timeout into a failure naming the token, and remove lets a later step await the same token
	 * again.
	 */
	private Object await(int token) throws InterruptedException {
		// containsKey rather than a null check, so a null reply stored by the listener still
		// counts as an answer.
		waitFor(() -> results.containsKey(token));
		assertTrue("no reply to token " + token, results.containsKey(token));
		return results.remove(token);
	}

	/**
	 * Starts the job and blocks on its reply, which may be null, as the unreachable-gateway test
	 * expects.
	 */
	private Object query(int token, Bundle args) throws InterruptedException {
		handler.startQuery(token, args);
		return await(token);
	}

	private Object update(int token, Bundle args) throws InterruptedException {
		handler.startUpdate(token, args);
		return await(token);
	}

	/**
	 * Puts the strings under "params" as one flat array, which callers fill as name, value pairs,
	 * for example section_id then 1069.
	 */
	private static Bundle params(String... params) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("params", params);
		return bundle;
	}

	private static Bundle string(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}

	/** A user signed in through the app's own gateway call, kept where the app keeps its user. */
	static void login(Context context, String uid) throws Exception {
		// Exchanges an access token of the form token-uid through the app's own NetUtil call; the
		// reply's result field is itself a JSON string, hence the nested parse that pulls gsid
		// out.
		List<NameValuePair> token = Collections.<NameValuePair>singletonList(new BasicNameValuePair("access_token", "token-" + uid));
		String reply = NetUtil.openUrlWithParams(context, "token_exchange", token, null);
		LoginUser user = new LoginUser();
		user.setUid(uid);
		user.setGsid(new JSONObject(new JSONObject(reply).getString("result")).getString("gsid"));
		// postAndRepostNeedALogin calls this before its second post to show the saved user changes
		// the outcome.
		Util.saveUser(context, user);
	}

	@Test
	public void sectionInfoIsStoredInTheSectionTable() throws Exception {
		// Token 12 returns the section; the provider query then reads the same row back by
		// section_id, including its dynamic flag.
		assertEquals("Technology", ((Section) query(12, params("section_id", "1069"))).getName());
		ArrayList<?> stored = HomeProvider.getInstance(context).query(4, "section_id", "1069");
		assertEquals("Technology", ((Section) stored.get(0)).getName());
		assertEquals("1", ((Section) stored.get(0)).getDynamic());
	}

	@Test
	public void updateStoresTheTimelineWithItsArticles() throws Exception {
		// update_list is a JSON array of section and count requests; only section 1006's first
		// update is checked.
		ArrayList<?> updates = (ArrayList<?>) query(1, params("update_list", "[{\"section_id\":\"1006\",\"count\":\"5\"}]"));
		Status first = ((Update) updates.get(0)).getTimeLineList().get(0);
		DatabaseOpenHelper db = new DatabaseOpenHelper(context);
		// A separate DatabaseOpenHelper reads what the handler wrote, so the title, the nested
		// article content and the image URL are checked after a real round trip.
		Status stored = new StatusDao(db.getReadableDatabase()).get(first.getId());
		db.close();
		assertEquals(first.getTitle(), stored.getTitle());
		assertEquals(first.getArticle().getContent(), stored.getArticle().getContent());
		assertEquals(first.getImage().getUrl(), stored.getImage().getUrl());
	}

	@Test
	public void scoresAreReadBackBySectionId() throws Exception {
		// Fetches the scores of 1006 and 1069 before token 22 reads them back for user 1000001.
		ReturnScoreResult fetched = (ReturnScoreResult) query(21, params("section_list", "1006,1069"));
		Bundle args = string("params", "1000001");
		args.putStringArrayList("data", new ArrayList<String>(Arrays.asList("1006", "1069")));
		List<?> stored = (List<?>) query(22, args);
		assertEquals(120, ((Score) stored.get(0)).getScore());
		// Compares by position, so it assumes the read-back follows the data list's order of 1006
		// then 1069.
		assertEquals(fetched.scoreList.getScoreList().get(1).getScore(), ((Score) stored.get(1)).getScore());
	}

	@Test
	public void articleCommentsAreListed() throws Exception {
		List<?> comments = (List<?>) query(64, params("url", "http://service.example/article/10001.html", "page", "1", "count", "6"));
		assertEquals("Finally, the detour was long.", ((CommentShow) comments.get(0)).getText());
	}

	@Test
	public void collectAddStateDelete() throws Exception {
		Bundle article = string("section_id", "1006");
		article.putString("article_id", "10001");
		assertEquals("1", ((MessageInfo) query(70, article)).getStatus());
		// Each step gets a copy of the bundle, so a job that writes into its args, as token 54
		// does with "result", cannot leak into the next step.
		assertEquals("true", query(71, new Bundle(article)));
		handler.startDelete(68, new Bundle(article));
		assertEquals(1, await(68));
		// After the delete replies 1, the same state query turns from "true" to "false".
		assertEquals("false", query(71, new Bundle(article)));
		// Logged out, requests carry the device fields but no user.
		Map<String, String> sent = server.requests("collection_add").get(0);
		assertEquals("11", sent.get("device_type"));
		assertTrue(!sent.containsKey("user_id") && sent.containsKey("skey") && sent.containsKey("device_id"));
	}

	@Test
	public void userInfoComesFromWeiboInterface() throws Exception {
		UserData user = (UserData) query(88, params("interface_name", "users/show", "params", "[{\"uid\":\"1000001\"}]"));
		assertEquals("Reader Li", user.getName());
	}

	@Test
	public void postAndRepostNeedALogin() throws Exception {
		// Without a saved user the post replies -1 and the server records no weibo_status_update.
		assertEquals(-1, update(34, string("status", "Hello river")));
		assertEquals(0, server.requests("weibo_status_update").size());

		login(context, "1000001");
		// After login the same post replies 1 and carries the saved uid as user_id.
		assertEquals(1, update(34, string("status", "Hello river")));
		Map<String, String> sent = server.requests("weibo_status_update").get(0);
		assertEquals("Hello river", sent.get("status"));
		assertEquals("1000001", sent.get("user_id"));
		Bundle repost = string("id", "10001");
		repost.putString("status", "Worth reading");
		assertEquals(1, update(54, repost));
		// The repost's MessageInfo comes back in the args bundle itself under "result", not
		// through the listener.
		assertEquals("1", ((MessageInfo) repost.getSerializable("result")).getStatus());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		// Feedback needs no login; the text reaches the server as message.
		assertEquals(1, update(73, string("status", "Pictures load slowly")));
		assertEquals("Pictures load slowly", server.requests("service_feedback").get(0).get("message"));
	}

	@Test
	public void pushTokenIsAddedAndDeleted() throws Exception {
		// Token 83 adds a push token and 82 removes it, with the server's pushTokens checked after
		// each.
		assertEquals("1", ((MessageInfo) query(83, string("gdid", "gd-42"))).getStatus());
		assertTrue(server.pushTokens().contains("gd-42"));
		query(82, string("gdid", "gd-42"));
		assertTrue(!server.pushTokens().contains("gd-42"));
	}

	@Test
	public void offlinePageIsKeptInTheOfflineDatabase() throws Exception {
		// Marks external storage mounted and creates the offline directory before token 49 fetches
		// the timeline to be stored.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TaskController.getOffLineDirectory().mkdirs();
		ArrayList<?> updates = (ArrayList<?>) query(49, params("update_list", "[{\"section_id\":\"1006\",\"count\":\"5\"}]"));
		Compose page = new Compose();
		page.setSection_id("1006");
		page.setPage("1");
		page.setContent(((Update) updates.get(0)).getTimeLineList());
		Bundle args = new Bundle();
		args.putSerializable("compose", page);
		args.putBoolean("isOffline", true);
		// Token 85 inserts the page with isOffline set; await only waits here and its value is
		// unused.
		handler.startInsert(85, args);
		await(85);

		Bundle key = string("section_id", "1006");
		key.putString("page", "1");
		// Token 55 reads page 1 of section 1006 back, while token 48 with a copy of the same key
		// replies null.
		Compose stored = (Compose) query(55, key);
		assertEquals(page.getContent().get(0).getTitle(), stored.getContent().get(0).getTitle());
		assertNull(query(48, new Bundle(key)));
	}

	@Test
	public void unreachableGatewayGivesNoResult() throws Exception {
		login(context, "1000001");
		// Logs in first, so the failures below come from the stopped server, not a missing user;
		// nulling the field keeps tearDown from stopping it twice.
		server.stop();
		server = null;
		// With no gateway, a query replies null while an update or insert replies -1.
		assertNull(query(12, params("section_id", "1069")));
		assertEquals(-1, update(73, string("status", "hello")));
		Bundle add = params("1069");
		add.putSerializable("data", new Section());
		handler.startInsert(6, add);
		assertEquals(-1, await(6));
	}
}
