package quanovo.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import quanovo.ErrorType;
import quanovo.IntraDocumentError;
import quanovo.Quanovo;
import quanovo.QuanovoOptions;

/**
 * Holds the trunk logic for checking the text of a patent document;
 * the extraction of the text is left to its extensions
 */
abstract public class PatentTextParser {

	protected PatentTextParser(String docname, QuanovoOptions options) {
		res = new DocumentParseResult(docname);
		this.options = options;
	}

	private QuanovoOptions options;

	// parsing states. Sometimes starts with BRIEF DRAWING <or> FIGURES leads DRAWINGS than ABSTRACT
	// but unfortunately in some sad and rare cases it starts with ABSTRACT leads FIGURES leads DRAWINGS
	private enum State {
		BEGINNING, FIGURES, DRAWINGS, ABSTRACT
	}

	private State parserState = State.BEGINNING;
	private State oldParserState = null;

	protected Set<PageDimensions> pageDimensions = new HashSet<>();

	protected DocumentParseResult res;

	protected void checkAbstract(String text, PositionIdentifier position) {
		String[] words = Quanovo.splitWords(text);
		String extract = Quanovo.generateVicinity(words, 0);

		if (words.length < options.getMinimumAbstractLength()) {
			LegendNumber legendNumber = new LegendNumber(position, extract, extract);
			logError(legendNumber, ErrorType.ERROR_TYPE_ABSTRACT, "Abstract is too short", String.format("The abstract has %d words, while the minimum acceptable is %d", words.length, options.getMinimumAbstractLength()));
		} else if (words.length > options.getMaximumAbstractLength()) {
			LegendNumber legendNumber = new LegendNumber(position, extract, extract);
			logError(legendNumber, ErrorType.ERROR_TYPE_ABSTRACT, "Abstract is too long", String.format("The abstract has %d words, while the maximum acceptable is %d", words.length, options.getMaximumAbstractLength()));
		} else if (oldParserState != State.DRAWINGS) {
			LegendNumber legendNumber = new LegendNumber(position, extract, extract);
			logError(legendNumber, ErrorType.ERROR_TYPE_ABSTRACT, "Abstract is wrongly placed", "The abstract should follow the description");
		}
	}

	protected void processParagraph(String text, PositionIdentifier position) {
		String lowerText = text.toLowerCase().trim();

		if (lowerText.contains("abstract") && lowerText.length() < "Abstract of the Disclosure".length() + 10) {
			// abstract is a special case which can occur pretty much anywhere in the document
			oldParserState = parserState;
			parserState = State.ABSTRACT;
			return;
		}

		// hence if it is not abstract

		switch (parserState) {
			case ABSTRACT: {
				if (text.trim().length() > 15) {
					// we add it to abstract if it is not noise (page header or page footer)
					parserState = oldParserState;

					checkAbstract(text, position);
				}
			}
			break;

			case BEGINNING: {
				if (text.toUpperCase().trim().startsWith("BRIEF DESCRIPTION OF THE DRAWIN") ||
						text.toUpperCase().equals("aaaSPECIFICATION SUPPORT")
				) {
					parserState = State.FIGURES;
				} else if (text.toUpperCase().trim().startsWith("SPECIFICATION SUPPORT")) {
					// encoded diagrams?
					// sometimes a part of the extended abstract etc., we fastforward it
					parserState = State.DRAWINGS;
				} else if (text.toUpperCase().trim().startsWith("DETAILED DESCRIPTION")) {
					throw new RuntimeException("<DETAILED DESCRIPTION> encountered while in the BEGINNING state");
				} else {
					// optionally parse drawing numbers found in the preamble
					if (options.getParseDrawingNumbersInPreamble()) {
						parseMainText(text, false, position);
					}
				}
			}
			break;

			case FIGURES: {
				if (text.toUpperCase().trim().endsWith("DESCRIPTION") ||
						text.toUpperCase().trim().startsWith("DETAILED DESCRIPTION OF THE INVENTION") ||
						text.toUpperCase().trim().startsWith("DESCRIPTION OF THE PREFERRED")
				) {
					parserState = State.DRAWINGS;
				} else {
					parseBriefDescriptionParagraph(text, position);
				}
			}
			break;

			case DRAWINGS: {
				parseMainText(text, true, position);
			}
			break;
		}
	}

