// Stand-in for the adstir SDK's user event reporter, outside code: the last built event is kept, not sent.
package com.ad_stir.user_event;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdstirUserEvent {
    public static String mediaSymbol;
    public static AdstirUserEvent lastEvent;

    public final String name;
    public final Map<String, String> parameters;

    AdstirUserEvent(String name, Map<String, String> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public static void setMediaSymbol(String symbol) {
        mediaSymbol = symbol;
    }

    public static class Builder {
        private final Map<String, String> parameters = new LinkedHashMap<>();

        public Builder setParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public Builder setPaymentAmount(int amount) {
            return setParameter("payment_amount", String.valueOf(amount));
        }

        public Builder setTitle(String title) {
            return setParameter("title", title);
        }

        public Builder setCategory(String category) {
            return setParameter("category", category);
        }

        public AdstirUserEvent build(String name) {
            AdstirUserEvent event = new AdstirUserEvent(name, parameters);
            lastEvent = event;
            return event;
        }
    }
}
