/*
 * Decrypts AES/ECB/PKCS5Padding data with a key supplied by the native library, feeding the cipher
 * 1 KB slices and collecting the plaintext in a byte stream. decryptResource reads a Base64 string
 * resource, runs it through decrypt and returns the text, or null when decryption throws.
 */
package com.wellelor.network.crypto;

import android.content.Context;
import android.util.Base64;

import com.wellelor.jni.BaoyiJniLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密工具类
 */

public class AesDecryptor {

    public static ByteArrayOutputStream decrypt(byte[] encrypted)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // This is only the initial capacity; the stream grows for larger output.
        ByteArrayOutputStream writer = new ByteArrayOutputStream(32768);

        // The key bytes come from String.getBytes in the platform default charset. Their length
        // must be a valid AES key size of 16, 24 or 32, or init throws InvalidKeyException.
        SecretKeySpec secretKeySpec = new SecretKeySpec(BaoyiJniLib.getExternalKey().getBytes(),
                "AES");

        // decrypt with AES/ECB/PKCS5Padding
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

        // For example, 2,500 encrypted bytes give two update calls of 1,024 bytes each and a final
        // doFinal on 452 bytes, which also strips the padding.
        int left, offset = 0;
        int total = encrypted.length;
        int inWidth = 1024; // 1KB
        // For empty input the loop never runs and doFinal is never called, so an empty stream is
        // returned.
        while (offset < total) {
            left = total - offset;
            if (left <= inWidth) {
                byte[] out = cipher.doFinal(encrypted, offset, left);
                writer.write(out);
                // 可以看到,在 doFinal 之后,就结束这个循环了
                break;
            } else {
                // update may return fewer bytes than it took in, keeping back a block for
                // doFinal's padding check.
                byte[] out = cipher.update(encrypted, offset, inWidth);
                writer.write(out);
                offset += inWidth;
            }
        }

        return writer;
    }

    /**
     * 读取资源文件
     *
     * @param context 上下文
     * @param id 资源 ID
     * @return 明文字符串,如果失败,则返回 null
     */
    public static String decryptResource(Context context, int id) {
        String encString = context.getResources().getString(id);
        // 转为 byte,并进行 base64 解码
        byte[] encrypted = Base64.decode(encString.getBytes(), Base64.DEFAULT);
        try {
            ByteArrayOutputStream outputStream = decrypt(encrypted);
            // The bytes are decoded with the platform default charset.
            String plainString = new String(outputStream.toByteArray());
            outputStream.close();
            return plainString;
        } catch (Exception e) {
            // Any exception from decrypt gives null instead of being thrown.
            return null;
        }
    }
}
