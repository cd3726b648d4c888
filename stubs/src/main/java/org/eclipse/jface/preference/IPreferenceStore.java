// Stand-in for the host platform's org.eclipse.jface.preference.IPreferenceStore (named preferences; JFace is not used).
package org.eclipse.jface.preference;

public interface IPreferenceStore {

    /**
     * @return the value, "" when not set
     */
    String getString(String name);

    void setValue(String name, String value);
}
