package cn.lanvotor.elcube.docengine.service;

import cn.lanvotor.elcube.basic.PageList;
import cn.lanvotor.elcube.docengine.NkDocEngine;
import cn.lanvotor.elcube.docengine.gen.DocH;
import cn.lanvotor.elcube.docengine.model.DocHV;
import cn.lanvotor.elcube.docengine.model.DocState;

/**
 * The engine's calls for views and other nodes: documents travel whole, as JSON.
 */
public interface NkDocEngineFrontService extends NkDocEngine {

    PageList<DocH> list(String docType, int offset, int rows, String orderBy);

    /**
     * A new document of the type, created but not saved.
     */
    DocHV createForView(String docType, String preDocId);

    DocHV copyForView(String copyFromId);

    DocHV calculateForView(DocHV doc, String fromCard, Object options);

    /**
     * Calls a method of the card fromCard.
     */
    Object call(DocHV doc, String fromCard, String method, Object options);

    DocState state(String docId);

    /**
     * Saves a copy received from another node, keeping that node's identification.
     */
    DocHV execSyncUpdate(DocHV doc, String optSource, String forceIdentification);

    /**
     * Saves a document as a view sends it, new or changed; cards it leaves out keep their data.
     */
    DocHV doUpdateView(DocHV doc, String optSource, NkDocEngine.UpdateConfig config);

    /**
     * The document; for editing it carries its type's definition.
     */
    DocHV detailView(String docId, boolean edit);
}
