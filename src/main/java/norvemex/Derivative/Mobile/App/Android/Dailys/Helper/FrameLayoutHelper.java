/*
 * Gives a view new FrameLayout layout params, built from fill flags or explicit sizes, and edits
 * the margins on params it already has. A true flag maps to MATCH_PARENT and a false one to
 * WRAP_CONTENT. The all-boolean overload resolves both flags and delegates to the int overload.
 * Every SetLayout overload installs a fresh params object, so call it before SetMargin, which
 * reads the current params back.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameLayoutHelper
{
	public static void SetLayout(View control, boolean fillHorizontal, boolean fillVertical)
	{
		int widthParam = fillHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		int heightParam = fillVertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

		SetLayout(control, widthParam, heightParam);
	}

	public static void SetLayout(View control, int widthParam, int heightParam)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthParam, heightParam);
		control.setLayoutParams(params);
	}

	public static void SetLayout(View control, boolean fillHorizontal, int heightParam)
	{
		int widthParam = fillHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthParam, heightParam);
		control.setLayoutParams(params);
	}

	public static void SetLayout(View control, int widthParam, boolean fillVertical)
	{
		int heightParam = fillVertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthParam, heightParam);
		control.setLayoutParams(params);
	}

	public static void SetMargin(View control, int left, int top, int right, int bottom)
	{
		// The cast needs params that are already FrameLayout params, as SetLayout installs; any
		// other params type throws ClassCastException here.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) control.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		// Setting the params again makes the view request a new layout, so the changed margins are
		// applied.
		control.setLayoutParams(params);
	}
}
