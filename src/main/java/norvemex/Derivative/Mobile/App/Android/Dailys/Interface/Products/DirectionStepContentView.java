package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant.SearchProductType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.StepContentViewBase;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * Content of the direction step: a choice between Long and Short, shown by their constant names,
 * in the look of the price or leverage choice of the next step. The chosen direction is
 * highlighted.
 */
public class DirectionStepContentView extends StepContentViewBase<ProductSearchMaskModel>
{
	private final int _textAppearance;

	public DirectionStepContentView(Context context)
	{
		super(context);

		// Indices of TwoOptionsViewStyleable, read as TwoOptionsView reads them: 0 text
		// appearance, 5 divider and 6 background.
		TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.TwoOptionsViewStyleable, R.attr.searchValueOptionsStyle, 0);
		_textAppearance = typedArray.getResourceId(0, 0);
		int dividerBackground = typedArray.getResourceId(5, 0);
		int background = typedArray.getResourceId(6, 0);
		typedArray.recycle();

		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(background);
		LinearLayoutHelper.SetLayout(this, true, false, 0);

		addView(CreateOptionView(SearchProductType.Long));

		View divider = new View(context);
		divider.setBackgroundResource(dividerBackground);
		LinearLayoutHelper.SetLayout(divider, UIHelper.getInstance().getDipInPixel(1), true, 0);
		addView(divider);

		addView(CreateOptionView(SearchProductType.Short));
	}

	private TextView CreateOptionView(SearchProductType direction)
	{
		int padding = UIHelper.getInstance().getDipInPixel(15);

		TextView textView = new TextView(getContext());
		textView.setText(direction.toString());
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(padding, padding, padding, padding);
		TextAppearanceHelper.SetTextAppearance(textView, _textAppearance);
		LinearLayoutHelper.SetLayout(textView, true, false, 0.5f);
		// The tag tells the click listener and UpdateContent which direction the view stands for.
		textView.setTag(direction);
		textView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ProductSearchMaskModel model = (ProductSearchMaskModel) GetStepper().GetContentObject();

				if (model != null)
				{
					model.setDirection((SearchProductType) view.getTag());
					UpdateContent();
					// Marks this step as set and moves on to the next one.
					GetStepper().OnContentUpdated(GetStep().GetIndex());
				}
			}
		});

		return textView;
	}

	@Override
	public View GetContentView()
	{
		return this;
	}

	/**
	 * Highlights the model's direction. A model with a direction lets the next step open and counts
	 * this step as set when it is left.
	 */
	@Override
	public void UpdateContent()
	{
		ProductSearchMaskModel model = (ProductSearchMaskModel) GetStepper().GetContentObject();
		SearchProductType direction = model != null ? model.getDirection() : null;

		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);

			if (child instanceof TextView)
			{
				TextAppearanceHelper.SetTextAppearance(child, child.getTag() == direction ? GetSelectedTextAppearance() : _textAppearance);
			}
		}

		GetStep().SetHasDefaultValue(direction != null);
	}

	@Override
	public View GetSetView()
	{
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(((ProductSearchMaskModel) GetStepper().GetContentObject()).getDirection().toString());
		TextAppearanceHelper.SetTextAppearance(textView, GetSelectedTextAppearance());

		return textView;
	}
}
