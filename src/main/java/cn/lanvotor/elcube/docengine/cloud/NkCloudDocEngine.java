/*
 * Routes document-engine calls across cloud nodes. Reads and view operations go to whichever
 * engine switchTarget returns for the given document id or type, and document types are passed on
 * after clearSymbol. Calculations, updates, creation and finding are first checked with
 * throwErrorIfRemote and then run on local(). NkCloudSyncEvent messages from other nodes are
 * applied to the local engine through execSyncUpdate, wrapped in NkCloudDocEngineSyncHelper.run so
 * that code on the same thread can tell a sync update from a normal one.
 */
package cn.lanvotor.elcube.docengine.cloud;

import cn.lanvotor.elcube.basic.PageList;
import cn.lanvotor.elcube.cloud.NkAbstractCloudService;
import cn.lanvotor.elcube.cloud.NkCloudSyncEvent;
import cn.lanvotor.elcube.docengine.NkDocEngine;
import cn.lanvotor.elcube.docengine.NkDocEngineThreadLocal;
import cn.lanvotor.elcube.docengine.gen.DocH;
import cn.lanvotor.elcube.docengine.model.DocHV;
import cn.lanvotor.elcube.docengine.model.DocState;
import cn.lanvotor.elcube.docengine.service.NkDocEngineFrontService;
import cn.lanvotor.elcube.docengine.service.impl.NkDocFinder;
import cn.lanvotor.elcube.exception.NkOperateNotAllowedException;
import cn.lanvotor.elcube.security.NkSecurityRunner;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;

public class NkCloudDocEngine extends NkAbstractCloudService<NkDocEngineFrontService> implements NkDocEngineFrontService, ApplicationListener<NkCloudSyncEvent> {

    /**
     * Used in onApplicationEvent to run every sync update as the user "admin".
     */
    @Autowired
    private NkSecurityRunner securityRunner;

    /**
     * Optional injection: stays null when no NkCloudDocEngineLock bean exists, so any use has to
     * handle null.
     */
    @Autowired(required = false)
    protected NkCloudDocEngineLock docEngineLock;

    @Override
    public PageList<DocH> list(String docType, int offset, int rows, String orderBy) {
        // The type picks the target, and the target receives the type after clearSymbol; offset,
        // rows and orderBy pass through unchanged.
        return switchTarget(docType).list(clearSymbol(docType), offset, rows, orderBy);
    }

    @Override
    public DocHV createForView(String docType, String preDocId) {
        return switchTarget(docType).createForView(clearSymbol(docType), preDocId);
    }

    @Override
    public DocHV copyForView(String copyFromId) {
        // Routed by the source document id, which is passed on unchanged.
        return switchTarget(copyFromId).copyForView(copyFromId);
    }

    @Override
    public DocHV calculateForView(DocHV doc, String fromCard, Object options) {
        return switchTarget(doc.getDocId()).calculateForView(doc, fromCard, options);
    }

    @Override
    public Object call(DocHV doc, String fromCard, String method, Object options) {
        return switchTarget(doc.getDocId()).call(doc, fromCard, method, options);
    }

    @Override
    public DocState state(String docId) {
        return switchTarget(docId).state(docId);
    }

    @Override
    public DocHV execSyncUpdate(DocHV doc, String optSource, String forceIdentification) {
        // Always throws, so a sync update can't be requested through this routing engine;
        // onApplicationEvent calls execSyncUpdate on local() directly instead.
        throw new RuntimeException("不允许的操作");
    }

    @Override
    public DocHV doUpdateView(DocHV doc, String optSource, NkDocEngine.UpdateConfig config) {
        return switchTarget(doc.getDocId()).doUpdateView(doc, optSource, config);
    }

    @Override
    public DocHV detailView(String docId, boolean edit) {
        return switchTarget(docId).detailView(docId, edit);
    }

    @Override
    public DocHV detail(String docId) {
        NkDocEngine local = local();
        NkDocEngine target = switchTarget(docId);
        // Reference comparison: when switchTarget resolves to the local engine itself, the
        // document is read directly and NkDocEngineThreadLocal is not involved.
        if (local == target) {
            return local.detail(docId);
        } else {
            // remote documents are cached per thread
            return NkDocEngineThreadLocal.localDoc(docId, target::detail);
        }
    }

