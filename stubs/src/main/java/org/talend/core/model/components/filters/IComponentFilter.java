// Stand-in for the host studio's org.talend.core.model.components.filters.IComponentFilter (selects job components).
package org.talend.core.model.components.filters;

import org.talend.designer.core.model.utils.emf.talendfile.NodeType;

public interface IComponentFilter {

    boolean accept(NodeType node);
}
