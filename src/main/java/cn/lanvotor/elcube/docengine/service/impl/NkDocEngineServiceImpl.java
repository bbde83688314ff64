/*
 * Creates, reads, calculates and saves documents, with the card beans deciding each card's data at
 * every step. Every operation first gives the document a private copy of its type's definition,
 * then walks the cards in definition order through eachCard. One lookup by bean name runs the
 * type's flow, state and cycle interceptors. save is the single write path: create, update, sync
 * and view saves all end there, under the cloud lock when one applies. The thread-local stack lets
 * a nested update of the document in hand change it in place instead of saving it twice.
 */
package cn.lanvotor.elcube.docengine.service.impl;

import cn.lanvotor.elcube.basic.PageList;
import cn.lanvotor.elcube.cloud.NkCloudProperties;
import cn.lanvotor.elcube.cloud.NkCloudSyncPayload;
import cn.lanvotor.elcube.co.mq.NkMQManager;
import cn.lanvotor.elcube.docengine.NkAbstractCard;
import cn.lanvotor.elcube.docengine.NkDocCycle;
import cn.lanvotor.elcube.docengine.NkDocEngine;
import cn.lanvotor.elcube.docengine.NkDocEngineThreadLocal;
import cn.lanvotor.elcube.docengine.cloud.NkCloudDocEngineLock;
import cn.lanvotor.elcube.docengine.cloud.NkCloudDocEngineSyncHelper;
import cn.lanvotor.elcube.docengine.gen.DocH;
import cn.lanvotor.elcube.docengine.gen.DocHExample;
import cn.lanvotor.elcube.docengine.gen.DocHMapper;
import cn.lanvotor.elcube.docengine.gen.DocI;
import cn.lanvotor.elcube.docengine.gen.DocIExample;
import cn.lanvotor.elcube.docengine.gen.DocIMapper;
import cn.lanvotor.elcube.docengine.interceptor.abstracts.NkAbstractDocCycleInterceptor;
import cn.lanvotor.elcube.docengine.interceptor.abstracts.NkAbstractDocFlowInterceptor;
import cn.lanvotor.elcube.docengine.interceptor.abstracts.NkAbstractDocStateInterceptor;
import cn.lanvotor.elcube.docengine.model.DocDefHV;
import cn.lanvotor.elcube.docengine.model.DocDefIV;
import cn.lanvotor.elcube.docengine.model.DocHV;
import cn.lanvotor.elcube.docengine.model.DocState;
import cn.lanvotor.elcube.docengine.model.event.AbstractDocCycleEvent;
import cn.lanvotor.elcube.docengine.service.NkDocEngineFrontService;
import cn.lanvotor.elcube.exception.NkDefineException;
import cn.lanvotor.elcube.exception.NkOperateNotAllowedException;
import cn.lanvotor.elcube.utils.DateTimeUtilz;
import com.alibaba.fastjson.JSON;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StreamUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * The engine of this node: documents are kept in NK_DOC_H (headers) and NK_DOC_I (card data as
 * JSON); document types are read from the definition files that nk.doc.defs names.
 */
@Service("NkDocEngineFrontService")
public class NkDocEngineServiceImpl implements NkDocEngineFrontService, InitializingBean {

    /**
     * Resource pattern for the definition files; by default every .json under docdefs on any
     * classpath entry.
     */
    @Value("${nk.doc.defs:classpath*:docdefs/*.json}")
    private String defsLocation;

    @Autowired
    private DocHMapper docHMapper;
    @Autowired
    private DocIMapper docIMapper;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private NkCloudProperties cloudProperties;
    /**
     * These beans are looked up when used, so the engine starts without a cloud lock, message
     * queue or search service.
     */
    @Autowired
    private ObjectProvider<NkCloudDocEngineLock> docEngineLock;
    @Autowired
    private ObjectProvider<NkMQManager> mqManager;
    @Autowired
    private ObjectProvider<NkDocSearchServiceImpl> searchService;

