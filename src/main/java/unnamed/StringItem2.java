package unnamed;

public final class StringItem2 extends BaseItem {
	public StringItem2(String displayName, int id, FileBrowser parent) {
		super(displayName, AppContext.fileIcon, id, parent);
	}
}
