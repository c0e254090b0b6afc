/*
 * Presents an OBEXElement as a BaseFileObject, reading size, date and folder flag from it and
 * deriving copy, move and rename rights from its permission string.
 */
package app.core;

import com.pelvorix.bluetooth.parser.OBEXElement;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

public class ObexFileEntry extends BaseFileObject {

	private OBEXElement element;

	public ObexFileEntry(OBEXElement element, String parentPath) {
		// Folders gain a trailing slash and parentPath is joined as given, e.g. parent "/a/" with
		// folder "b" yields "/a/b/".
		super(parentPath + element.getName() + (element.isFolder() ? "/" : ""));
		this.element = element;
		setName(element.getName());

	}

	@Override
	public boolean isAccessible() throws FileSystemException {
		return ObexFileSystem.isAccessible(getDisplayPath());
	}

	@Override
	public long lastModified() {
		if (element.getModifiedDate() == null) {
			return 0;
		}
		return element.getModifiedDate().getTime();
	}

	@Override
	public long length() {
		return element.getSize();
	}

	@Override
	protected boolean isRenamable() {
		return isMovable();
	}

	@Override
	protected boolean isCopyable() {
		// Copy needs 'R' at index 0, while move and rename need 'W' at index 1, so a one-character
		// string such as "R" is copyable but not movable.
		return element.getPermissions().charAt(0) == 'R';
	}

	@Override
	protected boolean isMovable() {
		if (element.getPermissions().length() == 1) {
			return false;
		} else {
			// If "W" found return true !
			if (element.getPermissions().charAt(1) == 'W') {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	protected FileType detectFileType() {
		if (element.isFolder()) {
			return FileType.FileSystems;
		} else {
			return FileType.FILE;
		}
	}
}
