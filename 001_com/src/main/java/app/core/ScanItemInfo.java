package app.core;

import java.util.List;

/**
 * Scan entry with a size and optional child files; the default constructor leaves size at -1 and
 * children null.
 */
public class ScanItemInfo extends ScanItemBase {
	private long size;
	private final List<FileEntity> children;

	public ScanItemInfo() {
		size = -1;
		children = null;
	}

	public final long getSize() {
		return size;
	}

	public final List<FileEntity> getChildren() {
		return children;
	}

	public final void setSize(long size) { 
		this.size = size;
	}
	
	@Override
	public String toString() {
		return "ScanItemInfo: " + getDescription();
	}

	public ScanItemInfo(int position, int type, long size, String desc, List<FileEntity> children) {
        super(position, type, desc);
	    this.size = size;
	    this.children = children;
    }

}
