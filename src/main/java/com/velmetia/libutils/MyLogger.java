/*
 * Wraps android.util.Log so that each message carries one fixed tag and is prefixed with the
 * logger's name, the calling thread, and the caller's file, line and method, found by walking the
 * current stack. jLog and kLog each hand out one shared instance, created on its first call. A
 * single static flag, shared by every instance, switches all output methods on or off.
 */
package com.velmetia.libutils;

import android.util.Log;

import java.util.Hashtable;

/**
 *
 * @description 用于控制程序显示调试信息
 */
public class MyLogger {
	/**
	 * 日志打印开关
	 */
    private static boolean logFlag = true;
    /**
     * Name placed at the head of every location prefix this instance builds.
     */
    private String mClassName;
    private static MyLogger jlog;
    private static MyLogger klog;
	/**
	 * 日志打印级别
	 */
    private static final int logLevel = 2;

    //在使用过程中可自定义为工程名字，用于区分同一工程中的其他log日志
    public static final String tag = "VELMETIA";

    /**
     * 不同文件写的log，可能会以文件的不同来进行显示，而不以tag来区分
     */
    private static final String  JAMES = "@DEVA@";
    private static final String  KESEN = "@DEVB@";

    /**
     * Keeps one logger per class name, so repeated getLogger calls with the same name return the
     * same instance.
     */
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();
    private MyLogger(String className){
        mClassName = className;
    }

    private String getFunctionName(){
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null){
            return null;
        }
        // Skips native frames, Thread's own getStackTrace frame and frames of this class, so the
        // first remaining frame is the code that called d, e, i, v or w.
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())){
                continue;
            }
            if (st.getClassName().equals(this.getClass().getName())){
                continue;
            }
            // For a jLog call from onCreate on the main thread, this gives "@DEVA@[ main:
            // Foo.java:42 onCreate ]".
            return mClassName + "[ " + Thread.currentThread().getName() + ": " + st.getFileName() + ":" +  st.getLineNumber() + " " + st.getMethodName() + " ]";
        }
        return null;
    }

    private static MyLogger getLogger(String className){
        MyLogger logger = sLoggerTable.get(className);
        if (logger == null){
            logger = new MyLogger(className);
            sLoggerTable.put(className, logger);
        }
        return logger;
    }

	/**
	 * The first call creates the instance and later calls reuse it, so every caller shares one
	 * logger.
	 */
	public static MyLogger jLog() {
		if (jlog == null) {
            jlog = new MyLogger(JAMES);
		}
		return jlog;
	}

    public static MyLogger kLog() {
        if (klog == null) {
            klog = new MyLogger(KESEN);
        }
        return klog;
    }

    /**
     * 调试流
     */
    public void d(Object o) {
        if (logFlag) {
            String funcName = getFunctionName();
            if (funcName != null) {
                Log.d(tag, funcName + " - " + (o));
            }
            else {
                // Reached only when no caller frame was found. Unlike the prefixed path, which
                // prints a null o as "null", this needs o to be non-null.
                Log.d(tag, o.toString());
            }
        }
    }

    /**
     * 错误流
     */
	public void e(Object o) {
		if (logFlag) {
            String funcName = getFunctionName();
            if (funcName != null) {
                Log.e(tag, funcName + " - " + (o));
            }
            else {
                Log.e(tag, o.toString());
            }
		}
	}

    /**
     * 标准流
     */
    public void i(Object o) {
        if (logFlag) {
            String funcName = getFunctionName();
            if (funcName != null) {
                Log.i(tag, funcName + " - " + (o));
            }
            else {
                Log.i(tag, o.toString());
            }
        }
    }

    /**
     * Writes the static flag, so calling this on any instance turns logging on or off for all of
     * them.
     */
    public void setLogFlag(boolean b){
        logFlag = b;
    }

    /**
     * 冗余流
     */
    public void v(Object o) {
        if (logFlag) {
            String funcName = getFunctionName();
            if (funcName != null) {
                Log.v(tag, funcName + " - " + (o));
            }
            else {
                Log.v(tag, o.toString());
            }
        }
    }

    /**
     * 提醒开关流
     */
    public void w(Object o) {
        if (logFlag) {
            String funcName = getFunctionName();
            if (funcName != null) {
                Log.w(tag, funcName + " - " + (o));
            }
            else {
                Log.w(tag, o.toString());
            }
        }
    }

	/**
	 * 异常信息日志打印
	 */
	public void e(Exception e) {
		if (logFlag) {
			// Logs the fixed text "error" with the exception's stack trace and no location prefix.
			Log.e(tag, "error", e);
		}
	}

    public void e(String msg, Throwable thr){
        if (logFlag){
            String funcName = getFunctionName();
            // funcName already begins with mClassName, so the name appears twice, and a missing
            // frame prints as "null".
            Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + funcName + ":] " + msg + "\n", thr);
        }
    }
}
