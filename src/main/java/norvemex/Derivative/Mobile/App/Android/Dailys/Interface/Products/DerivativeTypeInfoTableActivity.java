/*
 * Builds the whole screen in code when it is created: the type is read from the intent, then a
 * logo bar and two text views are stacked in one vertical layout, which becomes the content view.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DerivativeType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * Info on one derivative type below the logo bar: the type's name and the key figure its products
 * are listed with. The extra "DerivativeTypeID" is an ordinal of DerivativeType.Type and
 * "DerivativeTypeName" the feed's type name, which may be missing.
 */
public class DerivativeTypeInfoTableActivity extends CustomActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ThemeManager.GetInstance().ApplyThemeToActivity(this);

		// Without the extra, None's ordinal is used; an ordinal outside the enum's range makes
		// values() throw ArrayIndexOutOfBoundsException.
		DerivativeType.Type type = DerivativeType.Type.values()[getIntent().getIntExtra("DerivativeTypeID", DerivativeType.Type.None.ordinal())];
		String typeName = getIntent().getStringExtra("DerivativeTypeName");

		int padding = UIHelper.getInstance().getDipInPixel(15);

		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayoutHelper.SetLayout(rootLayout, true, true, 0);
		rootLayout.addView(ViewHelper.CreateSimpleLogoBar(this));

		TextView textViewName = new TextView(this);
		// The feed's name wins when present; otherwise the constant's toString is shown. Either
		// way it is upper-cased in the default locale and fills the placeholder of
		// product_type_text_prefix.
		textViewName.setText(String.format(getString(R.string.product_type_text_prefix), (typeName != null ? typeName : type.toString()).toUpperCase()));
		TextAppearanceHelper.SetTextAppearance(textViewName, true, 18.0f);
		// No bottom padding here, so the key-figure view's top padding of 15 dp is the only gap
		// between the two texts.
		textViewName.setPadding(padding, padding, padding, 0);
		rootLayout.addView(textViewName);

		TextView textViewKeyFigure = new TextView(this);
		textViewKeyFigure.setText(DerivativeType.GetLeverageLabelResource(type));
		TextAppearanceHelper.SetTextAppearance(textViewKeyFigure, false, 14.0f);
		textViewKeyFigure.setPadding(padding, padding, padding, padding);
		rootLayout.addView(textViewKeyFigure);

		setContentView(rootLayout);
	}
}
