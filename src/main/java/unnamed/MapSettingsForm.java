package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MapSettingsForm extends Form {

    // элементы управления и меню
    private final Command saveCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command backCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);
    public TextField numberField;
    public ChoiceGroup modeChoice;
    public ChoiceGroup sourceChoice;
    public TextField detailsField;

    // долгоживущие переменные
    public int lastSelection = -1;
    public String savedText;

    public MapSettingsForm(CommandQueue commandQueue) throws Exception {
        // заголовок окна
        super("NavFunPro");
        ((Displayable) this).addCommand(saveCommand);
        ((Displayable) this).addCommand(backCommand);
        ((Displayable) this).addCommand(exitCommand);

        // выбор способа отображения
        modeChoice = new ChoiceGroup(UiStrings.mapTypeLabel[AppContext.languageIndex], Choice.EXCLUSIVE);
        modeChoice.append(UiStrings.mapTypeGoogleMaps[AppContext.languageIndex], null);
        modeChoice.append(UiStrings.mapTypeGoogleEarth[AppContext.languageIndex], null);
        modeChoice.append(UiStrings.mapTypeGoogleTerrain[AppContext.languageIndex], null);
        modeChoice.append(UiStrings.mapTypeRaster[AppContext.languageIndex], null);
        modeChoice.setSelectedIndex(AppContext.settings.mapType, true);
        append(modeChoice);

        // выбор источника карт
        sourceChoice = new ChoiceGroup(UiStrings.retrieveMapsFromLabel[AppContext.languageIndex], Choice.EXCLUSIVE);
        sourceChoice.append(UiStrings.internetOption[AppContext.languageIndex], null);
        sourceChoice.append(UiStrings.flashCardOrInternetOption[AppContext.languageIndex], null);
        sourceChoice.append(UiStrings.flashCardOnlyOption[AppContext.languageIndex], null);
        sourceChoice.setSelectedIndex(AppContext.settings.cacheMode, true);
        append(sourceChoice);

        // ввод пути к кэшу
        String longText = "" + AppContext.settings.cachePath;
        detailsField = new TextField(UiStrings.flashCardCachePathLabel[AppContext.languageIndex], longText, 200, TextField.URL);
        savedText = AppContext.settings.cachePath;
        append(detailsField);

        // ввод количества файлов для хранения
        numberField = new TextField(UiStrings.maxStoredTilesHelp[AppContext.languageIndex], "" + AppContext.settings.maxTiles, 7, TextField.NUMERIC);
        append(numberField);

        // устанавливаем свойства полей
        syncInput();

        // устанавливаем обработчик событий и отображаем окно
        ((Displayable) this).setCommandListener(commandQueue);
        AppContext.show(this);
    }

    // проверяем корректность данных (источник), и активируем окно выбора файла (вдруг понадобится)
    private boolean syncInput() {
        int q;
        if ((q = sourceChoice.getSelectedIndex()) != lastSelection) { // по умолчанию -1, пользователь меняет сам
            (q > 0 ? detailsField : detailsField).setConstraints(q > 0 ? TextField.URL : TextField.NON_PREDICTIVE);
            lastSelection = q;
        }
        if ((q > 0) && (!detailsField.getString().equals(savedText) || savedText.equals(""))) {
            while (true) {
                FileBrowser fileBrowser = new FileBrowser(false, true);
                try {
                    int result = fileBrowser.runDialog();
                    AppContext.show(this);
                    if (result == 0)
                        return false;        // пользователь вышел из программы в окне выбора файла
                    else if (result == 1) {    // пользователь выбрал папку, ОК
                        detailsField.setString(savedText = fileBrowser.path);
                        if (!Tile.checkCache(savedText)) {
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
            if ((0 == AppContext.runStatus.status) || (AppContext.confirmExit(command == exitCommand, this))) {
                break;
            }
            if (command == backCommand) {
                return true;
            } else if (command == saveCommand) {
                // сохраняем тип отображения
                AppContext.settings.mapType = modeChoice.getSelectedIndex();

                // сохраняем количество хранимых файлов
                try {
                    AppContext.settings.maxTiles = Integer.parseInt(numberField.getString());
                } catch (Exception ex) {
                }

                // сохранение источника данных
                if ((sourceChoice.getSelectedIndex() > 0) && Tile.checkCache(savedText)) {
                    AppContext.settings.cacheMode = sourceChoice.getSelectedIndex(); // флешка или флешка/сеть
                    AppContext.settings.cachePath = savedText; // url или имя папки
                } else {
                    AppContext.settings.cacheMode = 0; // только сеть
                }
                AppContext.settings.save();
                return true;
            }
            if (!syncInput()) break;  // проверяем выбор источника; false - выход из программы
            Thread.sleep(200);
        }
        return false;
    }
}
