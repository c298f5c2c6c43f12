// Stand-in for the framework's service module, which no registry serves: the members this project calls.
package hope.common.service.api;

import java.util.List;

public class Service {
	private final List<ServiceMethod> items;

	public Service(List<ServiceMethod> items) {
		this.items = items;
	}

	public List<ServiceMethod> getItems() {
		return items;
	}
}
