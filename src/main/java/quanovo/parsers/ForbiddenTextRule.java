/*
 * Loads text rules from CSV rows and tests each rule against a word array at a given position,
 * returning an IntraDocumentError when the rule fires and null otherwise. getForbiddenTextRules
 * parses the embedded resource first and then appends any rules from an external file. In matches,
 * the trigger words must line up starting at pos, the black-list vicinity must not match, and the
 * white-list vicinity must match. Last, no white-list phrase may cover the word at pos. The flag
 * handed to Vicinity.match is false for the black list and true for the white list.
 */
package quanovo.parsers;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

import quanovo.ErrorType;
import quanovo.IntraDocumentError;
import quanovo.Quanovo;

/*
Specifies a single rule for text forbidden within patents.
Each rule includes the following elements:
 * trigger -- a string which triggers the rule.
 * black list vicinity -- if it matches near the trigger, the rule is not triggered.
 * white list vicinity -- it must match near the trigger for the rule to be triggered.
 */
public class ForbiddenTextRule {
	protected String[] triggerWords;
	protected String trigger;
	protected Vicinity blackListVicinity;
	protected Vicinity whiteListVicinity;
	protected String explanation;
	protected String reason;
	protected String suggestedReplacement;
	
	public ForbiddenTextRule(String trigger, String blackListVicinity,
			String whiteListVicinity, String explanation, String reason,
			String suggestedReplacement) {
		this.trigger = trigger;
		// The trigger is split once here so that matchesTrigger can compare it word by word
		// against the document.
		this.triggerWords = Quanovo.splitWords(trigger);
		this.blackListVicinity = new Vicinity(blackListVicinity);
		this.whiteListVicinity = new Vicinity(whiteListVicinity);
		this.explanation = explanation;
		this.reason = reason;
		this.suggestedReplacement = suggestedReplacement;
	}
	
	/*
	 * Checks if this rule matches (and then the checker will complain about that rule by returning a non-null value):
	 * the trigger must match, the black list vicinity must not match, the white list vicinity must match,
	 * and the words must not be part of one of the given white list phrases.
	 * Returns null if no match, otherwise returns an IntraDocumentError with suggestions.
	 */
	public IntraDocumentError matches(String[] words, int pos, Set<String> whiteList, PositionIdentifier position) {
		if (!matchesTrigger(words, pos)) return null;
		if (matchesVicinity(words, pos, blackListVicinity, false)) return null;
		if (!matchesVicinity(words, pos, whiteListVicinity, true)) return null;
		// This runs last and loops over every phrase in the set, so it is only reached for
		// positions that already passed the trigger and both vicinity checks.
		if (matchesWhiteList(words, pos, whiteList)) return null;
		return buildErr(words, pos, position);
	}

	protected boolean matchesWhiteList(String[] words, int pos, Set<String> whiteListStrings) {
		for (String white : whiteListStrings) {
			if (isWhiteListed(words, pos, white)) return true;
		}
		return false;
	}


