/*
 * Sends requests through a Downloader, saves each reply to filePath, then parses that file with a
 * namespace-aware SAX parser into one reused XmlHandler. While parsing, the handler fires onStart
 * at the first word, onWord for each word and onFinish at the end of the root if any word
 * appeared, and Downloader results are passed on to listeners as StatusEvents. After a parse, the
 * manager's fields are pointed at the handler's values, word lists, theme lists and advertisement,
 * and a non-empty "text" list replaces the hot dictionary table. The busy flag is shared by the
 * send methods and disconnect(), so a request cancelled midway returns 18. downloadFile instead
 * writes a raw reply to a path the caller gives.
 */
package com.sohu.inputmethod.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.sohu.inputmethod.data.HotDictStore;
import com.sohu.inputmethod.data.ServerConnector;

public class DownloadManager2 {

    private Context context;
    /**
     * After a parse this is the handler's own values map, not a copy, so the next parse clears and
     * refills the same object.
     */
    private HashMap<String, String> details;
    private HashMap<String, ArrayList<String>> textLists;
    /**
     * Raw set of DownloadListener; every access synchronizes on the set itself.
     */
    private Set listeners;
    private ArrayList<ThemeWidgetInfo> themeWidgets;
    private ArrayList<ThemeRecommendInfo> themeRecommends;    
    private Downloader connector;
    private SAXParser parser;
    private XmlHandler xmlHandler;
    private String filePath;
    /**
     * Read and written only through StatusEvent, so every StatusEvent reports the most recently
     * set status, not one held per event.
     */
    private int status;
    private int limit;
    /**
     * Set true by each send, set false by disconnect() and by a fully successful handleResponse.
     */
    private boolean busy;

    private AdvertisementInfo advertisement;
    /**
     * True only while handleResponse rebuilds the hot dictionary table.
     */
    public static boolean importing=false;
    /**
     * When true, downloadFile asks for the reply starting at resumeOffset and tells writeResponse
     * to resume.
     */
    private boolean resume;
    private int resumeOffset;

    public interface DownloadListener extends EventListener {
        public void onStart();
        public void onStatus(StatusEvent event);
        public void onWord(WordEvent event);
        public void onFinish();
    }

    /**
     * Built by the Downloader listener in the constructor for each connector result; setIndex
     * keeps the index on the event itself.
     */
    public class StatusEvent extends EventObject {
        private int index;
        public StatusEvent(Object source) {
            super(source);
        }
        public int getStatus() {
            return DownloadManager2.this.status;
        }
        public void setStatus(int status) {
            DownloadManager2.this.status = status;
        }
        public void setIndex(int index) {
            this.index = index;
        }
    }


    /**
     * One per word element: pinyin and index come from the start tag's attributes, text from the
     * element's character data.
     */
    public class WordEvent extends EventObject {
        public String pinyin;
        public String text;
        public int index;
        private WordEvent(Object source) {
            super(source);
        }
    }
    
    public class AdvertisementInfo extends EventObject
    {
        private AdvertisementInfo(Object source) {
            super(source);
        }
       public String name;
       public String url;
       public String picUrl;
    }

    public class ThemeRecommendInfo extends EventObject
    {
        private ThemeRecommendInfo(Object source) {
            super(source);
        }
       public String showName;
       public String author;
       public String previewSquarePicUrl;
       public String previewCandidatePicUrl;
       public String downloadUrl;

    }

    /**
     * Unlike the other info types this is not an EventObject; the handler builds one per
     * themewidget element.
     */
    public class ThemeWidgetInfo {
        public String showName;
        public String picUrl;
        public String downloadUrl;
    }

