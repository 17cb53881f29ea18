package baselib.misc;

/**
 * Simple storage class to hold the values of a StateTracker
 * at the time that it is called.
 */
final class StateSnapshot {

	private int state;
	private int count;
	private long startTime;


	/**
	 * count is read from the tracker, while state and startTime come in as arguments. All three
	 * are copied at save time.
	 */
	StateSnapshot(StateTracker tracker, int state, long startTime) {
		this.state = state;
		this.count = tracker.count;
		this.startTime = startTime;
	}


	public int getState() {
		return state;
	}


	public int getCount() {
		return count;
	}


	public long getStartTime() {
		return startTime;
	}

}
