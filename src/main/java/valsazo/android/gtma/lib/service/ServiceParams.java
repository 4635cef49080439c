/*
 * Named value bag that becomes a JSON request body via GTjson. The typed getters unbox whatever
 * the matching put stored.
 */
package valsazo.android.gtma.lib.service;

import valsazo.android.gtma.lib.util.GTjson;

import java.util.HashMap;

public class ServiceParams {
	private HashMap<String, Object> values = new HashMap<String, Object>();

	public ServiceParams() {

	}

	/**
	 * Throws NullPointerException for a missing name, and ClassCastException for another stored
	 * type. For example, a value put as int and read with getLong fails, because the Integer is
	 * not a Long.
	 */
	public boolean getBoolean(String name) {
		return (Boolean) this.values.get(name);
	}

	public byte[] getBytes() {
		// Encoded with the platform default charset.
		return GTjson.get().toJson(this.values).getBytes();
	}

	public Object getDTO(String name) {
		return this.values.get(name);
	}

	public double getDouble(String name) {
		return (Double) this.values.get(name);
	}

	public int getInt(String name) {
		return (Integer) this.values.get(name);
	}

	public long getLong(String name) {
		return (Long) this.values.get(name);
	}

	public String getString(String name) {
		// A missing name yields the text "null", not null.
		return String.valueOf(this.values.get(name));
	}

	public void put(String name, String value) {
		this.values.put(name, value);
	}

	public void put(String name, int value) {
		this.values.put(name, value);
	}

	public void put(String name, double value) {
		this.values.put(name, value);
	}

	public void put(String name, boolean value) {
		this.values.put(name, value);
	}

	public void put(String name, long value) {
		this.values.put(name, value);
	}

	public void put(String name, IDTO value) {
		this.values.put(name, value);
	}

	public void put(String name, Object value) {
		this.values.put(name, value);
	}
}
