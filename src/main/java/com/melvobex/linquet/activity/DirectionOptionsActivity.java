/*
 * Displays a tag's name, stop time, end address and distance, all taken from the launching
 * intent's extras. It wires click listeners on the driving, bicycling and walking images and on
 * the OK button, and it sets the shared travelMode from the distance.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.linquet.R;

public class DirectionOptionsActivity extends Activity 
{
	/**
	 * Static, so these values are shared by every instance and hold whatever the most recently
	 * created screen loaded.
	 */
	private static int distance;
	private static String tagName;
	private static String tagStopTime;
	private static String tagEndAddress;
	
	//Unit mode: 0 below 1000 meters, 1 otherwise.
	static int travelMode = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.directionoptions);
	    
	    Bundle data = new Bundle();
	    
	    // The launching intent must carry extras; getExtras returns null when there are none.
	    data = getIntent().getExtras();
	    distance = data.getInt("Distance");
	    tagName = data.getString("TagName");
	    tagStopTime = data.getString("TagStopTime");
	    tagEndAddress = data.getString("TagEndAddress");
		
	      TextView tv_tagName = (TextView)findViewById(R.id.tvTagName);
	      TextView tv_tagStopTime = (TextView)findViewById(R.id.tvTagStopTime);
	      TextView tv_distance = (TextView)findViewById(R.id.tvDistance);
	      TextView tv_tagEndAddress = (TextView)findViewById(R.id.tvEndAddress);
	      
	      tv_tagName.setText(tagName);
	      tv_tagStopTime.setText(tagStopTime);
	      tv_tagEndAddress.setText(tagEndAddress);
	      // The value is joined to the unit with no space, so a distance of 250 shows as
	      // "250Meters".
	      tv_distance.setText(String.valueOf(distance) + "Meters");
	      
	      
	      //Set the onclick listener for the direction options available to users
	      ImageView car = (ImageView)findViewById(R.id.imageDriving);
	      car.setOnClickListener(new DrivingOptionClickListener(this));
	      
	      ImageView bicycle = (ImageView)findViewById(R.id.imageBicycling);
	      bicycle.setOnClickListener(new BicyclingOptionClickListener(this));
	      
	      ImageView walking = (ImageView)findViewById(R.id.imageWalking);
	      walking.setOnClickListener(new WalkingOptionClickListener(this));
	      
	      //The OK button
	      Button ok = (Button)findViewById(R.id.btn_directions);
	      ok.setOnClickListener(new DirectionConfirmClickListener(this));
	    
	     // 999 gives travelMode 0 and 1000 gives 1; the value is static, so other classes see the
	     // mode from the last screen that was created.
	     if(distance < 1000)
	    	 travelMode = 0;
	     else
	    	 travelMode = 1;
	}
 }
