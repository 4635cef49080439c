/*
 * Drives a USB fingerprint sensor through control and bulk transfers: it opens the device, reads
 * calibration blocks from its EEPROM, sets LEDs, exposure and image correction, and captures
 * frames. Both open overloads go through tryOpenDevice, which resets the status flags, reads the
 * firmware version to choose outputMode, loads correction parameters in up to five attempts, sizes
 * the image from fDPI and, unless the config says capture only, starts the matching service.
 * capture then runs DetectFinger into deviceParams.oriBuffer and copies imageWidth*imageHeight
 * bytes out, so open must succeed first. Most transfers hold deviceLock, and close and destroy
 * release the correction handle through FreeCorrectParam. destroy nulls the parameter objects and
 * the lock, so no other method may be called after it.
 */
package com.quanetia.android.biometric.module.fingerprintreader;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.quanetia.android.biometric.FingerprintExceptionListener;
import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;
import com.quanetia.android.biometric.module.fingerprintreader.meta.DistortionParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.ExposureParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.FakeAntiData;
import com.quanetia.android.biometric.module.fingerprintreader.meta.FakeDectRectParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.LedParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.PerspAdjustParams;
import com.quanetia.android.biometric.util.SilkidService;
import com.quanetia.biometric.ZKSensorUpgrade;
import com.quanetia.zkfinger.FingerprintService;
import com.quanetia.zkfinger.ZKFingerConfig;

import java.util.HashMap;
import java.util.Map;

public class FingerprintSensor extends BiometricDevice implements FingerprintInterface {

    /**
     * setFingerprintCaptureListener stores each listener under this prefix plus its index, so
     * index 0 becomes the key "key.working.listener.0".
     */
    public static final String KEY_CAPTURE_LISTENER_PREFIX = "key.working.listener.";
    private static final String SDK_Version = "2.1.20\t20190412";
    /**
     * The four EEPROM-backed blocks are filled by InitCorrectParam during open and read again when
     * capture sizes are computed; destroy sets each to null.
     */
    DistortionParams distortionParams = new DistortionParams();
    PerspAdjustParams perspAdjustParams = new PerspAdjustParams();
    FakeDectRectParams fakeDectRect = new FakeDectRectParams();
    LedParams ledCfg = new LedParams();
    DeviceParams deviceParams = new DeviceParams();
    ExposureParams exposureParams = new ExposureParams();
    /**
     * Every ZKFPI_* transfer except the handshake and sensor check locks on this object. destroy
     * sets it to null, and a synchronized block on null throws, so nothing that locks may run
     * after destroy.
     */
    protected Object deviceLock = new Object();
    /**
     * Output scale relative to 500 dpi: width and height are base size times fDPI/500, so a base
     * of 400x500 at 1000 dpi gives 800x1000 and at 250 dpi gives 200x250.
     */
    private float fDPI = 500;
    /**
     * Staging area for bulk reads. Both image readers cap each chunk at 16*1024 bytes so that
     * every read fits here, then copy the chunk into the caller's array.
     */
    private byte[] mTempBuffer = new byte[16 * 1024];
    private ZKFPCallBack zkfpCallBack = null;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int baseImageWidth = 0;
    private int baseImageHeight = 0;
    private int lastTempLen = 0;
    private String lastTempBase64 = "";
    /**
     * When true, close and destroy skip ZKFingerService.free(), and releasing the matching service
     * is left to the caller.
     */
    private boolean bManualReleaseZKFinger = false;
    /**
     * Handle from ZKSensorUpgrade. It is nonzero only while upgrade runs and is reset to 0 once
     * that handle is closed.
     */
    private long mhDevice = 0;
    /**
     * Set when ZKFPI_DetImage receives fewer bytes than requested. It is cleared by tryOpenDevice
     * and by a successful capture, and while it is set getDeviceStatus returns -99998 without
     * touching the device.
     */
    private boolean bBuklExcept = false;
    /**
     * Becomes -1 once the first control request of open has passed. Only close and a successful
     * getDeviceStatus set it back to 0.
     */
    private int mExceptStatus = 0;
    private int MajorVer = 0;
    private int MinorVer = 0;
    /**
     * Chosen from the firmware version at open. 0 means the host corrects raw frames with
     * SilkidService; 1 means the device returns the final image and no correction handle is built.
     */
    private int outputMode = 0;
    /**
     * Only 0 or 1 is accepted. It is copied into deviceParams.captureMode during open, and
     * DetectFinger reads that copy, so a change takes effect at the next open.
     */
    private int captureMode = 0;
    /**
     * Refreshed by ZKFPI_DetImage from its status reply, or by DetectFinger from the computed
     * quality score of an accepted frame.
     */
    private int lastQuality = 0;
    private FingerprintExceptionListener fingerprintExceptionListener = null;
    private Map<String, FingerprintCaptureListener> fingerprintCaptureListenerList = new HashMap<>();
    public FingerprintSensor(Context context, TransportType transportType, Map<String, Object> config) {
        super(context, transportType, config);
    }

    /**
     * Corrects ImageDate into TmplDate with the correction handle and returns the number of valid
     * output bytes. The result is nWidth*nHeight on success and 0 when the destination length is
     * too small or correctImage returns a negative value; for 400x500 the length must be at least
     * 200000. When bUniform is 1, correctUniform runs first with the CorrectUniformBlack buffer.
     */
    private int CorrectFingerImage(byte[] ImageDate, byte[] TmplDate, int DateLen, int nWidth, int nHeight) {
        byte[] TempDate = TmplDate;
        if (DateLen < nWidth * nHeight) {
            return 0;
        }
        if (deviceParams.bUniform == 1) {
            SilkidService.correctUniform(deviceParams.hCorrect, deviceParams.CorrectUniformBlack, null);
        }
        int ret = SilkidService.correctImage(deviceParams.hCorrect, ImageDate, TempDate);
        if (ret < 0) {
            return 0;
        }
        return nWidth * nHeight;
    }

