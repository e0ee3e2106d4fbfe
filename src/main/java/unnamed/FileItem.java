package unnamed;

public final class FileItem extends BaseItem {
	public FileItem(String displayName, int id, FileBrowser parent) {
		super(displayName, AppContext.fileIcon, id, parent);
	}
}
