/*
 * Drives an interactive test console. main sets up tracing, prints the version, then feeds each
 * stdin line to dispatch until quit clears pRun or input ends. dispatch splits off the first word
 * and offers it first to the subclass's monitorCommand, then to monitorBaseCommand, so a subclass
 * can take over a base command name. Output goes to System.out, most of it through
 * addLine(String), and each handled line ends with the prompt. initTester must run before the
 * trace channel getters and setters, which use the channel it opens.
 */
package com.ixvodex.util.tester;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Base of the console testers: reads command lines on stdin, hands each one to the subclass's
 * monitorCommand, then to the base commands (help, quit, vers, args, infos).
 */
public abstract class CConsoleTester {

    private static final String CMDE_ARGS = "args";

    private static final String CMDE_HELP = "help";

    private static final String CMDE_INFOS = "infos";

    private static final String CMDE_QUIT = "quit";

    private static final String CMDE_VERS = "vers";

    private static final String PROMPT = "=>";

    /**
     * Keys that the infos command prints, in this order.
     */
    private static final String[] SYSTEM_PROPERTIES = { "java.version", "java.vendor", "java.home",
            "java.class.path", "os.name", "os.arch", "os.version", "file.encoding", "user.dir", "user.home",
            "user.name" };

    /**
     * Reads stdin until "quit" or the end of input, then disposes the tester and ends the process,
     * since clients and trace threads may still run.
     */
    public static void main(CConsoleTester aTester) throws Exception {
        aTester.initTester();
        aTester.displayVers();
        BufferedReader wReader = new BufferedReader(new InputStreamReader(System.in));
        String wLine;
        // pRun is tested before each read, so nothing is read after quit. A null line means stdin
        // was closed.
        while (aTester.pRun && (wLine = wReader.readLine()) != null)
            aTester.dispatch(wLine);
        aTester.disposeTester();
        System.exit(0);
    }

    /**
     * Built once from the arguments, after initArgs has had its chance to rework them; initTester
     * and the args command read it.
     */
    private final CConfigTester pConfig;

    /**
     * Cleared only by the quit command; main's loop checks it before each read.
     */
    private boolean pRun = true;

    private CTraceCliChanel pTraceChanel = null;

    private CTraceCli pTraceCli = null;

    /**
     * Holds the null tracer until initTester replaces it with the trace channel, so code can trace
     * before tracing is set up.
     */
    protected ITracer pTracer = CTracerNull.getInstance();

    public CConsoleTester(String[] aArgs) throws CTesterException {
        // initArgs is overridable and is called from this constructor, so a subclass override runs
        // before the subclass's own fields are initialized.
        pConfig = new CConfigTester(initArgs(aArgs));
    }

    public void addHelpLine(StringBuilder aHelp, String aCommand) {
        aHelp.append(aCommand).append('\n');
    }

    public void addHelpLine(StringBuilder aHelp, String aCommand, String aParams) {
        aHelp.append(aCommand).append(' ').append(aParams).append('\n');
    }

    /**
     * A sub-line is indented by a tab and a space under the command line above it.
     */
    public void addHelpSubLine(StringBuilder aHelp, String aText) {
        aHelp.append("\t ").append(aText).append('\n');
    }

    public void addHelpTitle(StringBuilder aHelp, String aTitle) {
        aHelp.append("- ").append(aTitle).append(":\n");
    }

    public void addLine() {
        addLine("");
    }

    /**
     * Every line reaches the console through this method.
     */
    public void addLine(String aLine) {
        System.out.println(aLine);
    }

    /**
     * aGravite is not used here; the line goes to addLine(String), so overriding that method
     * redirects these lines too.
     */
    public void addLine(int aGravite, String aLine) {
        addLine(aLine);
    }

    /**
     * Prints the throwable in the form CException.eInString gives it.
     */
    public void addLine(Throwable aThrowable) {
        addLine(1, CException.eInString(aThrowable));
    }

    /**
     * An empty string prints only the prompt.
     */
    public void addLineAndPrompt(int aGravite, String aLine) {
        // println ends the text with a newline, then the prompt is printed without one so the user
        // types right after it.
        if (aLine.length() > 0)
            addLine(aGravite, aLine);
        System.out.print(PROMPT);
    }

    public void addLineAndPrompt(String aLine) {
        addLineAndPrompt(1, aLine);
    }

    public void addLineDescr(String aId, Object aValue) {
        addLine(1, CStringFacilities.toStringDescr(aId, aValue));
    }

    /**
     * Uses String.format, so a format that doesn't match its arguments raises an
     * IllegalFormatException to the caller.
     */
    public void addLineFormated(String aFormat, Object... aArgs) {
        addLine(1, String.format(aFormat, aArgs));
    }

    public void addLineSep() {
        addLine(1, "--------------------------------------------------------------------------------");
    }

    /**
     * Writes the text as it is, with no line end.
     */
    public void addText(int aGravite, String aText) {
        // aGravite is ignored, and the text goes straight to System.out rather than through
        // addLine(String).
        System.out.print(aText);
    }

    /**
     * Subclasses append their own commands after calling this; each entry ends with a line end.
     */
    protected void buildHelp(StringBuilder aHelp) {
        addHelpTitle(aHelp, "Valid commands");
        addHelpLine(aHelp, CMDE_HELP);
        addHelpLine(aHelp, CMDE_ARGS);
        addHelpLine(aHelp, CMDE_INFOS);
        addHelpLine(aHelp, CMDE_VERS);
        addHelpLine(aHelp, CMDE_QUIT);
    }

