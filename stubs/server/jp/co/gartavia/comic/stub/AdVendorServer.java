/*
 * Stand-in for the AdVendor (jp.co.d) spot API, outside code: hosts spcdnresource-akcf.advendor.example (https).
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class AdVendorServer {

	private AdVendorServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
	}
}
