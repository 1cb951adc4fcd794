/*
 * Plain holder for one queue table row, filled by QueueDao.fromCursor; toString returns the title,
 * so lists that display items through toString show titles.
 */
package info.seltanex.dev.lobowiki.store;

public final class QueueItem {
	private long id;
	private String url;
	private String title;
	private String file;
	/**
	 * Kept as an Integer rather than int: QueueDao writes 0 on insert and null for each remaining
	 * row after deleteCleared, and 2 marks rows to delete.
	 */
	private Integer clearState;
	private String local;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setClearState(Integer state) {
		this.clearState = state;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return this.file;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getLocal() {
		return this.local;
	}

	public Integer getClearState() {
		return this.clearState;
	}

	public String toString() {
		return this.title;
	}
}
