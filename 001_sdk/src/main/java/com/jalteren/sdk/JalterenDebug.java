/*
 * Filters and writes SDK log messages to the Android log, tagged with the calling source file. The
 * level comes from setLogLevel, which converts an android.util.Log priority. Each public Log*
 * method passes its message through LogEvent, which drops it if canBeLogged rejects the type,
 * appends exception text, and builds the tag and caller details from the stack.
 */
package com.jalteren.sdk;

import android.util.Log;

/**
 * Controls internal JalterenSDK logging.
 */
public class JalterenDebug {

	/**
	 * Stays null until setLogLevel runs, and while null canBeLogged matches no branch, so every
	 * message is dropped.
	 */
	static LogType currentLoglevel;

	/**
	 * Log levels; the int conversion maps android.util.Log priorities.
	 */
	private static enum LogType {
		Error, Warning, Debug, Verbose; 

		/**
		 * Log.INFO, Log.ASSERT and any other int map to Error, so, for example, passing Log.INFO
		 * logs errors only.
		 */
		public static LogType valueOf (int val) {
		    switch(val)	{
		        case Log.VERBOSE: return Verbose;
		        case Log.DEBUG: return Debug;
		        case Log.WARN: return Warning;
		        case Log.ERROR: return Error;
		        default: return Error;
		    }
		}
	};

	private static class LogEntry {
		String msg;
		String verboseMsg;
		String fileName;
		String className;
		String methodName;
		int lineNum;
	}
	
	/**
	 * Jalteren.initialize calls this with the configured log level.
	 */
	final static void setLogLevel(int level) {
		currentLoglevel = LogType.valueOf(level);
	}
	
	/**
	 * Returns true if code runs on Android emulator 
	 */
	public final static boolean isOnEmulator(){
		return android.os.Build.MODEL.equals("google_sdk") || android.os.Build.MODEL.equals("sdk");
	}

	public static void LogD(String msg) {
		LogEvent(msg, null, LogType.Debug);
	}

	public static void LogD(String msg, Throwable exception) {
		LogEvent(msg, exception, LogType.Debug);
	}

	public static void LogE(String msg) {
		LogEvent(msg, null, LogType.Error);
	}

	public static void LogE(String msg, Throwable exception) {
		LogEvent(msg, exception, LogType.Error);
	}

	public static void LogE(Throwable exception) {
		LogEvent("[Error]", exception, LogType.Error);
	}

	public static void LogW(String msg) {
		LogEvent(msg, null, LogType.Warning);
	}

	public static void LogW(String msg, Throwable exception) {
		LogEvent(msg, exception, LogType.Warning);
	}
	
	public static void LogV(String msg) {
		LogEvent(msg, null, LogType.Verbose);
	}
	
	/**
	 * Joins the arguments with ", ", so LogV("a", 1) logs "a, 1"; a single String argument
	 * resolves to LogV(String) instead.
	 */
	public static void LogV(Object ... objs) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ; i < objs.length ; ++i) {
			sb.append(objs[i]);
			if(i < objs.length - 1) {
				sb.append(", ");
			}
		}
		LogEvent(sb.toString(), null, LogType.Verbose);
	}

	private static void LogEvent(String msg, Throwable exception,
			LogType type) {
		if (!canBeLogged(type))
			return;

		StringBuilder logMsgBuilder = new StringBuilder(msg);
		// The cause, if any, goes on its own line before the exception's own text.
		if (exception != null) {
			if (exception.getCause() != null) {
				logMsgBuilder.append('\n');
				logMsgBuilder.append(exception.getCause().toString());
			}
			logMsgBuilder.append('\n');
			logMsgBuilder.append(exception.toString());
		}

		String logMsg = logMsgBuilder.toString();

		LogEntry log = generateLogEntity(logMsg, type);

		// Error and Verbose output carry the class, method and line prefix; Warning and Debug
		// output only the message. Verbose goes through Log.d.
		switch (type) {
		case Error:
			Log.e(log.fileName, log.verboseMsg);
			break;
		case Warning:
			Log.w(log.fileName, logMsg);
			break;
		case Debug:
			Log.d(log.fileName, logMsg);
			break;
		case Verbose:
			Log.d(log.fileName, log.verboseMsg);
			break;
		default:
			break;
		}
	}

	private static LogEntry generateLogEntity(String msg, LogType type) {
		LogEntry log = new LogEntry();

		// Index 5 is the caller of the public Log* method
		StackTraceElement stackElem = Thread.currentThread().getStackTrace()[5];
		// Keeps the file name before ".java" as the tag, so "Jalteren.java" becomes "Jalteren".
		log.fileName = stackElem.getFileName().split(".java")[0];
		int classNameIndex = stackElem.getClassName().lastIndexOf('.') + 1;
		log.className = stackElem.getClassName().substring(classNameIndex);
		log.methodName = stackElem.getMethodName();
		log.lineNum = stackElem.getLineNumber();
		log.msg = msg;
		log.verboseMsg = String.format("%s (%s:%s): %s", log.className,
				log.methodName, log.lineNum, log.msg);

		return log;
	}

	/**
	 * Levels rank Error, Warning, Debug, Verbose; a message passes when its type is at or above
	 * the current level's rank, e.g. level Warning passes Warning and Error but drops Debug.
	 */
	private static boolean canBeLogged(LogType type) {
		if (currentLoglevel == LogType.Verbose) {
			return true;
		} else if (currentLoglevel == LogType.Debug && type != LogType.Verbose) {
			return true;
		} else if (currentLoglevel == LogType.Warning
				&& (type == LogType.Warning || type == LogType.Error)) {
			return true;
		} else if (currentLoglevel == LogType.Error && type == LogType.Error) {
			return true;
		} else
			return false;
	}
}
