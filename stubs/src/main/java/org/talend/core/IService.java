// Stand-in for the host studio's org.talend.core.IService (marker of the services GlobalServiceRegister hands out).
package org.talend.core;

public interface IService {
}
