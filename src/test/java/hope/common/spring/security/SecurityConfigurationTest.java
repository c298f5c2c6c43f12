/*
 * Loads the servlet and reactive security auto-configurations into bare contexts to check their
 * switches and overrides. With hope.security.enable=false, neither JwtFilter bean is created. An
 * application JwtCustomizer replaces the default one. A secret set by a
 * JwtTrivialConfigurationProvider bean is the key that the default customizer verifies with.
 */
package hope.common.spring.security;

import static org.assertj.core.api.Assertions.assertThat;

import hope.common.spring.security.example.AbstractExampleTest;
import hope.common.spring.security.reactive.ReactiveSecurityConfiguration;
import hope.common.spring.security.servlet.ServletSecurityConfiguration;

import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ReactiveWebApplicationContextRunner;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;

class SecurityConfigurationTest {
	static final AutoConfigurations CONFIGURATIONS =
		AutoConfigurations.of(ServletSecurityConfiguration.class, ReactiveSecurityConfiguration.class);

	@Test
	void enableFalseLoadsNeitherConfiguration() {
		// Each web type gets its own runner, because each checks a different JwtFilter class.
		new WebApplicationContextRunner().withConfiguration(CONFIGURATIONS)
			.withPropertyValues("hope.security.enable=false")
			.run(context -> assertThat(context).doesNotHaveBean(hope.common.spring.security.servlet.jwt.JwtFilter.class));
		new ReactiveWebApplicationContextRunner().withConfiguration(CONFIGURATIONS)
			.withPropertyValues("hope.security.enable=false")
			.run(context -> assertThat(context).doesNotHaveBean(hope.common.spring.security.reactive.jwt.JwtFilter.class));
	}

	@Test
	void applicationBeansTakeEffect() {
		// Only identity with the registered instance matters, which shows that the default bean
		// backs off.
		JwtCustomizer own = (jwt, request) -> new Customer(jwt, null);
		new WebApplicationContextRunner().withConfiguration(CONFIGURATIONS)
			.withBean(JwtCustomizer.class, () -> own)
			.run(context -> assertThat(context).getBean(JwtCustomizer.class).isSameAs(own));

		// No property sets this secret, so decoding succeeds only if the provider ran before
		// jwtCustomizer read it; the token's subject is alice.
		String secret = "secret-set-in-code-of-at-least-32-bytes";
		new ReactiveWebApplicationContextRunner().withConfiguration(CONFIGURATIONS)
			.withBean(JwtTrivialConfigurationProvider.class, () -> properties -> properties.setSecret(secret))
			.run(context -> assertThat(context.getBean(JwtCustomizer.class)
				.decode(AbstractExampleTest.token(secret, Instant.now().plusSeconds(60)), null).getId())
				.isEqualTo("alice"));
	}
}
