/*
 * Turns a typed character or short text into words to be spoken. Letters get their position in the
 * alphabet through string resources, and digits pass through unchanged. Symbols come from a table
 * built from the symbol XML at construction. For type 1, multi-byte single characters and
 * two-character texts are looked up in a JSON raw resource; its per-locale maps are loaded on
 * first use and cached in phoneticTables. A lookup falls back from language_country to language
 * alone, then to the zh_TW map.
 */
package com.wellelor.speech.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.util.Log;

import com.wellelor.superime.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SymbolPhoneticResolver {

	/**
	 * A map is cached even when it is empty, so a locale that failed to load or was not found is
	 * not read again.
	 */
	private Map<String, Map<String, String>> phoneticTables = new HashMap<String, Map<String, String>>();
	private Map<Integer, String> symbols;
	private Context context;

	public SymbolPhoneticResolver(Context context) {
		this.context = context;
		loadSymbols();
	}

	/**
	 * A failed load is only printed, which leaves symbols null.
	 */
	private void loadSymbols() {
		try {
			symbols = loadSymbolTable(context, R.xml.symbol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CharSequence speakableText(int type, String text) {
		if (text != null && text.length() != 0) {
			if (text.matches("[a-z]")) {
				// Positions come from character codes: 'c' is 99, and 99 - 96 gives 3 for the
				// pos_ascall format. Uppercase letters subtract 64, so 'C' also gives 3.
				return text + "," + context.getString(R.string.pos_ascall,text.charAt(0)-96);
			} else if (text.matches("[A-Z]")) {
				return context.getString(R.string.capital) + "," + text + context.getString(R.string.pos_ascall,text.charAt(0)-64);
			} else if (text.matches("[0-9]")) {
				return text;
			}
			char text_char = text.charAt(0);
			// Only the first character is looked up, with its code as the Integer key.
			if (symbols.get(Integer.valueOf(text_char)) != null) {
				return symbols.get(Integer.valueOf(text_char));
			}
			if (type == 1) {
				StringBuilder sb = new StringBuilder();
				// Bytes are counted in the platform default charset, so a single character of more
				// than one byte marks non-ASCII text.
				int bytes = text.getBytes().length;

				if (text.length() == 1 && bytes > 1) {
					String key = phoneticFor(text);
					if (key != null && key.length() > 0)
						return sb.append(key).toString();
				} else if (text.length() == 2) {
					StringBuilder sbPhonetic = new StringBuilder();

					String keyTemp = text.substring(0, 1);
					String phonetic = phoneticFor(keyTemp);
					if ((phonetic != null) && (phonetic.length() > 0))
						sbPhonetic.append(phonetic);
					else {
						sbPhonetic.append(keyTemp);
					}
					keyTemp = text.substring(1);
					phonetic = phoneticFor(keyTemp);
					if ((phonetic != null) && (phonetic.length() > 0))
						sbPhonetic.append(phonetic);
					else {
						sbPhonetic.append(keyTemp);
					}

					return sbPhonetic.toString();
				}
			}

			// Text not handled above is returned unchanged, including any text when type is not 1.
			return text;
		}
		return "";
	}

	private String phoneticFor(String text) {
		// 获取拼音, 自适应本地语言
		CharSequence phonetic = null;
		// The lookup starts from the default locale's name, for example "zh_CN".
		if ((phonetic = phoneticInLocale(Locale.getDefault().toString(), text)) != null) {
			return phonetic.toString();
		}
		return null;
	}

	/**
	 * 从指定字库获取拼音
	 */
	private CharSequence phoneticInLocale(String localeName, String text) {
		Locale locale = LocaleParser.parseLocale(localeName);
		if (locale == null) {
			locale = Locale.getDefault();
		}
		// Lower-casing with the locale's own rules lets upper- and lowercase input hit the same
		// key.
		text = text.toLowerCase(locale);
		CharSequence phonetic = loadPhoneticTable(locale.toString()).get(text);
		// For "en_US" the search order is the "en_US" map, then the "en" map through recursion,
		// and then, because "en" has no country, the "zh_TW" map.
		if (phonetic == null) {
			// text not found, try to fallback to language
			if (!locale.getCountry().isEmpty())
				return phoneticInLocale(locale.getLanguage(), text);
			else {
				// fallback to zh_tw
				phonetic = loadPhoneticTable("zh_TW").get(text);
			}
		}
		// The span carries the locale of the current level, even when the text came from the zh_TW
		// map.
		if (phonetic != null) {
			SpannableString theName = new SpannableString(phonetic);
			theName.setSpan(new LocaleSpan(locale), 0, theName.length(), 0);
			return theName;
		}

		return null;
	}

	private Map<String, String> loadPhoneticTable(String locale) {
		Map<String, String> table = phoneticTables.get(locale);
		if (table == null) {
			table = new HashMap<String, String>();
			// The map is cached before it is read, so a read or JSON error leaves it empty for
			// that locale name.
			phoneticTables.put(locale, table);

			// The whole resource is read and parsed again for each new locale name, and only that
			// locale's object is kept.
			InputStream fstream = context.getResources().openRawResource(
					R.raw.baoyi_phonetic_letters);
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fstream, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String aline = null;
				while ((aline = br.readLine()) != null) {
					sb.append(aline);
				}
				fstream.close();

				JSONObject root = new JSONObject(sb.toString());
				// getJSONObject throws JSONException when the locale is absent; the catch below
				// logs it and the map stays empty.
				JSONObject localeObj = root.getJSONObject(locale);
				if (localeObj != null) {
					Iterator<String> keys = localeObj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						table.put(key, localeObj.getString(key));
					}
				}
			} catch (IOException e) {
				Log.e("RelatedWord", e.toString());
			} catch (JSONException e) {
				Log.e("RelatedWord", e.toString());
			}
		}
		return table;
	}

	private Map<Integer, String> loadSymbolTable(Context context, int resId)
			throws IOException, XmlPullParserException {
		// Walks the pull-parser events to the end of the document. Each "item" start tag supplies
		// a symbol_name and an integer symbol_text, stored as code to name. Missing attributes
		// default to null and -1, and such items are not stored.
		XmlResourceParser parser = context.getResources().getXml(R.xml.symbol);
		Map<Integer, String> symbolTable = new HashMap<Integer, String>();
		String symbol_name = null;
		int symbol_text = -1;
		while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
			String tag = parser.getName();
			if (parser.getEventType() == XmlResourceParser.START_TAG) {
				if (tag.equals("item")) {
					symbol_name = parser.getAttributeValue(null, "symbol_name");
					symbol_text = parser.getAttributeIntValue(null,
							"symbol_text", -1);
				}
				if (symbol_name != null && symbol_text != -1) {
					symbolTable.put(symbol_text, symbol_name);
				}
			}
			parser.next();
		}
		return symbolTable;
	}
}
