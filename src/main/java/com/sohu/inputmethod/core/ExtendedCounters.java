/*
 * Subclass of BaseCounters that adds no fields or methods of its own.
 */
package com.sohu.inputmethod.core;

public class ExtendedCounters extends BaseCounters {
}
