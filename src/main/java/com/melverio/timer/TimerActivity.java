/*
 * Drives a countdown-timer screen over the static state of MyService. The day, hour, minute and
 * second buttons open picker screens whose results fill the days, hours, minutes and seconds
 * fields, and the start/stop button either turns those into a total in seconds for MyService.add
 * or stops and resumes the current timer. A background thread wakes every 100 ms and posts a
 * refresh to the main thread. The refresh redraws the main countdown from MyService.getMainLeft,
 * resets the screen once the service stops on its own, and redraws the list of saved timers. The
 * waitstart and running flags are shared by the button handlers and that refresh.
 */
package com.melverio.timer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbero.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import custom.online.adslib.TaskFragment;

import java.util.List;

public class TimerActivity extends FragmentActivity {
	Button btn_day, btn_hour, btn_min, btn_resetnew, btn_second, btn_startstop;
	/**
	 * Values chosen through the picker screens; they are read only when a new timer is started,
	 * where they are combined into total seconds.
	 */
	long days, hours, minutes, seconds;
	ListView lv;
	/**
	 * Set to the current activity in onCreate; being static, it holds the most recently created
	 * instance.
	 */
	public static Context context;
	InterstitialAd interstitial;
	/**
	 * True when the next start press should create a new timer from the picked values rather than
	 * resume a stopped one.
	 */
	Boolean waitstart = false;
	/**
	 * Whether this screen started or saw a timer running; it lets the refresh notice that the
	 * service has stopped by itself.
	 */
	Boolean running = false;
	int counter = 0;

	Thread thr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		// The font is loaded from assets and applied only to the four digit buttons.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");

		btn_day = (Button) findViewById(R.id.btn_day);
		btn_hour = (Button) findViewById(R.id.btn_hour);
		btn_min = (Button) findViewById(R.id.btn_min);
		btn_resetnew = (Button) findViewById(R.id.btn_resetnew);
		btn_second = (Button) findViewById(R.id.btn_second);
		btn_startstop = (Button) findViewById(R.id.btn_startstop);

		btn_day.setTypeface(tf);
		btn_hour.setTypeface(tf);
		btn_min.setTypeface(tf);
		btn_second.setTypeface(tf);

		TaskFragment.StartAddRequest(this);

