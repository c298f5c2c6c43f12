/*
 * Runs the same HTTP checks against the example application, served on a random port, once per web
 * stack through the subclasses. Tokens are HS256-signed, carry subject alice and tenantId acme,
 * and reach /customer by header or by cookie. The handler's JSON echoes what the holder saw. The
 * cases cover forwarded addresses and the origin header, missing, foreign-key and expired tokens,
 * the anonymous-authorization path and an ignored path.
 */
package hope.common.spring.security.example;

import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.oauth2.jose.jws.MacAlgorithm;
import org.springframework.security.oauth2.jwt.JwsHeader;
import org.springframework.security.oauth2.jwt.JwtClaimsSet;
import org.springframework.security.oauth2.jwt.JwtEncoderParameters;
import org.springframework.security.oauth2.jwt.NimbusJwtEncoder;
import org.springframework.test.web.reactive.server.WebTestClient;

import com.nimbusds.jose.jwk.source.ImmutableSecret;

/**
 * The jobs that the servlet and the reactive example share, through a running server.
 */
public abstract class AbstractExampleTest {
	/**
	 * The key that token() signs with; it has at least the 32 bytes that HS256 asks for.
	 */
	static final String SECRET = "example-secret-of-at-least-32-bytes!";

	@Autowired
	WebTestClient client;

	/**
	 * Public so that the configuration test can sign with its own secret; the expiry parameter
	 * also lets callers build tokens that have already expired.
	 */
	public static String token(String secret, Instant expiresAt) {
		var key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
		var claims = JwtClaimsSet.builder().subject("alice").claim("tenantId", "acme").expiresAt(expiresAt).build();
		return new NimbusJwtEncoder(new ImmutableSecret<>(key))
			.encode(JwtEncoderParameters.from(JwsHeader.with(MacAlgorithm.HS256).build(), claims))
			.getTokenValue();
	}

	static String token() {
		return token(SECRET, Instant.now().plusSeconds(3600));
	}

	@Test
	void validTokenInHeaderReachesTheHandler() {
		client.get().uri("/customer")
			.header("Authorization", "Bearer " + token())
			.header("X-Forwarded-For", "203.0.113.7, 10.0.0.1")
			.header("X-Request-Origin", "web")
			.exchange()
			.expectStatus().isOk()
			.expectBody().json("{id:'alice',tenantId:'acme',anonymous:false,remoteHost:'203.0.113.7',source:'web'}");
	}

	@Test
	void tokenInCookieOrWithLowerCaseBearerWorks() {
		// The cookie has the header's name, and its value has no Bearer prefix.
		client.get().uri("/customer").cookie("Authorization", token())
			.exchange().expectBody().json("{id:'alice',tenantId:'acme'}");
		client.get().uri("/customer").header("Authorization", "bearer " + token())
			.exchange().expectBody().json("{id:'alice'}");
	}

	@Test
	void noTokenGivesTheAnonymousCustomerWithThePeerAddress() {
		client.get().uri("/customer")
			.exchange()
			.expectStatus().isOk()
			.expectBody().json("{id:null,anonymous:true,remoteHost:'127.0.0.1',source:null}");
	}

	@Test
	void badTokenIsRefusedExceptOnAnonymousPath() {
		// Signed with a different key, so signature verification fails.
		String otherKey = token("another-secret-of-at-least-32-bytes", Instant.now().plusSeconds(3600));
		// Expired ten minutes ago, so the expiry check rejects it even though the key is right.
		String expired = token(SECRET, Instant.now().minusSeconds(600));
		client.get().uri("/customer").header("Authorization", "Bearer " + otherKey)
			.exchange().expectStatus().isUnauthorized();
		client.get().uri("/customer").header("Authorization", "Bearer " + expired)
			.exchange().expectStatus().isUnauthorized();
		// The example marks /public/customer as anonymous, so the bad token yields an anonymous
		// customer instead of a 401.
		client.get().uri("/public/customer").header("Authorization", "Bearer " + otherKey)
			.exchange().expectStatus().isOk().expectBody().json("{anonymous:true}");
	}

	@Test
	void ignoredPathHasNoContext() {
		// Even a valid token is skipped on the ignored path: no context is set, so remoteHost is
		// absent from the body.
		client.get().uri("/ignored/customer").header("Authorization", "Bearer " + token())
			.exchange()
			.expectStatus().isOk()
			.expectBody().json("{anonymous:true}").jsonPath("$.remoteHost").doesNotExist();
	}
}
