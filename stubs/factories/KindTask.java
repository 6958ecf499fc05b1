package factories;

import java.io.File;
import producers.ContextTask;

/** Stand-in for DataStore's preferences file producer (kind 3): the file the producer names. */
public final class KindTask {
    private final ContextTask producer;

    public KindTask(ContextTask producer, int kind) {
        this.producer = producer;
    }

    public File invoke() {
        return producer.invoke();
    }
}
