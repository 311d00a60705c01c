/*
 * Draws one step of a horizontal stepper: a circle with the step number above a label, in one of
 * three states read from its Step, namely set, active or inactive. UpdateView picks the state and
 * redraws. When a step is set, the label is swapped for the view the step's content supplies, and
 * it is swapped back to a text label once the step is no longer set. A tap asks the listener
 * whether the step may be selected, reopens it for editing and reports its index. Style resources
 * are read once from the theme's step item style and cached.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class HorizontalStepItemView extends LinearLayout implements IStepItemView {
	private IStepItemListener _stepItemListener;
	private final int _circleSize;
	private Step _step;
	private String _defaultStepName;
	private StyleHolder _styleHolder;

	public HorizontalStepItemView(Context context, Step step, int circleSize) {
		super(context);
		_step = step;
		// Registers this view on the step so code holding only the Step can reach it.
		_step.SetStepItemView(this);
		_circleSize = circleSize;
		// One-based number shown in the circle; for example index 0 shows "1".
		_defaultStepName = "" + (_step.GetIndex() + 1);

		setOrientation(VERTICAL);

		ViewHolder viewHolder = new ViewHolder();

		LinearLayout layout = new LinearLayout(getContext());
		LinearLayoutHelper.SetLayout(layout, false, false, 0);

		// Padding of four fifths of a circle goes on each side that faces another step, with half
		// a circle below. For a 35 px circle that is 28 px and 17 px. The first step gets only
		// right padding, the last only left padding, and middle steps get both.
		if (step.GetIsFirst()) {
			layout.setPadding(0, 0, circleSize * 4 / 5, circleSize / 2);
		} else if (step.GetIsLast()) {
			layout.setPadding(circleSize * 4 / 5, 0, 0, circleSize / 2);
		} else {
			layout.setPadding(circleSize * 4 / 5, 0, circleSize * 4 / 5, circleSize / 2);
		}

		layout.setBackgroundResource(GetStyleHolder().PaddingBackground);

		this.addView(layout);

		viewHolder.StepNameBackground = new LinearLayout(context);
		viewHolder.StepNameBackground.setGravity(Gravity.CENTER);
		LinearLayoutHelper.SetLayout(viewHolder.StepNameBackground, circleSize, circleSize, 0);

		layout.addView(viewHolder.StepNameBackground);

		// The number text is 10 dp narrower and shorter than the circle, leaving a rim of the
		// circle background around it.
		int padding = UIHelper.getInstance().getDipInPixel(10);
		viewHolder.StepName = new TextView(context);
		viewHolder.StepName.setGravity(Gravity.CENTER);
		TextAppearanceHelper.SetTextAppearance(viewHolder.StepName, GetStyleHolder().StepNameTextAppearance);
		LinearLayoutHelper.SetLayout(viewHolder.StepName, _circleSize - padding, _circleSize - padding, 0);
		viewHolder.StepName.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.StepNameBackground.addView(viewHolder.StepName);

		TextView textView = new TextView(context);
		LinearLayoutHelper.SetLayout(textView, false, false, 0);
		textView.setText(step.GetTextResourceId());

		// Label alignment follows the circle's position: left for the first step, right for the
		// last, centered otherwise.
		int gravity = GetGravity();
		textView.setGravity(gravity);
		setGravity(gravity);

		viewHolder.StepText = textView;
		this.addView(viewHolder.StepText);
		// The holder is stored as the tag and read back by UpdateView, so the tag must not be
		// overwritten.
		setTag(viewHolder);

		// Only when the listener allows it, the step becomes active and unset so it shows as being
		// edited again. It is then redrawn and the listener learns its index.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (_stepItemListener != null && _stepItemListener.IsSelectingAllowed(_step)) {
					_step.SetIsActive(true);
					_step.SetIsSet(false);
					UpdateView();

					_stepItemListener.OnStepSelected(_step.GetIndex());
				}
			}
		});

		// Draws the initial state from the step's current flags.
		UpdateView();
	}

	public void SetStepItemListener(IStepItemListener stepItemListener) {
		_stepItemListener = stepItemListener;
	}

	@Override
	public IStep GetStep() {
		return _step;
	}

	@Override
	public void UpdateView() {
		ViewHolder viewHolder = (ViewHolder) getTag();
		// The set state takes priority over the active one. A set first or middle step shows the
		// set image with no number, while a set last step keeps its number. In both cases the
		// circle uses the active background and the label becomes the step content's set view.
		if (_step.GetIsSet()) {
			if (_step.GetIsLast()) {
				SetDefaultStepName(viewHolder);
			} else {
				viewHolder.StepName.setText("");
				viewHolder.StepName.setBackgroundResource(GetStyleHolder().StepNameSetImage);
			}
			viewHolder.StepNameBackground.setBackgroundResource(GetStyleHolder().StepNameBackgroundActive);
			View setView = _step.GetStepContentView().GetSetView();
			ReplaceStepText(viewHolder, setView);
		} else if (_step.GetIsActive()) {
			SetDefaultStepName(viewHolder);
			viewHolder.StepNameBackground.setBackgroundResource(GetStyleHolder().StepNameBackgroundActive);
			SetDefaultStepText(viewHolder, true);
		} else {
			SetDefaultStepName(viewHolder);
			viewHolder.StepNameBackground.setBackgroundResource(GetStyleHolder().StepNameBackgroundInactive);
			SetDefaultStepText(viewHolder, false);
		}
	}

	private void SetDefaultStepName(ViewHolder viewHolder) {
		viewHolder.StepName.setText(_defaultStepName);
		viewHolder.StepName.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * If the label slot currently holds a non-TextView set view, a fresh TextView is put back in
	 * its place before it is styled.
	 */
	private void SetDefaultStepText(ViewHolder viewHolder, boolean isActive) {
		TextView textView;
		if (viewHolder.StepText instanceof TextView) {
			textView = (TextView) viewHolder.StepText;
		} else {
			textView = new TextView(getContext());
			ReplaceStepText(viewHolder, textView);
		}

		textView.setGravity(GetGravity());
		TextAppearanceHelper.SetTextAppearance(textView, isActive ?
				GetStyleHolder().StepTextTextAppearanceActive
				: GetStyleHolder().StepTextTextAppearanceInactive);
		textView.setText(_step.GetTextResourceId());
	}

	private void ReplaceStepText(ViewHolder viewHolder, View newView) {
		// The new view takes the same child position as the old label, so it stays below the
		// circle.
		int textIndex = this.indexOfChild(viewHolder.StepText);
		LinearLayoutHelper.SetLayout(newView, false, false, 0);
		this.removeViewAt(textIndex);
		this.addView(newView, textIndex);

		viewHolder.StepText = newView;
	}

	/**
	 * Resources are read on the first call and cached; an attribute missing from the style yields
	 * 0.
	 */
	private StyleHolder GetStyleHolder() {
		if (_styleHolder != null)
			return _styleHolder;

		_styleHolder = new StyleHolder();

		TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.StepItemStyleable, R.attr.stepItemStyle, R.style.StepItemStyle_Light);
		// attribute indices within R.styleable.StepItemStyleable
		_styleHolder.StepNameBackgroundActive = typedArray.getResourceId(0, 0);
		_styleHolder.StepNameBackgroundInactive = typedArray.getResourceId(1, 0);
		_styleHolder.StepNameTextAppearance = typedArray.getResourceId(2, 0);
		_styleHolder.StepNameSetImage = typedArray.getResourceId(4, 0);
		_styleHolder.StepTextTextAppearanceActive = typedArray.getResourceId(5, 0);
		_styleHolder.StepTextTextAppearanceInactive = typedArray.getResourceId(6, 0);
		_styleHolder.PaddingBackground = typedArray.getResourceId(7, 0);

		return _styleHolder;
	}

	private int GetGravity() {
		if (_step.GetIsFirst()) {
			return Gravity.LEFT;
		} else if (_step.GetIsLast()) {
			return Gravity.RIGHT;
		} else {
			return Gravity.CENTER_HORIZONTAL;
		}
	}

	/**
	 * Resource ids read from the step item style.
	 */
	private class StyleHolder {
		int StepNameBackgroundActive;
		int StepNameBackgroundInactive;
		int StepNameTextAppearance;
		int StepNameSetImage;
		int StepTextTextAppearanceInactive;
		int StepTextTextAppearanceActive;
		int PaddingBackground;
	}

	/**
	 * References to the parts that UpdateView changes. StepText is a View because it may hold the
	 * step content's set view rather than a text label.
	 */
	private class ViewHolder {
		LinearLayout StepNameBackground;
		TextView StepName;
		View StepText;
	}
}
