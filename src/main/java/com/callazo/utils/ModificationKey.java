package com.callazo.utils;

/**
 * A token that grants modifications; holders are compared by identity.
 */
public final class ModificationKey {
}
