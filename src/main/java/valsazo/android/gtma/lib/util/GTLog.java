/*
 * Keeps a single append-only text log at GTMA/Logs/gtma.log under the external storage directory.
 * Writers add timestamped lines, read returns the whole file, and clear or checkLogSize delete it
 * so the next write starts a new one. clear, read and the two-argument write synchronize on the
 * class, so those appends, reads and deletes do not interleave.
 */
package valsazo.android.gtma.lib.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GTLog {
    static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GTMA/Logs/";
    static final File logFile = new File(logDir, "gtma.log");
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    static final long MAX_LOG_SIZE = 1024 * 1024;

    // Starts the log afresh once it is larger than MAX_LOG_SIZE.
    public static void checkLogSize() {
        // File.length() is 0 for a missing file, so no log means nothing is deleted.
        if (logFile.length() > MAX_LOG_SIZE) {
            clear();
        }
    }

    public static synchronized void clear() {
        logFile.delete();
    }

    public static void getSystemLog(String dir) {
    }

    public static synchronized String read() {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new FileReader(logFile))) {
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips each line ending, so the text returned always uses \n and ends
                // with one.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // no log yet
        }
        return sb.toString();
    }

    // Appends one line "time name: content" to the log.
    public static synchronized void write(String filename, String content) {
        // Creates the directory on each write so the first write, or one after external storage
        // was emptied, can still open the file.
        new File(logDir).mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try (FileWriter out = new FileWriter(logFile, true)) {
            out.write(time + " " + filename + ": " + content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void write(String filename, ArrayList<String> contents) {
        StringBuffer sb = new StringBuffer();
        for (String s : contents) {
            sb.append(s).append("\n");
        }
        write(filename, sb.toString());
    }

    /**
     * The stack trace, if any, follows the message on new lines, and the combined text is both
     * logged and returned to the caller.
     */
    public static String write(String filename, String content, Throwable error) {
        StringBuffer sb = new StringBuffer();
        sb.append(content).append("\n");
        if(error != null){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            error.printStackTrace(pw);
            pw.close();
            sb.append(sw.toString());
        }
        content = sb.toString();
        write(filename, content);
        return content;
    }
}
