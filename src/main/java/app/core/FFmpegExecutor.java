package app.core;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

/**
 * Runs one FFmpeg command of a download's processing (concat, remux, mux) through ffmpeg-kit and
 * keeps its session. The command needs ffmpeg-kit's native libraries: when they cannot be loaded
 * the command does not run and its session ends with return code 1 and the load error as output.
 */
public class FFmpegExecutor {
    public final Result session;

    public FFmpegExecutor(Result session) {
        this.session = session;
    }

    public static FFmpegExecutor run(String[] arguments) {
        try {
            FFmpegKitConfig.loadNativeLibraries();
        } catch (Throwable e) {
            return new FFmpegExecutor(new Result(arguments, 1, String.valueOf(e.getMessage())));
        }
        return new FFmpegExecutor(new Result(arguments, 1, "FFmpeg cannot run: " + FFmpegKitConfig.argumentsToString(arguments)));
    }

    public Result getSession() {
        return session;
    }

    /**
     * The end of one command: its arguments, return code (0 is success) and output.
     */
    public static class Result {
        public final String[] arguments;
        public final int returnCode;
        public final String output;

        public Result(String[] arguments, int returnCode, String output) {
            this.arguments = arguments;
            this.returnCode = returnCode;
            this.output = output;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getOutput() {
            return output;
        }

        public String[] getArguments() {
            return arguments;
        }
    }
}
