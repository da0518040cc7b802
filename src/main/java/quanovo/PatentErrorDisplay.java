/*
 * Reads the error list that ComparerRunner serialized to errors.out in the working directory and
 * prints it to standard output. Each error's toString gives its position-dependent long
 * description. A missing file, a read failure or an unknown class is only logged.
 */
package quanovo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatentErrorDisplay {
    public static void main(String args[]) {
        String file = "errors.out";
        List<PatentError> lErrors = null;
        FileInputStream fi = null;
        ObjectInputStream oi = null;
        try {
            fi = new FileInputStream(file);
            oi = new ObjectInputStream(fi);
            // This cast is unchecked, so the stream must hold a List of PatentError, as
            // ComparerRunner writes it.
            lErrors = (List<PatentError>) oi.readObject();
            System.out.println(lErrors.toString());            
            
        } catch (FileNotFoundException ex) {                        
            Logger.getLogger(PatentErrorDisplay.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {            
            Logger.getLogger(PatentErrorDisplay.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {            
            Logger.getLogger(PatentErrorDisplay.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                // Closing the ObjectInputStream also closes the FileInputStream under it. fi is
                // closed directly only when the object stream was never created.
                if (oi != null) oi.close(); else if (fi != null) fi.close();
            } catch (IOException ex) {
                Logger.getLogger(PatentErrorDisplay.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
