/*
 * Runs a unit of work through doWork, either on the calling thread or on TaskExecutor, and tracks
 * it through integer states while other threads ask it to pause, resume or cancel. Those requests
 * only set pendingState or open the gate; the worker acts on them when doWork calls
 * resumeIfRequested, and blocks on the gate while paused. Each thread keeps a stack of the tasks
 * it is executing, and a static map finds live tasks by id. requestDecision lets doWork block
 * until a listener answers through handleEvent. After each execute, handlers and listeners are
 * cleared and finish listeners are called once.
 */
package app.core;

import android.os.ConditionVariable;

import androidx.annotation.NonNull;

import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.android.util.Profiler;
import com.pelvorix.android.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A unit of work that can be executed in a background thread.
 * 
 * Tasks can be executed/postponed/cancelled etc.
 * 
 */

public class Task {

	public EventSource.ProgressInfo stats = new EventSource.ProgressInfo();
	public int index = -1;
	/**
	 * Creation time in milliseconds, used as the key into tasksById; the JSON constructor may
	 * replace it with "task_id".
	 */
	private long taskId = System.currentTimeMillis();
	private boolean subTask;

	/**
	 * Maps a thread id to a stack of the tasks executing on that thread, so nested execute calls
	 * on one thread stack up. Access is guarded by locking this map.
	 */
	private static HashMap<Long, Stack<Task>> threadTasks = new HashMap<Long, Stack<Task>>();
	private static ArrayList<TaskIdleListener> globalListeners = new ArrayList<TaskIdleListener>();
	private static Map<Long, Task> tasksById = Collections.synchronizedMap(new HashMap<Long, Task>());
	private Task parent;

	// states: 1 prepared, 2 running, 3 paused, 4 finished, 5 cancelled
	private Integer state = new Integer(1);
	/**
	 * The state another thread has asked for. The worker acts on it only in resumeIfRequested, and
	 * it is guarded by stateLock.
	 */
	private Integer pendingState = new Integer(1);
	/**
	 * The worker blocks here while paused or while waiting for a decision. An open left before
	 * block makes block return at once, so each wait closes the gate again afterwards.
	 */
	private ConditionVariable gate = new ConditionVariable();
	private final Object stateLock = new Object();

	/**
	 * Returns true when no task is running on any thread.
	 */
	public static boolean noActiveTasks() {
		return threadTasks.size() == 0;
	}

	/**
	 * Drops a stack once it is empty. When the last stack goes, idle listeners run on a copy of
	 * the list while the threadTasks lock is still held.
	 */
	private static Task popCurrent() {
		synchronized (threadTasks) {
			long tid = Thread.currentThread().getId();

			Stack<Task> stack;
			if (!threadTasks.containsKey(tid))
				return null;

			stack = threadTasks.get(tid);
			Task t = null;
			if (stack.size() != 0)
				t = stack.pop();
			if (stack.size() == 0)
				threadTasks.remove(tid);
			if (threadTasks.size() == 0) {
				if (globalListeners.size() > 0) {
					ArrayList<TaskIdleListener> listeners = new ArrayList<TaskIdleListener>(
							globalListeners);
					for (TaskIdleListener l : listeners) {
						l.onIdle();
					}
				}
			}

			return t;
		}
	}

	private static void pushCurrent(Task task) {
		synchronized (threadTasks) {
			long tid = Thread.currentThread().getId();

			Stack<Task> stack = threadTasks.get(tid);
			if (stack == null) {
				stack = new Stack<Task>();
				threadTasks.put(tid, stack);
			}
			stack.push(task);
		}
	}

	private void setPendingState(int newState) {
		synchronized (stateLock) {
			pendingState = newState;
		}
	}

	/**
	 * Mirrors the state into params as "status". Listeners are copied under the lock and called
	 * outside it, so a listener may add or remove listeners.
	 */
	private void notifyStateChanged(int oldState, int state) {
		putParam("status", state);
		List<TaskListener> cp = new LinkedList();
		synchronized (stateListeners) {
			cp.addAll(stateListeners);
		}
		for (int i = 0; i < cp.size(); ++i)
			cp.get(i).onStateChanged(this, oldState, state);
		cp.clear();
	}

	private String description;
	private List<TaskListener> stateListeners = new ArrayList<TaskListener>();
	private List<TaskFinishListener> finishListeners = new ArrayList<TaskFinishListener>();
	private List<EventSource> handlers = new ArrayList<EventSource>();
	private AccessTasks decisionListener = null;
	private boolean finished = false;
	private JSONObject params = new JSONObject();
	protected long startTime = -1;
	private boolean cancelled = false;
	private TaskEvent outcome = new TaskEvent();
	protected int type = 0;