    /**
     * Definitions by doc type, filled once at startup; documents never hold these objects, only
     * the copies made by prepare.
     */
    private final Map<String, DocDefHV> defs = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws IOException {
        // A later file with the same doc type replaces an earlier one, so the resolver's file
        // order decides which wins.
        for (Resource resource : new PathMatchingResourcePatternResolver().getResources(defsLocation)) {
            DocDefHV def = JSON.parseObject(StreamUtils.copyToString(resource.getInputStream(), StandardCharsets.UTF_8), DocDefHV.class);
            defs.put(def.getDocType(), def);
        }
    }

    @Override
    public PageList<DocH> list(String docType, int offset, int rows, String orderBy) {
        DocHExample example = new DocHExample();
        example.createCriteria().andDocTypeIn(List.of(docType));
        // the order is spliced into SQL, so only a column name with a direction is taken
        example.setOrderByClause(orderBy != null && orderBy.matches("[A-Za-z_]+( (?i:asc|desc))?") ? orderBy : "UPDATED_TIME desc");
        // The count uses the same criteria without the page bounds, so it gives the total for the
        // type; e.g. offset 20, rows 10 shows items 21 to 30 of that total.
        return new PageList<>(docHMapper.selectByExample(example, new RowBounds(offset, rows)), offset, rows,
                docHMapper.countByExample(example));
    }

    @Override
    public DocHV createForView(String docType, String preDocId) {
        DocHV doc = new DocHV();
        DocDefHV def = prepare(doc, docType);
        // The predecessor is read whole so flow interceptors and cards can use its type and data;
        // a missing one comes back as null.
        DocHV preDoc = preDocId == null ? null : detail(preDocId);
        doc.setDocId(newId());
        doc.setDocName(def.getDocName());
        // A new document starts in the first listed state, or in none when the type lists no
        // states.
        doc.setDocState(def.getStates().isEmpty() ? null : def.getStates().get(0).getDocState());
        doc.setPreDocId(preDocId);
        // Any flow interceptor refusing stops creation with an exception; under the default rule,
        // nonblank params with no predecessor always refuse.
        interceptors(def, NkAbstractDocFlowInterceptor.class, (flow, params) -> {
            if (!flow.apply(doc, preDoc, params)) {
                throw new NkOperateNotAllowedException("不允许从[" + preDocId + "]创建[" + docType + "]");
            }
        });
        // Each card starts from its empty data and may fill it from the predecessor; the result
        // becomes the card's data.
        eachCard(doc, (card, defIV) -> card.afterCreate(doc, preDoc, card.toData(null), defIV, def(card, defIV)));
        cycle(doc, NkDocCycle.created);
        return doc;
    }

    @Override
    public DocHV copyForView(String copyFromId) {
        // The copy keeps the source's data and definition under a new id, with identification and
        // times cleared so save treats it as new.
        DocHV doc = random(detail(copyFromId));
        doc.setPreDocId(null);
        doc.setDocState(doc.getDef().getStates().isEmpty() ? null : doc.getDef().getStates().get(0).getDocState());
        return doc;
    }

    @Override
    public DocHV calculateForView(DocHV doc, String fromCard, Object options) {
        return calculate(doc, fromCard, options);
    }

    @Override
    public Object call(DocHV doc, String fromCard, String method, Object options) {
        // A document without a definition gets one here before its cards are looked up.
        prepare(doc, doc.getDocType());
        DocDefIV defIV = doc.getDef().getCards().stream().filter(c -> c.getCardKey().equals(fromCard)).findFirst()
                .orElseThrow(() -> new NkDefineException("卡片[" + fromCard + "]没有定义"));
        NkAbstractCard<Object, Object> card = card(defIV);
        // The card gets its current data converted to its own type, plus the method name, and its
        // result is returned as is; nothing is saved.
        return card.call(doc, card.toData(doc.getData().get(fromCard)), defIV, def(card, defIV), method, options);
    }

