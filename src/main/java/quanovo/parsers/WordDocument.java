/*
 * Loads a binary Word document with Apache POI HWPF and precomputes each paragraph's list override
 * index (ilfo) and its rendered list number. The constructor runs init, which records paragraphs
 * in document order, then fillParaNumbering, which counts paragraphs per ilfo and formats each
 * number through getNumberStringOf. getParagraphsWithIds later chooses the longest list whose
 * numbers are all valid and carries its numbers forward as labels for the paragraphs that follow.
 * getParaText, getSpacing and fillPageDimensions read text, line spacing and page sizes from the
 * same document.
 */
package quanovo.parsers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.SectionProperties;

import quanovo.Quanovo;

public class WordDocument{
	public final HWPFDocument doc;
	public final ListTables listTables;
	
	/**
	 * Document-ordered pairs of ilfo (null outside lists) and paragraph.
	 */
	protected ArrayList<Pair<Integer, Paragraph>> paragraphsWithIds;
	/**
	 * Keyed by instance, so only the Paragraph instances held in paragraphsWithIds are found.
	 */
	protected Map<Paragraph, String> paragraphNumbering; //maps paragraph instance => numbering text
	/**
	 * After init, holds the final paragraph count of each ilfo.
	 */
	protected Map<Integer, Integer> numberingInstancesCnt; //maps list id => its length

	public WordDocument(InputStream is) throws Exception{
		this.doc = new HWPFDocument(is);
		this.listTables = doc.getListTables();
		init();
	}
	
	private void init() {
		Range range = doc.getRange();
		paragraphsWithIds = new ArrayList<Pair<Integer,Paragraph>>();
		for (int i = 0; i < range.numParagraphs(); i++) {
			Paragraph para = range.getParagraph(i);
			Integer paraId = null;
			// An ilfo of 0 is stored as null so fillParaNumbering and the list selection skip the
			// paragraph.
			if(para.getIlfo() != 0) paraId = para.getIlfo();
			paragraphsWithIds.add(new Pair<Integer, Paragraph>(paraId, para));
		}
		
		this.fillParaNumbering();
	}
	
	private void fillParaNumbering(){
		paragraphNumbering = new IdentityHashMap<>();
		numberingInstancesCnt = new HashMap<>();
		for(Pair<Integer, Paragraph> para : paragraphsWithIds){
			Integer enumId = para.getFirst();
			if(enumId == null) continue;
			Integer enumNr = numberingInstancesCnt.get(enumId);
			if(enumNr == null) enumNr = 0;
			// The counter runs per ilfo across all levels, so the third paragraph of a list is
			// numbered 3 whatever its ilvl.
			numberingInstancesCnt.put(enumId, enumNr+1);
			String paraNumbStr = getNumberStringOf(para.getSecond(), numberingInstancesCnt.get(enumId));
			paragraphNumbering.put(para.getSecond(), paraNumbStr);
		}
	}
	
	protected int getSpacing(Paragraph para){
		if(para.getLineSpacing() == null) return -1;
		int brute = para.getLineSpacing().toInt();
		// A raw 100 is mapped to 240 and anything below 1800 returned as is; larger values are
		// rebuilt from their low two bytes, e.g. 0x12345 gives 0x45 + 0x23*256 = 9029.
		if(brute == 100) brute = 240;
		if(brute < 1800) return brute;
		int byte1 = (brute) & 0xFF;
		int byte2 = (brute>>8) & 0xFF;		
		return byte1 + byte2*256;
	}
	
	protected String getParaText(Paragraph para){
		StringBuilder bld = new StringBuilder();
		for(int i=0;i<para.numCharacterRuns();++i){
			CharacterRun run = para.getCharacterRun(i);
			if(!run.isMarkedDeleted()) bld.append(run.text());			
		}
		// Deleted runs are skipped, carriage returns become newlines and one trailing newline is
		// dropped.
		String ret = bld.toString().replace('\r', '\n');
		if(ret.endsWith("\n")) ret = ret.substring(0, ret.length()-1);
		if(Quanovo.embedParagraphNumberIntoParagraphText)
			return FigureListWordParser.glueParagraphNumberAndBody(paragraphNumbering.get(para), ret);
		return ret;
	}
	
