package cn.lanvotor.elcube.task.from;

import cn.lanvotor.elcube.co.NkScriptComponent;
import cn.lanvotor.elcube.task.model.BpmFormField;

import org.camunda.bpm.engine.task.Task;

/**
 * 表单字段类型
 */
public interface NkCustomFormFieldType extends NkScriptComponent {

	/**
	 * 在生成前端模版数据前，预处理
	 */
	void preprocess(BpmFormField field, Task task);


}