    /**
     * Runs one command line of a script or of an automatic run; returns false for an unknown command.
     */
    public boolean execLine(String aLine) {
        // Takes the same path as a console line, including the prompt and the catching of
        // exceptions.
        return dispatch(aLine);
    }

    /**
     * Runs one command line; returns false for an unknown command. An exception thrown by a
     * command is printed.
     */
    private boolean dispatch(String aLine) {
        StringTokenizer wST = new StringTokenizer(aLine);
        // A blank or empty line only prints the prompt again and counts as not handled.
        if (!wST.hasMoreTokens()) {
            addLineAndPrompt(1, "");
            return false;
        }
        String wCommand = wST.nextToken();
        try {
            // Short-circuit: the base commands are tried only when the subclass returns false.
            if (monitorCommand(wCommand, aLine, wST) || monitorBaseCommand(wCommand))
                return true;
            addLineAndPrompt(1, new StringBuilder("unknown command [").append(wCommand).append("]").toString());
        } catch (Throwable e) {
            addLine(e);
            addLineAndPrompt(1, wCommand + " NOTOK");
        }
        return false;
    }

    /**
     * Corrections are optional, and null prints only the version line. For example, version "1.2"
     * with one correction "x" prints "- Version [1.2]", then "  - [x]", then "vers OK".
     */
    private void displayVers() {
        addLine(1, new StringBuilder("- Version [").append(getVersion()).append("]").toString());
        String[] wCorrections = getCorrections();
        if (wCorrections != null) {
            for (String wCorrection : wCorrections)
                addLine(1, new StringBuilder("  - [").append(wCorrection).append("]").toString());
        }
        addLineAndPrompt(1, "vers OK");
    }

    public void disposeTester() {
        // Does nothing if initTester never ran, since the trace client is then null.
        if (pTraceCli != null)
            pTraceCli.destroyChanel(pTraceChanel);
    }

    public Class<?> getClassOfObj(Object aObj) {
        return aObj.getClass();
    }

    public abstract String[] getCorrections();

    public CTraceCliChanel getTraceChanel() {
        return pTraceChanel;
    }

    /**
     * Needs initTester first, because the channel is null until then.
     */
    public int getTraceChanelLevel() {
        return pTraceChanel.getLevel();
    }

    /**
     * Default client id when tester.trace.client.id is absent: the simple name of the runtime
     * class, so each subclass gets its own id.
     */
    protected String getTraceClientName() {
        return getClass().getSimpleName();
    }

    public ITracer getTracer() {
        return pTracer;
    }

    public String getUserDir() {
        return System.getProperty("user.dir");
    }

    public abstract String getVersion();

    /**
     * Lets a subclass rework the arguments before they are parsed; they are kept as they are.
     */
    public String[] initArgs(String[] aArgs) {
        return aArgs;
    }

    /**
     * Opens the trace client and its channel, which becomes pTracer. The arguments
     * tester.trace.on, tester.trace.server.host, tester.trace.server.port, tester.trace.client.id,
     * tester.canal.name and tester.canal.level override the defaults (on, localhost, 1515,
     * getTraceClientName(), the client id, 9).
     */
    public void initTester() throws CException {
        // The client id also serves as the default channel name.
        String wId = pConfig.getProperty("tester.trace.client.id", getTraceClientName());
        // Tracing is on for "on" in any letter case and off for any other value. A port or level
        // that isn't an integer throws NumberFormatException.
        pTraceCli = new CTraceCli(wId, "on".equalsIgnoreCase(pConfig.getProperty("tester.trace.on", "on")),
                pConfig.getProperty("tester.trace.server.host", "localhost"),
                Integer.parseInt(pConfig.getProperty("tester.trace.server.port", "1515")));
        pTraceChanel = pTraceCli.newChanel(true, pConfig.getProperty("tester.canal.name", wId),
                Integer.parseInt(pConfig.getProperty("tester.canal.level", "9")));
        // From here on, pTracer and getTracer give the channel instead of the null tracer.
        pTracer = pTraceChanel;
    }

    /**
     * Returns false if the command is not one of the base commands.
     */
    private boolean monitorBaseCommand(String aCommand) {
        if (aCommand.equals(CMDE_HELP)) {
            StringBuilder wSB = new StringBuilder();
            buildHelp(wSB);
            addLineAndPrompt(1, wSB.toString());
        } else if (aCommand.equals(CMDE_ARGS)) {
            addLineAndPrompt(1, "- Arguments:\n" + pConfig.toStringDescr());
        } else if (aCommand.equals(CMDE_INFOS)) {
            StringBuilder wSB = new StringBuilder("- System properties:");
            for (String wKey : SYSTEM_PROPERTIES)
                CStringFacilities.addInStringDescr(wSB.append("\n "), wKey, System.getProperty(wKey));
            addLineAndPrompt(1, wSB.toString());
        } else if (aCommand.equals(CMDE_VERS)) {
            displayVers();
        } else if (aCommand.equals(CMDE_QUIT)) {
            // quit prints no prompt; main stops before the next read.
            pRun = false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Handles a command of the subclass; returns false if the command is not its own.
     */
    public abstract boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST);

    /**
     * Needs initTester first, because the channel is null until then.
     */
    public void setTraceChanelLevel(int aLevel) {
        pTraceChanel.setLevel(aLevel);
    }
}
