package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server rules the app's jobs rest on, through the host names and TLS setup the app uses. */
@RunWith(RobolectricTestRunner.class)
public class GatewayServerTest {
	private static final String GATEWAY = "http://service.example/api/gateway.php";
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, and so its own state, because posts and subscriptions
		// change later replies. start() waits for ports 80 and 443 if an earlier run still holds
		// them.
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * fields must come as name, value pairs in turn. The reply body is read as UTF-8 and parsed as
	 * JSON, so a reply that is not JSON throws here.
	 */
	private static JsonElement post(String url, String... fields) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return JsonParser.parseString(EntityUtils.toString(new DefaultHttpClient(new BasicHttpParams()).execute(post).getEntity(), "UTF-8"));
	}

	/**
	 * When no section in the batch has anything to return, update answers with a status object
	 * instead of an array, so its status_info is returned in place of ids. Otherwise the ids of
	 * the first entry's timeline are joined with spaces, newest first.
	 */
	private static String timelineIds(String updateItem) throws Exception {
		JsonElement reply = post(GATEWAY, "action", "update", "update_list", "[" + updateItem + "]");
		if (reply.isJsonObject()) {
			return reply.getAsJsonObject().get("status_info").getAsString();
		}
		StringBuilder ids = new StringBuilder();
		for (JsonElement s : reply.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("timeline")) {
			ids.append(s.getAsJsonObject().get("id").getAsString()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void timelinePagesBySinceMaxAndIdList() throws Exception {
		assertEquals("10006 10005 10004 10003", timelineIds("{\"section_id\":\"1006\",\"since_id\":\"\",\"count\":\"4\"}"));
		// since_id is exclusive: with 10004 only the two newer ids pass, even though count allows
		// 12.
		assertEquals("10006 10005", timelineIds("{\"section_id\":\"1006\",\"since_id\":\"10004\",\"count\":\"12\"}"));
		// max_id is inclusive: the load-more job drops the first status, article detail asks for exactly it
		assertEquals("10003 10002", timelineIds("{\"section_id\":\"1006\",\"max_id\":\"10003\",\"count\":\"2\"}"));
		// id_list gives the ids in the order of the list, not newest first.
		assertEquals("10002 10005", timelineIds("{\"section_id\":\"1006\",\"id_list\":\"10002,10005\",\"count\":\"2\"}"));
		// Nothing is newer than 10006, so the whole batch yields the status object rather than an
		// array.
		assertEquals("no available update", timelineIds("{\"section_id\":\"1006\",\"since_id\":\"10006\",\"count\":\"12\"}"));
		// update_article_id reads the first page, so count 3 gives the three newest ids.
		JsonArray idList = post(GATEWAY, "action", "update_article_id", "section_id", "1006", "count", "3")
				.getAsJsonObject().getAsJsonArray("id_list");
		assertEquals("[\"10006\",\"10005\",\"10004\"]", idList.toString());
	}

	@Test
	public void sectionListAnswersUnchangedForTheDigestOfItsLastReply() throws Exception {
		JsonElement list = post(GATEWAY, "action", "section_list", "update_key", "");
		assertTrue(list.isJsonArray());
		// The digest is the MD5 hex of the exact JSON text of the previous reply. A match gets
		// status 1 instead of the list.
		JsonObject same = post(GATEWAY, "action", "section_list", "update_key", GatewayServer.md5(list.toString())).getAsJsonObject();
		assertEquals("1", same.get("status").getAsString());
		// a subscription changes the section scores, so the digest no longer matches
		post(GATEWAY, "action", "section_set", "device_id", "d1", "list", "1006,1069,962,");
		assertTrue(post(GATEWAY, "action", "section_list", "update_key", GatewayServer.md5(list.toString())).isJsonArray());
	}

	@Test
	public void tokenExchangeOverTlsGivesAGsidThatAuthorisesPosts() throws Exception {
		// The exchange reply carries the account data as JSON text inside result, so the text is
		// parsed a second time to reach the gsid.
		String result = post("https://api.weibo.cn/2/account/token_exchange", "access_token", "tok-1")
				.getAsJsonObject().get("result").getAsString();
		String gsid = JsonParser.parseString(result).getAsJsonObject().get("gsid").getAsString();
		// A gsid that the exchange never issued counts as not signed in.
		assertEquals("error", post(GATEWAY, "action", "weibo_account_status", "user_id", "1000001", "auth_key_0", "wrong")
				.getAsJsonObject().get("status_info").getAsString());
		String[] auth = {"user_id", "1000001", "auth_type", "2", "auth_key_0", gsid};
		assertEquals("1", post(GATEWAY, concat(auth, "action", "weibo_account_status")).getAsJsonObject().get("status").getAsString());
		assertEquals("1", post(GATEWAY, concat(auth, "action", "weibo_status_update", "status", "hello")).getAsJsonObject().get("status").getAsString());
		// Text equal to the user's newest own post is refused.
		assertEquals("repeated weibo text", post(GATEWAY, concat(auth, "action", "weibo_status_update", "status", "hello"))
				.getAsJsonObject().get("status_info").getAsString());
		// A user's own posts form section w_ plus the user id. The post just made is the newest,
		// so it comes first.
		JsonObject mine = post(GATEWAY, "action", "update", "update_list", "[{\"section_id\":\"w_1000001\",\"max_id\":\"\",\"count\":\"3\"}]")
				.getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("hello", mine.getAsJsonArray("timeline").get(0).getAsJsonObject().get("text").getAsString());
		// requests keeps each call's form fields in order, which lets the test check the token the
		// exchange received.
		assertEquals("tok-1", server.requests("token_exchange").get(0).get("access_token"));
	}

	/**
	 * Puts the shared auth fields ahead of the per-call ones. The server reads the fields into a
	 * map keyed by name, so their order in the form does not change the reply.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
