/*
 * Static values shared by the dictation code; prefsName names the preferences file that holds the
 * accent type.
 */
package com.wellelor.ifly;

import com.wellelor.superime.SuperIMEService;

public class IFlyPrefs {
	public static String  voiceDefault="voice_default";
	public static String  voiceName;
	public static String  prefsName="ifly_type_default";
	public static SuperIMEService recognitionService;

}