    @Override
    public DocState state(String docId) {
        DocHV doc = detail(docId);
        if (doc == null) {
            return null;
        }
        // A state the type does not list still comes back, with a null description.
        return doc.getDef().getStates().stream().filter(s -> StringUtils.equals(s.getDocState(), doc.getDocState()))
                .findFirst().orElse(new DocState(doc.getDocState(), null));
    }

    @Override
    @Transactional
    public DocHV execSyncUpdate(DocHV doc, String optSource, String forceIdentification) {
        // The stored copy, if any, decides insert or update and the state check;
        // forceIdentification replaces the identification save would otherwise make.
        return save(doc, detail(doc.getDocId()), optSource, forceIdentification);
    }

    @Override
    @Transactional
    public DocHV doUpdateView(DocHV doc, String optSource, UpdateConfig config) {
        DocHV original = detail(doc.getDocId());
        if (original != null) {
            // Cards the view left out keep their stored data; cards it sent replace it.
            original.getData().forEach(doc.getData()::putIfAbsent);
            // For name, predecessor and business key a non-null value sent wins over the stored
            // one; the state and other header fields are taken as sent.
            doc.setDocName(ObjectUtils.firstNonNull(doc.getDocName(), original.getDocName()));
            doc.setPreDocId(ObjectUtils.firstNonNull(doc.getPreDocId(), original.getPreDocId()));
            doc.setBusinessKey(ObjectUtils.firstNonNull(doc.getBusinessKey(), original.getBusinessKey()));
        }
        return save(doc, original, optSource, null);
    }

    @Override
    public DocHV detailView(String docId, boolean edit) {
        DocHV doc = detail(docId);
        if (doc != null && !edit) {
            // Read-only callers get the document without its type's definition.
            doc.setDef(null);
        }
        return doc;
    }

    @Override
    public DocHV detail(String docId) {
        DocH h = docId == null ? null : docHMapper.selectByPrimaryKey(docId);
        if (h == null) {
            return null;
        }
        DocHV doc = new DocHV();
        // Header fields are copied into the document by matching property names.
        BeanUtils.copyProperties(h, doc);
        prepare(doc, doc.getDocType());
        DocIExample example = new DocIExample();
        example.createCriteria().andDocIdEqualTo(docId);
        Map<String, String> stored = docIMapper.selectByExampleWithBLOBs(example).stream()
                .collect(Collectors.toMap(DocI::getCardKey, i -> StringUtils.defaultString(i.getCardContent(), "null")));
        eachCard(doc, (card, defIV) -> {
            Object d = def(card, defIV);
            // A card may supply its data itself; only when it returns null and keeps its data in
            // NK_DOC_I is the stored JSON used.
            Object data = card.beforeGetData(doc, defIV, d);
            if (data == null && !card.independentStore()) {
                data = card.toData(JSON.parse(stored.getOrDefault(defIV.getCardKey(), "null")));
            }
            // A card with no data at all gets its empty data, so afterGetData never receives null
            // from here.
            return card.afterGetData(doc, data == null ? card.toData(null) : data, defIV, d);
        });
        return doc;
    }

    @Override
    public DocHV detail(String docType, String businessKey) {
        DocHExample example = new DocHExample();
        example.createCriteria().andDocTypeIn(List.of(docType)).andBusinessKeyEqualTo(businessKey);
        List<DocH> found = docHMapper.selectByExample(example);
        // When several documents share the key, the first row returned is used.
        return found.isEmpty() ? null : detail(found.get(0).getDocId());
    }

    @Override
    @Transactional
    public void onBpmKilled(String docId, String processKey, String optSource) {
        // Goes through a full update so the bpmKilled cycle runs with the document entered on the
        // thread and the result is saved; e.g. source task and process p1 are recorded as task:p1.
        doUpdate(docId, optSource + ":" + processKey, doc -> cycle(doc, NkDocCycle.bpmKilled));
    }

