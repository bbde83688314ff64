/*
 * Submits callables to a cached thread pool and sets the given authentication in the pool thread's
 * security context for the length of each call.
 */
package cn.lanvotor.elcube.co;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs work on a pool thread as the given user.
 */
@Component
public class NkAsyncInvoker {

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public <T> Future<T> async(Authentication user, Callable<T> callable) {
        return executor.submit(() -> {
            // Pool threads are reused, so the user is set inside each task rather than once per
            // thread.
            SecurityContextHolder.getContext().setAuthentication(user);
            try {
                return callable.call();
            } finally {
                // Cleared in finally, so the next task on this reused thread does not inherit this
                // user, even when the call throws.
                SecurityContextHolder.clearContext();
            }
        });
    }
}
