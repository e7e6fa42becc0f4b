// Stand-in for the support library's AppCompatActivity, which can't be had here (see README.md):
// a plain Activity whose support action bar is the framework's own.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

	public ActionBar getSupportActionBar() {
		// Returns the framework ActionBar, unlike AppCompat, which returns its own support
		// ActionBar type.
		return getActionBar();
	}
}