	private enum MainTextParserState {
		GARBAGE, FIGURES,
	}

	private LegendNumber generateLegendNumber(String[] words, int nr, String forcedNumber, PositionIdentifier position) {
		String number = (forcedNumber == null) ? LegendNumber.correctDrawingNumberWithDot(words[nr]) : forcedNumber;
		return new LegendNumber(position, Quanovo.generateVicinity(words, nr), number);
	}

	protected void parseMainText(String text, boolean checkForPreexistence, PositionIdentifier position) {
		String[] words = Quanovo.splitWords(text);
		MainTextParserState state = MainTextParserState.GARBAGE;

		for (int i = 0; i < words.length; ++ i) {
			IntraDocumentError err = Quanovo.checkWord(words, i, position);
			if (err != null) {
				res.errors.add(err);
			}

			String lowercased = words[i].toLowerCase();

			switch (state) {
				case GARBAGE: {
					if (LegendNumber.isFigureStart(words[i])) {
						state = MainTextParserState.FIGURES;
						break;
					}

					// pretty common splittings

					if (lowercased.equals("volume") || lowercased.startsWith("pp") || lowercased.equals("p.") ||
							lowercased.startsWith("issue") || lowercased.equals("patent") ||
							lowercased.equals("no.") || lowercased.equals("year")
					) {
						i++; // introducing shortcut for this
					} else if (i < words.length - 1 && Quanovo.isInvalidDrawingNumberSuffix(words[i + 1])) {
						// skip this
					} else {
						// trying to detect list of several drawing numbers
						StringTokenizer tok = new StringTokenizer(words[i], ",");
						ArrayList<String> list = new ArrayList<>();

						while (tok.hasMoreTokens()) {
							list.add(tok.nextToken());
						}

						// if the list contains several, say N, figures, and we don't take that for
						// e.g., N figure list for PATENT numbers. 'All' the elements have to contain the same number of
						// characters, and except the last one, should contain a dot.
						// note - a figure number selection could contain a list of 1 for a line, so its not a reason to skip that

						boolean ok = true;

						for (int k = 1; k < list.size(); ++ k) {
							if (list.get(k).length() != list.get(k - 1).length()) {
								ok = false;
							}
						}

						for (int k = 0; k < list.size() - 1; ++ k) {
							if (!LegendNumber.isDrawingNumberWithDot(list.get(k))) {
								ok = false;
							}
						}

						if (ok) {
							for (String token : list) {
								if (LegendNumber.isDrawingNumberWithDot(token)) {
									res.addDrawing(generateLegendNumber(words, i, LegendNumber.correctDrawingNumberWithDot(token), position));
								}
							}
						}
					}
				}
				break;

				case FIGURES: {
					state = MainTextParserState.GARBAGE;
					int newI = scanFiguresList(Quanovo.generateVicinity(words, i), words, i, checkForPreexistence, position);

					if (newI <= i) {
						// fast forwarding if needed
						System.out.format("newI not advanced: [%s, i: %d, newI: %d]\n", Quanovo.generateVicinity(words, i), i, newI);
						++ newI;
					}

					i = newI - 1;
				}
			}
		}
	}

	protected void logError(LegendNumber figure, ErrorType errorType, String title, String explanation) {
		res.errors.add(new IntraDocumentError(figure, title, explanation, errorType));
	}

