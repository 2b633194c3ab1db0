/*
 * Loads a block of text from a 16-bit little-endian resource, breaks it into lines and pages that
 * fit a given box, and draws one page or a scrolling view with MIDP Graphics. All state is static
 * and shared across instances. The constructor sets the line spacing and wrap mode. loadText reads
 * the text between two matching closing-style tags, then lays it out into line and page offset
 * tables that draw and getParagraphHeight read. A successful loadText must come before drawing,
 * and reset clears the text and tables so another load is needed. Page and line numbers used by
 * these methods are 1-based.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * ============================================================================
 * 
 * CLASS TextRenderer.java
 * 
 * ----------------------------------------------------------------------------
 * 
 * This class loads in text from a file.
 * 
 * ============================================================================
 */
public final class TextRenderer
{
    // --- CONSTANTS ---
    public static final char[][] charTable =
    { { 'H' },
      { 'A' },
      { 'S' },
      { 'P' },
      { 'E' },
      { 'D' },
      { 'I' },
      { 'G' },
      { 'C' },
      { 'T' },
      { 'O' } };

    /**
     * A backslash followed by the first char ends the current line; followed by the second it ends
     * the line and also forces the next line onto a new page.
     */
    public static final char[] escapeChars = { 'n', 'p' };
    // --- PRIVATE ---
    private static char[] text;
    /**
     * Number of valid chars in text; layoutText scans only this many.
     */
    private static int    textLength;
    /**
     * Number of pages (called paragraphs here) found by the last layout, which is also the length
     * of paragraphStarts.
     */
    private static int    paragraphCount;
    /**
     * Total line count of the last layout, which is also the 1-based number of the final line.
     */
    private static int    lastLine;
    /**
     * Pixel height of all laid-out lines plus 10; mode 4 restarts its scroll once scrollY passes
     * this plus lineHeight.
     */
    private static int    contentHeight;
    /**
     * Box width given to layoutText; draw uses it for centring and for the clip width.
     */
    private static int    lineWidth;
    /**
     * Box height given to layoutText; it is the page height for breaking and the clip height in
     * mode 4.
     */
    private static int    lineHeight;
    /**
     * Inclusive start offset into text of each line, indexed by line number minus one.
     */
    private static int[]  lineStarts;
    /**
     * Exclusive end offset of each line; an end equal to its start marks an empty line that draw
     * skips but still spaces.
     */
    private static int[]  lineEnds;
    /**
     * 1-based line number on which each page begins, indexed by page number minus one.
     */
    private static int[]  paragraphStarts;
    /**
     * For the first page and each page begun by the page escape, that page's 1-based number;
     * nothing here reads it.
     */
    private static int[]  paragraphEnds;

    /**
     * Vertical step between lines in pixels, always the constructor argument plus 3.
     */
    private static int    lineSpacing;
    /**
     * Draw style chosen at layout: 3 centres each line, 4 centres and scrolls all lines upwards,
     * any other value draws lines left-aligned.
     */
    private static int    mode;
    /**
     * Pixel offset of the scroll in mode 4; a negative value, as set by reset, makes the next draw
     * restart from the top.
     */
    private static int    scrollY;
    /**
     * Wrap style for layoutText: 0 breaks at any character, any other value breaks at spaces.
     */
    private static int    layoutMode;

    // --- ROUTINES ---
    // --------------------------------------------------------------------
    // TextRenderer()
    // --------------------------------------------------------------------
    public TextRenderer (int lineSpacing)
    {
        // Delegates with wrap mode 0, so every new instance also switches the shared layout mode
        // back to character wrapping.
        this(lineSpacing, 0);
    }

    /**
     * Assigning through this still writes the shared static fields, so the latest constructed
     * instance sets the spacing for all.
     */
    private TextRenderer (int lineSpacing, int layoutMode)
    {
        // 0 = char wrap mode
        this.lineSpacing = lineSpacing + 3;
        // Stored for the next layoutText call; text already laid out keeps its breaks.
        this.layoutMode = layoutMode;
    }

