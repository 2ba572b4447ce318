package com.melverio.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talbero.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Two-wheel picker that returns its choice as the extra "number".
 */
public class Select2 extends Activity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select2);
		int dayCount = getIntent().getIntExtra("a1", 6);
		int hourCount = getIntent().getIntExtra("a2", 10);
		final WheelView hours = (WheelView) findViewById(R.id.a1);
		// Wheel shows 0 to count - 1; the defaults give 0 to 5 and 0 to 9.
		hours.setViewAdapter(new NumericWheelAdapter(this, 0, dayCount - 1));
		hours.setCyclic(true);
		final WheelView mins = (WheelView) findViewById(R.id.a2);
		mins.setViewAdapter(new NumericWheelAdapter(this, 0, hourCount - 1));
		mins.setCyclic(true);
		Button bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// The wheels read as tens and units, e.g. 2 and 3 give 23. The second wheel must
				// hold at most 10 entries for the digits not to overlap.
				data.putExtra("number", hours.getCurrentItem() * 10
						+ mins.getCurrentItem());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		addChangingListener(hours, "hour");

		final OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// With three first-wheel values, choosing 2 limits the second wheel to 0 to 3,
				// capping the result at 23. The cap applies only once the first wheel changes.
				if (dayCount == 3) {
					if (newValue == 2) {
						mins.setViewAdapter(new NumericWheelAdapter(
								Select2.this, 0, 3));
					} else {
						mins.setViewAdapter(new NumericWheelAdapter(
								Select2.this, 0, hourCount - 1));
					}
				}
			}
		};
		hours.addChangingListener(wheelListener);
	}

	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}
}
