package org.talend.commandline.client.filter;

/**
 * Compares one property of an item with a value. Its key in the filter language is the property
 * followed by the comparator character ("label=", "label%"); the value follows the key directly.
 * Keys are unique and none is the beginning of another.
 */
public abstract class SimpleFilter extends ItemFilter {

    private final String property;

    private final char comparatorChar;

    private final String valueSample;

    private String value;

    protected SimpleFilter(String property, char comparatorChar, String valueSample, String value) {
        this.property = property;
        this.comparatorChar = comparatorChar;
        this.valueSample = valueSample;
        this.value = value;
    }

    public String getProperty() {
        return this.property;
    }

    public char getComparatorChar() {
        return this.comparatorChar;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The syntax shown in the filter help, e.g. "label=name".
     */
    public String getPattern() {
        return property + comparatorChar + valueSample;
    }

    @Override
    public String toString() {
        return property + comparatorChar + (value == null ? "" : value); //$NON-NLS-1$
    }
}
