package com.fenrotix.smartrcu;

/**
 * Exposes the C2D_MESSAGE permission name as a constant for code use.
 */
public final class Manifest {
	public static final class permission {

		public static final String C2D_MESSAGE = "com.fenrotix.smartrculibrary.permission.C2D_MESSAGE";

	}
}
