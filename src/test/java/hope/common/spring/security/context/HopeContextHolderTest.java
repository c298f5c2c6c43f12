/*
 * Checks HopeContextHolder's thread-bound context: the defaults when nothing is set, the refusal
 * of a context without a customer, and inheritance by threads started while a context is set.
 */
package hope.common.spring.security.context;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalArgumentException;

import hope.common.spring.security.Customer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HopeContextHolderTest {

	/**
	 * Cleared after each test so that a context set on the test thread cannot leak into the next
	 * one.
	 */
	@AfterEach
	void clear() {
		HopeContextHolder.clearContext();
	}

	@Test
	void withoutContextTheCustomerIsAnonymousAndIdsAreNull() {
		assertThat(HopeContextHolder.<Customer>customer().isAnonymous()).isTrue();
		assertThat(new HopeContextHolder().<Object>customerId()).isNull();
		assertThat(new HopeContextHolder().<Object>tenantId()).isNull();
	}

	@Test
	void contextWithoutCustomerIsRefused() {
		assertThatIllegalArgumentException().isThrownBy(() -> HopeContextHolder.setContext(new CustomerWithContext(null)));
	}

	@Test
	void threadStartedWhileContextIsSetSeesIt() throws InterruptedException {
		HopeContextHolder.setContext(new CustomerWithContext(new Customer("alice", "acme")));
		AtomicReference<Object> seen = new AtomicReference<>();
		// The child is created after setContext and reads on its own thread, so getting acme shows
		// that the value reaches new threads.
		Thread child = new Thread(() -> seen.set(new HopeContextHolder().tenantId()));
		child.start();
		child.join();
		assertThat(seen.get()).isEqualTo("acme");
	}
}
