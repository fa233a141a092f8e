/*
 * Starts the replacement server (see ReplacementServer) before the tests, or the start, run.
 */
package stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		ReplacementServer.Start();
	}
}
