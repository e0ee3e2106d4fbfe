package unnamed;

public final class ChoiceItem extends BaseItem {
	public ChoiceItem(String displayName, int width, FileBrowser parent) {
		super(displayName, AppContext.folderIcon, width, parent);
	}
}
