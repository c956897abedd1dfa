/*
 * Collects the choices on the settings screen and, when Done is pressed, starts the player screen
 * with them passed as intent extras.
 */
package com.garterio.andrewjohnson.energyboostfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class Settings extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Register a callback to start the next Activity
		Button btnNextScreen = (Button) findViewById(R.id.doneButton);
		btnNextScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create the intent to start another activity
				Intent nextScreen = new Intent(getApplicationContext(), ScreenSizeTestActivity.class);
				
				// Each toggle maps to one of two fixed words, with the unchecked word as the
				// default: instructions No or Yes, length Short or Long, and wake option Sleep or
				// Wake.
				ToggleButton instButton = (ToggleButton)findViewById(R.id.ToggleButton03);
				String instString = "No";
				if(instButton.isChecked())
				{
					instString = "Yes";
				}
				
				ToggleButton lengthButton = (ToggleButton)findViewById(R.id.ToggleButton02);
				String lengthString = "Short";
				if(lengthButton.isChecked())
				{
					lengthString = "Long";
				}
				
				ToggleButton awakeButton = (ToggleButton)findViewById(R.id.toggleButton1);
				String awakeString = "Sleep";
				if(awakeButton.isChecked())
				{
					awakeString = "Wake";
				}
				
				Spinner theSpinner = (Spinner)findViewById(R.id.spinner1);
				// Zero-based index of the chosen spinner entry, sent as an int under "repeat",
				// unlike the string extras.
				int theSelection = theSpinner.getSelectedItemPosition();
				
				nextScreen.putExtra("instructions", instString);
				nextScreen.putExtra("length", lengthString);
				nextScreen.putExtra("wake_option", awakeString);
				nextScreen.putExtra("repeat", theSelection);
				
				// Start the new activity
				startActivity(nextScreen);
			}
		});
	}
}
