package cn.lanvotor.elcube.components

import cn.lanvotor.elcube.task.from.NkAbstractFormFieldType
import org.camunda.bpm.engine.variable.value.TypedValue
import org.springframework.stereotype.Component

/** A form field type in the component packages, as a project would add one. */
@Component('NkTestFormFieldType')
class NkTestFormFieldType extends NkAbstractFormFieldType {

    Object convertFormValueToModelValue(Object propertyValue) { propertyValue }

    String convertModelValueToFormValue(Object modelValue) { modelValue?.toString() }

    TypedValue convertToFormValue(TypedValue modelValue) { modelValue }

    TypedValue convertToModelValue(TypedValue propertyValue) { propertyValue }
}
