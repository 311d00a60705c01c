/*
 * Installs RelativeLayout layout params on views and then adds positioning rules and margins to
 * them. SetLayout always creates a new params object, discarding earlier rules and margins, so it
 * must run before AddLayoutRule or SetMargin.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutHelper
{
	public static void SetLayout(View control, boolean fillHorizontal, boolean fillVertical)
	{
		int widthParam = fillHorizontal ? RelativeLayout.LayoutParams.MATCH_PARENT
				: RelativeLayout.LayoutParams.WRAP_CONTENT;
		int heightParam = fillVertical ? RelativeLayout.LayoutParams.MATCH_PARENT
				: RelativeLayout.LayoutParams.WRAP_CONTENT;

		SetLayout(control, widthParam, heightParam);
	}

	public static void SetLayout(View control, int widthParam, int heightParam)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthParam, heightParam);
		control.setLayoutParams(params);
	}

	public static void AddLayoutRule(View control, int rule)
	{
		// The cast needs RelativeLayout params already on the view; the rule is added to that
		// object in place.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) control.getLayoutParams();
		params.addRule(rule);
	}

	public static void AddLayoutRule(View control, int rule, int anchor)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) control.getLayoutParams();
		// Here anchor is the id of the sibling view that rules such as RelativeLayout.BELOW
		// position against.
		params.addRule(rule, anchor);
	}

	public static void SetMargin(View control, int left, int top, int right, int bottom)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) control.getLayoutParams();
		// Like the rules, the margins are written into the existing params object without
		// reassigning it.
		params.setMargins(left, top, right, bottom);
	}
}
