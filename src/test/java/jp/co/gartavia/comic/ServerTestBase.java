package jp.co.gartavia.comic;

import org.junit.After;
import org.junit.Before;

import jp.co.gartavia.comic.stub.StubServers;

/** The stand-in servers around each test of the app's jobs. */
public abstract class ServerTestBase {
	protected StubServers servers;

	@Before
	public void startServers() throws Exception {
		servers = StubServers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}
}
