/*
 * Checks FriendsReadProcessor's direct query path against a local GatewayServer after signing in
 * through HomeAsyncHandlerTest.login. The finally block destroys the HomeProvider singleton and
 * stops the server, so the next test gets a fresh provider and a free server.
 */
package com.sina.shiye.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.model.User;

import java.util.List;

import localserver.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsReadProcessorTest {

	/** Tokens 20, 38 and 33: the friend list as the gateway sends it to this client, kept, and one user's info. */
	@Test
	public void friendsAreFetchedKeptAndLookedUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GatewayServer server = GatewayServer.start();
		try {
			HomeAsyncHandlerTest.login(context, "1000001");
			FriendsReadProcessor processor = new FriendsReadProcessor(context);

			Bundle page = new Bundle();
			page.putInt("page", 1);
			page.putInt("count", 15);
			page.putInt("vision", 1);
			// query returns Object, so the page bundle asks for page 1 with count 15 and vision 1,
			// and the reply is cast to a list of User.
			List<?> friends = (List<?>) processor.query(20, page);
			assertEquals("Wang Fang", ((User) friends.get(0)).getUsername());
			assertEquals("1000003", ((User) friends.get(1)).getUser_id());
			// Runs after token 20, whose friends it reads back from what was kept, and expects
			// both of them.
			assertEquals(2, ((List<?>) processor.query(38, new Bundle())).size());

			Bundle target = new Bundle();
			target.putString("data", "1000003");
			assertEquals("Zhao Ming", ((User) processor.query(33, target)).getUsername());
		} finally {
			HomeProvider.getInstance(context).destroy();
			server.stop();
		}
	}
}