	protected void addFigure(LegendNumber number, boolean checkForPreexistence) {
		if (!LegendNumber.isFigureNumber(number.getNumber())) {
			// not a figure number
		} else {
			if (checkForPreexistence && !res.containsFigure(number.getNumber(), options)) {
				logError(
						number,
						ErrorType.ERROR_TYPE_FIGURE_APPEARS_MAINAREA_BUT_NOT_IN_BriefDescription_AREA,
						"Figure <" + number.getNumber() + "> appears in mainarea, but does not appear in the BriefDescription area",
						"the context where the figure number appears is: \n" + number.getText()
				);
			}

			res.addFigure(number);
		}
	}

	protected void addParsedFigures(String figureNumber, String context, boolean checkForPreexistence, PositionIdentifier position) {
		int andPos = figureNumber.indexOf('&');
		if (andPos >= 2 && andPos == figureNumber.length() - 2) {
			// something like 2A&C
			addParsedFigures(figureNumber.substring(0, figureNumber.length() - 2), context, checkForPreexistence, position);
			addParsedFigures(figureNumber.substring(0, figureNumber.length() - 3) + figureNumber.charAt(figureNumber.length() - 1), context, checkForPreexistence, position);
			return;
		}

		// going for positional enumerated list
		int ps = figureNumber.indexOf('-');
		if (ps == -1) {
			if (LegendNumber.isFigureNumber(LegendNumber.correctDrawingNumberWithDot(figureNumber))) {
				// not a dash; the only option is the plain figure number
				addFigure(
						new LegendNumber(position, context, LegendNumber.correctDrawingNumberWithDot(figureNumber)),
						checkForPreexistence
				);
			}
			return;
		}

		// ps is not -1

		// ignore tokens starting or ending with a dash
		if (ps == 0 || ps == figureNumber.length() - 1) {
			return;
		}

		if (ps >= 1 && ps < figureNumber.length() - 1) {
			String firstWord = figureNumber.substring(0, ps);
			String secondWord = figureNumber.substring(ps + 1);
			if (Quanovo.isInteger(firstWord) && Quanovo.isInteger(secondWord)) {
				// go for integer enumerated list
				int first = Integer.parseInt(firstWord);
				int second = Integer.parseInt(secondWord);

				if (second < first) {
					logError(
							new LegendNumber(position, context, figureNumber),
							ErrorType.ERROR_TYPE_NEGATIVE_LENGTH_ENUMERATION,
							"negative-length enumeration: " + figureNumber,
							"The figures enumeration starts with a higher number than it ends with"
					);
				} else {
					for (int i = first; i <= second; ++ i) {
						addFigure(new LegendNumber(position, context, Integer.toString(i)), checkForPreexistence);
					}
				}

				return;
			}
		}

		// the dash is not the second-to-last character, e.g. "3A-3F"
		if (ps != figureNumber.length() - 2) {
			if (ps < figureNumber.length() - 1) {
				String fig1 = figureNumber.substring(0, ps);
				String fig2 = figureNumber.substring(ps + 1);

				boolean isLongEnumerated = parseEnumeratedFigures(fig1, fig2, context, checkForPreexistence, position);

				if (isLongEnumerated) {
					return;
				}
			}

			// longer tokens not starting with a digit are skipped silently
			if (figureNumber.length() > 3 && !Character.isDigit(figureNumber.charAt(0))) {
				return;
			}

			logError(
					new LegendNumber(position, context, figureNumber),
					ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE,
					"unsupported - position: " + figureNumber,
					context
			);
			addParsedFigures(figureNumber.substring(0, ps), context, checkForPreexistence, position);
			return;
		}

		// here the dash is the second-to-last character

		// possible ranged list; e.g., "3a-c", "3X-Y".

		char startChar = figureNumber.charAt(ps - 1);
		char endChar = figureNumber.charAt(ps + 1);

		if (startChar >= endChar) {
			logError(
					new LegendNumber(position, context, figureNumber),
					ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE,
					"figure numbers range looks borked: " + figureNumber,
					"Figure number doesn't look right. A typo?"
			);
			return;
		}

		// variable meaning: true if the figure number looks like a range
		boolean rangeLooksReasonable = false;

		rangeLooksReasonable |= Character.isDigit(startChar) && Character.isDigit(endChar);
		rangeLooksReasonable |= Character.isLowerCase(startChar) && Character.isLowerCase(endChar);
		rangeLooksReasonable |= Character.isUpperCase(startChar) && Character.isUpperCase(endChar);

		if (!rangeLooksReasonable) {
			logError(
					new LegendNumber(position, context, figureNumber),
					ErrorType.ERROR_TYPE_FIGURE_NUMBER_LOOKS_STRANGE,
					"figure numbers range does not look reasonable: " + figureNumber,
					"Figure number looks like a range, but we are not able to construct a reasonable one"
			);
			return;
		}

		// hence the range looks kind of reasonable
		for (char ch = startChar; ch <= endChar; ++ ch) {
			addFigure(new LegendNumber(position, context, figureNumber.substring(0, ps - 1) + ch), checkForPreexistence);
		}
	}

