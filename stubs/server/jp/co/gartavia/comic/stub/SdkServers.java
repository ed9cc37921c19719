/*
 * Stand-in for the bundled SDKs' servers, outside code: adds each SDK stand-in's hosts to the local
 * servers (the same ports, certificate and hosts file as the app's stand-ins).
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class SdkServers {

	private SdkServers() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		VideoAdServer.register(s, plain, secure);
		LogPushServer.register(s, plain, secure);
		TormerenAdServer.register(s, plain, secure);
		AdVendorServer.register(s, plain, secure);
		GnAdServer.register(s, plain, secure);
		VampServer.register(s, plain, secure);
		CompassServer.register(s, plain, secure);
		CaRewardServer.register(s, plain, secure);
		TwitterServer.register(s, plain, secure);
	}
}