    /**
     * Fills byteImage with one frame by looping over a step counter until it falls back to 0, and
     * throws if the final length is 0. captureMode 0 with outputMode 0 runs the full detection
     * sequence: poll for a finger, read and grade frames, run an optional anti-fake pass, then
     * copy the corrected image back. The other three combinations finish in a single pass. Every
     * FingerprintException raised inside is rethrown as DetIMAGEFail carrying the same internal
     * code.
     */
    private void DetectFinger(int hDevice, byte[] byteImage, int Width, int Height, int captureMode) throws FingerprintException {
        try {

            int nLen = 0;
            int nStep = 0;
            long dwStart = 0;
            int[] nFIQList = new int[4];
            byte[] buf = new byte[1];
            // Receives the corrected Width*Height image. In detection mode it is copied into
            // byteImage only at step 3, after the anti-fake pass has reused byteImage for further
            // raw reads.
            byte[] buffer = new byte[Width * Height];
            int antiFakeLevel = deviceParams.AntiFakeLevel;
            // only levels 0..2 are valid, anything else falls back to 2
            if ((antiFakeLevel < 0) || (antiFakeLevel > 2))
                antiFakeLevel = 2;

            // Each pass runs one step. A successful detection passes through steps 0, 1, 2 and 3
            // and ends at 0, so it takes four passes; a frame of poor quality keeps the loop at
            // step 1.
            do{

                if(captureMode == 0)
                {
                    if(1 == outputMode)
                    {
                        // The device detects the finger and delivers the finished image in one
                        // transfer; the fake check then only reads a GPIO status block.
                        ZKFPI_DetImage(hDevice,byteImage,Width*Height);
                        if(deviceParams.checkFakeFunOn > 0)
                        {
                            // Twenty-four bytes of GPIO block 0x40 are unpacked into FakeAntiData,
                            // from which only the status field is used below.
                            byte [] lpgpio = new byte[4*6];
                            FakeAntiData Data = new FakeAntiData();
                            ZKFPI_GetGPIO(hDevice,(byte)0x40,lpgpio,24);
                            Data.UnPacket(lpgpio);
                            // Bits 2 and 3 of the six-bit status are ORed into bits 4 and 3 of
                            // -25. A status of 0 leaves -25, bit 2 alone gives -9, bit 3 alone
                            // gives -17, and both give -1.
                            deviceParams.FingerFakeStatus = -25;
                            deviceParams.FingerFakeStatus |= ((((Data.getStatus() & 0x3F) >> 2) & 0x01) << 4);
                            deviceParams.FingerFakeStatus |= ((((Data.getStatus() & 0x3F) >> 3) & 0x01) << 3);
                        }
                        nLen = Width * Height;
                    }
                    else
                    {
                        switch(nStep)
                        {
                            case 0:
                                ZKFPI_GetGPIO(hDevice, (byte) 0x1, buf, 1);
                                // With no finger, the step stays 0, so the loop ends at once with
                                // nLen 0 and the call throws. The caller has to poll capture
                                // again.
                                if (buf[0] == 0) {
                                    // no finger detected
                                    nLen = 0;
                                    nStep = 0;
                                } else {
                                    // GPIO 21 is set to 0x0f here and written back to 0 at step 3
                                    // or when step 1 times out. The 10 ms pause and dwStart come
                                    // before the first frame is read, so the 2000 ms window starts
                                    // here.
                                    ZKFPI_SetGPIO(hDevice, 21, 0x0f);
                                    try
                                    {
                                        // An interrupted sleep is printed and ignored, and the
                                        // step still advances to 1.
                                        Thread.sleep(10);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    deviceParams.FingerFakeStatus = 0;
                                    nStep = 1;
                                    dwStart = System.currentTimeMillis();
                                }
                                break;
                            case 1:
                            {
                                // Reads the raw frame with a fixed 1,920,000-byte limit,
                                // independent of Width and Height, so byteImage must be large
                                // enough for whatever the device sends.
                                ZKFPI_GetImage(hDevice,byteImage,1920*1000);
                                if(deviceParams.checkFakeFunOn>0)
                                {
                                    // When the fake check is on, four regional quality scores go
                                    // into nFIQList. Any score below 10 causes the frame to be
                                    // rejected below.
                                    SilkidService.silkidComputeMainFIQEx(deviceParams.hCorrect, byteImage, distortionParams.getOrgWidth(), distortionParams.getOrgHeight(), distortionParams.getDstWidth(), distortionParams.getDstHeight(), nFIQList);
                                }
                                // The quality score is computed over a fixed 1600x1200 raw frame.
                                // check_quality returns 0 only when the score is under 100.
                                int nF = SilkidService.silkidComputeMainFIQ(byteImage,1600,1200);
                                int dwLastTime = (int)Math.abs(System.currentTimeMillis()-dwStart);
                                int ibCheckAntiFake = check_quality(nF,dwLastTime);
                                // && binds tighter than ||, so a frame is rejected when the fake
                                // check is on and a regional score is below 10, or when the
                                // quality check fails. A rejected frame leaves the step at 1 to
                                // read again. Once more than 2000 ms have passed since dwStart,
                                // for example a score of 80 at 2500 ms, the attempt ends with
                                // length 0.
                                if(deviceParams.checkFakeFunOn>0&&(nFIQList[0]<10||nFIQList[1]<10||nFIQList[2]<10||nFIQList[3]<10)||ibCheckAntiFake != 1)
                                {
                                    if(  Math.abs(System.currentTimeMillis() - dwStart) > 2000)
                                    {
                                        nStep = 0;
                                        ZKFPI_SetGPIO(hDevice,21,0);
                                        nLen = 0;
                                    }
                                    break;
                                }
                                // Only accepted frames update lastNFIQ and lastQuality, so a
                                // timed-out attempt keeps the previous score.
                                deviceParams.lastNFIQ = nF;
                                lastQuality = deviceParams.lastNFIQ;
                                if(deviceParams.checkFakeFunOn>0){

                                    // With the fake check on, GPIO 0x15 is set to 0x30 and this
                                    // frame is registered with flag 1. Step 2 registers a second
                                    // frame with flag 0 and reads the status only if that call
                                    // returns a positive value.
                                    ZKFPI_SetGPIO(hDevice, (byte)0x15, 0x30);
                                    SilkidService.silkidAntiFakeSetImage(byteImage,1600,1200,1);
                                }

                                SilkidService.silkidBayerSmoothWithGreenOnly(byteImage, 1600, 1200);
                                // nLen becomes Width*Height, or 0 if correction failed. The
                                // sequence still goes through steps 2 and 3, and step 3 then
                                // copies nothing, which leads to the failure at the end.
                                nLen = CorrectFingerImage(byteImage,buffer,Width*Height,Width,Height);
                                nStep = 2;
                            }
                            break;

                            case 2:
                            {
                                // Runs only with the fake check on. The fake status comes from the
                                // library at the clamped level, and a further frame whose quality
                                // fails check_quality resets it to 0.
                                if(deviceParams.checkFakeFunOn>0){
                                    ZKFPI_GetImage(hDevice,byteImage,1920000);
                                    ZKFPI_SetGPIO(hDevice,21,0xf);
                                    int Res = SilkidService.silkidAntiFakeSetImage(byteImage,1600,1200,0);
                                    if(Res>0){
                                        int[] status =new int[1];
                                        SilkidService.silkidAntiFakeGetStatus(status,antiFakeLevel);
                                        deviceParams.FingerFakeStatus = status[0];
                                        ZKFPI_GetImage(hDevice,byteImage,1920000);
                                        int nFIQ = SilkidService.silkidComputeMainFIQ(byteImage,1600,1200);
                                        int dwLastTime = (int)(System.currentTimeMillis() - dwStart);
                                        int ibCheckAntiFake = check_quality(nFIQ,dwLastTime);
                                        if(ibCheckAntiFake == 0)
                                            deviceParams.FingerFakeStatus = 0;
                                    }
                                }
                                nStep = 3;
                            }
                            break;
                            case 3:
                                // Copies the corrected image over the raw data that steps 1 and 2
                                // left in byteImage. A length of 0 copies nothing.
                                System.arraycopy(buffer,0,byteImage,0,nLen);
                                ZKFPI_SetGPIO(hDevice,21,0);
                                nStep = 0;
                                break;
                        }
                    }
                }
                else
                {
                    // With captureMode not 0, one frame is read without waiting for a finger or
                    // timing out. Correction still applies when outputMode is 0.
                    if(1 == outputMode)
                    {
                        ZKFPI_GetImage(hDevice,byteImage,Width*Height);
                        nLen = Width * Height;
                        nStep = 0;
                    }
                    else
                    {
                        ZKFPI_GetImage(hDevice,byteImage,1920000);

                        int nF = SilkidService.silkidComputeMainFIQ(byteImage,1600,1200);
                        deviceParams.lastNFIQ = nF;
                        lastQuality = deviceParams.lastNFIQ;
                        SilkidService.silkidBayerSmoothWithGreenOnly(byteImage, 1600, 1200);

                        // When correction fails, nLen is 0, nothing is copied, and the
                        // empty-length check below throws.
                        nLen = CorrectFingerImage(byteImage,buffer,Width*Height,Width,Height);
                        System.arraycopy(buffer,0,byteImage,0,nLen);
                        nStep = 0;
                    }
                }
            }while(nStep > 0);

            // A zero length throws GetIMAGEFail(-20006). The catch below turns it into
            // DetIMAGEFail, so callers only ever see the detection failure type.
            if(nLen > 0)
            {
            }
            else
            {
                throw FingerprintException.GetIMAGEFail(-20006);
            }
        } catch (FingerprintException e) {

            LogHelper.d("DetectFinger " + hDevice + " failed!" + "Reason: "
                    + e.getMessage() + "Internal error code: " + e.getErrorCode());
            throw FingerprintException.DetIMAGEFail(e.getInternalErrorCode());
        }
    }

    /**
     * Returns the correctFree result when a handle exists in outputMode 0, and 1 otherwise.
     * Setting hCorrect back to 0 makes a second call return 1 without freeing again, so close
     * followed by destroy frees the handle once. The anti-fake state is freed together with the
     * handle, and both capture buffers are dropped in every mode.
     */
    private int FreeCorrectParam() {
        int nRet = 0;
        if (outputMode == 0) {

            if (0 != deviceParams.hCorrect) {
                nRet = SilkidService.correctFree(deviceParams.hCorrect);
                SilkidService.silkidAntiFakeFree();
                deviceParams.hCorrect = 0;
            } else {
                nRet = 1;
            }
        } else {
            nRet = 1;
        }
        deviceParams.CorrectUniformBlack = null;
        deviceParams.oriBuffer = null;
        return nRet;
    }

    /**
     * Reads 30 bytes at EEPROM offset 0x00 and 10 bytes at 0x26, and returns 1 only if both
     * checksums pass and no read failed. The top four bits of the stored destination width are
     * flags in bits 12 to 15. A stored 0x2190 therefore sets denoise to 1 and leaves a width of
     * 0x190, which is 400.
     */
    private int GetDistortionParam(int hDevice) {
        try {
            byte[] byteBuf = new byte[30];
            ReadEEPROM(hDevice, 0x0, 30, byteBuf);
            distortionParams.unPacket(byteBuf);
            if (!distortionParams.checkDataSum())
                return 0;
            deviceParams.invert = (distortionParams.getDstWidth() & 0x1000) >> 12;
            deviceParams.denoise = (distortionParams.getDstWidth() & 0x2000) >> 13;
            deviceParams.flip    = (distortionParams.getDstWidth() & 0x4000) >> 14;
            deviceParams.mirror  = (distortionParams.getDstWidth() & 0x8000) >> 15;
            // The width is masked only after the flags are extracted, and sizeTarget and
            // baseImageWidth rely on the plain 12-bit width.
            distortionParams.setDstWidth(distortionParams.getDstWidth() & 0x0fff);




            byteBuf = new byte[10];
            ReadEEPROM(hDevice, 0x26, 10, byteBuf);
            perspAdjustParams.unPacket(byteBuf);
            if (!perspAdjustParams.checkDataSum())
                return 0;
        } catch (FingerprintException e) {
            return 0;
        }
        return 1;
    }

    /**
     * Reads 12 bytes at EEPROM offset 0x30. A read failure or a bad checksum returns 0.
     */
    private int GetExposureParameters(int hDevice) {
        try {
            byte[] byteBuf = new byte[12];
            ReadEEPROM(hDevice, 0x30, 12, byteBuf);
            exposureParams.unPacket(byteBuf);
            return exposureParams.checkDataSum() ? 1 : 0;
        } catch (FingerprintException e) {
            return 0;
        }
    }

    /**
     * Reads 4 bytes at EEPROM offset 0x6A. This block has no checksum, so any successful read
     * returns 1.
     */
    private int GetFakeDetectRectInfo(int hDevice) {
        byte[] data = new byte[4];
        try {
            ReadEEPROM(hDevice, 0x6A, 4, data);
            fakeDectRect.unPacket(data);
            return 1;
        } catch (FingerprintException e) {
            return 0;
        }
    }

    /**
     * Reads 10 bytes at EEPROM offset 0x70 and returns 1 only when the LED block's checksum
     * matches.
     */
    private int GetLEDParameters(int hDevice) {
        try {
            byte[] byteBuf = new byte[10];
            ReadEEPROM(hDevice, 0x70, 10, byteBuf);
            ledCfg.unPacket(byteBuf);
            return ledCfg.checkDataSum() ? 1 : 0;
        } catch (FingerprintException e) {
            return 0;
        }
    }
    @Override
    public void SetFingerprintExceptionListener(FingerprintExceptionListener exceptionListener) {
        fingerprintExceptionListener = exceptionListener;
    }
    /**
     * Loads the distortion, fake-detect, exposure and LED blocks in that order and returns 0 at
     * the first failure, logging which block failed. In outputMode 0 it then sets up the anti-fake
     * state and builds the correction handle from those blocks, and success depends on sizeTarget
     * returning 0. In outputMode 1, nRet stays 0, so passing the four reads is enough to return 1.
     */
    private int InitCorrectParam(int hDevice) {
        int nRet = 0;
        if (GetDistortionParam(hDevice) < 1) {
            nRet = 0;
            LogHelper.e("GetDistortionParam fail");
            return nRet;
        }
        if (GetFakeDetectRectInfo(hDevice) < 1) {
            nRet = 0;
            LogHelper.e("GetFakeDetectRectInfo fail");
            return nRet;
        }
        if (GetExposureParameters(hDevice) < 1) {
            nRet = 0;
            LogHelper.e("GetExposureParameters fail");
            return nRet;
        }
        if (GetLEDParameters(hDevice) < 1) {
            nRet = 0;
            LogHelper.e("GetLEDParameters fail");
            return nRet;
        }

        // Host-side correction exists only in outputMode 0. In mode 1, hCorrect stays 0, so later
        // resizing and freeing skip it.
        if (outputMode == 0) {
            SilkidService.silkidAntiFakeInit(fakeDectRect.getStripe_Reference_Point_X(),
                    fakeDectRect.getStripe_Reference_Point_Y());

            deviceParams.hCorrect = SilkidService.correctInit();
            SilkidService.correctQuality(deviceParams.hCorrect, deviceParams.correct_quality);
            SilkidService.correctPerspective(deviceParams.hCorrect, perspAdjustParams.getLeft(), perspAdjustParams.getTop(),
                    perspAdjustParams.getRight(), perspAdjustParams.getBottom());
            // Of the four flags decoded from the distortion block, only denoise is passed into the
            // correction options here.
            SilkidService.correctOption(deviceParams.hCorrect, 1, (deviceParams.denoise), 1,
                    0, 0, 0);

            SilkidService.correctSizeorigin(deviceParams.hCorrect, distortionParams.getOrgWidth(),
                    (distortionParams.getOrgHeight()));
            SilkidService.correctGrid(deviceParams.hCorrect, distortionParams.getLeftTopX(), distortionParams.getLeftTopY(),
                    distortionParams.getRightTopX(), distortionParams.getRightTopY(),
                    distortionParams.getLeftBottomX(), distortionParams.getLeftBottomY(),
                    distortionParams.getRightBottomX(), distortionParams.getRightBottomY());
            nRet = SilkidService.sizeTarget(deviceParams.hCorrect, distortionParams.getDstWidth(),
                    distortionParams.getDstHeight());
            // A nonzero sizeTarget result releases the handle and buffers at once, so each failed
            // attempt in the five-try loop starts again from a freed state.
            if (nRet != 0) {
                FreeCorrectParam();
            }
        }
        return nRet == 0 ? 1 : 0;
    }

    /**
     * Issues one single-byte transfer per address from offset to offset+nLen-1, so data must hold
     * at least nLen bytes. The address is cast to byte, which keeps offsets up to 0x7F positive;
     * the highest used here is 0x70+9. A failure stops the loop and leaves data only partly
     * filled.
     */
    private void ReadEEPROM(int hDevice, int offset, int nLen, byte[] data) throws FingerprintException {

        try {
            final byte[] buf = new byte[1];
            for (int i = 0; i < nLen; i++) {
                ZKFPI_ReadEeprom(hDevice, (byte) (offset + i), buf);
                data[i] = buf[0];
            }
        } catch (FingerprintException e) {
            LogHelper.e("ReadEEPROM FAIL");
            throw e;
        }
    }

    /**
     * Writes each nonzero gain into its pair of camera registers, using the low byte only. A
     * nonzero exposure is split across registers 3 and 4, so 0x0234 writes 0x02 then 0x34. Write
     * failures are only logged inside ZKFPI_WriteCamera, and the method returns 1 in every case.
     */
    private int SetExposureParameters(int hDevice) {
        int nTemp;
        nTemp = (0xffff & (exposureParams.getSensorExposure()));

        if (exposureParams.getSensorRedGain() > 0) {
            ZKFPI_WriteCamera(hDevice, (byte) 0xa5,
                    (byte) ((exposureParams.getSensorRedGain() & 0xff)));
            ZKFPI_WriteCamera(hDevice, (byte) 0xa6,
                    (byte) ((exposureParams.getSensorRedGain() & 0xff)));
        }
        if (exposureParams.getSensorGreenGain1() > 0) {
            ZKFPI_WriteCamera(hDevice, (byte) 0xa3,
                    (byte) ((exposureParams.getSensorGreenGain1() & 0xff)));
            ZKFPI_WriteCamera(hDevice, (byte) 0xa4,
                    (byte) ((exposureParams.getSensorGreenGain1() & 0xff)));
        }
        if (exposureParams.getSensorGreenGain2() > 0) {
            ZKFPI_WriteCamera(hDevice, (byte) 0xa9,
                    (byte) ((exposureParams.getSensorGreenGain2() & 0xff)));
            ZKFPI_WriteCamera(hDevice, (byte) 0xaa,
                    (byte) ((exposureParams.getSensorGreenGain2() & 0xff)));
        }
        if (exposureParams.getSensorBlueGain() > 0) {
            ZKFPI_WriteCamera(hDevice, (byte) 0xa7,
                    (byte) ((exposureParams.getSensorBlueGain() & 0xff)));
            ZKFPI_WriteCamera(hDevice, (byte) 0xa8,
                    (byte) ((exposureParams.getSensorBlueGain() & 0xff)));
        }

        if (nTemp > 0) {
            ZKFPI_WriteCamera(hDevice, 3,
                    (byte) ((nTemp >> 8) & (0xff)));
            ZKFPI_WriteCamera(hDevice, 4, (byte) (nTemp & (0xff)));
        }
        return 1;
    }

    /**
     * Each nonzero LED value goes to GPIO 0 to 5 as 1 plus the value shifted left by 8, so 0x40 is
     * sent as 0x4001. The first failed write skips the remaining LEDs, the exception is swallowed,
     * and the result is 1.
     */
    private int SetLEDParameters(int hDevice) throws FingerprintException {
        try {
            if (ledCfg.getMain1LED() > 0) {
                ZKFPI_SetGPIO(hDevice, 0,
                        (1 + (ledCfg.getMain1LED() << 8)));
            }

            if (ledCfg.getMain2LED() > 0) {

                ZKFPI_SetGPIO(hDevice, 1,
                        (1 + (ledCfg.getMain2LED() << 8)));
            }
            if (ledCfg.getSide1LED() > 0) {

                ZKFPI_SetGPIO(hDevice, 2,
                        (1 + (ledCfg.getSide1LED() << 8)));
            }
            if (ledCfg.getSide2LED() > 0) {

                ZKFPI_SetGPIO(hDevice, 3,
                        (1 + (ledCfg.getSide2LED() << 8)));
            }
            if (ledCfg.getAnti1LED() > 0) {

                ZKFPI_SetGPIO(hDevice, 4,
                        (1 + (ledCfg.getAnti1LED() << 8)));
            }
            if (ledCfg.getAnti2LED() > 0) {

                ZKFPI_SetGPIO(hDevice, 5,
                        (1 + (ledCfg.getAnti2LED() << 8)));
            }

        } catch (FingerprintException e) {

        }
        return 1;
    }

    /**
     * Returns 1 only when a correction handle exists and resizing it to the stored destination
     * size returns 0.
     */
    private int UpdateTargetSize() {
        int nRet = -1;
        if (deviceParams.hCorrect != 0) {
            nRet = SilkidService.sizeTarget(deviceParams.hCorrect, distortionParams.getDstWidth(),
                    distortionParams.getDstHeight());
        }
        return (nRet == 0) ? 1 : 0;
    }

    /**
     * Sends request 0xEA and expects byte 0 of the 10-byte reply to be 1; any other value throws
     * -20007. The image is then read in chunks of at most 16384 bytes, for example 120000 bytes as
     * seven full chunks plus 5312. A read that returns nothing stops the loop, and a short total
     * sets bBuklExcept and throws -20009.
     */
    private void ZKFPI_DetImage(int hDevice, byte[] Data, int datalen) throws FingerprintException {
        try {
            synchronized (deviceLock) {
                byte[] inBuf = new byte[10];

                transportDevice.controlEx(hDevice, 0xC0, 0xEA, 0x00, 0x00, inBuf, 10, 500);

                if (1 != inBuf[0]) {
                    LogHelper.i("Det Image eepron " + hDevice + " failed!" + "Reason: " + "Status =" + inBuf[0]);
                    throw FingerprintException.DetIMAGEFail(-20007);
                }
                // Bytes 8 and 9 are read little-endian, so 0x2C then 0x01 gives a quality of 300.
                lastQuality = byteArray2Short(inBuf, 8);
                int nRet = 0, i = 0;
                while (i < datalen) {
                    int nReadLen = datalen - i;
                    if (datalen - i > 1024 * 16) {
                        nReadLen = 1024 * 16;
                    }
                    nRet = transportDevice.read(hDevice, mTempBuffer, nReadLen, 1000);
                    if (nRet > 0) {
                        System.arraycopy(mTempBuffer, 0, Data, i, nRet);
                        i += nRet;
                    } else {
                        break;
                    }
                }
                if (i < datalen) {
                    bBuklExcept = true;
                    LogHelper.e("Det Image eepron " + hDevice + " failed!" + "Reason: " + "Read Failed");
                    throw FingerprintException.DetIMAGEFail(-20009);
                }
            }
        } catch (BiometricTransportException e) {
            LogHelper.d("Det Image eepron " + hDevice + " failed!" + "Reason: " + e.getMessage()
                    + "Internal error code: " + e.getErrorCode());
            throw FingerprintException.DetIMAGEFail(e.getInternalErrorCode());
        }
    }

    /**
     * Reads DataLen bytes of the GPIO block id into Data. Transport errors come back as
     * GetGPIOFail with the transport's internal code.
     */
    private void ZKFPI_GetGPIO(int hDevice, byte id, byte[] Data, int DataLen) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                transportDevice.controlEx(hDevice, 0xC0, 0xE2, 0x00, id, Data, DataLen, 500);
            } catch (BiometricTransportException e) {
                LogHelper.e("Get GPIO " + hDevice + " failed!" + "Reason: " + e.getMessage()
                        + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.GetGPIOFail(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Waits for byte 4 of a 5-byte status reply to be 1, then reads up to Width bytes in chunks of
     * 16 KiB. Width here is a byte count. Unlike ZKFPI_DetImage, a short read is accepted as long
     * as at least one byte arrived, and bBuklExcept is left alone; no image available throws
     * DetIMAGEFail(0).
     */
    private void ZKFPI_GetImage(int hDevice, byte[] byteImage, int Width) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                byte[] status = new byte[5];
                transportDevice.controlEx(hDevice, 0xC0, 0xE5, 0x00, 0x00, status, 5, 500);
                if (status[4] == 1) {
                    int nReadLen = 0, i = 0;
                    while (i < Width) {
                        nReadLen = Width - i;
                        if (Width - i > 1024 * 16) {
                            nReadLen = 1024 * 16;
                        }
                        int nRet = transportDevice.read(hDevice, mTempBuffer, nReadLen, 1000);
                        if (nRet > 0) {
                            System.arraycopy(mTempBuffer, 0, byteImage, i, nRet);
                            i += nRet;
                        } else {
                            break;
                        }
                    }
                    if (i > 0) {
                    } else {
                        LogHelper.e("Get Image eepron " + hDevice + " failed!" + "Reason: "
                                + "Read Failed");
                        throw FingerprintException.DetIMAGEFail(-20009);
                    }
                } else {
                    LogHelper.e("Get Image eepron " + hDevice + " failed!" + "Reason: " + "no image");
                    throw FingerprintException.DetIMAGEFail(0);
                }
            } catch (BiometricTransportException e) {
                LogHelper.e("Get Image eepron " + hDevice + " failed!" + "Reason: " + e.getMessage()
                        + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.GetIMAGEFail(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Sends request 0x80 and returns true only when the bulk reply is longer than 4 bytes and
     * starts with a little-endian int of 0. Transport errors give false. It takes no lock itself
     * and is called inside tryOpenDevice's lock, which ignores the result.
     */
    private boolean ZKFPI_Handeshake(int hDevice) {
        boolean bRet = false;
        try {
            byte[] buf = new byte[16];
            transportDevice.controlEx(hDevice, 0x40, 0x80, 0x00, 0x00, buf, 16, 500);
            buf = new byte[16384];
            int nRet = transportDevice.read(hDevice, buf, 16384, 1000);
            if ((nRet > 4) && (0 == byteArray2Int(buf, 0))) {
                bRet = true;
            }
        } catch (BiometricTransportException e) {

        }
        return bRet;
    }

    /**
     * Reads one EEPROM byte at address into Data[0] with request 0xE7.
     */
    private void ZKFPI_ReadEeprom(int hDevice, byte address, byte[] Data) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                transportDevice.controlEx(hDevice, 0xC0, 0xE7, 0x00, address, Data, 1, 500);
            } catch (BiometricTransportException e) {
                LogHelper.e("read eepron " + hDevice + " failed!" + "Reason: " + e.getMessage()
                        + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.ReadEepromFail(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Sends request 0xF0 with index 0x30 and no data. A transport failure is reported as
     * SetGPIOFail.
     */
    private void ZKFPI_Reboot(int hDevice) throws FingerprintException {
        synchronized (deviceLock) {
            try {

                transportDevice.controlEx(hDevice, 0x40, 0xF0, 0x00, 0x30, null, 0, 500);
            } catch (BiometricTransportException e) {
                LogHelper.e("Set GPIO " + hDevice + " failed!" + "Reason: " + e.getMessage()
                        + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.SetGPIOFail(e.getInternalErrorCode());
            }
        }
    }

    /**
     * nValue travels in the request's value field and id in its index field, with no data stage.
     */
    private void ZKFPI_SetGPIO(int hDevice, int id, int nValue) throws FingerprintException {
        synchronized (deviceLock) {
            try {

                transportDevice.controlEx(hDevice, 0x40, 0xE1, nValue, id, null, 0, 500);
            } catch (BiometricTransportException e) {
                LogHelper.e("Set GPIO " + hDevice + " failed!" + "Reason: " + e.getMessage()
                        + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.SetGPIOFail(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Failures are logged and not thrown, so SetExposureParameters cannot tell whether a register
     * write took effect.
     */
    private void ZKFPI_WriteCamera(int hDevice, int reg, int value) {
        synchronized (deviceLock) {
            try {
                transportDevice.controlEx(hDevice, 0x40, 0xE3, value, reg, null, 0, 500);
            } catch (BiometricTransportException e) {
                LogHelper.e("Set GPIO " + hDevice + " failed!" + "Reason: " + e.getMessage()
                        + "Internal error code: " + e.getErrorCode());
            }
        }
    }

    /**
     * Writes value to the EEPROM address with request 0xE6. Failures are reported as SetGPIOFail.
     */
    private void ZKFPI_WriteEPRom(int hDevice, int address, int value) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                transportDevice.controlEx(hDevice, 0x40, 0xE6, value, address, null, 0, 500);
            } catch (BiometricTransportException e) {
                LogHelper.e("Set GPIO " + hDevice + " failed!" + "Reason: " + e.getMessage()
                        + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.SetGPIOFail(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Mutable settings and state shared by open, capture, correction and close. An hCorrect of 0
     * means no correction handle exists.
     */
    class DeviceParams {
        public long hCorrect = 0;
        public int checkFakeFunOn = 0;
        /**
         * Starts at -1 and is overwritten by DetectFinger whenever a detection or fake check runs;
         * getFakeStatus returns it.
         */
        public int FingerFakeStatus = -1;
        public int captureMode = 0;
        public int imageArea = 0;
        public float dpi = 500;
        public int correct_quality = 0;
        public int invert = 0;
        public int denoise = 0;
        public int flip = 0;
        public int mirror = 0;
        /**
         * Has no initializer and so starts at 0. DetectFinger clamps values outside 0 to 2 before
         * using it.
         */
        public int AntiFakeLevel ;
        public int bUniform;
        /**
         * Allocated in tryOpenDevice with OrgWidth*OrgHeight bytes, and set to null by
         * FreeCorrectParam. capture reads into it and copies imageWidth*imageHeight bytes out of
         * it, so the scaled size must fit within it.
         */
        public byte[] oriBuffer = null;
        public byte[] CorrectUniformBlack = null;
        public int lastNFIQ = 0;
    }

    /**
     * Registered with FingerprintService during open unless the config is capture only.
     * CheckSensor forwards each type to ZKFPI_CheckSensor with device index 0.
     */
    class ZKFPCallBack implements FingerprintService.CBInterface {
        FingerprintSensor fingerprintSensor;

        ZKFPCallBack(FingerprintSensor sensor) {
            this.fingerprintSensor = sensor;
        }

        @Override
        public int CheckSensor(int type) {
            return fingerprintSensor.ZKFPI_CheckSensor(0, type);
        }

    }

    /**
     * Decodes four bytes little-endian, so {0x01,0x02,0x00,0x00} gives 513, and a top byte of 0x80
     * or more gives a negative value. A null or short array returns 0, the same as a genuine zero.
     */
    public static int byteArray2Int(byte[] byteBuf, int iIndex) {
        if ((null == byteBuf) || (byteBuf.length < iIndex + 4)) {
            return 0;
        }

        return (byteBuf[iIndex + 0] & 0xFF) + ((byteBuf[iIndex + 1] << 8) & 0xFF00)
                + ((byteBuf[iIndex + 2] << 16) & 0xFF0000)
                + ((byteBuf[iIndex + 3] << 24) & 0xFF000000);
    }

    /**
     * Decodes two bytes little-endian into 0 to 65535, and returns 0 for a null or short array.
     */
    public static int byteArray2Short(byte[] byteBuf, int iIndex) {
        if ((null == byteBuf) || (byteBuf.length < iIndex + 2))
            return 0;
        return (byteBuf[iIndex + 0] & 0xFF) + ((byteBuf[iIndex + 1] << 8) & 0xFF00);
    }

    /**
     * Returns 0 only when nFIQ is below 100: a score of 99 gives 0, while 150 and 250 give 1.
     */
    private int check_quality(int nFIQ, int dwLastTime){
        int nRet = 1;
        if(nFIQ < 300)
        {
            if(nFIQ < 200)
            {
                if( nFIQ < 100)
                {
                    nRet = 0;
                }
            }
        }
        return nRet;
    }


    /**
     * Encodes little-endian, so 0x01020304 becomes {0x04,0x03,0x02,0x01}. The cast to byte keeps
     * only the low eight bits, so the sign-extending shift of the top byte does not affect the
     * result.
     */
    public static byte[] int2ByteArray(int iSource) {
        byte[] byteBuf = new byte[4];

        byteBuf[0] = (byte) (iSource & 0xFF);
        byteBuf[1] = (byte) ((iSource & 0xFF00) >> 8);
        byteBuf[2] = (byte) ((iSource & 0xFF0000) >> 16);
        byteBuf[3] = (byte) ((iSource & 0xFF000000) >> 24);

        return byteBuf;
    }

    /**
     * Sends the high 16 bits of type in the value field and the low 16 in the index field, so
     * 0x00020005 becomes 2 and 5. It returns the 4-byte little-endian reply, or -1 when the
     * transport fails, and takes no lock.
     */
    protected int ZKFPI_CheckSensor(int hDevice, int type) {
        int nRet = -1;
        try {
            final byte[] buf = new byte[4];
            transportDevice.controlEx(hDevice, 0xC0, 0xF3, (type >> 16) & 0xFFFF, type & 0xFFFF, buf, 4, 500);
            nRet = buf[0] & 0xFF;
            nRet += (buf[1] << 8) & 0xFF00;
            nRet += (buf[2] << 16) & 0xFF0000;
            nRet += (buf[3] << 24) & 0xFF000000;

        } catch (BiometricTransportException e) {
        }

        return nRet;
    }

    /**
     * Shared by both open overloads. Every failure point first closes and frees the transport, and
     * once correction parameters have been loaded it also calls FreeCorrectParam before throwing.
     * The steps must run in order: initial control request, version read, GPIO setup, correction
     * parameters, LEDs and exposure, sizing, matching service, buffers, then capture-start
     * configuration.
     */
    private void tryOpenDevice(int iIndex, UsbDevice device) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                int nRet = 0;
                int i;
                mExceptStatus = 0;
                bBuklExcept = false;
                // A given UsbDevice is opened directly, while the index path calls init first.
                // Later transfers in both cases use iIndex, which is 0 for the UsbDevice overload.
                if (device != null) {
                    transportDevice.open(device);
                } else {
                    transportDevice.init();
                    transportDevice.open(iIndex);
                }
                try {
                    // The first control request (0xE0) tests the link. If it fails, the transport
                    // is released and the failure reported as openFingerprintSensorFailed.
                    transportDevice.controlEx(iIndex, 0x40, 0xE0, 0x00, 0x00, null, 0, 500);
                } catch (BiometricTransportException e) {
                    transportDevice.close(iIndex);
                    transportDevice.free(iIndex);
                    throw FingerprintException.openFingerprintSensorFailed(e.getInternalErrorCode());
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mExceptStatus = -1;
                ZKFPI_Handeshake(iIndex);
                byte[] version = new byte[2];
                try {
                    // GPIO block 0x55 returns the minor version in byte 0 and the major in byte 1.
                    // getDeviceStatus polls the same block later.
                    ZKFPI_GetGPIO(iIndex, (byte) 0x55, version, 0x2);
                } catch (FingerprintException e) {
                    transportDevice.close(iIndex);
                    transportDevice.free(iIndex);
                    throw e;
                }
                LogHelper.i("major version=" + version[1] + ",minor version=" + version[0]);
                MajorVer = version[1];
                MinorVer = version[0];

                // outputMode is 0 only when minor is at most 4 and major at most 1: 1.4 gives 0,
                // while 1.5 and 2.0 give 1. The version bytes are signed, so a byte of 0x80 or
                // more counts as negative and passes both tests.
                if(4>=MinorVer)
                {
                    if(1>=MajorVer)
                    {
                        outputMode = 0;
                    }
                    else
                    {
                        outputMode = 1;
                    }
                }
                else
                {
                    outputMode = 1;
                }

                try {
                    ZKFPI_SetGPIO(iIndex, 0x6, 0x8001);
                    ZKFPI_SetGPIO(iIndex, 0x7, 0x8001);
                    ZKFPI_SetGPIO(iIndex, 0x8, 0x8001);
                    ZKFPI_SetGPIO(iIndex, 0x53, 0x01);
                } catch (FingerprintException e) {
                    transportDevice.close(iIndex);
                    transportDevice.free(iIndex);
                    throw e;
                }

                // Control retries are disabled before the EEPROM-heavy parameter load; each
                // InitCorrectParam attempt reads several dozen single bytes.
                transportDevice.setCtlRetryFlag(false);
                i = 0;
                while (i++ < 5) {
                    if(1==InitCorrectParam(iIndex))
                        break;
                }
                // After a break on attempt n, i equals n. Only i of 6, reached when all five
                // attempts fail, counts as failure.
                if((i>5)){
                    transportDevice.close(iIndex);
                    transportDevice.free(iIndex);
                    throw FingerprintException.SetCorrectParamsFail(0);
                }
                transportDevice.setCtlRetryFlag(false);

                try {
                    ZKFPI_SetGPIO(iIndex,0x6,0x8001);
                    ZKFPI_SetGPIO(iIndex,0x7,0x8001);
                } catch (FingerprintException e) {
                    FreeCorrectParam();
                    transportDevice.close(iIndex);
                    transportDevice.free(iIndex);
                    throw e;
                }

                // The capture mode and the 500 dpi figure are recorded for this session. Later
                // calls to setCaptureMode change only the outer field until the next open.
                deviceParams.captureMode = captureMode;
                deviceParams.imageArea = 0;
                deviceParams.dpi = 500;
                // 设置亮灯
                nRet = SetLEDParameters(iIndex);
                // 设置曝光
                nRet = SetExposureParameters(iIndex);



                // The base size is the destination size from the EEPROM with its flag bits
                // removed. The output size scales it by fDPI/500, and the correction handle is
                // resized to match.
                baseImageWidth = distortionParams.getDstWidth();
		        baseImageHeight = distortionParams.getDstHeight();

                imageWidth = (int) ((float) baseImageWidth * (fDPI / 500));
                imageHeight = (int) ((float) baseImageHeight * (fDPI / 500));

                if (0 != deviceParams.hCorrect) {
                    SilkidService.sizeTarget(deviceParams.hCorrect, imageWidth, imageHeight);
                }
                try {
                    // The device receives dpi/10, so 500 dpi sends 50. A failure here does not
                    // abort the open.
                    ZKFPI_SetGPIO(iIndex, 0x33, (int) (fDPI / 10));
                } catch (FingerprintException e) {

                }



                // The callback is created only once per open/close cycle, because close sets
                // zkfpCallBack back to null.
                if(!ZKFingerConfig.isOnlyCapture()){
                    if (zkfpCallBack == null) {
                        zkfpCallBack = new ZKFPCallBack(this);
                        FingerprintService.SetCallBack(zkfpCallBack);
                    }

                    // A nonzero init result releases the correction handle and transport and is
                    // reported as initFpServiceFailed carrying that result.
                    nRet = ZKFingerService.init();
                    if (nRet != 0) {

                        LogHelper.e("Init zkfinger10 fail");
                        FreeCorrectParam();
                        transportDevice.close(iIndex);
                        transportDevice.free(iIndex);

                        throw FingerprintException.initFpServiceFailed(nRet);
                    }


                    // get zkfpalgo version
                    byte[] versionBuffer = new byte[128];

                    ZKFingerService.setParameter(1, 50);

                    // The algorithm version is read into a 128-byte buffer and printed to standard
                    // output as a string.
                    FingerprintService.version(versionBuffer);

                    System.out.println("version=" + new String(versionBuffer));
                }

                // Both buffers use the raw sensor size, not the scaled output size.
                // FreeCorrectParam sets them back to null on close or destroy.
                deviceParams.oriBuffer = new byte[distortionParams.getOrgWidth()
                        * distortionParams.getOrgHeight()];

                deviceParams.CorrectUniformBlack = new byte[distortionParams.getOrgWidth()
                        * distortionParams.getOrgHeight()];
                // configure how the module starts image capture
                try {
                // Sets up how the device starts a capture based on outputMode and captureMode.
                // checkFakeFunOn is sent to GPIO 0x32 only here, so in mode 1 the device sees a
                // later setFakeFunOn only after the next open.
                if(1== outputMode)
                {
                    ZKFPI_SetGPIO(iIndex,0x32,deviceParams.checkFakeFunOn);
                    ZKFPI_SetGPIO(iIndex,0x31,1);
                    if(deviceParams.captureMode==0){
                        ZKFPI_SetGPIO(iIndex,0x30,3);
                    }
                    else{
                        ZKFPI_SetGPIO(iIndex,0x30,1);
                        ZKFPI_SetGPIO(iIndex,0x15,0xf);
                    }

                }
                else
                {
                    if(deviceParams.captureMode==0){
                        ZKFPI_SetGPIO(iIndex,0x15,0);
                    }
                    else{
                        ZKFPI_SetGPIO(iIndex,0x15,0xf);
                    }
                    ZKFPI_SetGPIO(iIndex,0x31,0);
                }
                } catch (FingerprintException e) {
                    FreeCorrectParam();
                    transportDevice.close(iIndex);
                    transportDevice.free(iIndex);
                    throw e;
                }

            } catch (BiometricTransportException e) {
                // Transport exceptions from init, open or close anywhere above are logged and
                // reported as openFingerprintSensorFailed.
                LogHelper.e("Open fingerprint sensor " + iIndex + " failed!"
                        + "Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.openFingerprintSensorFailed(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Requires a successful open, because oriBuffer and the image size are set there. fpImage must
     * hold at least imageWidth*imageHeight bytes. A successful capture clears bBuklExcept, and
     * failures pass through unchanged as DetIMAGEFail.
     */
    public void capture(int iIndex, byte[] fpImage) throws FingerprintException {
        try {
            DetectFinger(iIndex, deviceParams.oriBuffer, imageWidth, imageHeight, deviceParams.captureMode);
            bBuklExcept = false;
            System.arraycopy(deviceParams.oriBuffer, 0, fpImage, 0, imageWidth * imageHeight);
        } catch (FingerprintException e) {
            throw e;
        }
    }

    /**
     * In outputMode 1, it first writes 0 to GPIO 0x30 and ignores failure, then closes and frees
     * the transport. It also releases correction state, unregisters the callback and frees the
     * matching service unless manual release is set. If the transport close throws, the later
     * steps are skipped and the error is reported as closeFingerprintSensorFailed.
     */
    @Override
    public void close(int iIndex) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                if(1== outputMode){
                    try
                    {
                        ZKFPI_SetGPIO(iIndex, 0x30, 0);
                    }
                    catch (FingerprintException e)
                    {

                    }
                }

                transportDevice.close(iIndex);
                transportDevice.free(iIndex);
                FreeCorrectParam();
                if(!ZKFingerConfig.isOnlyCapture()){
                    FingerprintService.ResetCallBack(zkfpCallBack);
                    if (!bManualReleaseZKFinger) {
                        ZKFingerService.free();
                    }
                }
                zkfpCallBack = null;
                mExceptStatus = 0;
            } catch (BiometricTransportException e) {
                LogHelper.e("Close fingerprint sensor " + iIndex + " failed!" + "Reason: "
                        + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.closeFingerprintSensorFailed(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Releases correction state, the matching service, the capture threads, the listener map and
     * the transport, then nulls the shared objects. Unlike close, it unregisters the callback only
     * if one exists.
     */
    @Override
    public void destroy() {
        synchronized (deviceLock) {
            FreeCorrectParam();
            if(!ZKFingerConfig.isOnlyCapture()){
                if(zkfpCallBack != null){
                    FingerprintService.ResetCallBack(zkfpCallBack);
                    zkfpCallBack = null;
                }

                if (!bManualReleaseZKFinger) {
                    ZKFingerService.free();
                }
            }

            FingerprintCaptureThreadPool.destroy();
            fingerprintCaptureListenerList.clear();
            transportDevice.destroy();
            distortionParams = null;
            perspAdjustParams = null;
            fakeDectRect = null;
            ledCfg = null;
            deviceParams = null;
            exposureParams = null;
            mTempBuffer = null;
            deviceLock = null;
        }
    }

    /**
     * nStatus is used as the device index. The result is -99998 while a short bulk read is
     * flagged, -1 if the version read fails, -2 if either version byte is 0, and otherwise 1,
     * which also resets the exception status to 0.
     */
    public int getDeviceStatus(int nStatus) {
        synchronized (deviceLock) {
            if (bBuklExcept) {
                return -99998;
            } else {
                mExceptStatus = -1;
                byte[] lpgpio = new byte[2];
                try {
                    ZKFPI_GetGPIO(nStatus, (byte) 0x55, lpgpio, 2);
                } catch (FingerprintException e) {
                    e.printStackTrace();
                    return -1;
                }

                if ((lpgpio[0] == 0) || (lpgpio[1] == 0)) {
                    return -2;
                } else {
                    mExceptStatus = 0;
                    return 1;
                }
            }
        }
    }

    /**
     * Returns -1 from the first control request of open until close or a successful
     * getDeviceStatus, and 0 otherwise.
     */
    public int getExceptStatus(){
        return mExceptStatus;
    }

     public int getFakeFunOn() {
        return deviceParams.checkFakeFunOn;
    }

    public int getFakeStatus() {
        return deviceParams.FingerFakeStatus;
    }
    public Map<String, FingerprintCaptureListener> getFingerprintCaptureListenerList() {
        return fingerprintCaptureListenerList;
    }

    public FingerprintExceptionListener getFingerprintExceptionListener() {
        return fingerprintExceptionListener;
    }

    @Override
    public String getFirmwareVersion() {
        // Joins the version bytes read at open, so major 1 and minor 4 give "1.4". Before open
        // both are 0.
        String str = MajorVer+"."+MinorVer;
        return str;
    }

    /**
     * Set during open and setImageDPI. It stays 0 until open has read the distortion block.
     */
    @Override
    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Holds the quality value from the most recent successful image read, whether it came from the
     * device status or the computed score.
     */
    public int getLastQuality() {
        return lastQuality;
    }

    public String getLastTempBase64() {
        return lastTempBase64;
    }

    @Override
    public int getLastTempLen() {
        return lastTempLen;
    }

    public String getSDK_Version() {
        return SDK_Version;
    }

    @Override
    public String getStrSerialNumber() {
        // Asks the transport for the serial number of device index 0, whatever index was opened.
        return transportDevice.getSerialNumber(0);
    }

    @Override
    public void open(int iIndex) throws FingerprintException {
        tryOpenDevice(iIndex, null);
    }

    /**
     * Runs outside deviceLock and handles a device that is not open: it opens the index, sends the
     * initial request, reboots, then closes and frees. Reboot failures are printed, and a
     * transport failure triggers a best-effort close and free, so nothing reaches the caller.
     */
    public void openAndReboot(int iIndex) {
        try {
            transportDevice.init();
            transportDevice.open(iIndex);

            transportDevice.controlEx(iIndex, 0x40, 0xE0, 0x00, 0x00, null, 0, 500);

            try {
                ZKFPI_Reboot(iIndex);
            } catch (FingerprintException e) {
                e.printStackTrace();
            }

            transportDevice.close(iIndex);
            transportDevice.free(iIndex);
        } catch (BiometricTransportException e) {
            try {
                transportDevice.close(iIndex);
                transportDevice.free(iIndex);
            } catch (BiometricTransportException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reboot failures are printed and not passed to the caller.
     */
    public void rebootDevice(int iIndex) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                ZKFPI_Reboot(iIndex);
            } catch (FingerprintException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values other than 0 and 1 are ignored. The mode applies from the next open.
     */
    public void setCaptureMode(int mode) {
        if (mode != 0 && mode != 1)
            return;

        captureMode = mode;
    }

    /**
     * DetectFinger reads this field on every capture. In outputMode 1, the device copy is sent
     * only during open.
     */
    public void setFakeFunOn(int isFakeFunOn) {
        deviceParams.checkFakeFunOn = isFakeFunOn;
    }


    /**
     * A second listener for the same index replaces the first, because the key is the prefix plus
     * the index.
     */
    @Override
    public void setFingerprintCaptureListener(int idx, FingerprintCaptureListener listener) {
        fingerprintCaptureListenerList.put(KEY_CAPTURE_LISTENER_PREFIX + idx, listener);
    }

    /**
     * Ignores values of 0 or below. It recomputes the output size from the base size, so before
     * open both stay 0. Setting 250 dpi on a 400x500 base gives 200x250, resizes the handle and
     * sends 25 to GPIO 0x33; a failed write is only printed.
     */
    public void setImageDPI(int iIndex, float dpi) {
        if( dpi <= 0){
            return;
        }

        fDPI = dpi;
        imageWidth = (int) ((float) baseImageWidth * (fDPI / 500));
        imageHeight = (int) ((float) baseImageHeight * (fDPI / 500));

        if (0 != deviceParams.hCorrect) {
            SilkidService.sizeTarget(deviceParams.hCorrect, imageWidth, imageHeight);
        }

        int nDPI = (int) (dpi / 10);
        try {
            ZKFPI_SetGPIO(iIndex, 0x33, nDPI);
        } catch (FingerprintException e) {
            e.printStackTrace();
        }
    }

    protected void setLastTempBase64(String lastTempBase64) {
        this.lastTempBase64 = lastTempBase64;
    }

    protected void setLastTempLen(int lastTempLen) {
        this.lastTempLen = lastTempLen;
    }

    public void setManualReleaseZKFinger(boolean isManualReleaseZKFinger) {
        bManualReleaseZKFinger = isManualReleaseZKFinger;
    }

    /**
     * The index must be at least 0 and below the number of registered listeners. With listeners
     * for indexes 0 and 1, index 1 is accepted; with a single listener registered for index 5,
     * only index 0 is accepted.
     */
    @Override
    public void startCapture(int idx) throws FingerprintException {
        synchronized (deviceLock) {
            if (idx >= 0 && fingerprintCaptureListenerList.size() > 0
                    && idx < fingerprintCaptureListenerList.size()) {
                FingerprintCaptureThreadPool.start(this, idx);
                LogHelper.d("Start fingerprint capture thread " + idx + " OK");
            } else {
                LogHelper.e("Start fingerprint capture thread failed!");
                throw FingerprintException.startCaptureThreadFailed();
            }
        }
    }

    /**
     * Uses the same index range check as startCapture but takes no lock.
     */
    @Override
    public void stopCapture(int idx) throws FingerprintException {
        if (idx >= 0 && fingerprintCaptureListenerList.size() > 0
                && idx < fingerprintCaptureListenerList.size()) {
            FingerprintCaptureThreadPool.cancel(this, idx);
        } else {
            LogHelper.e("Stop fingerprint capture thread failed!");
            throw FingerprintException.stopCaptureThreadFailed();
        }
    }

    /**
     * Opens a separate upgrade handle on the transport's connection service with index 0, runs the
     * upgrade, and closes the handle. It returns true only when the upgrade returns 0, and false
     * at once if no handle could be opened.
     */
    public boolean upgrade(int iIndex, byte[] upgradeData, int upgradeDataLen) {
        synchronized (deviceLock) {
            mhDevice = ZKSensorUpgrade.openDevice(transportDevice.getConnectionService(), 0);
            if (mhDevice == 0) {
                return false;
            }

            int nRet = ZKSensorUpgrade.upgrade(mhDevice, upgradeData, upgradeDataLen);

            if (0 != mhDevice) {
                ZKSensorUpgrade.closeDevice(mhDevice);

                mhDevice = 0;
            }

            return (nRet == 0) ? true : false;
        }
    }

    /**
     * Writes value to GPIO 0x56. Failures are printed, not passed to the caller.
     */
    public void wdtEnable(int iIndex, int value) {
        synchronized (deviceLock) {
            try {
                ZKFPI_SetGPIO(iIndex, 0x56, value);
            } catch (FingerprintException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes 0 to GPIO 0x57 and returns false only when that write fails.
     */
    public boolean wdtReset(int iIndex) {
        synchronized (deviceLock) {
            try {
                ZKFPI_SetGPIO(iIndex, 0x57, 0);
            } catch (FingerprintException e) {
                return false;
            }

            return true;
        }
    }

    /**
     * Opens the given device without a transport init and uses index 0 for all later transfers of
     * this session.
     */
    public void open(UsbDevice device) throws FingerprintException {
        tryOpenDevice(0, device);
    }
}
