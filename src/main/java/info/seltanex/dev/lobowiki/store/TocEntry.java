/*
 * Holds one contents line, set once in the constructor and only read through getters. mainSection
 * separates top-level sections from subsections, and the contents list indents only the latter.
 */
package info.seltanex.dev.lobowiki.store;

/**
 * One line of an article's contents dialog. Level 0 is the article title; the anchor is the id
 * the page scrolls to.
 */
public final class TocEntry {
	private int level;
	private String title;
	private String anchor;
	private boolean mainSection;

	public TocEntry(int level, String title, String anchor, boolean mainSection) {
		this.level = level;
		this.title = title;
		this.anchor = anchor;
		this.mainSection = mainSection;
	}

	public int getLevel() {
		return this.level;
	}

	public String getTitle() {
		return this.title;
	}

	public String getAnchor() {
		return this.anchor;
	}

	public boolean isMainSection() {
		return this.mainSection;
	}
}
