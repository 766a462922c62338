// Replacement for the ffmpeg4android loader: runs the given ffmpeg arguments with Debian's /usr/bin/ffmpeg.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadJNI {

    /** args[0] is "ffmpeg"; output and errors go to workFolder/vk.log. Throws when ffmpeg fails. */
    public void run(String[] args, String workFolder, Context ctx) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.set(0, "/usr/bin/ffmpeg");
        Process process = new ProcessBuilder(command).directory(new File(workFolder))
                .redirectInput(new File("/dev/null")).redirectErrorStream(true).redirectOutput(new File(workFolder, "vk.log")).start();
        int exit = process.waitFor();
        if (exit != 0) throw new IOException("ffmpeg exited with " + exit);
    }
}
