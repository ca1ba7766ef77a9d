/*
 * Integration tests for the HWP-to-JSON converter, which runs temp44.tempmain as a separate JVM on
 * .hwp resources staged in a temporary folder. The tests then parse the two JSON files left in
 * that folder with json-simple. onlytext.json holds plain text per section. test.json holds the
 * full paragraph tree, from which the tests check header, footer and table cell text. run stages
 * the input and requires exit code 0; read, paragraphs and firstText walk the nested JSON objects.
 */
package temp44;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class H2JTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Copies the test document into a temporary folder and runs the program there on its bare file name. */
	private File run(String name) throws Exception {
		// The input keeps its own name under the temp root, so the child process, whose working
		// directory is that root, finds it by bare name.
		File doc = new File(tmp.getRoot(), name);
		// The leading slash resolves the resource from the classpath root rather than from the
		// temp44 package.
		try (InputStream in = getClass().getResourceAsStream("/" + name)) {
			Files.copy(in, doc.toPath());
		}
		// The child uses the same java executable and classpath as the test JVM, and inheritIO
		// sends its output to the test log.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"temp44.tempmain", name).directory(tmp.getRoot()).inheritIO().start();
		// A non-zero exit fails the test before any output file is read.
		assertEquals(0, p.waitFor());
		return tmp.getRoot();
	}

	private static JSONObject read(File dir, String name) throws Exception {
		// The whole file is parsed as UTF-8, and the cast requires a top-level JSON object.
		return (JSONObject) new JSONParser().parse(Files.readString(new File(dir, name).toPath(), StandardCharsets.UTF_8));
	}

	private static JSONArray paragraphs(JSONObject test, int section) {
		// The path is bodyText, then sectionList[section], then that section's paragraphList
		// array.
		JSONArray sList = (JSONArray) ((JSONObject) test.get("bodyText")).get("sectionList");
		return (JSONArray) ((JSONObject) sList.get(section)).get("paragraphList");
	}

	/** The text-String of the first paragraph of a header, footer or cell. */
	private static Object firstText(Object holder) {
		// A holder's paragraphList is an object that wraps a second paragraphList array, hence the
		// double lookup.
		JSONObject list = (JSONObject) ((JSONObject) holder).get("paragraphList");
		return ((JSONObject) ((JSONArray) list.get("paragraphList")).get(0)).get("text-String");
	}

	@Test
	public void headerFooterDocumentWritesBothFilesIntoItsFolder() throws Exception {
		File dir = run("header-footer.hwp");
		// onlytext.json is keyed by "section N", and each section by "para_i".
		JSONObject section0 = (JSONObject) read(dir, "onlytext.json").get("section 0");
		assertEquals("aaa", section0.get("para_0"));
		assertEquals("2233", section0.get("para_1"));
		assertEquals("888887774444", section0.get("para_41"));
		// para_41 is the last text key, yet test.json still has paragraph 42 with empty text.
		assertFalse(section0.containsKey("para_42"));

		JSONArray pList = paragraphs(read(dir, "test.json"), 0);
		JSONArray controls = (JSONArray) ((JSONObject) pList.get(0)).get("controlList");
		// Controls 2 and 3 of the first paragraph are the header and footer holders; the first
		// one's text is only a newline.
		assertEquals("\n", firstText(controls.get(2)));
		assertEquals("개요1\n", firstText(controls.get(3)));
		assertEquals("", ((JSONObject) pList.get(42)).get("text-String"));
	}

	@Test
	public void eachSectionKeepsItsOwnText() throws Exception {
		File dir = run("two-sections.hwp");
		// The comparison is between parsed maps, so key order in the file does not matter.
		assertEquals(new JSONParser().parse("{\"section 0\":{\"para_0\":\"Hello world\",\"para_1\":\"plain para\",\"para_2\":\"third\"},"
				+ "\"section 1\":{\"para_0\":\"second-0\",\"para_1\":\"second-1\",\"para_2\":\"second-2\",\"para_3\":\"second-3\"}}"),
				read(dir, "onlytext.json"));

		JSONObject test = read(dir, "test.json");
		String[] first = { "Hello world", "plain para", "third" };
		for (int i = 0; i < first.length; i++) {
			assertEquals(first[i], ((JSONObject) paragraphs(test, 0).get(i)).get("text-String"));
		}
		for (int i = 0; i < 4; i++) {
			JSONObject p = (JSONObject) paragraphs(test, 1).get(i);
			assertEquals("second-" + i, p.get("text-String"));
			// json-simple parses integer numbers as Long, so the expected value must be 1L.
			assertEquals(1L, p.get("not-normal"));
		}
	}

	@Test
	public void tableCellsGetTheirTextWithoutTrailingNewline() throws Exception {
		JSONArray pList = paragraphs(read(run("table.hwp"), "test.json"), 0);
		// The table is control 2 of the first paragraph.
		JSONObject table = (JSONObject) ((JSONArray) ((JSONObject) pList.get(0)).get("controlList")).get(2);
		// The expected text is indexed by row, then column; the centre cell is empty.
		String[][] expected = { { "ABC", "DEF", "GHI" }, { "LMN", "", "STR" }, { "UVM", "123", "456" } };
		JSONArray rows = (JSONArray) table.get("rowList");
		for (int r = 0; r < 3; r++) {
			JSONArray cells = (JSONArray) ((JSONObject) rows.get(r)).get("cellList");
			for (int c = 0; c < 3; c++) {
				assertEquals(expected[r][c], firstText(cells.get(c)));
			}
		}
		JSONObject abc = (JSONObject) ((JSONArray) ((JSONObject) rows.get(0)).get("cellList")).get(0);
		JSONArray abcParagraphs = (JSONArray) ((JSONObject) abc.get("paragraphList")).get("paragraphList");
		// The top-left cell holds a second paragraph, "123", after "ABC".
		assertEquals("123", ((JSONObject) abcParagraphs.get(1)).get("text-String"));
		// Paragraph 3's first control is a second table whose first row has two empty cells.
		JSONObject small = (JSONObject) ((JSONArray) ((JSONObject) pList.get(3)).get("controlList")).get(0);
		JSONArray smallCells = (JSONArray) ((JSONObject) ((JSONArray) small.get("rowList")).get(0)).get("cellList");
		assertEquals("", firstText(smallCells.get(0)));
		assertEquals("", firstText(smallCells.get(1)));
	}
}
