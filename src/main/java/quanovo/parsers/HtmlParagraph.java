/*
 * Holds a paragraph's processed text, its raw text and its set of class names.
 */
package quanovo.parsers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HtmlParagraph {
	protected String text;
	protected String rawText;
	protected Set<String> classes;
	
	public HtmlParagraph(String text, String rawText, Set<String> classes) {
		this.rawText = rawText;
		// A null set is replaced by an empty one, so hasClass and getClasses never hit null.
		this.classes = (classes==null) ? new HashSet<String>() : classes;
		this.text = text;
	}
	public String getText() { return text; }
	public String getRawText() { return rawText; }
	/**
	 * Returns a read-only view of the stored set, which is the caller's own set, so later changes
	 * the caller makes still show through it.
	 */
	public Set<String> getClasses() { return Collections.unmodifiableSet(classes); }
	public boolean hasClass(String cls) { return classes.contains(cls); }
}
