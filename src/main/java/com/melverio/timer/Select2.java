/*
 * Lets the user pick a two-digit number on two cyclic wheels and returns it to the caller. The
 * wheel sizes come from the extras "a1" and "a2", with defaults 6 and 10. The button returns
 * tens*10+units under "number" with RESULT_OK. When the tens wheel has three values, picking 2
 * narrows the units wheel to 0–3.
 */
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

public class Select2 extends Activity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select2);
		int tensCount = getIntent().getIntExtra("a1", 6);
		int unitsCount = getIntent().getIntExtra("a2", 10);
		final WheelView tens = (WheelView) findViewById(R.id.a1);
		// Values run from 0 to count-1, so the default of 6 gives 0–5 and, with 10 units, a
		// largest result of 59.
		tens.setViewAdapter(new NumericWheelAdapter(this, 0, tensCount - 1));
		tens.setCyclic(true);
		final WheelView units = (WheelView) findViewById(R.id.a2);
		units.setViewAdapter(new NumericWheelAdapter(this, 0, unitsCount - 1));
		units.setCyclic(true);
		Button bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// For example, tens 4 and units 7 return 47.
				data.putExtra("number", tens.getCurrentItem() * 10
						+ units.getCurrentItem());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		addChangingListener(tens, "hour");

		final OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// With a1 = 3 the tens wheel shows 0–2. Choosing 2 limits units to 0–3, so the
				// largest result is 23. Any other tens value gives back the full 0 to unitsCount-1
				// range.
				if (tensCount == 3) {
					if (newValue == 2) {
						units.setViewAdapter(new NumericWheelAdapter(
								Select2.this, 0, 3));
					} else {
						units.setViewAdapter(new NumericWheelAdapter(
								Select2.this, 0, unitsCount - 1));
					}
				}
			}
		};
		tens.addChangingListener(wheelListener);
	}

	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}
}