	private boolean parseEnumeratedFigures(String fig1, String fig2, String text, boolean checkForPreexistence, PositionIdentifier position) {
		if (fig1 == null || fig2 == null) {
			return false;
		}

		if (fig1.length() == fig2.length() && fig2.startsWith(fig1.substring(0, fig1.length() - 1))) {
			// a case for list of FX1A-FX1F
			// this time we don't really check that both are visible digit
			char ch1 = Character.toUpperCase(fig1.charAt(fig1.length() - 1));
			char ch2 = Character.toUpperCase(fig2.charAt(fig2.length() - 1));

			for (char ch = ch1; ch <= ch2; ++ ch) {
				String figureNumber = fig1.substring(0, fig1.length() - 1) + ch;

				addParsedFigures(
					figureNumber,
					text,
					checkForPreexistence,
					position
				);
			}

			return true;
		}

		// the other case - for list of figures
		if (Quanovo.isInteger(fig1) && Quanovo.isInteger(fig2)) {
			int fig1Nr = Integer.parseInt(fig1);
			int fig2Nr = Integer.parseInt(fig2);

			for (int nr = fig1Nr; nr <= fig2Nr; ++ nr) {
				addParsedFigures(
					Integer.toString(nr),
					text,
					checkForPreexistence,
					position
				);
			}

			return true;
		}

		return false;

	}

	private void parseBriefDescriptionParagraph(String[] words, String text, PositionIdentifier position) {
		if (words.length < 2) {
			return;
		}

		String firstWord = words[0];

		if (LegendNumber.isFigureStart(firstWord)) {
			for (int i = 4; i < words.length - 2; ++ i) {
				if (LegendNumber.isFigureStart(words[i]) &&
						(words[i - 1].endsWith(";") || words[i - 1].endsWith(".") || words[i - 1].equals("and"))
				) {
					// ok this is less than grave - some patents have something like
					// >>> [fig. 12] blahblahbla. [Fig. 13] to continue and continue ...
					// so if we find it, we split

					parseBriefDescriptionParagraph(Quanovo.spliceArray(words, 0, i), text, position);
					parseBriefDescriptionParagraph(Quanovo.spliceArray(words, i, words.length), text, position);
					return;
				}
			}

			scanFiguresList(text, words, 1, false, position);
		}
	}

	protected boolean isFigureEnumerationLiaisonWord(String s) {
		return s.equals("through") || s.equals("to") || s.equals("-") || s.equals("–");
	}

	protected boolean canBePartOfAnEnnumeration(String w1, String w2) {
		w2 = LegendNumber.correctDrawingNumberWithDot(w2);

		boolean b1 = (w1.length() == w2.length() &&           // same length, differing only in the last character
				w2.startsWith(w1.substring(0, w1.length() - 1)));

		boolean b2 = (Quanovo.isInteger(w1) && Quanovo.isInteger(w2));      // both are digits

		return b1 || b2;
	}

