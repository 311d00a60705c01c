/*
 * Builds a horizontally scrolling row of text tabs and tracks which one is selected. The
 * constructor creates one TextView per name and tags each with its position. Every tab shares one
 * click listener, which reads that tag back and routes it through SetSelectedIndex. Selecting a
 * tab turns the previous tab inactive and the new one white. SetSelectedIndex then notifies the
 * registered listener, while SetSelectedIndexWithNoEvent only changes the colors. No tab is
 * selected (index -1) until one of these is called.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;

public class RealtimeTabsView extends LinearLayout
{
	//private members
	OnSelectedIndexChangedListener	onSelectedIndexChangedListener	= null;
	ArrayList<TextView>				_tabs;
	/**
	 * -1 means nothing is selected yet; SetSelectedIndexWithNoEvent checks for it so it does not
	 * try to recolor a previous tab that does not exist.
	 */
	int								_selectedIndex					= -1;
	
	//End of private members
	public RealtimeTabsView(Context context, String[] tabNames)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		final int TAB_COUNT = tabNames.length;
		final int TAB_HEIGHT = UIHelper.getInstance().getDipInPixel(50);
		final int PADDING_BETWEEN_TABS = UIHelper.getInstance().getDipInPixel(10);
		final int PADDING_FROM_SIDES = UIHelper.getInstance().getDipInPixel(15);
		
		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
		LinearLayoutHelper.SetLayout(horizontalScrollView, true, false, 0);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
		horizontalScrollView.setBackgroundResource(R.color.LogoBlue);
		addView(horizontalScrollView);
		
		_tabs = new ArrayList<TextView>();
		LinearLayout linearTabs = new LinearLayout(context);
		// Each side gets three times the 15 dp padding, so 45 dp keeps the first and last tabs
		// away from the scroll edges.
		linearTabs.setPadding(PADDING_FROM_SIDES * 3, 0, PADDING_FROM_SIDES * 3, 0);
		linearTabs.setOrientation(LinearLayout.HORIZONTAL);
		for (int index = 0; index < TAB_COUNT; index++)
		{
			TextView text = new TextView(context);
			
			// Determined if it can localize or not. Original value will be returned if unavailable.
			int resourceID = getResources().getIdentifier(tabNames[index], "string", context.getPackageName());
			// getIdentifier returns 0 when no string resource has that name, so a name with no
			// matching resource is shown exactly as passed in.
			if (resourceID != 0)
			{
				text.setText(resourceID);
			}
			else
			{
				text.setText(tabNames[index]);
			}
			
			// The tag stores the tab's position so the shared click listener can recover which
			// index was clicked.
			text.setTag(index);
			TextAppearanceHelper.SetTextAppearance(text, false, R.color.TabViewInactive, 14f);
			text.setOnClickListener(TabOnClickListener);
			text.setGravity(Gravity.CENTER);
			LinearLayoutHelper.SetLayout(text, false, true, 0);
			text.setPadding(PADDING_BETWEEN_TABS, 0, PADDING_BETWEEN_TABS, 0);
			linearTabs.addView(text);
			_tabs.add(text);
		}
		linearTabs.setGravity(Gravity.CENTER);
		linearTabs.setScrollContainer(true);
		LinearLayoutHelper.SetLayout(linearTabs, false, TAB_HEIGHT, 0);
		horizontalScrollView.addView(linearTabs);
	}
	
	public interface OnSelectedIndexChangedListener
	{
		public void onSelectedIndexChanged(int selectedIndex);
	}
	
	public void setOnSelectedIndexChangedListener(OnSelectedIndexChangedListener onSelectedIndexChangedListener)
	{
		this.onSelectedIndexChangedListener = onSelectedIndexChangedListener;
	}
	
	public int GetSelectedIndex()
	{
		return _selectedIndex;
	}
	
	public void SetSelectedIndex(int index)
	{
		SetSelectedIndexWithNoEvent(index);
		RaiseSelectedIndexChangedEvent();
	}
	
	public void SetSelectedIndexWithNoEvent(int index)
	{
		// The index must be within 0 to tab count minus 1, or _tabs.get throws.
		if (_selectedIndex != -1)
		{
			TextAppearanceHelper.SetColor(_tabs.get(_selectedIndex), R.color.TabViewInactive);
		}
		
		_selectedIndex = index;
		TextAppearanceHelper.SetColor(_tabs.get(_selectedIndex), R.color.White);
		
	}
	
	private OnClickListener	TabOnClickListener	= new OnClickListener()
												{
													
													@Override
													public void onClick(View v)
													{
														// The tag was stored as an Integer; converting it
														// through toString and parseInt gives back the same
														// position.
														int newSelectedIndex = Integer.parseInt(v.getTag().toString());
														// Clicking the tab that is already selected does
														// nothing, so the listener is not called twice for
														// the same index.
														if (newSelectedIndex != _selectedIndex)
														{
															SetSelectedIndex(newSelectedIndex);
														}
													}
												};
	
	private void RaiseSelectedIndexChangedEvent()
	{
		if (onSelectedIndexChangedListener != null)
		{
			// Nothing happens when no listener is set; the listener receives the index that was
			// just applied.
			onSelectedIndexChangedListener.onSelectedIndexChanged(_selectedIndex);
		}
	}
}
