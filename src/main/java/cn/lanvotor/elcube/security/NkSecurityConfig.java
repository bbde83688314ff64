/*
 * Sets up Spring Security with method-level checks enabled, one user held in memory, and a filter
 * chain that demands HTTP basic sign-in for every request.
 */
package cn.lanvotor.elcube.security;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Sign-in stand-in: HTTP basic over one in-memory user whose name, password and authorities come
 * from the settings nk.security.*. A real sign-in service is not part of this program.
 */
@Configuration
@EnableMethodSecurity
public class NkSecurityConfig {

    @Bean
    public InMemoryUserDetailsManager userDetailsService(@Value("${nk.security.username}") String username,
                                                         @Value("${nk.security.password}") String password,
                                                         @Value("${nk.security.authorities:}") String[] authorities) {
        // The {noop} prefix marks the password as stored in plain text for Spring's delegating
        // encoder. Authorities default to none when the setting is missing, while a missing
        // username or password stops startup.
        return new InMemoryUserDetailsManager(User.withUsername(username).password("{noop}" + password)
                .authorities(authorities).build());
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // CSRF protection is turned off and no path is left open, so each request needs the basic
        // credentials.
        return http.csrf(AbstractHttpConfigurer::disable)
                .authorizeHttpRequests(requests -> requests.anyRequest().authenticated())
                .httpBasic(Customizer.withDefaults())
                .build();
    }
}
