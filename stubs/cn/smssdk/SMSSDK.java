/*
 * Stand-in for the Mob SMS SDK (not served): verification codes kept in memory. getVerificationCode
 * makes a random 4-digit code for the phone (readable by tests via lastCodeSentTo) and
 * submitVerificationCode checks against it. Results go to every registered EventHandler on a worker
 * thread, as the real service did; the call waits for that thread, so the callers' Handler messages
 * are queued by the time it returns.
 */
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** phone -> last code sent */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler))
				handlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	private static boolean validPhone(String country, String phone) {
		if (phone == null)
			return false;
		if ("86".equals(country))
			return phone.matches("1\\d{10}");
		return phone.matches("\\d{5,15}");
	}

	public static void getVerificationCode(String country, String phone) {
		if (!validPhone(country, phone)) {
			// The error's message is plain text here, while the SDK's is a JSON text with status
			// and detail fields.
			answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("invalid phone number: " + phone));
			return;
		}
		// No text message is sent. The code stays in memory and replaces any earlier code for the
		// same phone.
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(phone, code);
		}
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (codes) {
			sent = codes.get(phone);
		}
		if (sent == null || !sent.equals(code)) {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalStateException("verification code is wrong"));
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", country);
		data.put("phone", phone);
		answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
	}

	/** The last code "texted" to phone, or null if none was. */
	public static String lastCodeSentTo(String phone) {
		synchronized (codes) {
			return codes.get(phone);
		}
	}

	private static void answer(final int event, final int result, final Object data) {
		final List<EventHandler> targets;
		synchronized (handlers) {
			targets = new ArrayList<EventHandler>(handlers);
		}
		Thread worker = new Thread(new Runnable() {
			public void run() {
				for (EventHandler h : targets)
					h.afterEvent(event, result, data);
			}
		}, "SMSSDK");
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
