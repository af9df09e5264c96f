/*
 * Runs an interactive console tester in which each command exercises one utility area: character
 * classification, charset round trips, byte conversions, memory and file byte buffers, exception
 * rendering, search rules, regular expressions, argument tokenizing, fonts, locales and language
 * tables, and file logging with a matching log search. main builds the tester from the program
 * arguments and passes it to the console base class. That class calls monitorCommand with the
 * command word, the full line and a tokenizer over the remaining arguments. Each display method
 * reads its optional arguments from that tokenizer, falls back to built-in sample data, and writes
 * its results through the inherited addLine family. The log and findlog commands share the logger
 * name, file pattern and file count defined here, so findlog reads the files that log writes with
 * its default arguments.
 */
package com.ixvodex.testers.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CArgsTokenizer;
import com.ixvodex.util.CBytesBuffer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFindRules;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.util.logging.CActivityLoggerBasic;
import com.ixvodex.util.logging.CActivityLoggerStd;
import com.ixvodex.util.logging.CActivityLoggerXml;
import com.ixvodex.util.logging.CActivityRequestRecord;
import com.ixvodex.util.logging.CActivityRequestReply;
import com.ixvodex.util.logging.CActivityRequesterBasic;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.util.logging.IActivityRequester;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * permet de tester toutes sorte de fonction de util sous forme console
 * <ul>
 * <li> strip : suppression des blancs et caractères de contrôle à droite
 * <li> charskind : test découverte du type d'un caractere
 * <li> conv : test de conversion
 * <li> charsets : test des charsets
 * <li> charsetslist : test charsets disponibles
 * <li> langues : test des langues connues dans la lib
 * <li> log : ajoute des log à la suite dans un ou des fichiers
 * </ul>
 */
public class CTesterUtil extends CConsoleTester {

    /**
     * Command words dispatched by monitorCommand. Only reg, bbuff, findlog and log are compared
     * there ignoring case; every other word must be typed exactly as written here.
     */
    private static final String  CMDE_CHARSETS_TEST    = "charsets";
    private static final String  CMDE_CHARSETS_DUMP    = "charsetslist";

    private static final String  CMDE_CHINESE          = "chinese";
    private static final String  CMDE_CONV             = "conv";
    private static final String  CMDE_LANGS            = "langues";
    private static final String  CMDE_LANGS_DUMP       = "languesdump";
    private static final String  CMDE_LANGS_XML        = "languesxml";
    private static final String  CMDE_LANGSLIBS        = "langueslibs";
    private static final String  CMDE_FONTS            = "fonts";
    private static final String  CMDE_LOCALES          = "locales";
    private static final String  CMDE_EXCEPTION        = "exception";
    private static final String  CMDE_FIND             = "find";
    private static final String  CMDE_FORMATEDLOG      = "flog";
    private static final String  CMDE_STREAM           = "stream";
    private static final String  CMDE_STRING           = "string";
    private static final String  CMDE_REG             = "reg";
    private static final String  CMDE_CHAR_KIND        = "charskind";
    private static final String  CMDE_STRIP            = "strip";
    private static final String  CMDE_TOKARGS          = "tokargs";
    private static final String  CMDE_LOG              = "log";
    private static final String  CMDE_FINDLOG          = "findlog";
    private static final String  CMDE_BBUFFMEM         = "bbuff";

    /**
     * version
     */
    private static final String VERSION     = "2001/04/10,12:00:00,000";

    /**
     * définition des corrections
     */
    private final static String[] CORRECTIONS = { "2001/09/10: Création" };

    // GENERAL
    static final String          TEXT          = "Le moins que l\u0092on puisse dire c\u0092est que la France n\u0092est pas encore à la hauteur des Etats-Unis ou même de la Chine ou de la Corée pour l\u0092innovation internet. Sans peur de me tromper, je pense qu\u0092on peut clairement dire que l\u0092essentiel de l\u0092innovation internet vient des Etats-Unis même si l\u0092Europe a donné naissance à quelques belles réussites (dont Skype et le prometteur FON ). Alors où en est la France ?";

    /**
     * The 62 ASCII letters and digits. Together with the 15 characters of STR_ACCENT they form the
     * 77-character sample that the charsets and stream commands encode and decode.
     */
    static final String          STR_ALPHA     = "abcdefghijklmnopqrstuvwxyz"
                                                   + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                                                   + "0123456789";
    static final String          STR_ACCENT    = "&éèàùïäëöüâêîûô";
    /**
     * Punctuation sample. It is part of STR_TEST and also sits in front of the trailing blanks in
     * the default strip input.
     */
    static final String          STR_PONCT     = ",;:!?./§*µ$£%^¨~#{[|`\\^@]}=)_-('\"";
    /**
     * Tab, newline and carriage return are ISO control characters while the space is not, and
     * charskind prints that difference for each one.
     */
    static final String          STR_CONTROL   = "\t\n\r ";
    /**
     * Default input for charskind, which prints one description line per character of this
     * concatenation.
     */
    static final String          STR_TEST      = STR_ALPHA + STR_ACCENT
                                                   + STR_PONCT + STR_CONTROL;

    // LOGS
    private static final String  LOG_BASIC_PATTERN = "FILES/test/CTesterUtil_log_%g.txt";


    /**
     * retourner la liste des charsets disponibles.
     * 
     * @return la liste
     */
    public static String dumpSupportedEncodings() {
        // Builds a comma-separated list of the charset names. A comma is written only before the
        // second and later names, so the result has no leading or trailing separator and is empty
        // when the iterator yields nothing.
        Iterator<String> wEncodings = getSupportedEncodings();
        StringBuilder wSB = new StringBuilder(256);
        while (wEncodings.hasNext()) {
            if (wSB.length() > 0) {
                wSB.append(',');
            }
            wSB.append(wEncodings.next());
        }
        return wSB.toString();
    }

    /**
     * Charset.availableCharsets() is a sorted map keyed by canonical charset name, so the names
     * come out in sorted order.
     */
    public static Iterator<String> getSupportedEncodings() {
        return Charset.availableCharsets().keySet().iterator();
    }

    /**
     * Main de test
     * 
     * @param args
     */
    public static void main(final String[] args) {
        try {
            // Any Throwable from building or running the tester, including the CTesterException
            // the constructor declares, is printed with its full description, and the JVM then
            // exits with status 1.
            CConsoleTester.main(new CTesterUtil(args));
        } catch (final Throwable e) {
            System.out.println("main(): EXCEPTION\n");
            System.out.println(CException.eInString(e));
            System.exit(1);
        }
    }

    /**
     * Crée le tester
     * 
     * @param aArgs
     * 
     * @throws CTesterException
     */
    public CTesterUtil(final String[] aArgs) throws CTesterException {
        // Hands the raw program arguments to the base class; initArgs returns them unchanged.
        super(aArgs);
    }

    /**
     * Construit le texte de l'aide
     * 
     * @param aHelp texte
     */
    @Override
    protected void buildHelp(final java.lang.StringBuilder aHelp) {
        // The base help is written first so these sections follow it. addHelpTitle opens a
        // section, each addHelpLine names one command, and the two-argument form adds the argument
        // syntax.
        super.buildHelp(aHelp);
        addHelpTitle(aHelp, "manipulation de caractères");
        addHelpLine(aHelp, CMDE_CHAR_KIND + " [aString]");
        addHelpLine(aHelp, CMDE_STRIP + " [aString]");

        addHelpTitle(aHelp, "locales");
        addHelpLine(aHelp, CMDE_LOCALES);
        addHelpLine(aHelp, CMDE_LANGS);
        addHelpLine(aHelp, CMDE_LANGS_DUMP);
        addHelpLine(aHelp, CMDE_LANGSLIBS);
        addHelpLine(aHelp, CMDE_LANGS_XML);

        addHelpTitle(aHelp, "locales");
        addHelpLine(aHelp, CMDE_CHARSETS_DUMP);// all charsets of the JVM
        addHelpLine(aHelp, CMDE_CHARSETS_TEST);
        addHelpLine(aHelp, CMDE_CHINESE);
        addHelpLine(aHelp, CMDE_CONV);
        addHelpLine(aHelp, CMDE_EXCEPTION);
        addHelpLine(aHelp, CMDE_FIND);
        addHelpLine(aHelp, CMDE_FONTS);
        addHelpLine(aHelp, CMDE_FORMATEDLOG);
        addHelpLine(aHelp, CMDE_LANGS_XML);
        addHelpLine(aHelp, CMDE_FIND);
        addHelpLine(aHelp, CMDE_STREAM);
        addHelpLine(aHelp, CMDE_STRING);
        addHelpLine(aHelp, CMDE_REG);
        addHelpLine(aHelp, CMDE_STRIP);
        addHelpLine(aHelp, CMDE_TOKARGS);

        addHelpTitle(aHelp, "Logging");
        // The three optional log arguments are read in this order by displayLog. FileSize accepts
        // a k or m suffix as parsed by sizeToLimit.
        addHelpLine(aHelp, CMDE_LOG, "[NbLog [ FileSize [ FileCount ]]]");
        addHelpSubLine(aHelp,
            "log 'NbLog' ligne dans une log de 'FileCount' fichiers d'un taille max de 'FileSize'.");
        addHelpLine(aHelp, CMDE_FINDLOG, "[ Level [ MaxResult] ]");
        addHelpSubLine(aHelp,
            "recherche d'au plus 'MaxResult' log de niveau 'Level'.");
        addHelpLine(aHelp, CMDE_FORMATEDLOG, " formatedLog");
    }

