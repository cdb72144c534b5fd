/*
 * Static helpers for the image cache and settings screens. Images are read from, or downloaded
 * into, one fixed hotdict directory under the last path segment of their address, then decoded to
 * bitmaps either whole or through SampledBitmapLoader at a required size. loadBitmap and
 * loadBitmapSized both try the local file first and download only when that yields nothing, so a
 * downloaded image is read from disk on later calls. Other helpers delete file trees, copy a file,
 * format a millisecond timestamp and normalize a URL.
 */
package com.sohu.inputmethod.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;

public class BitmapFileUtil {

    /**
     * Deletes depth-first: recursion empties each subdirectory before the loop moves on, and the
     * directory itself is removed last because File.delete only removes empty directories.
     */
    public static void deleteRecursive(String fileName) {
        File deleteFile = new File(fileName);
        if (deleteFile.isFile()) {
            deleteFile.delete();
        } else if (deleteFile.isDirectory()) {
            File[] files = deleteFile.listFiles();
            for (File file : files) {
                if (file != null && file.isDirectory()) {
                    deleteRecursive(file.getAbsolutePath());
                }
                if (file != null && file.isFile()) {
                    file.delete();
                }
            }
            deleteFile.delete();
        }
    }

    public static boolean copyFile(String sourceFileName, String targetDirectory, String targetFileName) {
        if (sourceFileName == null || targetDirectory == null || targetFileName == null){
            return false;
        }

        File sourceFile = new File(sourceFileName);
        if (!sourceFile.exists()){
            return false;
        }
        File targetDir = new File(targetDirectory);
        if (!targetDir.exists()){
            if (!targetDir.mkdirs()){
                return false;
            }
        }
        // The target path is a plain string concatenation, so targetDirectory needs a trailing
        // separator for the copy to land inside it; an existing file is overwritten by the stream
        // below.
        File tempFile = new File(targetDirectory + targetFileName);
        if (!tempFile.exists()) {
            boolean bCreated = true;
            try {
                bCreated = tempFile.createNewFile();
            } catch (IOException e) {
                return false;
            }
            if (!bCreated) {
                return false;
            }
        }

        long start = System.currentTimeMillis();
        try {
            InputStream inStream = new FileInputStream(sourceFile);
            BufferedInputStream bufferedInStream = new BufferedInputStream(inStream);

            FileOutputStream outStream = new FileOutputStream(tempFile);
            BufferedOutputStream bufferedOutStream = new BufferedOutputStream(outStream);

            // Copies in 1024-byte chunks; read returns -1 only at end of stream, and len can be
            // shorter than the buffer on the last chunk.
            byte[] buff = new byte[1024];
            int len;
            while ((len = bufferedInStream.read(buff)) != -1) {
                bufferedOutStream.write(buff, 0, len);
            }
            bufferedOutStream.flush();

            bufferedOutStream.close();
            outStream.close();
            bufferedInStream.close();
            inStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static Bitmap loadLocalBitmap(String url, int requireSize) {
        if (url == null) {
            return null;
        }
        String fileName = null;
        String[] parts = url.split("/");
        if (parts.length > 0) {
            fileName = parts[parts.length - 1];
        } else {
            return null;
        }

        // use the local file
        String filePath = "/data/data/com.wellelor.superime/hotdict/" + fileName;
        File file = new File(filePath);

        // Decoding and scaling to requireSize are left to SampledBitmapLoader, and a missing file
        // is handed to it as well.
        return SampledBitmapLoader.decodeSampledBitmap(file, requireSize);
    }
    
    public static Bitmap downloadBitmap(String url, int requireSize) {
        if (url == null) {
            return null;
        }
        String fileName = null;
        String[] parts = url.split("/");
        if (parts.length > 0) {
            fileName = parts[parts.length - 1];
        } else {
            return null;
        }

        try {
            URL confirmedUrl = new URL(url);
            InputStream stream = confirmedUrl.openStream();

            BufferedInputStream bufIs = new BufferedInputStream(stream);

            byte[] buffer = new byte[1024];
            int size = 0;

            // mkdir creates only the last directory level, so the parent directories must already
            // exist.
            File fileDirectory = new File("/data/data/com.wellelor.superime/hotdict/");
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }
            String filePath = "/data/data/com.wellelor.superime/hotdict/" + fileName;
            File file = new File(filePath);
            OutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bufOs = new BufferedOutputStream(fos);

            // The whole response is written to disk before decoding, under the same name that
            // loadLocalBitmap later looks for.
            while ((size = bufIs.read(buffer)) != -1) {
                bufOs.write(buffer, 0, size);
            }
            bufOs.flush();
            bufOs.close();
            fos.close();
            bufIs.close();
            stream.close();
            
            return SampledBitmapLoader.decodeSampledBitmap(file, requireSize);
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * 指定UI大小加载BitMap
     */
    public static Bitmap loadBitmapSized(String url, int requireSize) {
        if (url == null) {
            return null;
        }
        // The local file is tried first; the network is used only when the local decode returns
        // null.
        Bitmap bitmap = loadLocalBitmap(url, requireSize);
        if (bitmap != null) {
            return bitmap;
        } else {
            return downloadBitmap(url, requireSize);
        }
    }
    
    public static Bitmap decodeLocalBitmap(String url) {
        if (url == null) {
            return null;
        }
        String fileName = null;
        String[] parts = url.split("/");
        if (parts.length > 0) {
            fileName = parts[parts.length - 1];
        } else {
            return null;
        }

        // use the local file
        String filePath = "/data/data/com.wellelor.superime/hotdict/" + fileName;
        File file = new File(filePath);

        // Decodes at full size, unlike loadLocalBitmap; for a file that exists but is not an
        // image, BitmapFactory returns null.
        if (file.exists()) {
            Bitmap bitmap = null;
            try {
                InputStream stream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(stream);

                stream.close();
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return bitmap;
        } else {
            return null;
        }
    }

    public static Bitmap downloadAndDecodeBitmap(String url) {
        if (url == null) {
            return null;
        }
        String fileName = null;
        String[] parts = url.split("/");
        if (parts.length > 0) {
            fileName = parts[parts.length - 1];
        } else {
            return null;
        }

        try {
            URL confirmedUrl = new URL(url);
            InputStream stream = confirmedUrl.openStream();

            BufferedInputStream bufIs = new BufferedInputStream(stream);
            ByteArrayOutputStream byteOs = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int size = 0;

            File fileDirectory = new File("/data/data/com.wellelor.superime/hotdict/");
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }
            String filePath = "/data/data/com.wellelor.superime/hotdict/" + fileName;
            File file = new File(filePath);
            OutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bufOs = new BufferedOutputStream(fos);

            // Each chunk goes both to the cached file and to memory, so the bitmap is decoded from
            // the in-memory bytes without rereading the file.
            while ((size = bufIs.read(buffer)) != -1) {
                bufOs.write(buffer, 0, size);
                byteOs.write(buffer, 0, size);
            }
            bufOs.flush();

            byte[] imageSource = byteOs.toByteArray();

            byteOs.close();
            bufOs.close();
            fos.close();
            bufIs.close();
            stream.close();

            // decodeByteArray returns null for bytes that are not a decodable image, even though
            // the file has already been written.
            return BitmapFactory.decodeByteArray(imageSource, 0, imageSource.length);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadBitmap(String url) {
        if (url == null) {
            return null;
        }
        // Uses the same local-then-network order as loadBitmapSized, but with the full-size
        // decoders.
        Bitmap bitmap = decodeLocalBitmap(url);
        if (bitmap != null) {
            return bitmap;
        } else {
            return downloadAndDecodeBitmap(url);
        }
    }

    public static String formatTimestamp(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        // The timestamp must be epoch milliseconds. Long.valueOf throws NumberFormatException, a
        // kind of IllegalArgumentException, so non-numeric input returns null; the result is in
        // the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatted = null;
        try {
            formatted = sdf.format(Long.valueOf(timestamp));
        } catch (IllegalArgumentException e) {
            formatted = null;
        }
        return formatted;
    }

    /**
     * URL可能不含有http://前缀或被URL编码。
     */
    public static String normalizeUrl(String url) {
        // Null maps to a fixed default site address instead of null.
        if (url == null) {
            return "http://www.evrovan.com";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("http%3A%2F%2F") || url.startsWith("https%3A%2F%2F")) {
            return URLDecoder.decode(url);
        }
        return "http://" + url;
    }

}
