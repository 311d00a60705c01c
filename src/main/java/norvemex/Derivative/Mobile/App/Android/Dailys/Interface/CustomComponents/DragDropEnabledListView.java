package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;

/**
 * A ListView whose rows can be moved and removed while its mode is Edit; in View mode it is a
 * plain list. A drag starts when a touch that began on a row's drag handle (a strip at the row's
 * left or right edge) moves beyond the touch slop, so a tap on the handle area still reaches the
 * row's own buttons. While dragging, an image of the row follows the finger and the list scrolls
 * near its top and bottom edges. Releasing the row over another row reports a drop; releasing it
 * after sliding it sideways by more than half the list's width reports a removal. The drop and
 * remove listeners get the list itself as their view, the drag listener gets the dragged row.
 */
public class DragDropEnabledListView extends ListView
{
	private DropListener _dropListener;
	private DragListener _dragListener;
	private RemoveListener _removeListener;
	private boolean _isDragItemLeft;
	private TradersBoxEnumAndConstant.ListMode _mode = TradersBoxEnumAndConstant.ListMode.View;

	private final int _touchSlop;
	/**
	 * 48 dp measured in from the handle's edge of the list.
	 */
	private final int _handleWidth;

	/**
	 * Row under a touch that began on a drag handle, INVALID_POSITION when there is none.
	 */
	private int _dragCandidatePosition = INVALID_POSITION;
	/**
	 * Also the reference for the drop-or-remove decision, which measures the sideways slide from
	 * this x.
	 */
	private int _downX;
	private int _downY;

	/**
	 * The dragged row and its position; _dragView is null when no drag runs.
	 */
	private View _dragView;
	private int _dragFromPosition;
	private Bitmap _dragBitmap;
	/**
	 * Where the finger held the row, so the image keeps that point under the finger.
	 */
	private int _dragOffsetX;
	private int _dragOffsetY;
	private int _dragX;
	private int _dragY;

	public DragDropEnabledListView(Context context)
	{
		super(context);

		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		_handleWidth = UIHelper.getInstance().getDipInPixel(48);
	}

	public void setDropListener(DropListener dropListener)
	{
		_dropListener = dropListener;
	}

	public void setDragListener(DragListener dragListener)
	{
		_dragListener = dragListener;
	}

	public void setRemoveListener(RemoveListener removeListener)
	{
		_removeListener = removeListener;
	}

	/**
	 * True puts the drag handle at the row's left edge, false at its right edge.
	 */
	public void SetIsDragItemLeft(boolean isDragItemLeft)
	{
		_isDragItemLeft = isDragItemLeft;
	}

	/**
	 * Leaving Edit mode cancels a running drag.
	 */
	public void setMode(TradersBoxEnumAndConstant.ListMode mode)
	{
		_mode = mode;

		// onStopDrag is still called, but nothing is dropped or removed.
		if (mode != TradersBoxEnumAndConstant.ListMode.Edit && _dragView != null)
		{
			StopDrag(false);
		}
	}

