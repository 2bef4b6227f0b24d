/*
 * A marker interface with key and value type parameters and no methods, implemented by each of the
 * caches in this package.
 */
package com.solveren.im.cache;

public interface Cache<K, V> {
}
