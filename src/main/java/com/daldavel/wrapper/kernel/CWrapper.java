package com.daldavel.wrapper.kernel;

/**
 * Base class of the classes that the native game calls back into.
 */
public class CWrapper {
}
