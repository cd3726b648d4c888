package org.talend.commandline.migrationreport.util;

import org.apache.commons.lang.exception.ExceptionUtils;

public class MigrationReportException extends Exception {
	
	private static final long serialVersionUID = -8790256354600112226L;
	/**
	 * Kept when only a cause is given, so getSimpleMsg still has text from that constructor.
	 */
	private String simpleMsg = "Migration Check Failed";

	public MigrationReportException(String simpleMsg) {
		// There is no cause here, so getDetailMsg returns this message and getMessage stays null.
		this.simpleMsg = simpleMsg;
	}

	public MigrationReportException(Throwable cause) {
		super(cause);
	}
	
	public MigrationReportException(String simpleMsg, Throwable cause) {
		super(cause);
		this.simpleMsg = simpleMsg;
	}
	
	/**
	 * 
	 * Get the simple message.
	 * 
	 * The exception stack trace can be returned by {@link #getDetailMsg()}.
	 * 
	 * @return - the simple message
	 */
	public String getSimpleMsg() {
		return simpleMsg;
	}
	
	/**
	 * 
	 * Get the detail message: the full stack trace of the cause, or the simple message when there is no cause.
	 * 
	 * @return - the detail exception message
	 */
	public String getDetailMsg() {		
		if (getCause() == null) {
			return simpleMsg;
		} else {
			return ExceptionUtils.getFullStackTrace(getCause());
		}
	}
}
