/*
 * Gives every test class a Robolectric runner whose class loader leaves the org.apache.http
 * package uninstrumented.
 */
package info.seltanex.dev.lobowiki;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test class: HttpClient's org.apache.http classes come from the class
 * path, not from android-all's partial copy.
 */
public class WikiTestRunner extends RobolectricTestRunner {
	public WikiTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// With doNotAcquirePackage, Robolectric's loader passes those classes to its parent, so
		// the copies on the test class path are the ones loaded.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
