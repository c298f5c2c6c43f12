/*
 * Header prefix and claim name that token parsing and decoding share.
 */
package hope.common.spring.security;

public interface Constant {
	String BEARER_PREFIX = "Bearer ";
	String TENANT_ID_CLAIM = "tenantId";
}