	protected boolean isWhiteListed(String[] words, int pos, String whiteListString) {
		String thisWord = words[pos];
		// This is only a quick substring filter; a hit still needs the exact word comparison
		// below, because "art" is found inside "start".
		if (whiteListString.indexOf(thisWord)<0) return false;
		String[] whiteListWords = Quanovo.splitWords(whiteListString);
		for (int i=0;i<whiteListWords.length;i++) {
			if (whiteListWords[i].equals(words[pos])) {
				if (phraseFragmentsMatch(words, pos, whiteListWords, i)) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean phraseFragmentsMatch(String[] words, int pos,
			String[] whiteListWords, int whiteListPos) {
		// Aligns the phrase so that its word at whiteListPos sits on pos. For example, with the
		// phrase "a b c", the word "b" at pos 5 and whiteListPos 1, the code compares words[4..6]
		// with the phrase.
		int x = pos - whiteListPos;
		int y = pos + (whiteListWords.length-1-whiteListPos);
		if (x<0) return false;
		if (y>=words.length) return false;
		for (int i=x;i<=y;i++) {
			// The comparison is case-sensitive, unlike wordsMatch, which lower-cases all-letter
			// masks.
			if (!words[i].equals(whiteListWords[i-x])) return false;
		}
		return true;
	}

	protected boolean matchesVicinity(String[] words, int pos, Vicinity vic, boolean	matchNullVicinity) {
		return vic.match(words, pos, matchNullVicinity);
	}
	
	protected IntraDocumentError buildErr(String[] words, int pos, PositionIdentifier position) {
		// The error is anchored on words[pos], with surrounding context taken from
		// generateVicinity.
		LegendNumber nr = new LegendNumber(position, Quanovo.generateVicinity(words, pos), words[pos]);
		String title = "Using the expression '"+trigger+"' not recommended";
		String errExplanation = explanation+"\nReason: "+reason+"\nSuggested replacement: "+suggestedReplacement;
		return new IntraDocumentError(nr, title, errExplanation, ErrorType.ERROR_TYPE_BLACKLIST_TEXT);
	}
	
	protected boolean matchesTrigger(String[] words, int pos) {
		// This is the same as requiring pos+length <= words.length. With 10 words and a 2-word
		// trigger, pos 8 passes (words 8 and 9) and pos 9 is rejected.
		if (pos+triggerWords.length >= words.length+1) return false;
		for (int i=0;i<triggerWords.length;i++) {
			// Trailing ".,:;" and a wrapping pair of parentheses are stripped from each trigger
			// word before it serves as a mask. The document word itself is not stripped.
			if (!wordsMatch(LegendNumber.correctDrawingNumberWithDot(triggerWords[i]),words[pos+i])) return false;
		}
		return true;
	}
	
	/**
	 * A mask of "*" matches any word. A mask made only of letters, digits and spaces is compared
	 * case-insensitively. Any other mask is a regex that must match the whole word.
	 */
	protected boolean wordsMatch(String mask, String word) {
		if (mask.equals("*")) return true;
		if (isAllLettersMask(mask)) return mask.toLowerCase().equals(word.toLowerCase());
		return Pattern.matches(mask, word);
	}
	
	protected boolean isAllLettersMask(String mask) {
		for (int i=0;i<mask.length();i++) {
			// An empty mask counts as all letters, so it matches only an empty word.
			boolean acceptableChar = Character.isLetterOrDigit(mask.charAt(i)) || (mask.charAt(i) == ' ') ;
			if (!acceptableChar) return false;
		}
		return true;
	}

	protected static ArrayList<ForbiddenTextRule> parseCSV(InputStream is) throws Exception {
		// The input is decoded as US-ASCII.
		CSVReader reader = new CSVReader(new InputStreamReader(is,"US-ASCII"));
		ArrayList<ForbiddenTextRule> rules = new ArrayList<ForbiddenTextRule>();
		// the first line is the header
	    String [] nextLine = reader.readNext();
	    while ((nextLine = reader.readNext()) != null) {
	    	// Columns 0 to 2 are required, and a shorter row throws, which getForbiddenTextRules
	    	// wraps. Column 3 defaults to null, and columns 4 and 5 default to the empty string.
	    	String triggerWord = nextLine[0];
	    	String replacement = nextLine[1];
	    	String reason = nextLine[2];
	    	String explanation = getIfExists(nextLine, 3, null);
	    	String whiteList = getIfExists(nextLine, 4, "");
	    	String blackList = getIfExists(nextLine, 5, "");
	    	// The CSV holds the white list in column 4 and the black list in column 5, but the
	    	// constructor takes the black list first.
	    	rules.add( new ForbiddenTextRule(triggerWord, blackList, whiteList, explanation, reason, replacement));
		}
		return rules;
	}
	
	public static ArrayList<ForbiddenTextRule> getForbiddenTextRules(File externalRulesFile) {
		try {
			ArrayList<ForbiddenTextRule> res = new ArrayList<ForbiddenTextRule>();
			// Embedded rules always come first in the returned list, with any external rules after
			// them.
			InputStream embeddedRulesStream =ForbiddenTextRule.class.getResourceAsStream("/quanovo/forb_text_embedded.csv");
			if (embeddedRulesStream == null) throw new RuntimeException("embedded forb text rules rsc not found");
			ArrayList<ForbiddenTextRule> embeddedRules = parseCSV(embeddedRulesStream);
			embeddedRulesStream.close();
			res.addAll(embeddedRules);
			// File.length() is 0 both for an empty file and for a missing one, so in either case
			// only the embedded rules are used.
			if (externalRulesFile != null && externalRulesFile.length()>0) {
				try (FileInputStream fis = new FileInputStream(externalRulesFile)) {
					ArrayList<ForbiddenTextRule> externalRules = parseCSV(fis);
					res.addAll(externalRules);
				}
			}
			return res;
		} catch (Exception e) {
			// Every failure, including a missing embedded resource or a short CSV row, surfaces as
			// an unchecked RuntimeException.
			throw new RuntimeException("could not read forbidden text rules file",e);
		}
	}


	/**
	 * Returns the default for any index outside the array, whether negative or too large.
	 */
	public static String getIfExists(String[] val, int pos, String defaultValue) {
		if (pos<0) return defaultValue;
		if (pos>=val.length) return defaultValue;
		return val[pos];
	}

	public String getSuggestedReplacements() {
		return suggestedReplacement;
	}

}
