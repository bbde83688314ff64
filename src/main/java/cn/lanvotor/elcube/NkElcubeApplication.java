/*
 * Starts the Spring Boot application, registers the MyBatis mappers of the docengine gen package,
 * and declares beans for the cloud doc engine, its search service, its lock and a Jersey
 * customizer.
 */
package cn.lanvotor.elcube;

import cn.lanvotor.elcube.docengine.cloud.NkCloudDocEngine;
import cn.lanvotor.elcube.docengine.cloud.NkCloudDocEngineLockImpl;
import cn.lanvotor.elcube.docengine.cloud.NkCloudDocSearchService;
import org.glassfish.jersey.CommonProperties;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jersey.ResourceConfigCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * MapperScan turns each mapper interface in that package into a bean.
 */
@SpringBootApplication
@MapperScan("cn.lanvotor.elcube.docengine.gen")
public class NkElcubeApplication {

    public static void main(String[] args) {
        SpringApplication.run(NkElcubeApplication.class, args);
    }

    /**
     * Primary makes injection by type pick this bean when the context holds other beans of the
     * same type.
     */
    @Bean
    @Primary
    public NkCloudDocEngine nkCloudDocEngine() {
        return new NkCloudDocEngine();
    }

    /**
     * Primary for the same reason: a lookup by type resolves to this search service.
     */
    @Bean
    @Primary
    public NkCloudDocSearchService nkCloudDocSearchService() {
        return new NkCloudDocSearchService();
    }

    @Bean
    public NkCloudDocEngineLockImpl nkCloudDocEngineLock() {
        return new NkCloudDocEngineLockImpl();
    }

    /**
     * fastjson 1.x lists javax.ws.rs providers in META-INF/services, which the Jersey 3 of Camunda's
     * REST API cannot load; that API registers the providers it needs itself.
     */
    @Bean
    public ResourceConfigCustomizer nkJerseyCustomizer() {
        return config -> config.property(CommonProperties.METAINF_SERVICES_LOOKUP_DISABLE, true);
    }
}
