/*
 * Represents a number found in the text, together with its position and context words. Static
 * helpers classify tokens as drawing reference numbers or figure numbers and strip trailing
 * punctuation. getDescription and toString build the text shown to users. overrideDescription can
 * replace that text.
 */
package quanovo.parsers;

import java.io.Serializable;
import java.util.regex.Pattern;

import quanovo.Quanovo;

public class LegendNumber implements Serializable {
	
	public static Pattern draw_number_pattern =
		Pattern.compile("(([0-9][0-9][0-9][0-9][0-9])|([0-9][0-9][0-9][0-9])|([0-9][0-9][0-9]))\u2019?") //only numbers of 3 to 5 decimal digits, optionally followed by a right single quote. this eliminates those things like k1 etc.
		;
	
	/**
	 * Allows 1 to 999 with no leading zero, then an optional letter and an optional digit.
	 */
	public static Pattern figure_number_pattern =
		Pattern.compile("([1-9]|([1-9][0-9])|([1-9][0-9][0-9]))([a-z]|[A-Z])?[0-9]?")	; // x; 1a; 1A; 1a1; etc
	
	private PositionIdentifier position;
	private String text;
	private String number;
	private String overridenDescription = null;
	
	public LegendNumber(PositionIdentifier position, String text, String number) {
		if (position==null) {
			throw new RuntimeException("null positions not allowed in new API");
		}
		if (number == null) throw new RuntimeException("null number in LN constructor!");
		this.position = position;
		this.text = text;
		this.number = number;
	}

	/**
	 * Returns this so the call can be chained onto the constructor. The stored value then replaces
	 * getDescription's output, and therefore toString's.
	 */
	public LegendNumber overrideDescription(String overriddenDescription) {
		overridenDescription = overriddenDescription;
		return this;
	}
	
	public PositionIdentifier getPosition() {
		return position;
	}
	
	public String getText() {
		return text;
	}
	
	public String getNumber() {
		return number;
	}
	
	
	/**
	 * Class 0 is an ASCII letter, digit or hyphen. Class 1 is closing punctuation, including ')'
	 * and ']'. Class 2 is anything else.
	 */
	private static int getClassOf(char ch) {
		if (  ((ch>='0')&&(ch<='9')) ||((ch>='a')&&(ch<='z')) || ((ch>='A')&&(ch<='Z')) || (ch=='-')) return 0;
		if ((ch=='.') || (ch==',') || (ch==':') || (ch==';') || (ch==')') || (ch==']')) return 1;
		return 2;
	}
	
	public static String correctDrawingNumberWithDot(String number) {
		return correctDrawingNumberWithDot(number,".,:;");
	}
	
    public static boolean lastCharIsOneOf(String s, String chars) {
    	if (s.length()<1) return false;
    	char lastChar = s.charAt(s.length()-1);
    	for (int i=0;i<chars.length();i++) {
    		if (chars.charAt(i)==lastChar) return true;
    	}
    	return false;
    }
    
	/**
	 * After the punctuation is stripped, a token with at least 3 characters that is wrapped in
	 * parentheses is unwrapped. For example, "(12)." becomes "(12)" and then "12".
	 */
	public static String correctDrawingNumberWithDot(String number, String charSet) {
		number = correctDrawingNumberWithDot_internal(number, charSet);
		if (number.length()>=3 && number.charAt(0)=='(' && number.charAt(number.length()-1)==')')
			return number.substring(1,number.length()-1);
		return number;
	}

	private static String correctDrawingNumberWithDot_internal(String number, String charSet) {
        while (lastCharIsOneOf(number,charSet)) number = number.substring(0, number.length()-1);
		int state = 0; //0=number 1=punctuation
		int changePos = -1;
		for (int i=0;i<number.length();i++) {
			switch (getClassOf(number.charAt(i))) {
			case 0:
				if (state!=0) return number;
				break;
			case 1:
				if (state==0) {
					changePos = i;
					state = 1;
				}
				break;
			case 2:
				return number;
			}
		}
		// No punctuation run was found, so the token is returned whole.
		if (state==0) return number;
		return number.substring(0,changePos);
	}

	public static boolean isDrawingNumberWithDot(String candidate) {
		return isDrawingNumber(correctDrawingNumberWithDot(candidate));
	}
	
	public static boolean isDrawingNumber(String candidate) {
		// Empty and all-zero strings are rejected before the pattern is applied. "000" fails,
		// "100" passes, and "12" fails the 3-to-5-digit pattern.
		if (candidate.matches("0*")) return false;
		return draw_number_pattern.matcher(candidate).matches();
	}
	
	/**
	 * Integers are kept as they are. Otherwise the code drops as many trailing characters as the
	 * number prefix of the reversed string is long.
	 */
	public static String stripViewNumber(String candidate) {
		if (Quanovo.isInteger(candidate)) return candidate;
		String reversed = new StringBuffer(candidate).reverse().toString();
		String reversedPrefix = Quanovo.getNumberPrefix(reversed);
		if (reversedPrefix.length()==0) return candidate;
		return candidate.substring(0, candidate.length()-reversedPrefix.length());
	}

	public String getDescription(boolean positionIndependent) {
		if (overridenDescription != null) return overridenDescription;
		// For example, number "12" with text "lever" gives "12 {lever}", and empty text gives "12
		// {(no context)}".
		String res = number+" {"+(text.length()==0?"(no context)":text)+"}";
		// The position is appended only for position-dependent output, and only when the position
		// reports known specifics.
		if ((!positionIndependent) && position.isSpecificsKnown())
			res += " ("+position.toString()+")";
		return res;
	}
	
	@Override
	public String toString() {
		return getDescription(false);
	}
	
	public String getGenericNumber() {
		// Numbers of zero or one character are returned unchanged.
		if (number.length()<=1) return number;
		//take only prefix numbers
		return Quanovo.getNumberPrefix(number);
	}
	
	public static boolean isFigureNumber(String s) {
		return figure_number_pattern.matcher(s).matches();
	}
	
	public static boolean isFigureStart(String s) {
		if (s==null) return false; //not a figure start
		// The comparisons are case-sensitive except for "FIGS.", which is compared after
		// upper-casing, so "Figs." and "figs." match but "Figs" does not.
		return s.equals("Fig.") ||  s.equals("Fig") ||  s.equals("Figure") || s.equals("Figures")
			|| s.equals("FIG") || s.equals("FIG.") || s.equals("FIGS") || s.toUpperCase().equals("FIGS.");
	}
}
