/*
 * Checks NotifyNumDao's unread count, keyed by type and id. Deletion removes an exact pair or,
 * with a null id, a whole type.
 */
package com.zennelio.news.dao;

import static org.junit.Assert.assertEquals;

import com.zennelio.news.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyNumDaoTest {

	@Test
	public void countsUnreadAndDeletesByTypeAndId() {
		NotifyNumDao dao = new NotifyNumDao(AppApplication.getInstance());
		assertEquals(0, dao.getCount());
		dao.addCache("article", "5");
		dao.addCache("article", "6");
		// The same id 6 under another type is a separate entry.
		dao.addCache("news", "6");
		dao.addCache("message", "7");
		dao.addCache("message", "8");
		assertEquals(5, dao.getCount());

		// an id is matched within its type only
		dao.deleteCache("article", "6");
		assertEquals(4, dao.getCount());
		dao.deleteCache("article", "7");
		assertEquals(4, dao.getCount());

		// null: the whole type (InfoFragment marks the message list read)
		dao.deleteCache("message", null);
		// Trace: 4 entries, both message rows removed, leaving article 5 and news 6.
		assertEquals(2, dao.getCount());
		dao.deleteCache("news", "6");
		dao.deleteCache("article", "5");
		assertEquals(0, dao.getCount());
	}
}
