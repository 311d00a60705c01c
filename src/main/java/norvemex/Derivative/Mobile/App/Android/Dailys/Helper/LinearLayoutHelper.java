/*
 * Installs weighted LinearLayout layout params on views, creates weighted spacer views, and edits
 * margins on existing params. A true fill flag maps to MATCH_PARENT and a false one to
 * WRAP_CONTENT. The all-boolean overload delegates to the int overload, and each overload replaces
 * whatever params the view had.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LinearLayoutHelper
{
	public static void SetLayout(View control, boolean fillHorizontal, boolean fillVertical, float weight)
	{
		int widthParam = fillHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		int heightParam = fillVertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

		SetLayout(control, widthParam, heightParam, weight);
	}

	public static void SetLayout(View control, int widthParam, int heightParam, float weight)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthParam, heightParam);
		// A LinearLayout shares its leftover space among children in proportion to weight; a
		// weight of 0 gives a child none of it.
		params.weight = weight;
		control.setLayoutParams(params);
	}

	public static void SetLayout(View control, boolean fillHorizontal, int heightParam, float weight)
	{
		int widthParam = fillHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthParam, heightParam);
		params.weight = weight;
		control.setLayoutParams(params);
	}

	public static void SetLayout(View control, int widthParam, boolean fillVertical, float weight)
	{
		int heightParam = fillVertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthParam, heightParam);
		params.weight = weight;
		control.setLayoutParams(params);
	}

	public static View CreateEmptyView(Context context)
	{
		ImageView emptyView = new ImageView(context);
		// The spacer wraps its empty content and takes a 0.5 weight share, so two spacers around a
		// weight-0 view split the spare space evenly and center that view.
		SetLayout(emptyView, false, false, .5F);
		return emptyView;
	}

	public static void SetMargin(View control, int left, int top, int right, int bottom)
	{
		// The cast needs params that are already LinearLayout params, as SetLayout installs; the
		// margins are written into that object in place.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) control.getLayoutParams();
		params.setMargins(left, top, right, bottom);
	}
}
