/*
 * Keeps one main countdown and a list of saved countdowns in static state that both the service
 * and the timer screen read and change. The main countdown is Total milliseconds minus the time it
 * has run. add() sets Total and starts it, stop() adds the current run to LastElapsed, and save()
 * stores what is left and resets it. A background thread wakes every 100 ms and posts a check to
 * the handler. The check drops expired saved timers and resets an expired main timer. For either,
 * it shows an alert on TimerActivity.context and starts the sound and vibration, which Dismiss()
 * stops.
 */
package com.melverio.timer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.talbero.R;

import java.util.ArrayList;
import java.util.List;

public class MyService extends Service {
	/**
	 * Static so that the static Dismiss() can stop the sound and vibration set up in onCreate.
	 */
	static MediaPlayer player;
	static Vibrator vibrator;
	/**
	 * Main countdown length in milliseconds, set by add() and zeroed by reset().
	 */
	public static Long Total = 0L;

	private static long elapsed = 0;
	/**
	 * Milliseconds run before the current run, added to by stop().
	 */
	private static long LastElapsed = 0;
	public static boolean running = false;
	private static long startTime = 0;
	private static long stopTime = 0;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * These two lists run in parallel, so one index is one saved timer; removeat() removes from
	 * both to keep them aligned.
	 */
	public static List<Long> leftAtSave = new ArrayList<Long>();
	public static List<Long> savedAt = new ArrayList<Long>();

	Thread thr;
	Handler han = new Handler();

	/**
	 * Off/on durations in milliseconds, starting with a 0 ms wait, then 500 ms on and 100 ms off.
	 */
	long[] pattern = { 0, 500, 100 };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static Long getMainLeft() {
		// For example, Total 60000 with 15000 elapsed leaves 45000; after reset() both are 0, so
		// this gives 0.
		return Total - getElapsedTimeMilli();
	}

	public static Long getLeft(int index) {
		// leftAtSave holds ms left at save time and savedAt the nanoTime of that save. Example:
		// 5000 ms saved 2 s ago gives 5000 - 2000 = 3000.
		return leftAtSave.get(index) - (System.nanoTime() - savedAt.get(index))
				/ 1000000;
	}

	public static void save() {
		// The remaining time is stored before reset() clears Total and the elapsed time; the saved
		// entry keeps counting down through savedAt.
		leftAtSave.add(Total - getElapsedTimeMilli());
		savedAt.add(System.nanoTime());
		reset();
	}

	public static void add(Long time) {
		// The argument is in seconds, so 90 becomes 90000 ms; LastElapsed is not cleared here.
		Total = time * 1000;
		start();
	}

	public static void removeat(int i) {
		leftAtSave.remove(i);
		savedAt.remove(i);
	}

	@Override
	public void onCreate() {
		player = MediaPlayer.create(this, R.raw.braincandy);
		player.setLooping(false);
		player.setVolume(100, 100);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	}

	@Override
	public void onDestroy() {
		thr.interrupt();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// The null check stops a second onStart from starting another polling loop.
		if (thr == null) {
			thr = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// onDestroy interrupts the loop to end it.
							return;
						}
						// han was created with the service, not on this thread. The timers are
						// checked on that thread, where the activity reads and changes them too.
						han.post(new Runnable() {
							public void run() {
								Boolean found = false;
								for (int i = 0; i < leftAtSave.size(); i++) {
									if (getLeft(i) <= 0) {
										removeat(i);
										// Removing at i shifts the next entry into i, so i is
										// checked again.
										i--;
										found = true;
									}
								}
								// Strictly below zero, so a reset timer (Total 0, nothing elapsed)
								// does not fire.
								if (getMainLeft() < 0) {
									found = true;
									reset();
								}
								if (found) {
									han.post(new Runnable() {
										public void run() {
											// A destroyed activity has no window for the dialog: the
											// activity is started again and the alert waits for it.
											if (((Activity) TimerActivity.context).isDestroyed()) {
												TimerActivity.context.startActivity(new Intent(
														TimerActivity.context, TimerActivity.class));
												// Retries every 100 ms until the restarted activity
												// is no longer destroyed.
												han.postDelayed(this, 100);
												return;
											}
											AlertDialog.Builder builder = new AlertDialog.Builder(
													TimerActivity.context);
											builder.setMessage("Time's up!")
													.setCancelable(false)
													.setPositiveButton(
															"OK",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	Dismiss();
																}
															});
											AlertDialog alert = builder.create();
											alert.show();

											player.start();
											// A repeat index of 0 loops the pattern until
											// Dismiss() cancels it.
											vibrator.vibrate(pattern, 0);
											Intent i = new Intent(
													TimerActivity.context,
													TimerActivity.class);
											TimerActivity.context.startActivity(i);
										}
									});
								}
							}
						});
					}
				}
			});
			thr.start();
		}
	}

	/**
	 * Get the current elapsed time
	 */
	public static long getElapsedTimeMicro() {
		if (running) {
			// Counts only the current run and leaves out LastElapsed.
			elapsed = ((System.nanoTime() - startTime) / 1000);
		} else {
			elapsed = ((stopTime - startTime) / 1000);
		}
		return elapsed;
	}

	public static long getElapsedTimeMilli() {
		if (running) {
			// For example, LastElapsed 3000 plus a run of 2 s gives 5000.
			elapsed = LastElapsed
					+ ((System.nanoTime() - startTime) / 1000000);
		} else {
			elapsed = LastElapsed;
		}
		return elapsed;
	}

	public static long getPartElapsedTimeMilli() {
		if (running) {
			// Counts only the current run; once stopped, it measures from startTime to stopTime.
			elapsed = (System.nanoTime() - startTime) / 1000000;
		} else {
			elapsed = (stopTime - startTime) / 1000000;
		}
		return elapsed;
	}

	/**
	 * Reset the timer
	 */
	public static void reset() {
		startTime = 0;
		stopTime = 0;
		running = false;
		LastElapsed = 0;
		Total = 0L;
	}

	/**
	 * Start the timer
	 */
	public static void start() {
		startTime = System.nanoTime();
		running = true;
	}

	/**
	 * Stop the timer
	 */
	public static void stop() {
		// stopTime and running are set first, so getPartElapsedTimeMilli takes its stopped branch
		// and measures exactly this run.
		stopTime = System.nanoTime();
		running = false;
		LastElapsed = LastElapsed + getPartElapsedTimeMilli();
	}

	/**
	 * Stop the alarm sound and the vibration
	 */
	public static void Dismiss() {
		player.pause();
		vibrator.cancel();
	}
	 protected void setScreenLock(boolean on) {
	        // The wake lock is created on first use and again after each release.
	        if (mWakeLock == null) {
	            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
	                    "from timer samplesoft");
	        }

	        if (on) {
	            mWakeLock.acquire();
	        } else {
	            // Releasing a wake lock that is not held throws, so it is checked first.
	            if (mWakeLock.isHeld()) {
	                mWakeLock.release();
	            }
	            // the released WakeLock is no longer needed
	            mWakeLock = null;
	        }
	    }
}
