/*
 * Gives the app's Robolectric tests their shared setup and helpers: before each test it resets the
 * backend, the stored preferences and App's filter statics, and after each it polls until
 * NetWork's map of posts in flight is empty. Tests start activities, follow started intents, type
 * and tap, pull lists, answer photo pickers with generated JPEGs and switch the network off and
 * on. Every wait goes through waitFor, which runs the paused main looper and sleeps between
 * rounds, so a stuck condition fails with an AssertionError after 30 s instead of hanging; reads
 * of the backend's store are taken under its lock.
 */
package com.dramerel.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import backend.StubBackend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramerel.bean.Task;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The app against the stub backend on 127.0.0.1: each test starts with an empty backend and no
 * stored account. Helpers run the main looper until the app's requests are answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * One backend for the whole JVM; reset() gives each test an empty one, and tests lock on it to
	 * read its store.
	 */
	protected static final StubBackend backend = StubBackend.get();

	@Before
	public void resetState() {
		backend.reset();
		// Clears the stored account, so a test that needs one logs in through storeAccount.
		SharePreference.instance().clear();
		// the hall's filters as a new process starts them: the tests share one, and App's statics with it
		App.oldFilter = 5;
		App.oldSex = 8;
	}

	/**
	 * Lets the app's requests still in flight finish in this test: NetWork drops a post to a URL that
	 * is still in flight, and an answer left for a finished test's looper would never clear it.
	 */
	@After
	public void finishRequests() throws Exception {
		// postUrl is private and static in NetWork, so it is read by reflection with
		// field.get(null).
		Field field = NetWork.class.getDeclaredField("postUrl");
		field.setAccessible(true);
		Map<?, ?> inFlight = (Map<?, ?>) field.get(null);
		// Polling keeps the looper running, which delivers the answers that take URLs out of the
		// map.
		waitFor(inFlight::isEmpty);
	}

	/** Runs the main looper (without moving its clock) until the condition holds, at most 30 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// The limit is wall-clock time, and the 10 ms sleep between rounds lets work on other
		// threads go on.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// idle() runs only what is due now without moving the looper's clock, so delayed posts
			// stay queued until idleFor.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// At 10 ms a round, that is roughly 3000 rounds before giving up.
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock, running what was delayed until then. */
	protected static void idleFor(long millis) {
		// Unlike waitFor, this runs posts delayed up to millis from now; idleFor(1000) lets a
		// one-second countdown tick once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStart(Activity activity) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so the one found is kept in next[0] rather
		// than asked for again.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		// Only the latest toast counts: one shown and replaced between two rounds is missed.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// setup() runs the activity through create, start, postCreate, resume and visible, so it
		// is on screen when returned.
		return c.setup().get();
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) {
		try {
			// Only the component's class name picks the activity; the intent itself is passed so
			// it sees the extras, and a wrong T shows up as a ClassCastException at the caller.
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A row of the backend's data with a new id and the time now, as its endpoints store them. */
	protected static JSONObject row(Object... keysAndValues) {
		synchronized (backend) {
			// The caller still adds the returned row to a table such as follows or bids.
			return backend.store().row(keysAndValues);
		}
	}

	/** The text a screen shows in a TextView. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Picks 相机 (0: the camera, then the crop) or 相册 (1) in the photo dialog just opened and answers
	 * with a square picture of this size, the crop with one of cropSize; returns its file.
	 */
	protected static File answerPhoto(Activity screen, int which, int size, int cropSize) throws IOException {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Intent pick = waitForStart(screen);
		// The app names in EXTRA_OUTPUT where the picture goes, and the test writes it at that
		// path.
		File photo = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A black square JPEG of size by size pixels, written before the result is sent back so
		// the app finds it.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
		// Only the camera (0) goes on to a crop, whose picture overwrites the same file, so the
		// returned file then holds the crop.
		if (which == 0) {
			Intent crop = waitForStart(screen);
			ImageIO.write(new BufferedImage(cropSize, cropSize, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
		}
		return photo;
	}

	/** The bytes served at this address. */
	protected static byte[] served(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// Reads everything served, such as an avatar URL, to compare it with the uploaded
			// file.
			return in.readAllBytes();
		}
	}

	/** The task page opened as the hall's TaskGridViewAdapter opens it (extra "task"). */
	protected static TaskActivity openFromHall(JSONObject task) {
		Task fromHall;
		synchronized (backend) {
			// Goes through JSON text to turn the backend's task view into a Task bean, the form
			// the task page gets in its extra.
			fromHall = JSON.parseObject(backend.store().taskView(task, null).toJSONString(), Task.class);
		}
		return start(TaskActivity.class, new Intent(App.getContext(), TaskActivity.class).putExtra("task", fromHall));
	}

	/** Logs the account in as LoginActivity does, so the app has it stored. */
	protected static void storeAccount(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, phone, password);
		// Returns once login starts its next screen, which is when the account is stored.
		waitForStart(login);
	}

	/** Types the phone and the password on the login screen and taps 登录. */
	protected static void type(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	/** An account in the backend and its chat account, as registering makes them. */
	protected static JSONObject user(String phone, String name) {
		try {
			// The chat password is the phone upper-cased, the same rule hasChatAccount in
			// AccountTest logs in with.
			EMChatManager.getInstance().createAccountOnServer(phone, phone.toUpperCase());
		} catch (EaseMobException e) {
			// made by an earlier test: the chat service outlives them
		}
		// Every account made here has password secret, which the tests pass to storeAccount.
		return backend.addUser(phone, "secret", name);
	}

	/** A tap as a user makes it: only on a shown, enabled view. */
	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Unlike performClick alone, this fails on a hidden or disabled view that a user could not
		// tap.
		assertTrue("not shown", v.isShown());
		assertTrue("not enabled", v.isEnabled());
		v.performClick();
	}

	/** The list inside a pull-to-refresh view. */
	protected static AbsListView list(Activity a, int id) {
		return (AbsListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** The list inside a pull-to-refresh view, once it holds n rows. */
	protected static AbsListView list(Activity a, int id, int n) {
		AbsListView list = list(a, id);
		// Waits for exactly n rows; a list that grows past n between two rounds times out.
		waitFor(() -> list.getAdapter().getCount() == n);
		return list;
	}

	/** The row shown for item i, once the list has laid out its changes. */
	protected static View row(AbsListView list, int i) {
		// setSelection brings item i into view and 100 ms of looper time lets the list lay it out;
		// the child index is i less the first visible position.
		list.setSelection(i);
		idleFor(100);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** A view's text in row i of a list, as its adapter makes the row. */
	protected static String text(AbsListView list, int i, int id) {
		// The adapter builds a fresh view for row i, so this works for rows that are off screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** A finger pull on a pull-to-refresh list, 100dp down (1) or up (-1), at its top or bottom. */
	protected static void pull(Activity a, int id, int direction) {
		drag(a, id, direction);
		// A pull that starts no refresh fails here; drag is for pulls that may not.
		assertTrue(refreshing(a, id));
	}

	/** The finger pull of pull() on a list or a scroll view, whether or not the app goes on refreshing. */
	protected static void drag(Activity a, int id, int direction) {
		View inner = ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
		// The inner view is first moved to the edge a pull starts from: the top for a pull down
		// (1), the bottom for a pull up (-1).
		if (inner instanceof ScrollView) {
			((ScrollView) inner).fullScroll(direction > 0 ? View.FOCUS_UP : View.FOCUS_DOWN);
		} else {
			AbsListView list = (AbsListView) inner;
			list.setSelection(direction > 0 ? 0 : list.getCount() - 1);
		}
		idleFor(100);
		View ptr = a.findViewById(id);
		// The move is 100 dp from the middle: at height 800 and density 2, y is 400 and a pull
		// down ends at 600, a pull up at 200.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, to = y + direction * 100 * ptr.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one start time and come 10 ms apart, the events of a single
		// finger.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Takes the phone off its network (false), or puts it back on (true). */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Flips the connected state of the active NetworkInfo in place.
		shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on);
	}

	/** Whether the last dialog shown, such as WaitUtil's wait, is still up. */
	protected static boolean waiting() {
		// Only the latest dialog is looked at, whatever it is.
		return ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	/** The pull's label shows until the app calls onRefreshComplete(). */
	protected static boolean refreshing(Activity a, int id) {
		ViewGroup ptr = (ViewGroup) a.findViewById(id);
		// Children 0 and 2 are taken as the top and bottom labels of the pull view; either visible
		// means a refresh is still going.
		return ptr.getChildAt(0).getVisibility() == View.VISIBLE || ptr.getChildAt(2).getVisibility() == View.VISIBLE;
	}
}
