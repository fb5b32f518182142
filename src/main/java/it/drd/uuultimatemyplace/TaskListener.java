/*
 * Callbacks a background task uses to report its start and finish.
 */
package it.drd.uuultimatemyplace;

	public interface TaskListener {
	    public void onTaskStarted();
	    public void onTaskFinished(boolean showLayout);
	}
