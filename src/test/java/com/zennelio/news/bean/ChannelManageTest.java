/*
 * Checks ChannelManage's user-channel list: an empty ArrayList at first, then exactly what
 * initDefaultChannel stored, in insertion order, with each call replacing the previous list.
 */
package com.zennelio.news.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennelio.news.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelManageTest {

	/**
	 * Formats the list as id:name entries separated by spaces. trim() drops the trailing space.
	 */
	private static String names(List<ChannelItem> list) {
		StringBuilder sb = new StringBuilder();
		for (ChannelItem item : list) {
			sb.append(item.getId()).append(':').append(item.getName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void keepsTheUserChannelsInOrderAndReplacesThem() {
		ChannelManage manage = ChannelManage.getManage(AppApplication.getInstance().getSQLHelper());
		List<ChannelItem> none = manage.getUserChannel();
		// Welcome casts the list to ArrayList
		assertTrue(none instanceof java.util.ArrayList);
		assertTrue(none.isEmpty());

		manage.initDefaultChannel(Arrays.asList(new ChannelItem(5, "体育"), new ChannelItem(1, "要闻"),
				new ChannelItem(3, "财经")));
		// 5, 1, 3 comes back unsorted, so the order stored is the order returned.
		assertEquals("5:体育 1:要闻 3:财经", names(manage.getUserChannel()));

		manage.initDefaultChannel(Arrays.asList(new ChannelItem(2, "科技")));
		// A fresh getManage call reads only channel 2, showing the three earlier channels were
		// replaced, not appended to.
		assertEquals("2:科技", names(ChannelManage.getManage(AppApplication.getInstance().getSQLHelper())
				.getUserChannel()));
	}
}
