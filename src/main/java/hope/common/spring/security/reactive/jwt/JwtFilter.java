/*
 * Authenticates each reactive request from a JWT and exposes the resulting customer to downstream
 * code. Paths the customizer ignores pass straight through. For other paths, a header and cookie
 * adapter lets the customizer pick the token, which is normalized and decoded. A decode failure
 * rejects the request unless its path belongs to a method marked anonymous, in which case the
 * anonymous customer is used. The customer, client address and source header go into the Reactor
 * context, and HopeReactiveContextPropagation mirrors them into HopeContextHolder.
 */
package hope.common.spring.security.reactive.jwt;

import hope.common.api.exceptions.HopeErrorDetailException;
import hope.common.proto.swagger.Authorization;
import hope.common.runtime.RuntimeContext;
import hope.common.service.api.Service;
import hope.common.service.api.ServiceMethod;
import hope.common.spring.security.Constant;
import hope.common.spring.security.Customer;
import hope.common.spring.security.Helper;
import hope.common.spring.security.HopeSecurityProperties;
import hope.common.spring.security.JwtCustomizer;
import hope.common.spring.security.context.CustomerWithContext;
import hope.common.spring.security.context.HopeContextHolder;
import hope.common.spring.security.reactive.HopeReactiveContextPropagation;
import hope.common.wire.errors.AuthorizationErrorEnum;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.util.Lazy;
import org.springframework.http.HttpCookie;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.security.oauth2.jwt.JwtException;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

@Component
public class JwtFilter implements WebFilter, Constant {
	protected final JwtCustomizer jwtCustomizer;
	protected final HopeSecurityProperties properties;

	public JwtFilter(JwtCustomizer jwtCustomizer, HopeSecurityProperties properties) {
		this.jwtCustomizer = jwtCustomizer;
		this.properties = properties;
	}

	//all paths that annotated as @Anonymous
	protected Lazy<Set<String>> anonymousPaths = Lazy.lazy(() -> {
		// Computed once, on first use, from the runtime module's services: each method whose
		// schema authorization is anonymous adds its path. A missing module, service map, item
		// list or schema adds nothing rather than failing.
		hope.common.service.Module module = RuntimeContext.INSTANCE.getModule();
		if (module == null || module.service() == null) return Set.of();
		Map<String, Service> allServices = module.service().services();
		if (allServices == null || allServices.isEmpty()) return Set.of();
		Set<String> paths = new HashSet<>();
		for (Service svc : allServices.values()) {
			if (svc.getItems() == null || svc.getItems().isEmpty()) continue;
			for (ServiceMethod mth : svc.getItems()) {
				if (mth.getSchema() == null) continue;
				Authorization auth = mth.getSchema().getAuthorization();
				if (auth != null && auth.isAnonymous()) paths.add(mth.getPath());
			}
		}
		return Set.copyOf(paths);
	});

	Set<String> anonymousPaths() {
		return anonymousPaths.get();
	}



	public Mono<Void>  filter(ServerWebExchange exchange, WebFilterChain chain) {
		String requestPath = resolveRequestPath(exchange);
		// Ignored paths skip token handling entirely, so no customer is written to the Reactor
		// context for them.
		if (jwtCustomizer.ignoring(requestPath)) {
			return chain.filter(exchange);
		}

		ServerHttpRequest request = exchange.getRequest();
		// The adapter gives the customizer header and cookie lookups. When a header or cookie
		// repeats, only its first value is returned, and a missing cookie yields null.
		JwtCustomizer.HttpProtocolAdapter pick = new JwtCustomizer.HttpProtocolAdapter() {
			@Override
			public String header(String name) {
				return request.getHeaders().getFirst(name);
			}

			@Override
			public String cookie(String name) {
				List<HttpCookie> cookies = request.getCookies().get(name);
				if (cookies == null || cookies.isEmpty()) {
					return null;
				}
				return cookies.get(0).getValue();
			}
		};

		// Token lookup is delegated to the customizer, which is given the Authorization header
		// name. A blank result skips decoding, leaving customer null so the anonymous customer is
		// used below.
		String jwt = Helper.jwtNormalized(jwtCustomizer.jwtPicker(pick, HttpHeaders.AUTHORIZATION, request));
		Customer customer = null;

		if (StringUtils.hasText(jwt)) {
			try {
				customer = jwtCustomizer.decode(jwt, request);
			} catch (JwtException e) {
				// For anonymous endpoints, continue with anonymous customer instead of failing
				if (!anonymousPaths().contains(requestPath)) {
					// Only JwtException is caught. On a non-anonymous path the request fails with
					// a login-required error carrying the cause. On an anonymous path customer
					// stays null and is replaced by the anonymous customer.
					return Mono.error(invalidAccessTokenException(e));
				}
			}
		}

		if (customer == null) {
			customer = jwtCustomizer.anonymousCustomer();
		}

		// The post-processing hook runs only for decoded, non-anonymous customers, never for the
		// anonymous fallback.
		if (!customer.isAnonymous()) {
			jwtCustomizer.afterFilterProcessJwt(customer, exchange);
		}


		final CustomerWithContext customerWithContext = new CustomerWithContext(customer);
		// The client address comes from Helper.realIp, given X-Forwarded-For and the socket's host
		// string. The source is the first value of the configured request-origin header, or null
		// when that header is absent.
		customerWithContext.remoteHost(
			Helper.realIp(
				request.getHeaders().getFirst("X-Forwarded-For"),
				request.getRemoteAddress().getHostString()
			)
		);
		customerWithContext.source(request.getHeaders().getFirst(properties.getRequestOriginHeader()));

		// contextWrite makes the value visible to every subscriber in the chain. doFinally clears
		// the thread-local on completion, error or cancellation so the thread does not keep this
		// customer.
		return chain
			.filter(exchange)
			.contextWrite(context -> HopeReactiveContextPropagation.writeContext(context, customerWithContext))
			.doFinally(signalType -> HopeContextHolder.clearContext());
	}

	protected String resolveRequestPath(ServerWebExchange exchange) {
		// Uses the path within the application, excluding any context path, so the ignore and
		// anonymous checks do not depend on where the application is mounted.
		return exchange.getRequest().getPath().pathWithinApplication().value();
	}

	protected HopeErrorDetailException invalidAccessTokenException(JwtException exception) {
		return HopeErrorDetailException.errorBuilder()
			.error(AuthorizationErrorEnum.AUTHORIZATION_LOGIN_REQUIRED)
			.setCause(exception)
			.setMessage("Invalid or expired access token")
			.build();
	}
}