    /**
     * One handler instance is reused for every parse. Values, the word list, the theme lists and
     * the advertisement are cleared when a root element starts, so each holds only the latest
     * response's entries.
     */
    public class XmlHandler extends DefaultHandler {
        /**
         * Attribute values saved at a start tag and read at the matching end tag; themewidget and
         * themerecommend share showName, picUrl and downloadUrl.
         */
        private String pinyin, wordIndex;
        private String showName, picUrl, downloadUrl;
        private String candidatePicUrl,author;
        private String adName, adUrl,picDownloadUrl;
        /**
         * Ensures onStart fires once per response, and onFinish fires at the root end only if
         * onStart did.
         */
        private boolean firstWordSeen = false;
        private ArrayList<String> wordList = new ArrayList<String>();
        /**
         * Its only key is "text", mapped to wordList itself, so the map is never cleared at root
         * but the list inside it is.
         */
        private HashMap<String, ArrayList<String>> textLists = new HashMap<String, ArrayList<String>>();
        private HashMap<String, String> values = new HashMap<String, String>();
        /**
         * Character data gathered since the last end tag; endElement empties it after every
         * element.
         */
        private StringBuffer text = new StringBuffer();
        private ArrayList<ThemeWidgetInfo> themeWidgets = new ArrayList<ThemeWidgetInfo>();
        private ArrayList<ThemeRecommendInfo> themeRecommends = new ArrayList<ThemeRecommendInfo>();

       private AdvertisementInfo advertisement;

        /**
         * The limit argument is not kept.
         */
        public XmlHandler(int limit) {
        }

        /**
         * Newlines are dropped, so a word that reaches the parser as "ab\ncd" is stored as "abcd".
         */
        public void characters(char ch[], int start, int length) throws SAXException {
            super.characters(ch, start, length);
            for (int index = start; index < start + length; index++) {
                char item = ch[index];
                if (item != '\n') {
                    text.append(item);
                }
            }
        }
        
        public void endElement(String uri, String localName, String name) throws SAXException {
            log("uri = " + uri+"  localName = "+localName+" name = "+name);
            super.endElement(uri, localName, name);
            if (localName.equals("word")) {                
                if (firstWordSeen == false) {
                    log("First Word Comes");
                    firstWordSeen = true;                    
                    notifyStarted();
                }
                WordEvent event = new WordEvent(this);
                event.pinyin = pinyin;
                // A missing or non-numeric index attribute throws NumberFormatException, which
                // leaves the parse and makes handleResponse return -1.
                event.index = Integer.parseInt(wordIndex);
                event.text = text.toString();
                // Each word's text is collected so the "text" entry can feed the hot dictionary
                // import.
                wordList.add(event.text);
                notifyTask(event);
            }
            else if(localName.equals("themewidget"))
            {
                ThemeWidgetInfo tWidget = new ThemeWidgetInfo();
                tWidget.showName = showName;
                tWidget.picUrl = picUrl;
                tWidget.downloadUrl = downloadUrl;
                themeWidgets.add(tWidget);
            }
            else if(localName.equals("themerecommend"))
            {
               // The square preview reuses picUrl, which the themerecommend start tag set from
               // preview_square_pic_url.
               ThemeRecommendInfo tRecommend = new ThemeRecommendInfo(this);
               tRecommend.showName = showName;
               tRecommend.author = author;
               tRecommend.previewSquarePicUrl = picUrl;
               tRecommend.previewCandidatePicUrl = candidatePicUrl;
               tRecommend.downloadUrl = downloadUrl;
               themeRecommends.add(tRecommend); 
            }
            else if(localName.equals("themeadvertisement"))
            {
                advertisement = new AdvertisementInfo(this);
                advertisement.name = this.adName;
                advertisement.picUrl = picDownloadUrl;
                advertisement.url = adUrl;
            }
            else if (localName.equals("text")) {
                // Besides its own text, a text element makes the collected word list available
                // under the key "text".
                values.put(localName, text.toString());
                textLists.put(localName, wordList);
            } else {
                if (localName.equals("root")) {
                    // A response with no word elements gives no onStart and no onFinish.
                    if(firstWordSeen)
                    {
                        notifyFinished();
                    }
                } else {
                    // Any other element's text is stored under its local name; a later element
                    // with the same name overwrites it.
                    values.put(localName, text.toString());
                }
            }
            // Without this, text from one element would carry over into the next.
            text.delete(0, text.length());
        }

