/*
 * Keeps a five-entry local high-score table in the RecordStore "score_send" and shows it on a
 * full-screen canvas. The constructor loads the table, creating it on first run. showResult or
 * showScoreboard then makes the canvas current and starts a thread that runs run, which repaints
 * about every 100 ms and acts on the key stored by keyPressed. Mode 0 shows the table a page at a
 * time. Mode 1, entered when a new score ranks, edits the name through a Form handled by
 * commandAction and validateName, and can write the shifted table back to the store.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class HighScoreCanvas extends FullCanvas implements Runnable, CommandListener {
    /**
     * These are parallel arrays indexed by rank 0 to 4. scores holds decimal strings, which
     * showResult parses with Integer.parseInt.
     */
    public String[] names;
    public String[] scores;
    public boolean running;
    public int selectedField;
    public int page;
    public int tick;
    /**
     * keyAction and keyCode are written by keyPressed on the event thread, then read and zeroed
     * once per tick by run.
     */
    public int keyAction;
    public int keyCode;
    public int score;
    public Display display;
    public int width;
    public int height;
    public int rowHeight;
    /**
     * Mode 0 shows the table and mode 1 shows name entry for a new high score; run and paint both
     * switch on it.
     */
    public int mode;
    public String playerName;
    public String secret;
    /**
     * This is the 1-based rank of the pending score; names.length + 1 means the score did not
     * rank.
     */
    public int insertIndex;
    public Displayable previous;
    public Command okCommand;
    public Command cancelCommand;
    public TextField nameField;
    public Form nameForm;
    public int highlightColor;
    public int rowsPerPage;
    /**
     * This sets the table size, but paint and the paging bound use the literals 5 and 4, which
     * assume five entries.
     */
    public int maxEntries;

    public HighScoreCanvas(Display display, Displayable previous) {
        super();
        this.rowHeight = 50;
        this.secret = "123456";
        this.running = true;
        this.highlightColor = 13359346;
        this.maxEntries = 5;
        this.names = new String[this.maxEntries];
        this.scores = new String[this.maxEntries];
        this.okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
        this.cancelCommand = new Command("\u53d6\u6d88", Command.BACK, 1);
        this.rowsPerPage = 0;
        this.selectedField = 0;
        this.page = 0;
        this.tick = 0;
        this.display = display;
        this.previous = previous;
        this.width = this.getWidth();
        this.height = this.getHeight();
        // This is the number of rows that fit below the title and above the buttons; for example,
        // a height of 208 gives (208 - 60) / 50 = 2.
        this.rowsPerPage = (this.height - 60) / this.rowHeight;
        // Heights below 110 give 0 here, and forcing 1 keeps the 4 / rowsPerPage page bound from
        // dividing by zero.
        if (this.rowsPerPage == 0) {
            this.rowsPerPage = 1;
        }
        // Record layout: 1 = player name, 2 = secret, then name/score pairs,
        // last record holds the byte lengths of all preceding strings.
        try {
            // The second argument creates the store if it is absent, so zero records means a first
            // run.
            RecordStore store = RecordStore.openRecordStore("score_send", true);
            if (store.getNumRecords() <= 0) {
                this.playerName = "YourName";
                final byte[] nameBytes = this.playerName.getBytes();
                store.addRecord(nameBytes, 0, nameBytes.length);
                final byte[] secretBytes = this.secret.getBytes();
                store.addRecord(secretBytes, 0, secretBytes.length);
                for (int i = 0; i < this.names.length; ++i) {
                    this.names[i] = "empty";
                }
                for (int j = 0; j < this.scores.length; ++j) {
                    this.scores[j] = "0";
                }
                for (int k = 0; k < this.names.length; ++k) {
                    final byte[] entryName = this.names[k].getBytes();
                    store.addRecord(entryName, 0, entryName.length);
                    final byte[] entryScore = this.scores[k].getBytes();
                    store.addRecord(entryScore, 0, entryScore.length);
                }
                // Two header lengths plus a name length and a score length per entry make 12 bytes
                // for five entries.
                final byte[] lengths = new byte[this.names.length * 2 + 2];
                lengths[0] = (byte)this.playerName.length();
                lengths[1] = (byte)this.secret.length();
                for (int l = 0; l < this.names.length; ++l) {
                    lengths[2 + l * 2] = (byte)this.names[l].length();
                    lengths[2 + l * 2 + 1] = (byte)this.scores[l].length();
                }
                store.addRecord(lengths, 0, lengths.length);
            }
            else {
                // Record ids start at 1, so the lengths record written last on first run is record
                // 5 * 2 + 3 = 13.
                final byte[] lengths = store.getRecord(this.names.length * 2 + 3);
                final int nameLength = lengths[0];
                final byte[] nameRecord = store.getRecord(1);
                this.playerName = new String(nameRecord);
                // The decoded text is cut to the character count stored in the lengths record.
                this.playerName = this.playerName.substring(0, nameLength);
                store.getRecord(2);
                for (int i = 0; i < this.names.length; ++i) {
                    // Entry i lives in record 3 + 2i (name) and record 4 + 2i (score), with its
                    // lengths at indexes 2 + 2i and 3 + 2i.
                    final byte[] entryName = store.getRecord(3 + i * 2);
                    this.names[i] = new String(entryName);
                    this.names[i] = this.names[i].substring(0, lengths[i * 2 + 2]);
                    final byte[] entryScore = store.getRecord(3 + i * 2 + 1);
                    this.scores[i] = new String(entryScore);
                    this.scores[i] = this.scores[i].substring(0, lengths[i * 2 + 2 + 1]);
                }
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * Finds the rank of the finished game's score, switches to name entry if it ranks, and starts
     * the run thread.
     */
    public final void showResult(final int currentMode, final int score) {
        this.selectedField = 0;
        this.page = 0;
        this.tick = 0;
        this.mode = 0;
        this.score = score;
        this.running = true;
        new Thread(this).start();
        this.insertIndex = this.names.length + 1;
        // Scanning from the bottom, the last match wins, so insertIndex ends at the highest rank
        // the score beats. For example, scores 100, 80, 60, 40, 20 and a score of 70 set 5, 4,
        // then 3, and stop at 80.
        for (int n = this.names.length; n > 0; --n) {
            // A tie does not count, so a score equal to an entry ranks below it.
            if (score > Integer.parseInt(this.scores[n - 1])) {
                this.insertIndex = n;
            }
        }
        if (this.insertIndex != this.names.length + 1) {
            this.mode = 1;
            this.page = 0;
        }
        else {
            this.mode = 0;
        }
        this.display.setCurrent(this);
    }

    /**
     * Shows the stored table on its own, in mode 0, with no rank check.
     */
    public final void showScoreboard(final int currentMode) {
        this.selectedField = 0;
        this.page = 0;
        this.tick = 0;
        this.mode = 0;
        this.running = true;
        new Thread(this).start();
        this.display.setCurrent(this);
    }

    /**
     * Fills the background, draws either the table page or the name-entry screen according to
     * mode, then draws a two-pixel frame.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(8623811);
        graphics.fillRect(0, 0, this.width, this.height + 20);
        graphics.setColor(0);
        switch (this.mode) {
            case 0: {
                graphics.setColor(this.highlightColor);
                graphics.drawString("\u672c\u5730\u79ef\u5206\u699c", this.width / 2, 4, Graphics.TOP | Graphics.HCENTER);
                // With 2 rows per page, page 0 draws ranks 1 and 2, page 1 draws ranks 3 and 4,
                // and page 2 draws rank 5 alone because of the i < 5 bound.
                for (int i = this.page * this.rowsPerPage; i < 5 && i < this.page * this.rowsPerPage + this.rowsPerPage; ++i) {
                    graphics.setColor(this.highlightColor);
                    // The row top is 32 plus the row's slot on this page times rowHeight; the
                    // rank, name and score are placed relative to it.
                    graphics.fillRect(5, 32 + (i - this.page * this.rowsPerPage) * this.rowHeight, this.width - 10, this.rowHeight - 4);
                    graphics.setColor(1191025);
                    graphics.drawRect(5, 32 + (i - this.page * this.rowsPerPage) * this.rowHeight, this.width - 10, this.rowHeight - 4);
                    graphics.setColor(0);
                    graphics.drawString(new StringBuffer().append(i + 1).toString(), 8, 39 + (i - this.page * this.rowsPerPage) * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0);
                    graphics.drawString(this.names[i], this.width / 2 + 7, 32 + (i - this.page * this.rowsPerPage) * this.rowHeight, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(this.scores[i], this.width / 2 + 7, 30 + this.rowHeight / 2 + (i - this.page * this.rowsPerPage) * this.rowHeight, Graphics.TOP | Graphics.HCENTER);
                }
                if (this.page > 0) {
                    // tick % 3 moves each arrow by up to 2 pixels as run advances tick on each
                    // pass.
                    drawArrow(this.width / 2, 23 + this.tick % 3, graphics, true);
                }
                // The down arrow shows on every page before the last one, 4 / rowsPerPage, which
                // is the same bound run uses for DOWN.
                if (this.page < 4 / this.rowsPerPage) {
                    drawArrow(this.width / 2, 20 + this.rowsPerPage * this.rowHeight + 16 - this.tick % 3, graphics, false);
                }
                drawButton(this.width - 25, this.height - 24, "\u8fd4\u56de", graphics);
                break;
            }
            case 1: {
                graphics.drawString("\u9ad8\u5206\uff01", 20, 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u8bf7\u8f93\u5165\u59d3\u540d:", 20, 30, Graphics.TOP | Graphics.LEFT);
                // selectedField only changes the fill colour of the name box.
                if (this.selectedField == 0) {
                    graphics.setColor(16316664);
                }
                else {
                    graphics.setColor(13359346);
                }
                graphics.fillRect(5, 50, this.width - 10, 20);
                drawButton(25, this.height - 24, "\u786e\u5b9a", graphics);
                drawButton(this.width - 25, this.height - 24, "\u53d6\u6d88", graphics);
                graphics.setColor(0);
                graphics.drawString(this.playerName, this.width / 2, 50, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            default:
                break;
        }
        graphics.setColor(1191025);
        graphics.drawRect(0, 0, this.width - 1, this.height - 1);
        graphics.drawRect(1, 1, this.width - 3, this.height - 3);
    }

    /**
     * Fills a 38 by 24 box starting at x - 17 and y - 3, outlines it one pixel higher, and centres
     * the label at x + 2.
     */
    private static void drawButton(final int x, final int y, final String label, final Graphics graphics) {
        graphics.setColor(1191025);
        graphics.fillRect(x - 17, y - 3, 38, 24);
        graphics.setColor(16777215);
        graphics.drawRect(x - 17, y - 4, 38, 24);
        graphics.drawString(label, x + 2, y - 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Only records the key; the run thread acts on it at its next tick.
     */
    public final void keyPressed(final int key) {
        this.keyAction = this.getGameAction(key);
        this.keyCode = key;
    }

    /**
     * Each pass of the loop repaints, waits for the paint, handles the latest key for the current
     * mode, then sleeps 100 ms.
     */
    public final void run() {
        int lastMode = 0;
        while (this.running) {
            ++this.tick;
            // Reset selection and paging whenever the mode changed
            if (lastMode != this.mode) {
                this.selectedField = 0;
                this.page = 0;
            }
            this.repaint();
            // serviceRepaints blocks until paint finishes, so each tick shows the state before
            // this tick's key is applied.
            this.serviceRepaints();
            lastMode = this.mode;
            switch (this.mode) {
                case 0: {
                    if (this.keyAction == UP && this.page > 0) {
                        --this.page;
                    }
                    if (this.keyAction == DOWN && this.page < 4 / this.rowsPerPage) {
                        ++this.page;
                    }
                    // Key code -7 on the table ends this loop and gives the display back to
                    // previous.
                    if (this.keyCode == -7) {
                        this.running = false;
                        GameScreen.resetInputState();
                        this.display.setCurrent(this.previous);
                    }
                    break;
                }
                case 1: {
                    // Left and right both flip selectedField between 0 and 1.
                    if (this.keyAction == RIGHT) {
                        ++this.selectedField;
                        this.selectedField %= 2;
                    }
                    if (this.keyAction == LEFT) {
                        ++this.selectedField;
                        this.selectedField %= 2;
                    }
                    // Key code -7 here leaves name entry without saving the score.
                    if (this.keyCode == -7) {
                        this.mode = 0;
                    }
                    if (this.keyCode == -6) {
                        // Moves the entries from rank insertIndex down by one, dropping the last.
                        // For example, insertIndex 3 copies index 3 to 4 and 2 to 3, then puts the
                        // player at index 2.
                        for (int n = this.names.length - 1; n >= this.insertIndex; --n) {
                            this.names[n] = this.names[n - 1];
                            this.scores[n] = this.scores[n - 1];
                        }
                        this.names[this.insertIndex - 1] = this.playerName;
                        this.scores[this.insertIndex - 1] = new StringBuffer().append(this.score).toString();
                        try {
                            // All 13 records are rewritten in place with setRecord, so the store
                            // must already hold them from the constructor.
                            RecordStore store = RecordStore.openRecordStore("score_send", true);
                            store.getNumRecords();
                            final byte[] nameBytes = this.playerName.getBytes();
                            store.setRecord(1, nameBytes, 0, nameBytes.length);
                            final byte[] secretBytes = this.secret.getBytes();
                            store.setRecord(2, secretBytes, 0, secretBytes.length);
                            for (int k = 0; k < this.names.length; ++k) {
                                final byte[] entryName = this.names[k].getBytes();
                                store.setRecord(3 + k * 2, entryName, 0, entryName.length);
                                final byte[] entryScore = this.scores[k].getBytes();
                                store.setRecord(4 + k * 2, entryScore, 0, entryScore.length);
                            }
                            final byte[] lengths = new byte[this.names.length * 2 + 2];
                            lengths[0] = (byte)this.playerName.length();
                            lengths[1] = (byte)this.secret.length();
                            for (int l = 0; l < this.names.length; ++l) {
                                lengths[2 + l * 2] = (byte)this.names[l].length();
                                lengths[2 + l * 2 + 1] = (byte)this.scores[l].length();
                            }
                            // 2 + 5 * 2 + 1 = 13, the same lengths record the constructor reads.
                            store.setRecord(2 + this.names.length * 2 + 1, lengths, 0, lengths.length);
                            store.closeRecordStore();
                        }
                        catch (Exception ex) {}
                        // Returns to the table; the mode change makes the next tick reset the page
                        // and the selection.
                        this.mode = 0;
                    }
                    if (this.keyAction == FIRE) {
                        // A new Form is built each time. The text field caps the name at 8
                        // characters, and the character check runs only on the OK command.
                        this.nameField = new TextField("姓名:", this.playerName, 8, TextField.ANY);
                        (this.nameForm = new Form("输入姓名")).append(this.nameField);
                        this.nameForm.append("姓名是由英文字符和数字组成，不超过8个字符。\n");
                        this.nameForm.addCommand(this.cancelCommand);
                        this.nameForm.addCommand(this.okCommand);
                        this.display.setCurrent(this.nameForm);
                        this.nameForm.setCommandListener(this);
                    }
                    break;
                }
                default:
                    break;
            }
            // Clearing the key after each tick makes one press act once instead of on every later
            // tick.
            this.keyAction = 0;
            this.keyCode = 0;
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex2) {}
        }
        this.running = true;
    }

    /**
     * Accepts only a non-empty name made of ASCII letters and digits; for example, "Bob_1" fails
     * at the underscore. On failure it shows a 2-second Alert and returns false.
     */
    private boolean validateName() {
        final String name = this.nameField.getString();
        boolean valid = true;
        if (name.length() == 0) {
            valid = false;
        }
        for (int i = 0; i < name.length(); ++i) {
            final char c;
            if (((c = name.charAt(i)) < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                valid = false;
            }
        }
        if (!valid) {
            final Alert alert;
            (alert = new Alert("错误！", "用户名只能由英文字母和数字组成，请正确输入您的用户名，然后再试！", null, null)).setTimeout(2000);
            // Under MIDP, the display goes back to the name form once the alert times out.
            this.display.setCurrent(alert);
        }
        return valid;
    }

    /**
     * OK stores a valid name and Cancel keeps the old one; both return to this canvas, and other
     * commands are ignored. An invalid name leaves the form up for another try.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            if (!this.validateName()) {
                return;
            }
            this.playerName = this.nameField.getString();
        }
        else if (command != this.cancelCommand) {
            return;
        }
        this.display.setCurrent(this);
        // FIRE builds a new form each time, so the old one is dropped here.
        this.nameForm = null;
    }

    /**
     * Draws a 4-row triangle 5 pixels wide at the base. When up is true the tip is at (x, y) and
     * points up; otherwise it points down.
     */
    private static void drawArrow(final int x, final int y, final Graphics graphics, final boolean up) {
        if (up) {
            graphics.fillRect(x, y, 1, 1);
            graphics.fillRect(x - 1, y + 1, 3, 1);
            graphics.fillRect(x - 1, y + 2, 3, 1);
            graphics.fillRect(x - 2, y + 3, 5, 1);
            return;
        }
        graphics.fillRect(x, y, 1, 1);
        graphics.fillRect(x - 1, y - 1, 3, 1);
        graphics.fillRect(x - 1, y - 2, 3, 1);
        graphics.fillRect(x - 2, y - 3, 5, 1);
    }
}
