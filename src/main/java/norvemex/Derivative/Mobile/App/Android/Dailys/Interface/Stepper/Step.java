/*
 * Holds one stepper step's state: an index and title resource fixed at construction, plus mutable
 * last, set, active and default-value flags. The constructor binds the given content view back to
 * this step through SetStep, so the view can later return its step. The item view is attached
 * separately through SetStepItemView. HasDefaultValue and GetHasDefaultValue read the same flag.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

public class Step<T> implements IStep {

	private boolean _isLast;
	private boolean _isSet;
	private boolean _hasDefaultValue;

	private boolean _isActive;
	private int _textResourceId;
	private int _index;
	private IStepContentView<T> _stepContentView;

	public Step(int index, int titleResourceId, IStepContentView<T> stepView) {
		this._index = index;
		this._textResourceId = titleResourceId;

		_stepContentView = stepView;
		// A null stepView throws NullPointerException here, before the step is usable.
		_stepContentView.SetStep(this);
		stepView.SetStep(this);
	}

	public boolean GetIsFirst() {
		// The first step is decided by index 0, while the last step depends on SetIsLast having
		// been called.
		return this._index == 0;
	}

	public boolean GetIsLast() {
		return _isLast;
	}

	public void SetIsLast(boolean isLast) {
		this._isLast = isLast;
	}

	@Override
	public boolean GetIsSet() {
		return _isSet;
	}

	@Override
	public boolean HasDefaultValue() {
		return this._hasDefaultValue;
	}

	@Override
	public void SetHasDefaultValue(boolean value) {
		this._hasDefaultValue = value;
	}

	@Override
	public void SetIsSet(boolean value) {
		this._isSet = value;
	}

	@Override
	public boolean GetHasDefaultValue() {
		return this._hasDefaultValue;
	}

	public boolean GetIsActive() {
		return _isActive;
	}

	@Override
	public void SetIsActive(boolean isActive) {
		this._isActive = isActive;
	}

	public int GetTextResourceId() {
		return this._textResourceId;
	}

	public IStepContentView GetStepContentView() {
		return this._stepContentView;
	}

	/**
	 * Clears only the active and set flags; index, last and default-value flags stay as they were.
	 */
	public void Reset() {
		this.SetIsActive(false);
		this.SetIsSet(false);
	}

	@Override
	public int GetIndex() {
		return this._index;
	}

	private IStepItemView _stepItemView;

	public void SetStepItemView(IStepItemView stepItemView) {
		this._stepItemView = stepItemView;
	}

	public IStepItemView GetStepItemView() {
		return this._stepItemView;
	}

}