    // --------------------------------------------------------------------
    // setLayoutMode()
    // --------------------------------------------------------------------
    /**
     * 
     * @param x
     */
    public static void setLayoutMode (int x)
    {
        // Accepts 0, 1 or 2; layoutText only tells 0 apart from the other two, so 1 and 2 both
        // give word wrapping.
        if (x < 3 && x >= 0)
        {
            layoutMode = x;
        }
        else
        {
            // Out-of-range values leave the current mode unchanged.
            throw new IllegalArgumentException();
        }

    }

    // --------------------------------------------------------------------
    // reset()
    // --------------------------------------------------------------------
    public static void reset ()
    {
        // With the length at zero, a layout of a later text starts from an empty count until
        // readResource sets it.
        textLength = 0;

        // layoutText throws a NullPointerException while text is null, so loadText must run again
        // after reset.
        text = null;
        // lineEnds and paragraphEnds keep their old arrays, but draw starts from paragraphStarts,
        // which is now null.
        lineStarts = null;
        paragraphStarts = null;
        // -1 is below zero, so the next mode 4 draw restarts the scroll at lineSpacing.
        scrollY = -1;
    }
    
    // --------------------------------------------------------------------
    // getText()
    // --------------------------------------------------------------------
    /**
     * 
     * @return
     */
    public static char[] getText ()
    {
        // Returns the shared array itself, so changes made by the caller change the text that draw
        // renders.
        return text;
    }

    // --------------------------------------------------------------------
    // resetScroll()
    // --------------------------------------------------------------------
    public static void resetScroll ()
    {
        // Sets the offset exactly to its limit: the next mode 4 draw adds one and shows the end,
        // and the draw after that sees it past the limit and restarts at lineSpacing.
        scrollY = contentHeight + lineHeight;
    }

