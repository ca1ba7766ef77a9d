/*
 * Builds a new HWP file from a JSON document, keyed in an office-document layout, that is read
 * from the input file's directory. toHwp reads content.json and styles.json. make then starts from
 * a blank HWP file, turns each "text:p" entry into a paragraph of the first section, appends its
 * span or paragraph text, and writes make.hwp to the same directory.
 */
package temp44;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.Section;
import kr.dogfoot.hwplib.tool.blankfilemaker.BlankFileMaker;
import kr.dogfoot.hwplib.writer.HWPWriter;
import kr.dogfoot.hwplib.writer.autosetter.ForParagraph;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class J2H {
	
	private File f;
	private String content = "";
	private String styles = "";
	private HWPFile hwpfile;
	
	public J2H(File f) {
		this.f=f;
	}

	public static void main(String[] args) throws Exception {
		// The argument is made absolute so that getParentFile has a directory to resolve the JSON
		// paths against.
		new J2H(new File(args[0]).getAbsoluteFile()).toHwp();
	}
	
	public void toHwp() throws Exception {
		content = read(f.getParentFile().toString()+File.separator+"content.json");
		styles = read(f.getParentFile().toString()+File.separator+"styles.json");
		make(content);
	}

	private HWPFile addText() throws Exception {
		HWPFile h2 = new HWPFile();
		h2 = BlankFileMaker.make();
		return h2;
	}
	
	public void make(String string) throws Exception {
		hwpfile  = BlankFileMaker.make();
		
		JSONParser jp = new JSONParser();
		JSONObject jsonObj = (JSONObject) jp.parse(string);
		JSONObject xml = (JSONObject) jsonObj.get("?xml");
		JSONObject officeDocumentContent = (JSONObject) jsonObj.get("office:document-content");
		// These lookups need "office:font-face-decls" with a non-empty "style:font-face" array. A
		// missing key or an empty array throws before any paragraph is built.
		JSONObject officeFontFaceDecls = (JSONObject) officeDocumentContent.get("office:font-face-decls");
		JSONArray styleFontFace = (JSONArray) officeFontFaceDecls.get("style:font-face");
		JSONObject styleFontFace_0 = (JSONObject) styleFontFace.get(0);
		JSONObject officeBody = (JSONObject) officeDocumentContent.get("office:body");
		
		JSONObject officeText = (JSONObject) officeBody.get("office:text");
		JSONArray textPList = (JSONArray) officeText.get("text:p");
		
		for(int i=0; i<textPList.size(); i++) {
			JSONObject textP = (JSONObject) textPList.get(i);
			JSONArray textSpanList = (JSONArray) textP.get("text:span");
			
			// Paragraphs already in the blank file are reused. Otherwise one is appended, and it
			// lands at index i because earlier iterations left at least i paragraphs. For example,
			// with one existing paragraph, i = 0 reuses it and i = 1 appends.
			if(hwpfile.getBodyText().getSectionList().get(0).getParagraphCount()<i+1) {
				hwpfile.getBodyText().getSectionList().get(0).addNewParagraph();
				ForParagraph.autoSet(hwpfile.getBodyText().getSectionList().get(0).getParagraph(i), false, null);
				// An appended paragraph gets a char shape record with one paragraph char shape
				// entry before any text is added.
				hwpfile.getBodyText().getSectionList().get(0).getParagraph(i).createCharShape();
				hwpfile.getBodyText().getSectionList().get(0).getParagraph(i).getCharShape().addParaCharShape(0, 0);
			}
			
			
			// If "text:span" is missing, textSpanList is null and size() throws, which sends
			// control to the catch block. Other errors are thrown on. A missing "#text" adds nothing.
			try {
				for(int j=0; j<textSpanList.size(); j++) {
				JSONObject textSpan = (JSONObject) textSpanList.get(j);
				// The text record is created only when absent, so all spans of one paragraph
				// append to the same text.
				if(hwpfile.getBodyText().getSectionList().get(0).getParagraph(i).getText()==null) {
					hwpfile.getBodyText().getSectionList().get(0).getParagraph(i).createText();
				}
				hwpfile.getBodyText().getSectionList().get(0).getParagraph(i).getText().addString((String) textSpan.getOrDefault("#text", ""));
				}
				
			}catch(Exception e) {
				if(textSpanList != null) throw e;
				// no span list: fall back to the paragraph's own text
				if(hwpfile.getBodyText().getSectionList().get(0).getParagraph(i).getText()==null) {
					hwpfile.getBodyText().getSectionList().get(0).getParagraph(i).createText();
				}
				hwpfile.getBodyText().getSectionList().get(0).getParagraph(i).getText().addString((String) textP.getOrDefault("#text", ""));
			
			}
		}
		HWPWriter.toFile(hwpfile, f.getParentFile().toString()+File.separator+"make.hwp");
	}
	
	/**
	 * Only the first line is returned, so the JSON must be on a single line. Any failure prints
	 * the stack trace and returns null.
	 */
	public String read(String readpath) throws Exception{
		try{
			FileInputStream fis = new FileInputStream(readpath);
			InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
			BufferedReader br = new BufferedReader(isr);
			
			String json = br.readLine();
			isr.close();
			fis.close();
			return json;
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
}
