// Stand-in for mobile-ffmpeg: called on the main thread with ffmpeg's exit code.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
