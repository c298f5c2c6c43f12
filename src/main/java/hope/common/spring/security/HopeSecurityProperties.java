package hope.common.spring.security;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "hope.security")
public class HopeSecurityProperties {
	/**
	 * The header that tells where a request comes from.
	 */
	private String requestOriginHeader = "X-Request-Origin";
	/**
	 * The HMAC key (HS256, at least 32 bytes) that signs the tokens.
	 */
	private String secret;
	/**
	 * Ant-style path patterns that skip token handling.
	 */
	private List<String> ignoring = new ArrayList<>();

	public String getRequestOriginHeader() {
		return requestOriginHeader;
	}

	public void setRequestOriginHeader(String requestOriginHeader) {
		this.requestOriginHeader = requestOriginHeader;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public List<String> getIgnoring() {
		return ignoring;
	}

	public void setIgnoring(List<String> ignoring) {
		this.ignoring = ignoring;
	}
}
