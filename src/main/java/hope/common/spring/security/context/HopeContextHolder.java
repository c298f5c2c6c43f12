package hope.common.spring.security.context;

import hope.common.spring.security.Customer;
import hope.common.spring.security.JwtCustomizer;

import org.springframework.util.Assert;

/**
 * context promise:
 * <br/>1 customer-context was set inside security-filter
 * <br/>2 customer-context was reset after request finished
 * <br/>3 customer-context supports thread-inherit, the children-thread can access parent-thread's context at init-time(for Async)
 */
public class HopeContextHolder {

	/**
	 * Inheritable, so a thread created while a context is set gets a copy at creation. Pooled
	 * threads keep what they copied then, not the caller's later value.
	 */
	private static final ThreadLocal<CustomerWithContext> contextHolder = new InheritableThreadLocal<>();

	/**
	 * Explicitly clears the context value from the current thread.
	 */
	public static void clearContext() {
		contextHolder.remove();
	}

	/**
	 * @return customer, the anonymous customer when no context is set
	 */
	public static <T extends Customer> T customer() {
		CustomerWithContext ctx = contextHolder.get();
		// Never returns null: with no context, the anonymous customer of JwtCustomizer.DEFAULT is
		// returned. The cast is unchecked, so a wrong T fails only where the caller uses the
		// result.
		return ctx != null ? (T) ctx.customer() : (T) JwtCustomizer.DEFAULT.anonymousCustomer();
	}

	@Deprecated(since = "2025-11")
	public static Customer getContext() {
		return customer();
	}

	public static void setContext(CustomerWithContext context) {
		Assert.notNull(context, "Only non-null CustomerWithContext instances are permitted");
		Assert.notNull(context.customer, "Only non-null Customer instances are permitted in context");
		contextHolder.set(context);
	}

	public static CustomerWithContext customerWithContext() {
		return contextHolder.get();
	}

	public <T> T customerId() {
		CustomerWithContext ctx = contextHolder.get();
		// Unlike customer(), this returns null when no context is set.
		return ctx != null ? (T) ctx.customer.getId() : null;
	}

	public <T> T tenantId() {
		CustomerWithContext ctx = contextHolder.get();
		return ctx != null ? (T) ctx.customer.getTenantId() : null;
	}
}
