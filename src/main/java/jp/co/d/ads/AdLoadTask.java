/*
 * Runnable that hands an ad's base URL and HTML to its owning slot's web view; AdSlot.loadContent
 * posts it onto the slot's handler.
 */
package jp.co.d.ads;

final class AdLoadTask implements Runnable {
    final AdBase content;
    final AdSlot owner;

    AdLoadTask(AdSlot owner, AdBase content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public final void run() {
        owner.webView.loadHtml(content.getBaseUrl(), content.getHtml(), "text/html", "utf-8");
    }
}
