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

/**
 * Local high-score table with maxEntries rows. Mode 0 shows the paged list and mode 1 asks for a
 * name after a qualifying score. A background thread handles keys and repaints every 100 ms.
 */
public final class HighScoreCanvas extends FullCanvas implements Runnable, CommandListener {
    public String[] names;
    public String[] scores;
    public boolean running;
    public int selectedField;
    public int page;
    public int tick;
    public int keyAction;
    public int keyCode;
    public int score;
    public Display display;
    public int width;
    public int height;
    public int rowHeight;
    public int mode;
    public String playerName;
    public String secret;
    public int insertIndex;
    public Displayable previous;
    public Command okCommand;
    public Command cancelCommand;
    public TextField nameField;
    public Form nameForm;
    public int highlightColor;
    public int rowsPerPage;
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
        this.okCommand = new Command("\u786e\u5b9a", 4, 1);
        this.cancelCommand = new Command("\u53d6\u6d88", 2, 1);
        this.rowsPerPage = 0;
        this.selectedField = 0;
        this.page = 0;
        this.tick = 0;
        this.display = display;
        this.previous = previous;
        this.width = this.getWidth();
        this.height = this.getHeight();
        // Rows fit below 60 reserved pixels; e.g. height 208 gives (208-60)/50 = 2 rows. It is
        // forced to at least 1 because page limits divide by it.
        this.rowsPerPage = (this.height - 60) / this.rowHeight;
        if (this.rowsPerPage == 0) {
            this.rowsPerPage = 1;
        }
        // Record layout: 1 = player name, 2 = secret, then name/score pairs,
        // last record holds the byte lengths of all preceding strings.
        try {
            int n;
            // The store is created if absent, and an empty store gets the default records below.
            RecordStore instance = RecordStore.openRecordStore("score_send", true);
            if ((n = instance.getNumRecords()) <= 0) {
                this.playerName = "YourName";
                final byte[] bytes = this.playerName.getBytes();
                instance.addRecord(bytes, 0, bytes.length);
                final byte[] bytes2 = this.secret.getBytes();
                instance.addRecord(bytes2, 0, bytes2.length);
                for (int i = 0; i < this.names.length; ++i) {
                    this.names[i] = "empty";
                }
                for (int j = 0; j < this.scores.length; ++j) {
                    this.scores[j] = "0";
                }
                for (int k = 0; k < this.names.length; ++k) {
                    final byte[] bytes3 = this.names[k].getBytes();
                    instance.addRecord(bytes3, 0, bytes3.length);
                    final byte[] bytes4 = this.scores[k].getBytes();
                    instance.addRecord(bytes4, 0, bytes4.length);
                }
                // The length table holds two leading bytes plus one name/score pair per entry;
                // e.g. 5 entries give 12 bytes, stored as record 13.
                final byte[] bytes5 = new byte[this.names.length * 2 + 2];
                bytes5[0] = (byte)this.playerName.length();
                bytes5[1] = (byte)this.secret.length();
                for (int l = 0; l < this.names.length; ++l) {
                    bytes5[2 + l * 2] = (byte)this.names[l].length();
                    bytes5[2 + l * 2 + 1] = (byte)this.scores[l].length();
                }
                instance.addRecord(bytes5, 0, bytes5.length);
            }
            else {
                // Record ids start at 1: name is 1, secret is 2, pairs are 3 to 12, so the length
                // table is names.length*2+3 = 13.
                final byte[] record = instance.getRecord(this.names.length * 2 + 3);
                final int intValue = record[0];
                final byte[] record2 = instance.getRecord(1);
                this.playerName = new String(record2);
                // Each string is cut back to its stored length in chars.
                this.playerName = this.playerName.substring(0, intValue);
                // The secret record is read but its contents are not kept.
                instance.getRecord(2);
                for (int n2 = 0; n2 < this.names.length; ++n2) {
                    final byte[] record3 = instance.getRecord(3 + n2 * 2);
                    this.names[n2] = new String(record3);
                    this.names[n2] = this.names[n2].substring(0, record[n2 * 2 + 2]);
                    final byte[] record4 = instance.getRecord(3 + n2 * 2 + 1);
                    this.scores[n2] = new String(record4);
                    this.scores[n2] = this.scores[n2].substring(0, record[n2 * 2 + 2 + 1]);
                }
            }
            instance.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * Chooses name entry only if the score beats some stored row. insertIndex is 1-based, and
     * names.length+1 means no row was beaten.
     */
    public final void showResult(final int currentMode, final int score) {
        this.selectedField = 0;
        this.page = 0;
        this.tick = 0;
        this.mode = 0;
        this.score = score;
        this.running = true;
        // running is set true first, so the new thread enters its loop.
        new Thread(this).start();
        this.insertIndex = this.names.length + 1;
        // Scanning bottom-up, the last match is the topmost row beaten; e.g. scores 90,70,50,30,10
        // and score 60 give insertIndex 3. A tie does not qualify.
        for (int n = this.names.length; n > 0; --n) {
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

    public final void showScoreboard(final int currentMode) {
        this.selectedField = 0;
        this.page = 0;
        this.tick = 0;
        this.mode = 0;
        this.running = true;
        new Thread(this).start();
        this.display.setCurrent(this);
    }

    public final void paint(final Graphics graphics) {
        graphics.setColor(8623811);
        graphics.fillRect(0, 0, this.width, this.height + 20);
        graphics.setColor(0);
        switch (this.mode) {
            case 0: {
                graphics.setColor(this.highlightColor);
                graphics.drawString("\u672c\u5730\u79ef\u5206\u699c", this.width / 2, 4, 17);
                // Only rows of the current page are drawn, and the list stops at row 5 regardless
                // of maxEntries.
                for (int i = this.page * this.rowsPerPage; i < 5 && i < this.page * this.rowsPerPage + this.rowsPerPage; ++i) {
                    graphics.setColor(this.highlightColor);
                    graphics.fillRect(5, 32 + (i - this.page * this.rowsPerPage) * this.rowHeight, this.width - 10, this.rowHeight - 4);
                    graphics.setColor(1191025);
                    graphics.drawRect(5, 32 + (i - this.page * this.rowsPerPage) * this.rowHeight, this.width - 10, this.rowHeight - 4);
                    graphics.setColor(0);
                    graphics.drawString(new StringBuffer().append(i + 1).toString(), 8, 39 + (i - this.page * this.rowsPerPage) * this.rowHeight, 20);
                    graphics.setColor(0);
                    graphics.drawString(this.names[i], this.width / 2 + 7, 32 + (i - this.page * this.rowsPerPage) * this.rowHeight, 17);
                    graphics.drawString(this.scores[i], this.width / 2 + 7, 30 + this.rowHeight / 2 + (i - this.page * this.rowsPerPage) * this.rowHeight, 17);
                }
                if (this.page > 0) {
                    drawArrow(this.width / 2, 23 + this.tick % 3, graphics, true);
                }
                // The last page index is 4/rowsPerPage; e.g. 2 rows per page gives pages 0 to 2
                // for rows 0 to 4.
                if (this.page < 4 / this.rowsPerPage) {
                    drawArrow(this.width / 2, 20 + this.rowsPerPage * this.rowHeight + 16 - this.tick % 3, graphics, false);
                }
                drawButton(this.width - 25, this.height - 24, "\u8fd4\u56de", graphics);
                break;
            }
            case 1: {
                graphics.drawString("\u9ad8\u5206\uff01", 20, 10, 20);
                graphics.drawString("\u8bf7\u8f93\u5165\u59d3\u540d:", 20, 30, 20);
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
                graphics.drawString(this.playerName, this.width / 2, 50, 17);
                break;
            }
            default:
                break;
        }
        graphics.setColor(1191025);
        graphics.drawRect(0, 0, this.width - 1, this.height - 1);
        graphics.drawRect(1, 1, this.width - 3, this.height - 3);
    }

    private static void drawButton(final int n, final int n2, final String s, final Graphics graphics) {
        graphics.setColor(1191025);
        graphics.fillRect(n - 17, n2 - 3, 38, 24);
        graphics.setColor(16777215);
        graphics.drawRect(n - 17, n2 - 4, 38, 24);
        graphics.drawString(s, n + 2, n2 - 2, 17);
    }

    public final void keyPressed(final int n) {
        // Only the latest key is kept, and the run loop consumes and clears it each tick.
        this.keyAction = this.getGameAction(n);
        this.keyCode = n;
    }

    /**
     * Because keyAction and keyCode are cleared after every pass, a key press acts at most once.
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
            this.serviceRepaints();
            lastMode = this.mode;
            switch (this.mode) {
                case 0: {
                    // Game actions 1 and 6 are Canvas UP and DOWN.
                    if (this.keyAction == 1 && this.page > 0) {
                        --this.page;
                    }
                    if (this.keyAction == 6 && this.page < 4 / this.rowsPerPage) {
                        ++this.page;
                    }
                    // Key code -7 is the right soft key, matching the back button drawn at the
                    // bottom right.
                    if (this.keyCode == -7) {
                        // Clearing running ends this thread after the current pass.
                        this.running = false;
                        GameScreen.resetInputState();
                        this.display.setCurrent(this.previous);
                    }
                    break;
                }
                case 1: {
                    // RIGHT and LEFT both toggle between fields 0 and 1.
                    if (this.keyAction == 5) {
                        ++this.selectedField;
                        this.selectedField %= 2;
                    }
                    if (this.keyAction == 2) {
                        ++this.selectedField;
                        this.selectedField %= 2;
                    }
                    // Cancelling returns to the list without saving the score.
                    if (this.keyCode == -7) {
                        this.mode = 0;
                    }
                    // Key code -6 is the left soft key, matching the confirm button at the bottom
                    // left.
                    if (this.keyCode == -6) {
                        // Rows from slot insertIndex down shift by one and the last row is
                        // dropped. insertIndex is at least 1 here, so n-1 never goes below 0.
                        for (int n = this.names.length - 1; n >= this.insertIndex; --n) {
                            this.names[n] = this.names[n - 1];
                            this.scores[n] = this.scores[n - 1];
                        }
                        this.names[this.insertIndex - 1] = this.playerName;
                        this.scores[this.insertIndex - 1] = new StringBuffer().append(this.score).toString();
                        // Every record is rewritten in place, which relies on the layout the
                        // constructor created.
                        try {
                            RecordStore instance;
                            (instance = RecordStore.openRecordStore("score_send", true)).getNumRecords();
                            final byte[] bytes6 = this.playerName.getBytes();
                            instance.setRecord(1, bytes6, 0, bytes6.length);
                            final byte[] bytes7 = this.secret.getBytes();
                            instance.setRecord(2, bytes7, 0, bytes7.length);
                            for (int k = 0; k < this.names.length; ++k) {
                                final byte[] bytes8 = this.names[k].getBytes();
                                instance.setRecord(3 + k * 2, bytes8, 0, bytes8.length);
                                final byte[] bytes9 = this.scores[k].getBytes();
                                instance.setRecord(4 + k * 2, bytes9, 0, bytes9.length);
                            }
                            final byte[] bytes10 = new byte[this.names.length * 2 + 2];
                            bytes10[0] = (byte)this.playerName.length();
                            bytes10[1] = (byte)this.secret.length();
                            for (int l = 0; l < this.names.length; ++l) {
                                bytes10[2 + l * 2] = (byte)this.names[l].length();
                                bytes10[2 + l * 2 + 1] = (byte)this.scores[l].length();
                            }
                            // This id equals the one the constructor reads for the length table,
                            // 13 for 5 entries.
                            instance.setRecord(2 + this.names.length * 2 + 1, bytes10, 0, bytes10.length);
                            instance.closeRecordStore();
                        }
                        catch (Exception ex) {}
                        this.mode = 0;
                    }
                    // FIRE opens a form limited to 8 characters, and commandAction brings this
                    // canvas back.
                    if (this.keyAction == 8) {
                        this.nameField = new TextField("姓名:", this.playerName, 8, 0);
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
            this.keyAction = 0;
            this.keyCode = 0;
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex2) {}
        }
        // running is left true on exit, so a later call starts a fresh loop.
        this.running = true;
    }

    /**
     * Accepts only non-empty ASCII letters and digits. On failure it shows a 2-second alert and
     * leaves playerName unchanged.
     */
    private boolean validateName() {
        final String string = this.nameField.getString();
        boolean b = true;
        if (string.length() == 0) {
            b = false;
        }
        for (int i = 0; i < string.length(); ++i) {
            final char char1;
            if (((char1 = string.charAt(i)) < '0' || char1 > '9') && (char1 < 'a' || char1 > 'z') && (char1 < 'A' || char1 > 'Z')) {
                b = false;
            }
        }
        if (!b) {
            final Alert alert;
            (alert = new Alert("错误！", "用户名只能由英文字母和数字组成，请正确输入您的用户名，然后再试！", null, null)).setTimeout(2000);
            this.display.setCurrent(alert);
        }
        return b;
    }

    /**
     * A rejected name returns early so the alert stays up. Cancel returns to the canvas keeping
     * the old name, and other commands are ignored.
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
        this.nameForm = null;
    }

    /**
     * Draws a 4-row triangle 5 pixels wide at the base. When b is true the tip is at (n, n2) and
     * points up; otherwise it points down.
     */
    private static void drawArrow(final int n, final int n2, final Graphics graphics, final boolean b) {
        if (b) {
            graphics.fillRect(n, n2, 1, 1);
            graphics.fillRect(n - 1, n2 + 1, 3, 1);
            graphics.fillRect(n - 1, n2 + 2, 3, 1);
            graphics.fillRect(n - 2, n2 + 3, 5, 1);
            return;
        }
        graphics.fillRect(n, n2, 1, 1);
        graphics.fillRect(n - 1, n2 - 1, 3, 1);
        graphics.fillRect(n - 1, n2 - 2, 3, 1);
        graphics.fillRect(n - 2, n2 - 3, 5, 1);
    }
}
