/*
 * Stand-in for the payment (billing) service a recharge is paid through; the code names no vendor and
 * none can be had. It takes no money, so every payment is answered unpaid. Only a test may switch it to
 * answer paid (setPaidForTest); no app code sets it.
 */
package payment;

public class PaymentService {

	private static boolean paidForTest;

	/** Asks for a payment of amount yuan; true only if it was paid. */
	public static boolean pay(double amount) {
		// Ignores amount, unlike a real payment call; returns false until setPaidForTest(true).
		return paidForTest;
	}

	/** For tests only. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}
