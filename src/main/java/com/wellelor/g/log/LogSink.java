/*
 * Destination for log messages at five levels, each given a tag and a text.
 */
package com.wellelor.g.log;

public interface LogSink
{
	void verbose(String tag, String msg);
	
	void debug(String tag, String msg);
	
	void info(String tag, String msg);
	
	void warn(String tag, String msg);
	
	void error(String tag, String msg);
}