	protected boolean allWordsStartWith(String[] words, int startPos, int endPos, String prefix) {
		for (int i = startPos; i <= endPos; ++ i) {
			if (!Quanovo.getNumberPrefix(words[i]).equals(prefix)) {
				return false;
			}
		}

		return true;
	}

	protected boolean isValidSuffixOrRange(String s) {
		switch (s.length()) {
			case 1: {
				return s.charAt(0) >= 'A' && s.charAt(0) <= 'Z';
			}

			case 3: {
				return s.charAt(0) >= 'A' && s.charAt(0) <= 'Z'
						&& s.charAt(2) >= 'A' && s.charAt(2) <= 'Z'
						&& s.charAt(1) == '-';
			}
		}

		return false;
	}

	/*
	 * this function is relatively notorious and impossible to decipher. We try to parse non-regular and ill-formed main-document
	 * figure enumerated lists, like 'FIG. 3, 4A, 4B, AND 4C'
	 */
	protected int scanFiguresList(String text, String[] words, int pos, boolean checkForPreexistence, PositionIdentifier position) {
		int startPos = pos;
		while (pos < words.length) {
			// yup this is too smart
			// a figure list may start with <figure word><figure number> now also with <figure number>
			if (pos > startPos && isValidSuffixOrRange(LegendNumber.correctDrawingNumberWithDot(words[pos]))) {
				String candidate = words[startPos] + LegendNumber.correctDrawingNumberWithDot(words[pos]);
				addParsedFigures(candidate, text, checkForPreexistence, position);

				boolean goForward = false;

				if (pos < words.length - 1 && words[pos].endsWith(",") && !LegendNumber.isFigureStart(words[pos + 1])) {
					++ pos;
					goForward = true;
				} else if (pos + 1 < words.length - 1 && words[pos + 1].toLowerCase().equals("and")) {
					++ pos;
					goForward = true;
				}

				if (!goForward) {
					return pos + 1;   // next time we start from the next suffix - we will recognize list of 1 when, we encounter 1, 1, 1, 1...
				}
			}

			if (pos == startPos) {
				// try to recognize an enumerated list
				if (pos + 1 < words.length && words[pos].indexOf('-') > 0) {
					StringTokenizer dashTok = new StringTokenizer(words[pos], "-");

					if (dashTok.countTokens() == 2) {
						String seg1 = dashTok.nextToken();
						String endSeg = dashTok.nextToken(); // a paranoic check - the dash has to be followed by a figure word

						if (LegendNumber.isFigureStart(endSeg)) {
							String seg2 = LegendNumber.correctDrawingNumberWithDot(words[pos + 1]);
							if (canBePartOfAnEnnumeration(seg1, seg2)) {
								boolean success = parseEnumeratedFigures(seg1, seg2, text, checkForPreexistence, position);
								if (success) {
									pos += 2;
									continue;
								}
							}
						}
					}
				}
			}

			// fig. 1 3 2 1 shall only contain 3 2 1

			if (pos > startPos && Quanovo.isInteger(LegendNumber.correctDrawingNumberWithDot(words[pos]))) {
				String lastFig = Quanovo.getNumberPrefix(words[pos - 1]);
				if (lastFig.length() > 0 && allWordsStartWith(words, startPos, pos - 2, lastFig) && words[pos].startsWith(lastFig)) {
					return pos;
				}
			}

			// see the first if below - it goes for the case <02x> <02y>, but sometimes we also encounter the case
			// <02x> - <02y> going for it last since it is wide-open
			if (words.length >= pos + 3 && isFigureEnumerationLiaisonWord(words[pos + 1]) && canBePartOfAnEnnumeration(words[pos], words[pos + 2])) {
				boolean success = parseEnumeratedFigures(words[pos], LegendNumber.correctDrawingNumberWithDot(words[pos + 2]), text, checkForPreexistence, position);
				if (success) {
					pos += 3;
					continue;
				}
			}

			if (words.length >= pos + 4 && Quanovo.isInteger(words[pos]) && isFigureEnumerationLiaisonWord(words[pos + 2]) &&
					canBePartOfAnEnnumeration(words[pos + 1], words[pos + 3])
			) {
				boolean success = parseEnumeratedFigures(words[pos] + words[pos + 1], words[pos] + LegendNumber.correctDrawingNumberWithDot(words[pos + 3]), text, checkForPreexistence, position);
				if (success) {
					pos += 4;
					continue;
				}
			}

			if (pos + 1 <= words.length - 1 && words[pos].toLowerCase().equals("and")) {
				if (LegendNumber.isFigureStart(words[pos + 1])) {
					return pos + 1;
				}

				++ pos;
				continue;
			}

			String figureNr = LegendNumber.correctDrawingNumberWithDot(words[pos], ":;.");

			// fence approaching - we might have two words: a digit and then UpperCaseLetter or a dash

			if (Quanovo.isInteger(words[pos]) && (pos < words.length - 2)) {
				String nextWordCleaned = LegendNumber.correctDrawingNumberWithDot(words[pos + 1]);
				if (nextWordCleaned.length() == 3 && nextWordCleaned.charAt(1) == '-' ||
						nextWordCleaned.length() == 1 && Character.isUpperCase(nextWordCleaned.charAt(0))
				) {
					figureNr = words[pos] + nextWordCleaned;
					++ pos;
				}
			}

			StringTokenizer tok = new StringTokenizer(LegendNumber.correctDrawingNumberWithDot(figureNr), ",");
			while (tok.hasMoreTokens()) {
				addParsedFigures(tok.nextToken(), text, checkForPreexistence, position);
			}

			boolean goForward = false;

			if (pos < words.length - 1 && words[pos].endsWith(",") && !LegendNumber.isFigureStart(words[pos + 1])) {
				++ pos;
				goForward = true;
			} else if (pos + 1 < words.length - 1 && words[pos + 1].toLowerCase().equals("and")) {
				++ pos;
				goForward = true;
			}

			if (!goForward) {
				return pos + 1;
			}
		}

		return pos + 1;
	}

