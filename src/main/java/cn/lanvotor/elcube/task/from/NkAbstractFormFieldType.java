/*
 * Base for custom form field types. Each bean is named after its class and, after injection, loads
 * its script definition from the classpath unless one was already set. It exposes that script's
 * Vue main template. Before rendering, preprocess replaces any field property that holds a SpEL
 * template with its value, evaluated against the task execution's process variables, and then
 * calls the subclass hook doPreprocess.
 */
package cn.lanvotor.elcube.task.from;

import cn.lanvotor.elcube.basic.NkProperties;
import cn.lanvotor.elcube.co.NkCustomScriptHelper;
import cn.lanvotor.elcube.co.NkCustomScriptObject;
import cn.lanvotor.elcube.co.NkScriptV;
import cn.lanvotor.elcube.co.spel.NkSpELManager;
import cn.lanvotor.elcube.task.model.BpmFormField;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.impl.form.type.AbstractFormFieldType;
import org.camunda.bpm.engine.task.Task;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.expression.EvaluationContext;

/**
 * 表单字段类型基类
 */
public abstract class NkAbstractFormFieldType extends AbstractFormFieldType
		implements NkCustomFormFieldType, NkCustomScriptObject, InitializingBean {

	@Autowired
	private NkProperties properties;

	/**
	 * Derived from the concrete class, so getName and getBeanName return the same value.
	 */
	protected String beanName = NkCustomScriptHelper.parseComponentName(getClass());

	@Autowired
	protected NkSpELManager spELManager;

	@Autowired
	@Lazy
	protected ProcessEngine processEngine;
	
	@Override
	public final String getName() {
		return beanName;
	}

	/**
	 * 前端模版数据
	 * @return
	 */
	public Map<String, String> getVueTemplate() {

		NkScriptV scriptDef = this.scriptDef;

		// 不debug的情况下，从classpath加载
		if(!this.scriptDef.isDebug() && properties.isComponentReloadClassPath()) {
			// Reloads on every call instead of using the held definition, and leaves the stored
			// scriptDef unchanged.
			scriptDef = NkCustomScriptHelper.loadScriptFromClassPath(properties.getComponentBasePackages(), getClass(),
					beanName);
		}

		Map<String, String> vueMap = new HashMap<>();

		// The map holds at most one entry, keyed by script name; a blank Vue main yields an empty
		// map.
		if(StringUtils.isNotBlank(scriptDef.getVueMain())) {
			vueMap.put(scriptDef.getScriptName(), scriptDef.getVueMain());
		}

		return vueMap;
	}

	@Override
	public final void preprocess(BpmFormField field, Task task) {

		// 占位参数
		AtomicReference<EvaluationContext> context = new AtomicReference<>();
		field.getProperties().forEach((k, v) -> {
			if (spELManager.hasTemplate(v)) {
				// 获取变量
				if (context.get() == null) {
					// Created lazily and at most once, so process variables are fetched only when
					// some property is a template.
					context.set(spELManager.createContext(processEngine.getRuntimeService().getVariables(task.getExecutionId())));
				}
				// put replaces an existing key, so the map is not structurally changed while
				// forEach iterates over it.
				field.getProperties().put(k, JSON.parseObject(spELManager.convert(v, context.get()), String.class));
			}
		});

		doPreprocess(field, task);
	}


	protected void doPreprocess(BpmFormField field, Task task) {

	}

	@Override
	public final void afterPropertiesSet() {

		// Keeps a definition set through setScriptDef before initialization and loads from the
		// classpath only when none was given.
		if(scriptDef == null) {
			scriptDef = NkCustomScriptHelper.loadScriptFromClassPath(properties.getComponentBasePackages(), getClass(),
					beanName);
		}

	}

	@Override
	public String getBeanName() {
		return beanName;
	}

	protected  NkScriptV scriptDef;

	public void setScriptDef(NkScriptV scriptDef) {
		this.scriptDef = scriptDef;
	}

	public NkScriptV getScriptDef() {
		return scriptDef;
	}
}
