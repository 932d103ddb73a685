/* Part of the stub backend (stubs/backend): one task and what is done with it: comments, likes, reports, bids, choosing, cancelling, refunds, paying. */
package backend;

class TaskApi {

	static void register(StubBackend b) {
	}
}
