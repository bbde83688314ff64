/*
 * Spring Boot integration tests for cloud sync events, the distributed document lock and document
 * search, each driving injected services from the application context. The sync test round-trips
 * an APPLY document's detail through fastjson, changes the copy, and publishes it under different
 * producer ids and types. The lock test runs two holders through temporary, permanent and release
 * calls on one random document id. The search test creates a document and queries it back by
 * keyword, one row per page.
 */
package cn.lanvotor.elcube

import cn.lanvotor.elcube.cloud.NkCloudSyncEvent
import cn.lanvotor.elcube.docengine.NkDocEngine
import cn.lanvotor.elcube.docengine.NkDocSearchService
import cn.lanvotor.elcube.docengine.cloud.NkCloudDocEngineLock
import cn.lanvotor.elcube.docengine.model.SearchParams
import cn.lanvotor.elcube.docengine.service.NkDocEngineFrontService
import cn.lanvotor.elcube.exception.NkOperateNotAllowedException
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.context.ApplicationEventPublisher

import static org.junit.jupiter.api.Assertions.*

@SpringBootTest
class NkCloudTest {

    @Autowired
    NkDocEngineFrontService docEngine
    @Autowired
    NkDocSearchService searchService
    @Autowired
    NkCloudDocEngineLock lock
    @Autowired
    ApplicationEventPublisher publisher

    @Test
    void syncPayloadUpdatesLocalCopyUnlessOwnOrUnknown() {
        // The closure seeds header.amount to 5, so the later assertions can tell the stored value
        // apart from the synced value 7.
        def doc = docEngine.create('APPLY', null, 'test', { it.data.header = [amount: 5] } as NkDocEngine.Function)
        // Serializing and reparsing gives a detached JSONObject, so setting amount on it leaves
        // the stored document alone until an event carries the change.
        JSONObject json = JSON.parseObject(JSON.toJSONString(docEngine.detail(doc.docId)))
        json.data.header.amount = 7

        // A payload from node1 leaves amount at 5, which the test treats as the local node's own
        // message; the same payload from node2 is applied, and amount becomes 7.
        publisher.publishEvent(new NkCloudSyncEvent(this, 'node1', 'doc', json))
        assertEquals(5, docEngine.detail(doc.docId).data.header.amount as int)
        publisher.publishEvent(new NkCloudSyncEvent(this, 'node2', 'doc', json))
        assertEquals(7, docEngine.detail(doc.docId).data.header.amount as int)
        // An unknown type must raise NkOperateNotAllowedException out of publishEvent, so the test
        // relies on the listener running on the publishing thread.
        assertThrows(NkOperateNotAllowedException) { publisher.publishEvent(new NkCloudSyncEvent(this, 'node2', 'bogus', json)) }
    }

    @Test
    void lockIsHeldUntilItsHolderReleasesIt() {
        // A random id keeps this lock state apart from earlier runs and from other tests sharing
        // the lock store.
        String docId = 'lock-' + UUID.randomUUID()
        assertTrue(lock.obtainTemporaryLock(docId, null, 'a'))
        assertFalse(lock.obtainTemporaryLock(docId, null, 'b'))
        // Releasing as 'b', which never held the lock, must leave 'a' holding it, as the next two
        // refusals show.
        lock.releaseLock(docId, 'b')
        assertFalse(lock.obtainTemporaryLock(docId, null, 'b'))
        assertFalse(lock.obtainPermanentLock(docId, 'b'))
        // Only the current holder 'a' may upgrade to a permanent lock, and 'b' gets in only after
        // 'a' releases.
        assertTrue(lock.obtainPermanentLock(docId, 'a'))
        lock.releaseLock(docId, 'a')
        assertTrue(lock.obtainTemporaryLock(docId, null, 'b'))
        lock.releaseLock(docId, 'b')
    }

    @Test
    void searchFindsSavedDocByNameAndPages() {
        // The empty closure leaves the document with whatever name its type gives it, and the
        // assertion below expects that name to equal the keyword.
        docEngine.create('APPLY', null, 'test', { } as NkDocEngine.Function)
        // from 0 with rows 1 asks for a first page of one hit, so the list holds exactly one entry
        // while total may count documents left by earlier tests.
        def params = new SearchParams(keyword: '付款申请', from: 0, rows: 1)
        def page = searchService.queryList('APPLY', null, params)
        assertEquals(1, page.list.size())
        assertTrue(page.total >= 1)
        assertEquals('付款申请', page.list[0].DOC_NAME)
        assertTrue(searchService.exists(page.list[0].DOC_ID as String))
        // The same keyword under VOUCHER finds nothing, which shows that the query is filtered by
        // document type.
        assertEquals(0, searchService.queryList('VOUCHER', null, params).list.size())
    }
}
