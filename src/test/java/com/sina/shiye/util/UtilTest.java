/*
 * Round-trips stored settings through Util with the Robolectric application context: the login
 * user, privacy, push state, first-use flag, a named string-list file, the "guest" and "user"
 * section lists, and the default-sections command output. The first asserts read defaults, so the
 * test relies on empty storage when it starts.
 */
package com.sina.shiye.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sina.shiye.data.ConstantData;
import com.sina.shiye.model.LoginUser;
import com.sina.wboard.command.SectionDefaultInsideCommand;
import com.sina.wboard.dataCenterDefine.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, subscribed section lists and the built-in default sections, kept across reads. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsRoundTrip() {
		// Defaults when nothing is stored: no user, privacy "off", push state "1" and first use
		// true.
		assertNull(Util.getUser(context));
		assertEquals("off", Util.getPrivacy(context));
		assertEquals("1", Util.getPushState(context));
		assertTrue(Util.isFirstUseApp(context));

		LoginUser user = new LoginUser();
		user.setUid("42");
		user.setGsid("g42");
		Util.saveUser(context, user);
		// The screen name is saved by its own call yet comes back through
		// getUser().getScreenName(), so both writes must land in the same user record.
		Util.saveUserName(context, "reader");
		Util.setPrivacy(context, "on");
		Util.savePushState(context, "0");
		Util.setFirstUseApp(context, false);
		Util.saveDataFile(context, new ArrayList<String>(Arrays.asList("a", "b")), "celebrity.data");

		LoginUser stored = Util.getUser(context);
		assertEquals("42", stored.getUid());
		assertEquals("g42", stored.getGsid());
		assertEquals("reader", stored.getScreenName());
		assertEquals("on", Util.getPrivacy(context));
		assertEquals("0", Util.getPushState(context));
		assertFalse(Util.isFirstUseApp(context));
		// The list file is written and read by the same name; the two-item order must come back
		// unchanged.
		assertEquals(Arrays.asList("a", "b"), Util.getDataFromFile(context, "celebrity.data"));
		Util.deleteUser(context);
		assertNull(Util.getUser(context));
	}

	@Test
	public void sectionListsFollowLoginState() {
		Util.saveSubscribedSectionList(context, "guest", new LinkedList<String>(Arrays.asList("1006", "1069")));
		Util.saveSubscribedSectionList(context, "user", new LinkedList<String>(Arrays.asList("1590")));

		// getDefaultSections and getSubscribedSectionList(null) both return the "guest" list,
		// while getMySections returns the "user" list.
		assertEquals(Arrays.asList("1006", "1069"), Util.getDefaultSections(context));
		assertEquals(Arrays.asList("1590"), Util.getMySections(context));
		assertEquals(Arrays.asList("1006", "1069"), Util.getSubscribedSectionList(context, null));
		// Ids are joined with a comma after each one: ["1590"] gives "1590,", and an empty list
		// gives "".
		assertEquals("1590,", Util.getSectionIds(context, "user"));

		Util.deleteMySecitons(context);
		assertTrue(Util.getSubscribedSectionList(context, "user").isEmpty());
		assertEquals("", Util.getSectionIds(context, "user"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void defaultSectionsInsideBecomeTheGuestList() {
		SectionDefaultInsideCommand command = new SectionDefaultInsideCommand(context);
		// initWithTarget(null) runs the command, and getResult() then holds a list of Section
		// objects; each id must be one of ConstantData.defaultSectionList.
		command.initWithTarget(null);
		List<Section> sections = (List<Section>) command.getResult();
		assertFalse(sections.isEmpty());

		LinkedList<String> ids = new LinkedList<String>();
		for (Section section : sections) {
			assertTrue(Arrays.asList(ConstantData.defaultSectionList).contains(section.getId_()));
			ids.add(section.getId_());
		}
		// saveDefaultSections writes under the "guest" key, as the read back through
		// getSubscribedSectionList(context, "guest") shows.
		Util.saveDefaultSections(context, ids);
		assertEquals(ids, Util.getSubscribedSectionList(context, "guest"));
	}
}
