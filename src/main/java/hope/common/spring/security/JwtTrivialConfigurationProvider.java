package hope.common.spring.security;

/**
 * Implemented by application beans that set hope.security values in code.
 */
@FunctionalInterface
public interface JwtTrivialConfigurationProvider {
	void configure(HopeSecurityProperties properties);
}