		// Restores the buttons from the service state: no timer shows start and waits for picked
		// values, a stopped timer shows its time left and a restart button, and a running one
		// shows stop and add-new.
		if (!MyService.running) {
			if (MyService.Total == 0) {
				btn_startstop.setBackgroundResource(R.drawable.start);
				waitstart = true;
			} else {
				// Rounds milliseconds to the nearest second, then splits the value: 90061499 ms
				// gives 90061 s, 1501 min, 25 h and 1 day, shown as 001, 01, 01, 01.
				long second = (MyService.getMainLeft() + 500) / 1000;
				long min = second / 60;
				long hour = min / 60;
				long day = hour / 24;

				btn_second.setText(String.format("%02d", second % 60));
				btn_min.setText(String.format("%02d", min % 60));
				btn_hour.setText(String.format("%02d", hour % 24));
				btn_day.setText(String.format("%03d", day));

				btn_startstop.setBackgroundResource(R.drawable.restart);
				waitstart = false;
			}
			btn_resetnew.setBackgroundResource(R.drawable.reset);
		} else {
			btn_startstop.setBackgroundResource(R.drawable.stop);
			btn_resetnew.setBackgroundResource(R.drawable.addnew);
		}

		
		btn_startstop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A running timer is stopped but kept, so the next press resumes it through
				// MyService.start instead of adding a new one.
				if (MyService.running) {
					btn_startstop.setBackgroundResource(R.drawable.restart);
					btn_resetnew.setBackgroundResource(R.drawable.reset);
					waitstart = false;

					MyService.stop();
					running = false;
				} else {
					if (waitstart) {
						// Example: 1 day, 2 h, 3 min and 4 s give ((24+2)*60+3)*60+4 = 93784
						// seconds.
						long total = ((days * 24 + hours) * 60 + minutes) * 60 + seconds;
						if (total > 0) {
							btn_startstop.setBackgroundResource(R.drawable.stop);
							btn_resetnew.setBackgroundResource(R.drawable.addnew);
							MyService.add(total);
							waitstart = false;
							running = true;
						} else {
							Toast.makeText(TimerActivity.this,
									"Can not start with zero timer",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						btn_startstop.setBackgroundResource(R.drawable.stop);
						btn_resetnew.setBackgroundResource(R.drawable.addnew);

						MyService.start();
						running = true;
					}
				}
			}
		});

		btn_resetnew.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both branches clear the display and picked values and make the next start add a
				// new timer; a stopped service timer is reset, while a running one is not stopped
				// here and MyService.save is called instead.
				running = false;
				if (!MyService.running) {
					btn_day.setText("000");
					btn_hour.setText("00");
					btn_min.setText("00");
					btn_second.setText("00");
					days = hours = minutes = seconds = 0;
					btn_startstop.setBackgroundResource(R.drawable.start);
					MyService.reset();
					waitstart = true;
				} else {
					btn_day.setText("000");
					btn_hour.setText("00");
					btn_min.setText("00");
					btn_second.setText("00");
					btn_startstop.setBackgroundResource(R.drawable.start);
					btn_resetnew.setBackgroundResource(R.drawable.reset);
					days = hours = minutes = seconds = 0;
					waitstart = true;

					MyService.save();
				}
			}
		});

		// Each digit button opens a picker only while no timer runs; the request code, 1 to 4,
		// tells onActivityResult which field the picked number fills.
		btn_day.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MyService.running) {
					Intent intent = new Intent(TimerActivity.this,
							Select3.class);
					
					startActivityForResult(intent, 1);
				}
			}
		});

		btn_hour.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MyService.running) {
					Intent intent = new Intent(TimerActivity.this,
							Select2.class);
					// Only the hour picker is given the a1 and a2 extras.
					intent.putExtra("a1", 3);
					intent.putExtra("a2", 10);

					startActivityForResult(intent, 2);
				}
			}
		});

		btn_min.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MyService.running) {
					Intent intent = new Intent(TimerActivity.this,
							Select2.class);
					startActivityForResult(intent, 3);
				}
			}
		});

		btn_second.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MyService.running) {
					Intent intent = new Intent(TimerActivity.this,
							Select2.class);
					startActivityForResult(intent, 4);
				}
			}
		});

		lv = (ListView) findViewById(R.id.listView1);

		// The adapter is backed by MyService.leftAtSave, so each refresh shows the service's
		// current list.
		lv.setAdapter(new MyCustomAdapter(this, R.layout.item,
				MyService.leftAtSave));

		startService(new Intent(this, MyService.class));

		final Handler han = new Handler();
		// Sleeps 100 ms and then posts the refresh through the Handler made in onCreate, so the
		// views are only touched on the main thread. An interrupted sleep, from onDestroy, ends the
		// loop.
		thr = new Thread(new Runnable() {

			@Override
			public void run() {

				while (true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					han.post(new Runnable() {

						@Override
						public void run() {
							// While the service runs, the display follows it on every tick; if it
							// has stopped while this screen still marked it running, the screen
							// resets, and clearing running makes that happen only once.
							if (MyService.running) {
								long second = (MyService.getMainLeft() + 500) / 1000;
								long min = second / 60;
								long hour = min / 60;
								long day = hour / 24;

								btn_second.setText(String.format("%02d", second % 60));
								btn_min.setText(String.format("%02d", min % 60));
								btn_hour.setText(String.format("%02d", hour % 24));
								btn_day.setText(String.format("%03d", day));
							} else if (running) {
								btn_day.setText("000");
								btn_hour.setText("00");
								btn_min.setText("00");
								btn_second.setText("00");
								btn_startstop.setBackgroundResource(R.drawable.start);
								btn_resetnew.setBackgroundResource(R.drawable.reset);
								days = hours = minutes = seconds = 0;
								waitstart = true;
								running = false;
							}
							// Skipped while a delete button is held, because rebuilding the rows
							// would replace the button under the finger.
							if (!listpressed) {
								((MyCustomAdapter) lv.getAdapter())
										.notifyDataSetChanged();
							}
							TextView text = (TextView) findViewById(R.id.textView1);

							// The four texts join into nine digits (3+2+2+2); all zeros means
							// nothing is set, so start and reset are hidden and textView1 is shown
							// instead.
							if ((btn_day.getText().toString() + btn_hour
									.getText().toString()
									+ btn_min.getText().toString() + btn_second
									.getText().toString())
									.compareTo("000000000") == 0) {
								btn_resetnew.setVisibility(View.GONE);
								btn_startstop.setVisibility(View.GONE);
								text.setVisibility(View.VISIBLE);
							} else {
								btn_resetnew.setVisibility(View.VISIBLE);
								btn_startstop.setVisibility(View.VISIBLE);
								text.setVisibility(View.GONE);
							}

						}
					});
				}
			}
		});
		thr.start();
		interstitial = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
	}

	// while a delete button in the list is held, the list is not refreshed
	Boolean listpressed = false;

	/* class to fill the ListView */
	public class MyCustomAdapter extends ArrayAdapter<Long> {
		private List<Long> list;

		public MyCustomAdapter(Context context, int textViewResourceId,
				List<Long> list) {
			super(context, textViewResourceId, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each refresh
			// builds new views and listeners.
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.item, parent, false);
			Long second;
			// Any exception while reading the time left or the save time, such as a position the
			// service no longer has, is printed and the row is returned without its time set.
			try {
				second = (MyService.getLeft(position) + 500) / 1000;
				long min = second / 60;
				long hour = min / 60;
				long day = hour / 24;

				TextView timeLeft = (TextView) row.findViewById(R.id.textView1);
				timeLeft.setText(String.format("%03d:%02d:%02d:%02d", day, hour%24, min%60, second%60));

				Button delete = (Button) row.findViewById(R.id.button1);
				// The save time names this row's timer, which moves down when an earlier one runs out.
				final Long saved = MyService.savedAt.get(position);

				delete.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Down sets the flag that pauses list refreshes; up clears it and asks for
						// confirmation, and outside or cancel also clear it so refreshing resumes.
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							listpressed = true;
						if (event.getAction() == MotionEvent.ACTION_UP) {

							listpressed = false;
							AlertDialog.Builder builder = new AlertDialog.Builder(
									TimerActivity.this);
							builder.setMessage(
									"Are you sure you want to delete this timer?")
									.setTitle("Delete")
									.setCancelable(false)
									.setPositiveButton("YES",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// The timer is found by its save time; one that
													// has run out is gone already. Refreshing after
													// removal rebuilds the rows with new indexes.
													int at = MyService.savedAt.indexOf(saved);
													if (at >= 0)
														MyService.removeat(at);
													MyCustomAdapter.this
															.notifyDataSetChanged();
												}

											})
									.setNegativeButton("NO",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}

											});
							AlertDialog alert = builder.create();

							alert.show();

						}
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE
								|| event.getAction() == MotionEvent.ACTION_CANCEL)
							listpressed = false;

						// Consuming every touch event means the button's click handling never
						// runs; the dialog is opened only from here.
						return true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return row;
		}

	}

	

	@Override
	public void onBackPressed() {
		// An interstitial ad is requested only when counter equals 1; onReceiveAd then shows it.
		if (counter == 1) {
			AdRequest adRequest = new AdRequest();
			interstitial.loadAd(adRequest);
			interstitial.setAdListener((AdListener) this);
		}
		// Exit runs the default back behaviour, Rate opens a market: URI for this package, and
		// Cancel closes the dialog; setCancelable(false) stops the back key or an outside tap from
		// dismissing it.
		new AlertDialog.Builder(this).setTitle("Exit")
				.setMessage("Are you sure you want to exit?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TimerActivity.super.onBackPressed();
					}
				})
				.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id="	+ getPackageName()));
						startActivity(i);
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();

	}

	// interstitial ad
	public void onReceiveAd(final Ad ad) {
		// Showing is posted to the main thread, and only the interstitial this screen created is
		// shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ad == interstitial) {
					interstitial.show();

				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the refresh thread's sleep, so it stops posting updates into a
		// destroyed activity.
		thr.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each picker returns its choice in the number extra, or 0 if absent; the text is padded
		// like the countdown and the value is stored for the next new timer.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			btn_day.setText(String.format("%03d", data.getIntExtra("number", 0)));
			days = data.getIntExtra("number", 0);
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			btn_hour.setText(String.format("%02d", data.getIntExtra("number", 0)));
			hours = data.getIntExtra("number", 0);
		}
		if (requestCode == 3 && resultCode == RESULT_OK) {
			btn_min.setText(String.format("%02d", data.getIntExtra("number", 0)));
			minutes = data.getIntExtra("number", 0);
		}
		if (requestCode == 4 && resultCode == RESULT_OK) {
			btn_second.setText(String.format("%02d", data.getIntExtra("number",
					0)));
			seconds = data.getIntExtra("number", 0);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;

		// The back key sends the task to the background instead of finishing, so the timer screen
		// stays alive; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
}
