/*
 * Unchecked NkRuntimeException with no fields of its own, so callers may throw it without
 * declaring it; both constructors pass straight to the base.
 */
package cn.lanvotor.elcube.exception;

import cn.lanvotor.elcube.exception.abstracts.NkRuntimeException;

/**
 * The operation is not allowed here.
 */
public class NkOperateNotAllowedException extends NkRuntimeException {

    public NkOperateNotAllowedException(String message) {
        super(message);
    }

    public NkOperateNotAllowedException(String message, Throwable cause) {
        super(message, cause);
    }
}
