// Stand-in for the framework's service module, which no registry serves: the members this project calls.
package hope.common.service.api;

/**
 * The service method that a request is authorized against.
 */
public interface ServiceMethodContext {
	String path();
}
