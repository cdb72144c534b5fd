/*
 * Shows an image in a popup centered on an anchor view: first the image loaded under imageUrl, or
 * a loading drawable, then the image loaded under imageKey from a background thread. The thread
 * hands its result to the handler, 500 ms later, as message 1 (a bitmap, possibly null) or message
 * 2 (no network). The handler then resizes the view to fit the screen, or dismisses the popup with
 * a toast. Building the object is enough to display it, because the constructor ends by calling
 * show(). Touching the content dismisses the popup and recycles the cached bitmap under imageKey.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellelor.superime.R;
import com.sohu.inputmethod.download.AppEnvironment;

import java.lang.ref.SoftReference;

public class BigImageWindow {

    private static String TAG = "BigImgWindow";

    private String imageUrl = null;

    private String imageKey = null;

    private Context context;

    private int screenWidth = 320;// 默认的宽度

    private int screenHeight = 480; // 默认的高度

    private int margin = 5; // 定义图片与窗口边框的间距

    private int minSize = 100;

    private PopupWindow popupWindow;

    private ImageView imageView;

    private View anchorView;

    private ProgressBar progressBar;

    private BitmapCache imageCache;

    public BigImageWindow(Context context, View anchorView, PopupWindow pop, String imageUrl, String imageKey,
                          int screenWidth, int screenHeight, float density, BitmapCache imageCache) {
        this.context = context;
        this.anchorView = anchorView;
        this.popupWindow = pop;
        this.imageUrl = imageUrl;
        this.imageKey = imageKey;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // minSize becomes a pixel value here: 100 at density 2.0 gives 200. The margin is not
        // scaled this way.
        this.minSize = (int) (this.minSize * density);
        this.imageCache = imageCache;
        show();
    }


    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_bigimg, null);
        imageView = (ImageView) view.findViewById(R.id.iv);
        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        // The image found under imageUrl sets the first size; when it is null the loading drawable
        // is shown as a minSize square.
        Bitmap b = imageCache.loadBitmap(imageUrl, false);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        if (b != null) {
            imageView.setImageBitmap(b);
            int w = b.getWidth();
            int h = b.getHeight();
            // An image with either side under minSize is scaled up so its shorter side equals
            // minSize, keeping its ratio. At minSize 200, a 50x150 image has scaleY 3 and becomes
            // 200x600, and a 150x50 image becomes 600x200.
            if (w < minSize || h < minSize) {
                float scaleY = (h / (w * 1.0f));
                if (scaleY > 1) {
                    params.width = minSize;
                    params.height = (int) (params.width * scaleY + 0.5f);
                } else {
                    params.height = minSize;
                    params.width = (int) (params.height / scaleY + 0.5f);
                }
            } else {
                params.width = w;
                params.height = h;
            }
        } else {
            imageView.setImageResource(R.drawable.loading_s);
            params.width = minSize;
            params.height = minSize;

        }
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);

        popupWindow.setContentView(view);

        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        // Any touch dismisses the popup, then recycles the bitmap held by a soft reference under
        // imageKey and removes that entry from the cache map; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                SoftReference<Bitmap> soft = imageCache.getBitmapCache().get(imageKey);
                if (soft != null) {
                    Bitmap bitmap = soft.get();
                    if (bitmap != null) {
                        log(imageKey + "... recycle");
                        bitmap.recycle();
                    }
                    imageCache.getBitmapCache().remove(imageKey);
                }
                return false;
            }

        });
        // Loading runs off the UI thread. The handler already exists here because field
        // initializers run before the constructor body. A null download result is still sent as
        // message 1.
        new Thread() {
            public void run() {
                Bitmap bigbmp = imageCache.loadBitmap(imageKey, false);
                if (bigbmp != null) {
                    Message msg = handler.obtainMessage(1, bigbmp);
                    handler.sendMessageDelayed(msg, 500);
                } else {
                    if(AppEnvironment.isNetworkConnected(context)) {
                        bigbmp = BitmapFileUtil.downloadAndDecodeBitmap(imageKey);

                        Message msg = handler.obtainMessage(1, bigbmp);
                        handler.sendMessageDelayed(msg, 500);
                    } else {
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                }
            }

        }.start();

    }


    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this object, and its view updates need that to be the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A result that arrives after the popup was dismissed, for example by a touch
                    // during the 500 ms delay, is dropped.
                    if (popupWindow.isShowing()) {
                        if (msg.obj != null && msg.obj instanceof Bitmap) {
                            Bitmap bm = (Bitmap) msg.obj;
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                            int w = bm.getWidth();
                            int h = bm.getHeight();
                            int sw = screenWidth - margin * 2;
                            int sh = screenHeight - margin * 2;
                            float scaleY = (h / (w * 1.0f));// 原始图片的比例
                            // With a 720x1280 screen and margin 5, the area is 710x1270 (ratio
                            // about 1.79). A 1000x2000 image (ratio 2) becomes 635x1270, and a
                            // 2000x1000 image (ratio 0.5) becomes 710x355. Images smaller on both
                            // sides keep their own size.
                            if (h < sh && w < sw) {
                                params.width = w;
                                params.height = h;
                            } else if (scaleY >= (sh / (sw * 1.0f))) {
                                params.height = sh;
                                params.width = (int) (params.height / scaleY + 0.5f);

                            } else {
                                params.width = sw;
                                params.height = (int) (params.width * scaleY + 0.5f);

                            }
                            params.setMargins(margin, margin, margin, margin);
                            imageView.setLayoutParams(params);
                            imageView.setImageBitmap(bm);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            popupWindow.dismiss();
                            Toast.makeText(context, context.getString(R.string.fail_show_bigimg),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                // Message 2 means no network was available, so no download was tried.
                case 2:
                    popupWindow.dismiss();
                    Toast.makeText(context, context.getString(R.string.error_network_img), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    public void log(String message) {
        android.util.Log.d(TAG, "##" + message);
    }
}