	protected boolean enabled = true;
	// pause execution
	protected boolean paused = false;
	// allow the user to cancel(X) this task
	protected boolean cancellable = true;

	protected boolean restartable = false;
	public boolean decisionMade = false;
	public boolean deciding = false;
	HashMap<Class<? extends AccessTasks.TaskState>, AccessTasks.TaskState> decisionCache = new HashMap<Class<? extends AccessTasks.TaskState>, AccessTasks.TaskState>();

	public static void addGlobalListener(TaskIdleListener l) {
		synchronized (globalListeners) {
			if (!globalListeners.contains(l))
				globalListeners.add(l);
		}
	}

	/**
	 * Only the top of each thread's stack is checked, so a task with a nested task running above
	 * it is not seen.
	 */
	public static boolean isRunningOfType(Class ref) {
		synchronized (threadTasks) {
			for (Stack<Task> stack : threadTasks.values()) {
				if (!stack.isEmpty() && ref.isInstance(stack.peek()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when the top task has been marked through setFinished.
	 */
	public static Task current() {
		synchronized (threadTasks) {
			long tid = Thread.currentThread().getId();
			Stack<Task> stack = threadTasks.get(tid);
			if (stack != null && stack.size() > 0) {
				Task task = stack.peek();
				if (task.isFinished())
					return null;
				return task;
			}
		}
		return null;
	}

	public static Task findById(long id) {
		return tasksById.get(id);
	}

	/**
	 * After finish on a running task, cancelled is true while state stays 2 until execute ends, so
	 * callers see 5.
	 */
	public int getState() {
		if (cancelled) {
			if (state == 2) {
				// a cancelled task that is still running reports the cancelled state
				return 5;
			}
		}

		synchronized (stateLock) {
			return state;
		}
	}

	public int getType() {
		return type;
	}

	public Task(JSONObject params) {
		this();
		this.params = params;
		taskId = params.optLong("task_id", taskId);
		type = params.optInt("task_type");
		restartable = params.optBoolean("restartable");
		description = params.optString("task_desc");
		startTime = params.optLong("start_time", -1);
		params.optLong("end_time", -1);
		// Without a "status" key optInt yields 0, and run accepts only states 1, 4 and 5.
		setState(params.optInt("status"));
	}

	public Task() {
		tasksById.put(taskId, this);
	}

	/**
	 * Derived classes should override this to do the actual work.
	 * 
	 * @return true if the task has completed successfully, false otherwise.
	 */
	public boolean doWork() {
		return true;
	}

	protected void onFinish() {
	}

	protected boolean isProfilingEnabled() {
		return true;
	}

	/**
	 * Override to be notified when an update/event occurs.
	 */
	public void handleEvent(int eventType, Object... data) {
		// Event 5 answers requestDecision, and data[0] must be the TaskState. decisionMade keeps
		// applyToAll, so later requests skip the listener. resume then wakes the wait in
		// waitAndResume.
		if (eventType == 5) {
			// make a decision
			AccessTasks.TaskState decision = (AccessTasks.TaskState) data[0];
			decision.decided = true;
			decisionMade = decision.applyToAll;

			// continue waiting
			resume();
		}
	}

	protected boolean hasHandlers() {
		return handlers.size() > 0;
	}

	public boolean isFinished() {
		return finished;
	}

	public void notifyHandlers(EventSource.ProgressInfo inf) {
		try {
			if (cancelled)
				return;

			// An exception from one handler ends this round for the remaining handlers and is
			// discarded.
			for (int i = 0; i < handlers.size(); ++i)
				handlers.get(i).onProgress(this, inf);
		} catch (Exception e) {
		}
	}

	public synchronized void putParam(String key, Object value) {
		try {
			params.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void removeHandler(EventSource handler) {
		handlers.remove(handler);
	}

	public void removeStateListener(TaskListener listener) {
		synchronized (stateListeners) {
			stateListeners.remove(listener);
		}
	}

	public void cancel() {
		cancelWith(null);
	}

	/**
	 * Ignored once the task is cancelled, finished or already cancelled by state.
	 */
	public void finish(int outcome, Object data) {
		if (cancelled)
			return;

		int state = getState();
		if (state == 5
				|| state == 4)
			return;

		setPendingState(5);
		setResult(outcome, data);
		boolean wasPaused = state == 3;
		// A paused worker is blocked in resumeIfRequested; opening the gate lets it see
		// pendingState 5 and return true.
		if (wasPaused) {
			gate.open();
		} else {
			// Otherwise the task is marked cancelled at once. Because setState skips notifications
			// while cancelled, this 5 is the last state change listeners hear.
			restartable = false;
			cancelled = true;
			notifyStateChanged(state, 5);
		}
	}

	public void cancelWith(Object payload) {
		// Outcome code 1 marks a cancel; run checks it before executing on the executor thread.
		finish(1, payload);
	}

	public void pause() {
		if (getState() != 2)
			return;

		// Only a request: the pause takes effect the next time the worker calls resumeIfRequested.
		setPendingState(3);
	}

	public void reset() {
		state = pendingState = 1;
		stats.progress = 0;
		setResult(0, null);
	}

	public void resume() {
		if (getState() != 3) {
			// A task waiting in requestDecision is in the waiting state rather than 3, so opening
			// the gate here releases that wait.
			if (deciding)
				gate.open();
			return;
		}

		// Clearing the request keeps the worker from pausing again right after it wakes.
		setPendingState(1);
		gate.open();
	}

	public void sendEvent(int eventType, Object... data) {
		handleEvent(eventType, data);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDescription(String desc) {
		description = desc;
		putParam("task_desc", desc);
	}

	public void setParent(Task p) {
		parent = p;
	}

	public void setDecisionListener(AccessTasks listener) {
		decisionListener = listener;
	}

	public void setResult(int outcome, Object data) {
		this.outcome.code = outcome;
		this.outcome.data = data;
	}

	public void setState(int newState) {
		int old = state;

		synchronized (stateLock) {
			if (newState == state)
				return;

			state = newState;

			// propagate
			if (parent != null && !subTask) {
				if (state == 2
						|| state == 3) {
					parent.setState(state);
				}
			}
		}
		if (!cancelled)
			notifyStateChanged(old, state);
	}

	public void addFinishListener(TaskFinishListener l) {
		synchronized (finishListeners) {
			if (!finishListeners.contains(l))
				finishListeners.add(l);
		}
	}

	public void addHandler(EventSource handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public synchronized JSONObject getParams() {
		return params;
	}

	public void addHandlers(List<EventSource> handlers) {
		for (int i = 0; i < handlers.size(); ++i)
			addHandler(handlers.get(i));
	}

	public void waitAndResume() {
		if (getState() != 2)
			return;

		// Blocks until resume, unblock, finish or handleEvent opens the gate; closing it
		// afterwards makes the next wait block again.
		setState(3);
		gate.block();
		gate.close();
		setState(2);
	}

	public void addStateListener(TaskListener l) {
		synchronized (stateListeners) {
			if (!stateListeners.contains(l))
				stateListeners.add(l);
		}
	}

	/**
	 * Blocks while a pause is pending.
	 * 
	 * @return true if the task was cancelled.
	 */
	public boolean resumeIfRequested() {
		int state = this.getState();

		boolean updated = false;

		synchronized (stateLock) {
			// Example: pause() sets pendingState to 3, and here state 2 becomes 3 and the worker
			// blocks. resume() sets pendingState to 1 and opens the gate. The worker closes it,
			// returns to 2 and returns false.
			if (pendingState == 3) {
				if (state == 2) {
					setState(3);
					updated = true;
				}
			} else if (pendingState == 5) {
				// keep result 12, otherwise mark the task cancelled
				TaskEvent current = getResult();
				setResult(current == null || current.code != 12 ? 1 : 12,
						current != null ? current.data : null);

				return true;
			}
		}

		// this.state is read again because another thread may have changed it after the lock was
		// released.
		if (updated && this.state == 3) {
			gate.block();
			gate.close();
			setState(2);

			synchronized (stateLock) {
				// A finish that arrived during the pause turns the result into code 1.
				if (pendingState == 5) {
					setResult(1, null);
					return true;
				}
			}
		}

		return false;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void start() {
		run(true);
	}

	public void run(boolean subTask) {
		int state;
		synchronized (stateLock) {
			state = this.state;
		}
		// A running or paused task cannot be started again; only the prepared, finished or
		// cancelled states are accepted.
		if (state != 1
				&& state != 5
				&& state != 4)
			return;

		this.cancelled = false;
		this.subTask = subTask;
		
		// True runs execute on a TaskExecutor thread (start uses this); false runs it on the
		// caller's thread.
		if (subTask) {
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// With an outcome code of 1 when the executor thread starts, execute is
					// skipped, and finish listeners are told success and then cleared.
					if (outcome.code != 1) {
						execute();
					} else {
						synchronized (finishListeners) {
							for (TaskFinishListener l : finishListeners) {
								try {
									l.onTaskFinished(Task.this, true);
								} catch (Exception e) {}
							}
							finishListeners.clear();
						}
					}
				}
			});
		} else {
			execute();
		}
	}

	protected void execute() {
		// Clears the previous result and pending state so a rerun starts from state 1 with code 0.
		reset();

		pushCurrent(this);
		
		// A previous execute removed the id, so a rerun registers it again.
		if (!tasksById.containsKey(taskId)) tasksById.put(taskId, this);
		
		setState(2);

		boolean result = true;

		if (isProfilingEnabled())
			Profiler.begin();

		try {
			result = doWork();
		} catch (Exception e) {
			e.printStackTrace();
			setResult(10000, new TaskEvent.MessageResult(e.toString(),
					e));
			result = false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			result = false;
			setResult(5, new TaskEvent.MessageResult(e.toString(), e));
		}

		if (isProfilingEnabled())
			Profiler.end();

		// The state is set before a missing failure code is filled in, so state listeners see code
		// 0 for a failure doWork did not explain.
		setState(result ? 4 : 5);

		// doWork returned false without a code: 9 when ConnectionUtils reports no connection,
		// otherwise 10000.
		if (!result && outcome.code == 0) {
			if (!ConnectionUtils.isConnected()) {
				setResult(9, null);
			} else
				setResult(10000, null);
		}

		tasksById.remove(taskId);
		popCurrent();

		// Handlers, state listeners and the decision listener are dropped after every run and must
		// be added again before the next one.
		handlers.clear();
		synchronized (stateListeners) {
			stateListeners.clear();
		}
		decisionListener = null;

		// Each finish listener is called once. It gets false if onFinish threw; the list is then
		// cleared, so the finally loop finds it empty. Otherwise it gets true.
		try {
			onFinish();
		} catch (Exception e) {
			synchronized (finishListeners) {
				for (TaskFinishListener l : finishListeners) {
					try {
						l.onTaskFinished(this, false);
					} catch (Exception e1) {
					}
				}
				finishListeners.clear();
			}
		} finally {
			synchronized (finishListeners) {
				for (TaskFinishListener l : finishListeners) {
					try {
						l.onTaskFinished(this, true);
					} catch (Exception e) {
						
					}
				}
				finishListeners.clear();
			}
		}
	}

	public void unblock() {
		gate.open();
	}

	@NonNull
	public <T extends AccessTasks.TaskState> T requestDecision(Class<T> type, Object... data) {
		if (decisionListener == null) {
			throw new IllegalStateException("DecisionListener not set!");
		}

		deciding = true;
		if (parent != null && !subTask)
			parent.deciding = true;
		
		// The cached instance is reused across calls and reruns, so earlier answers stay on it.
		AccessTasks.TaskState decision = getDecision(type);
		if (data != null) {
			decision.apply(data);
		}

		// The listener is skipped when the decision is already made with applyToAll, or when it is
		// made and the task is cancelled.
		if (!decision.decided || (!decision.applyToAll && !cancelled)) {
			decision.decided = false;

			if (!decisionMade) {
				decisionListener.onDecisionRequested(this, decision);
				if (!decision.decided) {
					// The listener did not answer synchronously, so the worker waits until
					// handleEvent or resume opens the gate.
					waitAndResume();
				}
				// Clears an open left by handleEvent's resume so the next wait blocks.
				gate.close();
			}
		}

		deciding = false;
		if (!subTask)
			if (parent != null)
				parent.deciding = false;

		return (T) decision;
	}

	/**
	 * Acquire an instance of the given class. Other users of the class type can
	 * expect to receive the same instance later.
	 * 
	 * @throws IllegalArgumentException if the class cannot be instantiated
	 */
	@NonNull
	public <T extends AccessTasks.TaskState> T getDecision(Class<T> type) {
		// The class needs an accessible no-argument constructor, and any failure to create one
		// surfaces as IllegalArgumentException. reset does not clear this cache.
		AccessTasks.TaskState decision = decisionCache.get(type);
		if (decision == null) {
			try {
				decision = type.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}

			decisionCache.put(type, decision);
		}

		return (T) decision;
	}

	public String getDescription() {
		return description;
	}

	public List<EventSource> getHandlers() {
		return handlers;
	}

	public long getStartTime() {
		return startTime;
	}

	public AccessTasks getDecisionListener() {
		return decisionListener;
	}

	public long getTaskId() {
		return taskId;
	}

	public TaskEvent getResult() {
		return outcome;
	}
}
