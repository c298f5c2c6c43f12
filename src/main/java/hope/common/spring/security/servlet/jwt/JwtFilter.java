/*
 * Resolves, for each servlet request, who the caller is from a JWT and publishes that identity in
 * HopeContextHolder for the rest of the chain. The request path is resolved first; paths the
 * customizer ignores pass straight through with no context set. Otherwise the token is picked
 * through a header/cookie adapter, normalized and decoded. A decode failure ends the request with
 * an error unless the path is declared anonymous, and a missing or tolerated token falls back to
 * the anonymous customer. The context is set before the chain runs and cleared afterwards, except
 * after a successful websocket upgrade.
 */
package hope.common.spring.security.servlet.jwt;

import hope.common.api.exceptions.HopeErrorDetailException;
import hope.common.runtime.RuntimeContext;
import hope.common.spring.security.Constant;
import hope.common.spring.security.Customer;
import hope.common.spring.security.Helper;
import hope.common.spring.security.HopeSecurityProperties;
import hope.common.spring.security.JwtCustomizer;
import hope.common.spring.security.context.CustomerWithContext;
import hope.common.spring.security.context.HopeContextHolder;
import hope.common.wire.errors.AuthorizationErrorEnum;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.util.Lazy;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.HttpStatus;
import org.springframework.security.oauth2.jwt.JwtException;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.GenericFilterBean;
import org.springframework.web.servlet.HandlerExceptionResolver;

@Component
public class JwtFilter extends GenericFilterBean implements Constant {
    protected final JwtCustomizer jwtCustomizer;
    protected final HopeSecurityProperties properties;
    /**
     * Held as a provider so the filter still works when no resolver bean exists; getIfAvailable
     * then yields null.
     */
    protected final ObjectProvider<HandlerExceptionResolver> handlerExceptionResolver;
    /**
     * Computed on the first get and then reused, so a module that is not yet loaded at that moment
     * leaves the set empty for the filter's lifetime; it is first read only when a token fails to
     * decode.
     */
    protected final Lazy<Set<String>> anonymousPaths =
            Lazy.lazy(() ->  {
                var module = RuntimeContext.INSTANCE.getModule();

                if (module == null
                        || module.service() == null) {
                    return Set.of();
                }

                var allServices = module.service().services();
                if (allServices == null || allServices.isEmpty()) {
                    return Set.of();
                }

                Set<String> paths = new HashSet<>();
                for (var svc : allServices.values()) {
                    if (svc.getItems() == null || svc.getItems().isEmpty()) {
                        continue;
                    }

                    for (var mth : svc.getItems()) {

                        if (mth.getSchema() == null) {
                            continue;
                        }

                        var auth = mth.getSchema().getAuthorization();

                        if (auth != null && auth.isAnonymous()) {
                            // Stored as exact strings and later matched by Set.contains against
                            // the resolved request path, with no pattern matching.
                            paths.add(mth.getPath());
                        }
                    }
                }
                // The copy makes the cached set immutable.
                return Set.copyOf(paths);
            });

    public JwtFilter(
            JwtCustomizer jwtCustomizer,
            HopeSecurityProperties properties,
            ObjectProvider<HandlerExceptionResolver> handlerExceptionResolver
    ) {
        this.jwtCustomizer = jwtCustomizer;
        this.properties = properties;
        this.handlerExceptionResolver = handlerExceptionResolver;
    }

