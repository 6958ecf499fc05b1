package storage;

import java.util.List;
import kotlin.coroutines.Continuation;

/** Stand-in for DataStore's migration initializer: the migrations to run before the first read. */
public final class MigrationStep {
    public final List migrations;

    public MigrationStep(List migrations, Continuation continuation) {
        this.migrations = migrations;
    }
}
