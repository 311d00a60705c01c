/*
 * Drives a DragDropEnabledListView with synthetic touch gestures over three watchlist items, using
 * an adapter that takes drops and removals. The same vertical drag is sent first in View mode,
 * where it must change nothing, then in Edit mode, where it must reorder the items list. A final
 * sideways slide must remove a row. A drag listener records the row views passed when a drag
 * starts and stops.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.RealtimeWatchlistAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragDropEnabledListViewTest
{
	/**
	 * Set by the drag listener; assertSame checks that the start and the stop reported the same
	 * row view.
	 */
	private View _startedRow;
	private View _stoppedRow;

	@Test
	public void WatchlistRowDraggedByItsHandleMovesAndSlidOutIsRemoved()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		UIHelper.getInstance().setWindowManager(activity);

		List<RealtimeItem> items = new ArrayList<RealtimeItem>();
		// Three items whose underlyings differ only in id (0, 1 and 2); no other data is needed
		// for the rows.
		for (int i = 0; i < 3; i++)
		{
			Underlying underlying = new Underlying();
			underlying.SetID(i);
			RealtimeItem item = new RealtimeItem();
			item.SetUnderlying(underlying);
			items.add(item);
		}
		// A copy of the starting order. The asserts compare the items list itself, so the adapter
		// must reorder and remove in the list it was given.
		List<RealtimeItem> original = new ArrayList<RealtimeItem>(items);

		// Wired as the watchlist page wires it: the adapter takes drops and removals.
		RealtimeWatchlistAdapter adapter = new RealtimeWatchlistAdapter(items, null, activity);
		DragDropEnabledListView list = new DragDropEnabledListView(activity);
		list.setDropListener(adapter);
		list.setRemoveListener(adapter);
		list.setDragListener(new DragListener()
		{
			@Override
			public void onStartDrag(View view)
			{
				_startedRow = view;
			}

			@Override
			public void onDrag(int x, int y, ListView listView)
			{
			}

			@Override
			public void onStopDrag(View view)
			{
				_stoppedRow = view;
			}
		});
		// All gestures below start at x = 5, on the left edge of a row.
		list.SetIsDragItemLeft(true);
		list.setAdapter(adapter);
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Idling the looper lets the list lay out, so getChildAt(0) to getChildAt(2) exist and
		// have positions.
		shadowOf(Looper.getMainLooper()).idle();

		int handleX = 5;
		int row0Y = Middle(list.getChildAt(0));
		int row2Y = Middle(list.getChildAt(2));

		// In View mode the same gesture is a plain scroll attempt and leaves the list alone.
		Gesture(list, handleX, row0Y, handleX, row2Y);
		assertEquals(original, items);

		adapter.SetMode(TradersBoxEnumAndConstant.ListMode.Edit);
		list.setMode(TradersBoxEnumAndConstant.ListMode.Edit);
		// The adapter and the list are both switched to Edit mode, then the looper is idled again
		// so the rows are rebuilt in that mode.
		shadowOf(Looper.getMainLooper()).idle();

		Gesture(list, handleX, row0Y, handleX, row2Y);
		// Dragging row 0 to the middle of row 2 moves the first item to third place, giving the
		// order 1, 2, 0.
		assertEquals(Arrays.asList(original.get(1), original.get(2), original.get(0)), items);
		assertNotNull(_startedRow);
		assertSame(_startedRow, _stoppedRow);

		// Sliding the first row sideways past half the width removes it.
		list.invalidateViews();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 now holds original item 1. The slide ends 5 px short of the right edge, and the
		// remaining 2, 0 shows that original item 1 was removed.
		Gesture(list, handleX, row0Y, list.getWidth() - 5, row0Y);
		assertEquals(Arrays.asList(original.get(2), original.get(0)), items);
	}

	private static int Middle(View row)
	{
		// Integer division rounds down. For example, a row with top 96 and bottom 193 gives 144.
		return (row.getTop() + row.getBottom()) / 2;
	}

	/**
	 * Sends DOWN, a MOVE to the midpoint, a MOVE to the target and UP, 10 ms apart with one fixed
	 * down time. For example, from (5, 48) to (5, 240) the first move is at (5, 144).
	 */
	private static void Gesture(View view, int fromX, int fromY, int toX, int toY)
	{
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}