        public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
            super.startElement(uri, localName, name, atts);
            log("uri = " + uri+"  localName = "+localName+" name = "+name);
            if (localName.equals("word")) {
                pinyin = atts.getValue("pinyin");
                wordIndex = atts.getValue("index");
            }
            else if(localName.equals("themewidget"))
            {
                showName = atts.getValue("showname");
                downloadUrl = atts.getValue("ssfdownloadurl");
                picUrl = atts.getValue("picdownloadurl");
            }
            else if(localName.equals("themerecommend"))
            {
               showName    = atts.getValue("show_name");
               author       = atts.getValue("author");
               picUrl      = atts.getValue("preview_square_pic_url");
               candidatePicUrl = atts.getValue("preview_candidate_pic_url");
               downloadUrl = atts.getValue("ssf_download_url");
            }
            else if(localName.equals("themeadvertisement"))
            {
                adName = atts.getValue("ad_name");
                picDownloadUrl = atts.getValue("pic_download_url");
                adUrl = atts.getValue("ad_url");
            }
            else if(localName.equals("root"))
            {
                // Resets per-response state so a reused handler reports only the current response.
                firstWordSeen = false;
                values.clear();
                wordList.clear();
                themeWidgets.clear();
                themeRecommends.clear();
                advertisement = null;
            }
        }
        
        // logging is disabled
        private void log(String msg) {
        }

