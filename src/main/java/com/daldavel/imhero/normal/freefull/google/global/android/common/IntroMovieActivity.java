package com.daldavel.imhero.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

public class IntroMovieActivity extends Activity {

	VideoView videoView;
	Button button1;

	// Needed for VideoView replay
	int stopPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);

		playVideo();
	}

	@Override
	protected void onDestroy()
	{
		if (videoView != null)
		{
			CUserDefined.nativeSetbyIntroPlay('\u0002');
			videoView.stopPlayback();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null)
		{
			stopPosition = videoView.getCurrentPosition();
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (videoView != null)
		{
			videoView.resume();
			videoView.seekTo(stopPosition);
			videoView.start();
		}
	}

	@SuppressWarnings("deprecation")
	void playVideo() {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);

			}
		}.start();
	}
	
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			videoView = findViewById(R.id.videoView2);
			button1 = findViewById(R.id.button1);

			String fileNamePath = CUserDefined.getPatchPath_Completed() + "/imhero_intro.mp4";
			videoView.setVideoPath(fileNamePath);

			videoView.requestFocus();

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					CUserDefined.nativeSetbyIntroPlay('\u0002');
					videoView.stopPlayback();
					IntroMovieActivity.this.finish();
				}
			});
			
			button1.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					CUserDefined.nativeSetbyIntroPlay('\u0002');
					videoView.stopPlayback();
					IntroMovieActivity.this.finish();
				}
			});

			videoView.start();
			CUserDefined.nativeSetbyIntroPlay('\u0001');
		}
	};

}