	protected void parseBriefDescriptionParagraph(String text, PositionIdentifier position) {
		String[] words = Quanovo.splitWords(text);
		parseBriefDescriptionParagraph(words, text, position);
	}

	// page dimensions which we consider acceptable
	protected boolean isAcceptableDimension(PageDimensions dim) {
		double realWidth = Math.max(dim.getWidth(), dim.getHeight()) * 2.54;
		double realHeight = Math.min(dim.getWidth(), dim.getHeight()) * 2.54;

		boolean isFirst = Quanovo.equalFloats(realWidth, 29.7, options.getPageDimensionsTolerance()) && Quanovo.equalFloats(realHeight, 21.0, options.getPageDimensionsTolerance());
		boolean isSecond = Quanovo.equalFloats(realWidth, 27.9, options.getPageDimensionsTolerance()) && Quanovo.equalFloats(realHeight, 21.6, options.getPageDimensionsTolerance());

		return isFirst || isSecond;
	}

	// verify that all the pages in the text have acceptable dimensions
	protected void checkPageDimensions() {
		if (pageDimensions.isEmpty()) {
			LegendNumber legendNumber = new LegendNumber(PositionIdentifier.createUnidentifiedPosition(PositionIdentifier.SOURCE_MAIN_WORD), "", "");
			logError(legendNumber, ErrorType.ERROR_TYPE_UNDEFINED_TYPE, "no page size info detected in the file", "no page size information found in the file. File empty?");
			return;
		}

		for (PageDimensions dim : pageDimensions) {
			if (!isAcceptableDimension(dim)) {
				LegendNumber number = new LegendNumber(
						PositionIdentifier.createUnidentifiedPosition(PositionIdentifier.SOURCE_MAIN_WORD),
						"Dimension " + dim + " is unacceptable",
						"page size " + dim
				);

				logError(
						number,
						ErrorType.ERROR_TYPE_UNACCEPTABLE_PAGE_SIZE,
						"Page dimension " + dim + " cm is unacceptable",
						"Some pages in the document have a dimension of " + dim + " cm is unacceptable"
				);
			}
		}
	}