    /**
     * tester les buffers fichier et mémoire
     */
    private void displayByteBuffer(final String aCommandLine, final StringTokenizer aST) {
        // Runs four file-backed and four memory-backed buffer scenarios, then three plain-array
        // growth timings. The first failure in any of them jumps to the catch, which prints the
        // exception and KO and skips the remaining scenarios; bbuff END is printed either way.
        this.addLine(1, "bbuff START");// >>>>>>>
        try {
            this.addLine("Creation d'un buffer fichier ");

            /** Test unitaire buffer fichier */
            IBytesBuffer wBufferFile = this.testOneBufferFile("buffer01.txt", 100, 50, 3, 7, 3.4, 5);// petit bloc
            this.addLine("dump:");
            this.addLine(new String(wBufferFile.getBytes()));
            // The large cases keep packets of 1024 bytes, with 10 packets and then 5000 packets
            // (5,120,000 bytes) and no partial delete or last load. Only the block size changes:
            // 262144, then 131072, then -1.
            wBufferFile = this.testOneBufferFile("buffer02.txt",
                1048576 / 4, 1024, 10, 5000, 0.0, 0);
            wBufferFile = this.testOneBufferFile("buffer03.txt", 1048576 / 8,
                1024, 10, 5000, 0.0, 0);

            wBufferFile = this.testOneBufferFile("buffer04.txt", -1, 1024, 10,
                5000, 0.0, 0); // -1= defaut 

            /** Test unitaire buffer memoire */
            IBytesBuffer wBufferMemory = this.testOneBufferMemory(100, 50, 3,
                7, 3.4, 5);
            this.addLine("dump:");
            this.addLine(new String(wBufferMemory.getBytes()));
            // The memory runs load 2000 and then 1000 packets of 1024 bytes. aNb3 of 0.0 skips the
            // partial delete, while aNb4 of 5000 adds a last load of 5,120,000 bytes.
            wBufferMemory = this.testOneBufferMemory(1048576 / 4, 1024, 2000, 1000,
                0.0, 5000);
            wBufferMemory = this.testOneBufferMemory(1048576 / 8, 1024, 2000,
                1000, 0.0, 5000);
            wBufferMemory = this.testOneBufferMemory(-1, 1024, 2000, 1000, 0.0,
                5000);
            this.addLine("=== test buffer avec réallocation ====");
            // Times the same kind of load against a plain byte array grown by CBytesFacilities, so
            // these timings print next to the buffer timings: 5000, 2000 and 1000 packets of 1024
            // bytes.
            this.testOldBuffer(1024, 5000);
            this.testOldBuffer(1024, 2000);
            this.testOldBuffer(1024, 1000);
            // fin OK
            this.addLine("OK");
        } catch (final Throwable e) {
            this.addLine(e);
            this.addLine("KO");
        }
        this.addLineAndPrompt("bbuff END");
    }

    private void testOldBuffer(final int aSize, final int aNb1) {
        this.addLine("* Chargement avec " + aNb1 + " paquets de " + aSize
            + " octets");

        // The destination starts one packet long. wDestOffset counts the bytes already appended:
        // 1024 per packet, so 5,120,000 after 5000 packets.
        byte[] wAddedBuffer = new byte[aSize];
        long wNanoStart = System.nanoTime();
        byte[] wDestBuffer = new byte[aSize];
        int wDestOffset = 0;
        for (int wI = 0; wI < aNb1; wI++) {
            // Refills the same packet array with one letter per packet, A for packet 0 through Z
            // for packet 25, then A again.
            wAddedBuffer = this
                .buidBytesData(wAddedBuffer, aSize, this.getByteData(wI));
            // The array returned by each call is kept and used as the destination for the next
            // call, so the growth done by the helper carries over from packet to packet.
            wDestBuffer = CBytesFacilities.appendInExpendableBuffer(
                wDestBuffer, wDestOffset, wAddedBuffer, 0, aSize);
            wDestOffset += aSize;
        }
        this.addLineDuration(wNanoStart);
    }

    private IBytesBuffer testOneBufferMemory(final int aDefaultBlocSize,
        final int aSize, final int aNb1, final int aNb2, final double aNb3, final int aNb4)
        throws Exception {
        // Creates a memory buffer from -1L and the given block size, runs the common load and
        // delete sequence on it, and returns it. testOneBuffer has already closed it; the caller
        // only reads its bytes.
        this.addLine("=== test buffer mémoire. Taille des bloc=["
            + aDefaultBlocSize + "] octets");
        /** Buffer mémoire */
        IBytesBuffer wBufferMemory = CBytesBuffer.newBytesBuffer(getTracer(),
            -1L, aDefaultBlocSize);
        this.testOneBuffer(wBufferMemory, aSize, aNb1,
            aNb2, aNb3, aNb4);
        return wBufferMemory;
    }

    /**
     * @param aFileName nom du fichier dans FILES/buffer
     * @param aDefaultBlocSize taille utilisé pour le fichier temporaire
     * @param aSize taille des paquets
     * @param aNb01 nb de paquets du premier chargement
     * @param aNb02 nb de paquets du second chargement
     * @param aNb03 facteur de la taille du vidage partiel
     * @param aNb04 nb de paquets du dernier chargement
     * @return le buffer
     * @throws Exception
     */
    private IBytesBuffer testOneBufferFile(
						    		final String aFileName,
						            final int aDefaultBlocSize,
						            final int aSize,
						            final int aNb01,
						            final int aNb02,
						            final double aNb03,
						            final int aNb04 )

		throws 
			Exception 
	{
        // Each run starts without a file at FILES/buffer/<name>. An existing file is deleted first
        // and the parent directory is created if missing; the path always has a parent, so
        // getParentFile is not null.
        this.addLine("=== test=[" + aFileName + "]. Taille du buffer tempon=["
            + aDefaultBlocSize + "] octets");
        File wFile03 = new File( "FILES/buffer/" + aFileName );
        if( wFile03.exists() ) {
            wFile03.delete();
        }
        wFile03.getParentFile().mkdirs();
        // Tracing is kept only for small runs. With 1000 or more first-load packets, the null
        // tracer is passed, so the large runs are not traced through the tester's tracer.
        ITracer wTracer = ( aNb01 < 1000? getTracer(): CTracerNull.getInstance() );
        IBytesBuffer wBufferFile = CBytesBuffer.newBytesBuffer( //
            wTracer, wFile03, aDefaultBlocSize);
        this.testOneBuffer(wBufferFile, aSize, aNb01, aNb02, aNb03, aNb04);
        return wBufferFile;
    }

