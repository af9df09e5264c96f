package com.ixvodex.util.tester;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.util.StringTokenizer;

/**
 * Console tester that adds a sample command and an auto mode which repeats a fixed command
 * sequence for a given number of passes.
 */
public class CTesterModel extends CConsoleTester {

    private static final String CMDE_AUTO = "auto";

    private static final String CMDE_AUTOAFTER = "afterauto";

    private static final String CMDE_AUTOBEFORE = "beforeauto";

    private static final String CMDE_AUTOEXEC = "autoexec";

    private static final String CMDE_SAMPLE = "sample";

    private static final String[] CORRECTIONS = { "2005-02-15: Création de la classe CTesterModel", };

    static final String TESTER_TITLE = "MODEL";

    private static final String VERSION = "2005-02-15";

    /**
     * Any throwable from the tester run is printed and ends the process with exit code 1.
     */
    public static void main(String[] args) {
        try {
            CConsoleTester.main(new CTesterModel(args));
        } catch (Throwable e) {
            System.out.println("main(): EXCEPTION\n");
            System.out.println(CException.eInString(e));
            System.exit(1);
        }
    }

    /*
     * numéro du passage en mode auto. 0 : mode normal, pas en auto.
     */
    private int pExecAuto = 0;

    /**
     * The fields below stay null if initTester fails, because that method catches its own errors.
     */
    private CTraceCliChanel pTraceChanel = null;

    private CTraceCli pTraceCli = null;

    private ITracer pTracer = CTracerNull.getInstance();

    public CTesterModel(String[] aArgs) throws CTesterException {
        super(aArgs);
    }

    /*
     * en mode auto, la ligne n'est affichée que lors du premier passage.
     */
    @Override
    public void addLine(int aGravite, String aString) {
        // Lines are kept while pExecAuto is 0 or 1 and dropped from pass 2 on, so repeated auto
        // passes do not flood the console.
        if (this.isFirstRunAuto())
            super.addLine(aGravite, aString);
    }

    /*
     * en mode auto, le texte n'est affiché que lors du premier passage.
     */
    @Override
    public void addText(int aGravite, String aString) {
        if (this.isFirstRunAuto())
            super.addText(aGravite, aString);
    }

    /**
     * The auto entry is appended after the base class help.
     */
    @Override
    protected void buildHelp(StringBuilder aHelp) {
        super.buildHelp(aHelp);
        aHelp.append(CMDE_SAMPLE).append("\t exemple de commande.\n");
        aHelp.append(CMDE_AUTO).append('\n');
        aHelp.append("\t 2 paramètres: \n");
        aHelp.append("\t - nombre de cycles. (1 par défaut) \n");
        aHelp.append("\t - nombre de formateur en parallèle. (1 par défaut) \n");
    }

    /*
     * se méfier des addLine. cela ne fonctionne que lors du premier passage.
     */
    void displayAuto(StringTokenizer aST) {
        // passage en mode auto, premier passage.
        pExecAuto = 1;
        // With no argument, one pass is run.
        String wParam1 = "1";
        if (aST.hasMoreTokens()) {
            wParam1 = aST.nextToken();
        }

        try {
            // One is added because passes are numbered from 1. For example "3" gives wNbRun 4, and
            // the loop runs passes 1, 2 and 3. "0" or a negative count runs no pass. A non-numeric
            // count throws here and ends in the catch block.
            int wNbRun = Integer.parseInt(wParam1) + 1;
            while (pExecAuto < wNbRun) {
                StringBuilder wSB = new StringBuilder();
                CStringFacilities.addInStringDescr(wSB, "run", pExecAuto);
                CStringFacilities.addInStringDescr(wSB, "freeMemory", Runtime.getRuntime().freeMemory());
                // This calls super directly to bypass the first-pass filter, so every pass reports
                // its START line and free memory.
                super.addLine(1, new StringBuilder("auto START").append(wSB.toString()).toString());

                // Order per pass: beforeauto, the exec body, then afterauto. The counter is
                // incremented only after all three have run.
                execLine(CMDE_AUTOBEFORE);
                displayAutoExec();
                execLine(CMDE_AUTOAFTER);
                pExecAuto++;
            }
            // Auto mode is cleared before the final report so that the report is not filtered.
            pExecAuto = 0;
            // argument addLine en jeu
            addLineAndPrompt(1, new StringBuilder("auto OK nbrun=[").append(wNbRun - 1).append("]").toString());
        } catch (Throwable e) {
            // Auto mode is also cleared on failure, so the console does not stay in auto mode with
            // its lines suppressed.
            pExecAuto = 0;
            pTracer.trace(this, "displayAuto", e);
            addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
            addLineAndPrompt(1, CMDE_AUTO + " NOTOK\n");
        }
    }

