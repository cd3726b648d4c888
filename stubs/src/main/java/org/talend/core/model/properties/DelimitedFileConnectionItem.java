// Stand-in for the host studio's org.talend.core.model.properties.DelimitedFileConnectionItem (delimited file metadata item, EMF model).
package org.talend.core.model.properties;

/**
 * A delimited file description of the metadata; its settings are kept in the property's additional properties.
 */
public interface DelimitedFileConnectionItem extends Item {
}
