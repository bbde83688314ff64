/*
 * Routes document-search calls across cloud nodes. Index setup (init, createDefaultRecord,
 * dropAndInit) always runs on local(). Queries and exports pick their target with switchTarget
 * from the index name and pass the name on after clearSymbol. exists and download are routed by
 * the raw id, which is passed on unchanged. targetType returns the NkDocSearchService interface.
 */
package cn.lanvotor.elcube.docengine.cloud;

import cn.lanvotor.elcube.cloud.NkAbstractCloudService;
import cn.lanvotor.elcube.data.elasticearch.ESPageList;
import cn.lanvotor.elcube.docengine.NkDocSearchService;
import cn.lanvotor.elcube.docengine.model.SearchParams;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class NkCloudDocSearchService extends NkAbstractCloudService<NkDocSearchService> implements NkDocSearchService {

    @Override
    public void init() throws IOException {
        // Setup and reset act only on this node's search service, never on a remote one.
        local().init();
    }

    @Override
    public void createDefaultRecord() {
        local().createDefaultRecord();
    }

    @Override
    public void dropAndInit() throws IOException {
        local().dropAndInit();
    }

    @Override
    public boolean exists(String docId) throws IOException {
        // The id picks the target and is passed on as is, unlike index names, which go through
        // clearSymbol.
        return switchTarget(docId).exists(docId);
    }

    @Override
    public ESPageList<JSONObject> queryList(String indexName, String preQueryFilter, SearchParams params) {
        // The filter and params reach the chosen target unchanged; only the index name goes
        // through clearSymbol.
        return switchTarget(indexName).queryList(clearSymbol(indexName), preQueryFilter, params);
    }

    @Override
    public ESPageList<JSONObject> querySuggest(String indexName, String preQueryFilter, SearchParams params) {
        return switchTarget(indexName).querySuggest(clearSymbol(indexName), preQueryFilter, params);
    }

    @Override
    public byte[] download(String id) {
        return switchTarget(id).download(id);
    }

    @Override
    public String queryExport(String indexName, SearchParams params) {
        return switchTarget(indexName).queryExport(clearSymbol(indexName), params);
    }

    @Override
    public ESPageList<JSONObject> queryList(String indexName, String preQueryFilter, SearchParams params, boolean filterByDocPerm) {
        // This overload also passes filterByDocPerm through to the chosen target.
        return switchTarget(indexName).queryList(clearSymbol(indexName), preQueryFilter, params, filterByDocPerm);
    }

    @Override
    protected Class<NkDocSearchService> targetType() {
        return NkDocSearchService.class;
    }
}
