/*
 * Builds a VBScript from a Base64-encoded template and runs it to point Microsoft Word at the
 * place a PatentError refers to. seekTo picks the error's first number whose position comes from
 * the main Word source, takes that position's Word paragraph number and its text, and substitutes
 * them, with the document path, into the template's %%...%% placeholders. It writes the result to
 * a temporary .vbs file and starts it with wscript on a background thread.
 */
package quanovo;

import java.io.File;
import java.io.FileWriter;
import java.util.Collection;

import javax.xml.bind.DatatypeConverter;

import quanovo.parsers.LegendNumber;
import quanovo.parsers.PositionIdentifier;

public class WordInterfacer {

  //Base64-encoded VBScript template; %%...%% placeholders are filled in by seekTo
  public static String vbsScriptEncoded =
      "c0FwcCA9ICJXb3JkLkFwcGxpY2F0aW9uIg0KJ3NXb3JkRG9jUGF0aCA9ICJDOlxVc2Vyc1xDb25zdGFudGluXERlc2t0b3BccmVhbF90ZXN0LmRvY3giDQonc1NlYXJjaFRleHQgPSAiU21hcnRDdXQgUHJvIg0KJ2lQYXJhZ3JhcGhOdW1iZXIgPSAyMQ0KDQpzV29yZERvY1BhdGggPSAlJXdvcmREb2NQYXRoJSUNCmlQYXJhZ3JhcGhOdW1iZXIgPSAlJXBhcmFncmFwaE51bWJlciUlDQpzU2VhcmNoVGV4dCA9ICUlc2VhcmNoVGV4dCUlDQoNCidvYmpXb3JkID0gSXNBcHBSdW5uaW5nKHNBcHApDQonU2V0IG9ialdvcmQgPSBHZXRPYmplY3QoLCBzQXBwKQ0KT24gRXJyb3IgUmVzdW1lIE5leHQNClNldCBvYmpEb2N1bWVudCA9IEdldE9iamVjdChzV29yZERvY1BhdGgpDQoNCklmIG9iakRvY3VtZW50IElzIE5vdGhpbmcgVGhlbg0KCVdTY3JpcHQuUXVpdCAxDQoJJ3RvZG86IGxhdW5jaCBXb3JkIGFwcCBvciBkZXRlY3QgYWxyZWFkeS1ydW5uaW5nIG9uZQ0KCUNvbnN0IHdkRG9Ob3RTYXZlQ2hhbmdlcyA9IDANCglTZXQgb2JqV29yZCA9IENyZWF0ZU9iamVjdCgiV29yZC5BcHBsaWNhdGlvbiIpDQoJb2JqV29yZC5WaXNpYmxlID0gVHJ1ZQ0KCW9ialdvcmQuRGlzcGxheUFsZXJ0cyA9IEZhbHNlDQoJU2V0IG9iakRvY3VtZW50ID0gb2JqV29yZC5Eb2N1bWVudHMuT3BlbiAoc1dvcmREb2NQYXRoLCwgVHJ1ZSkNCkVsc2UNCglTZXQgb2JqV29yZCA9IG9iakRvY3VtZW50LkFwcGxpY2F0aW9uDQoJb2JqV29yZC5WaXNpYmxlID0gVHJ1ZQ0KCW9ialdvcmQuQWN0aXZhdGUNCgknTXNnQm94IG9ialdvcmQNCgknTXNnQm94ICJBcHAgYWxyZWFkeSBydW5uaW5nIg0KCSdNc2dCb3ggb2JqV29yZC5Eb2N1bWVudHMuQ291bnQNCkVuZCBJZg0KDQonb2JqRG9jdW1lbnQuUGFyYWdyYXBocygyMSkuUmFuZ2UuQ2hhcmFjdGVycygxKS5TZWxlY3QNCm9iakRvY3VtZW50LlBhcmFncmFwaHMoaVBhcmFncmFwaE51bWJlcikuUmFuZ2UuU2VsZWN0DQonb2JqRG9jdW1lbnQuUGFyYWdyYXBocygyMSkuUmFuZ2UuRmluZC5FeGVjdXRlKCJsYXllciIpDQoNCldpdGggb2JqV29yZC5TZWxlY3Rpb24uRmluZA0KCS5UZXh0ID0gc1NlYXJjaFRleHQNCgkuUmVwbGFjZW1lbnQuVGV4dCA9ICIiDQoJLkZvcm1hdCA9IEZhbHNlDQoJLk1hdGNoQ2FzZSA9IEZhbHNlDQoJLk1hdGNoV2hvbGVXb3JkID0gRmFsc2UNCgkuTWF0Y2hXaWxkY2FyZHMgPSBGYWxzZQ0KCS5NYXRjaFNvdW5kc0xpa2UgPSBGYWxzZQ0KCS5NYXRjaEFsbFdvcmRGb3JtcyA9IEZhbHNlDQpFbmQgV2l0aA0Kb2JqV29yZC5TZWxlY3Rpb24uRmluZC5FeGVjdXRlDQpXU2NyaXB0LlF1aXQgMA0KDQonU2V0IGxpc3RQYXJhcyA9IG9iakRvY3VtZW50Lkxpc3RQYXJhZ3JhcGhzDQonTXNnQm94ICJudW1iZXJlZCBwYXJhczogIiAmIGxpc3RQYXJhcy5Db3VudA0KJ0ZvciBjb3VudGVyID0gMSB0byA1J2xpc3RQYXJhcy5Db3VudA0KCSdNc2dCb3ggbGlzdFBhcmFzKGNvdW50ZXIpLlNlbGVjdE51bWJlcigpDQoJJ01zZ0JveCBsaXN0UGFyYXMuSXRlbShjb3VudGVyKS5Gb3JtYXQuU3BhY2VCZWZvcmUNCicJbGlzdFBhcmFzKGNvdW50ZXIpLlNlbGVjdCgpDQonTmV4dA0KDQonU2V0IG9ialJhbmdlID0gb2JqRG9jdW1lbnQuQ29udGVudA0KJ3N0ckNvbnRlbnRzID0gb2JqV29yZC5DbGVhblN0cmluZyhvYmpSYW5nZS5UZXh0KQ0KDQonb2JqV29yZC5RdWl0IHdkRG9Ob3RTYXZlQ2hhbmdlcw0KJ01zZ0JveCBvYmpXb3JkLkRvY3VtZW50cy5Db3VudA0KJ01zZ0JveCBzdHJDb250ZW50cw0KDQonU3ViIElzQXBwUnVubmluZyhCeVZhbCBzQXBwTmFtZSkgYXMgQm9vbGVhbg0KJwlJc0FwcFJ1bm5pbmcgPSBUcnVlDQonRW5kIFN1Yg0KRnVuY3Rpb24gSXNBcHBSdW5uaW5nKEJ5VmFsIHNBcHBOYW1lKQ0KJwlJc0FwcFJ1bm5pbmcgPSBGYWxzZQ0KJwlFeGl0IEZ1bmN0aW9uDQonCURpbSBvQXBwIEFzIE9iamVjdA0KJwlPbiBFcnJvciBSZXN1bWUgTmV4dA0KCVNldCBvQXBwID0gR2V0T2JqZWN0KCwgc0FwcE5hbWUpDQoJSWYgTm90IG9BcHAgSXMgTm90aGluZyBUaGVuDQoJCU1zZ0JveCAicmV0dXJuaW5nICINCgkJTXNnQm94IG9BcHANCgkJSXNBcHBSdW5uaW5nID0gb0FwcA0KCQlFeGl0IEZ1bmN0aW9uDQoJCSdTZXQgb0FwcCA9IE5vdGhpbmcNCgkJJ0lzQXBwUnVubmluZyA9IFRydWUNCglFbmQgSWYNCglJc0FwcFJ1bm5pbmcgPSBGYWxzZQ0KRW5kIEZ1bmN0aW9uDQo=";

