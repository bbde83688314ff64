/*
 * Integration test of the qcc SpEL bean under the qcc profile, run against a local Python HTTP
 * script on port 8090 that is started before the tests and destroyed after them. It clears the
 * Redis cache keys, then looks up company and account data both through a SpEL expression and by
 * direct calls. Finally it sets a wrong secretKey by reflection, showing that a cached result
 * still comes back while an uncached call fails signing.
 */
package cn.lanvotor.elcube

import cn.lanvotor.elcube.co.spel.NkSpELManager
import cn.lanvotor.elcube.components.pipeline.services.NkSpELQcc
import cn.lanvotor.elcube.exception.NkInputFailedCaution
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.data.redis.core.StringRedisTemplate
import org.springframework.test.annotation.DirtiesContext
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.util.ReflectionTestUtils

import static org.junit.jupiter.api.Assertions.*

/** Runs against the stand-in of stubs/qcc, started here on the port that application-qcc.yml names. */
@SpringBootTest
@ActiveProfiles('qcc')
@DirtiesContext
class NkSpELQccTest {

    // The field is static because the BeforeAll and AfterAll hooks that start and stop the process
    // are static.
    static Process stub

    @Autowired
    NkSpELManager spELManager
    @Autowired
    NkSpELQcc qcc
    @Autowired
    StringRedisTemplate redis

    @BeforeAll
    static void startStub() {
        stub = new ProcessBuilder('python3', 'stubs/qcc/qcc_stub.py', '8090').inheritIO().start()
        // The loop polls up to 50 times at 100 ms intervals until the port accepts a connection;
        // if it never does, the loop simply ends.
        for (int i = 0; i < 50; i++) {
            try { new Socket('127.0.0.1', 8090).close(); return } catch (IOException ignored) { sleep(100) }
        }
    }

    @AfterAll
    static void stopStub() {
        stub.destroy()
    }

    @Test
    void lookupsPageAndAreCachedAndAWrongSecretIsRefused() {
        // Deleting the NkSpELQcc: keys forces the first lookups to reach the HTTP service and be
        // cached again.
        redis.delete(redis.keys('NkSpELQcc:*'))
        assertEquals('李四', spELManager.invoke("@qcc.ECIComplement\$GetInfo('91310000DEMO00002Y').Result.OperName", [:]))
        assertEquals((1..5).collect { "v-020$it" as String }, qcc.AcctScan$GetInfo('k-0002').Result.Data*.Id)
        assertNull(qcc.ECIComplement$GetInfo('nobody'))

        ReflectionTestUtils.setField(qcc, 'secretKey', 'wrong')
        try {
            // This id was looked up before the key changed, so its result is expected from the
            // cache despite the wrong secret.
            assertEquals('示例贸易有限公司', qcc.ECIComplement$GetInfo('91310000DEMO00002Y').Result.Name)
            def e = assertThrows(NkInputFailedCaution) { qcc.AcctScan$GetAcctSerVioDetail('v-0203') }
            assertTrue(e.message.contains('签名错误'))
        } finally {
            // The key is restored in finally so that a failing assertion does not leave the wrong
            // key in the bean.
            ReflectionTestUtils.setField(qcc, 'secretKey', 'demo-secret')
        }
        assertEquals('已补报', qcc.AcctScan$GetAcctSerVioDetail('v-0203').Result.RemoveReason)
    }
}
