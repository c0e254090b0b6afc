package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A file conflict waits for the user's answer; "apply to all" answers the later ones too. */
@RunWith(RobolectricTestRunner.class)
public class TaskDecisionTest {

	@Test
	public void oneAnswerWithApplyToAllCoversEveryConflict() throws Exception {
		final List<String> asked = new ArrayList<>();
		final List<Boolean> overwritten = new ArrayList<>();
		final Task task = new Task() {
			@Override
			public boolean doWork() {
				for (String name : new String[]{"a.txt", "b.txt"}) {
					AccessTasks.FileTask answer = requestDecision(AccessTasks.FileTask.class, name, null);
					overwritten.add(answer.overwrite);
				}
				return true;
			}
		};
		// answers later from another thread, as the conflict dialog does
		task.setDecisionListener(new AccessTasks() {
			@Override
			public void onDecisionRequested(final Task t, final TaskState state) {
				asked.add(((FileTask) state).name);
				new Thread(() -> {
					while (t.getState() != 3) {
						Thread.yield();
					}
					((FileTask) state).overwrite = true;
					state.applyToAll = true;
					t.sendEvent(5, state);
				}).start();
			}
		});
		final CountDownLatch done = new CountDownLatch(1);
		task.addFinishListener((t, success) -> done.countDown());
		new Thread(task::start).start();

		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertEquals(1, asked.size());
		assertEquals("a.txt", asked.get(0));
		assertEquals(2, overwritten.size());
		assertTrue(overwritten.get(0) && overwritten.get(1));
		assertEquals(4, task.getState());
	}
}
