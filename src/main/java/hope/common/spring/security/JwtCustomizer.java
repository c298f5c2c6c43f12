package hope.common.spring.security;

import org.springframework.security.oauth2.jwt.JwtException;
import org.springframework.util.StringUtils;

/**
 * How the filters pick, decode and follow up a request's JWT. The request is an HttpServletRequest
 * in the servlet filter, a ServerHttpRequest or ServerWebExchange in the reactive one.
 */
@FunctionalInterface
public interface JwtCustomizer {
	/**
	 * Has no key, so it trusts no token; it still gives the anonymous customer.
	 */
	JwtCustomizer DEFAULT = (jwt, request) -> {
		throw new JwtException("No key to verify the token");
	};

	interface HttpProtocolAdapter {
		String header(String name);

		String cookie(String name);
	}

	default boolean ignoring(String path) {
		return false;
	}

	/**
	 * The named header, else the cookie of that name.
	 */
	default String jwtPicker(HttpProtocolAdapter adapter, String headerName, Object request) {
		String jwt = adapter.header(headerName);
		return StringUtils.hasText(jwt) ? jwt : adapter.cookie(headerName);
	}

	Customer decode(String jwt, Object request) throws JwtException;

	default void afterFilterProcessJwt(Customer customer, Object request) {
	}

	default Customer anonymousCustomer() {
		return new Customer(null, null);
	}
}
