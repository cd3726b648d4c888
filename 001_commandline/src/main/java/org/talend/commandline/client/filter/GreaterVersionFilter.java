package org.talend.commandline.client.filter;

/**
 * Item version higher than the value: "version>1.0".
 */
public class GreaterVersionFilter extends VersionFilter {

    public GreaterVersionFilter() {
        this(null);
    }

    public GreaterVersionFilter(String value) {
        super('>', value);
    }
}
