package org.talend.commandline.client.filter;

/**
 * Item version lower than the value: "version<1.0".
 */
public class LesserVersionFilter extends VersionFilter {

    public LesserVersionFilter() {
        this(null);
    }

    public LesserVersionFilter(String value) {
        super('<', value);
    }
}
