/*
 * Drives a serial label and receipt printer through one static connection. connect powers the
 * printer by broadcast and opens the port, the print overloads run a fixed chain of steps, and
 * close tears the connection down. A job checks for paper, moves the paper to a start position,
 * and sends text, bitmap sections or a mix of both. It then either feeds extra paper or backs up
 * and tears off a label. Each step sends bytes, waits for a fixed-length reply and reports any
 * mismatch to the listener, which stops the chain; the shared lock keeps jobs from overlapping on
 * the static connection and reply buffer.
 */
package com.uc.pdasdk.print;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.uc.pdasdk.utils.UsefulUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

import roco.iot.sdk.PrinterInstance;

import static com.uc.pdasdk.print.OnPrintListener.PrintResult.BLACK_FLAG_NOT_FOUND;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.NO_CONTENT;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.NO_PAPER;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PREPARE_LABEL_BLACK_FLAG_NOT_FOUND;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PREPARE_LABEL_FAILED;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PREPARE_LABEL_NO_PAPER;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PREPARE_LABEL_OK;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PREPARE_LABEL_PRINTER_CLOSED;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PREPARE_LABEL_SEND_DATA_FAILED;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PRINTER_CLOSED;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PRINT_FAILED;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.PRINT_OK;
import static com.uc.pdasdk.print.OnPrintListener.PrintResult.SEND_DATA_FAILED;

/**
 * Every member callers use is static. The private constructor is reached only from connect, which
 * keeps at most one instance in printer.
 */
public class Printer extends PrinterInstance {
    /**
     * Null means not connected. Every public entry checks it before doing work, and close and a
     * failed connect reset it.
     */
    private static Printer printer;
    private static final String FLAG_PREPARE_LABEL = "prepareToPrintLabel";
    /**
     * Fallback used when connect is given no listener. It ignores every result except the two
     * "closed" ones, which it only logs.
     */
    private static final OnPrintListener LISTENER_DEFAULT = (result, feedbackBytes, source) -> {
        if (result == OnPrintListener.PrintResult.PRINTER_CLOSED ||
                result == OnPrintListener.PrintResult.PREPARE_LABEL_PRINTER_CLOSED)
            Log.e("Printer", "printer is not connected!");
    };
    /**
     * Replaced only by a connect call that succeeds or that finds a connection already open, and
     * never set to null.
     */
    private static OnPrintListener listener = LISTENER_DEFAULT;
    /**
     * 如果正在打印 {@link Printer#print(TextData, int, int, String, boolean)} 或
     * {@link Printer#print(BitmapData, int, int, String, boolean)} 或
     * {@link Printer#print(MixedData, int, int, String, boolean)}, 则阻塞线程
     */
    private static final Object lock = new Object();
    /**
     * 打印结果回调时, 通知发生在子线程时用 {@link #CALLBACK_FOR_CHILD_THREAD}
     */
    private static final Handler CALLBACK_FOR_CHILD_THREAD = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recent reply. Every step overwrites it, so its contents match the current
     * step only while the caller holds lock.
     */
    private static byte[] feedback;
    private Printer(Handler handler) {super(new File(""), 115200, handler);}
    /**
     * Broadcast before the port is opened; connect waits 200 ms after it before calling
     * openConnection.
     */
    private static final Intent INTENT_MCU_POWER_ON = new Intent("com.gpiou.update.printer.high");
    private static final Intent INTENT_MCU_POWER_OFF = new Intent("");
    /**
     * 连接打印机端口。
     * <p/>使用其它打印命令前请确保调用此方法并且连接成功
     * @param context 用于广播打开打印机电源
     * @param handler 传给 {@link PrinterInstance} 的 handler
     * @param listener 绑定打印回调
     */
    public static void connect(@NonNull Context context, @Nullable Handler handler, @Nullable OnPrintListener listener) {
        // A second connect while already connected skips power-up and opening and only swaps the
        // listener, so the handler argument is then ignored.
        if (printer == null) {
            printer = new Printer(handler);
            context.sendBroadcast(INTENT_MCU_POWER_ON);
            UsefulUtils.delay(200);
            printer.openConnection();
            // On a failed open the instance is dropped and the early return leaves the previous
            // listener in place, so later calls report PRINTER_CLOSED.
            if (!printer.isConnected()) {
                context.sendBroadcast(INTENT_MCU_POWER_OFF);
                printer = null;
                return;
            }
        }
        Printer.listener = listener == null ? LISTENER_DEFAULT : listener;
    }
    /** 断开连接打印机端口 */
    public static void close(@NonNull Context context) {
        // Calling close when not connected does nothing, not even the power-off broadcast.
        if (printer != null) {
            printer.closeConnection();
            // Clearing printer while a job runs on another thread makes that job's next printer
            // call throw NullPointerException, which the print runnables catch and report as
            // closed.
            printer = null;
            context.sendBroadcast(INTENT_MCU_POWER_OFF);
        }
    }
    /** 检查是否有纸，返回值表示检查成功且有纸 */
    private static boolean firstCheckPaper(String source) {
        // The exact source string, tested before the suffix is added, decides whether failures use
        // the PREPARE_LABEL_* results.
        boolean isPreparingLabel = Objects.equals(source, FLAG_PREPARE_LABEL);
        source += " firstCheckPaper";
        boolean success = sendByteData(CMD_CHECK_PAPER, source);
        if (success) {
            // A timed-out read returns null, which matches neither known answer and falls into the
            // failure branch with the text "null".
            feedback = readFeedback(1, 1000, source);
            if (Arrays.equals(feedback, ANS_NO_PAPER)) {
                onResultSafely(isPreparingLabel ? PREPARE_LABEL_NO_PAPER : NO_PAPER, "", source);
                success = false;
            } else if (!Arrays.equals(feedback, ANS_HAS_PAPER)) {
                // Any reply other than the two known answers counts as failure, and its bytes are
                // passed on for diagnosis.
                onResultSafely(isPreparingLabel ? PREPARE_LABEL_FAILED : PRINT_FAILED, Arrays.toString(feedback), source);
                success = false;
            }
        }
        return success;
    }
    /**
     * Replies are compared whole with Arrays.equals against what readFeedback returns.
     */
    private static final byte[]
    CMD_CHECK_PAPER = {},
    CMD_FORWARD_PAPER_4 = {},
    CMD_INIT = {27, 64},
    CMD_TEAR_LABEL = {},
    CMD_SECOND_BACK_PAPER = {},

