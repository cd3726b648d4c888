// Stand-in for the host studio's org.talend.core.model.properties.SQLPatternItem (SQL pattern item, EMF model).
package org.talend.core.model.properties;

/**
 * A SQL pattern; system patterns ship with the studio.
 */
public interface SQLPatternItem extends Item {

    boolean isSystem();

    void setSystem(boolean value);

}
