package cn.lanvotor.elcube.exception;

import cn.lanvotor.elcube.exception.abstracts.NkRuntimeException;

/**
 * The input or an outside answer was refused.
 */
public class NkInputFailedCaution extends NkRuntimeException {

    public NkInputFailedCaution(String message) {
        super(message);
    }

    public NkInputFailedCaution(String message, Throwable cause) {
        super(message, cause);
    }
}
