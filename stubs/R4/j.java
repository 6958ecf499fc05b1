package R4;

/**
 * Stand-in for the reply object that the Flutter engine hands to a method call handler. It keeps
 * the one answer the handler gives; a second answer is refused, as the engine does.
 */
public final class j implements channel.Callback {
    public boolean done;
    public Object value;
    public String errorCode;
    public String errorMessage;
    public Object errorDetails;
    public boolean notImplemented;

    @Override
    public synchronized void success(Object result) {
        answer();
        value = result;
    }

    @Override
    public synchronized void error(String errorCode, String errorMessage, Object errorDetails) {
        answer();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
    }

    @Override
    public synchronized void notImplemented() {
        answer();
        notImplemented = true;
    }

    private void answer() {
        if (done) {
            throw new IllegalStateException("Reply already submitted");
        }
        done = true;
    }
}
