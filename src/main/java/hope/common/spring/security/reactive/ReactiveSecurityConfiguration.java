/*
 * Auto-configures JWT security for reactive web applications by importing JwtFilter and binding
 * HopeSecurityProperties. It is active unless hope.security.enable is set to false. The
 * constructor hands the providers and properties to the shared base class, then registers the
 * Reactor propagation hook.
 */
package hope.common.spring.security.reactive;

import hope.common.spring.security.AbstractSecurityConfiguration;
import hope.common.spring.security.HopeSecurityProperties;
import hope.common.spring.security.JwtTrivialConfigurationProvider;
import hope.common.spring.security.reactive.jwt.JwtFilter;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

@AutoConfiguration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
@Import({
	JwtFilter.class
})
@EnableConfigurationProperties(HopeSecurityProperties.class)
@ConditionalOnProperty(name = "enable", matchIfMissing = true, prefix = "hope.security")
public class ReactiveSecurityConfiguration extends AbstractSecurityConfiguration {
	public ReactiveSecurityConfiguration(ObjectProvider<JwtTrivialConfigurationProvider> jwtTrivialConfigurationProviders, HopeSecurityProperties hopeSecurityProperties) {
		super(jwtTrivialConfigurationProviders, hopeSecurityProperties);
		// Registering during bean creation puts the hook in place before JwtFilter handles
		// requests, and ensureRegistered's guard keeps a re-created bean from adding it again.
		HopeReactiveContextPropagation.ensureRegistered();
	}
}
