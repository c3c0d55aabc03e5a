package com.eldarex.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.eldarex.general.App;

/**
 * Plays the intro video full screen and closes when it ends or is tapped. The first time it
 * closes it opens the tutorial.
 */
public class VideoIntroActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView below, or the window refuses the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		// The video is the raw resource intro_video of this app's own package.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/intro_video"));
		videoView.setOnCompletionListener(this);
		videoView.setOnClickListener(this);
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// This goes through the finish override below, so a video that ends opens the tutorial the
		// first time.
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Every way out (end, tap, back) comes here. Nothing else starts the tutorial, so it follows
	 * the intro once.
	 */
	@Override
	public void finish() {
		if (App.showTutorial) {
			App.showTutorial = false;
			startActivity(new Intent(this, TutorialActivity.class));
		}
		super.finish();
	}
}
