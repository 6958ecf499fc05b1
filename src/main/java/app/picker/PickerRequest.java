package app.picker;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import channel.Callback;

import ir.fensanor.app.MainActivity;

import java.util.concurrent.Executors;

import S4.n_2;
import S4.o_2;
import S4.q;

/**
 * The project picker's state: the result awaited from the document picker, the project file that
 * an export copies, and the activity, main handler and executor that the picker tasks use.
 */
public final class PickerRequest implements o_2 {
    public Callback pendingResult;
    public Object destination;
    public final Object owner;
    public final Object handle;
    public final Object executor;

    public PickerRequest(MainActivity activity, J4.c_2 flutterEngine) {
        this.owner = activity;
        this.handle = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
        new q(flutterEngine.c.o, "ir.fensanor.app/project_picker").b(this);
    }

    /**
     * exportProject {path} lets the user pick a document to write the project file to (request
     * 7411); importProject lets the user pick a project to copy in (request 7412). MainActivity
     * answers once the picker returns.
     */
    @Override
    public final void onMethodCall(n_2 call, Callback result) {
        Intent intent;
        int requestCode;
        if ("exportProject".equals(call.a)) {
            intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/octet-stream");
            this.destination = call.a("path");
            requestCode = 7411;
        } else if ("importProject".equals(call.a)) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            this.destination = null;
            requestCode = 7412;
        } else {
            result.notImplemented();
            return;
        }
        this.pendingResult = result;
        ((MainActivity) this.owner).startActivityForResult(intent, requestCode);
    }
}
