/*
 * Unchecked error with no state of its own; both constructors pass the message and optional cause
 * straight to NkRuntimeException.
 */
package cn.lanvotor.elcube.exception;

import cn.lanvotor.elcube.exception.abstracts.NkRuntimeException;

/**
 * A definition or configuration is wrong.
 */
public class NkDefineException extends NkRuntimeException {

    public NkDefineException(String message) {
        super(message);
    }

    public NkDefineException(String message, Throwable cause) {
        super(message, cause);
    }
}
