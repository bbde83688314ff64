/*
 * Evaluates DMN decisions whose XML definitions are looked up by key. Each call parses the XML
 * with a private DMN engine. That engine's post-decision-table listener stores the latest table
 * evaluation event in a thread-local. exec reads that event for the matched rule ids and shapes
 * the output fields and results by hit policy. debug walks the decision and its required decisions
 * recursively and keys each result by decision key. Both paths clear the thread-local in finally
 * blocks, so an event does not carry over to a later call on the same thread.
 */
package cn.lanvotor.elcube.task.impl;

import cn.lanvotor.elcube.task.NkBpmDefService;
import cn.lanvotor.elcube.task.NkDmnService;
import cn.lanvotor.elcube.task.model.DmnDebugResult;
import cn.lanvotor.elcube.task.model.DmnResult;
import cn.lanvotor.elcube.task.model.ResourceDefinition;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.camunda.bpm.dmn.engine.DmnDecision;
import org.camunda.bpm.dmn.engine.DmnDecisionResult;
import org.camunda.bpm.dmn.engine.DmnDecisionResultEntries;
import org.camunda.bpm.dmn.engine.DmnEngine;
import org.camunda.bpm.dmn.engine.DmnEngineConfiguration;
import org.camunda.bpm.dmn.engine.delegate.DmnDecisionTableEvaluationEvent;
import org.camunda.bpm.dmn.engine.delegate.DmnEvaluatedDecisionRule;
import org.camunda.bpm.dmn.engine.impl.DmnDecisionLiteralExpressionImpl;
import org.camunda.bpm.dmn.engine.impl.DmnDecisionTableImpl;
import org.camunda.bpm.model.dmn.HitPolicy;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class NkDmnServiceImpl implements NkDmnService {

	@Autowired
	private NkBpmDefService defService;

	@Override
	public DmnResult exec(String key, Map<String, Object> inputs) {

		ResourceDefinition dmnDefinition = defService.getDmnDefinitionByKey(key);

		Assert.notNull(dmnDefinition, "DMN配置没有找到");

		// Parsed anew on every call; no parsed decision is cached.
		DmnDecision decision = dmnEngine.parseDecision(key, new ByteArrayInputStream(dmnDefinition.getXml().getBytes()));

		try {

			DmnDecisionResult dmnDecisionResult = dmnEngine.evaluateDecision(decision, inputs);

			DmnResult result = new DmnResult();


			// A decision table's own event is the last one set, since required decisions are
			// evaluated first. Any other decision is a literal expression.
			if (decision.isDecisionTable()) {
				// Rule ids of the last table evaluation, for example [rule1, rule3] under COLLECT.
				result.setMatchedRules(threadLocal.get().getMatchingRules().stream().map(DmnEvaluatedDecisionRule::getId).collect(Collectors.toList()));

				// One title/field pair per table output: title comes from the output's name and
				// field from its output name.
				result.setFields(
						((DmnDecisionTableImpl)decision.getDecisionLogic()).getOutputs().stream().map(output -> {
							Map<String, String> map = new HashMap<>();
							map.put("title", output.getName());
							map.put("field", output.getOutputName());

							return map;
						}).collect(Collectors.toList())
				);

				HitPolicy hitPolicy = ((DmnDecisionTableImpl) decision.getDecisionLogic()).getHitPolicyHandler().getHitPolicyEntry().getHitPolicy();

				// Multi-hit policies: the result maps each output name to the list of its values
				// across the matched rules, for example {amount=[10, 20]}.
				if (hitPolicy == HitPolicy.COLLECT || hitPolicy == HitPolicy.RULE_ORDER || hitPolicy == HitPolicy.OUTPUT_ORDER) {

					result.setResult(new HashMap<>());

					((DmnDecisionTableImpl) decision.getDecisionLogic()).getOutputs().forEach(output -> result.getResult().put(
									output.getOutputName(), dmnDecisionResult.collectEntries(output.getOutputName())
					));


				} else {
					// Single-hit policies: when no rule matches, getSingleResult gives null and
					// the result stays null.
					DmnDecisionResultEntries single = dmnDecisionResult.getSingleResult();
					result.setResult(single == null ? null : single.getEntryMap());
				}

			} else {

				DmnDecisionLiteralExpressionImpl decisionLogic = (DmnDecisionLiteralExpressionImpl) decision.getDecisionLogic();

				Map<String, String> map = new HashMap<>();
				map.put("title", decision.getName());
				// Field is the literal expression's variable name, which matches the key in the
				// entry map set below.
				map.put("field", decisionLogic.getVariable().getName());

				result.setFields(Collections.singletonList(map));
				result.setResult(dmnDecisionResult.getSingleResult().getEntryMap());
			}

			return result;

		} finally {
			// Clearing here means the next exec on this thread cannot read a stale table event.
			threadLocal.remove();
		}

	}

	@Override
	public Map<String, Object> debug(String key, Map<String, Object> inputs) {

		ResourceDefinition dmnDefinition = defService.getDmnDefinitionByKey(key);
		Assert.notNull(dmnDefinition, "DMN配置没有找到");

		DmnDecision decision = dmnEngine.parseDecision(key, new ByteArrayInputStream(dmnDefinition.getXml().getBytes()));

		return evaluateDecision(decision, inputs, new HashMap<>());
	}

	/**
	 * Evaluates the decision and records its result and matched rule ids under the decision key.
	 * It then recurses into each required decision with the same variables and map. A decision
	 * reached twice overwrites its earlier entry.
	 */
	private Map<String, Object> evaluateDecision(DmnDecision decision, Map<String, Object> variables, Map<String, Object> result) {
		try {

			// A literal expression has no matched rules, even when a table it requires set an event.
			result.put(decision.getKey(), new DmnDebugResult(dmnEngine.evaluateDecision(decision, variables),
					decision.isDecisionTable() && threadLocal.get() != null ?
							threadLocal.get().getMatchingRules().stream().map(DmnEvaluatedDecisionRule::getId).collect(Collectors.toList()) :
					null
			));

			// The parent reads its event before recursing, because each nested call clears the
			// thread-local in its own finally.
			decision.getRequiredDecisions().forEach(dmnDecision -> evaluateDecision(dmnDecision, variables, result));

			return result;

		} finally {
			threadLocal.remove();
		}
	}

	/**
	 * Set by the engine's listener while evaluateDecision runs on the calling thread, and read
	 * right after that call returns.
	 */
	private ThreadLocal<DmnDecisionTableEvaluationEvent> threadLocal = new ThreadLocal<>();

	/**
	 * Built once per service instance with this listener, so every table evaluation, required
	 * tables included, updates threadLocal.
	 */
	private DmnEngine dmnEngine = DmnEngineConfiguration.createDefaultDmnEngineConfiguration().
			customPostDecisionTableEvaluationListeners(Collections.singletonList(
					dmnDecisionTableEvaluationEvent -> threadLocal.set(dmnDecisionTableEvaluationEvent)))
			.buildEngine();

}
