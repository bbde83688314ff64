/*
 * Swaps the thread's security context for one holding the named user, runs a supplier, then puts
 * the caller's context back. authenticationOf builds the user's token from the optional
 * UserDetailsService.
 */
package cn.lanvotor.elcube.security;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.Collections;
import java.util.function.Supplier;

/**
 * Runs work as another user and then restores the caller's sign-in.
 */
@Component
public class NkSecurityRunner {

    /**
     * Optional: without this bean, every run uses the bare name with no authorities.
     */
    @Autowired(required = false)
    private UserDetailsService userDetailsService;

    public <T> T returnAsUser(String username, Supplier<T> function) {
        SecurityContext previous = SecurityContextHolder.getContext();
        // A fresh context is set instead of changing the current one, so the caller's context
        // object stays untouched.
        SecurityContext context = SecurityContextHolder.createEmptyContext();
        context.setAuthentication(authenticationOf(username));
        SecurityContextHolder.setContext(context);
        try {
            return function.get();
        } finally {
            // Restored in finally, so the caller's sign-in comes back even when the supplier
            // throws.
            SecurityContextHolder.setContext(previous);
        }
    }

    private UsernamePasswordAuthenticationToken authenticationOf(String username) {
        try {
            if (userDetailsService != null) {
                var user = userDetailsService.loadUserByUsername(username);
                return new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
            }
        } catch (UsernameNotFoundException ignored) {
            // an internal user that cannot sign in: no authorities
        }
        // Also reached when the name is unknown; other lookup errors are not caught and propagate
        // to returnAsUser.
        return new UsernamePasswordAuthenticationToken(username, null, Collections.emptyList());
    }
}
