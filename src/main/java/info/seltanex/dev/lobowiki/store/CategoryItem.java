/*
 * Holds one category row: a key that selects the row's style in CategoryAdapter, a label, and a
 * marked flag that mark only ever sets to true.
 */
package info.seltanex.dev.lobowiki.store;

public final class CategoryItem {

	/**
	 * Keys are compared with equals, so any other string gets CategoryAdapter's default style.
	 */
	public static String TYPE_TAP_TO_QUEUE = "-2";
	public static String TYPE_HEADER = "-1";
	public static String TYPE_ROOT = "0";
	public static String TYPE_ITEM = "14";
	
	private String label;
	private String key;
	private boolean collapsible;
	private boolean marked;

	public CategoryItem(String key, String label, boolean collapsible) {
		this.key = key;
		this.label = label;
		this.collapsible = collapsible;
		this.marked = false;
	}
		
	public String getKey() {
		return this.key;
	}
		
	public String getLabel() {
		return this.label;
	}	

	public boolean isMarked() {
		return this.marked;
	}

	public void mark() {
		this.marked = true;
	}
}