	protected void checkLineSpacing(String txt, double spacing, PositionIdentifier position) {
		if (txt.replace("\n", "").length() < 2) {
			return;
		}

		if (!options.getCheckSpacingRules()) {
			return;
		}

		if (spacing < 1.49) {
			String context = txt.substring(0, Math.min(txt.length(), 20));
			String bigContext = txt.substring(0, Math.min(txt.length(), 70));
			LegendNumber number = new LegendNumber(position, context, context);

			logError(
					number,
					ErrorType.ERROR_TYPE_LINE_SPACING,
					String.format("Text spacing too low: %.2f", spacing),
					String.format("Line spacing has to be at least 1.5, while the text '%s' has %.2f", bigContext, spacing)
			);
		}
	}

	double lastLineSpacing = 1.0;
	StringBuilder lastSpacingText = new StringBuilder();

	protected void processSpacingPara(String paraText, double lineSpacing, PositionIdentifier position) {
		if (!Quanovo.equalFloats(lastLineSpacing, lineSpacing)) {
			checkLineSpacing(lastSpacingText.toString(), lastLineSpacing, position);
			lastSpacingText.delete(0, lastSpacingText.length());
		}

		lastSpacingText.append(paraText + "\n");
		lastLineSpacing = lineSpacing;
	}

	protected void checkForbiddenTextRules(String paraText, PositionIdentifier position) {
		Set<String> whiteList = options.getWhiteListExpressions();

		String[] words = Quanovo.splitWords(paraText);
		for (int i = 0; i < words.length; ++ i) {
			for (ForbiddenTextRule rule : options.getForbiddenTextRules()) {
				IntraDocumentError err = rule.matches(words, i, whiteList, position);
				if (err != null) {
					res.errors.add(err);
				}
			}
		}
	}

	/**
	 * runs the unparametrized rules
	 */
	protected void runTrunkTests(Collection<Pair<PositionIdentifier, String>> paras) throws Exception {
		checkPageDimensions();

		for (Pair<PositionIdentifier, String> paragraph : paras) {
			PositionIdentifier position = paragraph.getFirst();
			String paraText = paragraph.getSecond();

			processParagraph(paraText, position);
			checkForbiddenTextRules(paraText, position);
		}

		if (this.parserState == State.BEGINNING) {
			logError(
					new LegendNumber(PositionIdentifier.createUnidentifiedPosition(PositionIdentifier.SOURCE_MAIN_WORD), "(no brief text)", "0INTERNAL_ERROR"),
					ErrorType.ERROR_TYPE_SERIOUS_ERROR,
					"Brief Description start not detected",
					"The tool could not detect the Brief Description start paragraph. As a result, the whole text has been parsed as one single chunk of preamble"
			);
		}

		if (this.parserState == State.FIGURES) {
			logError(
					new LegendNumber(PositionIdentifier.createUnidentifiedPosition(PositionIdentifier.SOURCE_MAIN_WORD), "(no main text)", "0INTERNAL_ERROR"),
					ErrorType.ERROR_TYPE_SERIOUS_ERROR,
					"Description start not detected",
					"The tool could not detect the Description start paragraph. As a result, the whole text after the Brief Description paragraph has been parsed as a BriefDescription part"
			);
		}
	}
}
