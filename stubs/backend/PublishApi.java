/* Part of the stub backend (stubs/backend): publishing and editing tasks. */
package backend;

class PublishApi {

	static void register(StubBackend b) {
	}
}
