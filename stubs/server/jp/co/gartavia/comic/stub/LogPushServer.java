/*
 * Stand-in for the LogPush API, outside code: hosts push-api.example, sdk-api.example (https).
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class LogPushServer {

	private LogPushServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
	}
}
