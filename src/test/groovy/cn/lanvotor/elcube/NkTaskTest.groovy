/*
 * Spring Boot tests of the Camunda integration: a BPMN process and DMN decisions are deployed from
 * the inline XML strings and run through the process engine and NkDmnService. The process test
 * starts a sequential multi-instance approval for a new APPLY document and completes one vote per
 * approver. It then checks the countersignature count, the recorded last assignee and the document
 * state set by the service task, and preprocesses a form field against the waiting archive task.
 * The decision test deploys the rate table under two hit policies and checks matched rules,
 * outputs, field labels and the dependent fee decision.
 */
package cn.lanvotor.elcube

import cn.lanvotor.elcube.components.NkTestFormFieldType
import cn.lanvotor.elcube.docengine.NkDocEngine
import cn.lanvotor.elcube.docengine.service.NkDocEngineFrontService
import cn.lanvotor.elcube.task.NkDmnService
import cn.lanvotor.elcube.task.model.BpmFormField
import org.camunda.bpm.engine.ProcessEngine
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest

import static org.junit.jupiter.api.Assertions.*

@SpringBootTest
class NkTaskTest {

    // The approve task runs once per entry of approvers, in order, with approver as the assignee.
    // Each completion fires two listeners, one recording the pass vote and one storing the
    // assignee under lastApprover. After the loop, the paid service task sets state '2' and the
    // process waits at archive.
    static final String BPMN = '''<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:camunda="http://camunda.org/schema/1.0/bpmn"
             targetNamespace="http://elcube.test">
  <process id="nkTestApprove" isExecutable="true" camunda:historyTimeToLive="P30D">
    <startEvent id="start"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="approve"/>
    <userTask id="approve" name="Approve" camunda:assignee="${approver}">
      <extensionElements>
        <camunda:taskListener event="complete" delegateExpression="${NkCountersignatureTaskListener}">
          <camunda:field name="pass" expression="${pass}"/>
        </camunda:taskListener>
        <camunda:taskListener event="complete" delegateExpression="${NkCompleteAssigneeExeListener}">
          <camunda:field name="assigneeKey" stringValue="lastApprover"/>
        </camunda:taskListener>
      </extensionElements>
      <multiInstanceLoopCharacteristics isSequential="true" camunda:collection="${approvers}" camunda:elementVariable="approver"/>
    </userTask>
    <sequenceFlow id="f2" sourceRef="approve" targetRef="paid"/>
    <serviceTask id="paid" name="Paid" camunda:delegateExpression="${NkDocStateUpdateJavaDelegate}">
      <extensionElements><camunda:field name="state" stringValue="2"/></extensionElements>
    </serviceTask>
    <sequenceFlow id="f3" sourceRef="paid" targetRef="archive"/>
    <userTask id="archive"/>
    <sequenceFlow id="f4" sourceRef="archive" targetRef="end"/>
    <endEvent id="end"/>
  </process>
</definitions>'''

    // String.format fills in the %s hit policy, and nkTestFee requires nkTestRate and multiplies
    // its Rate output by amount.
    static final String DMN = '''<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="https://www.omg.org/spec/DMN/20191111/MODEL/" xmlns:camunda="http://camunda.org/schema/1.0/dmn" id="nkTestDefs" name="test" namespace="http://elcube.test">
  <decision id="nkTestRate" name="Rate" camunda:historyTimeToLive="30">
    <decisionTable id="table" hitPolicy="%s">
      <input id="in"><inputExpression id="ie" typeRef="double"><text>amount</text></inputExpression></input>
      <output id="out" label="利率" name="Rate" typeRef="double"/>
      <rule id="small"><inputEntry id="e1"><text>&lt; 100</text></inputEntry><outputEntry id="o1"><text>0</text></outputEntry></rule>
      <rule id="large"><inputEntry id="e2"><text>&gt;= 100</text></inputEntry><outputEntry id="o2"><text>0.1</text></outputEntry></rule>
      <rule id="any"><inputEntry id="e3"><text>-</text></inputEntry><outputEntry id="o3"><text>1</text></outputEntry></rule>
    </decisionTable>
  </decision>
  <decision id="nkTestFee" name="Fee" camunda:historyTimeToLive="30">
    <variable id="feeVar" name="fee" typeRef="double"/>
    <informationRequirement id="req"><requiredDecision href="#nkTestRate"/></informationRequirement>
    <literalExpression id="fe"><text>Rate * amount</text></literalExpression>
  </decision>
</definitions>'''

