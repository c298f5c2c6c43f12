/*
 * Test application with one handler on three paths. The handler reports the customer that
 * HopeContextHolder gives it and, when a context is set, the request's remote host and origin. Its
 * constructor registers a module whose only service method, /public/customer, allows anonymous
 * callers, so the security filters can tolerate bad tokens on that path.
 */
package hope.common.spring.security.example;

import hope.common.proto.swagger.Authorization;
import hope.common.proto.swagger.Schema;
import hope.common.runtime.RuntimeContext;
import hope.common.service.Module;
import hope.common.service.api.Service;
import hope.common.service.api.ServiceMethod;
import hope.common.spring.security.Customer;
import hope.common.spring.security.context.CustomerWithContext;
import hope.common.spring.security.context.HopeContextHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example application: answers what HopeContextHolder gives its handler.
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

	public ExampleApplication() {
		// What the framework's runtime would do: /public/customer is a method with anonymous
		// authorization, so a bad token is tolerated there.
		ServiceMethod method = new ServiceMethod("/public/customer", new Schema(new Authorization(true)));
		// Set in the constructor so that the module is in place before the first request is
		// served.
		RuntimeContext.INSTANCE.setModule(new Module(new Module.Services(Map.of("example", new Service(List.of(method))))));
	}

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@GetMapping({"/customer", "/public/customer", "/ignored/customer"})
	public Map<String, Object> customer() {
		Customer customer = HopeContextHolder.customer();
		// LinkedHashMap keeps keys in insertion order and, unlike Map.of, allows null values such
		// as an anonymous id.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("id", customer.getId());
		body.put("tenantId", customer.getTenantId());
		body.put("anonymous", customer.isAnonymous());
		// Null on paths the filter skips, so remoteHost and source are left out of the body rather
		// than sent as null.
		CustomerWithContext context = HopeContextHolder.customerWithContext();
		if (context != null) {
			body.put("remoteHost", context.remoteHost());
			body.put("source", context.source());
		}
		return body;
	}
}
