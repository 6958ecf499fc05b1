package app.task;

/** Stand-in for Play services' TaskCompletionSource: completes its task once, with a result. */
public final class CompletionSource {
    public boolean done;
    public Object result;

    public synchronized void setResult(Object result) {
        if (done) {
            throw new IllegalStateException("Task is already complete");
        }
        this.done = true;
        this.result = result;
    }
}
