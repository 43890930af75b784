/*
 * Marker interface that declares no methods for models to implement.
 */
package com.callazo.persistence;

public interface Persistable {
}
