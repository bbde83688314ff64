package cn.lanvotor.elcube.docengine;

import cn.lanvotor.elcube.docengine.model.DocHV;
import cn.lanvotor.elcube.docengine.service.impl.NkDocFinder;

import java.io.Serializable;

/**
 * Creates, calculates, reads and changes documents.
 */
public interface NkDocEngine {

    DocHV detail(String docId);

    DocHV detail(String docType, String businessKey);

    NkDocFinder find(String... docType);

    DocHV create(String docType, String preDocId, String optSource, Function function);

    /**
     * Like create, but nothing is saved when the function answers false; null is returned then.
     */
    DocHV createIfYes(String docType, String preDocId, String optSource, FunctionCancelable function);

    /**
     * Calculates the cards from fromCard on (all cards when null), without saving.
     */
    DocHV calculate(DocHV doc, String fromCard, Object options);

    DocHV doUpdate(String docId, String optSource, Function function);

    DocHV doUpdate(String docType, String businessKey, String optSource, Function function);

    /**
     * Inside a change of the same document in this thread, applies the function to it; otherwise
     * works as doUpdate.
     */
    DocHV doUpdateAgain(String docId, String optSource, Function function);

    /**
     * The document under a new id, as a copy not yet saved.
     */
    DocHV random(DocHV doc);

    void onBpmKilled(String docId, String processKey, String optSource);

    /**
     * Sends the document to the other nodes of the cloud.
     */
    void reDataSync(DocHV doc);

    @FunctionalInterface
    interface Function {
        void apply(DocHV doc);
    }

    @FunctionalInterface
    interface FunctionCancelable {
        boolean apply(DocHV doc);
    }

    /**
     * How a document coming from a view is saved.
     */
    class UpdateConfig implements Serializable {
    }
}
