package com.wellelor.g.log;

import android.util.Log;

/**
 * The default sink of AppLogger: hands each line to android.util.Log at its level.
 */
public class LogcatSink implements LogSink
{
	/**
	 * Each method passes tag and message unchanged to the android.util.Log call of the same level.
	 */
	public void verbose(String tag, String msg)
	{
		Log.v(tag, msg);
	}

	public void debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public void info(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public void warn(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public void error(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
