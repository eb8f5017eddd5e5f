package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs tasks on a shared executor; tasks sharing a tag run one after another.
 */
public final class TaskRunner {

    // An executor pool will allow us to execute multiple tasks at once
    public static final Executor DEFAULT_EXECUTOR = Executors.newScheduledThreadPool(
            2 * Runtime.getRuntime().availableProcessors());

    /**
     * Delayed tasks need a ScheduledExecutorService here, or schedule throws.
     */
    private static Executor executor = DEFAULT_EXECUTOR;
    private static final ThreadLocal<String> threadTag = new ThreadLocal<String>();
    /**
     * Tasks that have a tag or group, running or waiting. Guarded by the TaskRunner class lock.
     */
    private static final List<Task> pendingTasks = new ArrayList<Task>();

    /**
     * Returns the live list, not a copy; callers hold the TaskRunner lock.
     */
    static List getPendingTasks() {
        return pendingTasks;
    }

    // Utility class, all methods are static
    private TaskRunner() {
    }

    /**
     * Posts a task to the queue
     *
     * @param task Task you want to process
     */
    public static synchronized void execute(Task task) {
        // Starts untagged tasks, and tagged ones whose tag has no running task. Other tagged tasks
        // only wait in the list until finish starts them. Tasks with neither tag nor group are
        // never tracked.
        Future<?> future = null;
        if (!task.executed.get() && (task.tag == null || !isTagActive(task.tag))) {
            task.running = true;
            future = schedule(task, task.delay);
        }

        if (task.group != null || task.tag != null) {
            // finish needs the same lock, so a task can complete before this point. A task that
            // already finished is not added, so it never lingers in the list.
            if (!task.executed.get() || task.running) {
                task.future = future;
                pendingTasks.add(task);
            }
        }
    }


    private static boolean isTagActive(String tag) {
        for (Task task : pendingTasks) {
            if (task.running && tag.equals(task.tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first match in list order, the oldest waiting task for the tag.
     */
    private static Task removeByTag(String tag) {
        int count = pendingTasks.size();
        for (int i = 0; i < count; i++) {
            if (tag.equals(pendingTasks.get(i).tag)) {
                return pendingTasks.remove(i);
            }
        }
        return null;
    }

    public static abstract class Task implements Runnable {
        private final String tag;
        private final String group;
        private AtomicBoolean executed = new AtomicBoolean();
        private Future<?> future;
        private boolean running;
        private long deadline;
        private long delay;

        /**
         * An empty group or tag means none. A delay of zero or less leaves delay and deadline at
         * 0, so the task starts at once.
         */
        public Task(String group, long delay, String tag) {
            if (!"".equals(group)) {
                this.group = group;
            } else {
                this.group = null;
            }
            if (delay > 0) {
                this.delay = delay;
                // deadline fixes the intended start time, e.g. a delay of 500 set at time 1000
                // gives 1500.
                this.deadline = System.currentTimeMillis() + delay;
            }
            if (!"".equals(tag)) {
                this.tag = tag;
            } else {
                this.tag = null;
            }
        }

        public abstract void doWork();

        /**
         * Clears the thread tag, drops this task, then starts the next waiting task with the same
         * tag.
         */
        private void finish() {
            if (group != null || tag != null) {
                threadTag.set(null);
                synchronized (TaskRunner.class) {
                    getPendingTasks().remove(this);
                    running = false;
                    if (tag != null) {
                        Task task = removeByTag(tag);
                        if (task != null) {
                            if (task.delay != 0) {
                                // A queued delayed task keeps its deadline: with deadline 1500 and
                                // now 1200 it waits 300 ms more. If the deadline has passed it
                                // runs at once.
                                task.delay = Math.max(0, task.deadline - System.currentTimeMillis());
                            }
                            execute(task);
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            // The first run wins; later calls of run do nothing.
            if (!executed.getAndSet(true)) {
                try {
                    threadTag.set(tag);
                    doWork();
                } finally {
                    // Runs even if doWork throws, so the tag queue still moves on.
                    finish();
                }
            }
        }
    }

    /**
     * Internal call to start a task, delayed when a positive delay is given
     *
     * @param task Task you want to process
     */
    private static Future<?> schedule(Runnable task, long delay) {
        // A plain Executor with no delay yields no Future.
        if (delay > 0) {
            if (executor instanceof ScheduledExecutorService) {
                return ((ScheduledExecutorService) executor)
                        .schedule(task, delay, TimeUnit.MILLISECONDS);
            } else {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }
        } else {
            if (executor instanceof ExecutorService) {
                return ((ExecutorService) executor).submit(task);
            } else {
                executor.execute(task);
            }
        }
        return null;
    }

}
