/*
 * Runs a phone file manager for MP3 files. It browses storage roots and folders, plays a file, and
 * hands cut, tag, merge, move, rename and delete jobs to helper classes while a ProgressScreen is
 * shown. One commandAction method checks each Command by identity and switches screens on the
 * shared Display. Screens are rebuilt when needed and kept in fields, so later commands can read
 * their inputs. The current folder is kept in path, and the selected row of the static fileList
 * names the file that the file actions work on. The split size and the profile byte are saved as
 * records 1 and 2 of a record store and read back on first start.
 */
package c;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.Form;
import lib.List;
import lib.MIDlet;
import lib.TextBox;

public class MP3Tools extends MIDlet implements CommandListener {

    /**
     * Shared by every screen switch. It is static so that the static updateList and other holders
     * of the class can reach the same Display.
     */
    public static Display display;
    /**
     * Holds the screen shown when the app was paused, so startApp can tell a resume (non-null)
     * from the first start (null).
     */
    private Displayable currentScreen;
    public RecordStore recordStore = null;
    /**
     * The browser list for the current folder. loadList replaces it on each folder change, and
     * updateList edits its rows in place.
     */
    public static List fileList;
    private List optionsList;
    /**
     * Created once, so marked entries survive folder changes. It holds full paths, so files from
     * different folders can be marked together.
     */
    private List markedList = new List("Lihat Tandai", List.IMPLICIT);
    private Form form;
    private Alert alert;
    private TextBox nameBox;
    private ChoiceGroup vbrGroup;
    /**
     * Non-null only while a file is playing or right after playback. The cut form reads its start
     * and end seconds from it.
     */
    private PlayerScreen cutFile;
    private VbrCutter vbrCutter;
    private CbrCutter cbrCutter;
    private Tagger tagger;
    private Merger merger;
    /**
     * The progress screen of whichever cut, tag or merge job is running. It is static and replaced
     * each time a job starts.
     */
    public static ProgressScreen wait;
    private Command exitCommand = new Command("Keluar", Command.SCREEN, 2);
    private Command openCommand = new Command("Buka", Command.SCREEN, 2);
    /**
     * Each "Kembali" command is a separate object, even with the same label, so commandAction can
     * tell by identity which screen the back action came from.
     */
    private Command backDirCommand = new Command("Kembali", Command.BACK, 1);
    private Command backCommand = new Command("Kembali", Command.BACK, 1);
    private Command backCutCommand = new Command("Kembali", Command.BACK, 1);
    private Command cutCommand = new Command("Potong", Command.SCREEN, 2);
    private Command cutConfirmCommand = new Command("Potong", Command.SCREEN, 2);
    /**
     * Back commands for the progress screens also cancel the running job, so each job type has its
     * own command.
     */
    private Command backVbrCommand = new Command("Kembali", Command.SCREEN, 1);
    private Command backCbrCommand = new Command("Kembali", Command.SCREEN, 1);
    private Command optionsCommand = new Command("Pilihan", Command.SCREEN, 2);
    private Command okOptionCommand = new Command("OK", Command.SCREEN, 2);
    private Command okRenameCommand = new Command("OK", Command.SCREEN, 2);
    private Command deleteCommand = new Command("Hapus", Command.SCREEN, 2);
    private Command cancelCommand = new Command("Batal", Command.SCREEN, 2);
    private Command editTagCommand = new Command("Edit Tag", Command.SCREEN, 2);
    private Command saveTagCommand = new Command("Simpan", Command.SCREEN, 2);
    private Command deleteId3v1Command = new Command("Hapus Tag ID3v1", Command.SCREEN, 2);
    private Command deleteId3v2Command = new Command("Hapus Tag ID3v2", Command.SCREEN, 2);
    private Command id3v1ToV2Command = new Command("ID3v1 ke ID3v2", Command.SCREEN, 2);
    private Command id3v2ToV1Command = new Command("ID3v2 ke ID3v1", Command.SCREEN, 2);
    private Command backTagCommand = new Command("Kembali", Command.SCREEN, 1);
    private Command settingsCommand = new Command("Pengturan", Command.SCREEN, 2);
    private Command saveSettingsCommand = new Command("Simpan", Command.SCREEN, 2);
    private Command infoCommand = new Command("Info", Command.SCREEN, 2);
    private Command viewMarkedCommand = new Command("Lihat Tandai", Command.SCREEN, 2);
    private Command markCommand = new Command("Tandai", Command.SCREEN, 2);
    private Command removeFromListCommand = new Command("Hapus dari Daftar", Command.SCREEN, 2);
    private Command clearListCommand = new Command("Hapus Daftar", Command.SCREEN, 2);
    private Command mergeCommand = new Command("Gabungkan", Command.SCREEN, 2);
    private Command backMergeCommand = new Command("Kembali", Command.SCREEN, 1);
    /**
     * Static so that updateList can give inserted and renamed rows the audio icon.
     */
    public static Image audioIcon;
    private Image audioTmpIcon;
    private Image diskIcon;
    private Image folderIcon;
    /**
     * Parallel to fileNames, with one icon per row. It is rebuilt together with fileNames in
     * loadList.
     */
    public Image[] fileIcons = null;
    private TextField kbpsField;
    private TextField startField;
    private TextField endField;
    private TextField artistV1Field;
    private TextField albumV1Field;
    private TextField titleV1Field;
    private TextField artistV2Field;
    private TextField titleV2Field;
    private TextField albumV2Field;
    private TextField cutPartsField;
    private ChoiceGroup profileGroup;
    public String[] fileNames;
    /**
     * Current folder, which always ends in "/" once a root is opened, or "" for the root listing.
     * Entry names are appended to it to form full file paths.
     */
    public String path;

