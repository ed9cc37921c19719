/*
 * Stand-in for the Five (com.tormeren) ad source, outside code: hosts ads.tormeren.example.
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class TormerenAdServer {

	private TormerenAdServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
	}
}
