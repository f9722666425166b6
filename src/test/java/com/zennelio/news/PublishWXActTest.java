/*
 * Walks the photo-post flow end to end. The test writes two small PNGs into the pictures directory
 * and serves them through the Pictures provider under the "media" authority. It opens the find tab
 * of MainNew2Activity, starts PublishWXAct, and picks both photos through ImageFileAct,
 * ShowAllPhotoAct and GalleryActivity. It then publishes and hands the result back to the main
 * screen. Finally it checks that the post tops the feed and that the server returns exactly the
 * bytes written. The shared static selection lists are cleared first because the flow keeps its
 * picks in them.
 */
package com.zennelio.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.*;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.fragment.PublishFragmentTest;
import com.zennelio.news.tool.PicsSelectBimp;
import com.zennelio.news.tool.PublicWay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Publishing a 爆料 with photos picked from the device's pictures. */
@Config(qualifiers = "w360dp-h4000dp")
public class PublishWXActTest extends ServerTestBase {

	/** The device's pictures: MediaStore has no provider under Robolectric. */
	public static class Pictures extends ContentProvider {
		/**
		 * Returned for every query, whatever the URI, projection or selection; the test fills it
		 * before the provider is registered.
		 */
		static MatrixCursor rows;

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static <T extends Activity> T started(Activity from, Class<T> cls) {
		// Takes the next activity the given screen started, checks its class and builds it fully
		// set up, so the flow can continue on that screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static int rows(MainNew2Activity main) {
		ListView lv = PublishFragmentTest.feed(main).getRefreshableView();
		// Returns -1 while the feed is refreshing, so a wait cannot match a count from before the
		// reload; otherwise it returns the wrapped adapter's count, without headers.
		return PublishFragmentTest.feed(main).isRefreshing() ? -1 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void postWithTwoPhotosGoesToTheTopOfTheFeed() throws Exception {
		PublishFragmentTest.resetShared();
		PicsSelectBimp.tempSelectBitmap.clear();
		PublicWay.activityList.clear();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File[] photos = { new File(dir, "a.png"), new File(dir, "b.png") };
		// Both rows share the bucket name "Camera", so the album list shows one album with two
		// pictures.
		Pictures.rows = new MatrixCursor(new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME });
		for (int i = 0; i < 2; i++) {
			BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			// Each image gets one red pixel in a different place, so the two files differ and the
			// byte comparison at the end tells them apart.
			img.setRGB(i, i, 0xFF0000);
			ImageIO.write(img, "png", photos[i]);
			Pictures.rows.addRow(new Object[] { i + 1, photos[i].getAbsolutePath(), "Camera" });
		}
		// Registered under the "media" authority, so the app's image queries reach Pictures and
		// get its rows.
		Robolectric.setupContentProvider(Pictures.class, "media");

		AppApplication.getInstance().setUser(PublishFragmentTest.user1());
		MainNew2Activity main = Robolectric.buildActivity(MainNew2Activity.class).setup().get();
		main.findViewById(R.id.rbFind).performClick();
		// The feed holds four posts before publishing.
		waitFor("the feed", () -> PublishFragmentTest.feed(main) != null && rows(main) == 4);
		main.findViewById(R.id.f_publish_tv).performClick();
		IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		ActivityController<PublishWXAct> publish = Robolectric.buildActivity(PublishWXAct.class, open.intent).setup();
		GridView picked = (GridView) publish.get().findViewById(R.id.a_publish_wx_grid);
		// With nothing picked yet, tapping grid position 0 starts the album list.
		shadowOf(picked).performItemClick(0);

		ImageFileAct albums = started(publish.get(), ImageFileAct.class);
		ListView list = (ListView) albums.findViewById(R.id.plugin_camera_image_file_list);
		assertEquals("Camera (2)", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);

		ActivityController<ShowAllPhotoAct> albumScreen = Robolectric.buildActivity(ShowAllPhotoAct.class, shadowOf(albums).getNextStartedActivity()).setup();
		ShowAllPhotoAct album = albumScreen.get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		GridView grid = (GridView) album.findViewById(R.id.showallphoto_myGrid);
		grid.getChildAt(0).findViewById(R.id.plugin_camera_toggle_button).performClick();
		grid.getChildAt(1).findViewById(R.id.plugin_camera_toggle_button).performClick();
		// The button counts the picked photos against a maximum of 6.
		assertEquals("完成(2/6)", ((TextView) album.findViewById(R.id.showallphoto_ok_button)).getText().toString());
		album.findViewById(R.id.showallphoto_preview).performClick();
		GalleryActivity preview = started(album, GalleryActivity.class);
		// The preview opens at the first of the two picked photos, and its back button finishes
		// it.
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.plugin_camera_gallery_title)).getText().toString());
		preview.findViewById(R.id.plugin_camera_gallery_back).performClick();
		assertTrue(preview.isFinishing());

		album.findViewById(R.id.showallphoto_ok_button).performClick();
		// OK starts PublishWXAct again, and that intent is delivered to the existing screen
		// through newIntent, so the picks reach the screen that the result must come from.
		publish.newIntent(shadowOf(album).getNextStartedActivity());
		assertTrue(album.isFinishing());
		albumScreen.destroy();
		// Destroying the album screen must unregister its broadcast receiver.
		assertFalse(shadowOf(album.getApplication()).hasReceiverForIntent(new Intent("data.broadcast.action")));
		// The grid shows the two picked photos plus one more entry.
		assertEquals(3, picked.getAdapter().getCount());
		((TextView) publish.get().findViewById(R.id.a_publish_wx_title_edit)).setText("新书店开业");
		publish.get().findViewById(R.id.a_publish_wx_publish_btn).performClick();
		// Publishing uploads and posts in the background; the screen finishes once the server has
		// answered.
		waitFor("the publish", () -> publish.get().isFinishing());

		// (receiveResult can't tell the request: ShowAllPhotoAct restarted PublishWXAct with the same intent)
		main.onActivityResult(open.requestCode, shadowOf(publish.get()).getResultCode(), shadowOf(publish.get()).getResultIntent());
		// The returned result triggers a reload, and the feed grows from four posts to five.
		waitFor("the new post", () -> rows(main) == 5);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView feed = PublishFragmentTest.feed(main).getRefreshableView();
		// The ListView's own adapter counts the header, so item 1 is the first post.
		CustomNewsShortInfo top = (CustomNewsShortInfo) feed.getAdapter().getItem(1);
		assertEquals("新书店开业", top.getTitle());
		String[] pics = top.getPhoto().split(",");
		for (int i = 0; i < 2; i++) {
			// The photo field holds comma-separated server paths, and each one fetched back must
			// match the file that was picked, byte for byte.
			assertArrayEquals(Files.readAllBytes(photos[i].toPath()), new URL(UrlConstant.APIUrl + pics[i]).openStream().readAllBytes());
		}
		assertEquals(View.VISIBLE, feed.getChildAt(1).findViewById(R.id.list_item_f_publish_img2).getVisibility());
		// With two pictures, the second image view shows and the third is INVISIBLE rather than
		// GONE, so the row keeps its space.
		assertEquals(View.INVISIBLE, feed.getChildAt(1).findViewById(R.id.list_item_f_publish_img3).getVisibility());
	}
}
