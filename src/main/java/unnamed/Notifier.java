package unnamed;

/** 
 * Wakes threads waiting on a shared lock of a player.
 * */
abstract class Notifier {
	final SoundPlayer player;
	private final Object lock;
	private final String tag;
	private volatile boolean notified;

	protected Notifier(SoundPlayer player, String tag) {
		super();
		this.player = player;
		this.lock = new Object();
		this.tag = tag;
	} 
	
	/** sets the notified flag and wakes all threads waiting on the lock */
	public void signal() {
		log("notifier is acquiring lock");
		try {
			synchronized (lock) {
				// The flag is set under the lock before waking, so a waiter that checks it cannot
				// miss a signal sent before it began waiting.
				notified = true;
				lock.notifyAll();
			}
		} finally {
			log("notifier released lock");
		}
	}
	
	// logging is disabled
	private void log(String message) {
	}
}