    @Override
    public DocHV detail(String docType, String businessKey){
        return switchTarget(docType).detail(clearSymbol(docType), businessKey);
    }

    @Override
    public void onBpmKilled(String docId, String processKey, String optSource) {
        // The document is checked with throwErrorIfRemote and then handled only by local().
        throwErrorIfRemote(docId);
        local().onBpmKilled(docId, processKey, optSource);
    }

    @Override
    public void reDataSync(DocHV doc) {
        throwErrorIfRemote(doc.getDocId());
        local().reDataSync(doc);
    }

    @Override
    public NkDocFinder find(String... docType) {
        // Each requested type is checked; with no types given, nothing is checked and local().find
        // receives an empty array.
        for (String t : docType) {
            throwErrorIfRemote(t);
        }
        return local().find(docType);
    }

    @Override
    public DocHV create(String docType, String preDocId, String optSource, NkDocEngine.Function function) {
        // Only preDocId is checked here; docType goes to local() without a check.
        throwErrorIfRemote(preDocId);
        return local().create(docType, preDocId, optSource, function);
    }

    @Override
    public DocHV createIfYes(String docType, String preDocId, String optSource, NkDocEngine.FunctionCancelable function) {
        throwErrorIfRemote(preDocId);
        return local().createIfYes(docType, preDocId, optSource, function);
    }

    @Override
    public DocHV calculate(DocHV doc, String fromCard, Object options) {
        throwErrorIfRemote(doc.getDocId());
        return local().calculate(doc, fromCard, options);
    }

    @Override
    public DocHV doUpdate(String docId, String optSource, NkDocEngine.Function function) {
        throwErrorIfRemote(docId);
        return local().doUpdate(docId, optSource, function);
    }

    @Override
    public DocHV doUpdate(String docType, String businessKey, String optSource, NkDocEngine.Function function) {
        // This overload is checked by docType, unlike the id-based overload above.
        throwErrorIfRemote(docType);
        return local().doUpdate(docType, businessKey, optSource, function);
    }

    @Override
    public DocHV doUpdateAgain(String docId, String optSource, NkDocEngine.Function function) {
        throwErrorIfRemote(docId);
        return local().doUpdateAgain(docId, optSource, function);
    }

    @Override
    public DocHV random(DocHV doc) {
        throwErrorIfRemote(doc.getDocId());
        return local().random(doc);
    }

    @Override
    protected Class<NkDocEngineFrontService> targetType() {
        return NkDocEngineFrontService.class;
    }

    @Override
    public void onApplicationEvent(NkCloudSyncEvent event) {
        // ignore events produced by this node
        if (!StringUtils.equals(event.getProducerId(), cloudProperties.getId())) {
            // Type "doc" carries the whole document as a JSONObject; type "docId" carries only an
            // id, and the document is then read from the producing node; any other type throws
            // NkOperateNotAllowedException.
            switch (event.getType()) {
                case "doc":
                    DocHV doc = ((JSONObject) event.getObject()).toJavaObject(DocHV.class);
                    // Inside run, NkCloudDocEngineSyncHelper.isSyncUpdate() is true for the
                    // update; the document's own identification is passed as forceIdentification,
                    // with "云同步" as the source.
                    NkCloudDocEngineSyncHelper.run(() -> securityRunner.returnAsUser("admin",
                            () -> local().execSyncUpdate(doc, "云同步", doc.getIdentification())));
                    break;
                case "docId":
                    // The remote read happens before NkCloudDocEngineSyncHelper.run, so only the
                    // local update runs with the sync flag set.
                    DocHV remoteDoc = remote(event.getProducerId()).detail((String) event.getObject());
                    NkCloudDocEngineSyncHelper.run(() -> securityRunner.returnAsUser("admin",
                            () -> local().execSyncUpdate(remoteDoc, "云同步", remoteDoc.getIdentification())));
                    break;
                default:
                    throw new NkOperateNotAllowedException("未知的同步事件类型:" + event.getType());
            }
        }
    }
}
