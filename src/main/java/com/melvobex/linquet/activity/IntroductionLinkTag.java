/*
 * Shows a borderless, portrait-only intro window sized to the screen, with a frame animation that
 * starts once the view is posted and restarts when tapped. A checkbox and a Done button each get
 * their own listener, and the class itself handles taps on the image.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvobex.linquet.R;

public class IntroductionLinkTag extends Activity implements  View.OnClickListener{

    public static String SHOW_INTRO = "ShowIntro";

	private ImageView introImage = null;
	private CheckBox displayCheckBox;
	private Button doneButton;

	int introState = 1;

	@Override
	public void onClick(View v) {
		// Stopping before starting makes the animation replay from its first frame instead of
		// continuing from where it was.
		AnimationDrawable frameAnimation = (AnimationDrawable)introImage.getBackground();
		frameAnimation.stop();
		frameAnimation.start();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.introduce_addtag);

		//Calculate the height of the picture
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// The window takes 70% of the display's height and 90% of its width: on a 1280x720 display
		// that is 896 by 648.
		lp.height = (int) (display.getHeight() * .7);
		lp.width = (int) (display.getWidth() * .9);
		lp.alpha = 1.0f;
		lp.dimAmount = 0.1f;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER_HORIZONTAL |
				Gravity.CENTER_VERTICAL);

		// The image takes two thirds of the window height: 1280 × 0.7 × 2 / 3 = 597.33, which
		// truncates to 597.
		int height = (int) (display.getHeight() * .7 * 2/3 );
		int width = (int) (display.getWidth() * .9);

		introImage = (ImageView)findViewById(R.id.ivIntroduce);
		introImage.setBackgroundResource(R.anim.linqtag);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.height = height;
		p.width = width;
		introImage.setLayoutParams(p);

		introImage.setOnClickListener(this);

		final AnimationDrawable frameAnimation =
				(AnimationDrawable)introImage.getBackground();

		// Posted so the animation starts once the view is attached; started directly inside
		// onCreate it may not run.
		introImage.post(new Runnable(){
			@Override
			public void run() {
				frameAnimation.start();
			}});
		displayCheckBox = (CheckBox)findViewById(R.id.cboxDisplay);
		displayCheckBox.setOnCheckedChangeListener(new IntroductionCheckListener(this));
		doneButton = (Button)findViewById(R.id.btIntroductionDone);
		doneButton.setOnClickListener(new IntroductionDoneClickListener(this));
	}

}
