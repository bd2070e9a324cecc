/*
 * Robolectric tests that launch NoticeExampleActivity with a product id and a notice type. The
 * request goes to a local NoticeServer, reached through the JVM HTTP proxy properties, and the
 * tests then inspect the dialogs that appear. The request runs on a real thread, so each test
 * polls the main looper until a new dialog shows. Uncaught exceptions from any thread are
 * collected in crashes, so errors on worker threads still fail a test.
 */
package com.eltelio.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelio.notice.example.NoticeExampleActivity;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.NoticeServer;

@RunWith(RobolectricTestRunner.class)
public class ShowNoticeViewTest {
	/**
	 * Static, so one server started by the first test serves every later test instance. A value of
	 * 0 means not started yet.
	 */
	private static int servicePort;
	/**
	 * Copy-on-write because the handler adds from whichever thread crashed while the test thread
	 * reads the list.
	 */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	@Before
	public void pointAtStandIn() throws Exception {
		if (servicePort == 0) {
			// Port 0 lets the OS pick a free port, which is then read back from the server.
			// Answers come from stubs/data, relative to the working directory, read as
			// PRODUCT_TYPE.json.
			servicePort = NoticeServer.start(0, new File("stubs/data")).getAddress().getPort();
		}
		// HttpURLConnection follows these properties, so every plain-HTTP request, whatever its
		// host, reaches the local server, which answers by path alone. They are set again before
		// each test because failuresShowNoDialog moves the port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servicePort));
		// The handler is replaced before each test so that it adds to this instance's list.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	private static void launch(String productId, String type) {
		Intent intent = new Intent().putExtra(NoticeExampleActivity.PRODUCT_ID, productId).putExtra(NoticeExampleActivity.NOTICE_TYPE, type);
		Robolectric.buildActivity(NoticeExampleActivity.class, intent).setup();
	}

