// Stand-in for the host studio's org.talend.core.model.properties.JobDocumentationItem (generated job documentation item, EMF model).
package org.talend.core.model.properties;

/**
 * Generated documentation of a job.
 */
public interface JobDocumentationItem extends Item {
}
