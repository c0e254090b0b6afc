/*
 * Loads music tags on one background thread fed by a FIFO queue. requestTag queues a request
 * unless its tag is already in pending, then wakes the worker. The worker takes the oldest request
 * and asks the subclass through onTagLoading whether to go on. It then calls load on the tag,
 * reports through onTagLoaded, and only then removes the tag from pending. Both abstract callbacks
 * therefore run on the worker thread, and a tag asked for again while it is queued or loading is
 * ignored.
 */
package app.core;

import android.os.Process;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class MusicTagLoader {
    public static class TagRequest {
        public MusicTag tag;
        public boolean active;      //是否还处于可加载阶段
        public View view;

        TagRequest(int ret, MusicTag tag, View view) {
            this.active = true;
            this.tag = tag;
            this.view = view;
        }
    }

    private final ArrayList<TagRequest> requests = new ArrayList<>();
    /**
     * Tags queued or being loaded, mapped to the category they were requested with; it is read and
     * written only under the requests lock.
     */
    private final Map<MusicTag, Integer> pending = new HashMap<>();
    private Thread worker;

    private String workerName = "MusicTagLoader";

    private boolean stopped;
    TagRequest currentRequest;

    public MusicTagLoader() {
        this(null);
    }

    public MusicTagLoader(String workerName2) {
        if (workerName2 != null) {
            workerName = workerName2;
        }
        startWorker();
    }

    /**
     * A null tag is ignored. Example: requesting tag T twice before the worker reaches it adds one
     * request; once T has finished, a third request queues it again.
     */
    public void requestTag(int category, MusicTag tag, View view) {
        if (tag == null) return;
        if (worker == null) {
            startWorker();
        }

        synchronized (requests) {
            TagRequest r = new TagRequest(category, tag, view);
            Integer position = pending.get(r.tag);
            if (position == null) {
                requests.add(r);
                pending.put(r.tag, category);
                requests.notifyAll();
            }

        }
    }

    /**
     * 准备加载Tag
     *
     * @param request Tag请求
     * @return True表示继续执行后续的加载，否则取消
     */
    protected abstract boolean onTagLoading(TagRequest request);

    /**
     * Tag已加载完成
     *
     * @param request Tag请求
     */
    protected abstract boolean onTagLoaded(TagRequest request);

    private class TagWorker implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                synchronized (requests) {
                    if (stopped) return;
                    if (requests.isEmpty()) {
                        try {
                            requests.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    // The request is taken under the lock but loaded outside it, so requestTag is
                    // not blocked while a tag loads.
                    currentRequest = requests.remove(0);
                }

                final TagRequest requestTag = MusicTagLoader.this.currentRequest;
                final MusicTag info = requestTag.tag;

                boolean onTagLoading = MusicTagLoader.this.onTagLoading(requestTag);
                if (onTagLoading) {
                    // A failure in load or onTagLoaded is printed, and the loop goes on with the
                    // next request.
                    try {
                        info.load();
                        MusicTagLoader.this.onTagLoaded(currentRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                synchronized (requests) {
                    pending.remove(requestTag.tag);
                }
                currentRequest = null;
            }
        }
    }

    private void startWorker() {
        if (worker != null) {
            return;
        }
        stopped = false;
        worker = new Thread(new TagWorker());
        worker.setName(workerName);
        worker.start();
    }

}
