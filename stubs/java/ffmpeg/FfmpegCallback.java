// Stand-in for the ffmpeg wrapper library's callback (the library cannot be had here); see FfmpegRunner.
package ffmpeg;

public interface FfmpegCallback {
    void onSuccess();

    void onProgress(float progress);

    void onFailure();
}