    /**
     * @param aBuffer buffer testé
     * @param aSize taille des paquets
     * @throws Exception
     */
    private void testOneBuffer(final IBytesBuffer aBuffer, final int aSize,
        final int aNb1, final int aNb2, final double aNb3, final int aNb4)
        throws Exception {

        // The work array is one byte shorter than a packet because putInBuffer adds a newline
        // after it. Each packet is therefore aSize bytes, for example 49 letters plus '\n' for 50.
        // aSize must be at least 1, or the array size would be negative.
        byte[] wWorkBuff = new byte[aSize - 1];
        this.addLine("* Chargement avec " + aNb1 + " paquets de " + aSize
            + " octets");
        long wNanoStart = System.nanoTime();
        this.putInBuffer(aBuffer, wWorkBuff, aNb1, aSize);
        this.addLine(aBuffer.toStringDescr());
        this.addLineDuration(wNanoStart);

        this.addLine("* Vidage complet");
        wNanoStart = System.nanoTime();
        aBuffer.delete();
        this.addLine(aBuffer.toStringDescr());
        this.addLineDuration(wNanoStart);

        this.addLine("* Chargement avec " + aNb2 + " paquets de " + aSize
            + " octets");
        wNanoStart = System.nanoTime();
        this.putInBuffer(aBuffer, wWorkBuff, aNb2, aSize);
        this.addLine(aBuffer.toStringDescr());
        this.addLineDuration(wNanoStart);

        // The partial delete runs only when aNb3 is positive. The offset is 2.2 packets and the
        // length is aNb3 packets, both truncated to int: for aSize 50 and aNb3 3.4, that gives
        // offset 110 and 170 bytes.
        if (aNb3 > 0) {
            wNanoStart = System.nanoTime();
            final int wDeletedOffset = new Double(2.2 * aSize).intValue();
            final int wDeletedSize = new Double(aNb3 * aSize).intValue();
            this.addLine("* Vidage partiel: supression de " + wDeletedSize
                + " octets à partir du " + wDeletedOffset + " eme");
            aBuffer.delete(wDeletedOffset, wDeletedSize);
            this.addLine(aBuffer.toStringDescr());
            this.addLineDuration(wNanoStart);
        }

        // The last load runs only when aNb4 is positive, with the same packet layout as the
        // earlier loads.
        if (aNb4 > 0) {
            wNanoStart = System.nanoTime();
            this.addLine("* Chargement avec " + aNb4 + " paquets de " + aSize
                + " octets");
            this.putInBuffer(aBuffer, wWorkBuff, aNb4, aSize);
            this.addLine(aBuffer.toStringDescr());
            this.addLineDuration(wNanoStart);
        }
        // The buffer is closed before its bytes are read for the final size, and both callers
        // afterwards use it only through getBytes.
        aBuffer.close();
        this.addLineFormated(" Final size=[%,d]",
            aBuffer.getBytes().length);
    }

    /**
     * @param aNanoStart
     */
    private void addLineDuration(final long aNanoStart) {
        // Elapsed nanoseconds divided by 1,000,000 give milliseconds. Dividing by a power of ten
        // always terminates, so divide without a rounding mode cannot throw here. For example,
        // 2,345,678 ns prints as 2.345678 with locale grouping and six decimals.
        BigDecimal wDuration = new BigDecimal(System.nanoTime() - aNanoStart);
        wDuration = wDuration.divide(new BigDecimal(1000000));//milliseconde
        this.addLineFormated(" Duration=[%,f]millisecs", wDuration);
    }

    /**
     * @param aBuffer
     * @param aWorkBuff
     * @param aNbPacket
     * @param aPacketSize
     */
    private void putInBuffer(final IBytesBuffer aBuffer, //
        final byte[] aWorkBuff, //
        final int aNbPacket, final int aPacketSize) throws Exception {
        // Writes aNbPacket packets, each made of one repeated letter followed by a newline byte
        // (10). addBytes receives the whole work array, so its length sets the letter count per
        // packet, and it must hold at least aPacketSize - 1 bytes for the fill.
        for (int wI = 0; wI < aNbPacket; wI++) {
            // char A-Z
            aBuffer.addBytes(this.buidBytesData(aWorkBuff, aPacketSize - 1,
                this.getByteData(wI)));
            aBuffer.addByte(10);
        }
    }

    /**
     * Calcule un byte
     * 
     * @param aIdx
     * @return le byte en fonction de l'index
     */
    private byte getByteData(final int aIdx) {
        // 0x41 is 'A', so the indexes cycle through the 26 uppercase letters: 0 gives A, 25 gives
        // Z and 26 gives A again.
        return new Integer(0x41 + (aIdx % 26)).byteValue();
    }

    /**
     * @param aWorkBuff
     * @param aLen
     * @param aByte
     */
    private byte[] buidBytesData(final byte[] aWorkBuff, final int aLen, final byte aByte) {
        // Fills the first aLen entries in place and returns the same array; entries past aLen keep
        // their old values.
        for (int wI = 0; wI < aLen; wI++) {
            aWorkBuff[wI] = aByte;
        }
        return aWorkBuff;
    }

