/*
 * Full-screen activity without a title bar that shows the bundled asset cb.jpg in a
 * ZoomableImageView.
 */
package info.seltanex.dev.lobowiki;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;

import info.seltanex.dev.lobowiki.components.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;

public class ZoomImage extends Activity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why it is called first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popupimageview);
	    ZoomableImageView zImage = (ZoomableImageView) findViewById(R.id.popupImageView);

	    AssetManager assetManager = getAssets();
	    Bitmap bmp = null;
	    // If the asset cannot be opened or read, the stack trace is printed and setImage is not
	    // reached, so the view gets no image.
	    try {
	        InputStream istr = assetManager.open("cb.jpg");
	        bmp = BitmapFactory.decodeStream(istr);
	        istr.close();
	        zImage.setImage(bmp);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	
}