    // --------------------------------------------------------------------
    // draw()
    // --------------------------------------------------------------------
    /**
     * 
     * @param g
     * @param paraNum
     * @param x
     * @param y
     */
    public static void draw (Graphics g, int paraNum, int x, int y)
    {
        // local variable declarations
        int currentLine, lastLineNum, lineX, lineY, tempLineEnd;
        // Local copy of the shared text array, read by all three drawing loops.
        char[] tempText;

        // local variable initializations
        tempText = text;

        // Line number (1-based) on which page paraNum begins; paraNum itself is 1-based, so 0 or a
        // value above paragraphCount throws.
        currentLine = paragraphStarts[paraNum - 1];

        // In the default mode lines stay at this x; the centred modes recompute lineX per line.
        lineX = x;
        // lineY advances by lineSpacing after every line, empty or not, so blank lines keep their
        // gap.
        lineY = y;

        // determine line ends
        lastLineNum = paraNum < paragraphCount ? paragraphStarts[paraNum] - 1 : lastLine;

        // get the current font
        Font txtFontMed = g.getFont();

        // determine draw method based on the current mode
        switch(mode)
        {
            // Each line is drawn horizontally centred in lineWidth, from the page's first line to
            // lastLineNum inclusive.
            case 3 :
                // centred lines
                do
                {

                    // Line numbers are 1-based while the offset tables are 0-based, hence the
                    // minus one.
                    int currentLineStart = lineStarts[currentLine - 1];
                    int currentLineEnd = lineEnds[currentLine - 1];

                    // This local shadows the field of the same name and holds the chars in this
                    // line only.
                    int textLength = currentLineEnd - currentLineStart;
                    // Empty lines, such as one made by an escape at the start of a line, are
                    // skipped but still take a line step.
                    if (textLength != 0)
                    {
                        lineX = x + (lineWidth - txtFontMed.charsWidth(tempText, currentLineStart, textLength)) / 2;

                        // Draws the line's chars straight from the shared array, so no substring
                        // is made.
                        g.drawChars(tempText, currentLineStart, textLength, lineX, lineY, Graphics.TOP | Graphics.LEFT);
                    }
                    // Step to the next line's top; the do-while then continues while the
                    // post-incremented line number is below lastLineNum, so that last line is
                    // included.
                    lineY += lineSpacing;
                }
                while (currentLine++ < lastLineNum);

                // Ends the call here; without it execution would fall through into mode 4.
                return;

            // This mode ignores paraNum and draws every line from the first page's first line to
            // the last line, moving the whole text up one pixel per call.
            case 4:
                // centred lines scrolling upwards through the clip area
                tempLineEnd = paragraphStarts[0];
                // Scrolling covers the whole text, so the end is the last line rather than the
                // page end.
                lastLineNum = lastLine;
                // Starting one box height down means text enters from the bottom edge of the box.
                lineY = y + lineHeight;

                // Restarts when unset (reset) or once the text has scrolled fully past the box;
                // contentHeight + lineHeight is the distance for the last line to leave.
                if (scrollY < 0 || scrollY > contentHeight + lineHeight)
                {
                    // Restarting at lineSpacing instead of zero places the first line one step
                    // above the bottom edge.
                    scrollY = lineSpacing;
                }
                else
                {
                    // One pixel per call, so scroll speed follows the caller's frame rate.
                    scrollY += 1;
                }
                // Example: y 0, lineHeight 80, scrollY 30 gives the first line at y 50.
                lineY -= scrollY;

                // The clip limits drawing to the box and remains set after draw returns.
                g.setClip(x, y, lineWidth, lineHeight);
                // tempLineEnd is reused here as the current 1-based line number.
                do
                {
                    // Same 1-based to 0-based offset lookup as the other modes.
                    int currentLineStart = lineStarts[tempLineEnd - 1];
                    int currentLineEnd = lineEnds[tempLineEnd - 1];

                    // Local shadow of the field again; zero-length lines are spaced but not drawn.
                    int textLength = currentLineEnd - currentLineStart;
                    if (textLength != 0)
                    {
                        // Draws only lines whose top lies within one line step above the box or
                        // inside it, so lines partly inside are still drawn and the clip trims
                        // them.
                        if (lineY > y - lineSpacing && lineY < lineHeight + y)
                        {
                            // Same centring as mode 3, done only for lines that will be drawn.
                            lineX = x + (lineWidth - txtFontMed.charsWidth(tempText, currentLineStart, textLength)) / 2;

                            // Anchored at the top left, so lineY is the top of the line's glyphs.
                            g.drawChars(tempText, currentLineStart, textLength, lineX, lineY, Graphics.TOP | Graphics.LEFT);

                        }
                    }
                    // Every line, drawn or not, moves the next one down by one step so positions
                    // stay fixed relative to scrollY.
                    lineY += lineSpacing;
                }
                while (tempLineEnd++ < lastLineNum);

                // Returns before the default branch, which would otherwise draw the same lines
                // again.
                return;

            // Any mode other than 3 or 4 draws the page's lines left-aligned at x.
            default:
                // Runs at least once, so a page always draws its first line even when lastLineNum
                // equals it.
                do
                {
                    // Start and end offsets of the current 1-based line.
                    int currentLineStart = lineStarts[currentLine - 1];
                    // Exclusive end, so the difference below is the char count.
                    int currentLineEnd = lineEnds[currentLine - 1];

                    // Number of chars to draw; zero for a line holding only an escape.
                    int textLength = currentLineEnd - currentLineStart;

                    // drawChars is skipped for empty lines but the vertical step below still
                    // applies.
                    if (textLength != 0)
                    {
                        // Top-left anchoring keeps every line's top exactly lineSpacing below the
                        // one before.
                        g.drawChars(tempText, currentLineStart, textLength, lineX, lineY, Graphics.TOP | Graphics.LEFT);

                    }
                    // Next line top; the loop stops after lastLineNum has been drawn.
                    lineY += lineSpacing;
                }
                while (currentLine++ < lastLineNum);
        } // end switch(mode)
    } //  end draw(Graphics g, int paraNum, int x, int y)