    /*
     * se méfier des addLine. cela ne fonctionne que lors du premier passage.
     */
    void displayAutoAfter(StringTokenizer aST) {

        // Outside auto mode, the START line and the prompt are shown. Inside auto mode, only a
        // plain line is written and no prompt is shown.
        if (!this.isExecAuto()) {
            addLine(1, CMDE_AUTOAFTER + " START");
        }
        if (pTracer.traceLevelFilter(1)) {
            // The trace buffer is borrowed and must be pushed back after use.
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("displayAutoAfter");
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        try {
            // argument addLine en jeu
            if (!this.isExecAuto()) {
                addLineAndPrompt(1, CMDE_AUTOAFTER + " OK");
            } else {
                addLine(1, CMDE_AUTOAFTER + " (automode) OK");
            }
        } catch (Throwable e) {
            pTracer.trace(this, "displayAutoAfter", e);
            addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
            // argument addLine en jeu
            if (!this.isExecAuto()) {
                addLineAndPrompt(1, CMDE_AUTOAFTER + "KO\n");
            }
        }
    }

    /*
     * se méfier des addLine. cela ne fonctionne que lors du premier passage.
     */
    void displayAutoBefore(StringTokenizer aST) {

        if (!this.isExecAuto()) {
            addLine(1, CMDE_AUTOBEFORE + " START");
        }
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("displayAutoBefore");
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        try {
            // argument addLine en jeu
            if (!this.isExecAuto()) {
                addLineAndPrompt(1, CMDE_AUTOBEFORE + " OK");
            } else {
                addLine(1, CMDE_AUTOBEFORE + " (automode) OK");
            }
        } catch (Throwable e) {
            pTracer.trace(this, "displayAutoBefore", e);
            addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
            // argument addLine en jeu
            if (!this.isExecAuto()) {
                addLineAndPrompt(1, CMDE_AUTOBEFORE + " KO\n");
            }
        }
    }

    /*
     * se méfier des addLine. cela ne fonctionne que lors du premier passage.
     */
    void displayAutoExec() {

        // Each auto pass runs the sample command with a fixed parameter.
        execLine(CMDE_SAMPLE + " param1");
        addLine(1, CMDE_AUTOEXEC + " (automode) OK");
    }

    /*
     * se méfier des addLine. cela ne fonctionne que lors du premier passage.
     */
    void displaySample(StringTokenizer aST) {

        if (!this.isExecAuto()) {
            addLine(1, CMDE_SAMPLE + " START");
        }
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("displaySample");
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        try {
            // argument addLine en jeu
            if (!this.isExecAuto()) {
                addLineAndPrompt(1, CMDE_SAMPLE + " OK");
            } else {
                addLine(1, CMDE_SAMPLE + " (automode) OK");
            }
        } catch (Throwable e) {
            pTracer.trace(this, "displaySample", e);
            addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
            // argument addLine en jeu
            if (!this.isExecAuto()) {
                addLineAndPrompt(1, CMDE_SAMPLE + " NOTOK\n");
            }
        }
    }

    @Override
    public void disposeTester() {
        addLine(1, "CTester.dispose : begin");
        // The channel is only destroyed if initTester managed to create it.
        if (pTraceChanel != null) {
            addLine(1, new StringBuilder("CTester.dispose : close canal=[").append(pTraceChanel.toString()).append("]")
                    .toString());
            pTraceCli.destroyChanel(pTraceChanel);
        }
    }

    @Override
    public String[] getCorrections() {
        return CORRECTIONS;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    /*
     * traitement des arguments : ici aucun, ils sont renvoyés tels quels.
     */
    @Override
    public String[] initArgs(String[] args) {

        return args;
    }

    /*
     * Pas d'exception possibles lors de l'initialisation ...
     */
    @Override
    public void initTester() {
        // Failures are caught and written as console lines, so the tester still starts without a
        // trace client.
        addLine(1, "CTester.init : begin");

        try {
            // ici il faut créer le traceur.
            // et spécifier son nom.
            pTraceCli = new CTraceCli(TESTER_TITLE, true, "localhost", 1515);
            addLine(1, new StringBuilder("CTester.init : new tracecli=[").append(pTraceCli.toStringDescr()).append("]")
                    .toString());

            // generation d'un canal. utilisation du nom du canal :
            pTraceChanel = pTraceCli.newChanel(true, TESTER_TITLE, 9);
            // The channel itself is used as the tracer for all commands.
            pTracer = pTraceChanel;
            addLine(1, new StringBuilder("CTester.init : new canal=[").append(pTraceChanel.toString()).append("]")
                    .toString());

            pTracer.trace(this, 1, ".init\tOK");
        } catch (Throwable e) {
            addLine(1, new StringBuilder("CTester.init :\n").append(CException.eInString(e)).toString());
        }
    }

    /*
     * true si le test est en mode auto.
     */
    boolean isExecAuto() {
        // True for every auto pass, from pass 1 onward.
        if (pExecAuto > 0)
            return true;
        else
            return false;
    }

    /*
     * true si le test n'est pas en mode auto ou s'il est au premier passage.
     */
    boolean isFirstRunAuto() {
        // True both in normal mode (0) and on the first auto pass (1).
        if (pExecAuto < 2)
            return true;
        else
            return false;
    }

    /*
     * retourne false si la commande n'est pas connue.
     */
    @Override
    public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
        // Returning false leaves the command to the base class. "autoexec" is not dispatched here.
        boolean wKnownCommand = true;
        if (aCommand.equals(CMDE_SAMPLE))
            displaySample(aST);
        else if (aCommand.equals(CMDE_AUTO))
            displayAuto(aST);
        else if (aCommand.equals(CMDE_AUTOAFTER))
            displayAutoAfter(aST);
        else if (aCommand.equals(CMDE_AUTOBEFORE))
            displayAutoBefore(aST);
        else
            wKnownCommand = false;
        return wKnownCommand;
    }
}
