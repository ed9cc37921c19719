/*
 * Fetches the spot environment for the base ad from the remote endpoint, passes the text through
 * AdSpotApi.unwrap, and parses it into a SpotEnvironment; an AdException from any step reaches the
 * caller.
 */
package jp.co.d.ads;

import java.util.concurrent.Callable;

final class SpotEnvironmentCallable implements Callable<SpotEnvironment> {
    final AdBase base;
    final AdBase owner;

    SpotEnvironmentCallable(AdBase owner, AdBase base) {
        this.owner = owner;
        this.base = base;
    }

    @Override
    public final SpotEnvironment call() throws AdException {
        
        String environment = AdSpotApi
            .fetch(this.base, "https://spcdnresource-akcf.advendor.example/app/apiRich/ad_spot_environment.ashx")
            .toString();
        
        environment = AdSpotApi.unwrap(environment);
        return AdSpotApi.parse(environment);
    }
}
