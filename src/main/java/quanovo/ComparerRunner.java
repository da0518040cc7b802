/*
 * Runs a document check on the thread that executes it and serializes the resulting error list to
 * errors.out in the working directory. It then shows the errors, closes the wait dialog and, if
 * nothing failed, starts PEV on the two document file names and errors.out. The file names come
 * from the static Quanovo.mainFrame, which must be set before run.
 */
package quanovo;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import melroZo.PEV;

import quanovo.gui.ComparatorPanel;
import quanovo.gui.WaitDialog;

public class ComparerRunner implements Runnable {
    WaitDialog waitDialog;
    ComparatorPanel comparatorPanel;
    QuanovoOptions options;
    public List<PatentError> checkResult;
    /**
     * Holds whatever the check, the write or the display threw. It stays null on success and
     * decides whether the viewer is launched.
     */
    public Throwable exception = null;

    public ComparerRunner(WaitDialog waitDialog, ComparatorPanel comparatorPanel, QuanovoOptions options) {
        this.waitDialog = waitDialog;
        this.comparatorPanel = comparatorPanel;
        this.options = options;
    }

    @Override
    public void run() {
        try {
            checkResult =
                    Quanovo.analyzeDocuments(Quanovo.mainFrame.getPatentBodyFileName(),
                        Quanovo.mainFrame.getPatentFiguresFileName(),
                        Quanovo.mainFrame.getFalseErrorsFileName(), options);
            FileOutputStream fs = new FileOutputStream("errors.out");
            ObjectOutputStream os = new ObjectOutputStream(fs);
            os.writeObject(checkResult);
            os.close();
            Quanovo.showErrors(checkResult, null);
        } catch (Throwable e) {
            e.printStackTrace();
            exception = e;
        } finally {
            System.out.println("finished comparing");
            
            waitDialog.setVisible(false);
            waitDialog.dispose();
            // The viewer reads errors.out, which only a check that ran through has written anew.
            if (exception == null) {
                String [] parameters = new String[]{Quanovo.mainFrame.getPatentBodyFileName(), Quanovo.mainFrame.getPatentFiguresFileName(), "errors.out"};
                // The options travel through a static field, so it must be set before main is
                // called.
                PEV.options = options;
                PEV.main(parameters);
            }
            
        }
    }

}
