/*
 * Static logging front end: each message goes to defaultSink first and then to every non-null
 * entry in sinks, with dispatch picking the sink method that matches the android.util.Log level.
 */
package com.wellelor.g.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppLogger
{
	private static HashMap<String, LogSink> sinks = new HashMap<String, LogSink>();
	private static final LogSink defaultSink = new LogcatSink();

	/**
	 * The tag is the simple class name of caller, so passing a String here logs with tag
	 * "String".
	 */
	public static void debug(Object caller, String msg)
	{
		logWithTag(Log.DEBUG, caller, msg);
	}

	public static void error(Object caller, String msg)
	{
		logWithTag(Log.ERROR, caller, msg);
	}

	/**
	 * A String first argument selects this overload, so error("Tag", msg) logs under "Tag", unlike
	 * debug, whose Object parameter would give "String".
	 */
	public static void error(String tag, String msg)
	{
		logAll(Log.ERROR, tag, msg);
	}

	// uses the simple class name of the caller as tag
	private static void logWithTag(int level, Object caller, String msg)
	{
		String tag;
		// Splitting the class name on dots keeps the part after the package, so a nested class
		// such as a.b.Outer$Inner is tagged Outer$Inner.
		String[] nameParts = caller.getClass().getName().split("\\.");
		tag = nameParts[nameParts.length - 1];

		logAll(level, tag, msg);
	}

	private static void logAll(int level, String tag, String msg)
	{
		dispatch(defaultSink, level, tag, msg);
		for (Map.Entry<String, LogSink> entry : sinks.entrySet())
		{
			LogSink value = entry.getValue();
			if (value != null)
				dispatch(value, level, tag, msg);
		}
	}

	private static void dispatch(LogSink sink, int level, String tag, String msg)
	{
		switch (level)
		{
		case Log.VERBOSE:
			sink.verbose(tag, msg);
			break;
		case Log.DEBUG:
			sink.debug(tag, msg);
			break;
		case Log.INFO:
			sink.info(tag, msg);
			break;
		case Log.WARN:
			sink.warn(tag, msg);
			break;
		case Log.ERROR:
			sink.error(tag, msg);
			break;
		// Levels other than the five handled, such as Log.ASSERT, are dropped.
		default:
			break;
		}
	}

}
