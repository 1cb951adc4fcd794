/*
 * Callback through which background work reports a status line; QueueActivity treats null as
 * hiding it.
 */
package info.seltanex.dev.lobowiki;

public interface StatusListener {
	abstract void setStatus(String message);
}
