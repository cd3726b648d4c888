// Stand-in for the host studio's org.talend.core.model.properties.DatabaseConnectionItem (database connection metadata item, EMF model).
package org.talend.core.model.properties;

/**
 * A database connection of the metadata; its settings are kept in the property's additional properties.
 */
public interface DatabaseConnectionItem extends Item {
}