    // --------------------------------------------------------------------
    // layoutText()
    // --------------------------------------------------------------------
    /**
     * 
     * @param txtFont
     * @param mode
     * @param maxLineWidth
     * @param maxLineHeight
     * @throws NullPointerException if no text is loaded
     */
    private static void layoutText (Font txtFont, int mode, int maxLineWidth, int maxLineHeight)
    {
        // Text is null after reset or before any successful load; an empty text passes and yields
        // zero lines and zero pages.
        if (text == null)
        {
            throw new NullPointerException();
        }

        // local variable declarations
        int tmpLineStarts[];
        // Scratch tables are sized for at most 100 lines and 40 pages; longer text throws
        // ArrayIndexOutOfBoundsException.
        int tmpLineEnds[];

        // Holds 1-based line numbers on which each page starts.
        int tmpParagraphStarts[];
        // Holds page numbers, recorded only when a new page follows the page escape.
        int tmpParagraphEnds[];

        // This local lineHeight is the height used so far on the current page; it shadows the
        // field, which is set to the box height below.
        int currentLine, lineHeight;

        // lineEnd is the exclusive end of the current line; newParagraph is 1 until the next page
        // has been recorded after a page escape.
        int lineEnd, newParagraph;
        // Set when an escape ended the line, so the two escape chars are left out of the line.
        boolean noLineEnd = false;
        // paraNum counts pages begun; paraLineCount counts entries in tmpParagraphEnds.
        int paraNum, paraLineCount;
        // Local copy of the valid text length.
        int textLength;
        // wordWidth is the line width taken by finished words, currentWidth the width of the word
        // or chars being scanned, nextChar the scan offset.
        int wordWidth, currentWidth, nextChar;
        // Local alias of the shared text array.
        char[] tempText;

        // local variable initializations
        lineWidth = maxLineWidth;
        // Stored for draw, which uses it as the box height for clipping and scrolling.
        TextRenderer.lineHeight = maxLineHeight;

        // Scanning reads this alias; text must already hold the loaded chars.
        tempText = text;

        // set the current rendering mode
        TextRenderer.mode = mode;

        // initialize counters
        currentLine = 0;
        // Width of finished words on the current line; used only by word wrapping.
        wordWidth = 0;
        // Width of the chars being scanned on the current line or word.
        currentWidth = 0;
        // Exclusive end offset of the current line, used by word wrapping.
        lineEnd = 0;
        // Start offsets by 0-based line index; trimmed to the real count after scanning.
        tmpLineStarts = new int[100];
        // Exclusive end offsets by 0-based line index.
        tmpLineEnds = new int[100];

        // Pages are counted from zero; the first line always opens page 1.
        paraNum = 0;
        // Number of recorded page-escape entries.
        paraLineCount = 0;
        // Room for 40 pages; a 41st page start throws.
        tmpParagraphStarts = new int[40];
        // Room for 100 page numbers.
        tmpParagraphEnds = new int[100];

        // Starting at the full box height makes the first line open a new page.
        lineHeight = maxLineHeight;
        // Only chars below this offset are scanned.
        textLength = TextRenderer.textLength;
        // Scanning starts at the first char.
        nextChar = 0;

        // In word wrapping this holds the offset where the next line will start, just after the
        // last space or escape.
        int tempLineEnd = 0;

        // Starting at 1 records the first page in tmpParagraphEnds.
        newParagraph = 1;
        // No escape has ended a line yet.
        noLineEnd = false;

        // Character wrap: each line takes chars while their total width stays below maxLineWidth
        // or until an escape.
        if (layoutMode == 0)
        {
            // Writes a line to standard output each time this branch runs.
            System.out.println("break");

            // Each pass builds one line.
            while (nextChar < textLength)
            {
                // Records the start, and currentLine becomes this line's 1-based number.
                tmpLineStarts[currentLine++] = nextChar;

                // A page is full once its used height reaches the box height; the line being built
                // then opens a new page.
                if (lineHeight >= maxLineHeight)
                {
                    // Page start as a 1-based line number, matching what draw expects.
                    tmpParagraphStarts[paraNum++] = currentLine;

                    // A new page's first line uses the caller's spacing, since the field holds it
                    // plus 3.
                    lineHeight = lineSpacing - 3;

                    // Only the first page and pages forced by the page escape are recorded here.
                    if (newParagraph != 0)
                    {
                        // Stores the 1-based number of the page just opened.
                        tmpParagraphEnds[paraLineCount++] = paraNum;

                        // Cleared so later pages that open from overflow are not recorded.
                        newParagraph = 0;
                    }
                }

                // currentWidth always includes the next char to be taken, so the check below stops
                // before a char that would reach the limit.
                currentWidth = txtFont.charWidth(tempText[nextChar]);

                // Takes chars until the width limit, the text end or an escape.
                do
                {
                    // Example: chars 6 px wide and maxLineWidth 20 give three chars per line, 18
                    // px, since adding a fourth would reach 24.
                    if (currentWidth >= maxLineWidth)
                    {
                        // Ends the line; the char that would not fit begins the next line.
                        break;
                    }

                    // Text end ends the last line.
                    if (nextChar >= textLength)
                    {
                        // Leaves nextChar at the text length, which also ends the outer loop.
                        break;
                    }
                    // Takes the char into the line.
                    char tmpchar = tempText[nextChar++];
                    // A backslash may start an escape; one that is the last char reads past the
                    // text and throws.
                    if (tmpchar == '\\')
                    {
                        // The char after the backslash picks the escape.
                        char tmpchar2 = tempText[nextChar];
                        // Line-break escape.
                        if (tmpchar2 == escapeChars[0])
                        {
                            // Skips the escape letter so the next line starts after it.
                            nextChar++;
                            // Makes the line end two chars earlier, leaving out the backslash and
                            // letter.
                            noLineEnd = true;
                            // Ends this line.
                            break;
                        }

                        // Page-break escape.
                        if (tmpchar2 == escapeChars[1])
                        {
                            // Skips the escape letter.
                            nextChar++;
                            // The line end drops the two escape chars.
                            noLineEnd = true;
                            // Marks the page full, so the next line opens a new page.
                            lineHeight = maxLineHeight;
                            // Makes the next page be recorded in tmpParagraphEnds.
                            newParagraph = 1;
                            // Ends this line.
                            break;
                        }
                    }

                    // Adds the width of the next char; at the text end the last char's width
                    // stands in so no index past the end is read.
                    currentWidth += txtFont.charWidth((nextChar < textLength) ? tempText[nextChar] : tempText[textLength - 1]);
                }
                while (true);

                // Exclusive line end; an escape ending the line is excluded, while a width or
                // text-end break uses the scan position.
                tmpLineEnds[currentLine - 1] = noLineEnd ? nextChar - 2 : nextChar;
                // Cleared for the next line.
                noLineEnd = false;
                // Example with lineSpacing field 12 and box height 40: heights go 9, 21, 33, then
                // 45 reaches 40, so each page holds three lines.
                lineHeight += lineSpacing;
            }
        }
        else
        {
            // Word wrap: a line ends at the last space before a word that would overflow, or at an
            // escape or the text end.
            while (nextChar < textLength)
            {

                // Storing the starting line offset from the text string array
                tmpLineStarts[currentLine++] = tempLineEnd;

                // Same page test as character wrap: reaching the box height opens a new page.
                if (lineHeight >= maxLineHeight)
                {
                    // 1-based line number of the new page's first line.
                    tmpParagraphStarts[paraNum++] = currentLine;

                    // Caller's spacing for the first line on a page.
                    lineHeight = lineSpacing - 3;

                    // Records the first page and pages forced by the page escape.
                    if (newParagraph != 0)
                    {
                        // Stores the page number.
                        tmpParagraphEnds[paraLineCount++] = paraNum;

                        // Later overflow pages are not recorded.
                        newParagraph = 0;
                    }
                }

                // Scans chars until a word overflows, an escape is met or the text ends.
                do
                {
                    // Stops at the end of the text.
                    if (nextChar >= textLength)
                    {
                        // Leaves lineEnd as the last word boundary unless fixed below.
                        break;
                    }
                    // Consumes a char; widths are tallied after the tests below.
                    char tmpchar = tempText[nextChar++];
                    if (tmpchar == '\\')
                    {
                        // Reads the escape letter; a backslash as the last char reads past the
                        // text and throws.
                        char tmpchar2 = tempText[nextChar];
                        // Line-break escape.
                        if (tmpchar2 == escapeChars[0])
                        {
                            // Skips the escape letter.
                            nextChar++;
                            // Keeps lineEnd from being replaced with the text length when this is
                            // the last line.
                            noLineEnd = true;
                            // Line ends before the backslash.
                            lineEnd = nextChar - 2;
                            // Next line starts after the escape letter.
                            tempLineEnd = nextChar;

                            // The new line starts with no width used.
                            wordWidth = 0;
                            // No partial word carries over.
                            currentWidth = 0;
                            // Ends this line.
                            break;
                        }

                        // Page-break escape.
                        if (tmpchar2 == escapeChars[1])
                        {
                            // Skips the escape letter.
                            nextChar++;
                            // Line ends before the backslash.
                            lineEnd = nextChar - 2;
                            // Next line starts after the escape letter.
                            tempLineEnd = nextChar;
                            // Forces a new page for the next line.
                            lineHeight = maxLineHeight;

                            // Keeps the computed end instead of the text length at the text end.
                            noLineEnd = true;
                            // The next page is recorded in tmpParagraphEnds.
                            newParagraph = 1;

                            // New line starts empty.
                            wordWidth = 0;
                            // No word width carries over.
                            currentWidth = 0;

                            // Ends this line.
                            break;
                        }
                    }
                    else if (tmpchar == ' ' || nextChar >= textLength)
                    {
                        // get current and last word widths
                        if (wordWidth + currentWidth > maxLineWidth)
                        {
                            // the word does not fit, it starts the next line
                            wordWidth = currentWidth;
                            // The carried word is measured again on the next line from zero.
                            currentWidth = 0;
                            // Steps back to the space so the next pass meets it again, commits the
                            // carried word and moves the line start past it.
                            nextChar--;
                            // Ends the line at the last committed space.
                            break;

                        }
                        // The word fits; for example, 40 px of words plus a 15 px word exceeds 50
                        // and goes to the next line, but plus 10 stays.
                        wordWidth += currentWidth;
                        // A later line would start just after this space.
                        tempLineEnd = nextChar;
                        // Line end excludes the space itself.
                        lineEnd = nextChar - 1;
                        // Starts measuring the next word.
                        currentWidth = 0;
                    }

                    // Adds the width of the char after this one, or of the last char once at the
                    // end.
                    currentWidth += txtFont.charWidth((nextChar < textLength) ? tempText[nextChar] : tempText[textLength - 1]);
                }
                while (true);

                // The last line reaches the text end unless an escape already fixed its end.
                if (nextChar >= textLength && !noLineEnd)
                {
                    // Includes the final char, since the exclusive end is the text length.
                    lineEnd = textLength;
                }
                // Cleared for the next line.
                noLineEnd = false;

                // Stores the exclusive end of the 1-based line just built.
                tmpLineEnds[currentLine - 1] = lineEnd;

                // Same height step as character wrap, which drives the page test on the next line.
                lineHeight += lineSpacing;
            }
        }

        // lastLine holds the total number of lines and paragraphCount the number of paragraphs.
        TextRenderer.lineStarts = new int[currentLine];

        // Copies only the used entries, so lineStarts.length equals the line count.
        System.arraycopy(tmpLineStarts, 0, TextRenderer.lineStarts, 0, currentLine);

        // Matching table of exclusive ends, one per line.
        TextRenderer.lineEnds = new int[currentLine];

        // Copies the used end offsets.
        System.arraycopy(tmpLineEnds, 0, TextRenderer.lineEnds, 0, currentLine);

        // One entry per page.
        TextRenderer.paragraphStarts = new int[paraNum];
        // Copies page start line numbers.
        System.arraycopy(tmpParagraphStarts, 0, TextRenderer.paragraphStarts, 0, paraNum);

        // One entry per recorded page-escape page.
        TextRenderer.paragraphEnds = new int[paraLineCount];

        // Copies the recorded page numbers.
        System.arraycopy(tmpParagraphEnds, 0, TextRenderer.paragraphEnds, 0, paraLineCount);

        // Count of lines, which draw uses as the last line number.
        TextRenderer.lastLine = currentLine;
        // Count of pages, which draw uses to find whether a page is the last.
        TextRenderer.paragraphCount = paraNum;
        // Example: 12 lines at a spacing of 12 give 154 px.
        contentHeight = (currentLine) * lineSpacing + 10;
    }

