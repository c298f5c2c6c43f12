/*
 * Shared base for the security configurations. Its constructor lets each
 * JwtTrivialConfigurationProvider bean, in Spring's order, adjust the bound hope.security
 * properties before keeping them. The default JwtCustomizer bean builds an HS256 decoder from the
 * configured secret and maps a verified token's subject and tenantId claim to a Customer. Its
 * ignoring check matches a request path against the configured Ant patterns, and it reads that
 * list afresh on every call.
 */
package hope.common.spring.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.Assert;

public abstract class AbstractSecurityConfiguration implements Constant {
	protected final HopeSecurityProperties hopeSecurityProperties;

	protected AbstractSecurityConfiguration(ObjectProvider<JwtTrivialConfigurationProvider> jwtTrivialConfigurationProviders, HopeSecurityProperties hopeSecurityProperties) {
		// The providers run before the field is set and before any bean method reads it, so a
		// secret set only in code is what jwtCustomizer sees; orderedStream follows @Order and
		// Ordered.
		jwtTrivialConfigurationProviders.orderedStream().forEach(provider -> provider.configure(hopeSecurityProperties));
		this.hopeSecurityProperties = hopeSecurityProperties;
	}

	/**
	 * Verifies HS256 tokens (signature and expiry) with hope.security.secret; an application's own
	 * JwtCustomizer bean takes its place.
	 */
	@Bean
	@ConditionalOnMissingBean
	public JwtCustomizer jwtCustomizer() {
		String secret = hopeSecurityProperties.getSecret();
		// A null, empty or blank secret fails context start-up instead of the first request.
		Assert.hasText(secret, "hope.security.secret must be set");
		JwtDecoder decoder = NimbusJwtDecoder
			.withSecretKey(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"))
			.build();
		AntPathMatcher matcher = new AntPathMatcher();
		return new JwtCustomizer() {
			@Override
			public Customer decode(String jwt, Object request) {
				Jwt token = decoder.decode(jwt);
				// A missing tenantId claim gives a null tenant, and a token without a subject
				// yields a customer whose isAnonymous is true.
				return new Customer(token.getSubject(), token.getClaim(TENANT_ID_CLAIM));
			}

			@Override
			public boolean ignoring(String path) {
				return hopeSecurityProperties.getIgnoring().stream().anyMatch(pattern -> matcher.match(pattern, path));
			}
		};
	}
}
