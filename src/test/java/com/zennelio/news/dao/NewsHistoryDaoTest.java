/*
 * Checks that the read-history string kept for key "0" starts empty, grows by merging
 * comma-wrapped ids, and persists.
 */
package com.zennelio.news.dao;

import static org.junit.Assert.assertEquals;

import com.zennelio.news.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsHistoryDaoTest {

	@Test
	public void historyStringIsEmptyThenGrowsAndIsStored() {
		NewsHistoryDao dao = new NewsHistoryDao(AppApplication.getInstance());
		// Welcome reads it at start: never null
		assertEquals("", dao.getCache("0").getHistoryStr());

		String history = dao.updateUserHistory(",12,", dao.getCache("0").getHistoryStr());
		assertEquals(",12,", history);
		// Merging ",3," into ",12," shares the boundary comma, giving ",12,3," and not ",12,,3,".
		history = dao.updateUserHistory(",3,", history);
		assertEquals(",12,3,", history);

		// A new dao reads the same value, so it is stored and not only held in memory.
		assertEquals(",12,3,", new NewsHistoryDao(AppApplication.getInstance()).getCache("0").getHistoryStr());
	}
}
