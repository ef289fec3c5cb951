/*
 * Declares this package's custom permission name as a compile-time string constant.
 */
package com.tencent.tmgp.bnsm;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MAIN_RECV = "com.tencent.tmgp.bnsm.permission.MAIN_RECV";
	}
}
