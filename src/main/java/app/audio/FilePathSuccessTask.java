/*
 * Sends a file's absolute path to the callback as a success value; all three branches do the same,
 * so mode does not change the result.
 */
package app.audio;

import channel.Callback;

import java.io.File;

public final class FilePathSuccessTask implements Runnable {

    public final int mode;
    public final Callback callback;
    public final File file;

    public FilePathSuccessTask( Callback callback, File file, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.file = file;

    }


    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // getAbsolutePath only resolves the path against the working directory and does
                // not check that the file exists.
                String absolutePath = file.getAbsolutePath();
                callback.success(absolutePath);
                break;
            }
            case 1: {
                String absolutePath = file.getAbsolutePath();
                callback.success(absolutePath);
                break;
            }
            default: {
                String absolutePath = file.getAbsolutePath();
                callback.success(absolutePath);
                break;
            }
        }
    }
}
