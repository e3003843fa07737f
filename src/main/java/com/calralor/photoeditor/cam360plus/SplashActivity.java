/*
 * Shows a splash screen: the logo fades in over 500 ms and the app name is drawn in the molten.ttf
 * asset font. A background thread waits about 2 seconds in 100 ms sleeps, then starts
 * LauncherActivity and finishes the splash.
 */
package com.calralor.photoeditor.cam360plus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashActivity extends Activity 
{
	TextView txt_appname;
	ImageView img_logo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		txt_appname = findViewById(R.id.txt_appname);
		img_logo = findViewById(R.id.splsh_logo);
		 Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setInterpolator(new AccelerateInterpolator());
		fadeInAnimation.setDuration(500);  
		img_logo.setAnimation(fadeInAnimation);

		Typeface face = Typeface.createFromAsset(getAssets(), "molten.ttf");
		txt_appname.setTypeface(face);
		Thread splashThread = new Thread() 
		{
		    public void run() 
		    {
		        try 
		        {
		            int waited = 0;
		            while(waited < 2000) 
		            {
		                sleep(100);
		                waited += 100;
		            }
		        } 
		        catch(InterruptedException e) 
		        {
		            // do nothing
		        }
		        finally 
		        {
		        	// Runs in finally, so an interrupted wait still moves on to LauncherActivity.
		        	Intent i = new Intent(getApplicationContext(), LauncherActivity.class);
		            startActivity(i);
		            finish();
		        }
		    }
		};
		splashThread.start();

		
	}

}
