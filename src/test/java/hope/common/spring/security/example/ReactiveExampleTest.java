/*
 * Runs the shared example checks on the reactive stack and adds one more. That handler moves onto
 * a boundedElastic thread before reading the customer, which shows the holder still sees the
 * request's customer after the thread switch.
 */
package hope.common.spring.security.example;

import static org.assertj.core.api.Assertions.assertThat;

import hope.common.spring.security.context.HopeContextHolder;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * Forces a reactive server even when servlet classes are on the test classpath.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
	properties = "spring.main.web-application-type=reactive")
@Import(ReactiveExampleTest.ThreadHop.class)
class ReactiveExampleTest extends AbstractExampleTest {

	@RestController
	static class ThreadHop {
		@GetMapping("/thread-hop")
		Mono<String> threadHop() {
			// publishOn runs map on a scheduler thread, whose name the test checks to be sure the
			// read happened off the request thread.
			return Mono.just("").publishOn(Schedulers.boundedElastic())
				.map(ignored -> Thread.currentThread().getName() + " " + HopeContextHolder.customer().getId());
		}
	}

	@Test
	void customerIsVisibleAfterPublishOn() {
		client.get().uri("/thread-hop").header("Authorization", "Bearer " + token())
			.exchange()
			.expectBody(String.class)
			.value(body -> assertThat(body).startsWith("boundedElastic").endsWith(" alice"));
	}
}
