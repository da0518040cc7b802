package quanovo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import quanovo.parsers.Pair;

public enum PdfMarginCheckMethod
{
    /** Do not check for margin violation at all */
    PMCM_DO_NOT_CHECK,
    
    /** Check only text for margin violation */
    PMCM_CHECK_TEXT_ONLY,
    
    /** Check both text and graphics for margin violation */
    PMCM_CHECK_ALL;
    
    /**
     * Each method maps to a pair whose first string is a short label and whose second is a longer
     * description. The map is unmodifiable.
     */
    public static Map<PdfMarginCheckMethod, Pair<String, String>> checkMethodDescription = Collections.unmodifiableMap(new HashMap<PdfMarginCheckMethod, Pair<String, String>>()
    {{
        put(PMCM_DO_NOT_CHECK, new Pair<String,String>("no check", "Do not run the check"));
        put(PMCM_CHECK_TEXT_ONLY, new Pair<String,String>("check text only", "only check for text violating the margin - reasonably effective and fast, yields accurate answers"));
        put(PMCM_CHECK_ALL, new Pair<String,String>("check text and graphics", "check both text and graphics for margin violation - extremely slow"));
    }});
    
};
