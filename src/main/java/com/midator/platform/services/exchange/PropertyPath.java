package com.midator.platform.services.exchange;

/**
 * Base of every property path (item: paths, MAPI tags, named properties), so that path lists can
 * hold all of them.
 */
public abstract class PropertyPath {
}
