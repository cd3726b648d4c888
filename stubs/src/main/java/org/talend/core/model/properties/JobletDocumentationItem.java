// Stand-in for the host studio's org.talend.core.model.properties.JobletDocumentationItem (generated joblet documentation item, EMF model).
package org.talend.core.model.properties;

/**
 * Generated documentation of a joblet.
 */
public interface JobletDocumentationItem extends Item {
}
