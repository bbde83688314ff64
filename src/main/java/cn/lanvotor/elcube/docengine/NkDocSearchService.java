package cn.lanvotor.elcube.docengine;

import cn.lanvotor.elcube.data.elasticearch.ESPageList;
import cn.lanvotor.elcube.docengine.model.SearchParams;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * Searches the documents. An index name is a doc type, or "document" for all types.
 */
public interface NkDocSearchService {

    /**
     * Creates the search index if it is missing.
     */
    void init() throws IOException;

    /**
     * Indexes every stored document.
     */
    void createDefaultRecord();

    void dropAndInit() throws IOException;

    boolean exists(String docId) throws IOException;

    ESPageList<JSONObject> queryList(String indexName, String preQueryFilter, SearchParams params);

    /**
     * Hits whose name starts with the keyword.
     */
    ESPageList<JSONObject> querySuggest(String indexName, String preQueryFilter, SearchParams params);

    /**
     * The indexed document as JSON bytes, or null.
     */
    byte[] download(String id);

    /**
     * All hits as CSV text.
     */
    String queryExport(String indexName, SearchParams params);

    ESPageList<JSONObject> queryList(String indexName, String preQueryFilter, SearchParams params, boolean filterByDocPerm);
}
