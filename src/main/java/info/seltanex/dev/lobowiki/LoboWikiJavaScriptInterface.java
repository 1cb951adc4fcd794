package info.seltanex.dev.lobowiki;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LoboWikiJavaScriptInterface {
    Handler handler;
    LoboWikiJavaScriptInterface(Handler handler){
            this.handler = handler;
    }
    
    public void showTable(String html, int height, String title){
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("value_directory", html);
            bundle.putInt("value_id", height);
            bundle.putString("value_lang", title);
            message.setData(bundle);
            handler.sendMessage(message);
    }
}
