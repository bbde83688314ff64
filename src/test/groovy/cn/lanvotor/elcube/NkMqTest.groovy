/*
 * Integration tests of the /ops/mq endpoints through MockMvc with Spring Security applied,
 * checking who may reach them and following a failed sync message through node1's dead-letter
 * queue. A Probe listener added to the context throws on 'probe' events until its static flag is
 * cleared, so a message sent to elcube.cloud.node1 lands in the dead queue. The test then clears
 * the flag and resumes that message, and afterwards sends another message straight to the dead
 * queue and discards it. waitForDead polls the dead queue through the same endpoints because
 * delivery happens asynchronously.
 */
package cn.lanvotor.elcube

import cn.lanvotor.elcube.cloud.NkCloudSyncEvent
import com.alibaba.fastjson.JSON
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.springframework.amqp.core.AmqpAdmin
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.context.ApplicationListener
import org.springframework.context.ConfigurableApplicationContext
import org.springframework.security.test.context.support.WithMockUser
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.setup.MockMvcBuilders
import org.springframework.web.context.WebApplicationContext

import static org.junit.jupiter.api.Assertions.*
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/** Shares the other tests' context, so that no second listener takes the queue's messages. */
@SpringBootTest
class NkMqTest {

    /**
     * This is the dead-letter queue of node1's sync queue, the one that resume and discard act on.
     */
    static final String DEAD = 'elcube.cloud.node1.dead'

    @Autowired
    WebApplicationContext context
    @Autowired
    AmqpAdmin amqpAdmin
    MockMvc mvc

    @BeforeEach
    void setUp() {
        // springSecurity() routes requests through the security filters, so the status checks see
        // 401 and 403.
        mvc = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build()
    }

    @Test
    void queuesNeedSignInAndTheDevOpsAuthority() {
        mvc.perform(get('/ops/mq/queues')).andExpect(status().isUnauthorized())
    }

    @Test
    @WithMockUser(authorities = 'OTHER')
    void otherAuthorityIsForbidden() {
        mvc.perform(get('/ops/mq/queues')).andExpect(status().isForbidden())
    }

    @Test
    @WithMockUser(authorities = 'DEVOPS:MQ')
    void rejectedSyncMessageGoesDeadThenIsResumedOrDiscarded() {
        // The listing must include both the sync queue pair and the demo queue pair.
        assertTrue(json(get('/ops/mq/queues'))*.name.containsAll(['elcube.cloud.node1', DEAD, 'elcube.demo', 'elcube.demo.dead']))
        // Purging first drops messages left from earlier runs, so waitForDead counts only this
        // test's messages.
        amqpAdmin.purgeQueue(DEAD, false)
        (context as ConfigurableApplicationContext).addApplicationListener(new Probe())
        // The body is a sync message from node1 of type probe with payload p1, and the Probe added
        // just above throws on it while refuse is set.
        String body = '{"producerId":"node1","type":"probe","payload":"p1"}'

        send('elcube.cloud.node1', body)
        // The dead message's payload is the whole body that was sent, not just its inner payload
        // field.
        assertEquals(body, waitForDead(1)[0].payload)
        Probe.refuse = false
        mvc.perform(post("/ops/mq/queues/$DEAD/resume")).andExpect(status().isOk())
        // After resume the dead queue empties, and the probe, no longer refusing, has recorded the
        // inner payload 'p1'.
        assertEquals([], waitForDead(0))
        assertEquals('p1', Probe.received)

        // This time the body goes straight to the dead queue, so discard removes it without it
        // passing the probe.
        send(DEAD, body)
        waitForDead(1)
        mvc.perform(post("/ops/mq/queues/$DEAD/discard")).andExpect(status().isOk())
        assertEquals([], waitForDead(0))
    }

    private void send(String queue, String body) {
        mvc.perform(post("/ops/mq/queues/$queue/send").content(body)).andExpect(status().isOk())
    }

    private List waitForDead(int size) {
        List messages = null
        // The loop polls up to 50 times at 200 ms intervals, about ten seconds in all; messages
        // starts as null, so the body runs at least once even when waiting for size 0.
        for (int i = 0; i < 50 && messages?.size() != size; i++) {
            sleep(200)
            messages = json(get("/ops/mq/queues/$DEAD/get?rows=5")) as List
        }
        // If the size never matches, the last list read is returned as it is.
        messages
    }

    private Object json(request) {
        // Each call also asserts a 200 status before fastjson parses the body.
        JSON.parse(mvc.perform(request).andExpect(status().isOk()).andReturn().response.contentAsString)
    }

    /** A sync listener that fails while refuse is set, as a failing consumer would. */
    static class Probe implements ApplicationListener<NkCloudSyncEvent> {
        /**
         * The fields are volatile so that writes made on the event-delivering thread and on the
         * test thread are seen by each other.
         */
        static volatile boolean refuse = true
        static volatile Object received

        void onApplicationEvent(NkCloudSyncEvent event) {
            // Other sync event types pass through untouched, so the probe only affects its own
            // messages.
            if (event.type == 'probe') {
                if (refuse) throw new IllegalStateException('refused')
                received = event.object
            }
        }
    }
}
