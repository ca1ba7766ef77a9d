/*
 * Checks that J2H turns a JSON form of ODF content into make.hwp, writing one paragraph per text:p
 * entry. The test writes content.json, calls J2H.main in-process with its path, reads make.hwp
 * back from the temp folder with hwplib, and compares each paragraph's text.
 */
package temp44;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.Section;
import kr.dogfoot.hwplib.reader.HWPReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class J2HTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void contentJsonBecomesMakeHwpWithOneParagraphPerTextP() throws Exception {
		File content = new File(tmp.getRoot(), "content.json");
		// The three text:p entries cover two spans that must be joined, a bare #text with no
		// spans, and a single span.
		Files.writeString(content.toPath(), "{\"?xml\":{\"@version\":\"1.0\",\"@encoding\":\"UTF-8\"},\"office:document-content\":"
				+ "{\"office:font-face-decls\":{\"style:font-face\":[{\"@style:name\":\"Batang\"}]},\"office:body\":{\"office:text\":"
				+ "{\"text:p\":[{\"text:span\":[{\"#text\":\"Hello \"},{\"#text\":\"world\"}]},{\"#text\":\"no spans\"},"
				+ "{\"text:span\":[{\"#text\":\"third\"}]}]}}}}\n", StandardCharsets.UTF_8);
		J2H.main(new String[] { content.getPath() });

		HWPFile made = HWPReader.fromFile(new File(tmp.getRoot(), "make.hwp").getPath());
		Section section = made.getBodyText().getSectionList().get(0);
		// Only the text:p entries yield paragraphs, so the section must hold exactly three.
		assertEquals(3, section.getParagraphCount());
		// getNormalString(0) returns the paragraph's text from character index 0.
		assertEquals("Hello world", section.getParagraph(0).getText().getNormalString(0));
		assertEquals("no spans", section.getParagraph(1).getText().getNormalString(0));
		assertEquals("third", section.getParagraph(2).getText().getNormalString(0));
	}
}
