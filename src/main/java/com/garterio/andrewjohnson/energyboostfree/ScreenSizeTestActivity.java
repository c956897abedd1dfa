/*
 * Plays one bundled audio track on a single screen. Begin creates and starts a MediaPlayer. Pause,
 * Back or leaving the screen pause it, and Stop or the end of the track releases it. Begin resumes
 * the existing player instead of building a new one when the paused flag is set. The playing and
 * paused flags are shared by the buttons, lifecycle callbacks, seek-bar listener and timer, and
 * decide which branch each one takes. A timer task copies playback position to the seek bar as a
 * percentage, dragging the bar seeks the other way, and each state change also sets which controls
 * are visible.
 */
package com.garterio.andrewjohnson.energyboostfree;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenSizeTestActivity extends Activity {
   
	/**
	 * Distinct ids let onOptionsItemSelected tell the two menu items apart.
	 */
	private static final int QUIT_ID = Menu.FIRST;
	private static final int MORE_APPS_ID = Menu.FIRST + 1;
    
	/**
	 * A new player is made on each fresh Begin, and Stop or track completion releases it; it is
	 * never set back to null, so the flags decide whether it may be used.
	 */
	private MediaPlayer mp;
	private String currentTrack;
	private String currentTrackLabel = "";
	int repeatNum = 0;
	/**
	 * True only from a pause (button, Back or onStop) until the next Begin, which then resumes
	 * this player rather than creating one.
	 */
	boolean paused = false;
	private Timer theTimer = new Timer();
	/**
	 * True while audio should be advancing; the timer reads the player only while it is set, and a
	 * seek-bar drag clears it so the timer does not move the thumb under the finger.
	 */
	boolean playing = false;
	boolean finishedPlayback = false;
	boolean amazon = false;
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Group, item identifier, display order, title
    	menu.add(Menu.NONE, QUIT_ID, Menu.NONE, "Quit").setShortcut('0', 'b');
        menu.add(Menu.NONE, MORE_APPS_ID, Menu.NONE, "More Apps").setShortcut('1', 'c');
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case QUIT_ID: 
    			// Only a playing player is stopped here; a paused one is released later by
    			// onDestroy.
    			if(playing)
    			{
    				mp.stop();
    				playing = false;
    			}
    			finish();
    			return true;
    		case MORE_APPS_ID:
    			// Reuses the More button's handler so the menu and the button open the same page.
    			findViewById(R.id.moreButton).performClick();
    			
	    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
	
	public void onBackPressed() {
		// Pauses rather than stops so a later Begin resumes at the same spot, then shows the
		// paused layout: Begin, Stop, bar and label visible, Pause hidden.
		if(playing)
		{
			playing = false;
			mp.pause();
			paused = true;
			((Button)findViewById(R.id.begin)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button1)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button2)).setVisibility(View.INVISIBLE);
			((SeekBar)findViewById(R.id.seekBar1)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
		}
		
	    super.onBackPressed();
	}
	
	public void onStop()
	{
		// Same pause as on Back, for when the screen stops being visible some other way.
		if(playing)
		{
			playing = false;
			mp.pause();
			paused = true;
			((Button)findViewById(R.id.begin)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button1)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button2)).setVisibility(View.INVISIBLE);
			((SeekBar)findViewById(R.id.seekBar1)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
		}
		super.onStop();
	}
	
	public void onDestroy()
	{
		// The screen is gone: end the seek-bar timer and free the player. Stop or the end of the
		// track may have released it already; a second release does nothing.
		theTimer.cancel();
		if(mp != null)
		{
			mp.release();
		}
		super.onDestroy();
	}
	
	SeekBar.OnSeekBarChangeListener  mSeekBarChanged = new SeekBar.OnSeekBarChangeListener  () {
		    
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
	        	// The timer's setProgress also fires this callback with fromUser false; only real
	        	// drags should seek.
	        	if(fromUser)
	        	{
	    			int length = mp.getDuration();
	    			// Maps progress 0 to 100 onto milliseconds: a 300000 ms track gives oneChunk
	    			// 3000, so progress 40 seeks to 120000; integer division drops any remainder.
	    			int oneChunk = length/100;
	    			int theSpot = oneChunk * progress;
	    			mp.seekTo(theSpot);
	        	}
	        }
		    
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        	// Holds off timer updates while the finger is on the bar; onStopTrackingTouch sets
	        	// the flag back.
	        	playing = false;
	        }
		    
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        	playing = true;
	        }
		    
	    };
	    
	    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer theMP) {
        	// Ends playback for good: the player is released and paused is already false, so the
        	// next Begin builds a new player; only Begin stays visible.
        	playing = false;
        	finishedPlayback = true;
        	mp.stop();
        	mp.release();
        	currentTrack = "Stopped";
			currentTrackLabel = "Stopped";
			TextView txtView = (TextView)findViewById(R.id.textView1);
			txtView.setText(currentTrackLabel);
			((Button)findViewById(R.id.begin)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button1)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.button2)).setVisibility(View.INVISIBLE);
			((SeekBar)findViewById(R.id.seekBar1)).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.textView1)).setVisibility(View.INVISIBLE);
        	}
	    };
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        SeekBar theSeekBar = (SeekBar)findViewById(R.id.seekBar1);
        theSeekBar.setOnSeekBarChangeListener(mSeekBarChanged);
        
        // while there is music playing, update the seek bar
        TimerTask updateSeek = new TimerTask() {
			public void run() {
				// On the UI thread, where Stop and the completion listener release the player, so
				// it cannot be released between the playing check and the queries.
				runOnUiThread(new Runnable() {
					public void run() {
						if(playing)
						{
							// Position as a percentage: a duration of 300000 gives aChunk 3000, so
							// position 120000 shows progress 40.
							int theDuration = mp.getDuration();
							int thePosition = mp.getCurrentPosition();
							int aChunk = theDuration/100;
							int theProgress = thePosition/aChunk;
							((SeekBar)findViewById(R.id.seekBar1)).setProgress(theProgress);
						}
					}
				});
			}
		};

        theTimer.scheduleAtFixedRate(updateSeek, 100, 100); //this updates 10 times a second

        
    	 Button btnBegin = (Button)findViewById(R.id.begin);
     	 
    	btnBegin.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
    			// Resume the paused player in place; otherwise build a new one from the raw
    			// resource and start from the beginning.
    			if(paused)
    			{
        			mp.start();
        			playing = true;
        			paused = false;
        			((Button)findViewById(R.id.begin)).setVisibility(View.INVISIBLE);
        			((Button)findViewById(R.id.button1)).setVisibility(View.VISIBLE);
        			((Button)findViewById(R.id.button2)).setVisibility(View.VISIBLE);
        			((SeekBar)findViewById(R.id.seekBar1)).setVisibility(View.VISIBLE);
        			((TextView)findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
    			}
    			else
    			{
    				((Button)findViewById(R.id.begin)).setVisibility(View.INVISIBLE);
        			((Button)findViewById(R.id.button1)).setVisibility(View.VISIBLE);
        			((Button)findViewById(R.id.button2)).setVisibility(View.VISIBLE);
        			((SeekBar)findViewById(R.id.seekBar1)).setVisibility(View.VISIBLE);
        			((TextView)findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
        			// The partial wake lock keeps the CPU running so audio continues with the
        			// screen off; with looping off, the completion listener runs at the end of the
        			// track.
        			mp = MediaPlayer.create(getApplicationContext(), R.raw.powernap);
        			mp.setWakeMode(getApplicationContext() , PowerManager.PARTIAL_WAKE_LOCK);
        	    	mp.setOnCompletionListener(mCompletionListener);
        			mp.setLooping(false);
        			currentTrack = "instructions";
        			currentTrackLabel = "Power Nap";
        			TextView txtView = (TextView)findViewById(R.id.textView1);
        			txtView.setText(currentTrackLabel);
        			paused = false;
        			mp.start();
        			playing = true;
    			}
    		}
    	});
 
        // Capture button clicks
    	Button btnStop = (Button)findViewById(R.id.button1);

    	btnStop.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Clearing playing first stops the timer from querying the player that is about to
    			// be released; paused is cleared so the next Begin creates a new player.
    			playing = false;
    			mp.pause();
    			mp.release();
    			((Button)findViewById(R.id.begin)).setVisibility(View.VISIBLE);
    			((Button)findViewById(R.id.button1)).setVisibility(View.INVISIBLE);
    			((Button)findViewById(R.id.button2)).setVisibility(View.INVISIBLE);
    			((SeekBar)findViewById(R.id.seekBar1)).setVisibility(View.INVISIBLE);
    			((TextView)findViewById(R.id.textView1)).setVisibility(View.INVISIBLE);
    			paused = false;
    		}
    	});
    	
    	Button btnPause = (Button)findViewById(R.id.button2);

    	btnPause.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
    			// The player is kept, not released, so Begin can resume it; the layout hides Pause
    			// and shows Begin and Stop.
    			playing = false;
    			
    			mp.pause();
    			paused = true;
    			((Button)findViewById(R.id.begin)).setVisibility(View.VISIBLE);
    			((Button)findViewById(R.id.button1)).setVisibility(View.VISIBLE);
    			((Button)findViewById(R.id.button2)).setVisibility(View.INVISIBLE);
    			((SeekBar)findViewById(R.id.seekBar1)).setVisibility(View.VISIBLE);
    			((TextView)findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
    		}
    	});
    	
    	Button btnSettings = (Button)findViewById(R.id.settingsButton);

    	btnSettings.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {

    			// Stopping before finish keeps audio from going on once the screen closes;
    			// onDestroy then releases the player.
    			if(playing)
    			{
    				mp.stop();
    				playing = false;
    			}
    			finish();
    			
    		}
    	});
    	
    	Button btnFeedback = (Button)findViewById(R.id.button3);

    	btnFeedback.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Offers a chooser of apps that accept ACTION_SEND, with recipient and subject
    			// filled in.
    			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
   	            emailIntent.setType("plain/text");
   	            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
   	                new String[] {"feedback@app-support.example"});
   	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Deep Relax App Feedback");
  	            startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
    		}
    	});
    	
Button btnMore = (Button)findViewById(R.id.moreButton);
    	
    	btnMore.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
    			// Selects which store page to open; either way the link goes to whatever app
    			// handles ACTION_VIEW.
    			if(amazon)
    			{
    				Uri theSite = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.android.skeletonapp&showAll=1");
	    			Intent webIntent = new Intent(Intent.ACTION_VIEW, theSite);
	    			startActivity(webIntent);
	    				
    			}
    			else
    			{
	    			Uri theSite = Uri.parse("http://market.android.com/search?q=ExampleDeveloper");
	    			Intent webIntent = new Intent(Intent.ACTION_VIEW, theSite);
	    			startActivity(webIntent);
    			}
    			
    		}
    	});
        
    }
}
