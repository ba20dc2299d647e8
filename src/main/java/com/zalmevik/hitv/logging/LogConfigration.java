/*
 * Holds a logger name and a log level; the level starts at android.util.Log.VERBOSE until
 * setLogLevel changes it.
 */
package com.zalmevik.hitv.logging;

public class LogConfigration {

	private String loggerName;
	private int logLevel = android.util.Log.VERBOSE;

	public String getLoggerName() {
		return loggerName;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
}
