package cn.lanvotor.elcube.security;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityUtilz {

    private SecurityUtilz() {
    }

    /**
     * The signed-in user of this thread, or null.
     */
    public static Authentication getUser() {
        return SecurityContextHolder.getContext().getAuthentication();
    }
}
