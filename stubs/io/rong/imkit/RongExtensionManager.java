// Stand-in for the RongCloud IM kit's RongExtensionManager: the live list of registered extension modules.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
	private static RongExtensionManager instance = null;
	private final List<IExtensionModule> modules = new ArrayList<IExtensionModule>();

	public static RongExtensionManager getInstance() {
		if (instance == null) {
			instance = new RongExtensionManager();
		}
		return instance;
	}

	public List<IExtensionModule> getExtensionModules() {
		return modules;
	}

	public void registerExtensionModule(IExtensionModule module) {
		modules.add(module);
	}

	public void unregisterExtensionModule(IExtensionModule module) {
		modules.remove(module);
	}
}
