/*
 * Stores option values keyed by their Option and acts as a cache Key. get returns a stored value
 * or the option's default, set chains, and putAll overlays another instance's entries. equals and
 * hashCode compare only the stored map. updateDiskCacheKey lets each stored option write its own
 * value into the digest.
 */
package com.bumptech.glide.load;

import java.security.MessageDigest;

public final class Options implements Key {
    private final androidx.collection.ArrayMap<Option<?>, Object> values = new com.bumptech.glide.util.CachedHashCodeArrayMap<>();

    /**
     * Drops the value's static type so entries typed only as Option<?> and Object can be passed to
     * update.
     */
    private static <T> void applyUpdate(Option<T> option, Object value, MessageDigest messageDigest) {
        option.update((T) value, messageDigest);
    }

    public <T> T get(Option<T> option) {
        Object object;
        // Checks containsKey rather than testing get for null, so an explicitly stored null is
        // returned instead of the default.
        if (this.values.containsKey(option)) {
            object = this.values.get(option);
        } else {
            object = option.getDefaultValue();
        }
        return (T) object;
    }

    public void putAll(Options options) {
        // Entries from the argument replace any values already stored here under the same option.
        this.values.putAll(options.values);
    }

    public <T> Options set(Option<T> option, T value) {
        this.values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Options)
            return this.values.equals(((Options) other).values);
        return false;
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + this.values + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        int i = 0;
        while (true) {
            // Walks the map by index, so the digest takes in entries in the map's own storage
            // order.
            if (i < this.values.size()) {
                Option<?> option = this.values.keyAt(i);
                Object object = this.values.valueAt(i);
                applyUpdate(option, object, messageDigest);
                i++;
                continue;
            } else {
                return;
            }
        }
    }
}