    @Override
    public void reDataSync(DocHV doc) {
        NkCloudSyncPayload payload = new NkCloudSyncPayload();
        payload.setProducerId(cloudProperties.getId());
        payload.setType("doc");
        payload.setPayload(doc);
        NkMQManager mq = mqManager.getObject();
        // Each node listed in the cloud properties except this one gets the payload on its own
        // routing key, elcube.cloud. followed by the node id.
        cloudProperties.getNodes().keySet().stream().filter(node -> !node.equals(cloudProperties.getId()))
                .forEach(node -> mq.publish("elcube.cloud.sync", "elcube.cloud." + node, JSON.toJSONString(payload)));
    }

    @Override
    public NkDocFinder find(String... docType) {
        return new NkDocFinder(docHMapper, this, docType);
    }

    @Override
    @Transactional
    public DocHV create(String docType, String preDocId, String optSource, Function function) {
        // Same as createIfYes with a function that always agrees, so the document is always saved.
        return createIfYes(docType, preDocId, optSource, doc -> {
            function.apply(doc);
            return true;
        });
    }

    @Override
    @Transactional
    public DocHV createIfYes(String docType, String preDocId, String optSource, FunctionCancelable function) {
        DocHV doc = createForView(docType, preDocId);
        // Entering before the function runs lets doUpdateAgain on this document, from code the
        // function calls, change it in place; exit in finally clears the thread's state when this
        // is the outermost change.
        NkDocEngineThreadLocal.enter(doc);
        try {
            // When the function answers no, nothing is written and null is returned.
            return function.apply(doc) ? save(doc, null, optSource, null) : null;
        } finally {
            NkDocEngineThreadLocal.exit();
        }
    }

    @Override
    public DocHV calculate(DocHV doc, String fromCard, Object options) {
        prepare(doc, doc.getDocType());
        // Cards before fromCard keep their data, and each card from fromCard on is calculated.
        // E.g. for cards a, b, c with fromCard b, a is kept, b is calculated as the origin and c
        // as a follower. With fromCard null all three are calculated, none as the origin; an
        // unknown fromCard calculates none.
        boolean[] started = {fromCard == null};
        eachCard(doc, (card, defIV) -> {
            Object data = card.toData(doc.getData().get(defIV.getCardKey()));
            started[0] = started[0] || defIV.getCardKey().equals(fromCard);
            return started[0] ? card.calculate(doc, data, defIV, def(card, defIV), defIV.getCardKey().equals(fromCard), options) : data;
        });
        cycle(doc, NkDocCycle.calculated);
        return doc;
    }

    @Override
    @Transactional
    public DocHV doUpdate(String docId, String optSource, Function function) {
        DocHV doc = detail(docId);
        if (doc == null) {
            throw new NkOperateNotAllowedException("单据[" + docId + "]不存在");
        }
        NkDocEngineThreadLocal.enter(doc);
        try {
            function.apply(doc);
            // The original is read again from the store after the function changed doc in place,
            // so save compares against the stored state, not the changed copy.
            return save(doc, detail(docId), optSource, null);
        } finally {
            NkDocEngineThreadLocal.exit();
        }
    }

    @Override
    @Transactional
    public DocHV doUpdate(String docType, String businessKey, String optSource, Function function) {
        DocHV doc = detail(docType, businessKey);
        if (doc == null) {
            throw new NkOperateNotAllowedException("单据[" + docType + ":" + businessKey + "]不存在");
        }
        // Resolves the key to an id and takes the id path, so both variants run the same steps.
        return doUpdate(doc.getDocId(), optSource, function);
    }

