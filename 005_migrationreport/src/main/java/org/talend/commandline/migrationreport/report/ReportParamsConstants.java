/*
 * Defines the string keys for report parameters such as the subreport directory, connection, logo,
 * title, version range and checkbox images.
 */
package org.talend.commandline.migrationreport.report;

public class ReportParamsConstants {
	public final static String SUBREPORT_DIR = "SUBREPORT_DIR";
	public final static String REPORT_CONNECTION = "REPORT_CONNECTION";
	public final static String LOGO_FILE = "LOGO_FILE";
	public final static String BIG_TITLE = "BIG_TITLE";
	public final static String FROM_VERSION = "FROM_VERSION";
	public final static String TO_VERSION = "TO_VERSION";
	/**
	 * Each value is spelled exactly as its constant's name, so the keys must match that spelling
	 * where the parameters are read.
	 */
	public static final String UN_CHECK_IMANG = "UN_CHECK_IMANG";
	public static final String CHECKED_IMANGE = "CHECKED_IMANGE";
}
