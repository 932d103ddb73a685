/* Part of the stub backend (stubs/backend): the task hall: task lists by order, sex and type, the newest tasks. */
package backend;

class HallApi {

	static void register(StubBackend b) {
	}
}
