package cn.lanvotor.elcube.data.redis;

import cn.lanvotor.elcube.exception.NkDefineException;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.stereotype.Component;

import java.time.Duration;
import java.util.Collections;
import java.util.function.Supplier;

/**
 * Values and locks in Redis. Locks live under "LOCK:" + key and hold their holder's value.
 */
@Component
public class RedisSupport<T> {

    private static final DefaultRedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    private final RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();

    public RedisSupport(RedisConnectionFactory connectionFactory) {
        redisTemplate.setConnectionFactory(connectionFactory);
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new JdkSerializationRedisSerializer());
        redisTemplate.afterPropertiesSet();
    }

    /**
     * Takes the lock for the seconds given, unless another value holds it.
     */
    public boolean lock(String key, T value, long seconds) {
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent("LOCK:" + key, value, Duration.ofSeconds(seconds)));
    }

    /**
     * Releases the lock only when the value is its holder's.
     */
    public void unlock(String key, T value) {
        redisTemplate.execute(UNLOCK, Collections.singletonList("LOCK:" + key), value);
    }

    @SuppressWarnings("unchecked")
    public T get(String key) {
        return (T) redisTemplate.opsForValue().get(key);
    }

    public void expire(String key, long seconds) {
        redisTemplate.expire(key, Duration.ofSeconds(seconds));
    }

    /**
     * The cached value of the key, or the loader's value, cached for expire seconds. A null from
     * the loader is returned uncached when nullable, and refused otherwise.
     */
    public T getIfAbsent(String key, Long expire, boolean nullable, Supplier<T> loader) {
        T value = get(key);
        if (value == null) {
            value = loader.get();
            if (value == null) {
                if (!nullable) {
                    throw new NkDefineException("缓存[" + key + "]的值不能为空");
                }
                return null;
            }
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(expire));
        }
        return value;
    }
}
