/*
 * Sets up the servlet flavour of the shared security configuration as a Spring Boot
 * auto-configuration. It applies only in servlet web applications and stays on unless
 * hope.security.enable is false; a missing property counts as enabled. It registers JwtFilter as a
 * bean, binds HopeSecurityProperties, and passes both constructor arguments unchanged to the
 * superclass.
 */
package hope.common.spring.security.servlet;

import hope.common.spring.security.AbstractSecurityConfiguration;
import hope.common.spring.security.HopeSecurityProperties;
import hope.common.spring.security.JwtTrivialConfigurationProvider;
import hope.common.spring.security.servlet.jwt.JwtFilter;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

@AutoConfiguration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@Import(JwtFilter.class)
@EnableConfigurationProperties(HopeSecurityProperties.class)
@ConditionalOnProperty(prefix = "hope.security", name = "enable", matchIfMissing = true)
public class ServletSecurityConfiguration extends AbstractSecurityConfiguration {
    /**
     * Spring injects the provider lazily, so it resolves JwtTrivialConfigurationProvider beans
     * only when the superclass asks for them.
     */
    public ServletSecurityConfiguration(
            ObjectProvider<JwtTrivialConfigurationProvider> jwtTrivialConfigurationProviders,
            HopeSecurityProperties hopeSecurityProperties) {
        super(jwtTrivialConfigurationProviders, hopeSecurityProperties);
    }
}
