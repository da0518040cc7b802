/*
 * Holds the checking settings one analysis run uses, and the parsers and comparison read them
 * through getters. The full constructor copies the caller's forbidden-text rules and derives a
 * whitelist from each rule's suggested replacements. The no-argument constructor keeps every field
 * default, with empty rules and an empty whitelist. The rules and the whitelist are handed out
 * only as read-only views. buildForbiddenTextRules reads the rules from a file, or returns an
 * empty list, before they are passed to the constructor.
 */
package quanovo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import quanovo.parsers.ForbiddenTextRule;

/**
 * Class holding the various options passed by the user to Quanovo.
 */
public class QuanovoOptions
{
    /**
     * Static and shared by all instances; decides whether a failed properties read in Quanovo
     * yields null.
     */
    public static boolean disableReadingProperties = false;
    
    private boolean satisfyGenericsByParticulars = true;
    private boolean parseDrawingNumbersInPreamble = true;
    private boolean satisfyParticularsByViews = true;
    private String pdfPassword = "";
    /**
     * Default minimum font height, read through getMinimumFontHeight.
     */
    private double minFontHeight = 0.125;
    /**
     * Default tolerance for page dimensions; neither constructor sets it.
     */
    private double pageDimensionsTolerance = 0.2;
    private boolean checkFontSizes = true;
    private boolean checkDrawingsOrientations = true;
    private PdfMarginCheckMethod checkPageMargins = PdfMarginCheckMethod.PMCM_CHECK_TEXT_ONLY;
    private boolean outputDebugPages = false;
    private boolean checkSpacingRules = true;
    /**
     * Abstract length bounds default to 50..150; neither constructor sets them.
     */
    private int minimumAbstractLength = 50;
    private int maximumAbstractLength = 150;
    private Collection<ForbiddenTextRule> forbiddenTextRules;
    /**
     * Filled only from the rules' suggested replacements; protected, so subclasses can add
     * entries.
     */
    protected Set<String> whiteListExpressions = new HashSet<String>();
    
    
    public QuanovoOptions(boolean satisfyGenericsByParticulars, boolean parseDrawingNumbersInPreamble, boolean satisfyParticularsByViews, String pdfPassword, double minFontHeight, boolean checkDrawingsOrientations, boolean checkFontSizes, Collection<ForbiddenTextRule> forbiddenTextRules, boolean checkSpacingRules, PdfMarginCheckMethod checkPageMargins)
    {
        this.satisfyGenericsByParticulars=satisfyGenericsByParticulars;
        this.parseDrawingNumbersInPreamble=parseDrawingNumbersInPreamble;
        this.satisfyParticularsByViews=satisfyParticularsByViews;
        this.pdfPassword=pdfPassword;
        this.minFontHeight=minFontHeight;
        this.checkDrawingsOrientations=checkDrawingsOrientations;
        this.checkFontSizes=checkFontSizes;
        // Copying means later changes to the caller's collection do not reach these options, and
        // this copy must exist before the whitelist is derived from it on the next line.
        this.forbiddenTextRules = new ArrayList<ForbiddenTextRule>(forbiddenTextRules);
        fillWhiteListExpressions();
        this.checkSpacingRules=checkSpacingRules;
        this.checkPageMargins = checkPageMargins;
    };
    
    public QuanovoOptions()
    {
    	forbiddenTextRules = new ArrayList<ForbiddenTextRule>();
    };
    
    /**
     * Splits each rule's suggestion text on commas after trimming only the whole string, so " foo,
     * bar " yields "foo" and " bar" with its leading space kept. An empty suggestion adds the
     * empty string.
     */
    private void fillWhiteListExpressions()
    {
        for(ForbiddenTextRule rule: forbiddenTextRules)
        {
            String[] sugg = rule.getSuggestedReplacements().trim().split(",");
            for(String s: sugg) whiteListExpressions.add(s);
        };
    };
    
    public boolean getSatisfyGenericsByParticulars()
    {
        return satisfyGenericsByParticulars;
    }
    
    public boolean getParseDrawingNumbersInPreamble()
    {
        return parseDrawingNumbersInPreamble;
    }
    
    public boolean getSatisfyParticularsByViews()
    {
        return satisfyParticularsByViews;
    }
    
    public String getPDFPassword()
    {
        return pdfPassword;
    }
    
    public boolean getCheckFontSizes()
    {
        return checkFontSizes;
    }
    
    public boolean getCheckDrawingsOrientations()
    {
        return checkDrawingsOrientations;
    }
    
    @Override
    public String toString()
    {
        // Summarizes only some options; forbidden rules, margin method, spacing check and abstract
        // bounds are not included.
        return String.format("[satisfyByParticulars: %b, satisfyParticularsByViews: %b, parseDrawingNumbersInPreamble: %b, pdfPassword: %s, minFontHeight: %.3f, checkFontSize: %b, checkDrawingOrientations: %b, page dimensions tolerance: %.2f, outputDebugImages: %b]", satisfyGenericsByParticulars, satisfyParticularsByViews, parseDrawingNumbersInPreamble, pdfPassword, minFontHeight, checkFontSizes, checkDrawingsOrientations, pageDimensionsTolerance, outputDebugPages);
    };

    public double getMinimumFontHeight()
    {
    	return minFontHeight;
    }
    
    public double getPageDimensionsTolerance()
    {
    	return pageDimensionsTolerance;
    };
    
    public PdfMarginCheckMethod getCheckPageMargins()
    {
    	return checkPageMargins;
    }
    
    public boolean getOutputDebugPages()
    {
    	return outputDebugPages;
    }
    
    public int getMinimumAbstractLength()
    {
    	return minimumAbstractLength;
    }
    
    public int getMaximumAbstractLength()
    {
    	return maximumAbstractLength;
    }

    public Collection<ForbiddenTextRule> getForbiddenTextRules()
    {
    	// Read-only view of the internal list; callers cannot change it through the view.
    	return Collections.unmodifiableCollection(forbiddenTextRules);
    };

    public Set<String> getWhiteListExpressions()
    {
        return Collections.unmodifiableSet(whiteListExpressions);
    }
    
    public boolean getCheckSpacingRules()
    {
        return checkSpacingRules;
    }
    
    /**
     * Builds the forbidden text rules from the text file
     * @param enabled Whether the rules should be read at all
     * @param file The text file to read the forbidden text rules from
     * @return Returns the collection of forbidden text rules
     */
    public static Collection<ForbiddenTextRule> buildForbiddenTextRules(boolean enabled, File file)
    {
        // When disabled, an empty list is returned; when enabled, the list comes from
        // ForbiddenTextRule.getForbiddenTextRules for the given file.
        ArrayList<ForbiddenTextRule> forbiddenTextRules = new ArrayList<ForbiddenTextRule>();
        if (enabled) forbiddenTextRules = ForbiddenTextRule.getForbiddenTextRules(file);
        
        return forbiddenTextRules;
    }
}
