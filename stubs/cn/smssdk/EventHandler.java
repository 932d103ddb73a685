/* Stand-in for the Mob SMS SDK (not served): receives the results of SMSSDK requests. */
package cn.smssdk;

public abstract class EventHandler {
	/** Called on a worker thread; does nothing by default. */
	public void afterEvent(int event, int result, Object data) {
	}
}
