package org.talend.commandline.client.filter;

/**
 * A node of an item filter tree. toString gives the filter back as the expression the filter
 * parser reads.
 */
public abstract class ItemFilter {

}
