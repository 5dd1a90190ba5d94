package app.network;

import android.widget.Toast;

/**
 * Tells the user, on the UI thread, that there is no internet connection.
 */
public class NoInternetRunnable implements Runnable {
    private final NetworkChecker networkChecker;

    public NoInternetRunnable(NetworkChecker networkChecker) {
        this.networkChecker = networkChecker;
    }

    @Override
    public void run() {
        // A Toast needs a thread with a Looper, so this runnable has to run on the UI thread.
        Toast.makeText(networkChecker.context, "No internet connection", Toast.LENGTH_LONG).show();
    }
}