    // --------------------------------------------------------------------
    // loadText()
    // --------------------------------------------------------------------
    /**
     * This method loads in text from a text file from a current file source
     * path and lays it out
     * 
     * @param textResource
     * @param charTableIndex
     * @param font
     * @param mode
     * @param lineRenderWidth
     * @param lineRenderHeight
     * @throws IllegalArgumentException
     */
    public final void loadText (String textResource, int charTableIndex, Font font, int mode, int lineRenderWidth, int lineRenderHeight)
    {
        // Passes an empty custom text, so the tag name is just the char table entry even for index
        // 5.
        readResource(textResource, charTableIndex, "");
        // Lays out whatever text is now loaded; if reading failed without replacing it, the
        // earlier text or a NullPointerException results.
        layoutText(font, mode, lineRenderWidth, lineRenderHeight);
    }

    // --------------------------------------------------------------------
    // readResource()
    // --------------------------------------------------------------------
    /**
     * Method to read in a custom text from a speical start tag, resides within
     * the a filesystem.
     * 
     * @param filePath
     * @param charTableIndex
     * @param customText
     * @throws IllegalArgumentException on a read error
     */
    private void readResource (String filePath, int charTableIndex, String customText)
    {
        // Wraps the resource stream; chars are read two bytes at a time by readChar.
        DataInputStream input;

        // Position where the custom text is placed in the tag name.
        int currentCharIndex = 0;

        // Buffer for a tag name read between "</" and ">".
        char[] nextChar;
        // Tag name to search for: the char table entry, plus the custom text for index 5.
        char[] tempTagName;
        // Collects the text found between the two matching tags.
        char[] result;

        // Length of the tag name, compared with each read tag's length first.
        int playTagLength;

        // read file from filePath
        try
        {

            // The resource is resolved through this class, so filePath should start with '/'. A
            // missing resource fails on the first read and, through the general handler, leaves
            // the text unchanged.
            input = new DataInputStream(TextRenderer.class.getResourceAsStream(filePath));

            // An index past the table throws inside this try, and the general handler leaves the
            // text unchanged.
            playTagLength = charTable[charTableIndex].length;

            // Only index 5 gets the custom text appended to its tag name.
            if (charTableIndex == 5) // use custom text
            {
                // Room for the table entry followed by the custom text.
                tempTagName = new char[playTagLength + customText.length()];

                // copy start tag message
                System.arraycopy(charTable[charTableIndex], 0, tempTagName, 0, playTagLength);

                // Custom text goes right after the table entry.
                currentCharIndex = playTagLength;
                // Appends the custom text to the tag name.
                System.arraycopy(customText.toCharArray(), 0, tempTagName, currentCharIndex, customText.toCharArray().length);
                // Tags must match the combined length.
                playTagLength = playTagLength + customText.length();
            }
            else // do not use custom message
            {
                // Tag name is exactly the table entry.
                tempTagName = new char[playTagLength];

                // Copies the table entry as the tag name.
                System.arraycopy(charTable[charTableIndex], 0, tempTagName, 0, playTagLength);

            } // end if (charTableIndex == 5)

            // find play tag found flag
            boolean playTagFound = false;
            // stop tag found flag
            boolean stopTagFound = false;

            // start text content flag
            boolean textContentFound = false;

            // Count of chars read into the tag buffer.
            int tempTagNameLength = 0;
            // Number of content chars collected, which becomes the text length.
            int tempCharIndex = 0;

            // Room for 3000 content chars; more throws, and the general handler leaves the text
            // unchanged.
            result = new char[3000];

            // A tag longer than 14 chars before '>' throws and the general handler leaves the text
            // unchanged.
            nextChar = new char[15];

            // start read text loop
            readChar(input); // ignore first character
            // Last char read; after a tag it holds the '>'.
            char tempChar;

            // The inner try turns the stream end into the normal end of reading.
            try
            {
                // Runs until the closing tag or the end of the stream.
                while (true)
                {
                    // line breaks are skipped
                    if (((tempChar = readChar(input)) != '\n') && tempChar != '\r')
                    {
                        // Only tags written as "</name>" count; the first match opens the text and
                        // the second closes it.
                        if (tempChar == '<') // possible end tag
                        {
                            // If the next char is not '/', the '<' is dropped and that char is
                            // treated like any other.
                            if ((tempChar = readChar(input)) == '/')
                            {
                                // tempChar is a tag
                                do // continue reading until the ending bracket is
                                    // reached.
                                {
                                    // Reads tag chars up to and including '>'.
                                    nextChar[tempTagNameLength++] = readChar(input);

                                }
                                while (nextChar[tempTagNameLength - 1] != '>');
                                // Drops the '>' from the count.
                                tempTagNameLength--;
                                // Only names of the same length are compared char by char.
                                if (tempTagNameLength == playTagLength) // possible
                                    // tag match
                                {

                                    // Index of the compared char.
                                    int i;
                                    // Compares each char of the read name with the tag name.
                                    for (i = 0; i < tempTagNameLength; i++)
                                    {
                                        // Any differing char rejects the tag.
                                        if (nextChar[i] != tempTagName[i]) // not
                                            // tag
                                        {
                                            // Zero marks the tag as not matching.
                                            tempTagNameLength = 0;
                                            // Stops comparing.
                                            break;
                                        }
                                    }

                                    // tag matches with start tag
                                    if (tempTagNameLength != 0)
                                    {
                                        // check if start play tag is found
                                        if (playTagFound)
                                        {
                                            // Second match closes the text; the loop stops below.
                                            stopTagFound = true;
                                        }
                                        else
                                        {
                                            // First match opens the text; its '>' is not collected
                                            // because no content char has been seen yet.
                                            playTagFound = true;
                                        }

                                    }
                                }
                                // Clears the tag buffer count for the next tag.
                                tempTagNameLength = 0;
                            }
                        }
                        else
                        {
                            // The first ordinary char after the opening tag starts collection;
                            // tags before that are not collected.
                            if (playTagFound == true)
                            {
                                // From here on every char but line breaks is collected.
                                textContentFound = true;
                            }
                        }

                        // Collects only after the opening tag and at least one content char.
                        if (playTagFound && textContentFound)
                        { // text to be updated from loading

                            // read in contents until the end tag is
                            // reached
                            if (stopTagFound)
                            { // end tag is found,
                                // set the current content as the cached
                                // version
                                break;
                            }
                            else
                            { // stop tag not reached,
                                // append the character to the result
                                result[tempCharIndex++] = tempChar;
                            }
                        }
                    }
                }

            }
            catch(EOFException e)
            {
            }
            // Reached on the closing tag or the stream end; without a closing tag everything after
            // the opening tag is kept.
            input.close();

            // Old text is replaced even when no opening tag was found, leaving an empty text.
            TextRenderer.text = null;
            // The new valid length.
            textLength = tempCharIndex;
            // Exactly as long as the collected content.
            TextRenderer.text = new char[textLength];
            // Copies the collected chars into the shared text.
            System.arraycopy(result, 0, TextRenderer.text, 0, textLength);

            // Asks the VM to reclaim the 3000-char buffer and the old text.
            System.gc();

        }
        catch(IOException e)
        {
            // A read error, or the stream ending at the very first char, surfaces as an
            // IllegalArgumentException.
            throw new IllegalArgumentException();
        }
        catch(Exception e)
        {
            // any other failure leaves the loaded text unchanged
        }

    } // end readResource(String filePath, int charTableIndex, String
    // customText)

    // --------------------------------------------------------------------
    // readChar()
    // --------------------------------------------------------------------
    /**
     * Reads one little-endian 16-bit character.
     * 
     * @param input
     * @return the character read
     * @exception EOFException at the end of the stream
     * @exception IOException
     */
    private static char readChar(DataInputStream input) throws IOException
    {
        // First byte is the low byte.
        int c1 = input.read();
        // Second byte is the high byte.
        int c2 = input.read();

        // read returns -1 at the end, so the OR is negative if either byte is missing, including a
        // lone trailing byte.
        if ((c1 | c2) < 0)
        {
            // Signals the end; readResource treats this as the end of the text.
            throw new EOFException();
        }
        // Example: bytes 0x41 then 0x00 give the char 0x0041, 'A'.
        return (char) ((c2 << 8) + (c1 << 0));
    }

    /**
     * @param paraNum
     */
    public static int getParagraphHeight (int paraNum)
    {
        // determine line ends
        int lastLineNum = paraNum < paragraphCount ? paragraphStarts[paraNum] - 1 : lastLine;

        return (lastLineNum - paragraphStarts[paraNum - 1] + 1) * lineSpacing;

    }
} // end class TextRenderer
