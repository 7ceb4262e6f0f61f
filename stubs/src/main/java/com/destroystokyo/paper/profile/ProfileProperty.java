// Part of the stand-in for the Paper server (stubs/).
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value) {
    public String getName() { return name; }
}
