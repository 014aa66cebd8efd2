/*
 * Single-method callback that receives a result as an untyped Object.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.network;

interface ObjectCallback {
	void callback(Object obj);
}
