/*
 * Collects the program's shared utilities and runs one comparison of a patent text against its
 * drawings PDF. The patent text is parsed either from a web page, when a bare number is given, or
 * from a local Word file, and the PDF is parsed when a path is given. Figure and identifier sets
 * are then diffed in both directions, and errors whose hash appears in a false-errors file are
 * dropped. startComparing runs that work on a background thread behind a wait dialog. The results
 * can also be written to CSV grouped by figure. The static fields mainFrame, ParseResult and the
 * build-properties cache are shared across calls.
 */
package quanovo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import quanovo.gui.ComparatorPanel;
import quanovo.gui.MainFrame;
import quanovo.gui.WaitDialog;
import quanovo.parsers.DocumentParseResult;
import quanovo.parsers.FigureListHtmlParser;
import quanovo.parsers.FigureListPdfParser;
import quanovo.parsers.FigureListWordParser;
import quanovo.parsers.PositionIdentifier;

public class Quanovo
{
	/**
	 * Set by analyzeDocuments only when a PDF is given, so after a run without a PDF it still
	 * holds the previous run's summary.
	 */
	public static String ParseResult;
	/**
	 * Assigned by main and used as the parent of the wait dialog and error message in
	 * startComparing.
	 */
	public static MainFrame mainFrame; // TODO: this is ugly code; rewrite later
	public static boolean embedParagraphNumberIntoParagraphText = false;
	/**
	 * Lazily filled cache for getBuildProperties; it stays null while loading keeps returning
	 * null.
	 */
	private static Map<String, String> buildProperties = null;
	
	static {
		// Force the US locale, so that numbers are formatted with a dot as decimal separator
		Locale.setDefault(Locale.US);
	}
	
	
	public static Map<String, String> getBuildProperties()
	{
		// Loads on first call only; if the internal loader returned null, every later call tries
		// again.
		if (buildProperties == null) buildProperties=getBuildProperties_internal();
		return buildProperties;
	};
	
	private static Map<String, String> getBuildProperties_internal()
	{
		Map<String, String> res = new HashMap<String, String>();
		InputStream in = null;
	    Properties props = new Properties();
	    try
	    {
	    	in = Quanovo.class.getResourceAsStream("/appinfo.properties");
	        props.load(in);
			res.put("build", props.getProperty("program.BUILDNUM"));
			res.put("date", props.getProperty("program.BUILDDATE"));
	    	in.close();
		}
	    catch (IOException ex)
	    {
			// With the static flag set, a read failure gives null instead of a map with "<error>"
			// placeholders, which leaves the cache empty.
			if (QuanovoOptions.disableReadingProperties) return null; // oops, we're in trouble
	        res.put("build", "<error>");
			res.put("date", "<error>");
		}
	    
	    System.out.println("Build " + res.get("build") + ", built on: " + res.get("date"));
	    return res;
	}
	
    

