package cn.lanvotor.elcube.plugins.esign;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings under "nk.esign" for the e-sign plug-in; no part of this program reads one yet.
 */
@ConfigurationProperties("nk.esign")
public class ESignProperties {
}
