/*
 * A file browser entry shown with the file icon.
 */
package unnamed;

public final class FileItem extends BaseItem {
	public FileItem(String displayName, int width, FileBrowser parent) {
		super(displayName, AppContext.fileIcon, width, parent);
	}
}
