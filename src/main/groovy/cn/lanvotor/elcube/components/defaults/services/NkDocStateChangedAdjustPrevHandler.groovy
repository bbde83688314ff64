/*
 * Reacts to a document's state change by walking back its predecessor chain and updating the first
 * ancestor of a configured type. The event's params string is first evaluated by the SpEL manager
 * against the current document, then parsed as JSON into Param. When the state and the optional
 * condition match, the ancestor is changed inside one docEngine.doUpdate callback. That callback
 * merges data, may recalculate, and then sets state and name.
 */
package cn.lanvotor.elcube.components.defaults.services

import cn.lanvotor.elcube.annotation.NkNote
import cn.lanvotor.elcube.co.easy.EasySingle
import cn.lanvotor.elcube.co.spel.NkSpELManager
import cn.lanvotor.elcube.docengine.NkDocCycle
import cn.lanvotor.elcube.docengine.NkDocEngine
import cn.lanvotor.elcube.docengine.interceptor.abstracts.NkAbstractDocCycleInterceptor
import cn.lanvotor.elcube.docengine.model.DocHV
import cn.lanvotor.elcube.docengine.model.event.AbstractDocCycleEvent

import com.alibaba.fastjson.JSON

import org.apache.commons.lang.StringUtils
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import org.springframework.util.Assert

/**
 * 当单据状态改变后的处理，用于修改前续单据
 * <p>
 * 参数：<br>
 * [docState]：当文档的状态变更为xxx时<br>
 * [targetDocType]：前续单据的类型<br>
 * [targetDocState]：前续单据修改后要变成的状态<br>
 * [targetDocName]：前续单据修改后要变成的名字<br>
 * [targetDocData]：前续单据数据更新的内容<br>
 * [calcFromCard]：计算前续单据时的起始卡片
 */
@NkNote("修改前续单据的生命周期函数")
@Component("NkDocStateChangedAdjustPrevHandler")
class NkDocStateChangedAdjustPrevHandler extends NkAbstractDocCycleInterceptor {

    @Autowired
    private NkDocEngine docEngine

    @Autowired
    private NkSpELManager spELManager

    @Override
    void apply(DocHV doc, AbstractDocCycleEvent event) {
        // 仅判断状态改变的情况
        if (event.getCycle() != NkDocCycle.stateChanged) {
            return
        }
        // 如果没有任何参数，直接返回
        if (StringUtils.isBlank(event.params)) {
            return
        }

        // SpEL runs before JSON parsing, so expressions in the params can read the changed
        // document, for example to compute condition.
        Param param = JSON.parseObject(spELManager.convert(event.params, doc), Param.class)
        // 必须定义要调整的前续单据的docType
        Assert.hasLength(param.targetDocType, '模型不能为null')

        // 只处理对应状态的情况
        if (param.docState != doc.docState) {
            return
        }
        // A null condition counts as passing; only an explicit false skips the update.
        if (param.condition != null && !param.condition) {
            return
        }

        // 寻找前续单据
        DocHV prev
        // The walk starts from the current document, so it never matches itself even when its own
        // type equals targetDocType. It stops at the first fetched ancestor of that type, or when
        // a fetch yields no document.
        if (doc.preDocId) {
            prev = doc
            do {
                prev = docEngine.detail(prev.preDocId)
            } while (prev && prev.docType != param.targetDocType)
        }
        if (!prev) {
            return
        }

        docEngine.doUpdate(prev.docId, param.optSource, { target ->
            // 单据数据的更新内容
            if (param.targetDocData) {
                param.targetDocData.forEach { k, v ->
                    if (v instanceof Map) {
                        // 如果是MAP的话，直接进行合并
                        EasySingle single = target.fetch(k)
                        // Map values are merged key by key into the card fetched under k, keeping
                        // its other fields; non-map values replace the whole data entry.
                        v.forEach { kk, vv ->
                            single.set(kk as String, vv)
                        }
                    } else {
                        // 其他的话，直接替换
                        target.getData().put(k, v)
                    }
                }
            }
            // 计算前续单据
            if (param.calc || param.calculate) {
                // Either flag triggers this; it runs after the data merge so calculation sees the
                // new values, and before state and name are set.
                docEngine.calculate(target, param.calcFromCard, param.calcOptions)
            }
            // 状态的更新
            if (param.targetDocState) {
                target.setDocState(param.targetDocState)
            }
            // 名称的更新
            if (param.targetDocName) {
                target.setDocName(param.targetDocName)
            }
        })
    }

    /**
     * Field names match the JSON keys in the evaluated params.
     */
    static class Param {
        Boolean condition
        String docState
        String targetDocType
        String targetDocState
        String targetDocName

        Map<String, Object> targetDocData
        Boolean calc
        Boolean calculate
        String calcFromCard
        Object calcOptions

        String optSource
    }

}
