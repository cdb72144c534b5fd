/*
 * Shows a web page in a WebView, using a URL from preferences or a built-in static URL, and keeps
 * a spinner dialog up while a load starts. On creation the page is loaded from cache or network.
 * When online, cached content is discarded once it is more than a day old. When offline, the
 * static page is used only if no cache files exist. Link taps inside the page are handed to other
 * apps, and every dialog change goes through a handler on the creating thread.
 */
package com.sohu.inputmethod.shotdict;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellelor.superime.R;
import com.sohu.inputmethod.download.AppEnvironment;

import java.io.File;

public class SHotDictWebActivity extends Activity {
    private WebView webView; 
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String url = "";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotdict_show);
        // Preferences must be ready before initWebView, which reads them while choosing the URL.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        initWebView();
     }
    
    public void initWebView() { 
        webView = (WebView) this.findViewById(R.id.hotdict_webview);
        WebSettings webSetting = webView.getSettings();  
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSetting.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        // Cached content is served whenever present, whatever its age, which is why
        // checkCacheAndLoad clears the cache itself.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        
        webView.setWebViewClient(new WebViewClient() {  
            // Every navigation is sent out as an ACTION_VIEW intent and true is returned, so the
            // WebView itself never follows links.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);  
                return true;  
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner is dropped as soon as progress passes 10 percent, not at full load.
                if (newProgress > 10 &&
                        progressDialog.isShowing()) {
                    handler.sendEmptyMessage(WEBVIEW_LOAD_COMPLETED);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        
        // The dialog is built before checkCacheAndLoad because the load task shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("loading.............");
        checkCacheAndLoad();
    }
    
    private void checkCacheAndLoad() {
        if (AppEnvironment.isNetworkConnected(this)) { //网络联通
            long now = System.currentTimeMillis();
            long lastLoadTime = getLastLoadTime();
            if (lastLoadTime != 0L) { //已加载过网页
                // One day is 86,400,000 ms. A load 25 hours ago (90,000,000 ms) clears the cache,
                // reloads and stamps the time, while one 23 hours ago reuses the cache.
                if (now - lastLoadTime > 1 * 24 * 60 * 60 * 1000L) { //缓存超时
                    clearWebViewCache();
                    loadPrefUrl();
                    saveLastLoadTime();
                } else { //缓存未超时
                    loadPrefUrl(); 
                }
            } else { //还未加载过网页
                loadPrefUrl();
                saveLastLoadTime();
            }
        } else { //网络不通
            // Offline, the preferred URL can only come from cache, so the static URL is used when
            // the cache directory is empty or missing.
            if (hasCacheFiles()) { //缓存文件不为空
                loadPrefUrl();
            } else { //缓存文件为空
                loadStaticUrl();
            }
        }
    }
    
    private void loadPrefUrl() {
        url = getHotDictUrl();
        // The task reads the url field when it runs, so the field is set first.
        handler.post(loadUrlTask);
    }
    
    public String getHotDictUrl() {
        return prefs.getString(getString(R.string.pref_hotdict_web_url),
                getString(R.string.hotdict_web_url));
    }
    
    public long getLastLoadTime() {
        return prefs.getLong(getString(R.string.pref_last_load_hotdict_webview_time), 0L);
    }
    
    public void saveLastLoadTime() {
        long now = System.currentTimeMillis();
        prefsEditor.putLong(getString(R.string.pref_last_load_hotdict_webview_time), now);
        prefsEditor.commit();
    }
    
    private void loadStaticUrl() {
        url = getString(R.string.hotdict_static_url);
        handler.post(loadUrlTask);
    }

    /**
     * Counts only entries in the webviewCache directory under the app cache directory. A missing
     * directory means no cache.
     */
    private boolean hasCacheFiles() {
        File f = new File(getCacheDir() + "/" + WEBVIEW_CACHE_PATH + "/");
        if (f != null && f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            return files.length != 0;
        }
        return false;
    }
    
    /**
     * Deletes only the files directly inside the cache directory, then the directory itself, then
     * the two WebView database files.
     */
    private void clearWebViewCache() {
        File f = new File(getCacheDir() + "/" + WEBVIEW_CACHE_PATH + "/");
        if (f != null && f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        f.delete();
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");
    }
    
    Runnable loadUrlTask = new Runnable () {
        public void run() {
            handler.sendEmptyMessage(WEBVIEW_LOAD_STARTED);
            webView.loadUrl(url);
        }
    };
    
    /**
     * Unlike loadUrlTask, this clears the cache before reloading the current page, so the reload
     * cannot be served from it.
     */
    Runnable reloadTask = new Runnable () {
        public void run() {
            handler.sendEmptyMessage(WEBVIEW_LOAD_STARTED);
            clearWebViewCache();
            webView.reload();
        }
    };
    
    private static final int WEBVIEW_LOAD_STARTED = 0;
    private static final int WEBVIEW_LOAD_COMPLETED = 1;
    private static final String WEBVIEW_CACHE_PATH = "webviewCache";
    /**
     * Created with the no-argument constructor during field setup, so messages run on the thread
     * that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WEBVIEW_LOAD_STARTED:
                    if (progressDialog != null &&
                            !progressDialog.isShowing()) {
                        progressDialog.show(); 
                    }
                    break;
                case WEBVIEW_LOAD_COMPLETED:
                    if (progressDialog != null &&
                            progressDialog.isShowing()) {
                        progressDialog.dismiss(); 
                    }
                    break;
            }
        }           
    };
    
    @Override
    protected void onPause() {
        // Dismisses any spinner still showing when the activity leaves the foreground.
        handler.sendEmptyMessage(WEBVIEW_LOAD_COMPLETED);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    
}
