/*
 * Builds one HtmlAdUnit per configured spot, loads its content and adds it to the base's slot
 * list, then sets the base to START. A unit whose creation or load throws AdException is reported
 * to the forwarder and left out, so the list can hold fewer units than spotCount; START is set
 * after the loop even when every unit fails.
 */
package jp.co.d.ads;

final class LoadSpotsRunnable implements Runnable {
    final SpotLoader spotLoader;

    LoadSpotsRunnable(SpotLoader spotLoader) {
        this.spotLoader = spotLoader;
    }

    @Override
    public final void run() {

        if (this.spotLoader.adBase.spotCount > 0) {
            for (int i = 0; this.spotLoader.adBase.spotCount > i; i++) {
                try {
                    
                    new StringBuilder("spot id : ").append(this.spotLoader.adBase.spotId);
                    AdLog.log(null);

                    AdSlot contentUnit = new HtmlAdUnit(
                        this.spotLoader.owner, AdEnvironment.getContext(),
                        this.spotLoader.adBase.forwarder, true);

                    AdEnvironment.getContext();
                    contentUnit.loadContent(this.spotLoader.owner);

                    this.spotLoader.adBase.slots.add(contentUnit);

                } catch (AdException ae) {
                    this.spotLoader.adBase.forwarder.onError(ae.code);
                }
            }
        }

        synchronized (this) {
            this.spotLoader.adBase.setState(AdState.START);
        }

    }
}
