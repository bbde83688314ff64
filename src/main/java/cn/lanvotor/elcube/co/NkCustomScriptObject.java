package cn.lanvotor.elcube.co;

/**
 * A component that the program looks up by its bean name.
 */
public interface NkCustomScriptObject {

    String getBeanName();
}