	public void fillPageDimensions(Set<PageDimensions> pageDimensions) throws Exception{
		ArrayList<SEPX> sections = doc.getSectionTable().getSections();
		for(SEPX sec : sections){
			SectionProperties secProp = sec.getSectionProperties();
			pageDimensions.add(new PageDimensions(secProp.getXaPage(), secProp.getYaPage()));
		}
	}
	
	protected String fixNumberText(String in){
		//control characters up to 0x0a mark the place of the level number; they are replaced by (char)1
		StringBuilder z = new StringBuilder();
		int nrO = 0;
		for(char ch : in.toCharArray()){
			if(ch > 0x0a) z.append(ch);
			else{
				// Each placeholder is normalised to (char)1 so getNumberStringOf can substitute
				// it; texts with other than one placeholder are reported but still returned.
				z.append((char)1);
				++nrO;
			}
		}
		if(nrO != 1) System.err.format("unsupported list format type: %s\n", z.toString().replace((char)1, 'X'));
		return z.toString();
	}
	
	private boolean error_encountered_while_getting_para_numbering = false;
	public String getNumberStringOf(Paragraph para, Integer nrOrdine){
		if(nrOrdine == null) return null;
		try{
			// ilfo is the 1-based index of the paragraph's list override, which names the list id
			ListData listdata = listTables.getListData(listTables.getLfo(para.getIlfo()).getLsid());
			ListLevel[] listlevel = listdata.getLevels();
			ListLevel lvl = listlevel[para.getIlvl()];
			String numberText = fixNumberText(lvl.getNumberText());
			// Every placeholder receives the same count, e.g. a number text of placeholder plus
			// ")" with count 3 becomes "3)".
			return numberText.replace(String.valueOf((char)1), nrOrdine.toString());
		}
		catch(Exception e){
			// The flag is per instance, so only the first failure prints a trace; the paragraph
			// simply gets a null number.
			if(!error_encountered_while_getting_para_numbering){
				e.printStackTrace();
				System.err.println("error while getting paragraph numbering, further messages of this error will be supressed");
			}
			error_encountered_while_getting_para_numbering = true;
			return null; //this error is not critical, so continue
		}
	}

	public List<Pair<String,Pair<Integer, Paragraph>>> getParagraphsWithIds(){
		//nr - used only to produce unique IDs for further referencing - will not be used otherwise.
		//this is not very reliable but hopefully it works
		
		HashSet<Integer> blackList = new HashSet<>();
		
		//do not use numbering-numbered paragraphs for determining the paragraph index.
		for(Pair<Integer, Paragraph> para : paragraphsWithIds){
			String paraNumbStr = paragraphNumbering.get(para.getSecond());
			// One invalid number excludes its whole list; non-list paragraphs add a null key,
			// which matches no counted list.
			if( !FigureListWordParser.isValidParagraphNumber(paraNumbStr) ) blackList.add(para.getFirst());
		}
		
		// Picks the list with the most paragraphs, the first met in HashMap order winning ties;
		// with none eligible the id stays -1 and every label stays null.
		int maxValue=-1, maxValueEnumId = -1;
		for(Integer enumId : numberingInstancesCnt.keySet()){
			if(blackList.contains(enumId)) continue;
			if(numberingInstancesCnt.get(enumId) > maxValue){ 
				maxValueEnumId = enumId;
				maxValue = numberingInstancesCnt.get(enumId);
			}
		}
		ArrayList<Pair<String, Pair<Integer, Paragraph>>> res = new ArrayList<>();
		String curParaNumber = null;
		Integer nr = 0;
		for(Pair<Integer, Paragraph> para : paragraphsWithIds){
			nr++;
			Integer enumId = para.getFirst();
			// The Integer unboxes against the int, so ids compare by value.
			if(enumId != null && enumId == maxValueEnumId)
				curParaNumber = paragraphNumbering.get(para.getSecond());
			// Each paragraph gets the latest number seen from the chosen list (its own if it
			// belongs to it) and its 1-based position.
			res.add(new Pair<String, Pair<Integer, Paragraph>>(curParaNumber, new Pair<Integer, Paragraph>(nr, para.getSecond())));
		}
		return res;
	}
	
}
