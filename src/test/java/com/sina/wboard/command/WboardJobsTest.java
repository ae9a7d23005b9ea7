/*
 * Runs data-layer commands one at a time against a local GatewayServer. Each command is built with
 * the application context, started by initWithTarget() with its input, and read with getResult().
 * Tests then check both the parsed result and the parameters the server recorded for that action.
 * DataCenter is reached through shareInstance(), so setUp clears its login before each test, and
 * tearDown stops the server.
 */
package com.sina.wboard.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.model.MixedCategoryList;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.dataCenterDefine.MediaCardListData;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.PrivacyGetData;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionCelebrityPostInfo;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.User;
import com.sina.wboard.dataCenterDefine.UserServiceFeedbackPostInfo;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;
import com.sina.wboard.dataCenterDefine.WeiboSetPrivacyParams;
import com.sina.wboard.db.DatabaseProvider;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer's jobs, each through its command as the screens run it, against the local gateway. */
@RunWith(RobolectricTestRunner.class)
public class WboardJobsTest {
	/**
	 * The server keeps, per action name, every request's parameters in order, and lastRequest()
	 * reads them.
	 */
	private GatewayServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = GatewayServer.start();
		context = RuntimeEnvironment.getApplication();
		// The login test stores a user in the shared DataCenter, so it is cleared here and each
		// test starts logged out.
		DataCenter.shareInstance().setUserLoginInfo(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * initWithTarget's return is cast back to TNF_Command before getResult(). The result is a
	 * plain Object that each caller casts to what its command yields: a MixedCategoryList, a
	 * Message, a list, a String "true"/"false" or a data holder.
	 */
	private static Object run(TNF_Command command, Object input) {
		return ((TNF_Command) command.initWithTarget(input)).getResult();
	}

	/**
	 * Returns the most recent request for the action; with none recorded, list.get(-1) throws,
	 * failing the test.
	 */
	private Map<String, String> lastRequest(String action) {
		List<Map<String, String>> list = server.requests(action);
		return list.get(list.size() - 1);
	}

	@Test
	public void sectionListIsFetchedThenReportedUnchanged() {
		// The first fetch sends dynamic=1 and returns the parsed categories, with "News" first.
		Object first = run(new SectionListCommand(context), new Bundle());
		assertEquals("News", ((MixedCategoryList) first).getCategories().get(0).getName());
		assertEquals("1", lastRequest("section_list").get("dynamic"));
		// the digest of that reply goes with the next request, which the server answers as unchanged
		Message second = (Message) run(new SectionListCommand(context), new Bundle());
		assertEquals("1", second.getStatus());
		assertEquals(Util.getSectionListMD5(context), lastRequest("section_list").get("update_key"));
	}

	@Test
	public void sectionArticlesAreLoadedAndStored() {
		// Stored data for 1006 is deleted first, so the update request carries since_id "" with
		// count "12" and returns all six items, newest (10006) first.
		DataCenter.shareInstance().deleteAllSectionData("1006", context);
		Section section = new Section();
		section.setId_("1006");
		section.setDisplay_type("text");
		GetSectionInfoMsg params = new GetSectionInfoMsg();
		params.setSection(section);
		ArrayList<Status> list = (ArrayList<Status>) run(new SectionLoadUpdateCommand(context), params);
		assertEquals("[{\"section_id\":\"1006\",\"since_id\":\"\",\"count\":\"12\"}]", lastRequest("update").get("update_list"));
		assertEquals(6, list.size());
		Status newest = list.get(0);
		assertEquals("10006", newest.getId_());
		assertEquals("http://service.example/article/10006.html", newest.getArticle().getUrl());
		// the local load reads the stored rows back, nested parts included
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("10006");
		// Reading back from the database by section and id must rebuild the nested article and
		// image, not only the top-level title.
		Status stored = DatabaseProvider.getInstance(context).getStatusList("1006", ids).get(0);
		assertEquals(newest.getTitle(), stored.getTitle());
		assertEquals(newest.getArticle().getContent(), stored.getArticle().getContent());
		assertEquals(newest.getImage().getUrl(), stored.getImage().getUrl());
	}

	@Test
	public void collectingAnArticleShowsInItsState() {
		CollectionInfo info = new CollectionInfo();
		info.setSection_id("1006");
		info.setArticle_id("10003");
		// Add returns a Message with status "1", while the state command returns the String "true"
		// or "false".
		assertEquals("1", ((Message) run(new CollectionAddCommand(context), info)).getStatus());
		assertEquals("10003", lastRequest("collection_add").get("article_id"));
		assertEquals("true", run(new CollectionStateCommand(context), info));
		// The delete's result is not checked; only the state read after it is.
		run(new CollectionDeleteCommand(context), info);
		assertEquals("false", run(new CollectionStateCommand(context), info));
	}

	@Test
	public void feedbackIsSent() {
		UserServiceFeedbackPostInfo feedback = new UserServiceFeedbackPostInfo();
		feedback.setMessage("Pictures load slowly");
		assertEquals("1", ((Message) run(new FeedbackCommand(context), feedback)).getStatus());
		assertEquals("Pictures load slowly", lastRequest("service_feedback").get("message"));
		// The type "0" is sent although the test never sets one on the feedback object.
		assertEquals("0", lastRequest("service_feedback").get("type"));
	}

	@Test
	public void privacySetIsReadBack() {
		WeiboSetPrivacyParams params = new WeiboSetPrivacyParams();
		params.setPrivacy("on");
		assertEquals("1", ((Message) run(new PrivacySetCommand(context), params)).getStatus());
		assertEquals("on", lastRequest("privacy_set").get("privacy"));
		// A successful set updates DataCenter's privacy flag directly.
		assertTrue(DataCenter.shareInstance().isOpenPrivacy());
		// Clearing the cached status means the true value seen afterwards can only come from the
		// get command's reply.
		DataCenter.shareInstance().setPrivacyStatus(null);
		PrivacyGetData data = (PrivacyGetData) run(new PrivacyGetCommand(context), null);
		assertEquals("on", data.getResult());
		assertTrue(DataCenter.shareInstance().isOpenPrivacy());
	}

	@Test
	public void loginUserKeepsItsGsidThroughTheProfileRefresh() throws Exception {
		// as the login processor does with the gsid the token exchange gave
		String gsid = "gs-1000001";
		LoginUser login = new LoginUser();
		login.setUid("1000001");
		login.setGsid(gsid);
		DataCenter.shareInstance().setUserLoginInfo(login);
		User user = (User) run(new WeiboUserShowCommand(context), "1000001");
		assertEquals("Reader Li", user.getUsername());
		// The stored login's gsid goes out as auth_key_0 on the profile request.
		assertEquals(gsid, lastRequest("weibo_interface").get("auth_key_0"));
		// the refreshed login is what gets stored, and it reads back with the gsid
		LoginUser stored = DataCenter.shareInstance().getUserLoginInfo();
		assertEquals("Reader Li", stored.getUsername());
		assertTrue(DataCenter.shareInstance().isUserLogin());
		// Serializing through toString() and the String constructor must keep the gsid and avatar
		// URL from the refreshed profile.
		LoginUser reread = new LoginUser(stored.toString());
		assertEquals(gsid, reread.getGsid());
		assertEquals("http://service.example/img/u1000001.png", reread.getAvator().getUrl());
	}

	@Test
	public void yesterdaysCelebritiesAreReplacedByTodays() {
		SectionCelebrityPostInfo first = new SectionCelebrityPostInfo();
		first.setCount("20");
		first.setPage("1");
		int shown = ((List<?>) run(new SectionCelebrityCommand(context), first)).size();
		// Blanking the saved fetch time in the SETTING preferences makes the second run fetch
		// again. The third run is served from cache, so the server sees exactly two requests.
		context.getSharedPreferences(DataCenter.SETTING, 0).edit().putString("getSectionCelebrityTime", "").commit();
		assertEquals(shown, ((List<?>) run(new SectionCelebrityCommand(context), first)).size());
		// today's list now comes from the cache, once
		assertEquals(shown, ((List<?>) run(new SectionCelebrityCommand(context), first)).size());
		assertEquals(2, server.requests("section_celebrity").size());
	}

	@Test
	public void mediaCardsArePaged() {
		WeiboMediaParams params = new WeiboMediaParams();
		params.setSection_id("5001");
		params.setMedia_uid("2001");
		// Page 1 asks for 3 cards, but the reply's total is "2" and two cards come back, each with
		// its article list parsed.
		params.setPage(1);
		params.setCount(3);
		MediaCardListData cards = (MediaCardListData) run(new WeiboMediaCardCommand(context), params);
		Map<String, String> request = lastRequest("weibo_media_card");
		assertEquals("2001", request.get("media_uid"));
		assertEquals("3", request.get("count"));
		assertEquals("2", cards.getTotal());
		assertEquals(2, cards.getCardList().size());
		MediaCardArticle article = cards.getCardList().get(0).getArticleList().get(0);
		assertEquals("Our camera bag", article.getTitle());
		assertEquals("http://service.example/img/a40002.png", article.getImage().getUrl());
	}
}
