/*
 * Unchecked exception for cloud sync not being enabled, built from a message and an optional cause
 * that go straight to NkRuntimeException.
 */
package cn.lanvotor.elcube.docengine.cloud;

import cn.lanvotor.elcube.exception.abstracts.NkRuntimeException;

public class NkCloudSyncNotEnabledException extends NkRuntimeException {

    public NkCloudSyncNotEnabledException(String message, Throwable cause){
        super(message, cause);
    }

    public NkCloudSyncNotEnabledException(String message){
        super(message);
    }
}
