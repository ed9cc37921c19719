/*
 * Stand-in for the com.nordelin video ad server and CDNs, outside code: hosts adserver.example, cdn.adserver.example, cdn.videoads.example (http).
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class VideoAdServer {

	private VideoAdServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
	}
}
