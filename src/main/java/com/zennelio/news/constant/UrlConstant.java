package com.zennelio.news.constant;

/**
 * Server addresses. Both point at the server named by the system property news.server (no
 * trailing slash), by default the local stand-in server.
 */
public class UrlConstant {
	/** 接口地址 */
	public static String APIUrl = System.getProperty("news.server", "http://127.0.0.1:8088");
	/** 图片地址前缀 */
	public static String ImgUrlBase = APIUrl;
}
