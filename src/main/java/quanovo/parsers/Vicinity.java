/*
 * Decides whether the words around a position in a tokenised text mostly belong to a lowercase
 * word set built from a description. The window reaches up to three words each side of the
 * position and is cut at phrase ends, where a word ends with a period and is last or followed by a
 * capitalised word. match falls back to a caller default when the description yields no words.
 */
package quanovo.parsers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import quanovo.Quanovo;

public class Vicinity{
	protected String desc;
	protected Set<String> words;
	public Vicinity(String desc){
		desc = desc.toLowerCase();
		this.desc = desc;
		words = new HashSet<String>(Arrays.asList(Quanovo.splitWords(desc)));
	}
	protected boolean isVicinityMatched(String[] text, int pos){
		int startPos = Math.max(pos-3, 0), endPos = Math.min(pos+3, text.length-1);
		int realStartPos = startPos, realEndPos = endPos;
		for(int i=startPos+1;i<pos;++i) if(isPhraseEndWord(text, i)) realStartPos = i+1;
		// Scanning down leaves the nearest phrase end at or after pos as the end, keeping that
		// word; at the start side the ending word itself is excluded.
		for(int i=endPos;i>=pos;--i) if(isPhraseEndWord(text, i)) realEndPos = i;
		int nrMatches = 0;
		for(int i=realStartPos;i<=realEndPos;++i){
			String word = LegendNumber.correctDrawingNumberWithDot(text[i].toLowerCase());
			if(words.contains(word)) nrMatches++;
		}
		// E.g. pos 5 in 20 words with no phrase ends: window 2..8 holds 7 words, so 5 matches
		// (0.71) pass and 4 (0.57) fail.
		double nrM = nrMatches*1.0/(realEndPos+1-realStartPos);
		return nrM > 0.6;
	}
	public boolean match(String[] text, int pos, boolean defaultValue){
		if(words == null || words.isEmpty()) return defaultValue;
		return isVicinityMatched(text, pos);
	}
	protected boolean isPhraseEndWord(String[] text, int pos){
		if(!text[pos].endsWith(".")) return false;
		if(pos == text.length-1) return true;
		return Character.isUpperCase(text[pos+1].charAt(0));
	}
}
