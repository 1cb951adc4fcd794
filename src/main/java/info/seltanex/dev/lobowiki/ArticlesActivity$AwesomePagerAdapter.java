package info.seltanex.dev.lobowiki;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import info.seltanex.dev.lobowiki.store.QueueItem;
import info.seltanex.dev.lobowiki.webview.WikiWebView;

public class ArticlesActivity$AwesomePagerAdapter extends PagerAdapter {

    public ArticlesActivity$AwesomePagerAdapter(ArticlesActivity activity, Context context) {
    	super();
        this.activity = activity;
        this.context = context;
        ArticlesActivity.articles = LoboWikiApp.database.getAll();
    }

    @Override
	public int getCount() {
    	return ArticlesActivity.articles.size();
    }

    @Override
	public Object instantiateItem(View collection, int position) {

            LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pageView = inflater.inflate(R.layout.maincontentview, null);

            activity.webView = (WikiWebView) pageView.findViewById(R.id.mainContent);
            activity.webSettings = activity.webView.getSettings();
			activity.webView.bindActionBar(activity);
            ProgressBar spinner = (ProgressBar) pageView.findViewById(R.id.loading);
            spinner.setVisibility(View.VISIBLE);
            activity.webView.setWebViewClient(new ProgressWebViewClient(this, activity, spinner));
            activity.webView.getSettings().setTextZoom(activity.prefs.getInt("pref_fontsize",5)*10+50);
            // javascript interface

            activity.webView.getSettings().setJavaScriptEnabled(true);
            activity.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            activity.webView.addJavascriptInterface(new LoboWikiJavaScriptInterface(activity.jsMessageHandler), "jsHandler");

            QueueItem item = (QueueItem) ArticlesActivity.articles.get(position);
            item = (QueueItem) ArticlesActivity.articles.get(position);
            String file = ((QueueItem) ArticlesActivity.articles.get(position)).getFile();
            String lang = ((QueueItem) ArticlesActivity.articles.get(position)).getLocal();
	
            activity.webView.loadArticle(file,lang);
            
            ((ViewPager) collection).addView(pageView, 0);

            return pageView;
    }


    @Override
	public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
	public boolean isViewFromObject(View view, Object object) {
        return (view == (View) object);
    }

    final ArticlesActivity activity;

    Context context;

    private View currentView;

    @Override
    public void setPrimaryItem (ViewGroup container, int position, Object object) {
        this.currentView = (View) object;
        activity.currentWebView = (WikiWebView) this.currentView.findViewById(R.id.mainContent);
    }

    @Override
    public void startUpdate (View container) {}

    @Override
    public void finishUpdate (View container) {}

    @Override
    public void restoreState (Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState () {
        return null;
    }

}
