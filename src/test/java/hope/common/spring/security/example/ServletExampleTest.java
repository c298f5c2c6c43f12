/*
 * Runs the shared example checks on the servlet stack. It also calls JwtFilter directly to check
 * the context's lifetime: the context is cleared once an ordinary request finishes and kept when
 * the chain answers with a 101 websocket upgrade.
 */
package hope.common.spring.security.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hope.common.spring.security.context.HopeContextHolder;
import hope.common.spring.security.servlet.jwt.JwtFilter;

import jakarta.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ServletExampleTest extends AbstractExampleTest {
	@Autowired
	JwtFilter filter;

	@Test
	void contextIsClearedAfterTheRequestAndKeptAfterWebsocketUpgrade() throws Exception {
		var request = new MockHttpServletRequest("GET", "/customer");
		request.addHeader("Authorization", "Bearer " + token());
		// The assertion runs inside the chain, while the filter still has the context set.
		filter.doFilter(request, new MockHttpServletResponse(),
			(req, res) -> assertEquals("alice", HopeContextHolder.customer().getId()));
		assertNull(HopeContextHolder.customerWithContext());

		// Same request, but here the chain switches protocols to websocket, after which the
		// context stays on this thread.
		filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
			((HttpServletResponse) res).setStatus(HttpServletResponse.SC_SWITCHING_PROTOCOLS);
			((HttpServletResponse) res).setHeader("Upgrade", "websocket");
		});
		assertEquals("alice", HopeContextHolder.customer().getId());
		// Cleared by hand, since the filter left it in place and later tests on this thread must
		// not see alice.
		HopeContextHolder.clearContext();
	}
}