    private void displayCharsKind(final String aCommandLine, final StringTokenizer aST) {
        StringBuilder wSB = new StringBuilder(1024);
        try {
            String wS = STR_TEST;
            // Only the first argument token is used, so a string containing spaces cannot be
            // given. Without an argument, the built-in STR_TEST sample is described.
            if (aST.hasMoreTokens()) {
                wS = aST.nextToken();
            }
            CStringFacilities.addInStringDescr(wSB, "String", wS);
            wSB.append('\n');
            final int wMax = wS.length();
            // For each character, prints the Character class predicates, its Unicode block name,
            // and the character again through the char overload of addInStringDescr labelled
            // ascii.
            for (int wI = 0; wI < wMax; wI++) {
                char wChar = wS.charAt(wI);
                CStringFacilities.addInStringDescr(wSB, "char", String.valueOf(wChar));
                CStringFacilities
                    .addInStringDescr(wSB, "LetterOrDigit",
                        Character.isLetterOrDigit(wChar));
                CStringFacilities.addInStringDescr(wSB, "IdentifierIgnorable",
                    Character.isIdentifierIgnorable(wChar));
                CStringFacilities.addInStringDescr(wSB, "IdentifierStart",
                    Character.isJavaIdentifierStart(wChar));
                CStringFacilities.addInStringDescr(wSB, "IdentifierPart",
                    Character.isJavaIdentifierPart(wChar));
                CStringFacilities.addInStringDescr(wSB, "ISOControl",
                    Character.isISOControl(wChar));
                wSB.append(' ').append(
                    Character.UnicodeBlock.of(wChar).toString());
                CStringFacilities.addInStringDescr(wSB, "ascii", wChar);
                wSB.append('\n');
            }
            wSB.append("OK");
        } catch (final Throwable e) {
            // Any failure text replaces the closing OK, and whatever was gathered so far is still
            // printed with the prompt.
            wSB.append(CException.eInString(e));
        }
        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * liste des fontes capables d'afficher le chinois
     */
    private void displayChineseFonts(final String aCommandLine, final StringTokenizer aST) {
        StringBuilder wSB = new StringBuilder(1024);
        // There is no try block here, so a failure from the graphics environment propagates out of
        // monitorCommand.
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAllFonts();
        final int wMax = fonts.length;
        wSB.append("NbFonts [" + wMax + "] \n");
        wSB.append("Fonts that support Chinese: \n");
        // canDisplayUpTo returns -1 when the whole string can be drawn, and the string is a single
        // CJK ideograph. getAllFonts gives one entry per font face, so a family with several faces
        // can be listed several times.
        for (int i = 0; i < wMax; i++) {
            // -1 : la chaine entiere peut etre affichee
            if (fonts[i].canDisplayUpTo("\u4e00") == -1) {
                wSB.append(fonts[i].getFamily());
                wSB.append("\n");
            }
        }
        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * Fait des conversion
     * 
     * @param aCommandLine
     * @param aST
     */
    private void displayConv(final String aCommandLine, final StringTokenizer aST) {
        StringBuilder wSB = new StringBuilder(1024).append("Convert:");
        try {
            String wKind = "";
            long wLong = 999;
            int wInt = 999;
            // Usage is conv LTB n or conv ITB n, with the kind compared ignoring case. The number
            // defaults to 999, and a non-numeric value throws NumberFormatException, whose text is
            // appended. Any other kind, including none, prints only the Kind field.
            if (aST.hasMoreTokens()) {
                wKind = aST.nextToken();
            }
            CStringFacilities.addInStringDescr(wSB, "Kind", wKind);
            if (wKind.equalsIgnoreCase("LTB")) {
                if (aST.hasMoreTokens()) {
                    wLong = Long.parseLong(aST.nextToken());
                }
                CStringFacilities.addInStringDescr(wSB, "Long", wLong);
                // Converts the value to bytes, shows them in hex and converts them back, so the
                // contrôle field repeats the input whenever the two helpers are inverses of each
                // other.
                byte[] wBuffer = CBytesFacilities.longToBytes(wLong);
                CStringFacilities.addInStringDescr(wSB, "buffer", CBytesFacilities
                    .byteBufferBin2Hexa(wBuffer));
                CStringFacilities.addInStringDescr(wSB, "contrôle", CBytesFacilities
                    .bytesToLong(wBuffer));
            } else if (wKind.equalsIgnoreCase("ITB")) {
                if (aST.hasMoreTokens()) {
                    wInt = Integer.parseInt(aST.nextToken());
                }
                CStringFacilities.addInStringDescr(wSB, "Int", wInt);
                byte[] wBuffer = CBytesFacilities.intToBytes(wInt);
                CStringFacilities.addInStringDescr(wSB, "buffer", CBytesFacilities
                    .byteBufferBin2Hexa(wBuffer));
                CStringFacilities.addInStringDescr(wSB, "contrôle", CBytesFacilities
                    .bytesToInt(wBuffer));
            }
        } catch (final Throwable e) {
            wSB.append(CException.eInString(e));
        }
        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * Le nom du tester
     */
    @Override
    protected String getTraceClientName() {
        return "UTIL";
    }

    /**
     * afficher la liste des charsets disponibles.
     */
    private void displayDumpCharSet(final String aCommandLine, final StringTokenizer aST) {
        // Prints the whole comma-separated charset list as one line; arguments are ignored.
        this.addLine(1, CTesterUtil.dumpSupportedEncodings());
        this.addLineAndPrompt(1, "OK");
    }

    /**
     * tester les exceptions
     */
    private void displayException(final String aCommandLine, final StringTokenizer aST) {
        this.addLine("exception START");

        try {
            // Construction des exceptions
            // --------------------------------------------------------------
            final CException wE1 = new CException(888,
                "message exception 1");
            wE1.addComplement("message complémentaire A ");

            final Exception wE22 = new Exception("exception complémentaire e2.2");
            final CException wE21 = new CException(666, wE22,
                "exception comp. 2.1");
            wE21.addComplement("message complémentaire dans e2.1");

            final CException wE20 = new CException(777,
                "exception comp. 2.0",
                new Object[] { wE21 });
            wE20.addComplement("message comp. dans e2.0");

            wE1.addComplement(wE20);
            wE1.addComplement("message complémentaire B");

            // substring(10) on a three-character string always throws
            // StringIndexOutOfBoundsException, which supplies a real JDK exception with a stack
            // trace as the cause.
            try {
                "123".substring(10);
            } catch (final Throwable e) {
                wE1.addComplement(new Exception(
                    "exception complémentaire 3", e));
            }
            wE1.addComplement(new Exception("exception complémentaire 4"));

            // Test des méthodes d'utilisation
            // --------------------------------------------------------------
            this.addLineSep();
            this.addLine("CException.toStringDescr()\n");
            this.addLine(wE1.toStringDescr());

            this.addLineSep();
            this.addLine("CException.toStringDescr('\\n')\n");
            this.addLine(wE1.toStringDescr('\n'));

            this.addLineSep();
            this.addLine("CTraceBuffer.appendThrowableDescr(wE1)\n");
            CTraceBuffer wTB = new CTraceBuffer(512);
            wTB.appendThrowableDescr(wE1);
            this.addLine(wTB.toString());

            this.addLineSep();
            this.addLine("CException.eInString()\n");
            this.addLine(wE1.eInString());

            this.addLineSep();
            this.addLine("CException.eInXml()\n");
            CXmlFormater wXmlFormater = new CXmlFormater();
            this.addLine(wXmlFormater.format(wE1.eInXml()));

            this.addLineSep();
            // A plain Exception with a JDK cause exercises the static helpers that accept any
            // Throwable. The catch always sets wE2, and the null check only guards the block.
            Exception wE2 = null;
            try {
                "123".substring(10);
            } catch (final Throwable e) {
                wE2 = new Exception("Debordement de taille de chaine",
                    e);
            }

            if (wE2 != null) {
                this.addLine("CException.eMiniInString( Exception )\n");
                this.addLine(CException.eMiniInString(wE2));

                this.addLineSep();
                this.addLine("CException.eInString( Exception )\n");
                this.addLine(CException.eInString(wE2));

                this.addLineSep();
                this.addLine("CTraceBuffer.appendThrowableDescr( Exception )\n");
                CTraceBuffer wTB2 = new CTraceBuffer(512);
                wTB2.appendThrowableDescr(wE2);
                this.addLine(wTB2.toString());

                this.addLineSep();
                this.addLine("CException.eInXml( Exception )\n");
                CXmlFormater wXmlFormater2 = new CXmlFormater();
                this.addLine(wXmlFormater2.format(CException.eInXml(wE2)));
                this.addLineSep();
            }

            this.addLine("exception OK");
        } catch (final Throwable e) {
            this.addLine(1, CException.eInString(e));
            this.addLine("exception KO");
        }
    }

    /**
     * tester les find rules
     */
    private void displayFind(final String aCommandLine, final StringTokenizer aST) {
        this.addLine(1, "find START");
        try {
            String wStr = "moins or France and nocase chine and hauteur";
            // With arguments, every remaining token is joined with one space in front of it: find
            // a or b gives the rule " a or b". Runs of several spaces between tokens collapse to
            // one.
            if (aST.hasMoreTokens()) {
                StringBuilder wSB = new StringBuilder();
                while (aST.hasMoreTokens()) {
                    wSB.append(' ').append(aST.nextToken());
                }
                wStr = wSB.toString();
            }
            // The rules are parsed from the string and printed, then matched against the fixed
            // TEXT sample, and the boolean result is shown.
            CFindRules wFindRules = new CFindRules(pTracer, null,
                wStr, false);
            this.addLine(wFindRules.toStringDescr());
            boolean wFind = wFindRules.match(TEXT);
            this.addLineDescr("Find", wFind);
        } catch (final Throwable e) {
            this.addLine(e);
            this.addLine("KO");
        }
        this.addLineAndPrompt(1, "find END");
    }

    /**
     * liste de toutes les fontes
     */
    private void displayFonts(final String aCommandLine, final StringTokenizer aST) {
        // Each font face gives one line from dumpFontInfo, headed by the number of faces found.
        StringBuilder wSB = new StringBuilder(1024);
        final GraphicsEnvironment wGE = GraphicsEnvironment
            .getLocalGraphicsEnvironment();
        final Font[] fonts = wGE.getAllFonts();
        final int wMax = fonts.length;
        wSB.append("NbFonts [" + wMax + "] \n");
        wSB.append("All Fonts : \n");
        for (int i = 0; i < wMax; i++) {
            wSB.append(this.dumpFontInfo(fonts[i]));
            wSB.append("\n");
        }

        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * test de CFormatedLog
     */
    private void displayFormatedLog(final String aCommandLine, final StringTokenizer aST) {
        StringBuilder wSB = new StringBuilder(1024);
        try {
            // The optional first token is the log file id, empty by default. Only the resulting
            // file path is echoed; the log calls below write into that file.
            String wFileId = "";
            if (aST.hasMoreTokens()) {
                wFileId = aST.nextToken();
            }
            CFormatedLog wFormatedLog = new CFormatedLog(wFileId,"d:\\temp");
            wSB.append('\n');
            wSB.append(wFormatedLog.getFilePath());
            // The calls use each CFormatedLog entry form in turn: single and double text lines, a
            // line with an exception, multi-line text including blank and whitespace-only lines,
            // typed key and value pairs, and a separate error. The file then shows how each form
            // is laid out.
            wFormatedLog.logLine(this, "Test addLine A");
            wFormatedLog.logLine(this, "Test addLine B", "Texte 1.");
            wFormatedLog.logText("Ligne 1 - texte 2 - ligne B.\nLigne 2.\nLigne 3.");
            wFormatedLog.logLine(this, "Test addLine C", new Exception(
                "Exception 1 - ligne C"));
            wFormatedLog.logLine(this, "Test addLine D§Texte 1 - ligne D");
            wFormatedLog.logDescr("id1", "value1");
            wFormatedLog.logDescr("id2", 1236);
            wFormatedLog.logDescr("id3", 99999999);
            wFormatedLog.logDescr("id4", true);
            wFormatedLog.logLine(this, "Test addLine E");
            wFormatedLog.logErr(new Exception("Exception associé à la ligne E"));
            wFormatedLog.logText("Ligne 1 - texte 1 - ligne E.\nLigne 2.\n\t\t  \nLigne 3.\n\n");
            wFormatedLog.logDescr("id5", "value5");
            wFormatedLog.logLine(this, "Test addLine F");
        } catch (final Throwable e) {
            wSB.append(CException.eInString(e));
        }
        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * test application de charset via un flux
     */
    private void displayInputStream( final String aCommandLine, final StringTokenizer aST ) {
        try {
            // charset de décodage
            String wCSD = "Cp858";
            // The first argument is the decoding charset and the second the encoding one, both
            // Cp858 by default. For example, stream ISO-8859-1 UTF-8 encodes with UTF-8 and
            // decodes with ISO-8859-1.
            if ( aST.hasMoreTokens() ) {
                wCSD = aST.nextToken();
            }
            // charset d'encodage
            String wCSE = "Cp858";
            if ( aST.hasMoreTokens() ) {
                wCSE = aST.nextToken();
            }
            String wS1 = STR_ALPHA + STR_ACCENT;
            byte[] wB1 = wS1.getBytes( wCSE );
            InputStream wI = new ByteArrayInputStream( wB1 );
            BufferedInputStream wBIS =  new BufferedInputStream( wI );
            this.addLine( 1, CStringFacilities.toStringDescr( "S1", wS1 ));
            this.addLine( 1, CStringFacilities.toStringDescr( "Charset encoding", wCSE ));
            this.addLine( 1, CStringFacilities.toStringDescr( "wB1.length", wB1.length ));
            this.addLine( 1, CStringFacilities.toStringDescr( "Charset decoding", wCSD ));
            // For a buffered stream over a byte array, available() reports every byte not yet
            // read. The read buffer therefore covers the whole encoded string before it is decoded
            // with the other charset.
            int wSize = wBIS.available();
            byte[] wReadBuffer = new byte[ wSize ];
            wBIS.read( wReadBuffer, 0, wSize );
            String wS2 = new String( wReadBuffer, wCSD );
            this.addLine( 1, CStringFacilities.toStringDescr( "S2", wS2 ));
            this.addLineAndPrompt( 1, "OK" );
        } catch ( Throwable e ) {
            this.addLine( 1, CException.eInString( e ));
            this.addLineAndPrompt( 1, "KO" );
        }
    }

    /**
     * Test des ids des libs
     */
    private void displayLangs(final String aCommandLine, final StringTokenizer aST) {
        StringBuilder wSB = new StringBuilder(1024);
        try {
            wSB.append(CResources.getLangsIdsInString());
        } catch (final Throwable e) {
            wSB.append(CException.eInString(e));
        }
        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * test des fichiers langues du dossier resources du jar
     */
    private void displayLangsDump(final String aCommandLine, final StringTokenizer aST) {
        this.addLine(1, "languesdump START");
        try {
            final Locale[] wLocales = CResources.getLocales();
            final int wMaxLocale = wLocales.length;
            // Locales are shown five per table in at most four tables, so at most 20 locales
            // appear. A table with fewer than five columns ends the loop; with exactly 5 or 10
            // locales, the next pass builds an empty subset and prints a table with only the fixed
            // columns before stopping.
            final int wNbCol = 5;
            for (int wI = 0; wI < 4; wI++) {// 4= 20 locales / 5

                // Example with 7 locales: the first pass takes 5, the second takes min(7 - 5, 5) =
                // 2 and then breaks.
                final int wMaxSubSet = Math.min(wMaxLocale - (wI * wNbCol),
                    wNbCol);
                final Locale[] wLocalesSubSet = new Locale[wMaxSubSet];
                for (int wJ = 0; wJ < wMaxSubSet; wJ++) {
                    wLocalesSubSet[wJ] = wLocales[wI * wNbCol + wJ];
                }
                this.languesdump(wLocalesSubSet);
                if (wMaxSubSet < wNbCol) {
                    break;
                }
            }
            super.addLineAndPrompt(1, "languesdump END OK");
        } catch (final Throwable e) {
            super.addLine(e);
            super.addLineAndPrompt(1, "languesdump END NOTOK");
        }
    }

    /**
     * Test des libs d'une langue
     */
    private void displayLangsLibs(final String aCommandLine, final StringTokenizer aST) {
        StringBuilder wSB = new StringBuilder(1024);
        try {
            Locale wLocale = Locale.getDefault();
            // An optional language id selects the locale through CResources; without one, the JVM
            // default locale is used.
            if (aST.hasMoreElements()) {
                wLocale = CResources.getLocaleFromLangId(aST.nextToken());
            }
            wSB.append(CResources.getLangsLibsInString(wLocale));
        } catch (final Throwable e) {
            wSB.append(CException.eInString(e));
        }
        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * dump des langues en xml avec exploitationdes XML
     */
    private void displayLangsXml(final String aCommandLine, final StringTokenizer aST) {
        this.addLine(1, "languesxml START");
        try {

            // Builds ixvodex, then cnxlangs with its lib attribute, then one lang child per
            // language id with its index, id and locale. The id equal, ignoring case, to the
            // default connection language also gets default=yes.
            Document wDoc = CDomFacilities.getEmptyDocument();
            Element wRootElmt = CDomFacilities.addMainElmt(wDoc, "ixvodex");
            Element wCnxElmt = CDomFacilities.addNewChildElmt(wRootElmt,
                "cnxlangs");
            wCnxElmt.setAttribute("lib", "connection languages");

            int wIdx = 0;
            final String wLangDef = CResources.getDefaultCnxLangId();
            // wIdxs and wLangs are read as parallel arrays: entry wI of each describes the same
            // language, so wIdxs must be at least as long as wLangs.
            final int[] wIdxs = CResources.getLangsIdxs();
            final String[] wLangs = CResources.getLangsIds();
            final int wMaxLang = wLangs.length;
            for (int wI = 0; wI < wMaxLang; wI++) {
                wIdx = wIdxs[wI];
                final String wLang = wLangs[wI];
                final Locale wLocale = CResources
                    .getLocaleFromLangId(wLangs[wI]);
                Element wLangElmt = CDomFacilities.addNewChildElmt(wCnxElmt,
                    "lang");
                wLangElmt.setAttribute("idx", String.valueOf(wIdx));
                wLangElmt.setAttribute("id", wLang);
                wLangElmt.setAttribute("locale", wLocale.toString());
                if (wLangDef.equalsIgnoreCase(wLang)) {
                    wLangElmt.setAttribute("default", "yes");
                }
            }
            // The document is serialised with toXmlSecure and then pretty-printed by CXmlFormater
            // before display.
            CXmlFormater wXmlFormater = new CXmlFormater();
            this.addLine(wXmlFormater.format(CDomFacilities
                .toXmlSecure(wDoc)));

            super.addLineAndPrompt(1, "languesxml END OK");
        } catch (final Throwable e) {
            super.addLine(e);
            super.addLineAndPrompt(1, "languesxml END NOTOK");
        }
    }

    /**
     * Test des locales
     */
    private void displayLocales(final String aCommandLine, final StringTokenizer aST) {
        StringBuilder wSB = new StringBuilder(1024);
        try {
            wSB.append(CResources.getLocalesInString());
        } catch (final Throwable e) {
            wSB.append(CException.eInString(e));
        }
        super.addLineAndPrompt(1, wSB.toString());
    }

    /** Nom de Logger */
    private static final String LOG_BASIC_NAME = CTesterUtil.class
        .getSimpleName()
        + "_BASIC";
    /** Nb max de log */
    private static final int    LOG_BASIC_COUNT   = 10;

    /** maxresult */
    private static final int    MAXRESULT = 20;

    /**
     * chercher des logs dans fichiers
     * <ul>
     * <li>findlog [ Level [ MaxResult] ]</li>
     * </ul>
     */
    private void displayLogFind(final String aCommandLine, final StringTokenizer aST) {
        this.addLine("START findlog");
        try {
            // The defaults are level WARNING and at most MAXRESULT (20) records. A non-numeric
            // MaxResult throws NumberFormatException, and the command ends with END KO.
            String wLevel = "WARNING";
            if (aST.hasMoreTokens()) {
                wLevel = aST.nextToken();
            }
            this.addLineDescr("Level", wLevel);

            int wMaxResult = MAXRESULT;
            if (aST.hasMoreTokens()) {
                wMaxResult = Integer.parseInt(aST.nextToken());
            }
            this.addLineDescr("MaxResult", wMaxResult);//

            // Création du requester
            this.addLineDescr("LoggerName", LOG_BASIC_NAME);
            this.addLineDescr("FilePathPattern", LOG_BASIC_PATTERN);
            this.addLineDescr("FileCount", LOG_BASIC_COUNT);
            // The requester uses the name, pattern and count of the Basic logger in displayLog
            // with its default count of 10, so it reads the .txt files that command writes. A
            // different FileCount given to log is not known here.
            IActivityRequester wRequester = //
            CActivityRequesterBasic.newRequester( //
                getTracer(), //
                LOG_BASIC_NAME, //
                LOG_BASIC_PATTERN, //
                LOG_BASIC_COUNT //
                );
            this.addLine(wRequester.toStringDescr());

            // Lecture des logs
            CActivityRequestReply wReply = wRequester.getLogLevelRecords(
                wLevel, wMaxResult);

            this.addLine(wReply.toStringDescr());
            // Records are listed only when the reply reports success; the reply description is
            // printed either way.
            if (wReply.isOk()) {
                Iterator<CActivityRequestRecord> wRecordsIT = wReply
                    .getLogRecords().iterator();
                while (wRecordsIT.hasNext()) {
                    this.addLine(wRecordsIT.next().toStringDescr());
                }
            }
            // Fermeture du requester
            wRequester.close();
            wRequester = null;
            this.addLineAndPrompt("END OK");
        } catch (Throwable e) {
            this.addLine(e);
            this.addLineAndPrompt("END KO");
        }
    }

    /**
     * ajouter des logs dans fichiers
     */
    private void displayLog(final String aCommandLine, final StringTokenizer aST) {
        this.addLine("START log");
        try {
            // The arguments come in order: number of log entries (default 1000), file size with an
            // optional k or m suffix (default 1m, that is 1,000,000), and file count (default 10).
            // A parsing error ends with END KO.
            int wNbLog = 1000;
            if (aST.hasMoreTokens()) {
                wNbLog = Integer.parseInt(aST.nextToken());
            }
            this.addLine("NbLog=[" + wNbLog + "]");

            String wFileSize = "1m";
            if (aST.hasMoreTokens()) {
                wFileSize = aST.nextToken();
            }
            this.addLine("FileSize=[" + wFileSize + "]");
            final int wFileLimit = this.sizeToLimit(wFileSize);
            this.addLine("FileLimit=[" + wFileLimit + "]");

            int wFileCount = 10;
            if (aST.hasMoreTokens()) {
                wFileCount = Integer.parseInt(aST.nextToken());
            }
            this.addLine("FileCount=[" + wFileCount + "]");

            // Test XML
            // =====================================================================

            final String wLoggerNameXml = this.getClass().getSimpleName()
                + "_XML";
            this.addLineDescr("LoggerName", wLoggerNameXml);
            final String wFilePathPatternXml = "FILES/test/CTesterUtil_log_%g.xml";
            this.addLine("FilePathPattern=[" + wFilePathPatternXml + "]");
            // Each of the three logger kinds is created with level ALL and the same size limit and
            // count, fed by useLogger, and closed before the next one is created. The loggers
            // write .xml, .log and .txt files under FILES/test.
            IActivityLogger wLoggerXml = CActivityLoggerXml.newLogger(
                wLoggerNameXml, //
                wFilePathPatternXml, //
                IActivityLogger.ALL, // Niveau de log
                wFileLimit, wFileCount);

            this.addLine(wLoggerXml.toStringDescr());

            useLogger(wLoggerXml, wNbLog);

            wLoggerXml.close();

            // Test STD
            // =====================================================================
            final String wLoggerNameStd = this.getClass().getSimpleName()
                + "_STD";
            this.addLineDescr("LoggerName", wLoggerNameStd);
            final String wFilePathPatternStd = "FILES/test/CTesterUtil_log_%g.log";
            this.addLine("FilePathPattern=[" + wFilePathPatternStd + "]");
            IActivityLogger wLoggerStd = CActivityLoggerStd.newLogger(
                wLoggerNameStd, //
                wFilePathPatternStd, //
                IActivityLogger.ALL, // Niveau de log
                wFileLimit, wFileCount);

            this.addLine(wLoggerStd.toStringDescr());

            useLogger(wLoggerStd, wNbLog);

            wLoggerStd.close();

            // Test Basic
            // =====================================================================
            final String wLoggerNameBasic = this.getClass().getSimpleName()
                + "_BASIC";
            this.addLineDescr("LoggerName", wLoggerNameBasic);
            final String wFilePathPatternBasic = "FILES/test/CTesterUtil_log_%g.txt";
            this.addLine("FilePathPattern=[" + wFilePathPatternBasic + "]");
            IActivityLogger wLoggerBasic = CActivityLoggerBasic.newLogger(
                wLoggerNameBasic, //
                wFilePathPatternBasic, //
                IActivityLogger.ALL, // Niveau de log
                wFileLimit, wFileCount);

            this.addLine(wLoggerBasic.toStringDescr());

            useLogger(wLoggerBasic, wNbLog);

            wLoggerBasic.close();

            this.addLineAndPrompt("END OK");
        } catch (Throwable e) {
            this.addLine(e);
            this.addLineAndPrompt("END KO");
        }
    }

    /**
     * Utilise un logger
     * 
     * @param aLogger
     * @param aNbLogs
     */
    private void useLogger(final IActivityLogger aLogger, final int aNbLogs) {

        // Each pass logs one info, one warning and one error, numbering them with a counter that
        // rises by three per pass, so the count is rounded up to a multiple of three. 1000 gives
        // 334 passes and 1002 entries, and 4 gives 6. The error also carries an Exception with the
        // same text.
        final String wFormat = "Test le log numéro [%s]";
        int wI = 0;
        while (wI < aNbLogs) {
            String wLine = CStringFacilities.sprintf(wFormat, String.valueOf(wI++));
            aLogger.logInfo(this, "logInfo", wLine);
            // The pauses of 2, 1 and 1 milliseconds add at least 4 ms per pass, about 1,336 ms of
            // sleep per logger for 1000 requested entries.
            this.tempo(2);

            wLine = CStringFacilities.sprintf(wFormat, String.valueOf(wI++));
            aLogger.logWarn(this, "logWarn", wLine);
            this.tempo(1);

            wLine = CStringFacilities.sprintf(wFormat, String.valueOf(wI++));
            aLogger.logError(this, "logError", wLine, new Exception(wLine));
            this.tempo(1);
        }
    }

    /**
     * @param aSleepTime
     */
    private void tempo(final long aSleepTime) {
        // An interruption or any other Throwable from the sleep is ignored. The pause may then be
        // shorter, and the thread's interrupt flag stays cleared.
        try {
            Thread.sleep(aSleepTime);
        } catch (Throwable e) {
            // NOP
        }
    }

    /**
     * Transforme une taille en nb octet
     * 
     * @param aFileSize exemple 1k, 2m
     * @return la taille exacte
     * @throws Exception
     */
    private int sizeToLimit(String aFileSize) throws Exception {
        // Lower-cases the input, cuts it at the first m (times 1,000,000), then at the first k
        // (times 1,000), and parses what is left. 1m gives 1,000,000, 512K gives 512,000 and 300
        // gives 300. When both letters are present, the k cut runs last and its multiplier wins:
        // 5km gives 5,000. A non-numeric remainder throws NumberFormatException.
        aFileSize = aFileSize.toLowerCase();

        int wFileLimit = 100000;
        int wMultiplicateur = 1;

        int wPos = aFileSize.indexOf('m');
        if (wPos > -1) { // Entrée en mega
            aFileSize = aFileSize.substring(0, wPos);
            wMultiplicateur = 1000000;
        }
        wPos = aFileSize.indexOf('k');
        if (wPos > -1) { // Entrée en kilo
            aFileSize = aFileSize.substring(0, wPos);
            wMultiplicateur = 1000;
        }
        final int wNb = Integer.parseInt(aFileSize);
        wFileLimit = wNb * wMultiplicateur;
        return wFileLimit;
    }

    /**
     * tester les regexp
     */
    private void displayReg(final String aCommandLine, final StringTokenizer aST) {
        this.addLine("reg START");

        try {
            // Builds an XML reply sample with one element per line, so patterns using .* stay
            // within a single line.
            StringBuilder wSB = new StringBuilder();
            wSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            wSB
                .append("<RP A=\"2,1077,3,1,\" C=\"B,AH,A\" ID=\"3\" server_duration=\"128.7398887218045\" >\n");
            wSB.append("<D I=\"_SELBOX\" X=\"B\" >\n");
            wSB.append("<dsAHA llType=\"1\" >\n");
            wSB.append("<r I=\"1\" >\n");
            wSB.append("<A1>RAP     Saisie rapide</A1>\n");
            wSB.append("</r>\n");
            wSB.append("<r I=\"2\" >\n");
            wSB.append("<A1>STD     Tout saisi</A1>\n");
            wSB.append("</r>\n");
            wSB.append("</dsAHA>\n");
            wSB.append("</D>\n");
            wSB.append("<gui I=\"_SELBOX\" X=\"B\" >\n");
            wSB.append("<scr I=\"_SCRNLEFT\" X=\"AH\" >\n");
            wSB.append("<ds I=\"dsAHA\" >\n");
            wSB.append("<r I=\"0\" >\n");
            wSB.append("<A1 t=\"\" ></A1>\n");
            wSB.append("</r>\n");
            wSB.append("<r I=\"1\" s=\"19\" ></r>\n");
            wSB.append("</ds>\n");
            wSB.append("</scr>\n");
            wSB.append("</gui>\n");
            wSB
                .append("<R I=\"Choix transaction;16;84\" O=\"1\" W=\"_SELBOX\" function=\"\" num_screen_to_show=\"-3\" window_model=\"5\" window_nco=\"84\" window_nli=\"16\" window_stamp=\"\" window_type=\"1\" ></R>\n");
            wSB
                .append("<ENDR exec_duration=\"131.01937443609023\" ></ENDR>\n");
            wSB.append("</RP>");
            final String wText = wSB.toString();

            this.addLineSep();
            this.addLine(wText);

            StringBuilder wSBA = new StringBuilder();
            // The four patterns are joined by newlines and split again by the tokenizer; none
            // contains a newline character, since \\s is a regex escape. On this text the first
            // pattern matches four r lines, including the one with s="19", because .* runs to the
            // last > on the line. The second pattern allows only spaces before > and matches
            // three.
            wSBA.append("<r I=\"([0-9]*)\".*>");
            wSBA.append('\n');
            wSBA.append("<r I=\"([0-9]*)\"[ ]*>");
            wSBA.append('\n');
            wSBA.append("<A1>([A-Z]*)([ ]+)(.*)</A1>");
            wSBA.append('\n');
            // This pattern spans two lines. Because .* cannot cross a newline, \s must match the
            // line break between an r start tag and its A1 line. For the first row, the groups are
            // 1, RAP, the run of spaces, and Saisie rapide; the r with an A1 t attribute does not
            // match.
            wSBA.append("(?m)<r I=\"([0-9]*)\".*\\s.*<A1>([A-Z]*)([ ]+)(.*)</A1>");

            final String wRegExpA = wSBA.toString();
            final StringTokenizer wRexExpAs = new StringTokenizer(wRegExpA, "\n");
            while (wRexExpAs.hasMoreTokens()) {
                final String wRegExp = wRexExpAs.nextToken();
                this.displayRegMatches(wText, wRegExp);
            }

            // The same reply on a single line. Here [ \w]* keeps the label group from running on
            // to a later </A1>, which a greedy .* would reach on one long line.
            final String wText2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RP A=\"2,1077,3,1,\" C=\"B,AH,A\" ID=\"3\" server_duration=\"597.1758526315789\"><D I=\"_SELBOX\" X=\"B\"><dsAHA llType=\"1\"><r I=\"1\"><A1>RAP     Saisie rapide</A1></r><r I=\"2\"><A1>STD     Tout saisi</A1></r></dsAHA></D><gui I=\"_SELBOX\" X=\"B\"><scr I=\"_SCRNLEFT\" X=\"AH\"><ds I=\"dsAHA\"><r I=\"0\"><A1 t=\"\"/></r><r I=\"1\" s=\"19\"/></ds></scr></gui><R I=\"Choix transaction;16;84\" O=\"1\" W=\"_SELBOX\" function=\"\" num_screen_to_show=\"-3\" window_model=\"5\" window_nco=\"84\" window_nli=\"16\" window_stamp=\"\" window_type=\"1\"/><ENDR exec_duration=\"599.4826676691729\"/></RP>";
            this.addLineSep();
            this.addLine(wText2);

            StringBuilder wSBB = new StringBuilder();
            wSBB.append("<r I=\"([0-9]*)\"[ ]*>");
            wSBB.append('\n');
            wSBB.append("<A1>([A-Z]*)([ ]+)([ \\w]*)</A1>");
            wSBB.append('\n');
            // Matches one whole row, for example the RAP row, with groups 1, RAP and Saisie
            // rapide. Row 0, whose A1 has an attribute, and the self-closed row with s="19" do not
            // match, so there are two matches.
            wSBB.append("<r I=\"([0-9]*)\"[ ]*><A1>([A-Z]*)[ ]+([ \\w]*)</A1></r>");
            final String wRegExpB = wSBB.toString();
            final StringTokenizer wRexExpBs = new StringTokenizer(wRegExpB, "\n");
            while (wRexExpBs.hasMoreTokens()) {
                final String wRegExp = wRexExpBs.nextToken();
                this.displayRegMatches(wText2, wRegExp);
            }

            this.addLineSep();
        } catch (Throwable e) {
            this.addLine("string NOTOK\n" + CException.eInString(e));
        }
        this.addLineAndPrompt("reg END");
    }

    /**
     * Affiche les résultats pour un regExp
     * 
     * @param aText
     * @param aRegExp
     */
    private void displayRegMatches(final String aText, final String aRegExp) {
        this.addLineFormated("RegExp=[%s]", aRegExp);
        final Pattern wPattern = Pattern.compile(aRegExp);
        final Matcher wMatcher = wPattern.matcher(aText);
        int wI = 0;
        // find() resumes after the end of the previous match, so matches never overlap; wI numbers
        // them from 0.
        while (wMatcher.find()) {
            int wStart = wMatcher.start();
            int wEnd = wMatcher.end();
            this.addLineFormated(
                " - matching[%d] Start=[%d] End=[%d] => [%s]",//
                Integer.valueOf(wI),//
                Integer.valueOf(wStart),//
                Integer.valueOf(wEnd),//
                aText.substring(wStart, wEnd));

            // groupCount() excludes group 0, the whole match, so it is incremented to print group
            // 0 through the last capturing group. group() returns null for a group that took no
            // part in the match.
            int wMax = wMatcher.toMatchResult().groupCount();
            this.addLineFormated(" - nbGroup[%d]", Integer.valueOf(wMax));
            wMax++;
            for (int wJ = 0; wJ < wMax; wJ++) {
                final String wGroup = wMatcher.toMatchResult().group(wJ);
                this.addLineFormated("  . group[%d] => [%s]", Integer.valueOf(wJ), wGroup);
            }
            wI++;
        }
    }

    /**
     * test de remplacement dans une chaine
     */
    private void displayString( final String aCommandLine, final StringTokenizer aST ) {
        this.addLine( 1, "string START" ); // >>>>>>>
        try {
           // replaceAll takes a regular expression, but <br/> has no special characters, so each
           // literal <br/> becomes a newline: toto<br/>tata becomes toto, a newline, tata.
           String wMess = "toto<br/>tata";
           this.addLine( 1, CStringFacilities.toStringDescr( "String", wMess ) );
           wMess = wMess.replaceAll( "<br/>", "\n" );
           this.addLine( 1, CStringFacilities.toStringDescr( "String", wMess ) );
        } catch ( Throwable e ) {
            this.addLine(1, "string NOTOK\n" + CException.eInString(e) );
        }
        this.addLineAndPrompt( 1, "string END" ); // <<<<<<<
    }

    private void displayStripRightWhiteAndControl(final String aCommandLine, final StringTokenizer aST) {
        StringBuilder wSB = new StringBuilder(1024);
        try {
            // The default ends with a pipe followed by spaces, a tab, a newline and a carriage
            // return, so the before and after pair shows where the strip stops. A user argument is
            // a single token and so cannot carry trailing spaces.
            String wS = "456789" + STR_PONCT + "|  \t \n  \r  ";
            if (aST.hasMoreTokens()) {
                wS = aST.nextToken();
            }
            CStringFacilities.addInStringDescr(wSB, "before", wS);
            wSB.append('\n');
            CStringFacilities.addInStringDescr(wSB, "after",
                CStringFacilities.stripRightWhiteAndControl(wS));
            wSB.append('\n');
            wSB.append("OK");
        } catch (final Throwable e) {
            wSB.append(CException.eInString(e));
        }
        super.addLineAndPrompt(1, wSB.toString());
    }

    /**
     * test application de charset
     */
    private void displayTestCharSet(final String aCommandLine, final StringTokenizer aST) {
        try {
            // charset de décodage
            String wCSD = "Cp858";
            // The argument order is the same as for stream: decoding charset first, encoding
            // second, both Cp858 by default. The 77-character sample takes 77 bytes in a
            // single-byte charset. Encoded as UTF-8, the 14 accented letters take two bytes each,
            // giving 91 bytes, and decoding those with a single-byte charset shows two characters
            // per accent.
            if (aST.hasMoreTokens()) {
                wCSD = aST.nextToken();
            }
            // charset d'encodage
            String wCSE = "Cp858";
            if (aST.hasMoreTokens()) {
                wCSE = aST.nextToken();
            }
            String wS1 = STR_ALPHA + STR_ACCENT;
            byte[] wB1 = wS1.getBytes(wCSE);
            this.addLine(1, CStringFacilities.toStringDescr("S1", wS1));
            this.addLine(1, CStringFacilities.toStringDescr(
                "Charset encoding", wCSE));
            this.addLine(1, CStringFacilities.toStringDescr("wB1.length",
                wB1.length));
            this.addLine(1, CStringFacilities.toStringDescr(
                "Charset decoding", wCSD));
            String wS2 = new String(wB1, wCSD);
            this.addLine(1, CStringFacilities.toStringDescr("S2", wS2));
            this.addLineAndPrompt(1, "OK");
        } catch (Throwable e) {
            // An unknown or unsupported charset name makes getBytes or the String constructor
            // throw; the failure is printed, followed by KO.
            this.addLine(e);
            this.addLineAndPrompt(1, "KO");
        }
    }

    // ---------------------------------------------------------------------------
    /**
     * Tokenisation d'une chaine
     * 
     * @see CArgsTokenizer
     * 
     */
    private void displayTokeniseArgs(final String aCommandLine, final StringTokenizer aST) {
        this.addLine(1, "tokargs START");
        try {
            // The sample separates arguments with CR, tab, newline and runs of spaces, and
            // includes a quoted path with a space inside. The printed list shows which separators
            // split arguments and whether the quoted path stays one argument.
            String wStr = "-verbose\r\t-file\n \"c:\\program files\\myProg\"   \t      -end";
            String wStr2 = null;
            // Any argument, whatever its text, switches to tokenizing two strings together, the
            // second holding quoted values; the argument itself is never used.
            if (aST.hasMoreTokens()) {
                wStr2 = "-traceon \"yes\" -tracefile \"c:\\temp\\myTrace.txt\" ";
            }
            CArgsTokenizer wAT = new CArgsTokenizer(pTracer);

            List<String> wArgs;
            if (wStr2 == null) {
                wArgs = wAT.tokenize(wStr);
            } else {
                final String[] wStrs = new String[2];
                wStrs[0] = wStr;
                wStrs[1] = wStr2;
                wArgs = wAT.tokenize(wStrs);
            }

            final int wMax = wArgs.size();
            this.addLineDescr("Args.size", wMax);//

            for (int wI = 0; wI < wMax; wI++) {
                this.addLineDescr("Args(" + wI + ")", wArgs.get(wI));
            }
        } catch (final Throwable e) {
            this.addLine(e);
            this.addLineAndPrompt(1, "KO");
        }
        this.addLineAndPrompt(1, "tokargs END");
    }

    @Override
    public void disposeTester() {
        // Adds nothing to the base class teardown.
        super.disposeTester();
    }

    /**
     * dump infos fontes
     */
    private String dumpFontInfo(final Font aFont) {
        StringBuilder wSB = new StringBuilder(1024);
        // getFontName is the face name and getName the logical name. The first three fill
        // 25-character columns and the point size fills 10; for entries from getAllFonts, the size
        // is 1.
        CStringFacilities.addAlignStringToLeftInSB(wSB, aFont.getFamily(), 25);//getFamily
        CStringFacilities.addAlignStringToLeftInSB(wSB, aFont.getFontName(),
            25);
        CStringFacilities.addAlignStringToLeftInSB(wSB, aFont.getName(), 25);//getName
        CStringFacilities.addAlignStringToLeftInSB(wSB, String.valueOf(aFont.getSize()),
            10);//Size
        return wSB.toString();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String[] getCorrections() {
        return CORRECTIONS;
    }

	/** {@inheritDoc} */
	@Override
	public String getVersion() {
		return VERSION;
	}
	
	/** {@inheritDoc} */
	@Override
    public String[] initArgs(final String[] args) {
        // Returns the program arguments unchanged.
        return args;
    }

	/**
     * Initialisation du tester
     * @throws CException 
     */
    @Override
    public void initTester() throws CException {
        super.initTester();
    }

    /**
     * Affiche un tableau des libellés des langues, une colonne par locale
     */
    private void languesdump(final Locale[] aLocales) {

        // Prints a bordered table. Three fixed columns (index, language id, locale) have header
        // cells 2, 3 and 5 characters wide and are closed by a doubled border; then comes one
        // 10-character column per given locale.
        final int wColSize = 10;
        final char wSep = '|';
        final char wCroix = '+';
        final int wMaxLocale = aLocales.length;
        StringBuilder wSB = new StringBuilder();
        // This border line is built the same way before and after the header row.
        wSB
            .append(String.valueOf(wCroix) + "--" + wCroix + "---" + wCroix
                + "-----" + wCroix + wCroix);
        for (int wJ = 0; wJ < wMaxLocale; wJ++) {
            wSB.append(
                CStringFacilities.buildStringFromChar('-', wColSize))
                .append(wCroix);
        }
        this.addLine(wSB.toString());

        wSB = new StringBuilder();
        wSB.append(String.valueOf(wSep) + "  " + wSep + "   " + wSep
            + "     " + wSep + wSep);

        for (int wJ = 0; wJ < wMaxLocale; wJ++) {
            wSB.append(CStringFacilities.alignStringToLeft(
                aLocales[wJ].toString(), wColSize)).append(wSep);
        }
        this.addLine(wSB.toString());

        wSB = new StringBuilder();
        wSB
            .append(String.valueOf(wCroix) + "--" + wCroix + "---" + wCroix
                + "-----" + wCroix + wCroix);
        for (int wJ = 0; wJ < wMaxLocale; wJ++) {
            wSB.append(
                CStringFacilities.buildStringFromChar('-', wColSize))
                .append(wCroix);
        }
        this.addLine(wSB.toString());

        // One row per language id: its index padded to 2 characters, the id, its locale, then its
        // label in each given locale, left-aligned to 10 characters.
        final int[] wIdxs = CResources.getLangsIdxs();
        final String[] wLangs = CResources.getLangsIds();
        final int wMaxLang = wLangs.length;

        for (int wI = 0; wI < wMaxLang; wI++) {
            wSB = new StringBuilder();
            wSB.append(wSep);
            wSB.append(
                CStringFacilities.padNumString(wIdxs[wI], 2)).append(
                    wSep);
            wSB.append(wLangs[wI]).append(wSep);
            wSB.append(CResources.getLocaleFromLangId(wLangs[wI])).append(
                wSep);
            wSB.append(wSep);

            for (int wJ = 0; wJ < wMaxLocale; wJ++) {
                wSB.append(
                    CStringFacilities.alignStringToLeft(CResources.getLangLib(
                        wLangs[wI], aLocales[wJ]), wColSize)).append(wSep);
            }
            this.addLine(wSB.toString());
        }
    }

    /**
     * lancée après chaque commande lue sur la console.
     * 
     * @param aCommand nom de la commande de la ligne de commande (tokeniser à partir de la commande jusqu'au premier
     *            espace)
     * @param aCommandLine ligne complète
     * @param aST réferences sur un StringTokenizer permettant de tokeniser les arguments sur les espaces
     * 
     * @return vrai si la commande est reconnue
     */
    @Override
    public boolean monitorCommand(final String aCommand, final String aCommandLine,
        final StringTokenizer aST) {
        // Returns false only when no command word matches. reg, bbuff, findlog and log are
        // compared ignoring case, while every other command is recognised only in its exact
        // lower-case form, so Conv is not recognised while LOG is.
        boolean wKnownCommand = true;

        if (CMDE_REG.equalsIgnoreCase(aCommand)) {
            this.displayReg(aCommandLine, aST);

        } else if (CMDE_BBUFFMEM.equalsIgnoreCase(aCommand)) {
            this.displayByteBuffer(aCommandLine, aST);

        } else if (CMDE_FINDLOG.equalsIgnoreCase(aCommand)) {
            this.displayLogFind(aCommandLine, aST);

        } else if (CMDE_LOG.equalsIgnoreCase(aCommand)) {
            this.displayLog(aCommandLine, aST);

        } else if (aCommand.equals(CMDE_STREAM)) {
        	this.displayInputStream(aCommandLine, aST);
        	
        } else if (aCommand.equals(CMDE_CHARSETS_DUMP)) {
            this.displayDumpCharSet(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_CHARSETS_TEST)) {
            this.displayTestCharSet(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_CHAR_KIND)) {
            this.displayCharsKind(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_STRIP)) {
            this.displayStripRightWhiteAndControl(aCommandLine, aST);
                                
        } else if (aCommand.equals(CMDE_TOKARGS)) {
            this.displayTokeniseArgs(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_CONV)) {
            this.displayConv(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_LOCALES)) {
            this.displayLocales(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_CHINESE)) {
            this.displayChineseFonts(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_FIND)) {
            this.displayFind(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_FONTS)) {
            this.displayFonts(aCommandLine, aST);

            // Langues
        } else if (aCommand.equals(CMDE_LANGS)) {
            this.displayLangs(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_LANGSLIBS)) {
            this.displayLangsLibs(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_LANGS_DUMP)) {
            this.displayLangsDump(aCommandLine, aST);
            
        } else if (aCommand.equals(CMDE_LANGS_XML)) {
            this.displayLangsXml(aCommandLine, aST);
        } else if (aCommand.equals(CMDE_EXCEPTION)) {
            this.displayException(aCommandLine, aST);
        } else if (aCommand.equals(CMDE_FORMATEDLOG)) {
            this.displayFormatedLog(aCommandLine, aST);
        } else if (aCommand.equals(CMDE_STRING)) {
            this.displayString(aCommandLine, aST);
        } else {
            wKnownCommand = false;
        }
        return (wKnownCommand);
    }
}
