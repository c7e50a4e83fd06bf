// Stand-in for Google Play in-app billing (the IabHelper that MainActivity uses), answering unpaid unless a test calls IabHelper.offerForTest.
package com.android.vending.billing.util;

/**
 * A failed inventory query; the stand-in never throws it.
 */
public class IabException extends Exception {
	/**
	 * Carries no IabResult, unlike the real class.
	 */
	private static final long serialVersionUID = 1L;
}
