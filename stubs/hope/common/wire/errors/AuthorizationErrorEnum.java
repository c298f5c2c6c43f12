// Stand-in for the framework's wire module, which no registry serves: the members this project calls.
package hope.common.wire.errors;

public enum AuthorizationErrorEnum {
	AUTHORIZATION_FAILURE(403),
	AUTHORIZATION_LOGIN_REQUIRED(401);

	private final int status;

	AuthorizationErrorEnum(int status) {
		this.status = status;
	}

	/**
	 * A new error detail for one occurrence; the entry itself stays unchanged.
	 */
	public ErrorDetail copy() {
		return new ErrorDetail(name(), status);
	}
}
