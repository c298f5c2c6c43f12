// Stand-in for the framework's wire module, which no registry serves: the members this project calls.
package hope.common.wire.errors;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error with its HTTP status and the properties that describe this occurrence.
 */
public class ErrorDetail {
	private final String code;
	private final int status;
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public ErrorDetail(String code, int status) {
		this.code = code;
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public int getStatus() {
		return status;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public ErrorDetail setProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}
}
