/*
 * Checks that DocFileInfo, parsed with GTjson from a server listing, derives its document type,
 * lower-case extension, MIME type and editability from the file name, re-deriving them each time
 * setFileName changes it.
 */
package valsazo.android.gtma.lib.doc;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import valsazo.android.gtma.lib.util.GTjson;

/** What an attachment is taken for follows from its file name, as the server lists it. */
@RunWith(RobolectricTestRunner.class)
public class DocFileInfoTest {
	@Test
	public void typeExtensionMimeAndEditableFromTheName() {
		// WHSJ uses the "/Date(ms)/" form, which GTjson must turn into a Date of exactly those
		// milliseconds.
		ArrayList<DocFileInfo> l = GTjson.get().fromJson("[{\"FileId\":7,\"FileName\":\"填写_报告.DOCX\",\"FileSize\":2048,\"GroupId\":3,"
				+ "\"WHR\":\"测试用户\",\"WHRID\":\"TEST\",\"WHSJ\":\"/Date(1700000000000)/\"}]", new TypeToken<ArrayList<DocFileInfo>>() {}.getType());
		DocFileInfo f = l.get(0);
		assertEquals(new Date(1700000000000L), f.getWHSJ());
		assertEquals(2048, f.getFileSize());
		String[][] cases = { // name, type, extension, MIME, editable
				{"填写_报告.DOCX", "WORD", ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "true"},
				{"a.b.JPG", "IMAGE", ".jpg", "image/jpeg", "true"},
				{"scan.pdf", "PDF", ".pdf", "application/pdf", "false"},
				{"plan.rar", "ZIP", ".rar", "application/vnd.rar", "false"},
				{"drawing.dwg", "DWG", ".dwg", "image/vnd.dwg", "false"},
				{"README", "OTHER", "", "*/*", "false"}};
		for (String[] c : cases) {
			f.setFileName(c[0]);
			// Each message is the file name, so a failing assert names its case.
			assertEquals(c[0], c[1], f.getDocType().name());
			assertEquals(c[0], c[2], f.getFileExtname());
			assertEquals(c[0], c[3], f.getMIMEType());
			assertEquals(c[0], Boolean.parseBoolean(c[4]), f.isEditableDocType());
		}
	}
}
