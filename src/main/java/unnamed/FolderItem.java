/*
 * A file browser entry shown with the folder icon.
 */
package unnamed;

public final class FolderItem extends BaseItem {
	public FolderItem(String displayName, int width, FileBrowser parent) {
		super(displayName, AppContext.folderIcon, width, parent);
	}
}
