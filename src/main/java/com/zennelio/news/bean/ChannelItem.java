/*
 * Plain holder for one channel's id and name. It is filled through the no-argument constructor and
 * setters, or built directly from a channel table row.
 */
package com.zennelio.news.bean;

/**
 * 新闻栏目. Field names are the server's JSON keys (/Category/GetInitType, /Category/GetAllList).
 */
public class ChannelItem {

	/** 栏目id，即新闻列表的categoryId */
	private int id;
	/** 栏目名称 */
	private String name;

	public ChannelItem() {
	}

	public ChannelItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
