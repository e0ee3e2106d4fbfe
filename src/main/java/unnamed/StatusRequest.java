package unnamed;

public final class StatusRequest extends BaseItem
{
  public StatusRequest(int index, FileBrowser browser)
  {
    super(UiStrings.parentDirLabel[AppContext.serverIndex], AppContext.folderUpIcon, index, browser);
  }
}
