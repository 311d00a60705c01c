/*
 * Combines a step selector row with a ViewFlipper that holds each step's content view in step
 * order, so flipper child i belongs to step i. Selecting a step shows its content. Content views
 * report completion through OnContentUpdated, which marks the step set. It then either moves to
 * another step or, once every step is set, hides the content and reports a finished result to the
 * listener. SetContentObject stores the object the steps edit and resets all steps to start again
 * at step 0.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;

import java.util.List;

public class HorizontalStepperView<T> extends LinearLayout implements IStepperView<T> {

	private List<Step<T>> _steps;
	private T _contentObject;
	private IStepperViewListener _stepperViewListener;
	/**
	 * True after a finished result was reported; the next selection clears it and reports
	 * onFinished with false.
	 */
	boolean _isFinished;

	private final HorizontalStepSelectorView _selectorView;
	private final ViewFlipper _contentViewSwitcher;

	public HorizontalStepperView(Context context, List<Step<T>> steps) {
		super(context);

		_steps = steps;
		_isFinished = false;
		setOrientation(LinearLayout.VERTICAL);

		_selectorView = new HorizontalStepSelectorView(context, _steps);
		_selectorView.SetOnSelectedIndexChangedListener(new HorizontalStepSelectorView.OnSelectedIndexChangedListener() {

			@Override
			public void OnSelectedIndexChanged(int selectedIndex, boolean activeIndexChanged) {
				if (_isFinished) {
					_isFinished = false;
					if (_stepperViewListener != null) _stepperViewListener.onFinished(GetContentObject(), false);
				}

				_contentViewSwitcher.setVisibility(VISIBLE);
				_contentViewSwitcher.setDisplayedChild(selectedIndex);
			}

			@Override
			public void OnFirstItemEdit() {
				if (_stepperViewListener != null) _stepperViewListener.onFirstItemEdit();
			}
		});
		LinearLayoutHelper.SetLayout(_selectorView, true, false, 0);

		this.addView(_selectorView);

		_contentViewSwitcher = new ViewFlipper(context);
		LinearLayoutHelper.SetLayout(_contentViewSwitcher, true, false, 0);
		LinearLayoutHelper.SetMargin(_contentViewSwitcher, 0, UIHelper.getInstance().getDipInPixel(15), 0, 0);

		for (Step<T> step : _steps) {
			// Each content view gets this stepper so it can call OnContentUpdated and read the
			// content object.
			step.GetStepContentView().SetStepper(this);
			_contentViewSwitcher.addView(step.GetStepContentView().GetContentView());
		}
		this.addView(_contentViewSwitcher);
	}

	@Override
	public T GetContentObject() {
		return _contentObject;
	}

	@Override
	public void OnContentUpdated(int changedStepIndex) {
		Step<T> updatedItem = _steps.get(changedStepIndex);
		// Marks the step set and redraws its item before checking whether every step is now set.
		updatedItem.SetIsSet(true);
		_selectorView.GetStepItemView(changedStepIndex).UpdateView();
		boolean isAllUpdated = changedStepIndex == _steps.size();
		if (!isAllUpdated) {
			isAllUpdated = true;
			for (Step<T> step : _steps) {
				if (!step.GetIsSet()) {
					isAllUpdated = false;
					break;
				}
			}
		}

		if (isAllUpdated) {
			// Finishing needs a listener; without one the content stays visible and the selected
			// index is left as it is.
			if (_stepperViewListener != null) {
				_isFinished = true;
				_contentViewSwitcher.setVisibility(GONE);
				_stepperViewListener.onFinished(GetContentObject(), true);
			}
		} else {
			// If steps remain unset, moves on to the next index, even when the unset step comes
			// earlier; after the last step it goes to the first unset step.
			int nextIndex = changedStepIndex + 1;
			// The loop ends because reaching here means at least one step is unset. For example,
			// with three steps and step 1 unset, finishing step 2 wraps to 0 and stops at 1.
			if (nextIndex >= _steps.size()) {
				nextIndex = 0;
				while (_steps.get(nextIndex).GetIsSet()) {
					nextIndex++;
				}
			}
			_selectorView.SetSelectedIndex(nextIndex);
		}
	}

	/**
	 * Resets every step's flags, item view and content, then selects step 0.
	 */
	public void Reset() {
		for (Step<T> step : _steps) {
			step.Reset();
			step.GetStepItemView().UpdateView();
			step.GetStepContentView().UpdateContent();
		}
		SetSelectedIndex(0);
	}

	public void SetContentObject(T contentObject) {
		_contentObject = contentObject;
		Reset();
	}

	public void SetStepperViewListener(IStepperViewListener stepperViewListener) {
		_stepperViewListener = stepperViewListener;
	}

	/**
	 * Shows the content area again, in case a finish hid it, before selecting.
	 */
	public void SetSelectedIndex(int index) {
		_contentViewSwitcher.setVisibility(VISIBLE);
		_selectorView.SetSelectedIndex(index);
	}
}
