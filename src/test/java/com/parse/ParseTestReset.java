package com.parse;

/** Robolectric keeps static state between tests: undoes Parse.initialize so the next one can run. */
public class ParseTestReset {

	public static void reset() {
		try {
			// The NullPointerException is swallowed so the plugin resets below still run.
			Parse.destroy();
		} catch (NullPointerException e) {
			// ParseCommandCache.onDestroy without a cache
		}
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
