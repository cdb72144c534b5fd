/*
 * Empty base class with no fields or methods; ExtendedCounters extends it.
 */
package com.sohu.inputmethod.core;

public class BaseCounters {
}
