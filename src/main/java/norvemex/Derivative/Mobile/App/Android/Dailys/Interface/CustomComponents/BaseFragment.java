/*
 * Subclasses hold their own view: onCreateView returns it instead of inflating one, and onDestroy
 * clears it through SetFragmentView(null). onCreate also passes the host activity to UIHelper's
 * setWindowManager.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UIHelper.getInstance().setWindowManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return GetFragmentView();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		SetFragmentView(null);
	}
	
	protected abstract View GetFragmentView();
	
	protected abstract void SetFragmentView(View view);
	
	/**
	 * Fragment has no key callback of its own, so the host activity must forward key events here.
	 */
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