  private final String wordFileName;
  private final String vbsScriptDecoded;

  public WordInterfacer(String wordFileName) {
    try {
      this.wordFileName = wordFileName;
      // The template is decoded once per instance, so each seekTo call only does string
      // replacement. The charset name raises a checked exception, which is rethrown unchecked
      // here.
      this.vbsScriptDecoded = new String(DatatypeConverter.parseBase64Binary(vbsScriptEncoded), "US-ASCII");
    } catch (Exception e) {
      throw new RuntimeException("error initializing WordInterfacer", e);
    }
  }

  //false if there is no error or not on Windows; true otherwise, even when nothing gets started
  public boolean seekTo(PatentError err) {
    if (err == null) return false;
    if (!Quanovo.runningInWindows())
      return false;
    // Only positions whose source is the main Word document can be located in Word, so other
    // numbers of the error are ignored.
    LegendNumber wordPos = getWordPositionIdentifier(err.getNumbers());
    if (wordPos == null)
      return true;
    if (getParagraphNr(wordPos) == null)
      return true;
    // The path and search text are embedded as quoted VBScript literals via escapeForVBS. The
    // paragraph number is inserted bare, so it lands in the script as a numeric value.
    final String finalVBScript = vbsScriptDecoded
        .replace("%%wordDocPath%%", escapeForVBS(wordFileName))
        .replace("%%searchText%%", escapeForVBS(getSearchText(wordPos)))
        .replace("%%paragraphNumber%%", Integer.toString(getParagraphNr(wordPos)));
    // The file write and the process launch run on their own thread, so seekTo returns without
    // waiting for them. An exception there is thrown on that thread, not to seekTo's caller.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          File scriptFile = File.createTempFile("msword_seeker", ".vbs");
          // The temporary file is removed when the JVM exits, not when the script finishes, so it
          // stays available to wscript.
          scriptFile.deleteOnExit();
          FileWriter wr = new FileWriter(scriptFile);
          wr.write(finalVBScript);
          wr.close();
          // The path is wrapped in double quotes so that a temp directory containing spaces is
          // passed to wscript as a single argument.
          Runtime.getRuntime()
              .exec(String.format("wscript \"%s\"",
                  scriptFile.getCanonicalPath()));
        } catch (Exception e) {
          throw new RuntimeException("err running vbs script", e);
        }
      }
    }).start();
    return true;
  }

  /**
   * Returns the first matching number in the collection's iteration order, or null if none comes
   * from the main Word source.
   */
  private static LegendNumber getWordPositionIdentifier(Collection<LegendNumber> numbers) {
    for (LegendNumber candidate : numbers) {
      if (candidate.getPosition().getSourceId() == PositionIdentifier.SOURCE_MAIN_WORD)
        return candidate;
    }
    return null;
  }

  /**
   * Doubles every embedded quote and wraps the whole text in quotes, the VBScript string-literal
   * form; for example, a"b becomes "a""b".
   */
  private static String escapeForVBS(String text) {
    return "\"" + text.replace("\"", "\"\"") + "\"";
  }

  private String getSearchText(LegendNumber wordPos) {
    String tentativeRes = wordPos.getText();
    String paragraphNr = wordPos.getPosition().getParagraphId();
    // Strips a leading paragraph identifier from the label so the Word search looks only for the
    // remaining text; for example, text "12 housing" with paragraph id "12" becomes "housing".
    // With no identifier, or a text that does not start with it, the text is used unchanged.
    if (paragraphNr != null && tentativeRes.startsWith(paragraphNr))
      return tentativeRes.substring(paragraphNr.length()).trim();
    return tentativeRes;
  }

  private Integer getParagraphNr(LegendNumber wordPos) {
    // Callers pass only numbers selected by getWordPositionIdentifier, so any other source here is
    // treated as an internal error.
    if (wordPos.getPosition().getSourceId() != PositionIdentifier.SOURCE_MAIN_WORD)
      throw new RuntimeException("huge bug 12431");
    if (wordPos.getPosition().getWordParaNumber() == null)
      return null; //not possible to turn this position into proper linking
    return wordPos.getPosition().getWordParaNumber();
  }
}
