// Stand-in for mobile-ffmpeg: hands the command on to the system's `ffmpeg`
// program, off the main thread, and answers on the main thread with its exit code.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class FFmpeg {

    private static final AtomicLong NEXT_ID = new AtomicLong(3000);

    private FFmpeg() {
    }

    /** Splits the command on spaces outside double quotes; the quotes are dropped. */
    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(split(command), callback);
    }

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long id = NEXT_ID.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            int returnCode = run(arguments);
            main.post(() -> callback.apply(id, returnCode));
        }, "ffmpeg-" + id);
        worker.start();
        return id;
    }

    /**
     * Runs the host's ffmpeg program as a separate process, unlike mobile-ffmpeg, which runs its
     * bundled native ffmpeg inside the app. A program that cannot be started gives return code 1.
     */
    private static int run(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command)
                .redirectInput(new File("/dev/null"))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            return builder.start().waitFor();
        } catch (IOException e) {
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }

    static String[] split(String command) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean started = false;
        for (char c : command.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                started = true;
            } else if (c == ' ' && !quoted) {
                if (started) {
                    parts.add(current.toString());
                    current.setLength(0);
                    started = false;
                }
            } else {
                current.append(c);
                started = true;
            }
        }
        if (started) {
            parts.add(current.toString());
        }
        return parts.toArray(new String[0]);
    }
}
