/*
 * Stand-in for the VAMP mediation server and CDN, outside code: hosts mediation.vamp.example, cdn.example, vendor.example (https).
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class VampServer {

	private VampServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
	}
}
