/* Part of the stub backend (stubs/backend): balance, recharge, withdrawal and the account flow. */
package backend;

class MoneyApi {

	static void register(StubBackend b) {
	}
}
