/*
 * Shows a page whose layout is described by an XML file, and turns that XML into Android views at
 * runtime. Loading starts in onCreate: if the cached file exists, a worker thread parses it;
 * otherwise requestHotdict queues a download, whose status codes come back through onProgress.
 * Each worker thread hands its result to uiHandler as a numbered message, so views change only on
 * the main thread, and onStop interrupts the threads kept in pendingThreads. parseLayout finds the
 * root LinearLayout, and buildView and addChildViews then walk the DOM depth-first. The add
 * methods create one view per element and record it in elementViews, so that children can find
 * their parent.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.superime.R;
import com.sohu.inputmethod.download.AppEnvironment;
import com.sohu.inputmethod.download.DownloadManager;
import com.sohu.inputmethod.download.DownloadManager2;
import com.sohu.inputmethod.download.DownloadTask;
import com.sohu.inputmethod.download.TaskCallback;
import com.sohu.inputmethod.update.HotdictTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML类型的热词Activity。
 */
public class SettingHotdictXmlActivity extends Activity implements View.OnTouchListener, TaskCallback,
        RefreshableView.RefreshListener {

    /**
     * Executor of the current download. It reports back through this activity's TaskCallback
     * methods after setListener(this) in requestHotdict, or it is taken over from a request that
     * was already queued.
     */
    private HotdictTask hotdictTask;

    /**
     * Download request that wraps hotdictTask. It is either created fresh and queued, or taken
     * from DownloadManager when a request of type 4 is already pending.
     */
    private DownloadTask hotdictRequest;

    /**
     * Downloads into AppEnvironment.messageTmpFile; its checkUpdate runs on a worker thread
     * once the cached XML has been opened.
     */
    private DownloadManager2 xmlDownloader;

    /**
     * Screen density used to convert XML dimensions into pixels; the 1.0 default only holds until
     * onCreate reads the real display metrics.
     */
    private float density = 1.0f;

    /**
     * Display width in pixels, passed to BigImageWindow; 320 is only the value before onCreate
     * overwrites it.
     */
    private int screenWidth = 320;

    /**
     * Display height in pixels, set together with screenWidth in onCreate.
     */
    private int screenHeight = 480;

    /**
     * Container whose single child showContent replaces each time a page or error view arrives; it
     * is also the anchor handed to BigImageWindow.
     */
    private ScrollView scrollView;

    /**
     * Bitmap loader shared by the image buttons, the image views and the big-image popup.
     */
    private BitmapCache imageCache = new BitmapCache();

    /**
     * Pull-to-refresh wrapper. Its refreshing flag also acts as the busy flag that makes onRefresh
     * ignore new requests until finishRefresh is called.
     */
    private RefreshableView refreshView;

    /**
     * Tag of the image view clicked last for a big image. Its click listener writes it, and
     * showBigImagePopup reads it later on the main thread.
     */
    private String clickedImageTag = null;

    /**
     * Big-image URL taken from the clicked view's action_bigimg attribute; it is paired with
     * clickedImageTag.
     */
    private String clickedImageUrl = null;

    /**
     * Maps each DOM element to the view built for it. Every add method looks up
     * element.getParentNode() here, so a parent must be registered before its children are
     * processed. Elements that get no view have no entry, and their children stay detached.
     */
    private Map<Element, View> elementViews = new HashMap<Element, View>();

    /**
     * Bundle keys: the default and pressed bitmaps for message 104, the loaded image for message
     * 107.
     */
    private final String defaultBitmapKey = "1";

    /**
     * Bundle key of the pressed-state bitmap that message 104 carries.
     */
    private final String pressedBitmapKey = "2";

    /**
     * Bundle key of the bitmap that ImageLoadCallback delivers with message 107.
     */
    private final String loadedBitmapKey = "3";

    /**
     * Full-screen popup created once in onCreate and reused for every big image; onKeyDown
     * dismisses it when back is pressed.
     */
    private PopupWindow popupWindow;

    /**
     * Each worker thread started by this class is added here so that onStop can interrupt it.
     * Entries are never removed, so the list grows with each load.
     */
    private List<Thread> pendingThreads = new ArrayList<Thread>();

    /**
     * Wi-Fi state sampled in requestHotdict; createViewForMessage uses it to choose between two
     * error texts when a download ends with code 5.
     */
    private boolean wifiEnabled = false;

    /**
     * Created on the thread that constructs the activity, so messages sent from worker and timer
     * threads are handled there. what selects the action and obj carries the target view.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 来自网络的加载XML数据
                case 101:
                    // Code 1 asks the user about a software update instead of showing content.
                    // Refreshing stops at once, the positive button starts the update check, and
                    // only the negative button puts an error view on screen through showContent.
                    if (msg.arg1 == 1) {
                        refreshView.finishRefresh();
                        AlertDialog dialog = ImeSettings.getInstance(SettingHotdictXmlActivity.this).createAlertDialog(
                                SettingHotdictXmlActivity.this);
                        dialog.setMessage(getString(R.string.msg_new_sw));
                        // The positive button hands off to SoftwareUpdateManager's
                        // install-permission check, and the page content is not changed on this
                        // path.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_upgrade_sw),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new SoftwareUpdateManager(SettingHotdictXmlActivity.this).checkInstallPermission();
                                    }

                                });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                getString(R.string.btn_upgrade_sw_cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The error view is built with the not-update text, and
                                        // then its tip line is overwritten with the update tip.
                                        View view = createErrorView(getString(R.string.operation_error_not_update_apk));
                                        TextView tipTextView = (TextView) view.findViewById(R.id.tv_error_tip);
                                        tipTextView.setText(getString(R.string.operation_error_tip_update));
                                        showContent(msg, view);
                                    }
                                });
                        dialog.show();
                    } else {
                        // Any other status code shows the view built on the worker thread in
                        // onProgress, which is either parsed content or an error view.
                        if (msg.obj != null && msg.obj instanceof View) {
                            showContent(msg, (View) msg.obj);
                        }
                    }
                    break;

                // 异常
                case 102:
                    // This error view is built on the main thread; for code 102,
                    // createViewForMessage always uses the network error text.
                    View errView = createViewForMessage(msg);
                    showContent(msg, errView);
                    break;

                case 103:
                    // The click listener stored clickedImageTag and clickedImageUrl before the
                    // timer fired, so the popup shows the image clicked last.
                    showBigImagePopup();
                    break;

                case 104:
                    // Both bitmaps come from the share button's worker thread. The pressed image
                    // serves the pressed and focused states, and the default image serves every
                    // other state.
                    if (msg.obj != null && msg.obj instanceof ImageButton) {
                        ImageButton imageButton = (ImageButton) msg.obj;
                        StateListDrawable drawable = new StateListDrawable();
                        Bitmap bmDefault = msg.getData().getParcelable(defaultBitmapKey);
                        Bitmap bmPressed = msg.getData().getParcelable(pressedBitmapKey);
                        BitmapDrawable bdDefault = new BitmapDrawable(bmDefault);
                        BitmapDrawable bdPressed = new BitmapDrawable(bmPressed);
                        // A state list uses the first entry whose states all match, so the pressed
                        // and focused entries must come before the plain enabled entry, or they
                        // would never be chosen.
                        drawable.addState(new int[] {
                                android.R.attr.state_enabled, android.R.attr.state_pressed
                        }, bdPressed);
                        drawable.addState(new int[] {
                                android.R.attr.state_enabled, android.R.attr.state_focused
                        }, bdPressed);
                        drawable.addState(new int[] {
                                android.R.attr.state_enabled
                        }, bdDefault);
                        imageButton.setBackgroundDrawable(drawable);
                        // The button was created invisible in addImageButton and becomes visible
                        // only once a background is set here or in case 105.
                        imageButton.setVisibility(View.VISIBLE);
                    }
                    break;

                case 105:
                    if (msg.obj != null && msg.obj instanceof ImageButton) {
                        ImageButton imageButton = (ImageButton) msg.obj;
                        // Fallback used when either share image could not be loaded.
                        imageButton.setBackgroundResource(R.drawable.selector_share);
                        imageButton.setVisibility(View.VISIBLE);
                    }
                    break;

                case 106:
                    // Content built from the cached file in onCreate; because what is 106,
                    // showContent shows it without a toast.
                    if (msg.obj != null && msg.obj instanceof View) {
                        showContent(msg, (View) msg.obj);
                    }
                    break;

                case 107:
                    // A null bitmap means loading failed, so a no-image placeholder for the view's
                    // size class replaces the loading placeholder set in addImageView.
                    Bitmap newBitmap = msg.getData().getParcelable(loadedBitmapKey);
                    ShapeImageView imageView = (ShapeImageView) msg.obj;
                    if (imageView != null) {
                        if (newBitmap != null) {
                            imageView.setImageBitmap(newBitmap);
                        } else {
                            imageView.setImageResource(
                                "2".equals(imageView.getImgSize()) ? R.drawable.temp_no_img_b :
                                    R.drawable.temp_no_img_s);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送请求，获取XML文档。
     */
    private void requestHotdict() {
        // The Wi-Fi flag is captured now so that a later transport error can be worded for Wi-Fi
        // or for mobile data.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiEnabled = wifiManager.isWifiEnabled();
        // Looks for a queued request of type 4, so that a download already pending is reused
        // instead of a second one being started.
        int index = DownloadManager.getInstance(this).indexOfRequest(4);
        if (index == -1) {
            // The task reports back to this activity through TaskCallback, so onProgress and
            // onError receive its results.
            hotdictTask = new HotdictTask(this);
            hotdictTask.setListener(this);
            // Uses the same type 4 that indexOfRequest looks for above, and links the task and the
            // request to each other in both directions.
            hotdictRequest = DownloadTask.DownloadTaskFactory.create(4, null,
                    null, null, hotdictTask, false);
            hotdictTask.setTask(hotdictRequest);

            // A positive position only triggers logging of the request type already running in the
            // background.
            int position = DownloadManager.getInstance(this).addRequest(1, hotdictRequest);
            if (position > 0) {
                logDebug("[[sendHotdictRequest]] The running request type = "
                        + DownloadTask.describeType(
                                DownloadManager.getInstance(this).getBackgroundRunningRequestType()));
            }
        } else {
            // The pending request is taken out of the manager and run directly with this activity,
            // and its executor is kept in hotdictTask. If takeRequest returns null, nothing is
            // started.
            hotdictRequest = DownloadManager.getInstance(this).takeRequest(4);
            logDebug("find the request " + hotdictRequest);
            if (hotdictRequest != null) {
                hotdictTask = (HotdictTask) hotdictRequest.getExecutor();
                hotdictRequest.execute(this);
                hotdictRequest.finish();
            }
        }
    }

    /**
     * Sets up the views and reads the display metrics. It then loads content either from the
     * cached XML on a worker thread or, when no cache exists, from the network. The refresh
     * indicator stays on throughout and pull-to-refresh is disabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotdict_xml_show);

        // getInstance is called only for its side effect, since its return value is discarded; the
        // next line then reads the static messageTmpFile.
        AppEnvironment.getInstance(this);
        xmlDownloader = new DownloadManager2(this, AppEnvironment.messageTmpFile);

        refreshView = (RefreshableView) findViewById(R.id.refresh);
        refreshView.setRefreshListener(this);

        scrollView = (ScrollView) findViewById(R.id.sv);

        // The real display metrics replace the field defaults, and density then scales every
        // dimension parsed from the XML.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // A single popup instance is sized to fill the screen and reused for all big images.
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(LayoutParams.FILL_PARENT);
        popupWindow.setHeight(LayoutParams.FILL_PARENT);

        // Pull-to-refresh stays disabled and the indicator stays on during the first load, until
        // showContent or onError ends it. Meanwhile setRefreshing(true) also makes onRefresh
        // return early.
        refreshView.setRefreshEnabled(false);
        refreshView.setRefreshing(true);

        // A cached page is shown if one exists, and this path sends no download request; parsing
        // the cache does start a background update check inside createViewForMessage.
        if (new File("/data/data/com.wellelor.superime/hotdict/hotdict.xml").exists()) {
            logDebug("loading cached hotdict.xml");
            final Message msg = uiHandler.obtainMessage();
            // what 106 with arg1 4 falls into the cache-parsing branch of createViewForMessage,
            // and showContent shows no toast for 106.
            msg.what = 106;
            msg.arg1 = 4;
            Thread hotdictRequestThread = new Thread() {

                @Override
                public void run() {
                    // Parsing runs off the main thread; the finished view travels in msg.obj and
                    // is delivered half a second later.
                    View view = createViewForMessage(msg);
                    msg.obj = view;
                    uiHandler.sendMessageDelayed(msg, 500L);
                }
            };
            pendingThreads.add(hotdictRequestThread);
            hotdictRequestThread.start();
        } else {
            // With no cache and no network there is nothing to show, so the network error view is
            // posted after 500 ms.
            boolean networkConnected = AppEnvironment.isNetworkConnected(this);
            if (!networkConnected) {
                uiHandler.sendEmptyMessageDelayed(102, 500L);
                return;
            }
            logDebug("loading internet hotdict.xml");
            requestHotdict();
        }
    }

    /**
     * Creates the top-level LinearLayout for rootElement, registers it in elementViews and then
     * builds its subtree with addChildViews. A LinearLayout root is sized from its layout_width
     * and layout_height; id, background and orientation are applied when present, and the
     * background falls back to black. Any other root gets a vertical, full-size, black layout.
     */
    public View buildView(Element rootElement) {
        LinearLayout rootView = new LinearLayout(this);
        // 对根节点需特殊处理:
        // 拉去android:layout_width和android:layout_height值, 对应于父View的宽和高
        if (rootElement.getNodeName().equals("LinearLayout")) {
            NamedNodeMap namedNodeMap = rootElement.getAttributes();
            Node nWidth = namedNodeMap.getNamedItem("android:layout_width");
            Node nHeight = namedNodeMap.getNamedItem("android:layout_height");

            // Both size attributes are required on a LinearLayout root, because getNamedItem
            // returns null for a missing attribute.
            String width = nWidth.getNodeValue();
            String height = nHeight.getNodeValue();
            rootView.setLayoutParams(new LinearLayout.LayoutParams(ValueParser.parseLayoutSize(width, this.density),
                    ValueParser.parseLayoutSize(height, this.density)));

            // Tracks whether the XML set a background, so that black is applied only when it did
            // not.
            boolean backGroundSet = false;
            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                String name = namedNodeMap.item(i).getNodeName();
                String value = namedNodeMap.item(i).getNodeValue();
                if (name.equals("android:id")) {
                    rootView.setId(ValueParser.parseId(value));
                } else if (name.equals("android:background")) {
                    rootView.setBackgroundColor(ValueParser.parseColor(value));
                    backGroundSet = true;
                } else if (name.equals("android:orientation")) {
                    rootView.setOrientation(ValueParser.parseOrientation(value));
                }
            }

            if (backGroundSet == false) {
                rootView.setBackgroundColor(Color.BLACK);
            }
        } else {
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            rootView.setBackgroundColor(Color.BLACK);
            rootView.setOrientation(LinearLayout.VERTICAL);
        }
        // Registering the root before addChildViews lets its direct children find it as their
        // parent.
        elementViews.put(rootElement, rootView);
        addChildViews(rootElement);
        return rootView;

    }

    /**
     * read document in by factory.
     */
    public View parseLayout(InputStream in) throws IOException, ParserConfigurationException, SAXException {
        // Uses the platform's default DOM parser. Parse failures throw, and createViewForMessage
        // catches them and shows the XML error view instead.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        DocumentBuilder builder = factory.newDocumentBuilder();

        Document document = builder.parse(in);

        Element root = document.getDocumentElement();

        // Only direct children of the document element are searched, and the first LinearLayout
        // element wins; the instanceof check skips text nodes such as whitespace.
        NodeList children = root.getChildNodes();
        Element rootElement = null;
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            String name = node.getNodeName();
            if ((node instanceof Element) && (name.equals("LinearLayout"))) {
                rootElement = (Element) node;
                break;
            }
        }
        // Stays null when there is no LinearLayout child; showContent then keeps the old content
        // and only ends the refresh.
        View view = null;
        if (rootElement != null) {
            view = buildView(rootElement);
        }
        return view;
    }

    /**
     * Add childview to the parentview
     */
    public void addChildViews(Element parentElement) {
        // Walks the tree depth-first in document order. Each element's view is created and
        // attached before its own children are visited, which is what lets the children find their
        // parent in elementViews.
        NodeList children = parentElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                String name = node.getNodeName();
                if (name.equals("RelativeLayout")) {
                    addRelativeLayout((Element) node);
                } else if (name.equals("ImageView")) {
                    addImageView((Element) node);
                } else if (name.equals("TextView")) {
                    addTextView((Element) node);
                } else if (name.equals("View")) {
                    addPlainView((Element) node);
                } else if (name.equals("ImageButton")) {
                    addImageButton((Element) node);
                } else if (name.equals("AutoLineBreakView")) {
                    addLineBreakView((Element) node);
                }
                // Recursion happens for every element, including those whose name matched no
                // branch. Their children then find no parent entry and are not attached.
                addChildViews((Element) node);
            }
        }

    }

    /**
     * Creates an image button that stays invisible until its background is decided, and only the
     * action_share attribute starts that. Without the attribute, the button is attached but never
     * becomes visible.
     */
    public void addImageButton(Element element) {
        final ImageButton imageButton = new ImageButton(this);
        elementViews.put(element, imageButton);
        imageButton.setVisibility(View.INVISIBLE);

        // Final because the click listener below keeps this map and reads the dialog attributes at
        // click time.
        final NamedNodeMap namedNodeMap = element.getAttributes();
        String name;
        for (int i = 0; i < namedNodeMap.getLength(); i++) {
            name = namedNodeMap.item(i).getNodeName();
            final String value = namedNodeMap.item(i).getNodeValue();
            if (name.equals("android:id")) {
                imageButton.setId(ValueParser.parseId(value));
            } else if (name.equals("sogouime:action_share")) {
                // A missing default or pressed image attribute leaves the matching URL null.
                Node nodeDefault = namedNodeMap.getNamedItem("sogouime:default_img");
                final String urlDefault = nodeDefault != null ? nodeDefault.getNodeValue() : null;
                Node nodePressed = namedNodeMap.getNamedItem("sogouime:pressed_img");
                final String urlPressed = nodePressed != null ? nodePressed.getNodeValue() : null;

                // Both images load on a worker thread. Only when both arrive is message 104 sent
                // with them; otherwise message 105 applies the static share selector.
                Thread imageButtonThread = new Thread() {
                    @Override
                    public void run() {
                        Bitmap bmDefault = imageCache.loadBitmap(urlDefault, true);
                        Bitmap bmPressed = imageCache.loadBitmap(urlPressed, true);
                        if (bmDefault != null && bmPressed != null) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 104;
                            msg.obj = imageButton;
                            msg.getData().putParcelable(defaultBitmapKey, bmDefault);
                            msg.getData().putParcelable(pressedBitmapKey, bmPressed);
                            uiHandler.sendMessage(msg);
                        } else {
                            // 下载失败,采用静态资源
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 105;
                            msg.obj = imageButton;
                            uiHandler.sendMessage(msg);
                        }

                    }
                };
                pendingThreads.add(imageButtonThread);
                imageButtonThread.start();

                imageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // value is the action_share attribute's own value, which performAction
                        // sends as the shared text.
                        handleAction(namedNodeMap, "sogouime:action_share", value);
                    }
                });
                imageButton.setContentDescription(getResources().getString(R.string.share));
            }
        }
        // The button is attached only when the parent element has a ViewGroup view, and its layout
        // params depend on that parent's type.
        View parentView = elementViews.get(element.getParentNode());
        if (parentView != null) {
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).addView(imageButton, createLayoutParams(element));
            }
        }
    }

    /**
     * Deal with plain view.
     */
    public void addPlainView(Element element) {
        // Takes only a background color from its attributes; size and margins come from
        // createLayoutParams.
        View baiduView = new View(this);
        elementViews.put(element, baiduView);
        NamedNodeMap namedNodeMap = element.getAttributes();
        String name;
        for (int i = 0; i < namedNodeMap.getLength(); i++) {
            name = namedNodeMap.item(i).getNodeName();
            String value = namedNodeMap.item(i).getNodeValue();
            if (name.equals("android:background")) {
                baiduView.setBackgroundColor(ValueParser.parseColor(value));
            }
        }
        View parentView = elementViews.get(element.getParentNode());
        if (parentView != null) {
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).addView(baiduView, createLayoutParams(element));
            }
        }
    }

    /**
     * Builds a TextView from the element's attributes. The text is set before the attribute loop
     * because the link attributes wrap the current text in an anchor. If the text attribute is
     * missing, a warning string is shown instead.
     */
    public void addTextView(Element element) {
        TextView textView = new TextView(this);
        elementViews.put(element, textView);
        final NamedNodeMap namedNodeMap = element.getAttributes();
        String name;

        Node text = namedNodeMap.getNamedItem("android:text");
        if (text != null) {
            textView.setText(text.getNodeValue());
        } else {
            textView.setText("Warning: Please add the attr 'text'");
        }

        // The DOM does not define the order of attributes, so each branch reads whatever other
        // attributes it needs directly, instead of depending on earlier iterations.
        for (int i = 0; i < namedNodeMap.getLength(); i++) {
            name = namedNodeMap.item(i).getNodeName();
            final String value = namedNodeMap.item(i).getNodeValue();

            if (name.equals("android:id")) {
                textView.setId(ValueParser.parseId(value));
            } else if (name.equals("android:textSize")) {
                textView.setTextSize(ValueParser.parseFontSize(value));
            } else if (name.equals("android:textColor")) {
                textView.setTextColor(ValueParser.parseColor(value));
            } else if (name.equals("android:textStyle")) {
                // parseFontStyle selects the typeface style, and any value containing bold also
                // switches the paint to fake bold.
                textView.setTypeface(null, ValueParser.parseFontStyle(value));
                if (value != null && value.contains("bold")) {
                    textView.getPaint().setFakeBoldText(true);
                }
            } else if (name.equals("sogouime:action_www")) {
                // The URL is normalized and the current text becomes the link text. With
                // dialog_show set to "1", a click goes through the confirm dialog in handleAction;
                // otherwise LinkMovementMethod opens the link directly.
                textView.setText(Html.fromHtml("<a href=\"" + BitmapFileUtil.normalizeUrl(value) + "\">" + textView.getText()
                        + "</a>"));
                Node dialogShow = namedNodeMap.getNamedItem("sogouime:dialog_show");
                if (dialogShow != null && dialogShow.getNodeValue().equals("1")) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(namedNodeMap, "sogouime:action_www", value);
                        }
                    });
                } else {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if (name.equals("sogouime:action_download")) {
                // Download links follow the same pattern as action_www and differ only in the
                // action name passed to handleAction.
                textView.setText(Html.fromHtml("<a href=\"" + BitmapFileUtil.normalizeUrl(value) + "\">" + textView.getText()
                        + "</a>"));
                Node dialogShow = namedNodeMap.getNamedItem("sogouime:dialog_show");
                if (dialogShow != null && dialogShow.getNodeValue().equals("1")) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(namedNodeMap, "sogouime:action_download", value);
                        }
                    });
                } else {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if (name.equals("android:textColorLink")) {
                // 超级链接的颜色
                textView.setLinkTextColor(ValueParser.parseColor(value));
            } else if (name.equals("sogouime:bg_color")) {
                // A rectangle filled with bg_color. bg_corner_radius rounds it, and without that
                // attribute the corners stay square.
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.RECTANGLE);
                background.setColor(ValueParser.parseColor(value));
                Node nodeRadius = namedNodeMap.getNamedItem("sogouime:bg_corner_radius");
                if (nodeRadius != null) {
                    background.setCornerRadius(ValueParser.parseFloat(nodeRadius.getNodeValue()));
                } else {
                    background.setCornerRadius(0);
                }
                textView.setBackgroundDrawable(background);
            }else if (name.equals("sogouime:padding")) {
                // parseInsets returns top, bottom, left, right, while setPadding takes left, top,
                // right, bottom, hence the indices 2, 0, 3, 1.
                int[] rect = ValueParser.parseInsets(value, density);
                textView.setPadding(rect[2], rect[0], rect[3], rect[1]);
            }
        }
        View parentView = elementViews.get(element.getParentNode());
        if (parentView != null) {
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).addView(textView, createLayoutParams(element));
            }
        }
    }

    /**
     * A RelativeLayout container. Its children get RelativeLayout params with margins and relative
     * rules from createLayoutParams.
     */
    public void addRelativeLayout(Element element) {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        elementViews.put(element, relativeLayout);
        NamedNodeMap namedNodeMap = element.getAttributes();
        String name;
        for (int i = 0; i < namedNodeMap.getLength(); i++) {
            name = namedNodeMap.item(i).getNodeName();
            String value = namedNodeMap.item(i).getNodeValue();
            if (name.equals("android:id")) {
                relativeLayout.setId(ValueParser.parseId(value));
            } else if (name.equals("android:background")) {
                relativeLayout.setBackgroundColor(ValueParser.parseColor(value));
            }
        }
        View parentView = elementViews.get(element.getParentNode());
        if (parentView != null) {
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).addView(relativeLayout, createLayoutParams(element));
            }
        }
    }

    /**
     * The FlowLayout reads no attributes of its own. Its children receive RelativeLayout params
     * without margins or rules.
     */
    public void addLineBreakView(Element element) {
        FlowLayout flowLayout = new FlowLayout(this);
        elementViews.put(element, flowLayout);
        View parentView = elementViews.get(element.getParentNode());
        if (parentView != null) {
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).addView(flowLayout, createLayoutParams(element));
            }
        }
    }

    /**
     * Runs an action either at once or after a confirm dialog. With dialog_show equal to "1", the
     * dialog shows dialog_title and dialog_content, each empty when missing; OK runs performAction
     * and cancel does nothing. Any other or missing dialog_show acts immediately.
     */
    public void handleAction(final NamedNodeMap namedNodeMap, final String action, final String value) {
        Node dialogShow = namedNodeMap.getNamedItem("sogouime:dialog_show");
        if (dialogShow != null && dialogShow.getNodeValue().equals("1")) {
            Node title = namedNodeMap.getNamedItem("sogouime:dialog_title");
            final String titleStr = title != null ? title.getNodeValue() : "";
            Node content = namedNodeMap.getNamedItem("sogouime:dialog_content");
            final String contentStr = content != null ? content.getNodeValue() : "";

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(titleStr)
                    .setMessage(contentStr)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            performAction(action, value);
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
        } else {
            performAction(action, value);
        }
    }

    /**
     * Turns an action name into an intent. Web and download links open with ACTION_VIEW, and share
     * sends value as plain text through a chooser; any other action name does nothing.
     */
    private void performAction(String action, String value) {
        // 对打开网页, 作网址的纠错处理
        if (action.equals("sogouime:action_www") || action.equals("sogouime:action_download")) {
            // The URL is passed through normalizeUrl before parsing so values written without a scheme
            // still open.
            String url = BitmapFileUtil.normalizeUrl(value);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (action.equals("sogouime:action_share")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, value);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.hotdict_share)));

            // Each share adds one use to the shared usage statistics.
            HotdictTask.UsageStats stats = HotdictTask.UsageStats.getInstance(this);
            stats.usageCount++;
        }
    }

    /**
     * Tells the image view the pixel size it needs. A missing dimension gives 0, and MATCH_PARENT
     * or WRAP_CONTENT, which have no fixed size, become 100 dp: at density 2.0 that is 200 pixels.
     */
    public void applyImageSize(ShapeImageView imageView, NamedNodeMap namedNodeMap) {
        Node node = namedNodeMap.getNamedItem("android:layout_width");
        int layout_width = node != null ? ValueParser.parseLayoutSize(node.getNodeValue(), density) : 0;
        node = namedNodeMap.getNamedItem("android:layout_height");
        int layout_height = node != null ? ValueParser.parseLayoutSize(node.getNodeValue(), density) : 0;
        if (layout_width == LayoutParams.MATCH_PARENT || layout_width == LayoutParams.WRAP_CONTENT) {
            layout_width = (int) (density * 100);
        }
        if (layout_height == LayoutParams.MATCH_PARENT || layout_height == LayoutParams.WRAP_CONTENT) {
            layout_height = (int) (density * 100);
        }
        imageView.setRequireSize(layout_width, layout_height);
    }

    /**
     * Builds a ShapeImageView in this order: tag and size class first, then an immediate or
     * asynchronous bitmap, then actions, padding and stroke settings, and finally attachment to
     * the parent.
     */
    public void addImageView(Element element) {
        final ShapeImageView imageView = new ShapeImageView(this);
        elementViews.put(element, imageView);
        final NamedNodeMap namedNodeMap = element.getAttributes();

        // 为ImageView加标注
        Node tag = namedNodeMap.getNamedItem("android:tag");
        // An empty tag is stored when none is given, so the big-image click can always cast
        // getTag() to String.
        if (tag != null) {
            imageView.setTag(tag.getNodeValue());
        } else {
            imageView.setTag("");
        }

        Node node = namedNodeMap.getNamedItem("sogouime:img_size");
        // Size class "1" also records a required size from the layout attributes, and "2" sets
        // only the class. Any other value sets neither, and a missing attribute counts as "1".
        if (node != null) { // 存在图片大小属性
            String type = node.getNodeValue();
            if ("1".equals(type)) {
                imageView.setImgSize("1");
                applyImageSize(imageView, namedNodeMap);
            } else if ("2".equals(type)) {
                imageView.setImgSize("2");
            }
        } else { // 默认大小为小
            imageView.setImgSize("1");
            applyImageSize(imageView, namedNodeMap);
        }

        // setImgSize and setRequireSize run before this call, which receives the view. A non-null
        // result is a bitmap available now. Otherwise a loading placeholder is shown, and
        // ImageLoadCallback later delivers the result through message 107.
        Bitmap cachedBitmap = imageCache.loadBitmapAsync(imageView, new ImageLoadCallback());
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else {
            // The placeholder follows the size class: "2" gets the large loading image and
            // anything else gets the small one.
            imageView.setImageResource("2".equals(imageView.getImgSize()) ? R.drawable.loading_b
                    : R.drawable.loading_s);
        }

        // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        String name;
        for (int i = 0; i < namedNodeMap.getLength(); i++) {
            name = namedNodeMap.item(i).getNodeName();
            final String value = namedNodeMap.item(i).getNodeValue();

            if (name.equals("android:id")) { // android:id
                imageView.setId(ValueParser.parseId(value));
            } else if (name.equals("sogouime:action_www")) {
                // The touch listener draws the stroke while the view is pressed and returns false,
                // so the click listener still receives the click.
                imageView.setOnTouchListener(this);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAction(namedNodeMap, "sogouime:action_www", value);
                    }
                });
            } else if (name.equals("sogouime:action_download")) {
                imageView.setOnTouchListener(this);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAction(namedNodeMap, "sogouime:action_download", value);
                    }
                });
                imageView.setContentDescription(getResources().getString(R.string.download));
            } else if (name.equals("sogouime:action_bigimg")) {
                imageView.setOnTouchListener(this);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tag and URL are stored in fields because the popup opens later, from the
                        // handler. A new Timer posts message 103 after 100 ms.
                        clickedImageTag = (String) v.getTag();
                        clickedImageUrl = value;
                        // 延时后通过Handler显示大图
                        new Timer().schedule(new ShowBigImageTask(), 100L);
                    }
                });

                imageView.setContentDescription(getResources().getString(R.string.bigimage));
            } else if (name.equals("sogouime:padding")) {
                // Same inset order as in addTextView: indices 2, 0, 3, 1 give left, top, right,
                // bottom.
                int[] rect = ValueParser.parseInsets(value, density);
                imageView.setPadding(rect[2], rect[0], rect[3], rect[1]);
            } else if (name.equals("sogouime:shape_stroke_width")) {
                // Stroke color and corner radius are read only when a stroke width is present;
                // onTouch uses all three to draw the pressed outline.
                imageView.setShapeStrokeWidth(value);
                node = namedNodeMap.getNamedItem("sogouime:shape_stroke_color");
                if (node != null) {
                    imageView.setShapeStrokeColor(node.getNodeValue());
                }
                node = namedNodeMap.getNamedItem("sogouime:shape_corner_radius");
                if (node != null) {
                    imageView.setShapeCornerRadius(node.getNodeValue());
                }
            }
        }

        View parentView = elementViews.get(element.getParentNode());
        if (parentView != null) {
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).addView(imageView, createLayoutParams(element));
            }
        }
    }

    /**
     * Creates layout params typed for the parent's view class, sized from layout_width and
     * layout_height. FlowLayout is tested before RelativeLayout and gets plain RelativeLayout
     * params. RelativeLayout parents add margins and rules, LinearLayout parents add margins, and
     * any other parent type yields null.
     */
    public LayoutParams createLayoutParams(Element element) {
        View parentView = elementViews.get(element.getParentNode());
        LayoutParams lp = null;
        NamedNodeMap namedNodeMap = element.getAttributes();
        // getNamedItem returns null for a missing attribute, so every element that reaches this
        // point must carry both layout_width and layout_height.
        String layoutWidth = namedNodeMap.getNamedItem("android:layout_width").getNodeValue();
        String layoutHeight = namedNodeMap.getNamedItem("android:layout_height").getNodeValue();

        if (parentView instanceof FlowLayout) {
            lp = new RelativeLayout.LayoutParams(ValueParser.parseLayoutSize(layoutWidth, density),
                    ValueParser.parseLayoutSize(layoutHeight, density));
        } else if (parentView instanceof RelativeLayout) {
            lp = new RelativeLayout.LayoutParams(ValueParser.parseLayoutSize(layoutWidth, density),
                    ValueParser.parseLayoutSize(layoutHeight, density));
            applyRelativeLayoutParams(namedNodeMap, (RelativeLayout.LayoutParams) lp);
        } else if (parentView instanceof LinearLayout) {
            lp = new LinearLayout.LayoutParams(ValueParser.parseLayoutSize(layoutWidth, density),
                    ValueParser.parseLayoutSize(layoutHeight, density));
            applyLinearMargins(namedNodeMap, (LinearLayout.LayoutParams) lp);
        }
        return lp;
    }

    /**
     * layout_margin sets all four sides first, and the per-side attributes are read afterwards so
     * they override it. For example, a margin of 4 with a marginTop of 8 gives 4 on three sides
     * and 8 on top, each converted by parseDimension with the screen density.
     */
    public void applyLinearMargins(NamedNodeMap namedNodeMap, LinearLayout.LayoutParams lp) {

        Node node = namedNodeMap.getNamedItem("android:layout_margin");
        if (node != null) {
            int margin = ValueParser.parseDimension(node.getNodeValue(), density);
            lp.setMargins(margin, margin, margin, margin);
        }

        node = namedNodeMap.getNamedItem("android:layout_marginBottom");
        if (null != node) {
            lp.bottomMargin = ValueParser.parseDimension(node.getNodeValue(), density);
        }

        node = namedNodeMap.getNamedItem("android:layout_marginLeft");
        if (null != node) {
            lp.leftMargin = ValueParser.parseDimension(node.getNodeValue(), density);
        }

        node = namedNodeMap.getNamedItem("android:layout_marginRight");
        if (null != node) {
            lp.rightMargin = ValueParser.parseDimension(node.getNodeValue(), density);
        }

        node = namedNodeMap.getNamedItem("android:layout_marginTop");
        if (null != node) {
            lp.topMargin = ValueParser.parseDimension(node.getNodeValue(), density);
        }

    }

    /**
     * Margins follow the same override order as in applyLinearMargins. Rules that refer to a
     * sibling take an id from parseId, while parent and centering rules take the value from
     * parseBoolean as the rule's argument.
     */
    public void applyRelativeLayoutParams(NamedNodeMap namedNodeMap, RelativeLayout.LayoutParams lp) {

        Node node = namedNodeMap.getNamedItem("android:layout_margin");
        if (node != null) {
            int margin = ValueParser.parseDimension(node.getNodeValue(), density);
            lp.setMargins(margin, margin, margin, margin);
        }

        node = namedNodeMap.getNamedItem("android:layout_marginBottom");
        if (null != node) {
            lp.bottomMargin = ValueParser.parseDimension(node.getNodeValue(), density);
        }

        node = namedNodeMap.getNamedItem("android:layout_marginLeft");
        if (null != node) {
            lp.leftMargin = ValueParser.parseDimension(node.getNodeValue(), density);
        }

        node = namedNodeMap.getNamedItem("android:layout_marginRight");
        if (null != node) {
            lp.rightMargin = ValueParser.parseDimension(node.getNodeValue(), density);
        }

        node = namedNodeMap.getNamedItem("android:layout_marginTop");
        if (null != node) {
            lp.topMargin = ValueParser.parseDimension(node.getNodeValue(), density);
        }

        node = namedNodeMap.getNamedItem("android:layout_above");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ABOVE, ValueParser.parseId(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignBaseline");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_BASELINE, ValueParser.parseId(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignBottom");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, ValueParser.parseId(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignLeft");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_LEFT, ValueParser.parseId(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignParentBottom");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ValueParser.parseBoolean(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignParentLeft");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ValueParser.parseBoolean(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignParentRight");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ValueParser.parseBoolean(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignParentTop");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, ValueParser.parseBoolean(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignRight");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_RIGHT, ValueParser.parseId(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_alignTop");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.ALIGN_TOP, ValueParser.parseId(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_below");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.BELOW, ValueParser.parseId(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_centerHorizontal");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, ValueParser.parseBoolean(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_centerInParent");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, ValueParser.parseBoolean(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_centerVertical");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.CENTER_VERTICAL, ValueParser.parseBoolean(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_toLeftOf");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.LEFT_OF, ValueParser.parseId(value));
        }

        node = namedNodeMap.getNamedItem("android:layout_toRightOf");
        if (null != node) {
            String value = node.getNodeValue();
            lp.addRule(RelativeLayout.RIGHT_OF, ValueParser.parseId(value));
        }
    }

    /**
     * 按下图片时绘制描边背景, 抬起或取消时清除。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ShapeImageView touches are styled. On each down or move event the outline is
        // rebuilt from the view's stroke width, stroke color and corner radius.
        if (v instanceof ShapeImageView) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    GradientDrawable shapeDrawable = new GradientDrawable();
                    shapeDrawable.setShape(GradientDrawable.RECTANGLE);
                    ShapeImageView shapeImageView = (ShapeImageView) v;
                    shapeDrawable.setCornerRadius(ValueParser.parseFloat(shapeImageView.getShapeCornerRadius()));
                    shapeDrawable.setStroke(ValueParser.parseDimension(shapeImageView.getShapeStrokeWidth(), density),
                            ValueParser.parseColor(shapeImageView.getShapeStrokeColor()));
                    v.setBackgroundDrawable(shapeDrawable);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    // Clearing the background on up, cancel or outside ends the pressed outline.
                    v.setBackgroundDrawable(null);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }

    /**
     * Runs on the Timer's thread, so it only posts message 103 and leaves opening the popup to the
     * handler on the main thread.
     */
    private class ShowBigImageTask extends TimerTask {

        @Override
        public void run() {
            uiHandler.sendEmptyMessage(103);
        }

    }

    /**
     * The shared popup, the bitmap cache and the screen size are passed to a new BigImageWindow,
     * and the tag and URL clicked last choose the image.
     */
    public void showBigImagePopup() {
        new BigImageWindow(this, scrollView, popupWindow, clickedImageTag, clickedImageUrl, screenWidth, screenHeight,
                density, imageCache);
    }

    /**
     * Ignored while a load is running. Otherwise it marks the view as refreshing and either posts
     * the network error after 500 ms or starts requestHotdict; showContent or onError clears the
     * indicator afterwards.
     */
    @Override
    public void onRefresh(RefreshableView view) {
        if (refreshView.getRefreshing()) {
            return;
        }
        refreshView.setRefreshing(true);
        boolean networkConnected = AppEnvironment.isNetworkConnected(this);
        if (!networkConnected) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 102;
            msg.obj = getString(R.string.operation_error_net);
            uiHandler.sendMessageDelayed(msg, 500L);
            return;
        }
        requestHotdict();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open big-image popup and consumes the key. Only when no popup is
        // showing does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the error page from the operation_error layout, and a null message yields an empty
     * View. The XML error text is matched by content and gets a three-part message whose middle
     * part links to the update URL from ImeSettings. Any other text goes into the first text view
     * alone.
     */
    private View createErrorView(String errorMessage) {
        if (errorMessage == null) {
            return new View(this);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View openErrorView = inflater.inflate(R.layout.operation_error, null);
        TextView beginTextView = (TextView) openErrorView.findViewById(R.id.tv_error_content_begin);

        if (errorMessage.equals(getString(R.string.operation_error_xml))) {
            // 解析xml文件故障所需特殊处理
            beginTextView.setText(getString(R.string.operation_error_xml_begin));
            String downUrl = ImeSettings.getInstance(this).getUpdateUrl();
            TextView middleTextView = (TextView) openErrorView.findViewById(R.id.tv_error_content_middle);
            middleTextView.setText(Html.fromHtml("&nbsp;<a href=\"" + BitmapFileUtil.normalizeUrl(downUrl) + "\">"
                    + getString(R.string.operation_error_xml_middle) + "</a>&nbsp;"));
            middleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            TextView endTextView = (TextView) openErrorView.findViewById(R.id.tv_error_content_end);
            endTextView.setText(getString(R.string.operation_error_xml_end));
        } else {
            // 其他故障统一解决
            beginTextView.setText(errorMessage);
        }
        return openErrorView;
    }

    /**
     * 根据Handler消息生成相应的显示内容。
     */
    private View createViewForMessage(Message msg) {
        // Called on worker threads for codes 101 and 106, and on the main thread for 102; any
        // other code gives an empty view.
        View view = null;
        switch (msg.what) {
            // Ignores msg.obj and arg1 and always uses the network error text.
            case 102: { // 表示网络故障
                view = createErrorView(getString(R.string.operation_error_net));
            }
                break;
            case 101:
            case 106: {
                // Download status codes 33, 32 and 5 map to error views, and code 5 also depends
                // on the Wi-Fi flag captured in requestHotdict. Every other 101 code, and every
                // 106 message, parses the cached file.
                if (msg.what == 101 && msg.arg1 == 33) {
                    view = createErrorView(getString(R.string.operation_error_net_timeout));
                } else if (msg.what == 101 && msg.arg1 == 32) {
                    view = createErrorView(getString(R.string.operation_error_net_busy));
                } else if (msg.what == 101 && msg.arg1 == 5) {
                    view = wifiEnabled ? createErrorView(getString(R.string.operation_error_net_wifi))
                            : createErrorView(getString(R.string.operation_error_net_transport));
                } else {
                    // 读取缓存的xml文件, 文件不存在时提示异常
                    InputStream in = null;
                    try {
                        // A missing file gives the XML error view and skips the rest of this
                        // block, so no update check starts.
                        File f = new File("/data/data/com.wellelor.superime/hotdict/hotdict.xml");
                        in = new FileInputStream(f);

                        // Opening the cache marks it as no longer available in ImeSettings and
                        // counts one more use before parsing.
                        ImeSettings.getInstance(SettingHotdictXmlActivity.this).setDownloadHotdict(false);

                        // Counts each opening of the cache, and then a background thread asks
                        // xmlDownloader to check for an update.
                        HotdictTask.UsageStats stats = HotdictTask.UsageStats.getInstance(this);
                        stats.usageCount++;

                        // 在后台线程中检查更新
                        Thread checkTask = new Thread() {
                            @Override
                            public void run() {
                                xmlDownloader.checkUpdate();
                            }

                        };
                        pendingThreads.add(checkTask);
                        checkTask.start();
                    } catch (FileNotFoundException e) {
                        view = createErrorView(getString(R.string.operation_error_xml));
                    }
                    // Parsing runs only if the file opened, and any exception during parsing
                    // replaces the view with the XML error view. A null result from parseLayout is
                    // returned unchanged.
                    if (in != null) {
                        try {
                            long start = System.currentTimeMillis();
                            view = parseLayout(in);
                            logDebug("Parsing XML has consumed time (ms)= " + (System.currentTimeMillis() - start));
                            in.close();
                        } catch (Exception e) {
                            view = createErrorView(getString(R.string.operation_error_xml));
                        }
                    }
                }
            }
                break;
            default:
                // createErrorView(null) returns an empty View.
                view = createErrorView(null);
                break;
        }
        return view;
    }

    /**
     * Records the refresh time, then swaps the scroll view's content when a view is given; a null
     * view keeps the current content. Only 101 messages show a toast, for arg1 4 or 30. The
     * refresh indicator always ends here, which lets onRefresh run again.
     */
    private void showContent(Message msg, View newView) {
        // The time is stored as a decimal string of epoch milliseconds, even when newView is null.
        ImeSettings.getInstance(this).setRefreshHotdictTime(Long.toString(System.currentTimeMillis()));
        if (newView != null) {
            scrollView.removeAllViews();
            scrollView.addView(newView);

            if (msg.what == 101) {
                if (msg.arg1 == 4) {
                    Toast.makeText(this, getString(R.string.refresh_hotdict_success), Toast.LENGTH_LONG).show();
                } else if (msg.arg1 == 30) {
                    Toast.makeText(this, getString(R.string.refresh_hotdict_vain), Toast.LENGTH_LONG).show();
                }
            }
        }

        refreshView.finishRefresh();
    }

    /**
     * All debug output goes through one log tag with a fixed prefix.
     */
    private void logDebug(String message) {
        Log.d("SettingHotdictXmlActivity", "## " + message);
    }

    /**
     * Passed to loadBitmapAsync. The bitmap may arrive on a loader thread, so it is sent as
     * message 107 for the handler to apply on the main thread.
     */
    public class ImageLoadCallback implements BitmapCache.BitmapCallback {

        @Override
        public void onBitmapLoaded(ShapeImageView view, Bitmap newBitmap) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 107;
            msg.obj = view;
            msg.getData().putParcelable(loadedBitmapKey, newBitmap);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * The start, cancel, finish and retry callbacks take no action; results arrive through
     * onProgress and onError.
     */
    @Override
    public void onTaskStart() {
    }

    @Override
    public void onCancel() {
    }

    /**
     * The code is a status code, not a byte count: createViewForMessage and
     * showContent read it as arg1. The view is built on a worker thread to keep XML parsing off
     * the main thread.
     */
    @Override
    public void onProgress(int code) {
        // what 101 routes the result to the download branch of the handler, and arg1 carries the
        // status code.
        final Message msg = uiHandler.obtainMessage();
        msg.what = 101;
        msg.arg1 = code;

        Thread hotdictCompleteThread = new Thread() {
            @Override
            public void run() {
                View view = createViewForMessage(msg);
                msg.obj = view;
                uiHandler.sendMessage(msg);
            }
        };
        // Tracked so that onStop can interrupt it if the activity stops before parsing ends.
        pendingThreads.add(hotdictCompleteThread);
        hotdictCompleteThread.start();
    }

    @Override
    public void onError() {
        // A failed task only stops the refresh indicator, and the page shown before stays in
        // place.
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Each tracked thread is interrupted. Interrupting only sets a flag, so a thread that
        // never checks it can still finish and post its message.
        for (Thread t : pendingThreads) {
            if (t != null) {
                logDebug("thread.isAlive()" + t.isAlive());
                t.interrupt();
            }
        }
    }
}
