package app.picker;

import ir.fensanor.app.MainActivity;

/**
 * The project picker's state: the result awaited from the document picker, the project file that
 * an export copies, and the activity, main handler and executor that the picker tasks use.
 */
public final class PickerRequest {
    public Object pendingResult;
    public Object destination;
    public final Object owner;
    public final Object handle;
    public final Object executor;

    public PickerRequest(MainActivity activity, J4.c_2 flutterEngine) {
        // SKELETON: helper C completes this class.
        this.owner = activity;
        this.handle = null;
        this.executor = null;
    }
}
