/*
 * Holds a PDF path, a second document path and the PatentError tied to them, read back through
 * package-private getters and printed by toString.
 */
package melroZo;

import java.io.Serializable;

import quanovo.PatentError;

public class IgnoredError implements Serializable {
    
    private String pdfFile;
    private String docFile;
    private PatentError pe;

    IgnoredError(String pdf, String doc, PatentError p)
       {
           pdfFile = pdf;
           docFile = doc;
           pe = p;
       }

    String getPDF() {
        return pdfFile;
    }
    
    String getDOC() {
        return docFile;
    }
    
     PatentError getPatentError() {
        return pe;
    }
    
    @Override
     public String toString() {
        String s = "PDF File: " + pdfFile + "\n";
        s = s + "Word File: " + docFile + "\n";
        // Each of the three lines ends in a newline; the third joins the error's representative id
        // and short description with a dash.
        s = s + pe.getRepresentativeId() + " - " + pe.getShortDescription() + "\n";
        return s;
   }

}
