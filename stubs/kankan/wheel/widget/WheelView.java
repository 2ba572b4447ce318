package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel library, which no registry serves: shows the current item with the one
 * above and below it; a vertical drag moves the selection one item per row, a row being a third of
 * the view's height.
 */
public class WheelView extends View {
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int current;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(Math.min(current, adapter.getItemsCount() - 1));
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return current;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Private and immediate here, unlike the library, whose setCurrentItem is public and can
	 * animate.
	 */
	private void setCurrentItem(int index) {
		int old = current;
		current = index;
		if (old != index) {
			for (OnWheelChangedListener listener : listeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/** The item shown rows away from the current one, or -1 past a non-cyclic end. */
	private int itemAt(int rows) {
		int count = adapter.getItemsCount();
		int index = current + rows;
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return index < 0 || index >= count ? -1 : index;
	}

	/**
	 * There is no fling or animated scrolling here, unlike the library: the current item jumps one
	 * whole item each time a drag crosses a row.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (adapter != null) {
			float row = getHeight() / 3f;
			int rows = (int) ((lastY - event.getY()) / row);
			if (rows != 0) {
				lastY -= rows * row;
				int index = itemAt(rows);
				if (index < 0) {
					index = rows < 0 ? 0 : adapter.getItemsCount() - 1;
				}
				setCurrentItem(index);
				invalidate();
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float row = getHeight() / 3f;
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, row, getWidth(), 2 * row, paint);
		paint.setTextSize(row * 0.6f);
		for (int rows = -1; rows <= 1; rows++) {
			int index = itemAt(rows);
			if (index >= 0) {
				paint.setColor(rows == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItemText(index), getWidth() / 2f, (rows + 1.7f) * row, paint);
			}
		}
	}
}
