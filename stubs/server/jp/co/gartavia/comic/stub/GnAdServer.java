/*
 * Stand-in for the GN (jp.co.privonia) zone API, outside code: hosts a-mobile.ads.example (https).
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class GnAdServer {

	private GnAdServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
	}
}
