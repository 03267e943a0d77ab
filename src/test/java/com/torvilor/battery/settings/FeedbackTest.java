/*
 * Drives the feedback form, the feedback reply screen and the update-check row through
 * Robolectric. Each test talks to a FeedbackServer that setUp starts, and its URL is written into
 * the static ServerClient.serverUrl. A click starts HTTP work on another thread, and the result
 * comes back through the main looper. So the tests call await, which sleeps and idles the main
 * looper until a condition holds. They then check toasts, dialogs, started activities and the
 * request bodies the server recorded. tearDown stops the server and blanks the static URL, because
 * that field outlives each test instance.
 */
package com.torvilor.battery.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.net.ServerClient;
import com.torvilor.battery.stub.FeedbackServer;
import com.torvilor.battery.ui.MainActivity;
import com.torvilor.battery.ui.settings.*;

/** Feedback, the feedback reply and the update check, against the stand-in server started on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private Application app;
	private FeedbackServer server;
	/**
	 * Kept so tests can reach the shadow connectivity manager and change which network is active.
	 */
	private ConnectivityManager connectivity;
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new FeedbackServer();
		// start returns the server's base URL. It is set before any activity is built so the
		// screens' requests go to this server.
		ServerClient.serverUrl = server.start();
		connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so a test that clears the active network can put this same NetworkInfo back
		// afterwards.
		network = connectivity.getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		server.stop();
		ServerClient.serverUrl = "";
	}

	/** Lets the HTTP thread run and the main looper deliver its callback, for at most 10 s. */
	static void await(Callable<Boolean> done) throws Exception {
		// Checked once before any sleep, so a condition that is already true costs no wait.
		boolean ok = done.call();
		// 500 rounds of 20 ms give the 10 s bound. The sleep lets the HTTP thread progress, and
		// the idle runs the callbacks it posted to the main looper.
		for (int i = 0; i < 500 && !ok; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			ok = done.call();
		}
		assertTrue(ok);
	}

	/**
	 * Waits until more than count toasts have been shown, then checks the newest one. Callers pass
	 * the count read before their click, so an older toast with the same text cannot pass the
	 * check.
	 */
	private void awaitToast(int count, int text) throws Exception {
		await(() -> ShadowToast.shownToastCount() > count);
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sets the text directly, with no key events, so only what the view holds changes.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackRowOpensTheFormThatKeepsDraftsAndPostsThem() throws Exception {
		// The settings row only starts the form. The intent captured here is used to build the
		// form twice below.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.feedback).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());

		// A draft saved before the form opens must appear in the suggestion field when the form is
		// created.
		AppSettings.saveSuggestion("draft");
		FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
		assertEquals("draft", text(form.getWindow().getDecorView(), R.id.feedback_suggestion_edittext));
		type(form, R.id.feedback_suggestion_edittext, " Too slow ");
		type(form, R.id.feedback_mail_edittext, "me@example.com");
		// Back stores both fields. The stored suggestion is trimmed, so " Too slow " becomes "Too
		// slow".
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Too slow", AppSettings.getSuggestion());

		// A second form built from the same intent shows the saved email, which shows that back
		// stored it.
		FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
		assertEquals("me@example.com", text(again.getWindow().getDecorView(), R.id.feedback_mail_edittext));
		// The count is read before the click so the check below can require exactly one new toast,
		// the success one.
		int toasts = ShadowToast.shownToastCount();
		again.findViewById(R.id.feedback_submit).performClick();
		// The form finishes only after the server answers on another thread, hence await.
		await(again::isFinishing);
		// The first recorded body is JSON: the trimmed text under cont, the email, and Build.MODEL
		// under device.
		JSONObject posted = new JSONObject(server.getFeedbackPosts().get(0));
		assertEquals("Too slow", posted.getString("cont"));
		assertEquals("me@example.com", posted.getString("email"));
		assertEquals(Build.MODEL, posted.getString("device"));
		// A successful post clears both stored drafts.
		assertEquals("", AppSettings.getSuggestion());
		assertEquals("", AppSettings.getEmail());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.feedback_sumbit_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsASuggestionAndAValidEmailAndReportsFailures() throws Exception {
		// The controller is kept so the form can be destroyed while a request is still pending at
		// the end.
		ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
		FeedBackActivity form = controller.get();
		View submit = form.findViewById(R.id.feedback_submit);
		// A suggestion of only spaces counts as empty and is rejected with suggestion_tip before
		// any request.
		type(form, R.id.feedback_suggestion_edittext, "  ");
		submit.performClick();
		assertEquals(app.getString(R.string.suggestion_tip), ShadowToast.getTextOfLatestToast());
		type(form, R.id.feedback_suggestion_edittext, "Hi");
		// Each malformed address is rejected with the same tip. Toasts are reset first so only
		// this click's toast is read, and the message argument names the failing address.
		for (String bad : new String[] { "not-an-email", "a@b", "a b@c.com" }) {
			type(form, R.id.feedback_mail_edittext, bad);
			ShadowToast.reset();
			submit.performClick();
			assertEquals(bad, app.getString(R.string.connection_email_tip), ShadowToast.getTextOfLatestToast());
		}

		// With an empty email the input passes, so the missing network is what stops the submit,
		// and nothing reaches the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		type(form, R.id.feedback_mail_edittext, "");
		submit.performClick();
		assertEquals(app.getString(R.string.setting_network_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(server.getFeedbackPosts().isEmpty());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// The server is down but the network is up. The request fails with a busy toast, and the
		// form stays open with submit enabled again.
		server.stop();
		int toasts = ShadowToast.shownToastCount();
		submit.performClick();
		awaitToast(toasts, R.string.setting_server_busy);
		assertFalse(form.isFinishing());
		assertTrue(submit.isEnabled());

		// A second failing request starts and the activity is destroyed before it answers. The
		// busy toast still appears after destroy.
		submit.performClick();
		controller.pause().stop().destroy();
		awaitToast(toasts + 1, R.string.setting_server_busy);
	}

	@Test
	public void replyShowsTheAnswerPostsAFollowUpAndLeavesToMain() throws Exception {
		// qtime and atime are seconds: 60 and 120 are shown as Date(60000) and Date(120000),
		// formatted in the default time zone.
		Intent intent = new Intent(app, FeedBackReplyActivity.class).putExtra("question", "Why?")
				.putExtra("answer", "See <a href=\"http://example.com\">this</a>").putExtra("qtime", "60")
				.putExtra("atime", "120").putExtra("title", "Reply");
		FeedBackReplyActivity reply = Robolectric.buildActivity(FeedBackReplyActivity.class, intent).setup().get();
		View root = reply.getWindow().getDecorView();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals("Why?", text(root, R.id.feedback_user_content));
		assertEquals(format.format(new Date(60000)), text(root, R.id.feedback_user_time));
		// The answer is rendered as HTML, so the anchor tags disappear and only "See this"
		// remains.
		assertEquals("See this", text(root, R.id.feedback_admin_content));
		assertEquals(format.format(new Date(120000)), text(root, R.id.feedback_admin_time));
		assertEquals("Reply", text(root.findViewById(R.id.feedback_reply), R.id.title_txt));

		// An empty response is rejected with response_tip and nothing is posted.
		reply.findViewById(R.id.feedback_response_submit).performClick();
		assertEquals(app.getString(R.string.response_tip), ShadowToast.getTextOfLatestToast());
		type(reply, R.id.feedback_suggestion_response, "Thanks");
		reply.findViewById(R.id.feedback_response_submit).performClick();
		// Posting a follow-up finishes the reply screen and starts MainActivity.
		await(reply::isFinishing);
		assertEquals("Thanks", new JSONObject(server.getFeedbackPosts().get(0)).getString("cont"));
		assertEquals(MainActivity.class.getName(), shadowOf(reply).getNextStartedActivity().getComponent().getClassName());

		// The left title button also leads to MainActivity.
		FeedBackReplyActivity left = Robolectric.buildActivity(FeedBackReplyActivity.class, intent).setup().get();
		left.findViewById(R.id.title_left_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());

		// Submit, then destroy: the success toast and the start of MainActivity still happen after
		// the activity is gone.
		ActivityController<FeedBackReplyActivity> closed = Robolectric.buildActivity(FeedBackReplyActivity.class, intent).setup();
		type(closed.get(), R.id.feedback_suggestion_response, "Late");
		int toasts = ShadowToast.shownToastCount();
		closed.get().findViewById(R.id.feedback_response_submit).performClick();
		closed.pause().stop().destroy();
		awaitToast(toasts, R.string.feedback_sumbit_success);
		assertEquals(MainActivity.class.getName(), shadowOf(closed.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The row is unclickable while a check runs. Five seconds of main-looper time run anything
	 * delayed until then, and await then waits for the row to be clickable again.
	 */
	private void checkUpdate(View row) throws Exception {
		row.performClick();
		assertFalse(row.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(row::isClickable);
	}

	@Test
	public void checkUpdateAsksTheServerAndShowsEachAnswer() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View row = settings.findViewById(R.id.check_update);
		// The server answers with another package's name, so the screen shows the busy toast and
		// no dialog.
		server.serve("com.example.other", "3.0");
		checkUpdate(row);
		// The update request body names this app's package.
		assertTrue(server.getUpdatePosts().get(0).contains(app.getPackageName()));
		assertEquals(app.getString(R.string.setting_server_busy), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// With a matching package the screen opens a dialog with the setting_version message, and
		// its right button closes it.
		server.serve(app.getPackageName(), "2.0");
		checkUpdate(row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.setting_version), text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.findViewById(R.id.right_btn).performClick();
		assertFalse(dialog.isShowing());

		// With the server stopped, the screen shows network_failure, which differs from the busy
		// toast for a mismatched answer.
		server.stop();
		ShadowToast.reset();
		checkUpdate(row);
		assertEquals(app.getString(R.string.setting_network_failure), ShadowToast.getTextOfLatestToast());

		// With no active network the row stays clickable and no request is sent. Only the first
		// two checks were recorded, since the third reached a stopped server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ShadowToast.reset();
		row.performClick();
		assertTrue(row.isClickable());
		assertEquals(app.getString(R.string.setting_network_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.getUpdatePosts().size());
	}
}