    /**
     * Default used when no stored setting can be read. It is passed as the size argument to the
     * cut, copy, tag and merge jobs.
     */
    public int splitSize = 100000;
    /**
     * A one-element array so the byte can be written and read directly as record 2. Its value is
     * the index into the four profiles offered in the settings form.
     */
    public byte[] profile = new byte[1];

    static {
        Static.regClass(2);
        MP3Tools.cinitclone();
    }

    /**
     * Loads the four row icons and attaches the commands of the marked list once. If an image
     * fails to load, the exception is only printed and that icon stays null.
     */
    public MP3Tools() {
        path = "";
        try {
            audioIcon = Image.createImage("/fbrowser/audio.png");
            audioTmpIcon = Image.createImage("/fbrowser/audiotmp.png");
            diskIcon = Image.createImage("/fbrowser/disk.png");
            folderIcon = Image.createImage("/fbrowser/folder.png");
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
        }
        markedList.addCommand(backCommand);
        markedList.addCommand(mergeCommand);
        markedList.addCommand(removeFromListCommand);
        markedList.addCommand(clearListCommand);

        display = Display.getDisplay(this);
    }

    public void pauseApp() {
        // The screen is saved so that startApp shows it again on resume instead of rebuilding the
        // browser.
        currentScreen = display.getCurrent();
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * On the first start, it reads the saved settings and then shows the root listing. On a
     * resume, it shows the saved screen again.
     */
    public void startApp() {
        if (currentScreen == null) {
            try {
                // Nine bytes match the zero-padded nine-digit string written by
                // saveSettingsCommand.
                byte data[] = new byte[9];//Split size stored as nine digits
                // With createIfNecessary set to false, opening fails when settings were never
                // saved. The catch then keeps the defaults of 100000 and profile 0.
                recordStore = RecordStore.openRecordStore("mp3tools", false);
                recordStore.getRecord(1, data, 0);//Record id = 1
                splitSize = Integer.parseInt(new String(data));
                recordStore.getRecord(2, profile, 0);
                recordStore.closeRecordStore();
            } catch (Exception ex) {
                System.out.println("" + ex);
            }
            loadList();
            display.setCurrent(fileList);
        } else {
            display.setCurrent(currentScreen);
        }
    }

    /**
     * Edits the browser in place, without a full reload, after a file operation. The how argument
     * selects the action: 1 inserts, 2 removes and 3 renames, and each acts at or after the
     * selected row.
     */
    public static void updateList(String what, int how) {
        switch (how) {
            case 1 /*INSERT*/:
                boolean isIn = false;
                // The whole list is scanned so that a name already shown is never inserted twice.
                for (int i = 0; i < fileList.size(); i++) {
                    if (fileList.getString(i).equals(what)) {
                        isIn = true;
                    }
                }
                if (!isIn) {
                    // The new row goes right after the selection. With no selection,
                    // getSelectedIndex is -1, so the row goes to index 0.
                    fileList.insert(fileList.getSelectedIndex() + 1, what, audioIcon);
                }
                break;
            case 2 /*REMOVE*/:
                // The what argument is ignored here, so callers pass "".
                fileList.delete(fileList.getSelectedIndex());
                break;
            case 3 /*RENAME*/:
                // The row gets the audio icon whatever the new name is.
                fileList.set(fileList.getSelectedIndex(), what, audioIcon);
                break;
        }
    }

    /**
     * Rebuilds fileList for the current path. The empty path shows the storage roots with disk
     * icons. Any other path shows that folder's entries and the file commands.
     */
    public final void loadList() {
        CardFile listing = new CardFile(path);
        String title = path;
        if (path.equals("")) {
            title = "MP3 Tools";
            fileNames = CardFile.listRoots();
            fileIcons = new Image[fileNames.length];
            for (int i = 0; i < fileNames.length; i++) {
                fileIcons[i] = diskIcon;
            }
        } else {
            fileNames = listing.list();
            fileIcons = new Image[fileNames.length];
            for (int i = 0; i < fileNames.length; i++) {
                // Folder entries end in "/". This is the same test that openCommand uses to decide
                // between entering a folder and playing a file.
                if (fileNames[i].endsWith("/")) {
                    fileIcons[i] = folderIcon;
                } else if (fileNames[i].length() > 4) {
                    if (fileNames[i].toLowerCase().endsWith(".mp3")) {
                        fileIcons[i] = audioIcon;
                    }
                    // A name ending in ".mp3x" does not end in ".mp3", so at most one of the two
                    // audio icons is set.
                    if (fileNames[i].toLowerCase().endsWith(".mp3x")) {
                        fileIcons[i] = audioTmpIcon;
                    }
                }
            }
        }
        // A new List object is created, so the command listener and commands are attached again
        // below.
        fileList = new List(title, List.IMPLICIT, fileNames, fileIcons);
        // At the root, only opening and exiting are offered, because the file commands need a
        // folder path.
        if (path.equals("")) {
            fileList.addCommand(exitCommand);
            fileList.addCommand(openCommand);
        } else {
            fileList.addCommand(backDirCommand);
            fileList.addCommand(openCommand);
            fileList.addCommand(optionsCommand);
            fileList.addCommand(cutCommand);
            fileList.addCommand(editTagCommand);
            fileList.addCommand(markCommand);
            fileList.addCommand(viewMarkedCommand);
        }
        fileList.addCommand(infoCommand);
        fileList.addCommand(settingsCommand);
        fileList.addCommand(exitCommand);
        // Selecting a row acts like Buka, which opens a folder or plays a file.
        fileList.setSelectCommand(openCommand);
        fileList.setCommandListener(this);
    }

    /**
     * The alert is kept in a field. After it is dismissed, next is shown.
     */
    public final void showAlert(String title, String str, AlertType type, Displayable next) {
        alert = new Alert(title, str, null, type);
        display.setCurrent(alert, next);
    }
    
    /**
     * Each command is tested by its own if statement rather than by else-if. Each block builds or
     * switches screens and relies on the fields that earlier commands filled.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
        // The index check keeps an empty listing, with no selected row, from being opened.
        if (command == openCommand && fileList.getSelectedIndex() != -1) {
            if (fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                // The folder name already ends in "/", so path keeps its trailing slash. For
                // example, "/a/" plus "music/" gives "/a/music/".
                path = path + fileList.getString(fileList.getSelectedIndex());
                System.out.println("OK: nameT = " + path);
                loadList();
                display.setCurrent(fileList);
            } else {
                if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                    try {
                        // The player gets the profile byte and the bare name. play then receives
                        // the full path.
                        cutFile = new PlayerScreen(profile[0], fileList.getString(
                                fileList.getSelectedIndex()));
                        cutFile.play(path + fileList.getString(fileList.getSelectedIndex()));
                        cutFile.addCommand(backCutCommand);
                        cutFile.addCommand(cutCommand);
                        cutFile.setCommandListener(this);
                        display.setCurrent(cutFile);
                    } catch (Exception ex) {
                        cutFile.close();
                        cutFile = null;
                        showAlert("Mp3 Tools", "Mp3 Tools", AlertType.INFO, fileList);
                    }
                }
            }
        }
        // Steps up one folder by cutting path back to the slash before its last one. A path with
        // exactly two slashes is cleared to "", which shows the roots.
        if (command == backDirCommand) {
            int slashes = 0;
            // Counts every "/" in path by walking it one character at a time from the end.
            for (int i = 1; i <= path.length(); i++) {
                String c = path.substring(path.length() - i, path.length() - i + 1);
                if (c.equals("/")) {
                    slashes++;
                }
            }
            if (slashes != 2) {
                // Starts at i = 2 to skip the trailing slash. For "/a/music/" (9 characters), the
                // first earlier "/" is found at i = 7, and substring(0, 3) gives "/a/".
                for (int i = 2; i < path.length(); i++) {
                    String c = path.substring(path.length() - i, path.length() - i + 1);
                    if (c.equals("/")) {
                        path = path.substring(0, path.length() - i + 1);
                        break;
                    }
                }
            } else {
                path = "";
            }
            System.out.println("BACK: nameT = " + path);
            loadList();
            display.setCurrent(fileList);
        }
        if (command == backCommand) {
            display.setCurrent(fileList);
        }
        // Stops playback and releases the player before dropping the reference, then asks for
        // garbage collection.
        if (command == backCutCommand) {
            display.setCurrent(fileList);
            cutFile.close();
            cutFile = null;
            System.gc();
        }
        if (command == cutCommand) {
            // cutFile is set only when the cut is asked from the player; its start and end values
            // fill the fields below. From the file list the fields start at 0.
            if (cutFile != null)
                cutFile.stop();
            // Builds the cut form. VBR mode is preselected, and the bitrate comes from the header
            // of the selected file.
            form = new Form("Mp3 Tools");
            FrameHeader mainFile = new FrameHeader();
            try {
                // A header that cannot be read is ignored, and the form is built with whatever
                // kbps value mainFile has.
                mainFile.read(path + fileList.getString(fileList.getSelectedIndex()));
            } catch (Exception ex) {
            }
            // When checked, the cutter takes seconds directly. When unchecked, the seconds are
            // turned into byte offsets from the kbps value.
            vbrGroup = new ChoiceGroup(null, Choice.MULTIPLE);
            vbrGroup.append("VBR Support", null);
            vbrGroup.setSelectedIndex(0, true);
            try {
                // The field is three digits wide, so bitrates up to 999 kbps fit. A longer value
                // makes the TextField constructor throw, and the field falls back to "0".
                kbpsField = new TextField("KBPS (Tidak Dapat DiEdit)",
                        Integer.toString(mainFile.kbps),
                        3, TextField.NUMERIC);
            } catch (Exception ex) {
                kbpsField = new TextField("KBPS (Tidak Dapat DiEdit)",
                        "0",
                        3, TextField.NUMERIC);
            }
            try {
                startField = new TextField("Mulai (Detik)",
                        cutFile.startSecond + "",
                        10, TextField.NUMERIC);
            } catch (Exception ex) {
                startField = new TextField("Mulai (Detik)", "0", 10,
                        TextField.NUMERIC);
            }
            try {
                endField = new TextField("Akhir (Detik)",
                        cutFile.endSecond + "",
                        10, TextField.NUMERIC);
            } catch (Exception ex) {
                endField = new TextField("Akhir (Detik)",
                        "0",
                        10, TextField.NUMERIC);
            }
            form.append(vbrGroup);
            form.append(kbpsField);
            form.append(startField);
            form.append(endField);

            form.addCommand(backCommand);
            form.addCommand(cutConfirmCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
            // cutFile.close() runs only after its start and end values have been copied into the
            // fields.
            if (cutFile != null)
                cutFile.close();
            cutFile = null;
            System.gc();
        }
        // Reads the form and starts the matching cutter. The progress screen is shown before start
        // is called.
        if (command == cutConfirmCommand) {
            if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                String src = path + fileList.getString(fileList.getSelectedIndex());
                // Drops the last four characters and appends "_cut.mp3". For example, "song.mp3"
                // becomes "song_cut.mp3".
                String dest = fileList.getString(fileList.getSelectedIndex()).substring(0,
                        fileList.getString(fileList.getSelectedIndex()).length() - 4) + "_cut.mp3";
                int start = 0;
                int end = 0;
                // Integer.parseInt throws on an empty or non-numeric field, so the kbps, start and
                // end fields must hold digits.
                int k = Integer.parseInt(kbpsField.getString());
                if (vbrGroup.isSelected(0)) {
                    start = Integer.parseInt(startField.getString());
                    end = Integer.parseInt(endField.getString());
                    // In VBR mode, the progress range is the end second.
                    wait = new ProgressScreen(end);
                    vbrCutter = new VbrCutter();
                    wait.addCommand(backVbrCommand);
                    wait.setCommandListener(this);
                    display.setCurrent(wait);
                    vbrCutter.cutName = dest;
                    vbrCutter.start(src, start, end, splitSize);
                } else {
                    // A second at k kbps is k * 1000 / 8 bytes, so the seconds become a byte
                    // offset. For example, 10 s at 128 kbps gives 160000.
                    start = Integer.parseInt(startField.getString()) * k * 1000 / 8;
                    // The products are int values. At 128 kbps, each second adds 128000 before the
                    // division, so values stay in range only below about 16777 seconds.
                    end = Integer.parseInt(endField.getString()) * k * 1000 / 8;
                    // In CBR mode, the progress range is the length of the cut in bytes, and the
                    // cutter gets the start offset and that length.
                    wait = new ProgressScreen(end - start);
                    cbrCutter = new CbrCutter();
                    wait.addCommand(backCbrCommand);
                    wait.setCommandListener(this);
                    display.setCurrent(wait);
                    cbrCutter.cutName = dest;
                    cbrCutter.start(src, start, end - start, splitSize, profile[0]);
                }
                System.gc();
            }
        }
        if (command == backVbrCommand) {
            // Stops the running cutter and drops the reference before returning to the browser.
            vbrCutter.cancel();
            vbrCutter = null;
            display.setCurrent(fileList);
        }
        if (command == backCbrCommand) {
            cbrCutter.cancel();
            cbrCutter = null;
            display.setCurrent(fileList);
        }
        if (command == optionsCommand) {
            // The order of these entries must match the case numbers in the okOptionCommand
            // switch.
            String[] options = {"Hapus",
                                "Ganti Nama",
                                "Rincian",
                                "Pindahkan ke /a/mobile/audio",
                                "Pindahkan ke /c/mobile/audio",
                                "Hapus ''ToneDB.db'' dan ''TempToneDB.db''"};
            optionsList = new List("Pilihan",
                    List.IMPLICIT, options, null);
            optionsList.addCommand(backCommand);
            optionsList.addCommand(okOptionCommand);
            optionsList.setSelectCommand(okOptionCommand);
            optionsList.setCommandListener(this);
            display.setCurrent(optionsList);
        }
        if (command == okOptionCommand) {
            // Built for the selected row before the switch. The details, move and tone-database
            // cases use it or their own CardFile objects.
            CardFile file = new CardFile(
                    path + fileList.getString(fileList.getSelectedIndex()));
            switch (optionsList.getSelectedIndex()) {
                case 0:
                    // The deletion waits for the Hapus or Batal command on this alert. After that,
                    // deleteCommand or cancelCommand acts.
                    alert = new Alert("Mp3 Tools", "Anda Yakin Akan Menghapus "
                            + path + fileList.getString(fileList.getSelectedIndex()) + "?", null,
                            AlertType.WARNING);
                    alert.addCommand(deleteCommand);
                    alert.addCommand(cancelCommand);
                    alert.setCommandListener(this);
                    display.setCurrent(alert, fileList);
                    break;
                case 1:
                    if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                        // Prefilled with the current name and limited to 255 characters. Folders
                        // are not renamed, and the browser is shown again.
                        nameBox = new TextBox("Nama",
                                fileList.getString(fileList.getSelectedIndex()),
                                255, TextField.ANY);
                        nameBox.addCommand(backCommand);
                        nameBox.addCommand(okRenameCommand);
                        nameBox.setCommandListener(this);
                        display.setCurrent(nameBox);
                    } else {
                        fileList.setCommandListener(this);
                        display.setCurrent(fileList);
                    }
                    break;
                case 2:
                    FrameHeader mainFile = new FrameHeader();
                    mainFile.read(path + fileList.getString(fileList.getSelectedIndex()));
                    form = new Form("Mp3 Tools");
                    // Shows the bitrate and the MPEG version, layer and channel mode names decoded
                    // by FrameHeader.
                    StringItem kbps = new StringItem("KBPS:  ",
                            mainFile.kbps + " Kbps");
                    StringItem mpegType = new StringItem("MPEG tipe:  ",
                            mainFile.versionName());
                    StringItem mpegStyle = new StringItem("MPEG Style:  ",
                            mainFile.layerName());
                    StringItem channels = new StringItem("Channels:  ",
                            mainFile.modeName());
                    // Integer division by 1024. For example, 5000000 bytes shows as 4882 Kb.
                    StringItem size = new StringItem("Ukuran:  ",
                            file.size() / 1024 + " Kb");
                    form.append(kbps);
                    form.append(mpegType);
                    form.append(mpegStyle);
                    form.append(channels);
                    form.append(size);

                    form.addCommand(backCommand);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                    break;
                case 3:
                    if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                        // If file.copyTo returns true, the old entry is removed and its row is
                        // dropped from the list.
                        if (file.copyTo("/a/mobile/audio/" + fileList.getString(
                                fileList.getSelectedIndex()),
                                splitSize)) {
                            // The move is a copy followed by a delete of the source.
                            file.delete();
                            updateList("", 2);
                            display.setCurrent(fileList);
                        } else {
                            showAlert("Mp3 Tools",
                                    "Mp3 Tools",
                                    AlertType.INFO,
                                    fileList);
                        }
                    } else {
                        fileList.setCommandListener(this);
                        display.setCurrent(fileList);
                    }
                    break;
                case 4:
                    if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                        // Same as case 3 but with the other target folder.
                        if (file.copyTo("/c/mobile/audio/" + fileList.getString(
                                fileList.getSelectedIndex()),
                                splitSize)) {
                            file.delete();
                            updateList("", 2);
                            display.setCurrent(fileList);
                        } else {
                            showAlert("Mp3 Tools",
                                    "Mp3 Tools",
                                    AlertType.INFO,
                                    fileList);
                        }
                    } else {
                        fileList.setCommandListener(this);
                        display.setCurrent(fileList);
                    }
                    break;
                case 5:
                    // Deletes the two fixed database files. The result of delete is not checked,
                    // and the browser is shown again.
                    CardFile myToneDb = new CardFile(
                            "/a/mobile/audio/MyToneDB.db");
                    myToneDb.delete();
                    CardFile tempToneDb = new CardFile(
                            "/a/mobile/audio/TempToneDB.db");
                    tempToneDb.delete();
                    fileList.setCommandListener(this);
                    display.setCurrent(fileList);
                    break;
            }
        }
        // Runs from the confirmation alert. The selected row still names the file chosen in the
        // options list.
        if (command == deleteCommand) {
            CardFile deletingFile = new CardFile(
                    path + fileList.getString(fileList.getSelectedIndex()));
            if (deletingFile.delete()) {
                updateList("", 2);
                display.setCurrent(fileList);
            } else {
                showAlert("Mp3 Tools",
                        "Mp3 Tools",
                        AlertType.INFO,
                        fileList);
            }
            // Runs after either branch, so the browser replaces the failure alert set by showAlert
            // just above.
            display.setCurrent(fileList);
        }
        if (command == cancelCommand) {
            display.setCurrent(fileList);
        }
        // The new name is joined to the current folder, so a rename cannot move the file to
        // another folder.
        if (command == okRenameCommand) {
            CardFile file = new CardFile(
                    path + fileList.getString(fileList.getSelectedIndex()));
            if (file.rename(path + nameBox.getString())) {
                // The row shows the new bare name, just as loadList would list it.
                updateList(nameBox.getString(), 3);
                display.setCurrent(fileList);
            } else {
                showAlert("Mp3 Tools",
                        "Mp3 Tools",
                        AlertType.INFO,
                        fileList);
            }
        }
        if (command == editTagCommand) {
            if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                // Reads the existing tags to prefill the form. This Tagger is local and is not the
                // one that later writes.
                Tagger taggerOld = new Tagger();
                form = new Form("Mp3 Tools");
                // The ID3v1 fields are filled from taggerOld after its readV1() call, and the ID3v2
                // fields after its readV2() call. That is why readV2() sits between the two groups.
                taggerOld.readV1(path + fileList.getString(fileList.getSelectedIndex()));
                try {
                    // The ID3v1 fields hold 30 characters, which is that tag's fixed field width.
                    // A stored value that is too long, or missing, makes the constructor throw,
                    // and the field falls back to "".
                    artistV1Field = new TextField("Artis",
                            taggerOld.artistV1, 30, TextField.ANY);
                } catch (Exception ex) {
                    artistV1Field = new TextField("Artis",
                            "", 30, TextField.ANY);
                }
                try {
                    titleV1Field = new TextField("Judul",
                            taggerOld.titleV1, 30, TextField.ANY);
                } catch (Exception ex) {
                    titleV1Field = new TextField("Judul",
                            "", 30, TextField.ANY);
                }
                try {
                    albumV1Field = new TextField("Album",
                            taggerOld.albumV1, 30, TextField.ANY);
                } catch (Exception ex) {
                    albumV1Field = new TextField("Album",
                            "", 30, TextField.ANY);
                }
                taggerOld.readV2(path +
                        fileList.getString(fileList.getSelectedIndex()));
                try {
                    // The ID3v2 fields allow 255 characters.
                    artistV2Field = new TextField("Artis",
                            taggerOld.artistV2, 255, TextField.ANY);
                } catch (Exception ex) {
                    artistV2Field = new TextField("Mp3 Tools",
                            "", 255, TextField.ANY);
                }
                try {
                    titleV2Field = new TextField("Judul",
                            taggerOld.titleV2, 255, TextField.ANY);
                } catch (Exception ex) {
                    titleV2Field = new TextField("Judul",
                            "", 255, TextField.ANY);
                }
                try {
                    albumV2Field = new TextField("Album",
                            taggerOld.albumV2, 255, TextField.ANY);
                } catch (Exception ex) {
                    albumV2Field = new TextField("Album",
                            "", 255, TextField.ANY);
                }
                // The two StringItems act as headings that split the form into the ID3v1 and ID3v2
                // groups.
                StringItem separator = new StringItem("ID3v1", null);
                StringItem separator2 = new StringItem("ID3v2", null);
                form.append(separator);
                form.append(artistV1Field);
                form.append(titleV1Field);
                form.append(albumV1Field);
                form.append(separator2);
                form.append(artistV2Field);
                form.append(titleV2Field);
                form.append(albumV2Field);
                form.addCommand(backCommand);
                form.addCommand(saveTagCommand);
                form.addCommand(deleteId3v1Command);
                form.addCommand(deleteId3v2Command);
                form.addCommand(id3v1ToV2Command);
                form.addCommand(id3v2ToV1Command);
                form.setCommandListener(this);
                display.setCurrent(form);
            }
        }
        if (command == backTagCommand) {
            // Cancels the running tag write and drops the tagger.
            tagger.cancel();
            tagger = null;
            display.setCurrent(fileList);
        }
        if (command == saveTagCommand) {
            // A new Tagger is filled only from the form fields, so whatever the form shows is what
            // is written.
            tagger = new Tagger();
            tagger.artistV1 = artistV1Field.getString();
            tagger.titleV1 = titleV1Field.getString();
            tagger.albumV1 = albumV1Field.getString();
            tagger.artistV2 = artistV2Field.getString();
            tagger.titleV2 = titleV2Field.getString();
            tagger.albumV2 = albumV2Field.getString();
            CardFile file = new CardFile(
                    path + fileList.getString(fileList.getSelectedIndex()));
            // The progress range is the file size in bytes, cast from long to int.
            wait = new ProgressScreen((int) file.size());
            wait.addCommand(backTagCommand);
            wait.setCommandListener(this);
            display.setCurrent(wait);
            // The tags are written to the same file in place.
            tagger.write(path + fileList.getString(
                    fileList.getSelectedIndex()), splitSize);
            System.gc();
        }
        // Only the form fields are cleared. Nothing changes in the file until Simpan writes the
        // fields.
        if (command == deleteId3v1Command) {
            artistV1Field.setString("");
            titleV1Field.setString("");
            albumV1Field.setString("");
        }
        if (command == deleteId3v2Command) {
            artistV2Field.setString("");
            titleV2Field.setString("");
            albumV2Field.setString("");
        }
        if (command == id3v1ToV2Command) {
            artistV2Field.setString(artistV1Field.getString());
            titleV2Field.setString(titleV1Field.getString());
            albumV2Field.setString(albumV1Field.getString());
        }
        if (command == id3v2ToV1Command) {
            // setString throws if an ID3v2 value is longer than the 30-character limit of the
            // ID3v1 fields.
            artistV1Field.setString(artistV2Field.getString());
            titleV1Field.setString(titleV2Field.getString());
            albumV1Field.setString(albumV2Field.getString());
        }
        if (command == settingsCommand) {
            form = new Form("Pengturan");
            // Nine digits match the fixed nine-byte record read back in startApp.
            cutPartsField = new TextField("Cut in parts of (bytes)", splitSize + "", 9, TextField.NUMERIC);
            String profiles[] = {"Motorola", "Samsung", "SonyEricsson & other", "Siemens"};
            profileGroup = new ChoiceGroup("Profile", Choice.EXCLUSIVE, profiles, null);
            // The stored profile byte selects the radio item, so it must stay between 0 and 3.
            profileGroup.setSelectedIndex(profile[0], true);
            form.append(profileGroup);
            form.append(cutPartsField);
            form.addCommand(backCommand);
            form.addCommand(saveSettingsCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        }
        if (command == saveSettingsCommand) {
            // The new split size applies at once, before it is stored.
            splitSize = Integer.parseInt(cutPartsField.getString());
            String ss = cutPartsField.getString();
            // Left-pads the size with zeros to nine characters so startApp can read exactly nine
            // bytes. For example, "65536" becomes "000065536".
            while (ss.length() < 9) {
                ss = "0" + ss;
            }
            byte data[] = ss.getBytes();//Convert the string into bytes
            profile[0] = (byte) profileGroup.getSelectedIndex();
            System.out.println("model " + profile[0]);
            try {
                // The store is deleted and created again so the two records added below get ids 1
                // and 2, the ids that startApp reads.
                RecordStore.deleteRecordStore("mp3tools");
            } catch (Exception ex) {
                System.out.println("" + ex);
            }
            try {
                recordStore = RecordStore.openRecordStore("mp3tools", true);
            } catch (Exception ex) {
                System.out.println("" + ex);
            }
            try {
                recordStore.addRecord(data, 0, data.length); //First record id = 1
                // The one-byte profile array is written as it is and read back into the same
                // array.
                recordStore.addRecord(profile, 0, profile.length); //Second record id = 2
                recordStore.closeRecordStore();
                showAlert("Mp3 Tools",
                        "Pengturan Tersimpan!",
                        AlertType.INFO,
                        fileList);
            } catch (Exception ex) {
                System.out.println("" + ex);
            }
        }
        if (command == infoCommand) {
            // Garbage is collected first, so the free-memory figure below reflects live objects.
            System.gc();
            form = new Form("Info");
            StringItem logo = new StringItem("MP3 Tools v2.5.0 ",
                    "Deskripsi: Untuk Mengedit Mp3, Memotong, Menggabungkan, Edit Tag, dan lain-lain.\n\n");
            StringItem desc = new StringItem("Mp3 Tools version 2.5.0 Indonesia.\n\n",
                    "Mp3 Tools Version 2.5.0 Indonesia.\n\n");
            // Both memory figures are shown in kilobytes, using integer division by 1024.
            StringItem ram = new StringItem("Total RAM:",
                    Runtime.getRuntime().totalMemory() / 1024 + " Kb");
            StringItem freeRam = new StringItem("Sisa Memory:",
                    Runtime.getRuntime().freeMemory() / 1024 + " Kb");
            form.append(logo);
            form.append(desc);
            form.append(ram);
            form.append(freeRam);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        }
        if (command == viewMarkedCommand) {
            markedList.setCommandListener(this);
            display.setCurrent(markedList);
        }
        if (command == markCommand) {
            if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
                // The full path is stored, so the merge can find files marked in other folders.
                // Folders cannot be marked.
                markedList.append(path + fileList.getString(
                        fileList.getSelectedIndex()), null);
            }
        }
        // The size check keeps delete from being called on an empty list.
        if (command == removeFromListCommand && markedList.size() > 0) {
            markedList.delete(markedList.getSelectedIndex());
        }
        if (command == clearListCommand) {
            markedList.deleteAll();
        }
        if (command == backMergeCommand) {
            // Cancels the merge and returns to the browser. The merger field keeps its reference.
            merger.cancel();
            display.setCurrent(fileList);
        }
        if (command == mergeCommand) {
            // Copies the marked paths in list order into the array given to the merger.
            String list[] = new String[markedList.size()];
            for (int k = 0; k < markedList.size(); k++) {
                list[k] = markedList.getString(k);
            }
            merger = new Merger();
            // The progress screen starts with a range of 1, because the total size is not computed
            // here.
            wait = new ProgressScreen(1);
            wait.addCommand(backMergeCommand);
            wait.setCommandListener(this);
            display.setCurrent(wait);
            // The output file is "Gabungan.mp3" in the folder open when the merge starts.
            merger.start(path + "Gabungan.mp3", list, splitSize);
        }
    }

    public static void cinitclone() {
    }

    /**
     * Sets the static display, list, progress screen and icon to null, which drops the references
     * they hold.
     */
    public static void clears() {
        display = null;
        fileList = null;
        wait = null;
        audioIcon = null;
    }
}