    ANS_HAS_PAPER = {0},
    ANS_NO_PAPER = {1},
    ANS_BACK_PAPER_OK = {},
    ANS_FORWARD_PAPER_OK = {},
    ANS_FORWARD_PAPER_NO_PAPER = {},
    ANS_PRINT_TEXT_OK = {},
    ANS_PRINT_TEXT_NO_PAPER = {},
    ANS_PRINT_BMP_OK = {},
    ANS_PRINT_BMP_NO_PAPER = {},
    ANS_TEAR_LABEL_OK = {},
    ANS_TEAR_LABEL_NO_PAPER = {},
    ANS_BLACK_FLAG_NOT_FOUND = {};
    /** 普通打印时不需要走纸的起点位置 */
    public static final int TOP_NO_ACTION_NORMAL = 56;
    /** 标签打印时不需要走纸的起点位置 */
    public static final int TOP_NO_ACTION_LABEL = 44;
    /** 打印浓度默认值 8 */
    public static final int CONCENTRATION_DEFAULT = 8;
    /**
     * <p>上下走纸
     * <p>哪个步骤报错, 后头都不执行
     * @param action 1普通纸设置起点, 2打印后走纸, 3/6撕标签, 4标签纸设置起点, 5二次退纸
     * @param top 起点位置
     * @param forward 打印完时往前走的距离
     * @param source 发送数据时, 用来写入前缀作区分
     * @return 本次操作是否成功
     */
    private static boolean movePaper(int action, int top, int forward, String source) {
        // Each action sends its commands, waits for each reply and reports the first mismatch
        // itself, so callers only need the boolean. top and forward are clamped in local copies,
        // leaving the caller's values as they were.
        byte backPaperCount;
        byte forwardPaperCount;
        boolean success = true;
        switch (action) {
            case 1:
                // The start position on plain paper is clamped to 8..304. For example, top 5
                // becomes 8 and top 400 becomes 304, and 56 needs no movement and succeeds at
                // once.
                top = top <= 8 ? 8 : Math.min(top, 304);
                if (top == TOP_NO_ACTION_NORMAL) break;
                // Moving back uses the distance plus 4, then a fixed forward move of 4 follows.
                // For example, top 20 gives 56 - 20 + 4 = 40 back and then 4 forward.
                if (top < TOP_NO_ACTION_NORMAL) {
                    backPaperCount = (byte) (TOP_NO_ACTION_NORMAL - top + 4);
                    // Built before source is extended, so the label of the second step does not
                    // carry the back-paper text.
                    String source3 = source + " setTop " + top + " forwardPaper 4";
                    source += " setTop " + top + " backPaper " + backPaperCount;
                    success = sendByteData(new byte[]{}, source);
                    if (success) {
                        feedback = readFeedback(6, 2000, source);
                        // A failed back move breaks out at once, so the forward step of 4 is never
                        // sent.
                        if (!Arrays.equals(feedback, ANS_BACK_PAPER_OK)) {
                            onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source);
                            success = false;
                            break;
                        }
                        success = sendByteData(CMD_FORWARD_PAPER_4, source3);
                        if (success) {
                            feedback = readFeedback(6, 1000, source3);
                            if (Arrays.equals(feedback, ANS_FORWARD_PAPER_NO_PAPER)) {
                                onResultSafely(NO_PAPER, "", source3);
                                success = false;
                                break;
                            }
                            if (!Arrays.equals(feedback, ANS_FORWARD_PAPER_OK)) {
                                onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source3);
                                success = false;
                            }
                        }
                    }
                    break;
                }
                // Above the neutral position only a forward move is made; for example, top 100
                // gives 44. At the limit 304 the count is 248, which overflows a signed byte and
                // shows as -8 in the source label.
                forwardPaperCount = (byte) (top - TOP_NO_ACTION_NORMAL);
                source += " setTop " + top + " forwardPaper " + forwardPaperCount;
                success = sendByteData(new byte[]{}, source);
                if (success) {
                    feedback = readFeedback(6, 3000, source);
                    if (Arrays.equals(feedback, ANS_FORWARD_PAPER_NO_PAPER)) {
                        onResultSafely(NO_PAPER, "", source);
                        success = false;
                        break;
                    }
                    if (!Arrays.equals(feedback, ANS_FORWARD_PAPER_OK)) {
                        onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source);
                        success = false;
                    }
                }
                break;
            case 2:
                // Extra feed is clamped to 0..248. Zero or a negative value skips the step and
                // counts as success.
                forward = forward <= 0 ? 0 : Math.min(forward, 248);
                if (forward == 0) break;
                forwardPaperCount = (byte) forward;
                source += " forwardMorePaper " + forwardPaperCount;
                success = sendByteData(new byte[]{}, source);
                if (success) {
                    feedback = readFeedback(6, 3000, source);
                    if (Arrays.equals(feedback, ANS_FORWARD_PAPER_NO_PAPER)) {
                        onResultSafely(NO_PAPER, "", source);
                        success = false;
                        break;
                    }
                    if (!Arrays.equals(feedback, ANS_FORWARD_PAPER_OK)) {
                        onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source);
                        success = false;
                    }
                }
                break;
            // Cases 3 and 6 run the same tear sequence. prepareToPrintLabel uses 3, and label
            // print jobs use 6 after 5.
            case 3:
                source += " tearLabel";
                success = sendByteData(CMD_TEAR_LABEL, source);
                if (success) {
                    feedback = readFeedback(6, 5000, source);
                    // source 已追加 " tearLabel"
                    boolean isPreparingLabel = Objects.equals(source, FLAG_PREPARE_LABEL + " tearLabel");
                    // No paper and black flag not found are checked before the catch-all failure,
                    // so each gets its own result.
                    if (Arrays.equals(feedback, ANS_TEAR_LABEL_NO_PAPER)) {
                        onResultSafely(isPreparingLabel ? PREPARE_LABEL_NO_PAPER : NO_PAPER, "", source);
                        success = false;
                    } else if (Arrays.equals(feedback, ANS_BLACK_FLAG_NOT_FOUND)) {
                        onResultSafely(isPreparingLabel ? PREPARE_LABEL_BLACK_FLAG_NOT_FOUND : BLACK_FLAG_NOT_FOUND, "", source);
                        success = false;
                    } else if (!Arrays.equals(feedback, ANS_TEAR_LABEL_OK)) {
                        onResultSafely(isPreparingLabel ? PREPARE_LABEL_FAILED : PRINT_FAILED, Arrays.toString(feedback), source);
                        success = false;
                    }
                }
                break;
            case 4:
                // The label start is clamped to 4..300 around the neutral 44. For example, top 10
                // backs 44 - 10 + 4 = 38 and then forwards 4, while top 300 forwards 256, which
                // shows as 0 in the byte label.
                top = top <= 4 ? 4 : Math.min(top, 300);
                if (top == TOP_NO_ACTION_LABEL) break;
                if (top < TOP_NO_ACTION_LABEL) {
                    // 补偿 4
                    backPaperCount = (byte) (TOP_NO_ACTION_LABEL - top + 4);
                    String source3 = source + " setTop " + top + " forwardPaper 4";
                    source += " setTop " + top + " backPaper " + backPaperCount;
                    success = sendByteData(new byte[]{}, source);
                    if (success) {
                        feedback = readFeedback(6, 2000, source);
                        if (!Arrays.equals(feedback, ANS_BACK_PAPER_OK)) {
                            onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source);
                            success = false;
                            break;
                        }
                        success = sendByteData(CMD_FORWARD_PAPER_4, source3);
                        if (success) {
                            feedback = readFeedback(6, 1000, source3);
                            if (Arrays.equals(feedback, ANS_FORWARD_PAPER_NO_PAPER)) {
                                onResultSafely(NO_PAPER, "", source3);
                                success = false;
                                break;
                            }
                            if (!Arrays.equals(feedback, ANS_FORWARD_PAPER_OK)) {
                                onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source3);
                                success = false;
                            }
                        }
                    }
                    break;
                }
                forwardPaperCount = (byte) (top - TOP_NO_ACTION_LABEL);
                source += " setTop " + top + " forwardPaper " + forwardPaperCount;
                success = sendByteData(new byte[]{}, source);
                if (success) {
                    feedback = readFeedback(6, 3000, source);
                    if (Arrays.equals(feedback, ANS_FORWARD_PAPER_NO_PAPER)) {
                        onResultSafely(NO_PAPER, "", source);
                        success = false;
                        break;
                    }
                    if (!Arrays.equals(feedback, ANS_FORWARD_PAPER_OK)) {
                        onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source);
                        success = false;
                    }
                }
                break;
            case 5:
                // Ignores top and forward, and reports PRINT_FAILED whatever the source.
                source += " secondBackPaper";
                success = sendByteData(CMD_SECOND_BACK_PAPER, source);
                if (success) {
                    feedback = readFeedback(6, 2000, source);
                    if (!Arrays.equals(feedback, ANS_BACK_PAPER_OK)) {
                        onResultSafely(PRINT_FAILED,Arrays.toString(feedback), source);
                        success = false;
                    }
                }
                break;
            case 6:
                source += " tearLabel";
                success = sendByteData(CMD_TEAR_LABEL, source);
                if (success) {
                    feedback = readFeedback(6, 5000, source);
                    // source 已追加 " tearLabel"
                    boolean isPreparingLabel = Objects.equals(source, FLAG_PREPARE_LABEL + " tearLabel");
                    if (Arrays.equals(feedback, ANS_TEAR_LABEL_NO_PAPER)) {
                        onResultSafely(isPreparingLabel ? PREPARE_LABEL_NO_PAPER : NO_PAPER, "", source);
                        success = false;
                    } else if (Arrays.equals(feedback, ANS_BLACK_FLAG_NOT_FOUND)) {
                        onResultSafely(isPreparingLabel ? PREPARE_LABEL_BLACK_FLAG_NOT_FOUND : BLACK_FLAG_NOT_FOUND, "", source);
                        success = false;
                    } else if (!Arrays.equals(feedback, ANS_TEAR_LABEL_OK)) {
                        onResultSafely(isPreparingLabel ? PREPARE_LABEL_FAILED : PRINT_FAILED, Arrays.toString(feedback), source);
                        success = false;
                    }
                }
                break;
            // Unknown action codes fail without sending anything or reporting a result, so the
            // caller's chain stops with no callback.
            default:
                success = false;
                break;
        }
        return success;
    }
    /**
     * 回调打印结果, 子线程中调用时切到主线程回调
     * @param result 结果
     * @param feedbackBytes 错误信息回调反馈的字节数组
     * @param source 调试时区分从哪里发数据
     */
    private static void onResultSafely(OnPrintListener.PrintResult result, String feedbackBytes, String source) {
        // 在子线程时, 切到主线程中执行
        if (Looper.myLooper() == Looper.getMainLooper())
            listener.onResult(result, feedbackBytes, source);
        else
            CALLBACK_FOR_CHILD_THREAD.post(() -> listener.onResult(result, feedbackBytes, source));
        // feedbackBytes must not be null because of the equals call; callers pass "" or
        // Arrays.toString, which gives "null" for a null reply. The log is written at once even
        // when the callback is posted, and a posted callback reads listener when it runs, so a
        // connect in between redirects it.
        String msg = result.toString() + (!feedbackBytes.equals("") ? ", feedbackBytes -> " + feedbackBytes : feedbackBytes);
        Log.i(source + " onResult", msg);
    }
    /**
     * 准备撕标签。如果正在打印 {@link #print(TextData, int, int, String, boolean)} 或
     * {@link #print(BitmapData, int, int, String, boolean)} 或
     * {@link #print(MixedData, int, int, String, boolean)}, 则阻塞线程
     */
    public static void prepareToPrintLabel() {
        // Checked outside the lock, so a close after this point surfaces as a NullPointerException
        // and is reported below.
        if (printer == null) {
            onResultSafely(PREPARE_LABEL_PRINTER_CLOSED, "", FLAG_PREPARE_LABEL);
            return;
        }
        try {
            // Waits while any print job holds the lock. This method has no async option and always
            // runs on the calling thread.
            synchronized (lock) {
                // Checks for paper, then tears with action 3. PREPARE_LABEL_OK fires only if both
                // succeed, since failures were already reported inside.
                if (firstCheckPaper(FLAG_PREPARE_LABEL))
                    if (movePaper(3, 0, 0, FLAG_PREPARE_LABEL))
                        onResultSafely(PREPARE_LABEL_OK, "", FLAG_PREPARE_LABEL);
            }
        } catch (NullPointerException e) {
            // Reached when close clears printer after the null check, for example while this call
            // waited for the lock.
            onResultSafely(PREPARE_LABEL_PRINTER_CLOSED, "", FLAG_PREPARE_LABEL + " when got lock");
            e.printStackTrace();
        }
    }
    /**
     * 设置起点、打印、走纸
     * @param async 是否异步执行
     */
    public static void print(@NonNull TextData data, int top,
                             int forward, @NonNull String source, boolean async) {
        // Validation and the connection check run on the caller's thread before any job starts, so
        // for async calls these results come without a new thread.
        if (data.text == null || data.text.isEmpty()) {
            onResultSafely(NO_CONTENT, "", source);
            return;
        }
        if (printer == null) {
            onResultSafely(PRINTER_CLOSED, "", source);
            return;
        }
        // Plain-paper chain: paper check, action 1 for the start position, the text, then action 2
        // for the extra feed. PRINT_OK fires only when every step passes.
        Runnable thread = () -> {
            try {
                synchronized (lock) {
                    if (firstCheckPaper(source))
                        if (movePaper(1, top, forward, source))
                            if (printText(data, source))
                                if (movePaper(2, top, forward, source))
                                    onResultSafely(PRINT_OK, "", source);
                }
            } catch (NullPointerException e) {
                onResultSafely(PRINTER_CLOSED, "", source + " when got lock");
                e.printStackTrace();
            }
        };
        // With async false the whole job blocks the caller, including reply waits of up to 5 s
        // each. With async true a new thread starts for each call, and these threads queue on
        // lock.
        if (!async) thread.run();
        else new Thread(thread).start();
    }
    /**
     * 设置起点、打印、撕标签
     * @param async 是否异步执行
     */
    public static void print(@NonNull TextData data, int top, @NonNull String source, boolean async) {
        if (data.text == null || data.text.isEmpty()) {
            onResultSafely(NO_CONTENT, "", source);
            return;
        }
        if (printer == null) {
            onResultSafely(PRINTER_CLOSED, "", source);
            return;
        }
        Runnable thread = () -> {
            try {
                synchronized (lock) {
                    // Label chain: paper check, action 4 for the label start, the text, action 5
                    // to back up a second time, then action 6 to tear. forward is not used here.
                    if (firstCheckPaper(source))
                        if (movePaper(4, top, 0, source))
                            if (printText(data, source))
                                if (movePaper(5, top, 0, source))
                                    if (movePaper(6, top, 0, source))
                                        onResultSafely(PRINT_OK, "", source);
                }
            } catch (NullPointerException e) {
                onResultSafely(PRINTER_CLOSED, "", source + " when got lock");
                e.printStackTrace();
            }
        };
        if (!async) thread.run();
        else new Thread(thread).start();
    }
    /** 打印文字 */
    private static boolean printText(TextData data, String source) {
        // Settings go out after init in a fixed order. A failed setting returns false without
        // sending the text, and its send failure is already reported.
        source += " printText";
        boolean success = sendByteData(CMD_INIT, source + " init");
        if (success && setConcentration(data.concentration, source) &&
                setAlign(data.align, source) &&
                setLineHeight(data.lineHeight, source) &&
                setPrintMode(data.isBold, data.isDoubleHeight, data.isDoubleWidth, data.isUnderLine, source)) {
            success = sendByteData(getBytes(data.text), source);
            if (success) {
                // A text reply is 7 bytes, waited for up to 5 s.
                feedback = readFeedback(7, 5000, source);
                if (Arrays.equals(feedback, ANS_PRINT_TEXT_NO_PAPER)) {
                    onResultSafely(NO_PAPER, "", source);
                    success = false;
                } else if (!Arrays.equals(feedback, ANS_PRINT_TEXT_OK)) {
                    onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source);
                    success = false;
                }
            }
            return success;
        }
        return false;
    }
    /** 分段打印图片 */
    private static boolean printBmp(BitmapData data, String source) {
        // A null section array reports NO_CONTENT here, inside the lock and after the start
        // position has been set.
        byte[][] PrintBytes = data.getPrintBytes();
        if (PrintBytes == null) {
            onResultSafely(NO_CONTENT, "", source + "when getPrintBytes");
            return false;
        }
        source += " printBmp";
        boolean success = sendByteData(CMD_INIT, source + " init");
        if (success && setConcentration(data.concentration, source) && setLeft(data.left, source)) {
            source += " section ";
            byte[] bytes;
            int count = PrintBytes.length;
            // 没有分段时返回 false
            success = false;
            // Sections go out one at a time, each waiting for its own reply before the next is
            // sent. Their labels read like "section 2/5".
            for (int i = 0; i < count; i++) {
                bytes = PrintBytes[i];
                String source3 = source + (i + 1) + "/" + count;
                success = sendByteData(bytes, source3);
                // Returns at once on a failed send, since sendByteData has already reported
                // SEND_DATA_FAILED.
                if (!success) return false;
                feedback = readFeedback(7, 5000, source3);
                if (Arrays.equals(feedback, ANS_PRINT_BMP_NO_PAPER)) {
                    onResultSafely(NO_PAPER, "", source3);
                    success = false;
                    break;
                }
                if (!Arrays.equals(feedback, ANS_PRINT_BMP_OK)) {
                    onResultSafely(PRINT_FAILED, Arrays.toString(feedback), source3);
                    success = false;
                    break;
                }
            }
            return success;
        }
        return false;
    }
    /** 依次打印各部分文字和图片 */
    private static boolean printMixed(MixedData data, String source) {
        // Starts false, so a list with no TextData or BitmapData items returns false with no
        // result reported, and the job ends without a callback.
        boolean success = false;
        int count = data.dataList.size();
        for (int i = 0; i < count; i++) {
            // Each part gets its own label, such as "job printMixed part 2/3", which the text and
            // bitmap steps extend further.
            String source2 = source + " printMixed part " + (i + 1) + "/" + count;
            Object obj = data.dataList.get(i);
            // Items of other types are skipped, and success keeps the result of the last text or
            // bitmap part printed.
            if (obj instanceof TextData) {
                success = printText((TextData) obj, source2);
                if (!success) return success;
            } else if (obj instanceof BitmapData) {
                success = printBmp((BitmapData) obj, source2);
                if (!success) return success;
            }
        }
        return success;
    }
    /**
     * 设置起点、打印、走纸
     * @param async 是否异步执行
     */
    public static void print(@NonNull MixedData data, int top,
                             int forward, @NonNull String source, boolean async) {
        // Only an empty list is rejected here; a list made only of unsupported items passes and
        // later ends as described in printMixed.
        if (data.dataList.size() == 0) {
            onResultSafely(NO_CONTENT, "", source);
            return;
        }
        if (printer == null) {
            onResultSafely(PRINTER_CLOSED, "", source);
            return;
        }
        Runnable thread = () -> {
            try {
                synchronized (lock) {
                    if (firstCheckPaper(source))
                        if (movePaper(1, top, forward, source))
                            if (printMixed(data, source))
                                if (movePaper(2, top, forward, source))
                                    onResultSafely(PRINT_OK, "", source);
                }
            } catch (NullPointerException e) {
                onResultSafely(PRINTER_CLOSED, "", source + " when got lock");
                e.printStackTrace();
            }
        };
        if (!async) thread.run();
        else new Thread(thread).start();
    }
    /**
     * 设置起点、打印、撕标签
     * @param async 是否异步执行
     */
    public static void print(@NonNull MixedData data, int top, @NonNull String source, boolean async) {
        if (data.dataList.size() == 0) {
            onResultSafely(NO_CONTENT, "", source);
            return;
        }
        if (printer == null) {
            onResultSafely(PRINTER_CLOSED, "", source);
            return;
        }
        Runnable thread = () -> {
            try {
                synchronized (lock) {
                    if (firstCheckPaper(source))
                        if (movePaper(4, top, 0, source))
                            if (printMixed(data, source))
                                if (movePaper(5, top, 0, source))
                                    if (movePaper(6, top, 0, source))
                                        onResultSafely(PRINT_OK, "", source);
                }
            } catch (NullPointerException e) {
                onResultSafely(PRINTER_CLOSED, "", source + " when got lock");
                e.printStackTrace();
            }
        };
        if (!async) thread.run();
        else new Thread(thread).start();
    }
    /**
     * 设置起点、打印、走纸
     * @param async 是否异步执行
     */
    public static void print(@NonNull BitmapData data, int top,
                             int forward, @NonNull String source, boolean async) {
        // Only the bitmap reference is checked here, and the section data is built later inside
        // printBmp.
        if (data.bitmap == null) {
            onResultSafely(NO_CONTENT, "", source);
            return;
        }
        if (printer == null) {
            onResultSafely(PRINTER_CLOSED, "", source);
            return;
        }
        Runnable thread = () -> {
            try {
                synchronized (lock) {
                    if (firstCheckPaper(source))
                        if (movePaper(1, top, forward, source))
                            if (printBmp(data, source))
                                if (movePaper(2, top, forward, source))
                                    onResultSafely(PRINT_OK, "", source);
                }
            } catch (NullPointerException e) {
                onResultSafely(PRINTER_CLOSED, "", source + " when got lock");
                e.printStackTrace();
            }
        };
        if (!async) thread.run();
        else new Thread(thread).start();
    }
    /**
     * 设置起点、打印、撕标签
     * @param async 是否异步执行
     */
    public static void print(@NonNull BitmapData data, int top, @NonNull String source, boolean async) {
        if (data.bitmap == null) {
            onResultSafely(NO_CONTENT, "", source);
            return;
        }
        if (printer == null) {
            onResultSafely(PRINTER_CLOSED, "", source);
            return;
        }
        Runnable thread = () -> {
            try {
                synchronized (lock) {
                    if (firstCheckPaper(source))
                        if (movePaper(4, top, 0, source))
                            if (printBmp(data, source))
                                if (movePaper(5, top, 0, source))
                                    if (movePaper(6, top, 0, source))
                                        onResultSafely(PRINT_OK, "", source);
                }
            } catch (NullPointerException e) {
                onResultSafely(PRINTER_CLOSED, "", source + " when got lock");
                e.printStackTrace();
            }
        };
        if (!async) thread.run();
        else new Thread(thread).start();
    }
    /** 等待接收打印机反馈数据 */
    private static byte[] readFeedback(int ansLength, int timeout, String source) {
        // 接收从打印机回传的数据
        byte[] feedback = new byte[ansLength];
        byte[] read;
        // Polls printer.read() in a busy loop until timeout milliseconds pass, adding chunks until
        // exactly ansLength bytes are gathered. Any extra bytes in the last chunk are dropped.
        long start = System.currentTimeMillis();
        int readAmount = 0, readCount;
        // 设置 timeout 毫秒的超时方式
        while (System.currentTimeMillis() - start <= timeout)
            if ((read = printer.read()) != null) {
                // For example, ansLength 6 with two chunks of 4 bytes copies 4 and then 2.
                readCount = Math.min(ansLength - readAmount, read.length);
                System.arraycopy(read, 0, feedback, readAmount, readCount);
                readAmount += readCount;
                if (readAmount == ansLength) {
                    Log.i(source + " feedback", Arrays.toString(feedback));
                    return feedback;
                }
            }
        // On timeout, partial data is thrown away and null is returned. Callers compare it with
        // Arrays.equals, which treats null as a mismatch.
        Log.e(source + " feedback", "null");
        return null;
    }
    /**
     * 当前文字转成为打印的 byte[]
     * @param text 要发送给打印机并且要打印的文字
     * @return 用 {@link #printer} 的编码得到的 text 的 byte[]
     */
    private static byte[] getBytes(String text) {
        // Default-charset bytes are the fallback if the printer's encoding name is not supported.
        byte[] bytes = text.getBytes();
        try {
            bytes = text.getBytes(printer.getEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }
    /** 不检测打印机反馈的发送数据方法 */
    private static boolean sendByteData(byte[] text, String source) {
        // Reads once and discards the result before sending.
        printer.read();
        // Only a return value of 1 counts as sent.
        boolean success = printer.sendByteData(text) == 1;
        if (!success) {
            Log.e(source, "send data to printer failed");
            // Uses startsWith, so any source built on the prepare-label flag, such as
            // "prepareToPrintLabel firstCheckPaper", gets the PREPARE_LABEL variant.
            onResultSafely(source.startsWith(FLAG_PREPARE_LABEL) ? PREPARE_LABEL_SEND_DATA_FAILED : SEND_DATA_FAILED, "", source);
        } else Log.i(source, "send data to printer success");
        return success;
    }
    private static boolean setAlign(int align, String source) {
        // Align 0 sends nothing and succeeds. 1 is labeled center and any other value right, and
        // the value is sent as given.
        return align == 0 || sendByteData(new byte[]{0x1B, 'a', (byte) align},
                source + " setAlign " + (align == 1 ? "center" : "right"));
    }
    private static boolean setConcentration(int concentration, String source) {
        // The fourth byte is the level XORed with 0x72; for example, the default 8 gives 0x7A.
        // Unlike the other settings, this one is always sent.
        return sendByteData(new byte[]{0x12, '`', (byte) concentration, (byte) (concentration ^ 0x72)},
                source + " setConcentration " + concentration);
    }
    private static boolean setLeft(int left, String source) {
        // A zero or negative left margin skips the command and counts as success.
        return left <= 0 || sendByteData(new byte[]{}, source + " setLeft " + left);
    }
    private static boolean setLineHeight(int distance, String source) {
        // Zero sends nothing and succeeds; any other value goes out as a single byte.
        return distance == 0 || sendByteData(new byte[]{0x1B, '3', (byte) distance},
                source + " setLineHeight " + distance);
    }
    private static boolean setPrintMode(boolean isBold, boolean isDoubleHeight,
                                        boolean isDoubleWidth, boolean isUnderLine, String source) {
        byte[] bytes = {};
        StringBuilder stringBuilder = new StringBuilder(source);
        stringBuilder.append(" setPrintMode");
        if (isBold) {
            bytes[2] |= 0b1000;
            stringBuilder.append(" bold &");
        }
        if (isDoubleHeight) {
            bytes[2] |= 0b10000;
            stringBuilder.append(" doubleHeight &");
        }
        if (isDoubleWidth) {
            bytes[2] |= 0b100000;
            stringBuilder.append(" doubleWidth &");
        }
        if (isUnderLine) {
            bytes[2] |= 0b10000000;
            stringBuilder.append(" underline &");
        }
        if (bytes[2] == 0) return true;
        // Trims the " &" left after the last flag, so the label ends with that flag's name.
        stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
        return sendByteData(bytes, stringBuilder.toString());
    }
}
