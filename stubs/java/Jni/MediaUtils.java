// Stand-in for the media helper library (the library cannot be had here): a media file's duration in
// milliseconds, read with the system's ffprobe (Debian's /usr/bin/ffprobe); 0 if it cannot be read.
package Jni;

import java.util.Scanner;

public class MediaUtils {

    public static long getDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path).start();
            return (long) (Double.parseDouble(new Scanner(process.getInputStream()).next()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
