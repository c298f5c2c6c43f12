// Stand-in for the framework's service module, which no registry serves: the members this project calls.
package hope.common.service.api;

import hope.common.proto.swagger.Schema;

public class ServiceMethod {
	private final String path;
	private final Schema schema;

	public ServiceMethod(String path, Schema schema) {
		this.path = path;
		this.schema = schema;
	}

	public String getPath() {
		return path;
	}

	public Schema getSchema() {
		return schema;
	}
}
