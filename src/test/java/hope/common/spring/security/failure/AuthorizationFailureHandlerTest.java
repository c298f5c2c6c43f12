/*
 * Checks that the default authorization failure handler throws a 403 error carrying the
 * AUTHORIZATION_FAILURE code and the method's path as a property.
 */
package hope.common.spring.security.failure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

import hope.common.api.exceptions.HopeErrorDetailException;
import hope.common.spring.security.Customer;
import hope.common.wire.errors.AuthorizationErrorEnum;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AuthorizationFailureHandlerTest {

	@Test
	void defaultThrowsAuthorizationFailureWithThePath() {
		var failure = catchThrowableOfType(HopeErrorDetailException.class,
			() -> AuthorizationFailureHandler.DEFAULT.handle(() -> "/orders", null, new Customer("alice", null), Map.of()));
		assertThat(failure.getStatusCode().value()).isEqualTo(403);
		assertThat(failure.getDetail().getCode()).isEqualTo(AuthorizationErrorEnum.AUTHORIZATION_FAILURE.name());
		assertThat(failure.getDetail().getProperties()).containsEntry("path", "/orders");
		// The path went into a copy, so the enum's fresh details stay without properties for later
		// failures.
		assertThat(AuthorizationErrorEnum.AUTHORIZATION_FAILURE.copy().getProperties()).isEmpty();
	}
}
