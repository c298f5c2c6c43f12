// Stand-in for the framework's api module, which no registry serves: the members this project calls.
package hope.common.api.exceptions;

import hope.common.wire.errors.AuthorizationErrorEnum;
import hope.common.wire.errors.ErrorDetail;

import org.springframework.http.HttpStatusCode;
import org.springframework.web.server.ResponseStatusException;

/**
 * Carries its error's HTTP status, so Spring MVC's and WebFlux's error handling answer with it.
 */
public class HopeErrorDetailException extends ResponseStatusException {
	private final ErrorDetail detail;

	HopeErrorDetailException(ErrorDetail detail, String message, Throwable cause) {
		super(HttpStatusCode.valueOf(detail.getStatus()), message != null ? message : detail.getCode(), cause);
		this.detail = detail;
	}

	public ErrorDetail getDetail() {
		return detail;
	}

	public static Builder errorBuilder() {
		return new Builder();
	}

	public static Builder errorBuilder(ErrorDetail detail) {
		Builder builder = new Builder();
		builder.detail = detail;
		return builder;
	}

	public static class Builder {
		private ErrorDetail detail;
		private Throwable cause;
		private String message;

		public Builder error(AuthorizationErrorEnum error) {
			this.detail = error.copy();
			return this;
		}

		public Builder setCause(Throwable cause) {
			this.cause = cause;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public HopeErrorDetailException build() {
			return new HopeErrorDetailException(detail, message, cause);
		}
	}
}
