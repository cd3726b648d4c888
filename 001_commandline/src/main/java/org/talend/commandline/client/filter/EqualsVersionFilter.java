package org.talend.commandline.client.filter;

/**
 * Item version equal to the value: "version=1.0".
 */
public class EqualsVersionFilter extends VersionFilter {

    public EqualsVersionFilter() {
        this(null);
    }

    public EqualsVersionFilter(String value) {
        super('=', value);
    }
}
