/*
 * Same flow as the bug-report screen: after the parent preferences screen is set up, a chooser
 * opens for a send intent with a fixed recipient and suggestion subject and body, so the user
 * picks the sending app.
 */
package email;

import android.content.Intent;
import android.os.Bundle;

import preferences.EditPreferences;

public class EmailSuggestions extends EditPreferences {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Battery Status: SUGGESTION");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I have a suggestion! :)");
		startActivity(Intent.createChooser(emailIntent, "Send suggestion..."));
	}
			
}
