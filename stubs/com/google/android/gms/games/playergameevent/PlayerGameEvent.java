// Stand-in for Play Games Services v2 (see PlayGames): one game event of the player, a type name
// with named long and boolean properties.
package com.google.android.gms.games.playergameevent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayerGameEvent {
    private final String eventTypeName;
    private final Map<String, Object> properties;

    private PlayerGameEvent(String eventTypeName, Map<String, Object> properties) {
        this.eventTypeName = eventTypeName;
        this.properties = properties;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public static final class Builder {
        private final String eventTypeName;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        public Builder(String eventTypeName) {
            this.eventTypeName = eventTypeName;
        }

        public Builder addProperty(String name, long value) {
            properties.put(name, value);
            return this;
        }

        public Builder addProperty(String name, boolean value) {
            properties.put(name, value);
            return this;
        }

        public PlayerGameEvent build() {
            return new PlayerGameEvent(eventTypeName, new LinkedHashMap<>(properties));
        }
    }
}
