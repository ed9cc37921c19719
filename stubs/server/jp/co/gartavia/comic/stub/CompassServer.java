/*
 * Stand-in for the Compass ad API, outside code: hosts api.compass.example (https).
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class CompassServer {

	private CompassServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
	}
}
