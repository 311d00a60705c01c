package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), moving it away by up to depthZ.
 * With reverse the depth grows during the turn (the first half of a flip), otherwise it shrinks
 * back to zero (the second half).
 */
public class Rotate3dAnimation extends Animation
{
	private final float _fromDegrees;
	private final float _toDegrees;
	private final float _centerX;
	private final float _centerY;
	private final float _depthZ;
	private final boolean _reverse;
	private Camera _camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse)
	{
		_fromDegrees = fromDegrees;
		_toDegrees = toDegrees;
		_centerX = centerX;
		_centerY = centerY;
		_depthZ = depthZ;
		_reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// A new Camera on every initialize, so a restarted animation does not inherit an earlier
		// camera state.
		_camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// Linear between the angles: from 0 to 90 at 0.5 gives 45.
		float degrees = _fromDegrees + (_toDegrees - _fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		// save and restore keep each frame's translate and rotate from adding up across frames.
		_camera.save();
		// With depthZ 300 at 0.25, reverse gives 75 (moving away) and otherwise 225 (coming back).
		_camera.translate(0.0f, 0.0f, _reverse ? _depthZ * interpolatedTime : _depthZ * (1.0f - interpolatedTime));
		_camera.rotateY(degrees);
		// Overwrites the transformation's matrix rather than adding to it.
		_camera.getMatrix(matrix);
		_camera.restore();

		// The camera turns about the view's origin, so the centre is moved there and back.
		matrix.preTranslate(-_centerX, -_centerY);
		matrix.postTranslate(_centerX, _centerY);
	}
}
