// Stand-in for the ffmpeg wrapper library (the library cannot be had here): runs the system's ffmpeg
// (Debian's /usr/bin/ffmpeg) with the command's space-separated arguments on a thread of its own.
// Progress is ffmpeg's "time=" over the given duration (milliseconds, as Jni.MediaUtils.getDuration gives it);
// exit status 0 is success. Callbacks are posted to the main thread.
package ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class FfmpegRunner {

    public static void execute(String command, long duration, FfmpegCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean success;
            try {
                List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
                args.addAll(Arrays.asList(command.split(" ")));
                Process process = new ProcessBuilder(args).redirectErrorStream(true)
                        .redirectInput(new File("/dev/null")).start();
                Scanner output = new Scanner(process.getInputStream());
                while (output.findWithinHorizon("time=(\\d+):(\\d+):(\\d+\\.?\\d*)", 0) != null) {
                    MatchResult time = output.match();
                    double millis = ((Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))) * 60
                            + Double.parseDouble(time.group(3))) * 1000;
                    main.post(() -> callback.onProgress((float) (millis / duration)));
                }
                success = process.waitFor() == 0;
            } catch (Exception e) {
                success = false;
            }
            main.post(success ? callback::onSuccess : callback::onFailure);
        }).start();
    }
}
