/*
 * Lets the user pick a three-digit number on three cyclic wheels and returns it to the caller. The
 * extras "a1", "a2" and "a3" size the wheels, and each defaults to 10 values. The button returns
 * hundreds*100+tens*10+units under "number" with RESULT_OK and closes the screen.
 */
package com.melverio.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talbero.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class Select3 extends Activity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select3);
		int hundredsCount = getIntent().getIntExtra("a1", 10);
		int tensCount = getIntent().getIntExtra("a2", 10);
		int unitsCount = getIntent().getIntExtra("a3", 10);
		final WheelView hundreds = (WheelView) findViewById(R.id.a1);
		// Each wheel shows 0 to count-1, so the defaults allow 000 to 999.
		hundreds.setViewAdapter(new NumericWheelAdapter(this, 0, hundredsCount - 1));
		hundreds.setCyclic(true);
		final WheelView tens = (WheelView) findViewById(R.id.a2);
		tens.setViewAdapter(new NumericWheelAdapter(this, 0, tensCount - 1));
		tens.setCyclic(true);
		final WheelView units = (WheelView) findViewById(R.id.a3);
		units
				.setViewAdapter(new NumericWheelAdapter(this, 0,
						unitsCount - 1));
		units.setCyclic(true);
		Button bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// For example, wheels at 3, 0 and 5 return 305.
				data.putExtra("number", hundreds.getCurrentItem() * 100
						+ tens.getCurrentItem() * 10
						+ units.getCurrentItem() * 1);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
