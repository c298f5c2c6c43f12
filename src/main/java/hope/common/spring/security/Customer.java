package hope.common.spring.security;

/**
 * The customer that a request's JWT names. The anonymous customer is the one with no id.
 */
public class Customer {
	private final Object id;
	private final Object tenantId;

	public Customer(Object id, Object tenantId) {
		this.id = id;
		this.tenantId = tenantId;
	}

	public Object getId() {
		return id;
	}

	public Object getTenantId() {
		return tenantId;
	}

	public boolean isAnonymous() {
		return id == null;
	}
}
