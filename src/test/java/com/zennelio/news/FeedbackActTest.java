/*
 * Starts FeedbackAct and checks that its WebView loads the server's /Version/Support page. It then
 * fetches that page over HTTP and posts its form the way a browser would. Finally it checks that
 * the server recorded exactly that one text.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zennelio.news.constant.UrlConstant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FeedbackAct opens the server's feedback page. Under Robolectric a WebView runs no page, so the
 * test posts the page's form field itself, as the page's submit button would.
 */
public class FeedbackActTest extends ServerTestBase {

	@Test
	public void feedbackPageLoadsAndItsTextReachesTheServer() throws Exception {
		FeedbackAct act = Robolectric.buildActivity(FeedbackAct.class).setup().get();
		String url = shadowOf((WebView) act.findViewById(R.id.a_feedback_wv)).getLastLoadedUrl();
		assertEquals(UrlConstant.APIUrl + "/Version/Support", url);

		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the form's action (group 1) and the textarea's name (group 2) from the page.
		// Without DOTALL, `.*` does not cross a line break, so both must sit on one line of the
		// HTML.
		Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">.*<textarea name=\"(\\w+)\"").matcher(page);
		assertTrue(page, form.find());
		// The action is resolved against the page URL, so a relative action such as "/x" reaches
		// the same host.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), form.group(1)).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// Setting doOutput makes HttpURLConnection send a POST. The body is one name=value
			// pair with the value URL-encoded as UTF-8.
			out.write((form.group(2) + "=" + URLEncoder.encode("图片加载太慢", "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
		assertEquals(Collections.singletonList("图片加载太慢"), server.getFeedbacks());
	}
}
