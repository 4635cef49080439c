// Stand-in for the UHF RFID SDK's SelectCriteria (not on any registry): type only; the native side fills it.
package com.daltavel.structures;

public class SelectCriteria {
}
