package cn.lanvotor.elcube.co;

/**
 * A custom object named by its component name.
 */
public abstract class NkAbstractCustomScriptObject implements NkCustomScriptObject {

    @Override
    public String getBeanName() {
        return NkCustomScriptHelper.parseComponentName(getClass());
    }
}
