/*
 * ScanItemBase that also carries a TaskResult owner and a ScanSession.Source, set after
 * construction. Its accessors are final, so subclasses cannot override them.
 */
package app.core;

public class FileTask extends ScanItemBase {
    private TaskResult owner;
    private ScanSession.Source source;

    public final ScanSession.Source getSource() {
        return this.source;
    }

    public final TaskResult getOwner() {
        return this.owner;
    }

    public final void setSource(ScanSession.Source source) {
        this.source = source;
    }

    public final void setOwner(TaskResult taskResult) {
        this.owner = taskResult;
    }

    public final void setDepth(int i) {
    }

    public FileTask(int i, int i2, String str) {
        super(i, i2, str);
    }

    public FileTask() {
    }
}
