/*
 * Handler for ArticlesActivity whose only action on any message is a verbose log line tagged
 * "test"; neither the message nor the activity is read.
 */
package info.seltanex.dev.lobowiki;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class LogHandler extends Handler {
	final ArticlesActivity activity;


	LogHandler(ArticlesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Log.v("test", "handler");
	}

}
