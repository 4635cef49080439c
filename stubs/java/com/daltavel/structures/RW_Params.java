// Stand-in for the UHF RFID SDK's RW_Params (not on any registry): type only; the native side fills it.
package com.daltavel.structures;

public class RW_Params {
}
