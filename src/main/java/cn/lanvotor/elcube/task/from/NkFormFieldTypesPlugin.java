/*
 * Registers custom form field types with the Camunda engine before it initialises, appending them
 * to any types already configured.
 */
package cn.lanvotor.elcube.task.from;

import org.camunda.bpm.engine.impl.cfg.AbstractProcessEnginePlugin;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.impl.form.type.AbstractFormFieldType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds every NkCustomFormFieldType bean to the process engine's form field types.
 */
@Component
public class NkFormFieldTypesPlugin extends AbstractProcessEnginePlugin {

    /**
     * With no such beans, the empty default stays and nothing is added.
     */
    @Autowired(required = false)
    private List<NkCustomFormFieldType> formFieldTypes = new ArrayList<>();

    @Override
    public void preInit(ProcessEngineConfigurationImpl configuration) {
        List<AbstractFormFieldType> types = configuration.getCustomFormTypes() == null
                ? new ArrayList<>() : configuration.getCustomFormTypes();
        // Each bean must also extend AbstractFormFieldType, or this cast throws ClassCastException
        // at engine start.
        formFieldTypes.forEach(type -> types.add((AbstractFormFieldType) type));
        configuration.setCustomFormTypes(types);
    }
}
