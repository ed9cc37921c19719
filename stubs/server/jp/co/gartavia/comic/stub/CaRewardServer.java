/*
 * Stand-in for the CA Reward offerwall pages, outside code: hosts car.mobadme.jp (http).
 */
package jp.co.gartavia.comic.stub;

import java.util.Map;

final class CaRewardServer {

	private CaRewardServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
	}
}
