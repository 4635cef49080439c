package valsazo.android.gtma.lib.util;

import android.os.Environment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class GTLog {
    static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GTMA/Logs/";

    public static void checkLogSize() {
    }

    public static void clear() {
    }

    public static void getSystemLog(String dir) {
    }

    public static String read() {
        return "";
    }

    public static void write(String filename, String content) {
    }

    public static void write(String filename, ArrayList<String> contents) {
        StringBuffer sb = new StringBuffer();
        for (String s : contents) {
            sb.append(s).append("\n");
        }
        write(filename, sb.toString());
    }

    public static String write(String filename, String content, Throwable error) {
        StringBuffer sb = new StringBuffer();
        sb.append(content).append("\n");
        if(error != null){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            error.printStackTrace(pw);
            Throwable cause=error.getCause();
            while(cause != null){
                cause.printStackTrace(pw);
                cause=cause.getCause();
            }
            pw.close();
            sb.append(sw.toString());
        }
        content = sb.toString();
        write(filename, content);
        return content;
    }
}
