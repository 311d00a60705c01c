/*
 * Plays a video full screen on a black background with media controls, taking its path from the
 * "video" extra of the starting intent. A centred, indeterminate progress bar shows until the
 * player reports it is prepared; then the bar is hidden and playback starts. On a playback error,
 * a long toast is shown, the closing flag inherited from the base activity is set, and the
 * activity finishes.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;

public class VideoActivity extends CustomActivity {
	
	private VideoView _videoView;
	private ProgressBar _progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Apply theme to activity
		ThemeManager.GetInstance().ApplyThemeToActivity(this);
		
		// get URL from the intent
		String strVideoURL = this.getIntent().getExtras().getString("video");
		
		Logger.Log(this, "videoURL = " + strVideoURL);
		
		// Initialize VideoView.
		_videoView = new VideoView(this);
		_videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		_videoView.setPadding(0, 0, 0, 0);
		
		// Set VideoView attributes: URL, MediaController
		_videoView.setVideoPath(strVideoURL);
		MediaController mc = new MediaController(this);
		// The controller positions its controls relative to this anchor view.
		mc.setAnchorView(_videoView);
		_videoView.setMediaController(mc);
		_videoView.requestFocus();
		
		_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getBaseContext(), "Das Video konnte nicht abgespielt werden", Toast.LENGTH_LONG).show();
				
				_isClosingNormally = true;
				VideoActivity.this.finish();
				// Returning true marks the error as handled, so the player does not go on to call
				// a completion listener.
				return true;
			}
		});
		
		_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// _progressBar is assigned further down in onCreate; the callback reads the field
				// when it fires, not when the listener is registered.
				_progressBar.setVisibility(View.GONE);
				mp.start();
			}
		});
		
		//create progressbar which is shown if the video loads
		_progressBar = new ProgressBar(this);
		_progressBar.setIndeterminate(true);
		RelativeLayout.LayoutParams paramsProgress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
		_progressBar.setLayoutParams(paramsProgress);
		
		//initialize layout with progressbar
		RelativeLayout layout = new RelativeLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.BLACK);
		LinearLayoutHelper.SetLayout(layout, true, true, 1f);
		layout.addView(_videoView);
		// Added after the video view so that the bar is drawn above it in the RelativeLayout.
		layout.addView(_progressBar);
		setContentView(layout);
	}
}
