/*
 * Edits the map settings: display type, where tiles come from, the cache folder and how many tiles
 * to keep. The constructor fills the controls from AppContext.settings, runs syncInput once and
 * shows the form. waitForCommand then polls the shared command queue and calls syncInput between
 * commands, so a changed source or path opens the folder browser. On save it copies the controls
 * back into the settings and stores them. lastSourceIndex and cachePath carry state from one poll
 * to the next.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MapSettingsForm extends Form {

    // элементы управления и меню
    private final Command saveCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command backCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);
    public TextField maxTilesField;
    public ChoiceGroup mapTypeChoice;
    public ChoiceGroup sourceChoice;
    public TextField cachePathField;

    // долгоживущие переменные
    public int lastSourceIndex = -1;
    /**
     * Last folder taken from the browser or from the settings; syncInput compares the path field's
     * text with it to notice a hand edit.
     */
    public String cachePath;

    public MapSettingsForm(CommandQueue commandQueue) throws Exception {
        // заголовок окна
        super("NavFunPro");
        addCommand(saveCommand);
        addCommand(backCommand);
        addCommand(exitCommand);

        // выбор способа отображения
        mapTypeChoice = new ChoiceGroup(UiStrings.mapTypeLabel[AppContext.languageIndex], Choice.EXCLUSIVE);
        mapTypeChoice.append(UiStrings.mapTypeGoogleMaps[AppContext.languageIndex], null);
        mapTypeChoice.append(UiStrings.mapTypeGoogleEarth[AppContext.languageIndex], null);
        mapTypeChoice.append(UiStrings.mapTypeGoogleTerrain[AppContext.languageIndex], null);
        mapTypeChoice.append(UiStrings.mapTypeRaster[AppContext.languageIndex], null);
        mapTypeChoice.setSelectedIndex(AppContext.settings.mapType, true);
        append(mapTypeChoice);

        // выбор источника карт
        sourceChoice = new ChoiceGroup(UiStrings.retrieveMapsFromLabel[AppContext.languageIndex], Choice.EXCLUSIVE);
        sourceChoice.append(UiStrings.internetOption[AppContext.languageIndex], null);
        sourceChoice.append(UiStrings.flashCardOrInternetOption[AppContext.languageIndex], null);
        sourceChoice.append(UiStrings.flashCardOnlyOption[AppContext.languageIndex], null);
        sourceChoice.setSelectedIndex(AppContext.settings.cacheMode, true);
        append(sourceChoice);

        // ввод пути к кэшу
        cachePathField = new TextField(UiStrings.flashCardCachePathLabel[AppContext.languageIndex], "" + AppContext.settings.cachePath, 200, TextField.URL);
        cachePath = AppContext.settings.cachePath;
        append(cachePathField);

        // ввод количества файлов для хранения
        maxTilesField = new TextField(UiStrings.maxStoredTilesHelp[AppContext.languageIndex], "" + AppContext.settings.maxTiles, 7, TextField.NUMERIC);
        append(maxTilesField);

        // устанавливаем свойства полей
        syncInput();

        // устанавливаем обработчик событий и отображаем окно
        setCommandListener(commandQueue);
        AppContext.show(this);
    }

    // проверяем корректность данных (источник), и активируем окно выбора файла (вдруг понадобится)
    private boolean syncInput() {
        int q;
        // A changed source index switches the path field's input constraints: URL for either
        // flash-card source, non-predictive text for network only. Since lastSourceIndex starts at
        // -1, this always runs on the first call.
        if ((q = sourceChoice.getSelectedIndex()) != lastSourceIndex) { // по умолчанию -1, пользователь меняет сам
            cachePathField.setConstraints(q > 0 ? TextField.URL : TextField.NON_PREDICTIVE);
            lastSourceIndex = q;
        }
        // The browser opens only for a flash-card source, and only when the field text no longer
        // matches cachePath or no path is known yet. So text typed into the field by hand is
        // replaced by a folder picked in the browser.
        if ((q > 0) && (!cachePathField.getString().equals(cachePath) || cachePath.equals(""))) {
            // The loop repeats only when runDialog returns something other than 0, 1 or 2; those
            // three results and any exception leave it.
            while (true) {
                FileBrowser fileBrowser = new FileBrowser(false, true);
                try {
                    int result = fileBrowser.runDialog();
                    AppContext.show(this);
                    if (result == 0)
                        return false;        // пользователь вышел из программы в окне выбора файла
                    else if (result == 1) {    // пользователь выбрал папку, ОК
                        cachePathField.setString(cachePath = fileBrowser.path);
                        // A chosen folder that fails Tile.checkCache falls back to network only.
                        // lastSourceIndex keeps the old index, so the next call sees index 0 and
                        // switches the field to non-predictive input.
                        if (!Tile.checkCache(cachePath)) {
                            sourceChoice.setSelectedIndex(0, true); // возвращаемся к загрузке из сети
                        }
                        break; // файл выбран
                    } else if (result == 2) {
                        sourceChoice.setSelectedIndex(0, true); // возвращаемся к загрузке из сети
                        break;
                    }
                } catch (Exception ex) {
                    sourceChoice.setSelectedIndex(0, true); // возвращаемся к загрузке из сети
                    break;
                }
            }
        }
        return true;
    }

    // обрабатываем команды пользователя и сохраняем настройки
    public final boolean waitForCommand() throws Exception {
        CommandQueue commandQueue = AppContext.commandQueue;
        while (true) { // жду любую команду
            Command command = commandQueue.nextCommand();
            // The run status is tested first, so confirmExit is not called once the application is
            // stopping; either case ends the form with false.
            if ((0 == AppContext.runStatus.status) || (AppContext.confirmExit(command == exitCommand, this))) {
                break;
            }
            if (command == backCommand) {
                return true;
            } else if (command == saveCommand) {
                // сохраняем тип отображения
                AppContext.settings.mapType = mapTypeChoice.getSelectedIndex();

                // сохраняем количество хранимых файлов
                try {
                    // Text that does not parse as an int leaves the previous maxTiles in place.
                    AppContext.settings.maxTiles = Integer.parseInt(maxTilesField.getString());
                } catch (Exception ex) {
                }

                // сохранение источника данных
                if ((sourceChoice.getSelectedIndex() > 0) && Tile.checkCache(cachePath)) {
                    AppContext.settings.cacheMode = sourceChoice.getSelectedIndex(); // флешка или флешка/сеть
                    AppContext.settings.cachePath = cachePath; // url или имя папки
                } else {
                    AppContext.settings.cacheMode = 0; // только сеть
                }
                AppContext.settings.save();
                return true;
            }
            // Runs on every pass that is neither save nor back; a false from it ends this form
            // with false.
            if (!syncInput()) break;  // проверяем выбор источника; false - выход из программы
            Thread.sleep(200);
        }
        return false;
    }
}
