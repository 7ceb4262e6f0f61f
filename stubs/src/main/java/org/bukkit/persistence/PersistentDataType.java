// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.persistence;

/**
 * Only STRING and INTEGER, each mapping to itself.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new Primitive<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new Primitive<>(Integer.class);

    Class<C> getComplexType();

    final class Primitive<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        Primitive(Class<T> type) { this.type = type; }

        @Override public Class<T> getComplexType() { return type; }
    }
}
