/* Part of the stub backend (stubs/backend): user pages, profile, follows, blacklist, verification, settings. */
package backend;

class UserApi {

	static void register(StubBackend b) {
	}
}