    /**
     * The runner's exception and checkResult fields are read once setVisible(true) returns, so the
     * outcome depends on that call not returning before the background thread has filled them.
     * Returns false after showing the error, or true after handing the results to the panel.
     */
    public static boolean startComparing(ComparatorPanel panel, QuanovoOptions options)
    {
        WaitDialog waitDialog = new WaitDialog(mainFrame, true);
        ComparerRunner comparerRunner = new ComparerRunner(waitDialog, panel, options);

        Thread thr = new Thread(comparerRunner);
        thr.start();
        waitDialog.setVisible(true);
        
    	if (comparerRunner.exception!=null)
    	{
    		JOptionPane.showMessageDialog(mainFrame, "A serious error has occured while processing the files: " + comparerRunner.exception.toString() + "\n" +  "Cannot continue, sorry");
    		return false;
    	}
    	
    	panel.importResults(comparerRunner.checkResult);
    	
    	return true;
    }
	
	
    public static void main(String[] args) throws Exception
    {
        // changing the look&feel
        try {
        	UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
        } catch (Exception exc) {
			// If this fallback also throws, the exception leaves main, which declares throws
			// Exception.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
        
        mainFrame = new MainFrame();
        mainFrame.setVisible(true);
    } // end func main

    
    
    /**
     * Doubles each double quote so the field can sit inside quotes, e.g. a"b becomes a""b.
     */
    private static String csvEscape(String s)
    {
    	return s.replaceAll("\"", "\"\"");
    }
    
    /**
     * Writes one CSV record with every field quoted and comma-separated, ending in "\n"; fields
     * ("a\"b", "c") give "a""b","c".
     */
    private static void writeCSV(BufferedWriter writer, String... fields) throws IOException
    {
    	StringBuilder line = new StringBuilder();
    	for(int i=0; i<fields.length; i++)
    	{
    		line.append("\"" + csvEscape(fields[i]) + "\"");
    		if (i!=fields.length-1) line.append(",");
    	}
    	writer.write(line + "\n");
    }
    
    /**
     * Pads on the left with zeros until minLen is reached, e.g. ("7", 3) gives "007"; longer
     * strings come back unchanged.
     */
    public static String ensureMinLength(String src, int  minLen)
    {
        while (src.length()<minLen) src = "0" + src;
        return src;
    }
    
    public static String ensureMinLength(Object obj, int  minLen, char filler)
    {
        String src = obj.toString();
        while (src.length()<minLen) src = filler + src;
        return src;
    }
    
    /**
     * Writes the errors as CSV grouped by figure; any exception, including a write failure, is
     * printed and swallowed, so the file may be missing or partial.
     */
    public static void showErrors(List<PatentError> errors, File csvOutputFile)
    {
    	try
    	{
	        if (csvOutputFile==null)
	        {
	            long timestamp = System.currentTimeMillis();
	            // Without a target, the name carries the current millisecond time and is resolved
	            // against the working directory.
	            csvOutputFile=new File("quanovo_out_" + timestamp + ".csv");
	        }
	        
    	    // Besides grouping, this call numbers the errors 1..n in list order, and that number
    	    // fills the "err id" column.
    	    Map<String, List<PatentError>> sortedErrs = Quanovo.sortErrorsByFigure(errors);
            try (BufferedWriter csvWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvOutputFile)))) {
                writeCSV(csvWriter, "err id", "err type", "trigger figure", "short description", "hash", "long description");

                for(String figNr: sortedErrs.keySet())
    	            for(PatentError err: sortedErrs.get(figNr))
    	            	writeCSV(csvWriter,
    	            			err.getTag().toString(),
    	            			err.getType().toString(),
    	            			err.getRepresentativeId(),
    	            			err.getShortDescription(),
    	            			err.getPatentErrorHash(),
    	            			err.getLongDescription(false)
    	            	        );
            }
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    	}
    }
    
    /**
     * Works on a copy, so none of the argument sets is modified; a null extraSubtrahend is
     * skipped.
     */
    public static Set<String> difference(Set<String> minuend, Set<String> subtrahend, Set<String> extraSubtrahend)
    {
		Set<String> c = new HashSet<>(minuend);
		c.removeAll(subtrahend);
		if (extraSubtrahend!=null) c.removeAll(extraSubtrahend);
		return c;
    }
    
    /**
     * Reports items of doc1 that doc2 lacks; each error is attached to doc1's entry, so calling it
     * twice with the documents swapped covers both directions.
     */
    private static void calcDifferences(List<PatentError> errors, QuanovoOptions options, int sourceA, int sourceB, DocumentParseResult doc1, DocumentParseResult doc2)
    {
    	 // Report identifiers and figures present in doc1 but missing from doc2
        
        Set<String> diffDrawings = difference(doc1.getDrawings().keySet(), doc2.getDrawings().keySet(), null);
        for (String drawingNr: diffDrawings)
        	errors.add(new InterDocumentError(
        			doc1.getDrawings().get(drawingNr),
        			"Identifier <" + drawingNr + "> in " + doc1.getSrcName() + ", but not in " + doc2.getSrcName(),
        			ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING
        			));
       
        // With the option on, a doc1 figure whose name is among doc2's generics is not reported as
        // missing.
        Set<String> diffFigures = difference(doc1.getFigures().keySet(), doc2.getFigures().keySet(), options.getSatisfyGenericsByParticulars() ? doc2.getGenerics() : null);
        for (String figureNr: diffFigures)
        	errors.add(new InterDocumentError(
        			doc1.getFigures().get(figureNr),
        			"Figure <" + figureNr + "> in " + doc1.getSrcName() + ", but not in " + doc2.getSrcName(),
        			ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING
        			)
        			);
    }
    
    /**
     * Collects error hashes to suppress: text after '#' is a comment, lines are trimmed, and only
     * lines passing isPatentErrorHash are kept. A null name gives an empty set, and on any
     * exception, such as a missing file, the hashes read so far are returned.
     */
    private static Set<String> parseIgnorableErrors(String fileName)
    {
    	Set<String> res = new HashSet<>();
    	if (fileName == null) return res;
    	try (Scanner scanner = new Scanner(new File(fileName)))
    	{
    		
    		while (scanner.hasNextLine())
    		{
    			String line = scanner.nextLine();
    			if (line.indexOf('#')>=0) line = line.substring(0, line.indexOf('#'));
    			line = line.trim();
    			if (PatentError.isPatentErrorHash(line)) res.add(line);
    		}
    		
    		return res;
    	}
    	catch (Exception exc)
    	{
    		return res;
    	}
    }
    
    
    private static List<PatentError> filterErrors(List<PatentError> errs, Set<String> ignorable)
    {
    	List<PatentError> res = new ArrayList<>();
    	// Keeps the input order.
    	for (PatentError err: errs) if (!ignorable.contains(err.getPatentErrorHash())) res.add(err);
    	return res;
    }
    
    protected static DocumentParseResult parsePatentText(String wordFile, QuanovoOptions options) throws Exception
    {
    	// A non-negative integer string such as "1234567" is taken as a patent number; anything
    	// else is a local file path.
    	if (isInteger(wordFile))
    	{
    		// Fetch the patent from the web
    		String url = System.getProperty("quanovo.patentSite", "http://www.freepatentsonline.com/") + wordFile + ".html";
    		return FigureListHtmlParser.parse(url, options);
    	}
    	else
    	{
    		// Fetch the patent from the local filesystem
    		return FigureListWordParser.parseDoc(wordFile, options);
    	}
    }
    
    public static List<PatentError> analyzeDocuments(String wordFile, String pdfFile, final String falseErrorsFile, QuanovoOptions options) throws Exception
    {
    	System.out.println("analyzing with options: " + options);
    	
        DocumentParseResult parsedWord = parsePatentText(wordFile, options);
        
        // pdfFile must be non-null; a blank path skips PDF parsing and the cross-document
        // comparison, leaving only the text's own errors.
        boolean havePdf = pdfFile.trim().length()>0;
        DocumentParseResult parsedPdf = havePdf ? FigureListPdfParser.parsePdf(pdfFile, options) : null;
        if (havePdf) ParseResult = "A total of " + parsedPdf.getFigures().size() + " figures and " + parsedPdf.getDrawings().size() + " drawings parsed";
        
        List<PatentError> errs = new ArrayList<PatentError>();
        
        errs.addAll(parsedWord.getErrors());
        
        if (havePdf)
        {
	        errs.addAll(parsedPdf.getErrors());
	        
	        calcDifferences(errs, options, 1, 2, parsedWord, parsedPdf);
	        calcDifferences(errs, options, 2, 1, parsedPdf, parsedWord);
        }
        
        Set<String> ignorableErrors = parseIgnorableErrors(falseErrorsFile);
        // Filtering comes last so parse errors and difference errors can both be suppressed.
        errs = filterErrors(errs, ignorableErrors);

        return errs;
    }
    
    /**
     * Splits on single spaces after mapping control characters to spaces, except '\n', which
     * becomes its own word. For example "a\tb\nc" becomes "a b \n c", giving ["a", "b", "\n",
     * "c"]. Blank input gives an empty array rather than [""].
     */
    public static String[] splitWords(String text)
    {
        text=text.trim();
        if (text.isEmpty()) return new String[]{};
        
    	// Replace control chars by spaces, keeping newlines as separate words
    	StringBuilder filtered = new StringBuilder();
    	for(int i=0; i<text.length(); i++)
    	{
    		char ch = text.charAt(i);
    		if (ch>=32) filtered.append(ch); else if (ch=='\n') filtered.append(" " + ch + " "); else filtered.append(' ');
    	}
    	text = filtered.toString();
    	
        while (text.indexOf("  ")>=0) text=text.replace("  ", " ");
        
        return text.split(" ");
    }
    
    /**
     * Copies the half-open range [start, end); end below start makes a negative array size and
     * throws.
     */
    public static String[] spliceArray(String[] words, int start, int end)
    {
        String[] res = new String[end - start];
        for(int i=start; i<end; i++) res[i - start] = words[i];
        return res;
    };
    
    /**
     * Returns true when the word, with commas, semicolons and periods removed first, is one of the
     * listed unit or citation words, so "mm," and "mm." both match "mm". The matching is
     * case-sensitive.
     */
    public static boolean isInvalidDrawingNumberSuffix(String s)
    {
        if (s==null) return false;
        
        // Special treatment for commas ...
        s = s.replace(",", "").replace(";", "").replace(".", "");
        
        return
               s.equals("C")
            || s.startsWith("ºC")
            || s.startsWith("°C")
            || s.startsWith("oC") // "oC" is sometimes written instead of "°C"
            || s.startsWith("degree")
            || s.equals("pp")
            || s.equals("pp.")
            || s.equals("pages")
            || s.equals("iedm")
            || s.equals("chapter")
            || s.equals("m")
            || s.equals("nm")
            || s.equals("pm")
            || s.equals("cm")
            || s.equals("mm")
            || s.equals("um")
            || s.equals("angstroms") // TODO: add some others
            || s.equals("angstrom")
            || s.equals("micron")
            || s.equals("microns")
            || s.equals("torr")
            || s.equals("gram")
            || s.equals("microsecond")
            || s.equals("microseconds")
            || s.startsWith("W/m-K")
            || s.startsWith("Mbit")
        ;
    }
    
    /**
     * True only for strings Integer.parseInt accepts with a value of at least 0: "007" passes,
     * while "-3", "12a", null and values beyond int range give false.
     */
    public static boolean isInteger(String s)
    {
        try
        {
            int i=Integer.parseInt(s);
            return i>=0;
        }
        catch(Exception exc)
        {
            return false;
        }
    }
    
    /**
     * Returns up to 11 words around nr, joined by single spaces, with the window shifted to stay
     * inside the array. With 20 words and nr=2 the window -3..7 shifts to 0..10; with nr=18 the
     * window 13..23 becomes 9..19. With fewer than 11 words, Math.max clamps the start at 0.
     */
    public static String generateVicinity(String[] words, int nr)
    {
        StringBuilder vicinity = new StringBuilder();
        int beginning = nr - 5;
        int ending = nr + 5;
        
        if (beginning<0) { ending-=beginning; beginning=0; };
        if (ending>words.length-1) { beginning-=ending - words.length + 1; ending=words.length-1; };
        
        for(int i=Math.max(beginning, 0); i<=ending; i++)
        {
            vicinity.append(words[i]);
            if (i!=ending) vicinity.append(' ');
        };
        
        return vicinity.toString();
    }
            
    /**
     * Returns the longest leading part that isInteger accepts: "103a" gives "103", "a1" and "+5"
     * give "", and an all-digit string within int range comes back whole.
     */
    public static String getNumberPrefix(String s)
    {
        if (s.length()==0) return s;
        for(int i=1; i<=s.length(); i++)
        {
            if (!isInteger(s.substring(0, i)))
            {
                return s.substring(0, i-1);
            };
        };
        return s;
    }
    
    public static Map<String, List<PatentError>> sortErrorsByFigure(List<PatentError> errors)
    {
        // Keys are ordered by FigureNumbersComparator, and each group keeps the errors in input
        // order.
        Map<String, List<PatentError>> errs = new TreeMap<String, List<PatentError>>(new FigureNumbersComparator());
        int i=0;
        for(PatentError err: errors)
        {
        	i++;
        	// Each error is mutated here; the tag is its 1-based position in the input list.
        	err.setTag(i);
            if (!errs.containsKey(err.getRepresentativeId()))
            {
                errs.put(err.getRepresentativeId(), new ArrayList<PatentError>());
            };
            
            errs.get(err.getRepresentativeId()).add(err);
        }
        
        return errs;
    }

    // don't forget: a figure name (e.g. 103a) can also be composed of two words!
    public static IntraDocumentError checkWord(String[] words, int pos, PositionIdentifier position)
    {
        String word = words[pos];
        //<numerals>
        int dotPos = word.indexOf('.');
        int lastDotPos = word.lastIndexOf('.');
        
        // Only words containing exactly one dot, which is neither the first nor the last char, are examined
        if ((dotPos != lastDotPos) || (dotPos<=0) || (dotPos==word.length()-1))
        {            
            return null; // Regular case
        };
        
        // Now, we have something like "XXX.YYY"
        String firstWord = word.substring(0, dotPos);
        String secondWord = word.substring(dotPos+1);
        
        if (isInteger(firstWord) && isInteger(secondWord))
        {
            // such numbers are ignored
            return null;
        }
        else
        {
            return null; // legal float number
        }
        //</numerals>
    }
    
    private static Random random=new Random();
    
    /**
     * Tries prefix + millisecond time + "_" + a random 0..999 + suffix until the name does not
     * exist yet; the file itself is not created.
     */
    public static File createUniqueFile(String prefix, String suffix)
    {
        File file;
        while (true)
        {
            file = new File(prefix + System.currentTimeMillis() + "_" + random.nextInt(1000) + suffix);
            if (!file.exists()) break;
        };
        return file;
    };

    /**
     * Joins the toString values with ", " and no trailing separator; an empty collection gives "".
     */
    public static String implode(Collection<? extends Object> s)
    {
        StringBuilder bld = new StringBuilder();
        
        boolean first = true;
        for(Object str : s)
        {
        	if (!first) bld.append(", ");
            bld.append(str.toString());
            first=false;
        }
        return bld.toString();
    }
    
    /**
     * Returns null instead of throwing when the text is null or cannot be parsed.
     */
    public static Double parseDouble(String src)
    {
    	try
    	{
    		return Double.parseDouble(src);
    	}
    	catch (Exception exc)
    	{
    	    return null;	
    	}
    };
    
    /**
     * Uses an inclusive tolerance of 0.01, so 2.0 and 2.005 compare equal.
     */
    public static boolean equalFloats(double first, double second)
    {
    	return equalFloats(first, second, 0.01);
    };
    
    public static boolean equalFloats(double first, double second, double epsilon)
    {
    	return Math.abs(first-second)<=epsilon;
    }
    
    /**
     * Keeps characters 32..127 and turns every other one, including tabs and newlines, into a
     * space, so the length does not change.
     */
    public static String removeNonASCII(String inp)
    {
    	StringBuilder bld = new StringBuilder();
    	for(int i=0; i<inp.length(); i++)
    	{
    		char ch = inp.charAt(i);
    		
    		if (ch>=32 && ch<=127)
    		{
    			bld.append(ch);
    		}
    		else
    		{
    			bld.append(' ');
    		};
    	};
    	
    	return bld.toString();
    };
    
    public static boolean runningInWindows()
    {
    	String osName = System.getProperty("os.name");
        // Matches "windows" anywhere in os.name, ignoring case.
        return osName.toLowerCase().contains("windows");
    };
	
}
