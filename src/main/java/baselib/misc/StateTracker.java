package baselib.misc;

import java.util.Stack;

/**
 * Keeps track of a states and elapsed time.
 */
public abstract class StateTracker {

	private int state;
	int count;
	private long startTime;

	private Stack savedStates;


	/**
	 * Set and reset the framework for a new state
	 */
	public void start(int state) {
		this.state = state;
		count = 0;
		startTime = System.currentTimeMillis();
	}


	/**
	 * Get the current state
	 */
	public final int getState() {
		return state;
	}


	/**
	 * Get elasped time since last start()
	 */
	public final long getElapsed() {
		return System.currentTimeMillis() - startTime;
	}


	/**
	 * Increment state counter
	 */
	public final void incrementCount() {
		count++;
	}


	/**
	 * Test if is first entrance into this state since last start()
	 */
	public final boolean isFirstEntry() {
		// True only when incrementCount() has run exactly once since start() or since the last
		// restoreState().
		if(count == 1) {
			return true;
		}

		return false;
	}
	

	/**
	 * Save the current state of framework on stack
	 */
	public final void saveState() {

		if(savedStates == null) {
			savedStates = new Stack();
		}

		// Snapshots are stacked, so nested saves restore in reverse order.
		savedStates.push(new StateSnapshot(this, state, startTime));
	}


	/**
	 * Restore state last saved
	 */
	public final void restoreState() {
		// Requires an earlier saveState(). With no stack yet this throws NullPointerException, and
		// with an empty stack it throws EmptyStackException.
		StateSnapshot snap = (StateSnapshot)savedStates.pop();

		state = snap.getState();
		count = snap.getCount();
		startTime = snap.getStartTime();
	}


	/**
	 * Test if not current state 
	 */
	public final boolean isNotState(int state) {
		if(this.state != state) {
			return true;
		}

		return false;
	}


	/**
	 * Test if is state
	 */
	public final boolean isState(int state) {
		if(this.state == state) {
			return true;
		}

		return false;
	}

}
