/*
 * Decodes the Message a network call posts back. The list handler parses "data" with Gson into an
 * adapter and always ends the pull-to-refresh animation. The single-value handler returns the
 * parsed object, or null. Both send failures through failed, which records whether the network
 * caused them and, unless the constructor muted it, shows a toast. isNetworkError always reflects
 * the most recent reply handled.
 */
package com.zennelio.news.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zennelio.news.app.AppApplication;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyBaseAdapter;
import pri.zxw.library.base.MyPullToRefreshBaseInterface;
import pri.zxw.library.tool.AppConstantError;
import pri.zxw.library.tool.ToastShowTool;

/**
 * Turns a ServicesTool reply (what, arg1 = 1 on success, obj = {"code","msg","data"}) into data.
 */
public class MessageHandlerTool {

	/** 失败时是否由本工具提示 */
	private boolean isShowError = true;
	/** 最近一次失败是否为网络错误（超时或连接失败） */
	private boolean isNetworkError = false;

	public MessageHandlerTool() {
	}

	/**
	 * @param isShowError false: the caller shows failure text itself
	 */
	public MessageHandlerTool(boolean isShowError) {
		this.isShowError = isShowError;
	}

	/**
	 * 列表数据处理. On success the "data" list replaces the adapter's rows when owner's upfalg is
	 * true (refresh; also when owner is no MyPullToRefreshBaseInterface) and is appended otherwise.
	 * The adapter is notified and the pull-to-refresh view completed after every reply.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MessageInfo handler(Message msg, Object owner, MyBaseAdapter adapter,
			PullToRefreshBase<?> view, Type listType) {
		MessageInfo info = new MessageInfo();
		try {
			// An owner that reports no paging is treated as a refresh, so its rows are replaced
			// every time.
			boolean upfalg = true;
			if (owner instanceof MyPullToRefreshBaseInterface) {
				upfalg = ((MyPullToRefreshBaseInterface) owner).getUpfalg();
			}
			if (msg.arg1 == 1) {
				isNetworkError = false;
				info.isSuccess = true;
				// A missing or JSON-null "data" parses to null; the rows are then cleared on a
				// refresh and left untouched on a page load.
				List list = new Gson().fromJson(getData(msg), listType);
				// This is false for both null data and an empty [] list.
				info.isHashValue = list != null && list.size() > 0;
				// Clearing comes before adding: a refresh that brings 3 rows leaves exactly those
				// 3, while a page load grows the list by 3.
				if (upfalg) {
					adapter.remove();
				}
				if (list != null) {
					adapter.addDataAll(list);
				}
				adapter.notifyDataSetChanged();
			} else {
				failed(msg, view.getContext(), "加载失败！");
			}
		} finally {
			// This sits in finally, so the refresh indicator stops even when parsing throws or the
			// request failed.
			view.onRefreshComplete();
		}
		return info;
	}

	/**
	 * "data" parsed as type on success, otherwise null.
	 */
	public Object handler(Message msg, Type type) {
		if (msg.arg1 == 1) {
			isNetworkError = false;
			return new Gson().fromJson(getData(msg), type);
		}
		// The application context is used because this overload has no view.
		failed(msg, AppApplication.getInstance(), "请求失败！");
		return null;
	}

	/**
	 * 获取data中JSON对象的某个值
	 */
	public String getDataParam(Message msg, String key) {
		JsonElement value = JsonParser.parseString(getData(msg)).getAsJsonObject().get(key);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		// Primitives come back unquoted and anything else as JSON text: {"id":5} gives "5",
		// {"name":"a"} gives "a", and {"tags":[1,2]} gives "[1,2]".
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/**
	 * 请求失败提示：服务器返回的msg，没有时为defaultText
	 */
	public void requestResultPrompt(Message msg, Activity activity, String defaultText) {
		String text = getMsg(msg);
		ToastShowTool.myToastShort(activity, text != null ? text : defaultText);
	}

	/**
	 * 请求失败提示
	 */
	public void errorShow(Message msg, Activity activity) {
		// Unlike failed, this always shows a toast, whatever isShowError is, and it leaves
		// isNetworkError unchanged.
		requestResultPrompt(msg, activity, networkError(msg) ? "网络连接失败！" : "请求失败！");
	}

	public boolean getIsNetworkError() {
		return isNetworkError;
	}

	private void failed(Message msg, Context context, String defaultText) {
		// The flag is recorded before the mute check, so getIsNetworkError is right even when no
		// toast appears.
		isNetworkError = networkError(msg);
		if (isShowError && context != null) {
			String text = getMsg(msg);
			if (text == null) {
				// The order is: the server's text first, then the network message for timeouts and
				// connection failures, then defaultText.
				text = isNetworkError ? "网络连接失败！" : defaultText;
			}
			ToastShowTool.myToastShort(context, text);
		}
	}

	/**
	 * A timeout or another network failure, as ServicesTool marks them in arg2.
	 */
	private boolean networkError(Message msg) {
		return msg.arg2 == AppConstantError.WEB_TIMEOUT
				|| msg.arg2 == AppConstantError.NETWORK_ERROR;
	}

	@SuppressWarnings("unchecked")
	private String getData(Message msg) {
		return ((Map<String, String>) msg.obj).get("data");
	}

	@SuppressWarnings("unchecked")
	private String getMsg(Message msg) {
		// When obj is not a map, or its "msg" is blank, the caller's default text is used.
		if (msg.obj instanceof Map) {
			String text = ((Map<String, String>) msg.obj).get("msg");
			if (text != null && text.trim().length() > 0) {
				return text;
			}
		}
		return null;
	}

	/**
	 * 列表请求结果
	 */
	public static class MessageInfo {
		/**
		 * Both flags stay false when the request fails.
		 */
		boolean isSuccess = false;
		boolean isHashValue = false;

		/** 至少返回了一条数据 */
		public boolean getIsHashValue() {
			return isHashValue;
		}

		/** 请求成功（arg1 == 1） */
		public boolean getIsSuccess() {
			return isSuccess;
		}
	}
}
