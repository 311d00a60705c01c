/*
 * Callbacks for dragging over a list: drag start, each move with coordinates and the ListView, and
 * drag stop.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.view.View;
import android.widget.ListView;

/**
 * Drag listener interface
 */
	public interface DragListener
	{
		public void onStartDrag(View view);

		public void onDrag(int x, int y, ListView listView);

		public void onStopDrag(View view);
	}
