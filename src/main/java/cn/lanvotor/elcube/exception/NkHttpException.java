/*
 * Unchecked NkRuntimeException with no fields of its own; both constructors hand the message and
 * optional cause to the base.
 */
package cn.lanvotor.elcube.exception;

import cn.lanvotor.elcube.exception.abstracts.NkRuntimeException;

/**
 * An outside HTTP call failed.
 */
public class NkHttpException extends NkRuntimeException {

    public NkHttpException(String message) {
        super(message);
    }

    public NkHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
