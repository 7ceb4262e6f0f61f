// Part of the stand-in for the Paper server (stubs/).
package com.destroystokyo.paper.profile;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A player's name, id and properties (the skin is the "textures" property). */
public class PlayerProfile {
    private final UUID id;
    private final String name;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public PlayerProfile(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public Set<ProfileProperty> getProperties() { return properties; }

    public PlayerProfile copy() { PlayerProfile p = new PlayerProfile(id, name); p.properties.addAll(properties); return p; }
}
