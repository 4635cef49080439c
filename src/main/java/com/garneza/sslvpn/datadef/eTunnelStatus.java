/*
 * Maps a tunnel's lifecycle states to fixed integer codes in both directions: value() gives the
 * code, and valueOf(int) turns a code back into a constant.
 */
package com.garneza.sslvpn.datadef;

public enum eTunnelStatus {
	UNCONSTRUCTED(0), // 0:未构建
	CONSTRUCTING(1), // 1:正在构建
	SMOOTHLY(2), // 2:通畅
	BLOCKED(3), // 3:阻塞
	REPAIRING(4), // 4:修复中
	DESTROYING(5), // 5:正在销毁
	DESTROYED(6), // 6:已销毁
	FAILURE(7); // 7:故障

	private eTunnelStatus(int value) {
		this.m_iValue = value;
	}

	public int value() {
		return this.m_iValue;
	}

	public static eTunnelStatus valueOf(int value) {
		switch (value) {
		case 0:
			return UNCONSTRUCTED;
		case 1:
			return CONSTRUCTING;
		case 2:
			return SMOOTHLY;
		case 3:
			return BLOCKED;
		case 4:
			return REPAIRING;
		case 5:
			return DESTROYING;
		case 6:
			return DESTROYED;
		case 7:
			return FAILURE;
		default:
			// Codes outside 0 to 7 yield null rather than an exception.
			return null;
		}
	}

	private int m_iValue;
};
