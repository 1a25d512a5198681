// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg: runs the host's `ffmpeg` (on PATH)
// with the caller's arguments instead of the bundled native library.
package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})(?:\\.(\\d+))?");
    private static final Set<Run> RUNNING = ConcurrentHashMap.newKeySet();

    private static final class Run {
        Process process;
        boolean cancelled;
    }

    /**
     * Runs ffmpeg with the given arguments and waits for it. Returns its exit code; the combined
     * output is kept for {@link Config#getLastCommandOutput()} on this thread.
     */
    public static int execute(String[] arguments) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        // Never wait for console input (the app passes -y where it overwrites).
        cmd.add("-nostdin");
        for (String a : arguments) cmd.add(a);
        StringBuilder output = new StringBuilder();
        Run run = new Run();
        RUNNING.add(run);
        try {
            Process process;
            synchronized (run) {
                if (run.cancelled) {
                    return Config.RETURN_CODE_CANCEL;
                }
                process = run.process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            }
            process.getOutputStream().close();
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                output.append((char) c);
                if (c == '\r' || c == '\n') {
                    progress(line);
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            progress(line);
            int rc = process.waitFor();
            synchronized (run) {
                return run.cancelled ? Config.RETURN_CODE_CANCEL : rc;
            }
        } catch (IOException | InterruptedException e) {
            output.append(e);
            synchronized (run) {
                if (run.process != null) {
                    run.process.destroy();
                }
                return run.cancelled ? Config.RETURN_CODE_CANCEL : 1;
            }
        } finally {
            RUNNING.remove(run);
            Config.setLastCommandOutput(output.toString());
        }
    }

    /** Stops the running ffmpeg command(s); their execute calls return RETURN_CODE_CANCEL. */
    public static void cancel() {
        for (Run run : RUNNING) {
            synchronized (run) {
                run.cancelled = true;
                if (run.process != null) {
                    run.process.destroy();
                }
            }
        }
    }

    private static void progress(CharSequence line) {
        Matcher m = TIME.matcher(line);
        if (!m.find()) {
            return;
        }
        long ms = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Long.parseLong(m.group(3))) * 1000;
        String frac = m.group(4);
        if (frac != null) {
            ms += Math.round(Double.parseDouble("0." + frac) * 1000);
        }
        Config.statistics(new Statistics(ms));
    }
}
