/*
 * Shows the about screen without a title bar: a disclaimer built from an HTML string resource with
 * tappable links, and a version label with the installed version name appended.
 */
package info.seltanex.dev.lobowiki;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		TextView tv = (TextView) findViewById(R.id.textViewDisclaimer2);
		tv.setText(Html.fromHtml(getResources().getString(R.string.app_disclaimer_2)));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv = (TextView) findViewById(R.id.tv_app_version);
		try {
			tv.append(" "+getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
