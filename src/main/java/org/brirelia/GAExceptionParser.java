/*
 * Builds a plain-text crash description for Analytics exception reports: the message, one line per
 * stack frame, then the thread name.
 */
package org.brirelia;

import com.google.android.gms.analytics.ExceptionParser;

public class GAExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable t) {
		final StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("Message \n\n");
		// A null message is appended as the text null.
		messageBuilder.append(t.getMessage());
		messageBuilder.append("\n\n");
		
		messageBuilder.append("Stacktrace \n\n");
		final StackTraceElement[] stackTraceElements = t.getStackTrace();
		for (int i = 0; i < stackTraceElements.length; i++) {
			final StackTraceElement stackTraceElement = stackTraceElements[i];
			// Each frame becomes Class.method(File:line), for example a.B.run(B.java:42); an
			// unknown file name prints as null.
			messageBuilder.append(stackTraceElement.getClassName());
			messageBuilder.append(".");
			messageBuilder.append(stackTraceElement.getMethodName());
			messageBuilder.append("(");
			messageBuilder.append(stackTraceElement.getFileName());
			messageBuilder.append(":");
			messageBuilder.append(stackTraceElement.getLineNumber());
			messageBuilder.append(")\n");
		}
		
		messageBuilder.append("\n");
		messageBuilder.append("Thread \n\n");
		messageBuilder.append(threadName);				
		
		return messageBuilder.toString();
	}

}
