/*
 * Checks user input strings: one tests a password against a letter-and-digit pattern and a length
 * range, the other tests for digits only.
 */
package com.wellelor.user;

import android.text.TextUtils;

import com.wellelor.lib.utils.TextLengthUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordValidator {

    /**
     * Accepts only 6 to 12 ASCII letters or digits; for example "abc123" passes and "abc12" or
     * "abc_123" fail.
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        // The pattern alone allows up to 16 characters; the upper bound of 12 comes from the
        // TextLengthUtil length check below.
        String pwdRegex = "^[a-zA-Z0-9]{6,16}$";// 字母加数字
        Pattern pwdPattern = Pattern.compile(pwdRegex);
        Matcher pwdMatcher = pwdPattern.matcher(password);

        int mLength = TextLengthUtil.getLength(password);

        return (mLength >= 6 && mLength <= 12) && pwdMatcher.matches();
    }


    public static boolean isNumeric(String str) { //判断字符串是不是数字
        // The pattern also matches "", so the isEmpty test is what rejects it. Signs or decimal
        // points fail, as in "-1" or "1.5".
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (TextUtils.isEmpty(str) || !isNum.matches()) {
            return false;
        }
        return true;
    }

}
