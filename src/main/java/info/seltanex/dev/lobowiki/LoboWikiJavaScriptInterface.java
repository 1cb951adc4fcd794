/*
 * Bridges page scripts to Java: showTable packs the directory, index and language into a Message
 * bundle and posts it to the handler given at construction.
 */
package info.seltanex.dev.lobowiki;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LoboWikiJavaScriptInterface {
    Handler handler;
    LoboWikiJavaScriptInterface(Handler handler){
            this.handler = handler;
    }
    
    public void showTable(String directory, int index, String lang){
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("value_directory", directory);
            bundle.putInt("value_id", index);
            bundle.putString("value_lang", lang);
            message.setData(bundle);
            handler.sendMessage(message);
    }
}
