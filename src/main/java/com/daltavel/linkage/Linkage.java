/*
 * Binds Java to the native uhf_sdk library for a UHF RFID module. The class loads the library on
 * first use and exposes native methods to set the module type and connection mode, and to open and
 * close a serial port. Others run inventory, read, write and lock tag memory, and get or set
 * antenna power, link profile, frequency, region, selection criteria and tag groups. Most calls
 * return an int status, and the get-style calls take a structure object from
 * com.daltavel.structures as their argument. A callback and a listener are held in fields set
 * through the two setters, and the enums supply int codes for access and write levels.
 */
package com.daltavel.linkage;

import callbacks.LinkageCallback;
import callbacks.LinkageListener;

import com.daltavel.structures.DynamicQParams;
import com.daltavel.structures.InventoryParams;
import com.daltavel.structures.RW_Params;
import com.daltavel.structures.Rfid_Value;
import com.daltavel.structures.SelectCriteria;
import com.daltavel.structures.TagGroup;

public class Linkage {
    static {
        System.loadLibrary("uhf_sdk");
    }

    private LinkageCallback linkageCallback;
    private LinkageListener linkageListener;

    /**
     * Each constant carries an explicit int code from 0 to 4 through getValue, so reordering the
     * constants does not change the codes.
     */
    public enum AccessLevel {
        ACCESSIBLE(0),
        ALWAYS_ACCESSIBLE(1),
        SECURED_ACCESSIBLE(2),
        ALWAYS_NOT_ACCESSIBLE(3),
        NO_CHANGE(4);

        private int value;

        AccessLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Same 0 to 4 coding as AccessLevel, with NO_CHANGE again as 4.
     */
    public enum WriteLevel {
        WRITEABLE(0),
        ALWAYS_WRITEABLE(1),
        SECURED_WRITEABLE(2),
        ALWAYS_NOT_WRITEABLE(3),
        NO_CHANGE(4);

        private int value;

        WriteLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public void setLinkageCallback(LinkageCallback linkageCallback) {
        this.linkageCallback = linkageCallback;
    }

    public void setLinkageListener(LinkageListener linkageListener) {
        this.linkageListener = linkageListener;
    }

    public native void setRFModuleType(int rfModuleType);

    public native void setRFConnectMode(int connectMode);

    public native int initRFID();

    public native int open_serial(String filepath);

    public native int close_serial();

    public native int setMonzaQtTagMode(int qtType, int accessPWStatus, byte[] accessPW);

    public native int readMonzaQtTag(int memBank, byte[] accessPW, int memOffset, int memLength, int tagType);

    public native int readMonzaQtTagSync(int memBank, byte[] accessPW, int memOffset, int memLength, int tagType, int optio_flags, RW_Params data);

    public native int writeMonzaQtTag(int memBank, byte[] accessPW, int memOffset, int memLength, int tagType, byte[] writeBuffer);

    public native int writeMonzaQtTagSync(int memBank, byte[] accessPW, int memOffset, int memLength, int tagType, byte[] writeBuffer,int option_flags,RW_Params data);

    public native void pushRemoteRFIDData(byte[] data);


    public native int get18K6CSelectCriteria(SelectCriteria pselectcriteria);

    public native int set18K6CSelectCriteria(SelectCriteria pselectcriteria);

    public native int Radio_SetSingulationAlgorithmDyParameters(DynamicQParams param);
    public native void startInventory(int inventoryTime);
    public native void stopInventory();
    public native int Radio_GetAntennaPower(Rfid_Value param);
    public native int Radio_SetAntennaPower(int powLvl);

    public native int Radio_GetCurrentLinkProfile(Rfid_Value param);

    public native int Radio_SetCurrentLinkProfile(int lptype);

    public native int Radio_GetInventoryParams(InventoryParams param);

    public native int Radio_SetInventoryParams(InventoryParams param);

    public native int Radio_GetSingleFrequency(Rfid_Value param);

    public native int Radio_SetSingleFrequency(int frequency);

    public native int Radio_SetQueryTagGroup(TagGroup tagGroup);

    public native int Radio_GetQueryTagGroup(TagGroup tagGroup);

    public native int Radio_ReadTag(int memBank, int startaddr, int len, byte[] password);

    public native int Radio_WriteTag(int memBank, int startAddr, int writeDatalen, byte[] readPwd, byte[] writeData);

    public native int Radio_LockTag(byte[] lockpwd, int lockobject, int memBank, int action, int lockPwdLen, int lockFlags);


    public native int Radio_MacSetRegion(int region);

    public native int Radio_MacGetRegion(Rfid_Value param);


    public native int Radio_SetPostMatchCriteria(SelectCriteria selectCriteria);



}
