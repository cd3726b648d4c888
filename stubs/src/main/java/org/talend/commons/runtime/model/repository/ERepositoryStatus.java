// Stand-in for the host studio's org.talend.commons.runtime.model.repository.ERepositoryStatus (an item's lock state).
package org.talend.commons.runtime.model.repository;

public enum ERepositoryStatus {
    DEFAULT,
    READ_ONLY,
    LOCK_BY_USER,
    LOCK_BY_OTHER,
    DELETED
}
