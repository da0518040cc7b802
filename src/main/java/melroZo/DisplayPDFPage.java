/*
 * Opens a PDF and shows one page as an image in a scrolling window, with each instance of the
 * PatentError's numbers on that page boxed in translucent red. The constructor loads the document,
 * collects each instance's page into pages and calls showPage. The instance buttons step
 * currentPage through pages and call showPage again. showPage renders the page, draws the boxes
 * and gives a page with rotation 90 a quarter turn. It then scales the image to the window and
 * replays the user's turn, which RotateLeft and RotateRight track in rotateLeft and rotateRight.
 */
package melroZo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.exceptions.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import quanovo.PatentError;
import quanovo.QuanovoOptions;
import quanovo.parsers.LegendNumber;

/**
 * Registers itself as a ComponentListener at the end of the constructor so resizing the window
 * rescales the page; only componentResized acts on the events.
 */
public class DisplayPDFPage extends javax.swing.JFrame implements ComponentListener {
    
    /**
     * Each window keeps its own file, selection and error, so showing a page in one window leaves
     * the others as they are.
     */
    String pdfFile;
    /**
     * Set by showPage from args[1]; used in the title and passed on when the instance buttons
     * build new args.
     */
    String selID;
    String selDESC;
    String selLONGDESC;
    /**
     * One-based page number from args[4]; showPage subtracts one to index allPages.
     */
    int pageNumber;
    PatentError patentError;
    /**
     * Read from PEV.options when the window is built; only the PDF password is used here.
     */
    QuanovoOptions options = PEV.options;
    /**
     * Box of the instance being drawn; becomes an empty rectangle when its bounding box throws.
     */
    Rectangle hRect;
    /**
     * Full-size rendered page after highlighting and any turns; fitWidth and fitHeight read it but
     * never replace it, so repeated resizes always scale from the same source.
     */
    BufferedImage image;
    PDDocument document = null;
    /**
     * Raw list from the document catalog holding the PDPage objects in page order, hence the cast
     * in showPage.
     */
    List allPages = null;
    /**
     * True keeps the page fitted to the window width, false to its height; read on every resize,
     * turn and page change.
     */
    boolean fw = true;
    boolean fh = false;
    /**
     * False only while the constructor runs, so the first showPage gives the window a fixed size
     * instead of fitting.
     */
    boolean loaded = false;
    /**
     * rotateLeft (0, -90 or -180) and rotateRight (0, 90 or 180) together record the user's net
     * turn; the rotate methods leave at most one nonzero, and three left turns are stored as
     * rotateRight 90.
     */
    int rotateLeft;
    int rotateRight;
    /**
     * Length of pages.
     */
    int nPages = 0;
    /**
     * Page number of each instance, in the iteration order of getNumbers(); a page appears once
     * for every instance on it.
     */
    int[] pages;
    /**
     * Index into pages of the instance shown; the buttons disable Previous at index 0 and Next at
     * the last index.
     */
    int currentPage = -1;
    
    private JButton left;
    private JButton right;
    private JButton fitWidth;
    private JButton fitHeight;
    private JButton prevInstance;
    private JButton nextInstance;
    
