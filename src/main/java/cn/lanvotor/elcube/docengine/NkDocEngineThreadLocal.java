package cn.lanvotor.elcube.docengine;

import cn.lanvotor.elcube.docengine.model.DocHV;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The documents the current thread works on: the one being changed, those saved, and remote ones
 * already read. All are forgotten when the outermost change ends, or on clear().
 */
public class NkDocEngineThreadLocal {

    private static final ThreadLocal<Deque<DocHV>> curr = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Map<String, DocHV>> updated = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<Map<String, DocHV>> local = ThreadLocal.withInitial(HashMap::new);

    private NkDocEngineThreadLocal() {
    }

    /**
     * The document being created or changed in this thread, or null.
     */
    public static DocHV getCurr() {
        return curr.get().peek();
    }

    public static void enter(DocHV doc) {
        curr.get().push(doc);
    }

    public static void exit() {
        curr.get().pop();
        if (curr.get().isEmpty()) {
            clear();
        }
    }

    public static void updated(DocHV doc) {
        updated.get().put(doc.getDocId(), doc);
    }

    public static boolean existUpdated(String docId) {
        return updated.get().containsKey(docId);
    }

    public static DocHV getUpdated(String docId) {
        return updated.get().get(docId);
    }

    /**
     * The document read once by the loader and kept for the rest of this thread's work.
     */
    public static DocHV localDoc(String docId, Function<String, DocHV> loader) {
        return local.get().computeIfAbsent(docId, loader);
    }

    public static void clear() {
        curr.remove();
        updated.remove();
        local.remove();
    }
}
