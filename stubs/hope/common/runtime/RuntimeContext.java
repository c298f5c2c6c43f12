// Stand-in for the framework's runtime module, which no registry serves: the members this project calls.
package hope.common.runtime;

import hope.common.service.Module;

/**
 * The running module, which the framework's runtime sets at start.
 */
public enum RuntimeContext {
	INSTANCE;

	private volatile Module module;

	public Module getModule() {
		return module;
	}

	public void setModule(Module module) {
		this.module = module;
	}
}
