package unnamed;

public final class ParentFolderItem extends BaseItem
{
  public ParentFolderItem(int index, FileBrowser browser)
  {
    super(UiStrings.parentDirLabel[AppContext.languageIndex], AppContext.folderUpIcon, index, browser);
  }
}
