/*
 * Loads rating.properties from the classpath on first use and serves its values as queries looked
 * up by key. The loaded properties are kept in a single shared instance.
 */
package org.talend.commandline.audit.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RatingQueryProvider {
	private static RatingQueryProvider singleton;

	private Properties props = new Properties();

	private RatingQueryProvider() throws IOException {
		InputStream systemResourceAsStream = RatingQueryProvider.class.getClassLoader()
				.getResourceAsStream("rating.properties"); //$NON-NLS-1$
		// Throws before singleton is set, so a later getInstance call tries again.
		if (systemResourceAsStream == null) {
			throw new FileNotFoundException("Cannot load file rating.properties"); //$NON-NLS-1$
		} else {
			try {
				// Properties.load reads the stream as ISO-8859-1 and applies the usual escapes and
				// line continuations.
				props.load(systemResourceAsStream);
			} finally {
				systemResourceAsStream.close();
			}
		}
	}

	public static RatingQueryProvider getInstance() throws IOException {
		if (singleton == null) {
			singleton = new RatingQueryProvider();
		}

		return singleton;
	}

	public String getQuery(String key) {
		// Returns null for a key that is not present.
		return props.getProperty(key);
	}
}