    /**
     * Package-private accessor that forces the lazy computation.
     */
    Set<String> anonymousPaths() {
        return anonymousPaths.get();
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // The casts assume an HTTP request; any other request type would throw ClassCastException.
        var requestPath = resolveRequestPath((HttpServletRequest) servletRequest);
        if (jwtCustomizer.ignoring(requestPath)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        try {
            final var httpServletRequest = (HttpServletRequest) servletRequest;
            final var httpServletResponse = (HttpServletResponse) servletResponse;
            // The customizer chooses where the token comes from, using the adapter, the default
            // header name "Authorization" and the raw request; only its result is normalized.
            var jwt = Helper.jwtNormalized(
                    jwtCustomizer.jwtPicker(
                            new JwtCustomizer.HttpProtocolAdapter() {
                                @Override
                                public String header(String name) {
                                    return httpServletRequest.getHeader(name);
                                }

                                @Override
                                public String cookie(String name) {
                                    // getCookies returns null when the request carries no cookies,
                                    // so this is checked before the loop.
                                    var cs = httpServletRequest.getCookies();
                                    if (cs == null) {
                                        return null;
                                    }

                                    // The first cookie with a matching name wins; later duplicates
                                    // are ignored.
                                    for (var c : cs) {
                                        if (name.equals(c.getName())) {
                                            return c.getValue();
                                        }
                                    }

                                    return null;
                                }
                            }
                            , "Authorization"
                            , httpServletRequest)
            );

            // Stays null when there is no token text or when decoding failed on an anonymous path;
            // both cases fall through to the anonymous customer.
            Customer customer = null;
            if (StringUtils.hasText(jwt)) {
                try {
                    customer = jwtCustomizer.decode(jwt, httpServletRequest);
                } catch (JwtException e) {
                    // an invalid token is tolerated only on anonymous paths
                    if (!anonymousPaths().contains(requestPath)) {
                        var exception = invalidAccessTokenException(e);
                        // Preferring the resolver lets the error be rendered like any other
                        // handled exception; the handler argument is null because no controller
                        // has been chosen yet.
                        var exceptionResolver = handlerExceptionResolver.getIfAvailable();
                        if (exceptionResolver != null) {
                            exceptionResolver.resolveException(
                                    httpServletRequest, httpServletResponse, null, exception);
                            // Returning skips the filter chain, but the finally block still runs
                            // and clears the context.
                            return;
                        }

                        // Without a resolver the exception propagates out of the filter to the
                        // container.
                        throw exception;
                    }
                }
            }

            if (customer == null) {
                customer = jwtCustomizer.anonymousCustomer();
            }

            // The post-processing hook runs only for authenticated customers.
            if (!customer.isAnonymous()) {
                jwtCustomizer.afterFilterProcessJwt(customer, httpServletRequest);
            }

            var customerWithContext = new CustomerWithContext(customer);
            // The client address prefers the X-Forwarded-For header and falls back to the socket's
            // remote address; Helper.realIp picks between them.
            customerWithContext.remoteHost(
                    Helper.realIp(
                            httpServletRequest.getHeader("X-Forwarded-For")
                            , httpServletRequest.getRemoteAddr()
                    )
            );

            // The header name comes from configuration; getHeader returns null when the header is
            // absent, so source may be null.
            customerWithContext.source(httpServletRequest.getHeader(properties.getRequestOriginHeader()));

            // Setting the context before calling the chain is what lets downstream code read the
            // customer.
            HopeContextHolder.setContext(customerWithContext);
            filterChain.doFilter(servletRequest, servletResponse);
        } finally {
            // This also runs when the chain throws and after the resolver path has returned.
            var statusCode = ((HttpServletResponse) servletResponse).getStatus();
            var upgrade = ((HttpServletResponse) servletResponse).getHeader("Upgrade");

            // keep the context for a successful websocket upgrade
            if (statusCode != HttpStatus.SWITCHING_PROTOCOLS.value() || !"websocket".equals(upgrade)) {
                HopeContextHolder.clearContext();
            }
        }
    }

    /**
     * Strips the context path so the result matches the service paths; for example, URI
     * "/app/api/x" with context "/app" gives "/api/x". If the URI is empty, the servlet path is
     * used, then the path info, which may be null.
     */
    protected String resolveRequestPath(final HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String contextPath = request.getContextPath();
        if (StringUtils.hasText(requestUri)) {
            if (StringUtils.hasText(contextPath) && requestUri.startsWith(contextPath)) {
                return requestUri.substring(contextPath.length());
            }

            return requestUri;
        }

        String servletPath = request.getServletPath();
        if (StringUtils.hasText(servletPath)) {
            return servletPath;
        }

        return request.getPathInfo();
    }

    /**
     * Maps any JWT failure to a login-required error and keeps the original exception as the
     * cause; it is protected so subclasses can change the mapping.
     */
    protected HopeErrorDetailException invalidAccessTokenException(JwtException exception) {
        return HopeErrorDetailException.errorBuilder()
                .error(AuthorizationErrorEnum.AUTHORIZATION_LOGIN_REQUIRED)
                .setCause(exception)
                .setMessage("Invalid or expired access token")
                .build();
    }
}
