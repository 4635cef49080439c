/*
 * Serial-port printer connection that plugs into the IPrinterPort interface: open() builds a
 * SerialPortJoyar on the given device file and port value, keeps its input and output streams, and
 * reports each state change to an optional Handler. read() and write() use those streams directly,
 * so open() has to succeed before they are called. Device names and paths for choosing a port come
 * from SerialPortFinder.
 */
package roco.iot.sdk;

import android.os.Handler;
import android.util.Log;

import com.android.print.demo.SerialPortJoyar;

import g.SerialPortFinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SPort implements IPrinterPort{
    private int port;
    private File mFile;
    private String address;
    private Handler mHandler;
    private int mState;
    private SerialPortFinder mSerialPortFinder;

    private SerialPortJoyar serialPortJoyar=null;
    private InputStream inputStream=null;
    private OutputStream outputStream=null;
    private boolean isStart=false;

    private static String TAG = "SerialportPrinter";
    private Socket mSocket;
    private int readLen;
    public SPort(File file, int port, Handler handler) {
        mFile = file;
        this.port = port;
        mHandler=handler;
        // 101: opened, 102: open failed, 103: closed
        mState = 103;
        mSerialPortFinder = new SerialPortFinder();
    }

    /**
     * Posts a Handler message whose what is the state code, only when the code changes, so
     * repeated setState(103) calls send one message.
     */
    private synchronized void setState(final int state) {
        Utils.Log(TAG, "setState() " + mState + " -> " + state);
        Log.i("hhh", "" + mState + " -> " + state);
        if (mState != state) {
            mState = state;
            if (mHandler != null)
                mHandler.obtainMessage(state).sendToTarget();
        }
    }

    @Override
    public void close() {
        // An IOException from either close skips the rest of the try block, but the state update
        // below still runs.
        try {
            if(inputStream!=null){
                inputStream.close();
            }
            if(outputStream!=null){
                outputStream.close();
            }
            isStart=false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Leaves 102 in place so a listener keeps seeing the failed open instead of a closed port.
        if (mState != 102) {
            setState(103);
        }
    }

    public String[] getAllDevices() {
        return mSerialPortFinder.getDevices();
    }

    public String[] getAllDevicesPath() {
        return mSerialPortFinder.getDevicePaths();
    }

    @Override
    public int getState() {
        return mState;
    }

    /**
     * Sends one urgent 0xFF byte and reads any exception as the socket being closed.
     */
    public Boolean isServerClose() {
        try {
            mSocket.sendUrgentData(0xFF);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void open() {
        // From 101, close() drops the state to 103; from 102, close() keeps 102, so the next
        // setState(101) moves straight from failed to opened.
        if (mState != 103) {
             close();
        }
        try {
            serialPortJoyar=new SerialPortJoyar(mFile,port,0);
            inputStream = serialPortJoyar.getInputStream();
            outputStream = serialPortJoyar.getOutputStream();
             isStart=true;
            setState(101);
            Log.i("hhh","1111111111");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("hhh","2222222222");
            setState(102);
        }
    }

    /**
     * Does not block: returns null when no bytes are waiting or on IOException, otherwise up to
     * 1024 bytes; for example a 10-byte read gives a new 10-byte array.
     */
    @Override
    public byte[] read() {
        byte[] buf = new byte[1024];
        try {
            Log.i("", "printer read *");
            if( inputStream.available() > 0 ){
                Log.i("", "printer read **");
                int size = inputStream.read(buf);
                Log.i("", "printer read ***");
                // A full buffer is returned as is, skipping the copy.
                if( size == 1024 ) return buf ;
                byte[] recv = new byte[size];
                System.arraycopy(buf,0,recv,0,size);
                Log.i("", "printer read succeed");
                return recv;
            }
            Log.i("", "printer read succeed");
        }catch(IOException e){
            Log.i("", "printer read fail");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int write(byte[] data) {
        try {
            Log.i("","printer write *");
            outputStream.write(data);
            Log.i("","printer write **");
            outputStream.flush();
            Log.i("","printer write succeed");
            return 1;
        }catch(IOException e){
            Log.i("","printer write fail");
            e.printStackTrace();
        }
        return -1;
    }
}
