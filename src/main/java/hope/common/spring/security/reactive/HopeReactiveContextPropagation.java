/*
 * Bridges Reactor's subscriber context to the thread-local HopeContextHolder. A global operator
 * hook wraps each subscriber in HopeContextLifter. JwtFilter stores the CustomerWithContext under
 * a private key through writeContext. Each signal passing through a wrapper first installs that
 * value on the delivering thread, then restores what the thread held before. The hook exists only
 * after ensureRegistered has run, which the reactive configuration does from its constructor.
 */
package hope.common.spring.security.reactive;

import hope.common.spring.security.context.CustomerWithContext;
import hope.common.spring.security.context.HopeContextHolder;

import java.util.concurrent.atomic.AtomicBoolean;

import org.reactivestreams.Subscription;

import reactor.core.CoreSubscriber;
import reactor.core.publisher.Hooks;
import reactor.core.publisher.Operators;
import reactor.util.context.Context;
import reactor.util.context.ContextView;

/**
 * Helper responsible for keeping {@link HopeContextHolder} in sync with the
 * Reactor context. The filter writes {@link CustomerWithContext} into the
 * Reactor context and this utility makes it available for the duration of each
 * signal.
 */
public final class HopeReactiveContextPropagation {

	private HopeReactiveContextPropagation() {
	}

	private static final String HOOK_KEY = HopeReactiveContextPropagation.class.getName() + ".hook";
	private static final String CONTEXT_KEY = HopeReactiveContextPropagation.class.getName() + ".customerWithContext";
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	public static void ensureRegistered() {
		// compareAndSet lets only the first caller install the hook, even when several threads or
		// configuration instances call this at once.
		if (REGISTERED.compareAndSet(false, true)) {
			Hooks.onEachOperator(HOOK_KEY, Operators.liftPublisher((publisher, actual) -> new HopeContextLifter<>(actual)));
		}
	}

	public static Context writeContext(Context context, CustomerWithContext customerWithContext) {
		return context.put(CONTEXT_KEY, customerWithContext);
	}

	static CustomerWithContext readContext(ContextView contextView) {
		// Yields null when the key is absent, for example for pipelines not started by JwtFilter's
		// chain; withContext treats that as a reason to clear the holder.
		return contextView.getOrDefault(CONTEXT_KEY, null);
	}

	static final class HopeContextLifter<T> implements CoreSubscriber<T> {

		private final CoreSubscriber<? super T> actual;

		HopeContextLifter(CoreSubscriber<? super T> actual) {
			this.actual = actual;
		}

		@Override
		public Context currentContext() {
			// Delegating keeps the context written upstream by contextWrite visible to readContext
			// and to downstream operators.
			return actual.currentContext();
		}

		@Override
		public void onSubscribe(Subscription subscription) {
			withContext(() -> actual.onSubscribe(subscription));
		}

		@Override
		public void onNext(T value) {
			withContext(() -> actual.onNext(value));
		}

		@Override
		public void onError(Throwable throwable) {
			withContext(() -> actual.onError(throwable));
		}

		@Override
		public void onComplete() {
			withContext(actual::onComplete);
		}

		/**
		 * Saves the thread's current holder value and installs the one from this subscriber's
		 * Reactor context, or clears the holder when there is none. After the signal it restores
		 * the saved value in finally, so a thread shared with other pipelines gets its prior state
		 * back even if the action throws.
		 */
		private void withContext(Runnable action) {
			CustomerWithContext previous = HopeContextHolder.customerWithContext();
			CustomerWithContext current = HopeReactiveContextPropagation.readContext(actual.currentContext());
			try {
				if (current != null) {
					HopeContextHolder.setContext(current);
				} else {
					HopeContextHolder.clearContext();
				}
				action.run();
			} finally {
				if (previous != null) {
					HopeContextHolder.setContext(previous);
				} else {
					HopeContextHolder.clearContext();
				}
			}
		}
	}
}
