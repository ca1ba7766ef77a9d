/*
 * Command-line entry point: reads the HWP file named by the first argument and has H2J write its
 * JSON exports next to it.
 */
package temp44;

import java.io.File;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.reader.HWPReader;

public class tempmain {
		static File f;
		public static void main(String[] args) throws Exception {
			String path = args[0];
			f = new File(path).getAbsoluteFile();
			test(f.getName());
		}
		private static void test(String filename) throws Exception {	
			HWPFile hwpFile = HWPReader.fromFile(f.getParentFile()+File.separator + filename);		
			H2J h2j = new H2J(hwpFile, f);
			h2j.toJson();
		}
}
