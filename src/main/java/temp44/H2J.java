/*
 * Converts a parsed HWP document into two JSON files written next to the input file. Gson first
 * serializes the whole HWPFile object graph into result. The header, footer and table passes each
 * parse result again with json-simple, add "text-String" entries taken from the hwplib objects,
 * and store the edited tree back in result, so each pass sees the edits of the ones before it. A
 * final pass adds paragraph text across all sections, while a separate map of plain paragraph
 * strings is kept in Text.
 */
package temp44;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.Section;
import kr.dogfoot.hwplib.object.bodytext.control.Control;
import kr.dogfoot.hwplib.object.bodytext.control.ControlFooter;
import kr.dogfoot.hwplib.object.bodytext.control.ControlHeader;
import kr.dogfoot.hwplib.object.bodytext.control.ControlType;
import kr.dogfoot.hwplib.object.bodytext.control.ControlTable;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class H2J {

	/**
	 * JSON text shared by the passes. Each pass parses it, edits the tree and overwrites it, so
	 * the text written to test.json carries every pass's additions.
	 */
	private String result = "";
	/**
	 * Plain-text JSON built by makeText. It maps "section i" to an object of "para_k" strings and
	 * is written to onlytext.json.
	 */
	private String Text = "";
	private JSONObject sectionText;
	private JSONObject documentText = new JSONObject();

	private File f;
	private HWPFile hwpfile;

	public H2J(HWPFile hwpfile, File f) {
		this.hwpfile=hwpfile;
		this.f=f;
	}

	/**
	 * makeText must run before paragraphText, because paragraphText parses result and expects the
	 * Gson tree with edited header, footer and table text.
	 */
	public void toJson() throws Exception {
		makeText(hwpfile);
		paragraphText(result);
		write(result, f.getParentFile().toString() + File.separator + "test.json");
		write(Text, f.getParentFile().toString() + File.separator + "onlytext.json");
	}

	/**
	 * Walks every document section and indexes that section's pList in the JSON by paragraph number.
	 */
	private void paragraphText(String string) throws Exception {
		JSONParser jp = new JSONParser();
		JSONObject jsonObj = (JSONObject) jp.parse(string);
		JSONObject bodyText = (JSONObject) jsonObj.get("bodyText");
		JSONArray sList = (JSONArray) bodyText.get("sectionList");
		// Loop bounds come from hwplib while elements come from the JSON. This relies on Gson
		// writing sectionList and paragraphList in list order, so indexes s and i name the same
		// section and paragraph in both.
		for (int s = 0; s < hwpfile.getBodyText().getSectionList().size(); s++) {
			JSONObject section = (JSONObject) sList.get(s);
			JSONArray pList = (JSONArray) section.get("paragraphList");
			for (int i = 0; i < hwpfile.getBodyText().getSectionList().get(s).getParagraphCount(); i++) {
				JSONObject paragraph = (JSONObject) pList.get(i);
				// A paragraph without a text record gets an empty "text-String" and no
				// "not-normal" key.
				if (hwpfile.getBodyText().getSectionList().get(s).getParagraph(i).getText() != null) {
					paragraph.put("text-String", hwpfile.getBodyText().getSectionList().get(s).getParagraph(i).getText().getNormalString(0));	
					// Char list size minus the length of getNormalString(0). For example, 12 chars
					// whose normal string has 10 characters give 2.
					int notNormal = hwpfile.getBodyText().getSectionList().get(s).getParagraph(i).getText().getCharList().size()-hwpfile.getBodyText().getSectionList().get(s).getParagraph(i).getText().getNormalString(0).length();
					paragraph.put("not-normal", notNormal);					
				}else {
					paragraph.put("text-String", "");
				}
			}
		}
		result = jsonObj.toJSONString();
	}

	/**
	 * Fills "text-String" for header controls, looking only at the paragraphs of the first
	 * section. The control's JSON "paragraphList" is an object whose own "paragraphList" array
	 * holds the paragraphs.
	 */
	private void HeaderControl(HWPFile hwpFile) throws Exception {
		JSONParser jp = new JSONParser();
		JSONObject jsonObj = (JSONObject) jp.parse(result);
		JSONObject bodyText = (JSONObject) jsonObj.get("bodyText");
		JSONArray sList = (JSONArray) bodyText.get("sectionList");
		JSONObject section = (JSONObject) sList.get(0);
		JSONArray pList = (JSONArray) section.get("paragraphList");
		Section s = hwpFile.getBodyText().getSectionList().get(0);
		for(int i=0; i<s.getParagraphCount(); i++) {
			Paragraph paragraph = s.getParagraph(i);
			JSONObject pp = (JSONObject) pList.get(i);
			if(paragraph.getControlList() != null) {
				// The JSON controlList index j is taken to match hwplib control index j, since
				// Gson keeps list order.
				JSONArray pp_cList = (JSONArray) pp.get("controlList");
				for(int j=0; j<paragraph.getControlList().size(); j++) {
					// ctrl id "head"
					if(paragraph.getControlList().get(j).getType()==ControlType.Header) {
						JSONObject control = (JSONObject) pp_cList.get(j);
						JSONObject c_p = (JSONObject) control.get("paragraphList");
						JSONArray c_p_p = (JSONArray) c_p.get("paragraphList");
						JSONObject c_p_p_0 = (JSONObject)c_p_p.get(0);
						// Only the first inner paragraph receives text, and it gets the normal
						// string of the header's whole paragraph list, so later inner paragraphs
						// have no "text-String".
						c_p_p_0.put("text-String", ((ControlHeader)paragraph.getControlList().get(j)).getParagraphList().getNormalString());
					}
				}
			}
		}
		result=jsonObj.toJSONString();
	}

	/**
	 * Same walk as HeaderControl, but for footer controls in the first section.
	 */
	private void FooterControl(HWPFile hwpFile) throws Exception {
		JSONParser jp = new JSONParser();
		JSONObject jsonObj = (JSONObject) jp.parse(result);
		JSONObject bodyText = (JSONObject) jsonObj.get("bodyText");
		JSONArray sList = (JSONArray) bodyText.get("sectionList");
		JSONObject section = (JSONObject) sList.get(0);
		JSONArray pList = (JSONArray) section.get("paragraphList");
		Section s = hwpFile.getBodyText().getSectionList().get(0);
		for(int i=0; i<s.getParagraphCount(); i++) {
			Paragraph paragraph = s.getParagraph(i);
			JSONObject pp = (JSONObject) pList.get(i);
			if(paragraph.getControlList() != null) {
				JSONArray pp_cList = (JSONArray) pp.get("controlList");
				for(int j=0; j<paragraph.getControlList().size(); j++) {
					// ctrl id "foot"
					if(paragraph.getControlList().get(j).getType()==ControlType.Footer) {
						JSONObject control = (JSONObject) pp_cList.get(j);
						JSONObject c_p = (JSONObject) control.get("paragraphList");
						JSONArray c_p_p = (JSONArray) c_p.get("paragraphList");
						JSONObject c_p_p_0 = (JSONObject)c_p_p.get(0);
						c_p_p_0.put("text-String", ((ControlFooter)paragraph.getControlList().get(j)).getParagraphList().getNormalString());
					}
				}
			}
		}
		result=jsonObj.toJSONString();
	}

	private void Endnote(HWPFile hwpfile) throws Exception {
	}

	/**
	 * Builds result through Gson and the three control passes, then builds Text from every
	 * section. paragraphText is not called here, so result lacks body "text-String" entries until
	 * toJson runs it.
	 */
	public void makeText(HWPFile hwpfile) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		result = gson.toJson(hwpfile);
		HeaderControl(hwpfile);
		FooterControl(hwpfile);
		tableText(hwpfile);
		for (int i = 0; i < hwpfile.getBodyText().getSectionList().size(); i++) {
			sectionText = new JSONObject();
			for (int k = 0; k < hwpfile.getBodyText().getSectionList().get(i).getParagraphCount(); k++) {
				// Paragraphs with no text record are skipped, so keys can have gaps: text only in
				// paragraphs 0 and 2 gives para_0 and para_2.
				if (hwpfile.getBodyText().getSectionList().get(i).getParagraph(k).getText() != null) {
					sectionText.put("para_" + k,
							hwpfile.getBodyText().getSectionList().get(i).getParagraph(k).getText().getNormalString(0));
				}
			}
			documentText.put("section " + i, sectionText);
		}

		Text = documentText.toJSONString();
	}

	/**
	 * Adds "text-String" to every paragraph of every cell of each table control in the first
	 * section. It walks rowList and cellList in the JSON by the same indexes as the hwplib rows
	 * and cells.
	 */
	private void tableText(HWPFile hwpFile) throws Exception {
		JSONParser jp = new JSONParser();
		JSONObject jsonObj = (JSONObject) jp.parse(result);
		JSONObject bodyText = (JSONObject) jsonObj.get("bodyText");
		JSONArray sList = (JSONArray) bodyText.get("sectionList");
		JSONObject section = (JSONObject) sList.get(0);
		JSONArray pList = (JSONArray) section.get("paragraphList");
		Section s = hwpFile.getBodyText().getSectionList().get(0);
		for (int i = 0; i < s.getParagraphCount(); i++) {
			Paragraph paragraph = s.getParagraph(i);
			JSONObject pp = (JSONObject) pList.get(i);
			if (paragraph.getControlList() != null) {
				JSONArray pp_cList = (JSONArray) pp.get("controlList");
				for (int j = 0; j < paragraph.getControlList().size(); j++) {
					// ctrl id "tbl "
					if (paragraph.getControlList().get(j).getType() == ControlType.Table) {
						JSONObject control = (JSONObject) pp_cList.get(j);
						JSONArray rowList = (JSONArray) control.get("rowList");
						for (int k = 0; k < rowList.size(); k++) {
							JSONObject row = (JSONObject) rowList.get(k);
							JSONArray cellList = (JSONArray) row.get("cellList");
							for (int l = 0; l < cellList.size(); l++) {
								JSONObject cell = (JSONObject) cellList.get(l);
								JSONObject c_p = (JSONObject) cell.get("paragraphList");
								JSONArray c_p_p = (JSONArray) c_p.get("paragraphList");
								// The paragraph count comes from the hwplib cell, so c_p_p.get(f)
								// relies on the JSON cell holding the same paragraphs in the same
								// order.
								for (int f = 0; f < ((ControlTable) paragraph.getControlList().get(j)).getRowList().get(k)
										.getCellList().get(l).getParagraphList().getParagraphCount(); f++) {
									JSONObject c_p_p_f = (JSONObject) c_p_p.get(f);
									if (((ControlTable) paragraph.getControlList().get(j)).getRowList().get(k).getCellList()
											.get(l).getParagraphList().getParagraph(f).getText() != null) {
										String temp = ((ControlTable) paragraph.getControlList().get(j)).getRowList().get(k)
												.getCellList().get(l).getParagraphList().getParagraph(f).getNormalString();
										String temp2 = "";
										// Only one trailing newline is removed: "abc\n" becomes
										// "abc", and "ab\n\n" becomes "ab\n".
										if (temp.endsWith("\n")) {
											temp2 = temp.substring(0, temp.length() - 1);
											c_p_p_f.put("text-String", temp2);
										} else {
											c_p_p_f.put("text-String", temp);
										}
									} else {
										// A cell paragraph without a text record still gets an
										// empty string, so every cell paragraph of these tables
										// has the key.
										c_p_p_f.put("text-String", "");
									}
								}
							}
						}
					}
				}
			}
		}
		result = jsonObj.toJSONString();
	}

	/**
	 * Errors are thrown on to the caller. The streams are not closed when write throws.
	 */
	@SuppressWarnings("resource")
	public void write(String json, String savepath) throws Exception {
		try {
			// FileOutputStream without the append flag truncates any existing file at savepath.
			FileOutputStream fos = new FileOutputStream(savepath);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);

			bw.write(json);
			// Flushing moves the BufferedWriter's buffered characters into osw before the streams
			// are closed. bw itself is never closed, so without this flush the buffered text would
			// be lost.
			bw.flush();
			osw.close();
			fos.close();
		} catch (Exception e) {
			throw e;
		}
	}
}
