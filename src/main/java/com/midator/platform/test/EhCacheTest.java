/*
 * Declares an empty class with no fields or methods.
 */
package com.midator.platform.test;

public class EhCacheTest {
}
