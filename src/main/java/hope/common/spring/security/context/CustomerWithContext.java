/*
 * Bundles a customer with per-request details (source, remote host and user agent), whose setters
 * share the getter's name and return this so the filter can fill them in a chain.
 */
package hope.common.spring.security.context;

import hope.common.spring.security.Customer;

/**
 * this is request-related context ,includes information from request-header,cookie and etc.
 * */
public class CustomerWithContext {
	/**
	 * Package-visible and final so HopeContextHolder.setContext can reject a context whose
	 * customer is null by reading the field directly.
	 */
	final Customer customer;
	protected String source;

	private String remoteHost;
	private String userAgent;

	public CustomerWithContext(Customer customer) {
		this.customer = customer;
	}

	public Customer customer() {
		return customer;
	}

	public CustomerWithContext source(String source) {
		this.source = source;
		return this;
	}

	public String source() {
		return source;
	}

	public String remoteHost() {
		return remoteHost;
	}

	public CustomerWithContext remoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
		return this;
	}

	public String userAgent() {
		return userAgent;
	}

	public CustomerWithContext userAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}
}
