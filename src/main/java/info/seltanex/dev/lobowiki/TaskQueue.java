package info.seltanex.dev.lobowiki;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/*
* FIFO queue that runs enqueued asynctasks one after another
* and notifies status listeners about the queue length.
* */
public final class TaskQueue {

	/**
	 * Static, so every TaskQueue instance shares one queue. The head is index 0 and stays in the
	 * list until dequeue removes it.
	 */
	private static ArrayList<ArticleFetchTask> tasks = new ArrayList<ArticleFetchTask>();
	String statusText = null;
	private ArrayList listeners = new ArrayList();
	Context context;
	String queueingPrefix;
	String queueingSuffix;

	public TaskQueue (Context context) {
		this.context = context;		
		queueingPrefix = this.context.getResources().getString(R.string.queueing1);
		queueingSuffix = this.context.getResources().getString(R.string.queueing2);
	}	

	/**
	 * A new listener is told the current status at once. A null status means nothing is queued.
	 */
	public void addListener(StatusListener listener) {
		listeners.add(listener);

		/* Initial announcing */
		notifyListeners(statusText);
	}

	private void notifyListeners(String msg) {
		for (Object o: listeners)
			((StatusListener) o).setStatus(msg);
	}

	public void removeListener(StatusListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Titles must be unique, so a task whose title is already queued is rejected with false. The
	 * status reads prefix, count, suffix, e.g. "<prefix> 3 <suffix>".
	 */
	public synchronized boolean enqueue(ArticleFetchTask ta) {
		boolean found = false;
		
		for (ArticleFetchTask t: tasks)
			if (t.title.equals(ta.title))
				found = true;
		
		if(found) {
			/* Duplicate found */
			return false;
		}
		
		tasks.add(ta);

		statusText = queueingPrefix + " " + Integer.toString(tasks.size()) + " " + queueingSuffix;
		notifyListeners(statusText);

		/* Start the head task if it is the only one or nothing is running */
		if(tasks.size() == 1) {
			ArticleFetchTask t = tasks.get(0);
			t.execute(t.title);
		} else if (tasks.size() >1 && allIdle()) {
			ArticleFetchTask t = tasks.get(0);
			t.execute(t.title);								
		} 

		return true;
	}

	/**
	 * Try to dequeue ArticleFetchTask t.
	 * Always succeeds.
	 *
	 * @param t the ArticleFetchTask to dequeue
	 * @return true
	 */
	public boolean dequeue(ArticleFetchTask t) {
		if (tasks.contains(t))
			tasks.remove(t);

		// After removal, any remaining head is started, so only a finished task should be
		// dequeued. An empty queue clears the status to null.
		if (tasks.size() > 0 || (tasks.size() > 1 && allIdle())) {			
			statusText = queueingPrefix + " " + Integer.toString(tasks.size()) + " " + queueingSuffix;
			notifyListeners(statusText);

			/* Start the next task */
			ArticleFetchTask next = tasks.get(0);
			next.execute(next.title);
		} else {
			if (tasks.size() == 0) {
				statusText = null;
				notifyListeners(statusText);
			}
		}

		return true;
	}

	private static boolean allIdle() {
		for (ArticleFetchTask t: tasks)
			if (t.getStatus() == AsyncTask.Status.RUNNING)
				return false;
		return true;
	}
}