	public TradersBoxEnumAndConstant.ListMode getMode()
	{
		return _mode;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();

		// A running drag takes every event; neither the rows nor the list's scrolling see them.
		if (_dragView != null)
		{
			_dragX = x;
			_dragY = y;

			// Other actions, such as a second finger, are swallowed without effect.
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_MOVE:
					Drag();
					break;
				case MotionEvent.ACTION_UP:
					StopDrag(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					StopDrag(false);
					break;
			}

			return true;
		}

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_downX = x;
				_downY = y;
				// Only in Edit mode and on the handle strip. pointToPosition gives
				// INVALID_POSITION over empty space, so no drag starts there.
				_dragCandidatePosition = _mode == TradersBoxEnumAndConstant.ListMode.Edit && IsOnDragHandle(x) ? pointToPosition(x, y) : INVALID_POSITION;

				// The pager around the list must not take a sideways slide of a row as a page swipe.
				if (_dragCandidatePosition != INVALID_POSITION && getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Movement beyond the slop in either direction starts the drag; a sideways slide
				// is later read as a removal.
				if (_dragCandidatePosition != INVALID_POSITION && (Math.abs(y - _downY) > _touchSlop || Math.abs(x - _downX) > _touchSlop))
				{
					_dragX = x;
					_dragY = y;
					StartDrag();

					// Ends the touch as the rows and the list have seen it, so no click, long press
					// or scroll follows.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					// The event that starts the drag never reaches super.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_dragCandidatePosition = INVALID_POSITION;
				break;
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		if (_dragBitmap != null)
		{
			// Drawn after the rows so the image lies on top of them.
			canvas.drawBitmap(_dragBitmap, _dragX - _dragOffsetX, _dragY - _dragOffsetY, null);
		}
	}

	private boolean IsOnDragHandle(int x)
	{
		// With a list 1080 px wide and a handle 144 px wide, only x > 936 is on a right-side
		// handle.
		return _isDragItemLeft ? x < _handleWidth : x > getWidth() - _handleWidth;
	}

	private void StartDrag()
	{
		// Children are indexed from the first visible row; this is null once the row has scrolled
		// out of view.
		View row = getChildAt(_dragCandidatePosition - getFirstVisiblePosition());
		_dragFromPosition = _dragCandidatePosition;
		// Cleared even if the row cannot be captured, so no drag runs for the rest of the touch,
		// which the caller has already cancelled for the rows.
		_dragCandidatePosition = INVALID_POSITION;

		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0)
		{
			return;
		}

		// The image is taken before the drag listener may hide the row.
		_dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(_dragBitmap));
		_dragOffsetX = _downX - row.getLeft();
		_dragOffsetY = _downY - row.getTop();
		// From here on, dispatchTouchEvent sends every event to the drag.
		_dragView = row;

		if (_dragListener != null)
		{
			_dragListener.onStartDrag(row);
		}

		// The drag listener hears the first position at once.
		Drag();
	}

	private void Drag()
	{
		if (_dragListener != null)
		{
			_dragListener.onDrag(_dragX, _dragY, this);
		}

		// Within the top or bottom sixth of the list, the list scrolls towards that edge.
		int edge = getHeight() / 6;

		if (_dragY < edge)
		{
			scrollListBy(-edge / 4);
		}
		else if (_dragY > getHeight() - edge)
		{
			scrollListBy(edge / 4);
		}

		invalidate();
	}

	/**
	 * Ends the drag. The drag listener hears of it for the same row as at the start, whether the
	 * row is dropped or the drag is cancelled.
	 */
	private void StopDrag(boolean drop)
	{
		View row = _dragView;

		// Cleared before the listeners run, so a listener that calls setMode does not stop the
		// drag a second time.
		_dragView = null;
		_dragBitmap = null;
		invalidate();

		if (_dragListener != null)
		{
			_dragListener.onStopDrag(row);
		}

		if (!drop)
		{
			return;
		}

		// With a list 1080 px wide, a slide of more than 540 px from the touch-down removes the
		// row instead of dropping it.
		if (Math.abs(_dragX - _downX) > getWidth() / 2)
		{
			if (_removeListener != null)
			{
				_removeListener.onRemove(this, _dragFromPosition);
			}
		}
		else
		{
			// Released above the first or below the last row, the row goes to that end of the
			// visible rows.
			int to = pointToPosition(getWidth() / 2, _dragY);

			if (to == INVALID_POSITION)
			{
				to = _dragY < 0 || (getChildCount() > 0 && _dragY < getChildAt(0).getTop()) ? getFirstVisiblePosition() : getLastVisiblePosition();
			}

			// A release on the original row reports nothing.
			if (to != _dragFromPosition && _dropListener != null)
			{
				_dropListener.onDrop(this, _dragFromPosition, to);
			}
		}
	}
}
