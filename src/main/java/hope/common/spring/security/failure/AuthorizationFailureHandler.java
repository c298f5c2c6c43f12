package hope.common.spring.security.failure;

import hope.common.api.exceptions.HopeErrorDetailException;
import hope.common.proto.swagger.Authorization;
import hope.common.service.api.ServiceMethodContext;
import hope.common.spring.security.Customer;
import hope.common.wire.errors.AuthorizationErrorEnum;

import java.util.Map;

/**
 * authorize context:
 * 1 schema (resource path with jwt-authorities from annotation (request-mapping :@GetMapping@PostMapping and others)
 * 2 customer (resource path with jwt-authorities from user
 * 3 ...
 * */
@FunctionalInterface
public interface AuthorizationFailureHandler {
	/**
	 * The default never returns normally: it always throws an authorization failure. The "path"
	 * property is set on a copy of the enum entry, not on the entry itself.
	 */
	AuthorizationFailureHandler DEFAULT = (method, authorization, customer, ctx) -> {
		throw HopeErrorDetailException.errorBuilder(
				AuthorizationErrorEnum.AUTHORIZATION_FAILURE
						.copy().setProperty("path", method.path()))
			.build();
	};
	void handle(final ServiceMethodContext method, final Authorization authorization, final Customer customer, final Map ctx) throws HopeErrorDetailException;
}
