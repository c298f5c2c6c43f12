// Stand-in for the framework's proto module, which no registry serves: the members this project calls.
package hope.common.proto.swagger;

public class Schema {
	private final Authorization authorization;

	public Schema(Authorization authorization) {
		this.authorization = authorization;
	}

	public Authorization getAuthorization() {
		return authorization;
	}
}