    @Autowired
    ProcessEngine engine
    @Autowired
    NkDocEngineFrontService docEngine
    @Autowired
    NkDmnService dmnService
    @Autowired
    NkTestFormFieldType formFieldType

    @Test
    void countersignedProcessRecordsVotesAndAssigneeThenMarksTheDocPaid() {
        // The document id is passed as the business key, and the state assertion below expects the
        // paid step to have updated that document.
        engine.repositoryService.createDeployment().addString('nkTestApprove.bpmn', BPMN).deploy()
        def doc = docEngine.create('APPLY', null, 'test', { it.data.header = [amount: 1] } as NkDocEngine.Function)
        def pi = engine.runtimeService.startProcessInstanceByKey('nkTestApprove', doc.docId, [approvers: ['alice', 'bob']])

        // alice votes pass and bob votes fail, in the order of approvers, and each round expects
        // the single open task to belong to the next approver.
        [alice: true, bob: false].each { who, pass ->
            def task = engine.taskService.createTaskQuery().processInstanceId(pi.id).singleResult()
            assertEquals(who, task.assignee)
            engine.taskService.complete(task.id, [pass: pass])
        }
        def vars = engine.runtimeService.getVariables(pi.id)
        // Only alice's vote passed, so the pass count is 1, and lastApprover holds bob because he
        // completed last.
        assertEquals(1, vars['NK$COUNTERSIGNATURE_PASS_COUNT'])
        assertEquals('bob', vars.lastApprover)
        assertEquals('2', docEngine.detail(doc.docId).docState)

        def archive = engine.taskService.createTaskQuery().processInstanceId(pi.id).singleResult()
        // label holds a quoted expression reading the lastApprover variable, while plain has no
        // expression and must come back unchanged.
        def field = new BpmFormField(id: 'who', properties: [label: '"#{[\'lastApprover\']}"', plain: 'x'])
        formFieldType.preprocess(field, archive)
        // Preprocessing against the archive task resolved label to bob from the process variables.
        assertEquals([label: 'bob', plain: 'x'], field.properties)
        // The component bean must be the very instance the engine has registered as a form type
        // under its bean name.
        assertSame(formFieldType, (engine.processEngineConfiguration as ProcessEngineConfigurationImpl).formTypes.getFormType('NkTestFormFieldType'))
    }

    @Test
    void decisionTableGivesMatchedRulesAndOutputsAndMissingKeyFails() {
        // Under FIRST only the first matching rule counts: 150 fails < 100 but matches >= 100, so
        // 'large' gives Rate 0.1 even though 'any' also matches.
        engine.repositoryService.createDeployment().addString('nkTestRate.dmn', String.format(DMN, 'FIRST')).deploy()
        def first = dmnService.exec('nkTestRate', [amount: 150d])
        assertEquals(['large'], first.matchedRules)
        assertEquals([Rate: 0.1d], first.result)
        assertEquals([[title: '利率', field: 'Rate']], first.fields)
        // Fee evaluates Rate * amount, which is 0.1 * 150 = 15.
        assertEquals([fee: 15d], dmnService.exec('nkTestFee', [amount: 150d]).result)

        // Redeploying the same resource name with COLLECT creates a newer version, and the
        // assertions below expect exec to use it.
        engine.repositoryService.createDeployment().addString('nkTestRate.dmn', String.format(DMN, 'COLLECT')).deploy()
        def all = dmnService.exec('nkTestRate', [amount: 50d])
        // With amount 50, both 'small' (< 100) and 'any' match, giving Rate values 0 and 1 in rule
        // order.
        assertEquals(['small', 'any'], all.matchedRules)
        assertEquals([Rate: [0d, 1d]], all.result)

        // An undeployed decision key must raise IllegalArgumentException carrying the expected
        // message.
        def e = assertThrows(IllegalArgumentException) { dmnService.exec('nkTestNone', [:]) }
        assertEquals('DMN配置没有找到', e.message)
    }
}
