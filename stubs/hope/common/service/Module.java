// Stand-in for the framework's service module, which no registry serves: the members this project calls.
package hope.common.service;

import hope.common.service.api.Service;

import java.util.Map;

/**
 * A module of the application and the services that it offers, by name.
 */
public record Module(Services service) {
	public record Services(Map<String, Service> services) {
	}
}