    /** Creates new form DisplayPDFPage */
    public DisplayPDFPage(String[] args, PatentError pe) {
        
        // Initialize components
        initComponents();
        
        // Initialize rotation variables
        rotateRight = 0;
        // Both start at zero, so the first showPage replays no turn.
        rotateLeft = 0;
        
        // MENU BUTTONS
        left = new JButton(new ImageIcon(PEV.class.getResource("/images/left.gif")));
        left.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                RotateLeft();
            }
        });
        right = new JButton(new ImageIcon(PEV.class.getResource("/images/right.gif")));
        right.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                RotateRight();
            }
        });
        
        fitWidth = new JButton("Fit Width");
        fitWidth.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Fits first, then records the mode so later resizes and page changes keep fitting
                // to width.
                fitWidth();
                fw = true;
                fh = false;
            }
        });

        fitHeight = new JButton("Fit Height");
        fitHeight.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fitHeight();
                fw = false;
                fh = true;
            }
        });
        
        // Add separator
        JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
        
        // Previous and Next Instance buttons
        prevInstance = new JButton("Previous Instance");
        prevInstance.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Steps back one instance; disabling Previous at index 0 means it cannot be
                // clicked again to go below zero.
                currentPage--;
                String[] curArgs = {pdfFile, selID, "", "", Integer.toString(pages[currentPage])};
                if (currentPage == 0) {
                    prevInstance.setEnabled(false);
                }
                nextInstance.setEnabled(true);
                // Passing the same patentError makes showPage skip rebuilding pages and keep
                // currentPage.
                showPage(curArgs, patentError);
            }
        });
        nextInstance = new JButton("Next Instance");
        nextInstance.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                currentPage++;
                String[] curArgs = {pdfFile, selID, "", "", Integer.toString(pages[currentPage])};
                // With three instances nPages is 3, so reaching index 2 disables Next.
                if (currentPage + 1 == nPages) {
                    nextInstance.setEnabled(false);
                }
                prevInstance.setEnabled(true);
                showPage(curArgs, patentError);
            }
        });
        
        // Add MENU elemets to the menuBar
        menuBar.add(left);
        menuBar.add(right);
        menuBar.add(fitWidth);
        menuBar.add(fitHeight);
        menuBar.add(sep);
        menuBar.add(prevInstance);
        menuBar.add(nextInstance);

        // Load patent document file 
        try {
         
            // args[0] is the PDF path; loadDocument decrypts it when it is encrypted.
            document = loadDocument(args[0]);
            
        } catch (Exception ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
            // Without its document the window has nothing to show, so it is released and the
            // caller gets the failure.
            dispose();
            throw new RuntimeException("Could not open " + args[0], ex);
        }
        
        allPages = document.getDocumentCatalog().getAllPages();
        
        // Get instances where hotword was found
        patentError = pe;
        // Counts the numbers first so pages can be sized, then walks a fresh iterator to fill it,
        // which relies on both passes yielding the same order. patentError is already pe, so the
        // showPage call below keeps this array and index.
        Collection<LegendNumber> lnCol = pe.getNumbers();
        Iterator<LegendNumber> lnIter = lnCol.iterator();
        while (lnIter.hasNext()) {
            nPages++;
            lnIter.next();
        }
        
        // Add page numbers
        pages = new int[nPages];
        lnIter = lnCol.iterator();
        for (int i = 0; i < nPages; i++) {
            LegendNumber ln = lnIter.next();
            pages[i] = ln.getPosition().getPageNumber();
        }
        
        // Disable previous instance button
        currentPage = 0;
        prevInstance.setEnabled(false);
        // Starts at the first instance; with one instance or none both buttons stay disabled.
        if (nPages > 1) {
            nextInstance.setEnabled(true);
        } else {
            nextInstance.setEnabled(false);
        }
        
        // Display PDF page
        showPage(args, pe);

        // Set to Nimbus look and feel
        try {
            // Nimbus is set only if installed; any failure is logged and the current look stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The components exist already, so they take the new look only once updated.
        SwingUtilities.updateComponentTreeUI(this);

        // Show window
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Deferred to the event queue, while the size and location are set now.
                setVisible(true);
            }
        });

        // Put window in center of screen
        this.setLocationRelativeTo(null);
        
        // Add a component listener
        addComponentListener(this);
        // Set last, so the showPage call during construction used the fixed default size.
        loaded = true;
    }

    // This method is called from within the constructor to
    // initialize the form.
    private void initComponents() {

        // Builds a scroll pane around a label that holds the page image; the GroupLayout stretches
        // the pane both ways from a preferred 468 by 414.
        pageScrollPane = new javax.swing.JScrollPane();
        pageLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();

        // Closing releases only this window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        pageLabel.setAlignmentY(0.0F);
        pageScrollPane.setViewportView(pageLabel);

        setJMenuBar(menuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pageScrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pageScrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Set the Nimbus look and feel
        try {
            // Only sets the Nimbus look when it is installed; it opens no window.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads with PDFBox and, when the file is encrypted, decrypts it with the password from
     * options. A wrong password or a crypto failure closes the document and throws
     * RuntimeException, which the constructor logs before disposing the window.
     */
    private PDDocument loadDocument(String fName) throws Exception {
        
        PDDocument document = PDDocument.load(fName);
        
        if (document.isEncrypted()) {
            try {
                document.decrypt(options.getPDFPassword());
            } catch (InvalidPasswordException | CryptographyException e) {
                // Closed before throwing so the loaded file is released.
                document.close();
                throw new RuntimeException("Error: Document is encrypted with a password.", e);
            }
        }
        return document;
    }
    private javax.swing.JLabel pageLabel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JScrollPane pageScrollPane;

    /**
     * Expects args[0] as the path, args[1] as the id and args[4] as a one-based page number;
     * args[2] and args[3] are not read. Any exception, such as a non-numeric or out-of-range page,
     * is logged and not thrown.
     */
    public void showPage(String[] args, PatentError pe) {
        try {

            pdfFile = args[0];
            selID = args[1];
            pageNumber = Integer.parseInt(args[4]);

            // Get number and pages of instances where hotword found                
            if (patentError != pe) {

                // Init
                nPages = 0;
                currentPage = -1;
                pages = null;
                
                // A different PatentError, compared by identity, rebuilds pages and restarts at
                // its first instance; the same one keeps currentPage.
                Collection<LegendNumber> lnCol = pe.getNumbers();
                Iterator<LegendNumber> lnIter = lnCol.iterator();
                while (lnIter.hasNext()) {
                    nPages++;
                    lnIter.next();
                }
                
                // Add page number of each instance of hotword
                pages = new int[nPages];
                lnIter = lnCol.iterator();
                for (int i = 0; i < nPages; i++) {
                    LegendNumber ln = lnIter.next();
                    pages[i] = ln.getPosition().getPageNumber();
                }

                // Disable previous instance button
                currentPage = 0;
                prevInstance.setEnabled(false);
                if (nPages > 1) {
                    nextInstance.setEnabled(true);
                } else {
                    nextInstance.setEnabled(false);
                }
            }
            
            // Stored after the comparison, so the next call with this error keeps the current
            // index.
            patentError = pe;
            setTitle("Drawing " + selID);

            // pageNumber is one-based, so page 1 is index 0.
            PDPage page = (PDPage) allPages.get(pageNumber - 1);
           
            // At 72 dpi PDFBox renders one pixel per point.
            image = page.convertToImage(BufferedImage.TYPE_3BYTE_BGR, 72);
           
            // Create highlighted image
            Graphics2D g2d = image.createGraphics();
            // Red at alpha 100 of 255, so the text under a box stays readable.
            Color transparent = new Color(255, 0, 0, 100);
            g2d.setColor(transparent);
            
            // Get instances where hotword was found
            Collection<LegendNumber> lnCol = patentError.getNumbers();
          
            Iterator<LegendNumber> lnIter = lnCol.iterator();
            
            // Get position of instances and highlight hotword
            while (lnIter.hasNext()) {
                
                LegendNumber ln = lnIter.next();

                // Highlights every instance whose page matches pages[currentPage], the page of the
                // current instance, which is compared instead of pageNumber.
                if (ln.getPosition().getPageNumber() == pages[currentPage]) {
                    
                    // get hotword position
                    try {
                        hRect = ln.getPosition().getBoundingBox();
                    } catch (RuntimeException e) {
                        // A zero rectangle still gets the 3-pixel margin, giving a 6 by 6 box at
                        // the top-left corner.
                        hRect = new Rectangle(0, 0, 0, 0);
                    }
                    
                    if (hRect != null) {
                       
                        // Other rotations draw the box where the bounding box says, grown by 3
                        // pixels on every side.
                        if (page.findRotation() != 90) {
                  
                            // ADDED 3PX ABOVE AND BELOW TO VALUES FOR HEIGHT AND WIDTH
                            g2d.fill(new Rectangle2D.Float(hRect.x - 3, hRect.y - 3, hRect.width + 6, hRect.height + 6));
                            
                        } else {
                            
                            // For rotation 90 the box is moved and its sides swapped before
                            // drawing on the unturned image. Example: x 100, y 50, width 20,
                            // height 10 on an image 612 high gives x 47, y 489, width 16 and
                            // height 26.
                            int x = hRect.y - 3;
                            int y = image.getHeight() - hRect.x - hRect.width - 3;
                            int h = hRect.height + 6;
                            int w = hRect.width + 6;
                            g2d.fill(new Rectangle2D.Float(x, y, h, w));
                        }
                    }
                }
            }
            
            g2d.dispose();
           
            // Turns the page a quarter clockwise: pixel (i, j) goes to (height-1-j, i), as in
            // RotateRight, so the new image swaps width and height.
            if (page.findRotation() == 90) {
                
                 // Flip for 90 degree rotation
                 int width = image.getWidth();
                 int height = image.getHeight();
                 BufferedImage biFlip = new BufferedImage(height, width, image.getType());
            
                 for (int i = 0; i < width; i++) {
                      for (int j = 0; j < height; j++) {
                           biFlip.setRGB(height - 1 - j, width - (width - i), image.getRGB(i, j));
                      }
                 }
                 image = biFlip;
             }    
            ImageIcon img = new ImageIcon(image);
            // During construction the label keeps this full-size image; afterwards fitWidth or
            // fitHeight replaces it with a scaled copy.
            pageLabel.setIcon(img);
            
            // During construction the window gets 600 by 720, or 720 by 600 for a turned page;
            // later calls refit in the current mode instead.
            if (!loaded) {
                Dimension d;
                if (page.findRotation() == 90) {
                    d = new Dimension(720, 600);
                } else {
                    d = new Dimension(600, 720);
                }
                this.setSize(d);
            } else if (fw) {
                fitWidth();
            } else {
                fitHeight();
            }
            
            // Replays -90 as one left turn, -180 as two, 90 as one right turn and 180 as two. Each
            // rotate call changes both fields, so the saved values are restored afterwards and the
            // new page keeps the user's last turn.
            int l = rotateLeft;
            int r = rotateRight;
            
            // Set rotation
            if (rotateLeft == -90) {
                RotateLeft();
                rotateLeft = l;
                rotateRight = r;
            } else if (rotateLeft == -180) {
                RotateLeft();
                RotateLeft();
                rotateLeft = l;
                rotateRight = r;
            } else if (rotateRight == 90) {
                RotateRight();
                rotateLeft = l;
                rotateRight = r;
            } else if (rotateRight == 180) {
                RotateRight();
                RotateRight();
                rotateLeft = l;
                rotateRight = r;
            }

        } catch (Exception ex) {
            Logger.getLogger(DisplayPDFPage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Refits the page whenever the window size changes, keeping the chosen mode.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        
        // Resize PDF page image     
        if (fw) {
            fitWidth();
        } else {
            fitHeight();
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }
    
    /**
     * Turns image a quarter counterclockwise: pixel (i, j) goes to (j, width-1-i), so a 612 by 792
     * image becomes 792 by 612. It then shows and refits the result and updates the turn state.
     */
    private void RotateLeft() {

        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage biFlip = new BufferedImage(height, width, image.getType());

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                biFlip.setRGB(j, width - i - 1, image.getRGB(i, j));
            }
        }
        image = biFlip;

        pageLabel.setIcon(new ImageIcon(image));

        // Resize image
        if (fw) {
            fitWidth();
        } else {
            fitHeight();
        }

        // Set rotation
        rotateLeft = (rotateLeft - 90);
        rotateRight = (rotateRight - 90);

        // Leaves at most one field nonzero. As (rotateLeft, rotateRight), four left turns from
        // zero give (-90, 0), (-180, 0), (0, 90) and back to (0, 0).
        if (rotateRight == 0) {
            rotateLeft = 0;
        }
        if (rotateRight < 0) {
            rotateRight = 0;
        }
        if (rotateLeft < -180) {
            rotateLeft = 0;
            rotateRight = 90;
        }
    }
    
    /**
     * Turns image a quarter clockwise, moving pixel (i, j) to (height-1-j, i), then shows and
     * refits it and updates the turn state.
     */
    private void RotateRight() {

        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage biFlip = new BufferedImage(height, width, image.getType());

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                biFlip.setRGB(height - 1 - j, width - (width - i), image.getRGB(i, j));
            }
        }
        image = biFlip;

        pageLabel.setIcon(new ImageIcon(image));

        // Resize image
        if (fw) {
            fitWidth();
        } else {
            fitHeight();
        }

        // Set rotation
        rotateLeft = (rotateLeft + 90);
        rotateRight = (rotateRight + 90);

        // As (rotateLeft, rotateRight), four right turns from zero give (0, 90), (0, 180), (-90,
        // 0) and back to (0, 0).
        if (rotateLeft == 0) {
            rotateRight = 0;
        }
        if (rotateLeft > 0) {
            rotateLeft = 0;
        }
        if (rotateRight > 180) {
            rotateLeft = -90;
            rotateRight = 0;
        }
    }
    
    /**
     * Scales image to the window width less 35 pixels, keeping its aspect ratio with integer
     * division: a 600-wide window and a 612 by 792 image give 565 by 731. It draws a bilinear copy
     * for the label and leaves image unchanged.
     */
    private void fitWidth() {
        int w = this.getWidth() - 35;
        int nh = (w * image.getHeight()) / image.getWidth();
        BufferedImage newBI = new BufferedImage(w, nh, image.getType());
        Graphics2D g = newBI.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, nh, 0, 0, image.getWidth(), image.getHeight(), null);
        g.dispose();
        pageLabel.setIcon(new ImageIcon(newBI));
    }

    /**
     * Uses the window height less 70 pixels instead: a 720-high window and a 612 by 792 image give
     * 502 by 650.
     */
    private void fitHeight() {
        int h = this.getHeight() - 70;
        int nw = (image.getWidth() * h) / image.getHeight();
        BufferedImage newBI = new BufferedImage(nw, h, image.getType());
        Graphics2D g = newBI.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, nw, h, 0, 0, image.getWidth(), image.getHeight(), null);
        g.dispose();
        pageLabel.setIcon(new ImageIcon(newBI));
    }    
    
}
