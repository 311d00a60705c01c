/*
 * Lays out a row of step item views over a horizontal connecting line and tracks which step index
 * is selected. Child 0 is the line and child i+1 is the view for step i. Taps from item views go
 * through an internal listener that decides whether a step may be chosen. Both a tapped index and
 * a programmatically set one deactivate the previous step, store the new index and report it to
 * the registered listener. _selectedIndex starts at 0.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.RelativeLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.List;

public class HorizontalStepSelectorView<T> extends RelativeLayout {

	/**
	 * View id given to middle steps; the first step is laid out to the left of it and the last to
	 * the right of it.
	 */
	private static final int _MIDDLE_VIEW_ID = 100;
	private int _selectedIndex;

	private OnSelectedIndexChangedListener _onSelectedIndexChangedListener;

	public interface OnSelectedIndexChangedListener {
		public void OnSelectedIndexChanged(int selectedIndex, boolean activeIndexChanged);

		public void OnFirstItemEdit();
	}

	public void SetOnSelectedIndexChangedListener(OnSelectedIndexChangedListener onSelectedIndexChangedListener) {
		_onSelectedIndexChangedListener = onSelectedIndexChangedListener;
	}

	public IStepItemView GetStepItemView(int index) {
		// child 0 is the connecting line
		return (IStepItemView) this.getChildAt(index + 1);
	}

	public HorizontalStepSelectorView(Context context, List<Step<T>> steps) {
		super(context);

		TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.StepperViewStyleable, R.attr.stepperViewStyle, R.style.StepperViewStyle_Light);
		int lineImageResourceId = typedArray.getResourceId(0, 0);
		typedArray.recycle();

		int circleSize = UIHelper.getInstance().getDipInPixel(35);
		int lineHeight = UIHelper.getInstance().getDipInPixel(2);
		View line = new View(getContext());
		line.setBackgroundResource(lineImageResourceId);
		RelativeLayoutHelper.SetLayout(line, LayoutParams.MATCH_PARENT, lineHeight);
		RelativeLayoutHelper.SetMargin(line, 0, (circleSize - lineHeight) / 2, 0, 0);
		this.addView(line);

		int stepCount = steps.size();
		for (int i = 0; i < stepCount; i++) {
			Step<T> step = steps.get(i);

			// The last flag is set before the item view is built because its constructor reads it
			// for padding and gravity.
			step.SetIsLast(i == stepCount - 1);

			HorizontalStepItemView stepItemView = new HorizontalStepItemView(context, step, circleSize);
			stepItemView.SetStepItemListener(StepItemListener);

			RelativeLayoutHelper.SetLayout(stepItemView, false, false);

			if (step.GetIsFirst()) {
				RelativeLayoutHelper.AddLayoutRule(stepItemView, RelativeLayout.ALIGN_PARENT_LEFT);
				RelativeLayoutHelper.AddLayoutRule(stepItemView, RelativeLayout.LEFT_OF, _MIDDLE_VIEW_ID);
			} else if (step.GetIsLast()) {
				RelativeLayoutHelper.AddLayoutRule(stepItemView, RelativeLayout.ALIGN_PARENT_RIGHT);
				RelativeLayoutHelper.AddLayoutRule(stepItemView, RelativeLayout.RIGHT_OF, _MIDDLE_VIEW_ID);
			} else {
				stepItemView.setId(_MIDDLE_VIEW_ID);
				RelativeLayoutHelper.AddLayoutRule(stepItemView, RelativeLayout.CENTER_HORIZONTAL);
			}

			this.addView(stepItemView);
		}
	}

	private IStepItemListener StepItemListener = new IStepItemListener() {

		@Override
		public boolean IsSelectingAllowed(IStep step) {
			boolean isAllowed = false;
			if (step.GetIndex() < _selectedIndex) {
				isAllowed = true;
			} else if (step.GetIndex() != _selectedIndex || step.GetIsSet()) {
				// Index 0 reaches here only as the current, set step; it has no step before it.
				if (step.GetIndex() == 0) return true;
				IStep previousStep = GetStepItemView(step.GetIndex() - 1).GetStep();
				if (previousStep.GetIsSet() || previousStep.HasDefaultValue()) {
					isAllowed = true;
				}
			}
			return isAllowed;
		}

		@Override
		public void OnStepSelected(int index) {
			// Reselecting the current index skips deactivation and reports false; tapping step 0
			// also fires OnFirstItemEdit before the index change is reported.
			boolean activeIndexChanged = _selectedIndex != index;
			if (activeIndexChanged) DeactivatePreviousSelected();

			_selectedIndex = index;

			if (index == 0 && _onSelectedIndexChangedListener != null) {
				_onSelectedIndexChangedListener.OnFirstItemEdit();
			}

			if (_onSelectedIndexChangedListener != null) _onSelectedIndexChangedListener.OnSelectedIndexChanged(index, activeIndexChanged);
		}
	};

	/**
	 * Unlike a tap, this marks the new step active and redraws it here, because no item view has
	 * done so.
	 */
	public void SetSelectedIndex(int index) {
		boolean activeIndexChanged = _selectedIndex != index;
		if (activeIndexChanged) DeactivatePreviousSelected();

		_selectedIndex = index;
		IStepItemView stepItemView = GetStepItemView(_selectedIndex);
		stepItemView.GetStep().SetIsActive(true);
		stepItemView.UpdateView();

		if (_onSelectedIndexChangedListener != null) _onSelectedIndexChangedListener.OnSelectedIndexChanged(index, activeIndexChanged);
	}

	/**
	 * Reads _selectedIndex, so it must run before the field moves to the new index.
	 */
	private void DeactivatePreviousSelected() {
		IStepItemView activeStepView = GetStepItemView(_selectedIndex);
		activeStepView.GetStep().SetIsActive(false);

		// a step left without a value but with a default value counts as set
		if (!activeStepView.GetStep().GetIsSet() && activeStepView.GetStep().GetHasDefaultValue()) {
			activeStepView.GetStep().SetIsSet(true);
		}

		activeStepView.UpdateView();
	}
}