        public HashMap<String, ArrayList<String>> getTextLists() {
            return textLists;
        }
        public HashMap<String, String> getValues() {
            return values;
        }
        public ArrayList<ThemeWidgetInfo> getThemeWidgets() {
            return this.themeWidgets;
        }
        public ArrayList<ThemeRecommendInfo> getThemeRecommends() {
            return this.themeRecommends;
        }        
       public AdvertisementInfo getAdvertisement() {
          return this.advertisement;
       }
    };

    public DownloadManager2(Context context, String file) {
        this.context = context;
        connector = new Downloader(context);
        // limit has not been assigned yet, so the handler gets 0.
        xmlHandler = new XmlHandler(limit);
        filePath = file;
        listeners = new HashSet();
        // Each connector result becomes a StatusEvent; setStatus also stores the status in this
        // manager's status field.
        connector.setListener(new Downloader.ConnectorListener() {
            public void onResult(Downloader.ConnectorResult result) {
                StatusEvent event = new StatusEvent(this);
                event.setStatus(result.getStatus());
                event.setIndex(result.getIndex());
                notifyStatus(event);
                log("ssss");
                log(String.valueOf(result.getStatus()));
            }
        });
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler matches localName, which is set only by a namespace-aware parser.
            factory.setNamespaceAware(true);
            // If creation fails the parser stays null, and the parse call in handleResponse
            // throws, which is caught and returned as -1.
            parser = factory.newSAXParser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListener(DownloadListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void forwardRequest(Downloader.ConnectorRequest request) {
        connector.setRequest(request);
    }

    /**
     * The listener set is copied under the lock and iterated outside it, so a callback can call
     * addListener without ConcurrentModificationException and no lock is held while listeners run.
     */
    private void notifyStatus(StatusEvent event) {
        Iterator it;
        synchronized (listeners) {
            it = new HashSet(listeners).iterator();
        }
        while (it.hasNext()) {
            DownloadListener listener = (DownloadListener) it.next();
            listener.onStatus(event);
        }
    }

    private void notifyTask(WordEvent event) {
        Iterator it;
        synchronized (listeners) {
            it = new HashSet(listeners).iterator();
        }
        while (it.hasNext()) {
            DownloadListener listener = (DownloadListener) it.next();
            listener.onWord(event);
        }
    }

    private void notifyStarted() {
        Iterator it;
        synchronized (listeners) {
            it = new HashSet(listeners).iterator();
        }
        while (it.hasNext()) {
            DownloadListener listener = (DownloadListener) it.next();
            listener.onStart();
        }
    }

    private void notifyFinished() {
        Iterator it;
        synchronized (listeners) {
            it = new HashSet(listeners).iterator();
        }
        while (it.hasNext()) {
            DownloadListener listener = (DownloadListener) it.next();
            listener.onFinish();
        }
    }

    public HashMap<String, String> getDetails() {
        return details;
    }

    /**
     * The URL is the server URL for type 3, and the input is sent as the request content.
     */
    public int searchWord(String input) {
        String url = ServerConnector.getInstance(context).getUrl(3);
        return sendSearch(url, input);
    }

    public int checkUpdate() {
        // Like checkDictUpdate, this requests the server URL for its type from offset 0 and hands
        // the status code to handleResponse.
        return sendTask(17);
    }

    public int checkDictUpdate() {
        return sendTask(4);
    }

    private int sendSearch(String url, String input) {
        busy = true;
        connector.setUrl(url);
        connector.sendContent(input);
        return handleResponse(connector.getStatusCode());
    }

    private int sendTask(int type) {
        busy = true;
        connector.setUrl(ServerConnector.getInstance(context).getUrl(type));
        connector.getResponse(0);
        return handleResponse(connector.getStatusCode());
    }

    /**
     * Returns 18 if cancelled, the HTTP code if it is not 200, -1 if the reply is invalid or fails
     * to save, parse or import, and 200 when everything succeeds.
     */
    private int handleResponse(int code) {
        if (busy == false) {
            // the request was cancelled through disconnect()
            connector.closeConnection();
            return 18;
        }
        if (code != 200) {
            connector.closeConnection();
            return code;
        }
        if (connector.isResponseValid() == true) {
            // The reply must be written to filePath before parsing, because the parser reads from
            // that file.
            if (connector.saveResponse(filePath) != 0) {
                connector.closeConnection();
                return -1;
            }
            connector.closeConnection();
            try {
                parser.parse(new File(filePath), xmlHandler);
                details = xmlHandler.getValues();
                // After this, textLists is the handler's map, whose "text" entry is the word list
                // of the parse just done.
                textLists = xmlHandler.getTextLists(); 
                themeWidgets = xmlHandler.getThemeWidgets(); 
                if(textLists != null)
                {                  
                   if(textLists.containsKey("text"))
                   {
                      // An empty word list leaves the existing hot dictionary untouched.
                      if(textLists.get("text") != null && textLists.get("text").size() != 0)
                      {
                         importing=true;
                         HotDictStore hotDictStore = new HotDictStore(context);
                         hotDictStore.open();
                         // Dropping and re-creating the table before inserting means the new words
                         // replace every old one rather than being added to them.
                         hotDictStore.dropTable();
                         hotDictStore.createTable();
                         hotDictStore.insertWords(textLists.get("text"));
                         hotDictStore.closeDatabase();
                         hotDictStore.closeHelper();
                         importing=false;
                      }
                   }
                }
                
                // If the import throws, the catch returns -1 before these two fields are updated,
                // so they keep the previous response's values.
                themeRecommends = xmlHandler.getThemeRecommends();                
                advertisement = xmlHandler.getAdvertisement();
             
            } catch (Exception e) {
                log(e.toString());
                e.printStackTrace();
                return -1;
            }
            // busy is cleared here only on full success; error returns leave it as it was.
            busy = false;
            return code;
        }
        connector.closeConnection();
        return -1;
    }

    /**
     * Returns 24 if the reply is 200 and written without error, 25 if it is 200 but writing fails,
     * and 0 for any other status code.
     */
    public int downloadFile(String url,String filePath) {
        log("=========> downloadFile from server, url = " + url + "  to local path = " + filePath);
        connector.setUrl(url);
        HttpResponse response = null;
        if(resume == false)
        {
            response = connector.getResponse(0);
        }else{
            response = connector.getResponse(resumeOffset);
        }
        connector.setHandler(null);
        int code = connector.getStatusCode();

        log("retrurn status code = " + code);

        if(code == 200)
        {
           log("[[downloadFile]] download file from local now, path = " + filePath);
           int result = connector.writeResponse(response, filePath, resume);
           connector.closeConnection();
           // For example, a 200 reply that writeResponse saves and returns 0 for gives 24.
           return result == 0 ? 24 : 25;
        }
        return 0;
    }
    
    public void cancelDownload() {
        log("cancelDownload");
        connector.cancel();
        // disconnect clears busy, so a send still in progress returns 18 when it reaches
        // handleResponse.
        disconnect();
    }
    
    public void disconnect() {
      log("disconnect");
      busy = false;
      connector.closeConnection();
   }

    
    // logging is disabled
    private void log(String msg) {
    }
};
