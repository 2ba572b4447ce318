package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the wheel library, which no registry serves: offers the numbers min to max.
 */
public class NumericWheelAdapter {
	private final int min;
	private final int max;

	public NumericWheelAdapter(Context context, int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	/**
	 * The library gives null for an index out of range; this stub does not check.
	 */
	public String getItemText(int index) {
		return Integer.toString(min + index);
	}
}
