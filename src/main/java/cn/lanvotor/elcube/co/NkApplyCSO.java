package cn.lanvotor.elcube.co;

/**
 * A custom object that computes a result from JSON options.
 */
public interface NkApplyCSO extends NkCustomScriptObject {

    Object apply(Object json) throws Exception;
}
