/*
 * Loads complexComponents.properties from the classpath once, on first use, and keeps each raw
 * line as one list entry. Lines are not parsed, so blank or comment lines are stored as they are.
 * Later calls to getInstance return the same instance and list.
 */
package org.talend.commandline.audit.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.talend.commandline.audit.i18n.Messages;

public class ComplexComponent {

	private static ComplexComponent singleton;

	private List props = new ArrayList();

	private ComplexComponent() throws IOException {

		// Loaded through the class loader, so the name is resolved from the classpath root.
		InputStream systemResourceAsStream = ComplexComponent.class.getClassLoader().getResourceAsStream("complexComponents.properties"); //$NON-NLS-1$

		if (systemResourceAsStream == null) {
			// The constructor fails before singleton is assigned, so the next getInstance call
			// tries the load again.
			throw new FileNotFoundException(Messages.getString("ComplexComponent_FileNotFound", "complexComponents.properties")); //$NON-NLS-1$
		} else {
			String line = null;
			// Reads with the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(systemResourceAsStream));
			try {
				while ((line = br.readLine()) != null) {
					props.add(line);
				}
			} finally {
				// Closing the reader in finally also closes the underlying stream, even if reading
				// fails.
				br.close();
			}
		}

	}

	public static ComplexComponent getInstance() throws IOException {
		if (singleton == null) {
			singleton = new ComplexComponent();
		}

		return singleton;
	}

	public List<String> getComplexComponents() {
		// Returns the stored list itself, so any change made by a caller is seen by every other
		// caller.
		return props;
	}
}
