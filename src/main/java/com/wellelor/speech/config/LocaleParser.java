/*
 * Turns an underscore-separated locale name into a Locale built from its first one or two parts.
 */
package com.wellelor.speech.config;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleParser {
  /**
   * 根据指定的String语言区域名字，返回对应的Locale对象 因为Locale类里面没有一个方法是按照Locale的toString()来创建一个对象
   * 的，那么这样只能手动的来实现了
   */
  public static Locale parseLocale(String localeName) {
    if (TextUtils.isEmpty(localeName)) {
      return null;
    }

    // A variant after a second underscore lands in the third part and is dropped, so "en_US_POSIX"
    // gives en_US.
    String[] item = localeName.split("_", 3);
    if (item.length >= 2) {
      return new Locale(item[0], item[1]);
    }

    if (item.length >= 1) {
      return new Locale(item[0]);
    }

    return null;
  }

}
