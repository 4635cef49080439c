/*
 * Pairs a numeric mode with an id and a display name; toString returns only the name, so adapters
 * that render items with toString show the name.
 */
package valsazo.android.gtma.lib.base;

public class QueryMode{

	private int mode;
	private String id;
	private String name;
	public QueryMode(int mode,String id,String name)
	{
		this.mode=mode;
		this.id=id;
		this.name=name;
	}	
	public String getID() {
		return id;
	}
	public int getMode() {
		return mode;
	}
	public String getName() {
		return name;
	}
	public void setID(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(int mode) {
		this.mode = mode;
	}
	@Override
	public String toString()
	{
		return name;
	}
}
