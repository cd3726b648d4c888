/*
 * Reads the optional settings.properties once into a shared instance. A missing or unreadable file
 * leaves the settings empty, so every getter falls back to a default instead of failing. Date
 * formats take their pattern from a named setting and their locale from DATE_LOCALE, which is
 * resolved as the name of a static field on Locale.
 */
package org.talend.commandline.audit.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

public class SettingsProvider {
	private static SettingsProvider singleton;

	private Properties props = new Properties();

	/**
	 * Never throws. Load and close errors are dropped and leave props empty or partly filled.
	 */
	private SettingsProvider() {
		InputStream systemResourceAsStream = SettingsProvider.class.getClassLoader()
				.getResourceAsStream("settings.properties"); //$NON-NLS-1$
		if (systemResourceAsStream != null) {
			try {
				props.load(systemResourceAsStream);
			} catch (IOException e) {
                                // ignore
			} finally {
				try {
					systemResourceAsStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	public static SettingsProvider getInstance() {
		if (singleton == null) {
			singleton = new SettingsProvider();
		}

		return singleton;
	}

	public String getSetting(String key) {
		return props.getProperty(key);
	}

	public DateFormat getReportDateFormat() {
		return getDateFormat("REPORT_DATE_PATTERN"); //$NON-NLS-1$
	}

	public DateFormat getReportFileDateFormat() {
		return getDateFormat("REPORT_FILE_DATE_PATTERN"); //$NON-NLS-1$
	}

	public DateFormat getReportFooterDateFormat() {
		return getDateFormat("REPORT_FOOTER_DATE_PATTERN"); //$NON-NLS-1$
	}

	/**
	 * Creates a new format on each call. A missing pattern, or one SimpleDateFormat rejects, falls
	 * back to a MEDIUM date format in the configured locale.
	 */
	private DateFormat getDateFormat(String key) {
		String pattern = this.getSetting(key);
		if (pattern != null) {
			try {
				return new SimpleDateFormat(pattern, this.getLocale());
			} catch (Exception e) {
                            // ignore
			}
		}
		
		return SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, this.getLocale());
	}

	public Locale getLocale() {
		String locale = this.getSetting("DATE_LOCALE"); //$NON-NLS-1$
		if (locale != null) {
			try {
				// The setting must name a Locale constant exactly, for example FRANCE gives
				// Locale.FRANCE. A tag such as "fr_FR" matches no field and ends in the ENGLISH
				// fallback.
				Field declaredField = Locale.class.getDeclaredField(locale);
				if (declaredField != null) {
					Object object = declaredField.get(null);
					if (object != null && object instanceof Locale) {
						return (Locale) object;
					}
				}
			} catch (SecurityException | NoSuchFieldException | IllegalArgumentException
					| IllegalAccessException e) {
                                // ignore
			}
		}
		// The default whenever DATE_LOCALE is absent, names no field, or names a field that is not
		// a Locale.
		return Locale.ENGLISH;
	}
}