	/** The dialog that shows after {@code previous}, once the background request has answered. */
	private static Dialog nextDialog(Dialog previous) throws InterruptedException {
		// Each pass runs the pending main-looper tasks so that callbacks from the worker can show
		// a dialog. It accepts only a dialog that differs from previous and is still showing. The
		// sleep gives the worker thread time.
		for (long end = SystemClock.uptimeMillis() + 10000; SystemClock.uptimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest != null && latest != previous && latest.isShowing()) {
				return latest;
			}
			Thread.sleep(20);
		}
		fail("no dialog showed");
		// Never reached, since fail throws.
		return null;
	}

	private static Dialog show(String productId, String type) throws InterruptedException {
		// The dialog from an earlier launch is recorded first so it is not taken for the new one.
		Dialog previous = ShadowDialog.getLatestDialog();
		launch(productId, type);
		return nextDialog(previous);
	}

	/**
	 * Throws ClassCastException, failing the test, if the drawable is not a BitmapDrawable.
	 */
	private static Bitmap bitmap(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap();
	}

	private static void touch(View view, int action) {
		// One event at (1, 1) with down time, event time and meta state all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void popupNoticesShowOneAfterAnother() throws Exception {
		Dialog first = show("1001", "1");
		TextView title = first.findViewById(R.id.notice_title);
		assertEquals("Winter event", title.getText().toString());
		assertEquals(Color.parseColor("#D81B60"), title.getCurrentTextColor());
		WebView content = first.findViewById(R.id.notice_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Log in every day"));
		assertEquals(16, bitmap(first.findViewById(R.id.re_notice).getBackground()).getWidth());
		assertEquals(R.drawable.btn_dialog_close, shadowOf(bitmap(first.findViewById(R.id.iv_dialog_close).getBackground())).getCreatedFromResId());

		// Closing the first notice brings up the next one from the same answer.
		first.findViewById(R.id.iv_dialog_close).performClick();
		assertFalse(first.isShowing());
		Dialog second = nextDialog(first);
		assertEquals("Patch notes", ((TextView) second.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("http://cn-admin.notice-service.example/notice/patch.html", shadowOf((WebView) second.findViewById(R.id.notice_content)).getLastLoadedUrl());
		assertEquals(R.drawable.bg_dialog_announcement, shadowOf(bitmap(second.findViewById(R.id.re_notice).getBackground())).getCreatedFromResId());

		View confirm = second.findViewById(R.id.btn_sure);
		touch(confirm, MotionEvent.ACTION_DOWN);
		// While pressed, the button background is a 16-pixel-wide bitmap.
		assertEquals(16, bitmap(confirm.getBackground()).getWidth());
		touch(confirm, MotionEvent.ACTION_UP);
		// The click from ACTION_UP is posted to the main looper, so it runs only on idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isShowing());
		// The latest dialog is still the second one, so no third dialog followed.
		assertSame(second, ShadowDialog.getLatestDialog());
	}

	@Test
	public void noticeOptionsHideControls() throws Exception {
		Dialog first = show("1001", "1");
		assertEquals(View.GONE, first.findViewById(R.id.btn_sure).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_notice).getVisibility());
		assertTrue(shadowOf(first).isCancelable());

		// The close container closes the dialog just as the close image does.
		first.findViewById(R.id.iv_dialog_close_ll).performClick();
		Dialog second = nextDialog(first);
		assertEquals(View.GONE, second.findViewById(R.id.iv_dialog_close).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.iv_dialog_close_ll).getVisibility());
		assertFalse(shadowOf(second).isCancelable());
		assertEquals(View.VISIBLE, second.findViewById(R.id.btn_sure).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.btn_notice).getVisibility());
	}

	@Test
	public void dontShowAgainLeavesTheNoticeOut() throws Exception {
		Dialog dialog = show("1001", "1");
		ImageView dontShow = dialog.findViewById(R.id.btn_notice);
		// Two clicks switch the image and then switch it back to the packaged resource.
		dontShow.performClick();
		assertEquals(16, bitmap(dontShow.getDrawable()).getWidth());
		dontShow.performClick();
		assertEquals(R.drawable.btn_dialog_notprompt_sel, shadowOf(bitmap(dontShow.getDrawable())).getCreatedFromResId());

		// After an even number of clicks the notice still shows. After the single click below it
		// is left out.
		dialog = show("1001", "1");
		assertEquals("Winter event", ((TextView) dialog.findViewById(R.id.notice_title)).getText().toString());
		dialog.findViewById(R.id.btn_notice).performClick();

		dialog = show("1001", "1");
		assertEquals("Patch notes", ((TextView) dialog.findViewById(R.id.notice_title)).getText().toString());

		// notice 11 is left out for today only: once midnight has passed it shows again
		UtiUtils.putLong(dialog.getContext(), "time211", System.currentTimeMillis() - 1);
		dialog = show("1001", "1");
		assertEquals("Winter event", ((TextView) dialog.findViewById(R.id.notice_title)).getText().toString());
	}

	@Test
	public void columnNoticeShowsItsColumns() throws Exception {
		// Type "4" makes the server answer from 1001_4.json.
		Dialog dialog = show("1001", "4");
		assertEquals("Announcements", ((TextView) dialog.findViewById(R.id.notice_title)).getText().toString());
		assertEquals(R.drawable.bg_dialog_announcement, shadowOf(bitmap(dialog.findViewById(R.id.re_notice).getBackground())).getCreatedFromResId());
		WebView content = dialog.findViewById(R.id.notice_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Double rewards"));

		ListView columns = dialog.findViewById(R.id.lv_notice);
		assertEquals(2, columns.getAdapter().getCount());
		TextView events = (TextView) columns.getAdapter().getView(0, null, columns);
		assertEquals("Events", events.getText().toString());
		// The first column starts with btn_gray and the other with btn_wire.
		assertEquals(R.drawable.btn_gray, shadowOf(bitmap(events.getBackground())).getCreatedFromResId());
		TextView news = (TextView) columns.getAdapter().getView(1, null, columns);
		assertEquals("News", news.getText().toString());
		assertEquals(R.drawable.btn_wire, shadowOf(bitmap(news.getBackground())).getCreatedFromResId());

		columns.performItemClick(news, 1, 0);
		assertEquals("http://cn-admin.notice-service.example/notice/news.html", shadowOf(content).getLastLoadedUrl());
		// The view is fetched again because the adapter builds a new one after the selection
		// changes.
		news = (TextView) columns.getAdapter().getView(1, null, columns);
		assertEquals(R.drawable.btn_gray, shadowOf(bitmap(news.getBackground())).getCreatedFromResId());

		dialog.findViewById(R.id.iv_dialog_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void failuresShowNoDialog() throws Exception {
		// Three failures: no data file for product 9999, so the server answers code 1; product
		// 1002's answer; and a proxy port that was opened and then released, so the connection
		// fails.
		launch("9999", "1");
		launch("1002", "1");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		launch("1001", "1");
		// No dialog is expected, so the test gives the workers a fixed number of looper passes
		// instead of waiting for one.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(ShadowDialog.getLatestDialog());
		// The collected exceptions are printed in the failure message.
		assertTrue(crashes.toString(), crashes.isEmpty());
	}
}
