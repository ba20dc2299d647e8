/*
 * Declares no fields or methods, so it holds no state and offers no operations.
 */
package com.ju.sdk.cmpm.data.impl;

public class DBImpl {

}
