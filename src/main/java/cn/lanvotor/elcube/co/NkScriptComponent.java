package cn.lanvotor.elcube.co;

/**
 * A custom object that carries a script (front-end template) loaded from the classpath.
 */
public interface NkScriptComponent extends NkCustomScriptObject {
}
