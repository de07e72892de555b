/*
 * Sets up the parent preferences screen, then at once opens a chooser for a send intent with a
 * fixed recipient and bug-report subject and body, so the user picks which app sends it.
 */
package email;

import android.content.Intent;
import android.os.Bundle;

import preferences.EditPreferences;

public class EmailBug extends EditPreferences{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Battery Status: BUG");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I found a bug!");
		startActivity(Intent.createChooser(emailIntent, "Send bug..."));	
	}
			
}