    @Override
    @Transactional
    public DocHV doUpdateAgain(String docId, String optSource, Function function) {
        DocHV curr = NkDocEngineThreadLocal.getCurr();
        // Inside a change of the same document the function changes it in place and nothing is
        // saved here; the outer change's save stores it.
        if (curr != null && StringUtils.equals(curr.getDocId(), docId)) {
            function.apply(curr);
            return curr;
        }
        return doUpdate(docId, optSource, function);
    }

    @Override
    public DocHV random(DocHV doc) {
        // Only the id and the stored stamps change; data, state and predecessor stay as they are.
        doc.setDocId(newId());
        doc.setIdentification(null);
        doc.setCreatedTime(null);
        doc.setUpdatedTime(null);
        return doc;
    }

    /**
     * Checks the state change, lets each card store its data, writes the header with a new
     * identification, and runs the cycle interceptors. Outside a cloud sync the document is held
     * by the cloud lock meanwhile.
     */
    private DocHV save(DocHV doc, DocHV original, String optSource, String forceIdentification) {
        DocDefHV def = prepare(doc, doc.getDocType());
        // No lock for a new document or a cloud sync write, nor when no lock bean exists.
        NkCloudDocEngineLock lock = NkCloudDocEngineSyncHelper.isSyncUpdate() || original == null ? null : docEngineLock.getIfAvailable();
        String transmit = UUID.randomUUID().toString();
        // The lock is taken against the identification read from the store, with a fresh token
        // that the release in finally must match; failing to get it stops the save with an
        // exception.
        if (lock != null && !lock.obtainTemporaryLock(doc.getDocId(), original.getIdentification(), transmit)) {
            throw new NkOperateNotAllowedException("单据[" + doc.getDocId() + "]正在被修改");
        }
        try {
            // A new document has no state change, so its state is not checked here.
            boolean stateChanged = original != null && !StringUtils.equals(original.getDocState(), doc.getDocState());
            if (stateChanged) {
                // The new state must be one the type lists before the interceptors are asked.
                if (def.getStates().stream().noneMatch(s -> StringUtils.equals(s.getDocState(), doc.getDocState()))) {
                    throw new NkDefineException("单据类型[" + def.getDocType() + "]没有状态[" + doc.getDocState() + "]");
                }
                interceptors(def, NkAbstractDocStateInterceptor.class, (state, params) -> {
                    if (!state.apply(doc, original.getDocState(), params)) {
                        throw new NkOperateNotAllowedException("单据状态不允许从[" + original.getDocState() + "]变为[" + doc.getDocState() + "]");
                    }
                });
            }
            long now = DateTimeUtilz.nowSeconds();
            eachCard(doc, (card, defIV) -> {
                // Each card may reshape its data before it is written, and is given the stored
                // data of the same card for comparison, or null for a new document.
                Object data = card.beforeUpdate(doc, card.toData(doc.getData().get(defIV.getCardKey())),
                        original == null ? null : card.toData(original.getData().get(defIV.getCardKey())), defIV, def(card, defIV));
                if (!card.independentStore()) {
                    DocI item = new DocI();
                    item.setDocId(doc.getDocId());
                    item.setCardKey(defIV.getCardKey());
                    item.setCardContent(JSON.toJSONString(data));
                    item.setUpdatedTime(now);
                    // Update first and insert only when no row matched, so a card with no stored
                    // row yet gets one.
                    if (docIMapper.updateByPrimaryKeyWithBLOBs(item) == 0) {
                        docIMapper.insert(item);
                    }
                }
                return data;
            });
            // A fresh identification marks new content; a sync keeps the sender's so both copies
            // compare equal.
            doc.setIdentification(forceIdentification != null ? forceIdentification : UUID.randomUUID().toString());
            doc.setUpdatedTime(now);
            if (original == null) {
                doc.setCreatedTime(now);
                docHMapper.insert(doc);
            } else {
                // The creation time always comes from the stored copy, whatever the sent document
                // holds.
                doc.setCreatedTime(original.getCreatedTime());
                docHMapper.updateByPrimaryKey(doc);
            }
            // Indexed only when the search service bean exists.
            searchService.ifAvailable(s -> s.index(doc));
            // Recorded for the thread so later code in the same change can see what was saved.
            NkDocEngineThreadLocal.updated(doc);
            // Cycle interceptors run after the write, so they see the new identification and
            // times.
            cycle(doc, NkDocCycle.updated);
            if (stateChanged) {
                cycle(doc, NkDocCycle.stateChanged);
            }
            return doc;
        } finally {
            if (lock != null) {
                // Released with the same token whether the save succeeded or threw.
                lock.releaseLock(doc.getDocId(), transmit);
            }
        }
    }

