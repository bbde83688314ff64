package cn.lanvotor.elcube.exception.abstracts;

/**
 * Base of the program's own unchecked errors.
 */
public abstract class NkRuntimeException extends RuntimeException {

    protected NkRuntimeException(String message) {
        super(message);
    }

    protected NkRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
