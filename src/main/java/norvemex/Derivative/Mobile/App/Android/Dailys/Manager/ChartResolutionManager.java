package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Verwaltet die Listener für Änderungen der Chartauflösung.
 */
public class ChartResolutionManager
{
	/**
	 * Hält alle Listener in einer Liste.
	 */
	private static List<IChartResolutionListener> _chartResolutionListeners = new ArrayList<IChartResolutionListener>();

	/**
	 * Wird für das Synchronisieren der Liste eingesetzt auf der die Listener liegen.
	 */
	private static Object _synchronizedObject = new Object();

	/**
	 * Duplicates are allowed: a listener added twice is called twice per change.
	 */
	public static void AddListener(IChartResolutionListener listener)
	{
		synchronized (_synchronizedObject)
		{
			_chartResolutionListeners.add(listener);
		}
	}

	public static void RemoveListener(IChartResolutionListener listener)
	{
		synchronized (_synchronizedObject)
		{
			// Removes only the first equal occurrence.
			_chartResolutionListeners.remove(listener);
		}
	}

	public static void ClearListeners()
	{
		synchronized (_synchronizedObject)
		{
			_chartResolutionListeners.clear();
		}
	}

	/**
	 * Ruft die Handler der Listener.
	 */
	public static void CallListeners(boolean useHighResChart)
	{
		// Null entries are skipped. Listeners are called in the order they were added.
		List<IChartResolutionListener> listeners;
		synchronized (_synchronizedObject)
		{
			listeners = new ArrayList<IChartResolutionListener>(_chartResolutionListeners);
		}
		for (IChartResolutionListener listener : listeners)
		{
			if (listener != null)
			{
				listener.onChartResolutionChanged(useHighResChart);
			}
		}
	}

	/**
	 * Liefert eine Größe anhand der aktuellen Chartauflösung
	 */
	public static int GetConvertedSize(boolean useHighResChart, int size)
	{
		if (!useHighResChart)
		{
			// Low resolution divides by the display scale factor and truncates. For example, 300
			// at factor 2.0 gives 150, and 100 at factor 1.5 gives 66.
			size = (int) (size / UIHelper.getInstance().getDisplayScaleFactor());
		}
		
		return size;
	}

	/**
	 * Interface für Listener der Chartauflösung.
	 */
	public interface IChartResolutionListener
	{
		/**
		 * Wird aufgerufen wenn sich die Chartauflösung ändert.
		 */
		public void onChartResolutionChanged(boolean useHighResChart);
	}
}