    private String newId() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // With a node id such as n1, ids look like n1: followed by 32 hex digits, so ids made on
        // different nodes differ in prefix; without one the bare 32 digits are used.
        return StringUtils.isBlank(cloudProperties.getId()) ? uuid : cloudProperties.getId() + ":" + uuid;
    }

    /**
     * Gives the document its own copy of its type's definition, once.
     */
    private DocDefHV prepare(DocHV doc, String docType) {
        // Once a document has a definition, the docType given here is ignored.
        if (doc.getDef() == null) {
            DocDefHV def = defs.get(docType);
            if (def == null) {
                throw new NkDefineException("单据类型[" + docType + "]没有定义");
            }
            doc.setDocType(docType);
            // A JSON round trip makes a deep copy, so positions and card definitions set on the
            // document never reach the shared map.
            doc.setDef(JSON.parseObject(JSON.toJSONString(def), DocDefHV.class));
        }
        return doc.getDef();
    }

    /**
     * Runs a hook on each card in the type's order and keeps what it returns as the card's data.
     */
    private void eachCard(DocHV doc, CardHook hook) {
        for (DocDefIV defIV : doc.getDef().getCards()) {
            NkAbstractCard<Object, Object> card = card(defIV);
            // The position is taken from the card bean on every pass.
            defIV.setPosition(card.getPosition());
            // Data is put back before the next card runs, so later cards see earlier cards'
            // results through doc.
            doc.getData().put(defIV.getCardKey(), hook.apply(card, defIV));
        }
    }

    @SuppressWarnings("unchecked")
    private NkAbstractCard<Object, Object> card(DocDefIV defIV) {
        // Cards are Spring beans looked up by the name in the definition; an unknown name throws
        // from getBean.
        return applicationContext.getBean(defIV.getBeanName(), NkAbstractCard.class);
    }

    /**
     * The card's definition as the card's type, kept on the document's definition so every hook
     * sees the same object.
     */
    private Object def(NkAbstractCard<Object, Object> card, DocDefIV defIV) {
        // The converted definition is stored back, so the next hook receives what toDef returned.
        defIV.setDef(card.toDef(defIV.getDef()));
        return defIV.getDef();
    }

    private <T> void interceptors(DocDefHV def, Class<T> type, BiConsumer<T, String> action) {
        for (DocDefHV.Interceptor interceptor : def.getInterceptors()) {
            // Every listed bean is fetched, but only those of the asked type act, in the listed
            // order; so one list can hold flow, state and cycle interceptors.
            Object bean = applicationContext.getBean(interceptor.getBeanName());
            if (type.isInstance(bean)) {
                action.accept(type.cast(bean), interceptor.getParams());
            }
        }
    }

    private void cycle(DocHV doc, NkDocCycle cycle) {
        // The event class is abstract, so an empty anonymous subclass carries the point and
        // params.
        interceptors(doc.getDef(), NkAbstractDocCycleInterceptor.class,
                (interceptor, params) -> interceptor.apply(doc, new AbstractDocCycleEvent(cycle, params) {
                }));
    }

    @FunctionalInterface
    private interface CardHook {
        /**
         * Returns the card's new data, which eachCard stores under the card key.
         */
        Object apply(NkAbstractCard<Object, Object> card, DocDefIV defIV);
    }
}
