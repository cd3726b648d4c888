package org.talend.commandline.client.filter;

/**
 * Compares the item version with a version value ("x.x", or the last-version marker where
 * allowed).
 */
public abstract class VersionFilter extends SimpleFilter {

    protected VersionFilter(char comparatorChar, String value) {
        super("version", comparatorChar, "x.x", value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
