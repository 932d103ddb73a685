/* Part of the stub backend (stubs/backend): services offered by users. */
package backend;

class ProviderApi {

	static void register(StubBackend b) {
	}
}
