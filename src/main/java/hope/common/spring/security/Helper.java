package hope.common.spring.security;

import org.springframework.util.StringUtils;

public final class Helper implements Constant {

	private Helper() {
	}

	/**
	 * Strips a leading "Bearer " (any case) and surrounding blanks; null stays null.
	 */
	public static String jwtNormalized(String jwt) {
		if (jwt == null) {
			return null;
		}
		String token = jwt.strip();
		if (token.regionMatches(true, 0, BEARER_PREFIX, 0, BEARER_PREFIX.length())) {
			token = token.substring(BEARER_PREFIX.length()).strip();
		}
		return token;
	}

	/**
	 * The first entry of X-Forwarded-For when it has text, else the peer address.
	 */
	public static String realIp(String forwardedFor, String remoteAddr) {
		if (StringUtils.hasText(forwardedFor)) {
			return forwardedFor.split(",")[0].strip();
		}
		return remoteAddr;
	}
}
