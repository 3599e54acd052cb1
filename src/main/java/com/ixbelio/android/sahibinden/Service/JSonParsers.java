/*
 * Declares a class with no fields or methods.
 */
package com.ixbelio.android.sahibinden.Service;

public class JSonParsers {
}
