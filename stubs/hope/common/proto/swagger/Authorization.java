// Stand-in for the framework's proto module, which no registry serves: the members this project calls.
package hope.common.proto.swagger;

public class Authorization {
	private final boolean anonymous;

	public Authorization(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isAnonymous() {
		return anonymous;
	}
}
