/*
 * Drives the timer app the way a user would: each test starts it through Host and stops it
 * afterwards, then presses buttons, drags picker wheels and answers dialogs while checking field
 * texts, button backgrounds and MyService's static fields. A field button opens a picker activity
 * for result. picker opens it, drag moves its wheels, and choose sends the result back to the
 * timer screen. The countdown follows real time, so tests sleep a little past the span they check
 * and then idle the main looper.
 */
package com.melverio.timer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talbero.R;

import java.time.Duration;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	TimerActivity activity;

	@Before
	public void open() throws Exception {
		activity = Host.start();
	}

	@After
	public void close() {
		Host.stop();
	}

	private Button button(int id) {
		return (Button) activity.findViewById(id);
	}

	/**
	 * Days, hours, minutes and seconds as shown, joined by spaces, as in 000 00 59 07.
	 */
	private String fields() {
		return button(R.id.btn_day).getText() + " " + button(R.id.btn_hour).getText() + " "
				+ button(R.id.btn_min).getText() + " " + button(R.id.btn_second).getText();
	}

	/**
	 * The tests read the state of the start/stop and reset/new buttons from the drawable resource
	 * their background was created from.
	 */
	private static int image(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Waits real time, the app's clock, then runs what its threads posted. */
	private static void await(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(getMainLooper()).idle();
	}

	/** Touches the field and opens the picker that it asks for. */
	private Activity picker(int field) throws Exception {
		button(field).performClick();
		// peek leaves the request queued, so choose can still take it with
		// getNextStartedActivityForResult.
		return Host.open(shadowOf(activity).peekNextStartedActivityForResult().intent);
	}

	/** Drags a wheel by the given rows: up for later items, down for earlier ones. */
	private static void drag(Activity picker, int wheel, int rows) {
		WheelView view = (WheelView) picker.findViewById(wheel);
		float y = view.getHeight() / 2f;
		// WheelView counts a row as a third of its height, and the extra pixel past the boundary
		// keeps the truncated count from falling short. With height 300 and rows 2, y is 150 and
		// to is -51, so the 201-pixel span moves 2 items. The up event at the same point then adds
		// nothing.
		float to = y - rows * view.getHeight() / 3f - Math.signum(rows);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, to, 0));
	}

	/** Presses the picker's button and hands its result back to the timer screen. */
	private void choose(Activity picker) {
		picker.findViewById(R.id.button1).performClick();
		// Robolectric does not deliver the result by itself: this takes the request that picker
		// peeked and feeds the picker's result code and intent to the timer screen's
		// onActivityResult.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private void pickSeconds(int seconds) throws Exception {
		Activity picker = picker(R.id.btn_second);
		// Fresh wheels start at item 0, so each wheel is dragged by its digit: 37 drags a1 by 3
		// and a2 by 7.
		drag(picker, R.id.a1, seconds / 10);
		drag(picker, R.id.a2, seconds % 10);
		choose(picker);
	}

	private void startSeconds(int seconds) throws Exception {
		pickSeconds(seconds);
		button(R.id.btn_startstop).performClick();
	}

	private static AlertDialog dialog() {
		// Returns the last dialog shown, even after it is dismissed, until
		// ShadowAlertDialog.reset.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses a button of the dialog on screen; the dialog hands the press on through the looper. */
	private static void answer(int which) {
		dialog().getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void opensZeroedScreenInItsFontWithTheServiceRunning() throws Exception {
		await(300);
		assertEquals("000 00 00 00", fields());
		// The shadow records the asset path the typeface was loaded from as its family name.
		assertEquals("fonts/impact.ttf", shadowOf(button(R.id.btn_day).getTypeface())
				.getFontDescription().getFamilyName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.GONE, button(R.id.btn_startstop).getVisibility());
		assertEquals(View.GONE, button(R.id.btn_resetnew).getVisibility());
		assertEquals(0, ((ListView) activity.findViewById(R.id.listView1)).getCount());
		assertEquals(MyService.class.getName(), Host.service.get().getClass().getName());
	}

	@Test
	public void picksDaysFromThreeWheels() throws Exception {
		Activity picker = picker(R.id.btn_day);
		assertEquals(Select3.class, picker.getClass());
		// One row down from 0 gives 9 only on a cyclic wheel, so 925 also shows that the hundreds
		// wheel wraps.
		drag(picker, R.id.a1, -1);
		drag(picker, R.id.a2, 2);
		drag(picker, R.id.a3, 5);
		choose(picker);
		assertEquals("925 00 00 00", fields());
	}

	@Test
	public void hoursAreCappedAt23() throws Exception {
		Activity picker = picker(R.id.btn_hour);
		// The units reach 9 before the tens reach 2, yet the field must read 23.
		drag(picker, R.id.a2, 9);
		drag(picker, R.id.a1, 2);
		choose(picker);
		assertEquals("000 23 00 00", fields());

		picker = picker(R.id.btn_hour);
		drag(picker, R.id.a1, -1);
		drag(picker, R.id.a2, -1);
		choose(picker);
		assertEquals("a wheel at 2 wraps the units within 0-3", "000 23 00 00", fields());

		picker = picker(R.id.btn_hour);
		// Two drags of 2 on a three-item cyclic wheel go from 0 to 2 to 1, so the tens end at 1
		// and the units keep 9.
		drag(picker, R.id.a1, 2);
		drag(picker, R.id.a1, 2);
		drag(picker, R.id.a2, 9);
		choose(picker);
		assertEquals("leaving 2 frees the units again", "000 19 00 00", fields());
	}

	@Test
	public void picksMinutesAndSecondsUpTo59() throws Exception {
		Activity picker = picker(R.id.btn_min);
		drag(picker, R.id.a1, -1);
		drag(picker, R.id.a2, -1);
		choose(picker);
		pickSeconds(7);
		assertEquals("000 00 59 07", fields());
	}

	@Test
	public void startsAndCountsDown() throws Exception {
		startSeconds(3);
		assertEquals(R.drawable.stop, image(button(R.id.btn_startstop)));
		// Total is in milliseconds: 3 seconds picked gives 3000.
		assertEquals(3000L, (long) MyService.Total);
		// A little over one second, so exactly one tick has passed and 03 becomes 02.
		await(1100);
		assertEquals("000 00 00 02", fields());
		assertEquals(View.GONE, activity.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void refusesAZeroTimer() {
		button(R.id.btn_startstop).performClick();
		assertEquals("Can not start with zero timer", ShadowToast.getTextOfLatestToast());
		assertFalse(MyService.running);
	}

	@Test
	public void pausesAndResumesWhereItStopped() throws Exception {
		startSeconds(3);
		await(500);
		button(R.id.btn_startstop).performClick();
		assertEquals(R.drawable.restart, image(button(R.id.btn_startstop)));
		assertEquals(R.drawable.reset, image(button(R.id.btn_resetnew)));
		long left = MyService.getMainLeft();
		await(600);
		assertEquals(left, (long) MyService.getMainLeft());
		button(R.id.btn_startstop).performClick();
		assertTrue(MyService.running);
		assertEquals(R.drawable.stop, image(button(R.id.btn_startstop)));
		// Resuming must continue from the paused value, within 100 ms.
		assertTrue(Math.abs(left - MyService.getMainLeft()) < 100);
	}

	@Test
	public void resetsAPausedTimer() throws Exception {
		startSeconds(3);
		button(R.id.btn_startstop).performClick();
		// While paused, the second button resets the timer. While it runs, the same button saves
		// the countdown to the list instead, as addsANewTimerWhileOneRuns checks.
		button(R.id.btn_resetnew).performClick();
		assertEquals("000 00 00 00", fields());
		assertEquals(0L, (long) MyService.Total);
		assertEquals(R.drawable.start, image(button(R.id.btn_startstop)));
	}

	private TextView row(int index) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Asks the adapter for a new row view rather than reading the ListView's children, so the
		// text comes from the adapter's current data.
		return (TextView) list.getAdapter().getView(index, null, list).findViewById(R.id.textView1);
	}

	@Test
	public void addsANewTimerWhileOneRuns() throws Exception {
		startSeconds(3);
		button(R.id.btn_resetnew).performClick();
		assertEquals("000 00 00 00", fields());
		assertEquals(R.drawable.start, image(button(R.id.btn_startstop)));
		assertFalse(MyService.running);
		assertEquals("000:00:00:03", row(0).getText().toString());
		await(1100);
		assertEquals("000:00:00:02", row(0).getText().toString());
	}

	private void touchDelete(int index) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		View delete = list.getAdapter().getView(index, null, list).findViewById(R.id.button1);
		long now = SystemClock.uptimeMillis();
		// A tap on the row's delete button: a down and an up at the same point and time.
		delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void deletesASavedTimerOnlyOnYes() throws Exception {
		startSeconds(3);
		button(R.id.btn_resetnew).performClick();
		startSeconds(9);
		button(R.id.btn_resetnew).performClick();
		touchDelete(0);
		assertEquals("Are you sure you want to delete this timer?",
				shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, MyService.leftAtSave.size());
		touchDelete(0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, MyService.savedAt.size());
		// The zero-padded texts compare like the times, so at least 7 seconds means the 9-second
		// timer stayed and the 3-second one went.
		assertTrue("the later timer keeps its own time",
				row(0).getText().toString().compareTo("000:00:00:07") >= 0);

		touchDelete(0);
		answer(DialogInterface.BUTTON_POSITIVE);
		startSeconds(2);
		button(R.id.btn_resetnew).performClick();
		startSeconds(9);
		button(R.id.btn_resetnew).performClick();
		touchDelete(1);
		AlertDialog confirm = dialog();
		// Keeps the dialog open past the end of the 2-second timer. Afterwards, both the expiry
		// and the confirmed delete must have removed their timers.
		await(2500);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue("an earlier timer ran out while the dialog was open", MyService.leftAtSave.isEmpty());
	}

	@Test
	public void timesUpForTheMainAndASavedCountdown() throws Exception {
		startSeconds(1);
		await(1500);
		assertEquals("Time's up!", shadowOf(dialog()).getMessage().toString());
		ShadowMediaPlayer player = shadowOf(MyService.player);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		ShadowVibrator vibrator = shadowOf(MyService.vibrator);
		// The pattern 0, 500, 100 with repeat index 0 vibrates for 500 ms, pauses 100 ms and
		// starts over until cancelled.
		assertArrayEquals(new long[] { 0, 500, 100 }, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());
		Intent forward = shadowOf(activity).getNextStartedActivity();
		assertEquals(TimerActivity.class.getName(), forward.getComponent().getClassName());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertTrue(vibrator.isCancelled());
		assertEquals("000 00 00 00", fields());
		assertEquals(R.drawable.start, image(button(R.id.btn_startstop)));

		startSeconds(1);
		button(R.id.btn_resetnew).performClick();
		// Clears the latest dialog, so the dialog checked below can only be one shown for the
		// saved countdown.
		ShadowAlertDialog.reset();
		await(300);
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		Thread.sleep(1200);
		// Sleeping without idling holds back everything the app posts to the main thread. The
		// list's count must still equal its adapter's count.
		assertEquals("the list and its adapter agree until the main thread runs",
				list.getCount(), list.getAdapter().getCount());
		shadowOf(getMainLooper()).idle();
		assertEquals("Time's up!", shadowOf(dialog()).getMessage().toString());
		assertTrue(MyService.leftAtSave.isEmpty());
	}

	@Test
	public void reopensShowingThePausedOrRunningTimer() throws Exception {
		startSeconds(3);
		// A second screen opened while the countdown runs must show the running state that the
		// first screen started.
		TimerActivity running = (TimerActivity) Host.open(new Intent(activity, TimerActivity.class));
		assertEquals(R.drawable.stop, image(running.findViewById(R.id.btn_startstop)));
		assertEquals(R.drawable.addnew, image(running.findViewById(R.id.btn_resetnew)));

		button(R.id.btn_startstop).performClick();
		activity = (TimerActivity) Host.open(new Intent(activity, TimerActivity.class));
		assertEquals("000 00 00 03", fields());
		assertEquals(R.drawable.restart, image(button(R.id.btn_startstop)));
		assertEquals(R.drawable.reset, image(button(R.id.btn_resetnew)));
	}

	@Test
	public void roundsTheTimeLeftToTheNearestSecond() throws Exception {
		// Total is set before opening a screen that reads it. 90,499 ms is 90.499 s and rounds to
		// 90 s, shown as 1 min 30 s; 90,500 ms rounds half up to 91 s.
		MyService.Total = 90_499L;
		activity = (TimerActivity) Host.open(new Intent(activity, TimerActivity.class));
		assertEquals("000 00 01 30", fields());
		MyService.Total = 90_500L;
		activity = (TimerActivity) Host.open(new Intent(activity, TimerActivity.class));
		assertEquals("000 00 01 31", fields());
	}

	@Test
	public void backKeyMovesToBackAndKeepsCounting() throws Exception {
		startSeconds(3);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		assertTrue(MyService.running);
	}

	@Test
	public void exitDialogRatesCancelsAndExits() throws Exception {
		// onBackPressed opens the exit dialog: neutral opens the store page, negative only
		// dismisses the dialog, and positive finishes the activity.
		activity.onBackPressed();
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://details?id=com.talbero",
				shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onBackPressed();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(activity.isFinishing());
		startSeconds(2);
		activity.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// The launcher screen's controller is first in the list. Destroying it here leaves no live
		// screen and keeps stop from destroying it twice.
		Host.activities.remove(0).pause().stop().destroy();
		await(2500);
		activity = (TimerActivity) Host.open(shadowOf(activity).getNextStartedActivity());
		// Runs posts due within the next 100 ms of looper time as well.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Time's up!", shadowOf(dialog()).getMessage().toString());
		assertSame("the alert waits for a live screen", activity,
				((ContextWrapper) dialog().getContext()).getBaseContext());
	}
}
