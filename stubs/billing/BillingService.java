/*
 * Stand-in for the carrier billing service, which is not rebuilt here. It takes a purchase request
 * and answers unpaid. Only a test's own call to answerPaid makes it answer paid.
 */
package billing;

public final class BillingService {
	private static boolean paid;

	/** For tests only. */
	public static void answerPaid(boolean value) {
		paid = value;
	}

	/**
	 * True when the item was paid for.
	 */
	public static boolean purchase(int item) {
		return paid;
	}
}
