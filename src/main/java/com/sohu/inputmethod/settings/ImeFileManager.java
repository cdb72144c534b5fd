/*
 * Keeps one shared instance, created with the first Context passed to getInstance, and copies
 * files through buffered streams. Later getInstance calls return that instance and ignore their
 * Context argument.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImeFileManager {
    private static ImeFileManager instance;

    private Context context;

    // keyboard
    private final static String[] keyNames = new String[] {"key", "key_qwerty", "usersym", "key1"};

    // function key
    private final static String[] functionKeyNames = new String[] {"cn_en", "biaodian", "quan_ban", "quan_shuang",
            "fan_jian", "softkeyboard", "menu", "sogousearch", "pageup", "pagedown", "passport"};

    private float keyHeightRatio = 0.15625f;

    private float keyWidthRatio = 0.11f;

    /**
     * @return the singleton instance
     */
    public static ImeFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImeFileManager(context);
        }
        return instance;
    }

    private ImeFileManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * 文件拷贝
     * 
     * @return 拷贝成功返回 true
     */
    public boolean copyFile(String sourcepath, String destpath) {
        // Copies in 8 KB chunks. Returns false when the source is missing or is not a regular
        // file, or when opening or copying throws. FileOutputStream creates the destination or
        // overwrites it.
        File f = new File(sourcepath);
        int length = 8 * 1024;

        if (!f.exists() || !f.isFile()) {
            return false;
        }

        File file = new File(destpath);
        FileInputStream fi = null;
        FileOutputStream fo = null;
        BufferedInputStream bi = null;
        BufferedOutputStream bo = null;

        try {
            fi = new FileInputStream(f);
            fo = new FileOutputStream(file);
            bi = new BufferedInputStream(fi);
            bo = new BufferedOutputStream(fo);

            int len = 0;
            byte[] buf = new byte[length];

            while (-1 != (len = bi.read(buf))) {
                bo.write(buf, 0, len);
            }
            // flush writes the last buffered chunk to the file before the streams close.
            bo.flush();
        } catch (Exception e) {
            return false;
        } finally {
            // Errors while closing are ignored and do not change the result. The buffered streams
            // are closed before the raw streams under them.
            try {
                if (bi != null) {
                    bi.close();
                }

                if (bo != null) {
                    bo.close();
                }

                if (fi != null) {
                    fi.close();
                }

                if (fo != null) {
                    fo.close();
                }
            } catch (Exception ex) {

            }
        }

        return true;
    }
}
