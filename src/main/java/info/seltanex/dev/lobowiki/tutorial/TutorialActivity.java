/*
 * An empty Activity that adds nothing to the framework Activity.
 */
package info.seltanex.dev.lobowiki.tutorial;

import android.app.Activity;

public class TutorialActivity extends Activity {
}
