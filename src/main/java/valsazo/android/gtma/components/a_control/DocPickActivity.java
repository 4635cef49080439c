/*
 * Activity that lets the user pick local files of one category (images, audio, video or
 * office-style documents) and returns their paths and names as its result. onCreate first collects
 * extra document paths from MediaStore, then wires the tabs, spinners, grid and list, and selects
 * the first visible category. setDocCategory rescans fixed folders under external storage into
 * docPickDirItems, and choosing a spinner entry rebuilds docPickFiles through initDocPickFiles,
 * which also clears the selection. Grid and list clicks call toggleSelected, which keeps
 * selectedFiles and selectedFilesSize in step and refreshes the OK button. Thumbnails and media
 * details load on short-lived threads and post back through uiHandler.
 */
package valsazo.android.gtma.components.a_control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.StringUtil;
import valsazo.android.gtma.lib.util.YesNo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * 文档选择器. 可通过类型限制参数(Intent Extra=PickDocTypes)限定可选类型，不加入则默认为全部类型.
 * image=0x1(1),
 * audio=0x2(2),
 * video=0x4(4),
 * document=0x3f8(1016),
 * pdf=0x40(64),
 * word=0x8(8),
 * excel=0x10(16),
 * ppt=0x20(32),
 * txt=0x80(128)
 * dwg=0x100(256)
 * zip=0x200(512)
 *
 */
public class DocPickActivity extends BaseActivity {
	/**
	 * Result extra holding the absolute paths of the chosen files, in the same order as the names
	 * under EXTRA_DOC_PICK_FILELIST.
	 */
	public static final String EXTRA_DOC_PICK_PATHLIST = "gtma.doc.pick.pathlist";
	public static final String EXTRA_DOC_PICK_FILELIST = "gtma.doc.pick.filelist";
	/**
	 * Boolean result extra: true when the files were picked on the image tab.
	 */
	public static final String EXTRA_DOC_PICK_IMAGE = "gtma.doc.pick.image";
	/**
	 * Boolean result extra mirroring the original-size check box at the moment of confirmation.
	 */
	public static final String EXTRA_DOC_PICK_ORIGINAL = "gtma.doc.pick.original";

	/**
	 * Tab the picker currently shows; OTHER groups every document bit of PickDocTypes (0x3f8).
	 */
	static enum DocCategory {
		IMAGE, AUDIO, VIDEO, OTHER
	}

	TextView lblImage, lblAudio, lblVideo, lblDocument;
	FrameLayout frmImage, frmDocument;
	Spinner cbxImage;
	ArrayAdapter<DocPickDir> adptCbxImage;
	int imgSpinnerImageSize;
	ImageView imgSpinnerImage;
	TextView lblSpinnerImage;
	GridView grdImage;
	ImageView imgViewGrid, imgCheckGrid;
	BaseAdapter adptGrdImage;
	Spinner cbxDocument;
	ArrayAdapter<DocPickDir> adptCbxDocument;
	ListView lstDocument;
	BaseAdapter adptLstDocument;
	ImageView imgCheckFile;
	TextView lblFilename, lblFileinfo;
	CheckBox chkOriginal;
	TextView lblSelected;
	TextView btnOK;

	/**
	 * Every directory entry found by the last scan. For OTHER it still holds the real folders,
	 * while docPickDirItems holds the per-type groups.
	 */
	ArrayList<DocPickDir> docPickDirs;
	/**
	 * Entries shown in both spinners; for IMAGE, AUDIO and VIDEO it is the very same list object
	 * as docPickDirs.
	 */
	ArrayList<DocPickDir> docPickDirItems = new ArrayList<DocPickDir>();
	/**
	 * Files listed for the current spinner entry. initDocPickFiles replaces it with a new list on
	 * each call, so the adapters read the field every time.
	 */
	ArrayList<DocPickFile> docPickFiles = new ArrayList<DocPickFile>();
	/**
	 * Files currently checked, in click order; done() returns them in this order.
	 */
	ArrayList<DocPickFile> selectedFiles = new ArrayList<DocPickFile>();
	/**
	 * Sum of the sizes of selectedFiles in bytes. toggleSelected maintains it incrementally, and
	 * it is reset together with the list.
	 */
	long selectedFilesSize;
	/**
	 * Created in onCreate on the UI thread; background loaders post their view updates through it.
	 */
	Handler uiHandler;
	/**
	 * Null until the first setDocCategory call with a non-null value; setDocCategory ignores a
	 * repeat of the same value.
	 */
	DocCategory docCategory;

    /**
     * Document paths that initDocumentPath finds outside the scanned folders. They are filled once
     * in onCreate and added to the OTHER totals and file lists.
     */
    ArrayList<String> FilePath_word = new ArrayList<String>();
    ArrayList<String> FilePath_excel = new ArrayList<String>();
    ArrayList<String> FilePath_ppt = new ArrayList<String>();
    ArrayList<String> FilePath_pdf = new ArrayList<String>();
	/**
	 * Base of every scanned folder and of the MediaStore skip list.
	 */
	String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	// 图片
	Pattern pImage = Pattern.compile(".+(\\.bmp|\\.gif|\\.jpeg|\\.jpg|\\.png)$");
	// 音频
	Pattern pAudio = Pattern.compile(".+(\\.mp3|\\.wav|\\.wma|\\.wmv|\\.ogg|\\.aac)$");
	// 视频
	Pattern pVideo = Pattern.compile(".+(\\.mpg4|\\.avi|\\.mpg|\\.mpeg|\\.3gp|\\.asf|\\.mov|\\.mp4)$");
	// 文档
	Pattern pOther = Pattern.compile(".+(\\.pdf|\\.doc|\\.docx|\\.xls|\\.xlsx|\\.ppt|\\.pptx|\\.wps|\\.et|\\.dps|\\.txt|\\.zip|\\.rar|\\.dwg|\\.dxf)$");

	/**
	 * Copies the selection into two parallel lists, so index i of the path list and of the name
	 * list describe the same file, then finishes with RESULT_OK.
	 */
	private void done() {
		ArrayList<String> fileLists=new ArrayList<String>();
		ArrayList<String> pathLists=new ArrayList<String>();
		for(DocPickFile f : selectedFiles) {
			pathLists.add(f.getPathName());
			fileLists.add(f.getFileName());
		}
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_DOC_PICK_PATHLIST, pathLists);
		data.putStringArrayListExtra(EXTRA_DOC_PICK_FILELIST, fileLists);
		// True only when the picker was on the image tab, so the caller can tell image results
		// apart.
		data.putExtra(EXTRA_DOC_PICK_IMAGE, docCategory == DocCategory.IMAGE);
		data.putExtra(EXTRA_DOC_PICK_ORIGINAL, chkOriginal.isChecked());
		setResult(Activity.RESULT_OK, data);
		this.finish();
	}

	/**
	 * 初始化文档目录选择列表.
	 */
	private void initDocPickDirItems() {
		// Each case concatenates recursive scans of a fixed list of folders; a folder that does
		// not exist contributes nothing.
		switch(docCategory) {
			case IMAGE:
				docPickDirs = initDocPickDirs(rootDir + "/DCIM");
				docPickDirs.addAll(initDocPickDirs(rootDir + "/CamScanner"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/documents"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Downloads"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Pictures"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Camera"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MobileQQ/photo"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MicroMsg/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MicroMsg/WeiXin"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/QQ_images"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Android/data/com.tencent.mm/MicroMsg/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/DingTalk"));
				// Aliases the two fields, so the sort below also reorders docPickDirs.
				docPickDirItems = docPickDirs;
				break;
			case AUDIO:
				docPickDirs = initDocPickDirs(rootDir + "/Download");
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Downloads"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Music"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/record"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Recordings"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MicroMsg/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MicroMsg/WeiXin"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Android/data/com.tencent.mm/MicroMsg/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/DingTalk"));
				docPickDirItems = docPickDirs;
				break;
			case VIDEO:
				docPickDirs = initDocPickDirs(rootDir + "/DCIM");
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Downloads"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Movies"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Camera"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MobileQQ/shortvideo"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MicroMsg/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MicroMsg/WeiXin"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Android/data/com.tencent.mm/MicroMsg/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/DingTalk"));
				docPickDirItems = docPickDirs;
				break;
			case OTHER:
				docPickDirs = initDocPickDirs(rootDir + "/CamScanner");
				docPickDirs.addAll(initDocPickDirs(rootDir + "/documents"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Downloads"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/tencent/MicroMsg/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/QQBrowser/文档"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Android/data/com.tencent.mm/MicroMsg/Download"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"));
				docPickDirs.addAll(initDocPickDirs(rootDir + "/DingTalk"));
				// For documents the spinner shows one synthetic entry per file type instead of
				// folders. Each entry has no path and only its own type count set.
				docPickDirItems = new ArrayList<DocPickDir>();
				// Totals start from the MediaStore lists so that files found outside the scanned
				// folders are counted too. For example, 2 PDFs in scanned folders plus 3 from
				// MediaStore give a PDF entry of 5.
				int pdfTotal = FilePath_pdf.size(), wordTotal = FilePath_word.size(), exceTotal = FilePath_excel.size();
				int pptTotal = FilePath_ppt.size(), zipTotal = 0, txtTotal = 0, dwgTotal = 0;
				for(DocPickDir pd : docPickDirs) {
					pdfTotal += pd.getPdfCount();
					wordTotal += pd.getWordCount();
					exceTotal += pd.getExcelCount();
					pptTotal += pd.getPptCount();
					txtTotal += pd.getTxtCount();
					dwgTotal += pd.getDwgCount();
					zipTotal += pd.getCompressCount();
				}
				// Each group appears only when it has files and its bit is set in PickDocTypes;
				// the default 0x3ff enables every bit.
				int pickTypes = getIntent().getIntExtra("PickDocTypes", 0x3ff);
				if(zipTotal != 0 && (pickTypes & 0x200) != 0) {
					// initDocPickFiles later takes this entry's type from its single set count,
					// and it adds MediaStore files by matching this label.
					DocPickDir pd = new DocPickDir();
					pd.setDirName("压缩包");
					pd.setFileCount(zipTotal);
					pd.setCompressCount(zipTotal);
					docPickDirItems.add(pd);
				}
				if(pdfTotal != 0 && (pickTypes & 0x40) != 0) {
					DocPickDir pd = new DocPickDir();
					pd.setDirName("PDF 文档");
					pd.setFileCount(pdfTotal);
					pd.setPdfCount(pdfTotal);
					docPickDirItems.add(pd);
				}
				if(wordTotal != 0 && (pickTypes & 0x8) != 0) {
					DocPickDir pd = new DocPickDir();
					pd.setDirName("WORD 文档");
					pd.setFileCount(wordTotal);
					pd.setWordCount(wordTotal);
					docPickDirItems.add(pd);
				}
				if(exceTotal != 0 && (pickTypes & 0x10) != 0) {
					DocPickDir pd = new DocPickDir();
					pd.setDirName("EXCEL 电子表格");
					pd.setFileCount(exceTotal);
					pd.setExcelCount(exceTotal);
					docPickDirItems.add(pd);
				}
				if(pptTotal != 0 && (pickTypes & 0x20) != 0) {
					DocPickDir pd = new DocPickDir();
					pd.setDirName("PPT 演示文稿");
					pd.setFileCount(pptTotal);
					pd.setPptCount(pptTotal);
					docPickDirItems.add(pd);
				}
				if(txtTotal != 0 && (pickTypes & 0x80) != 0) {
					DocPickDir pd = new DocPickDir();
					pd.setDirName("TXT 文本文件");
					pd.setFileCount(txtTotal);
					pd.setTxtCount(txtTotal);
					docPickDirItems.add(pd);
				}
				if(dwgTotal != 0 && (pickTypes & 0x100) != 0) {
					DocPickDir pd = new DocPickDir();
					pd.setDirName("DWG 2D图纸文件");
					pd.setFileCount(dwgTotal);
					pd.setDwgCount(dwgTotal);
					docPickDirItems.add(pd);
				}
				break;
		}
		// 排序
		Collections.sort(docPickDirItems, new Comparator<DocPickDir>() {
			// Orders by descending file count. Collections.sort is stable, so equal counts keep
			// insertion order: a zip group of 4 and a PDF group of 4 stay zip first. Entry 0 is
			// then the one setDocCategory opens.
			public int compare(DocPickDir object1, DocPickDir object2) {
				if(object1.getFileCount() > object2.getFileCount())
					return -1;
				else if(object1.getFileCount() == object2.getFileCount())
					return 0;
				else
					return 1;
			}
		});
	}

	/**
	 * 递归得到指定路径下指定文档类型的有效目录列表.
	 */
	private ArrayList<DocPickDir> initDocPickDirs(String rootPath) {
		// Builds the result depth-first: entries of subfolders come before the entry for rootPath
		// itself. That entry is added only when rootPath directly holds at least one matching
		// file.
		ArrayList<DocPickDir> docPickDirs = new ArrayList<DocPickDir>();
		File rootFile = new File(rootPath);
		if(!rootFile.isDirectory())
			return docPickDirs;
		// Keeps subfolders and files that match the current category's pattern. Names starting
		// with a dot are dropped, so hidden folders are never descended into. Matching is
		// case-sensitive.
		File[] files = rootFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				if(name.startsWith(".")) // 去掉隐藏文件
					return false;
				if(file.isDirectory())
					return true;
				if(docCategory == DocCategory.IMAGE && pImage.matcher(name).find())
					return true;
				if(docCategory == DocCategory.AUDIO && pAudio.matcher(name).find())
					return true;
				if(docCategory == DocCategory.VIDEO && pVideo.matcher(name).find())
					return true;
				if(docCategory == DocCategory.OTHER && pOther.matcher(name).find())
					return true;
				return false;
			}
		});
		// listFiles returns null when the folder cannot be read; both null and empty yield an
		// empty list.
		if(files == null || files.length == 0)
			return docPickDirs;
		// First image file in listing order; the image spinner uses it as the folder's thumbnail.
		String imgPathname = null;
		int fileCount = 0;
		int compressCount = 0;
		int pdfCount = 0;
		int wordCount = 0;
		int excelCount = 0;
		int pptCount = 0;
		int txtCount = 0;
		int dwgCount = 0;
		for(File file : files) {
			if(file.isDirectory()) {
				ArrayList<DocPickDir> fileDirs = initDocPickDirs(file.getAbsolutePath());
				if(fileDirs != null) {
					docPickDirs.addAll(fileDirs);
				}
			} else {
				fileCount++;
				// Each document extension accepted by pOther falls into exactly one counter here,
				// so the per-type counts add up to fileCount.
				if(docCategory == DocCategory.OTHER) {
					String fn = file.getName();
					if(fn.endsWith(".pdf")) {
						pdfCount++;
					} else if(fn.endsWith(".doc") || fn.endsWith(".docx") || fn.endsWith(".wps")) {
						wordCount++;
					} else if(fn.endsWith(".xls") || fn.endsWith(".xlsx") || fn.endsWith(".et")) {
						excelCount++;
					} else if(fn.endsWith(".txt")) {
						txtCount++;
					} else if(fn.endsWith(".ppt") || fn.endsWith(".pptx") || fn.endsWith(".dps")) {
						pptCount++;
					} else if(fn.endsWith(".dwg") || fn.endsWith(".dxf")) {
						dwgCount++;
					} else if(fn.endsWith(".rar") || fn.endsWith(".zip")) {
						compressCount++;
					}
				} else if(docCategory == DocCategory.IMAGE) {
					if(imgPathname == null) {
						imgPathname = file.getAbsolutePath();
					}
				}
			}
		}
		if(fileCount != 0) {
			DocPickDir docPickDir = new DocPickDir();
			docPickDir.setPathName(rootPath);
			docPickDir.setDirName(rootFile.getName());
			docPickDir.setFileCount(fileCount);
			docPickDir.setCompressCount(compressCount);
			docPickDir.setPdfCount(pdfCount);
			docPickDir.setWordCount(wordCount);
			docPickDir.setExcelCount(excelCount);
			docPickDir.setPptCount(pptCount);
			docPickDir.setTxtCount(txtCount);
			docPickDir.setDwgCount(dwgCount);
			docPickDir.setImgPathname(imgPathname);
			docPickDirs.add(docPickDir);
		}
		return docPickDirs;
	}

	/**
	 * 初始化文档文件列表.
	 */
	private void initDocPickFiles(DocPickDir docPickDir) {
		// Always assigns a fresh list; with a null entry the view is simply emptied.
		docPickFiles = new ArrayList<DocPickFile>();
		if(docPickDir != null) {
			if(docCategory == DocCategory.OTHER) {
				// Here docPickDir is a synthetic type group, so every scanned folder holding files
				// of the same type is listed again, without recursion.
				for(DocPickDir dpd : docPickDirs) {
					if((docPickDir.getPdfCount() != 0 && dpd.getPdfCount() != 0) ||
							(docPickDir.getWordCount() != 0 && dpd.getWordCount() != 0) ||
							(docPickDir.getExcelCount() != 0 && dpd.getExcelCount() != 0) ||
							(docPickDir.getPptCount() != 0 && dpd.getPptCount() != 0) ||
							(docPickDir.getDwgCount() != 0 && dpd.getDwgCount() != 0) ||
							(docPickDir.getCompressCount() != 0 && dpd.getCompressCount() != 0) ||
							(docPickDir.getTxtCount() != 0 && dpd.getTxtCount() != 0)) {
						// getPathName is a real folder path here, because docPickDirs holds only
						// scanned entries.
						File dir = new File(dpd.getPathName());
						File[] files = dir.listFiles(new FileFilter() {
							@Override
							public boolean accept(File file) {
								if(file.isDirectory())
									return false;
								String fn = file.getName();
								// Chooses the extension set from the group's first nonzero count,
								// in the order pdf, word, excel, ppt, dwg, compress, else txt.
								if(docPickDir.getPdfCount() != 0) {
									return fn.endsWith(".pdf");
								} else if(docPickDir.getWordCount() != 0) {
									return (fn.endsWith(".doc") || fn.endsWith(".docx") || fn.endsWith(".wps"));
								} else if(docPickDir.getExcelCount() != 0) {
									return (fn.endsWith(".xls") || fn.endsWith(".xlsx") || fn.endsWith(".et"));
								} else if(docPickDir.getPptCount() != 0) {
									return (fn.endsWith(".ppt") || fn.endsWith(".pptx") || fn.endsWith(".dps"));
								} else if(docPickDir.getDwgCount() != 0) {
									return (fn.endsWith(".dwg") || fn.endsWith(".dxf"));
								} else if(docPickDir.getCompressCount() != 0) {
									return (fn.endsWith(".rar") || fn.endsWith(".zip"));
								} else {
									return fn.endsWith(".txt");
								}
							}
						});
						if (files == null || files.length == 0)
							continue;
						for (File file : files) {
							DocPickFile docPickFile = new DocPickFile();
							// New objects start unchecked. Selection state lives on these objects,
							// so it is lost whenever the list is rebuilt.
							docPickFile.setChecked(false);
							docPickFile.setFileName(file.getName());
							docPickFile.setPathName(file.getAbsolutePath());
							docPickFile.setFileSize(file.length());
							docPickFile.setFileTime(file.lastModified());
							docPickFiles.add(docPickFile);
						}
					}
				}
                    // 加入手机文件查看器查找的文档
                    if (docPickDir.getDirName().contains("WORD 文档")) {
                        // Adds the MediaStore paths for the group, chosen by its label; the TXT,
                        // DWG and compressed groups have no such list.
                        for(int a=0;a<FilePath_word.size();a++) {
                            File file = new File(FilePath_word.get(a));
                            DocPickFile docPickFile = new DocPickFile();
                            docPickFile.setChecked(false);
                            docPickFile.setFileName(file.getName());
                            docPickFile.setPathName(file.getAbsolutePath());
                            docPickFile.setFileSize(file.length());
                            docPickFile.setFileTime(file.lastModified());
                            docPickFiles.add(docPickFile);
                        }
                    }else if(docPickDir.getDirName().contains("EXCEL 电子表格")) {
                        for(int a=0;a<FilePath_excel.size();a++) {
                            File file = new File(FilePath_excel.get(a));
                            DocPickFile docPickFile = new DocPickFile();
                            docPickFile.setChecked(false);
                            docPickFile.setFileName(file.getName());
                            docPickFile.setPathName(file.getAbsolutePath());
                            docPickFile.setFileSize(file.length());
                            docPickFile.setFileTime(file.lastModified());
                            docPickFiles.add(docPickFile);
                        }
                    }else if(docPickDir.getDirName().contains("PPT 演示文稿")) {
                        for(int a=0;a<FilePath_ppt.size();a++) {
                            File file = new File(FilePath_ppt.get(a));
                            DocPickFile docPickFile = new DocPickFile();
                            docPickFile.setChecked(false);
                            docPickFile.setFileName(file.getName());
                            docPickFile.setPathName(file.getAbsolutePath());
                            docPickFile.setFileSize(file.length());
                            docPickFile.setFileTime(file.lastModified());
                            docPickFiles.add(docPickFile);
                        }
                    }else if(docPickDir.getDirName().contains("PDF 文档")) {
                        for(int a=0;a<FilePath_pdf.size();a++) {
                            File file = new File(FilePath_pdf.get(a));
                            DocPickFile docPickFile = new DocPickFile();
                            docPickFile.setChecked(false);
                            docPickFile.setFileName(file.getName());
                            docPickFile.setPathName(file.getAbsolutePath());
                            docPickFile.setFileSize(file.length());
                            docPickFile.setFileTime(file.lastModified());
                            docPickFiles.add(docPickFile);
                        }
                    }
			} else {
				// Media tabs list only the chosen folder itself, matching files against the
				// category's pattern.
				File dir = new File(docPickDir.getPathName());
				File[] files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						if (file.isDirectory())
							return false;
						String name = file.getName();
						if (docCategory == DocCategory.IMAGE && pImage.matcher(name).find()) {
							return true;
						}
						if (docCategory == DocCategory.AUDIO && pAudio.matcher(name).find()) {
							return true;
						}
						if (docCategory == DocCategory.VIDEO && pVideo.matcher(name).find()) {
							return true;
						}
						return false;
					}
				});
				if (files != null && files.length != 0) {
					for (File file : files) {
						DocPickFile docPickFile = new DocPickFile();
						docPickFile.setChecked(false);
						docPickFile.setFileName(file.getName());
						docPickFile.setPathName(file.getAbsolutePath());
						docPickFile.setFileSize(file.length());
						docPickFile.setFileTime(file.lastModified());
						docPickFiles.add(docPickFile);
					}
				}
			}
			// 排序
			Collections.sort(docPickFiles, new Comparator<DocPickFile>() {
				// Newest first, by last-modified time.
				public int compare(DocPickFile object1, DocPickFile object2) {
					if(object1.getFileTime() > object2.getFileTime())
						return -1;
					else if(object1.getFileTime() == object2.getFileTime())
						return 0;
					else
						return 1;
				}
			});
		}
		// Only the adapter for the current tab is notified.
		if(docCategory == DocCategory.IMAGE) {
			adptGrdImage.notifyDataSetChanged();
		} else {
			adptLstDocument.notifyDataSetChanged();
		}
		// The rebuilt files are all unchecked, so the earlier selection is dropped to keep
		// selectedFiles, the size total and the views consistent.
		selectedFiles.clear();
		selectedFilesSize = 0;
		refreshSelectedFiles();
	}

	/**
	 * 刷新选中的文档.
	 */
	private void refreshSelectedFiles() {
		if(selectedFiles.size() == 0) {
			lblSelected.setText("");
			btnOK.setText("上传");
			btnOK.setEnabled(false);
		} else {
			if(docCategory == DocCategory.IMAGE && !chkOriginal.isChecked()) {
				// Compressed images are estimated at 300 KB each: 3 images give 1024*300*3 =
				// 921600 bytes.
				lblSelected.setText("已选择约 " + StringUtil.getSimpleFileSize(1024L * 300 * selectedFiles.size()));
			} else {
				lblSelected.setText("已选择 " + StringUtil.getSimpleFileSize(selectedFilesSize));
			}
			btnOK.setText("上传(" + selectedFiles.size() + ")");
			btnOK.setEnabled(true);
		}
	}

	/**
	 * 设定当前的文档种类并刷新.
	 */
	private void setDocCategory(DocCategory docCategory) {
		if(docCategory == null) { // 可选类别为空
			frmImage.setVisibility(View.GONE);
			frmDocument.setVisibility(View.GONE);
			chkOriginal.setVisibility(View.GONE);
			lblSelected.setVisibility(View.GONE);
			btnOK.setVisibility(View.GONE);
		} else if(this.docCategory != docCategory) {
			this.docCategory = docCategory;
			lblImage.setTextColor(getResources().getColor(android.R.color.black));
			lblAudio.setTextColor(getResources().getColor(android.R.color.black));
			lblVideo.setTextColor(getResources().getColor(android.R.color.black));
			lblDocument.setTextColor(getResources().getColor(android.R.color.black));
			// Must run before the spinner adapters are notified, since they read docPickDirItems.
			initDocPickDirItems();
			switch(docCategory) {
				case IMAGE:
					frmImage.setVisibility(View.VISIBLE);
					frmDocument.setVisibility(View.GONE);
					lblImage.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
					chkOriginal.setVisibility(View.VISIBLE);
					adptCbxImage.notifyDataSetChanged();
					break;
				case AUDIO:
					frmImage.setVisibility(View.GONE);
					frmDocument.setVisibility(View.VISIBLE);
					lblAudio.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
					chkOriginal.setVisibility(View.GONE);
					adptCbxDocument.notifyDataSetChanged();
					break;
				case VIDEO:
					frmImage.setVisibility(View.GONE);
					frmDocument.setVisibility(View.VISIBLE);
					lblVideo.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
					chkOriginal.setVisibility(View.GONE);
					adptCbxDocument.notifyDataSetChanged();
					break;
				case OTHER:
					frmImage.setVisibility(View.GONE);
					frmDocument.setVisibility(View.VISIBLE);
					lblDocument.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
					chkOriginal.setVisibility(View.GONE);
					adptCbxDocument.notifyDataSetChanged();
					break;
			}
			// Show the files of the first, largest entry at once, selected in the spinner; an empty
			// list still clears the file view and the selection.
			(docCategory == DocCategory.IMAGE ? cbxImage : cbxDocument).setSelection(0);
			if(docPickDirItems.size() != 0) {
				initDocPickFiles(docPickDirItems.get(0));
			} else {
				initDocPickFiles(null);
			}
		}
	}

	/**
	 * 切换指定文件选中与否.
	 */
	final void toggleSelected(DocPickFile docPickFile) {
		// Shared by the image grid and ItemClickListener. The running size follows each flip:
		// checking a 2 MB and a 1 MB file, then unchecking the first, leaves 1 MB.
		docPickFile.setChecked(!docPickFile.isChecked());
		if (docPickFile.isChecked()) {
			selectedFiles.add(docPickFile);
			selectedFilesSize += docPickFile.getFileSize();
		} else {
			selectedFiles.remove(docPickFile);
			selectedFilesSize -= docPickFile.getFileSize();
		}
		refreshSelectedFiles();
	}

	/**
	 * Queries MediaStore for files whose data path ends in one of ten office extensions, and sorts
	 * the paths into the word, excel, ppt and pdf lists.
	 */
	public void initDocumentPath() {
		String extereStr = "pdf,doc,docx,xls,xlsx,ppt,pptx,wps,et,dps";
		String[] str = extereStr.split(",");
		//要查询的列
		String[] children = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA};
		//添加的where条件
		String condition = "( ";
		// Builds an OR of LIKE clauses, for example ( data LIKE '%.pdf' OR data LIKE '%.doc' ...
		// ), using MediaStore's data column name.
		for (int i = 0; i < str.length; i++) {
			if (i == 0) {
				condition += " " + MediaStore.Files.FileColumns.DATA + " LIKE '%." + str[i] + "' ";
			} else {
				condition += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%." + str[i] + "' ";
			}
		}
		condition += " )";
		Uri uri = MediaStore.Files.getContentUri("external");
		// A null cursor leaves all four lists as they were.
		Cursor cursor = getContentResolver().query(uri, children, condition, null, null);

		String path;
		int index = 0;
		if (cursor != null) {
			index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The skip list matches the folders that initDocPickDirItems scans for documents,
				// so those files are not counted twice.
				path = cursor.getString(index);
				// 跳过已经专门索引的文件
	            if (path.startsWith(rootDir + "/CamScanner")
	                    || path.startsWith(rootDir + "/documents")
						|| path.startsWith(rootDir + "/Download")
	                    || path.startsWith(rootDir + "/Downloads")
	                    || path.startsWith(rootDir + "/tencent/MicroMsg/Download")
	                    || path.startsWith(rootDir + "/QQBrowser/文档")
	                    || path.startsWith(rootDir + "/Android/data/com.tencent.mm/MicroMsg/Download")
	                    || path.startsWith(rootDir + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv")
	                    || path.startsWith(rootDir + "/DingTalk")) {
					continue;
				}
				// 添加文档路径到列表
				if(path.endsWith(".doc")||path.endsWith(".docx")||path.endsWith(".wps")){
					// The contains check keeps each path once, even if the cursor returns it more
					// than once.
					if(!FilePath_word.contains(path)){
						FilePath_word.add(path);
					}
				}else if(path.endsWith(".xls")||path.endsWith(".xlsx")||path.endsWith(".et")){
					if(!FilePath_excel.contains(path)){
						FilePath_excel.add(path);
					}
				}else if(path.endsWith(".ppt")||path.endsWith(".pptx")||path.endsWith(".dps")){
					if(!FilePath_ppt.contains(path)){
						FilePath_ppt.add(path);
					}
				}else if(path.endsWith(".pdf")){
					if(!FilePath_pdf.contains(path)){
						FilePath_pdf.add(path);
					}
				}
			}
			//关闭游标
			cursor.close();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getLibRes().getLayoutDocPickActivityResId());
		// 得到可以选择的文档类型
		int pickDocTypes = getIntent().getIntExtra("PickDocTypes", 0x3ff);
        // Must run before any setDocCategory call, because the document totals and file lists
        // include these paths.
        initDocumentPath();	//单独处理文档
		// Created here on the UI thread, before any loader thread can post to it.
		uiHandler = new Handler();
		// 80 dp converted to pixels and rounded: a density of 2.0 gives 160.
		imgSpinnerImageSize = (int)(80 * getResources().getDisplayMetrics().density + 0.5f);
		lblImage = (TextView)findViewById(getLibRes().getTextImageDocPickActivityResId());
		// Each tab label is shown only when its bit is set in PickDocTypes; the last step of
		// onCreate opens the first visible one.
		if((pickDocTypes & 0x1) != 0) {
			lblImage.setVisibility(View.VISIBLE);
		} else {
			lblImage.setVisibility(View.GONE);
		}
		lblImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDocCategory(DocCategory.IMAGE);
			}
		});
		lblAudio = (TextView)findViewById(getLibRes().getTextAudioDocPickActivityResId());
		if((pickDocTypes & 0x2) != 0) {
			lblAudio.setVisibility(View.VISIBLE);
		} else {
			lblAudio.setVisibility(View.GONE);
		}
		lblAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDocCategory(DocCategory.AUDIO);
			}
		});
		lblVideo = (TextView)findViewById(getLibRes().getTextVideoDocPickActivityResId());
		if((pickDocTypes & 0x4) != 0) {
			lblVideo.setVisibility(View.VISIBLE);
		} else {
			lblVideo.setVisibility(View.GONE);
		}
		lblVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDocCategory(DocCategory.VIDEO);
			}
		});
		lblDocument = (TextView)findViewById(getLibRes().getTextDocumentDocPickActivityResId());
		// 0x3f8 covers every document bit, from word (0x8) to zip (0x200).
		if((pickDocTypes & 0x3f8) != 0) {
			lblDocument.setVisibility(View.VISIBLE);
		} else {
			lblDocument.setVisibility(View.GONE);
		}
		lblDocument.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDocCategory(DocCategory.OTHER);
			}
		});
		frmImage = (FrameLayout)findViewById(getLibRes().getFrameImageDocPickActivityResId());
		cbxImage = (Spinner)findViewById(getLibRes().getSpinnerImageDocPickActivityResId());
		// Overrides getItem and getCount to read the docPickDirItems field directly, so the
		// spinner follows whatever list the field holds after a rescan. The closed view comes from
		// ArrayAdapter's default toString() rendering.
		adptCbxImage = new ArrayAdapter<DocPickDir>(this, android.R.layout.simple_spinner_item) {
			@Override
			public DocPickDir getItem(int position) {
				return docPickDirItems.get(position);
			}
			@Override
			public int getCount() {
				return docPickDirItems == null ? 0 : docPickDirItems.size();
			}
			// Drop-down rows show the folder's first image at 80 dp next to the entry text; a
			// reused row view is rebound each time.
			@Override
			public View getDropDownView(int position, View view, ViewGroup parent) {
				if(view == null) {
					LayoutInflater inflater = getLayoutInflater();
					view = inflater.inflate(getLibRes().getLayoutDocPickImageSpinnerItemResId(), null);
				}
				ImageView imageView = (ImageView)view.findViewById(getLibRes().getImageSpinnerImageDocPickActivityResId());
				DocPickDir docPickDir = getItem(position);
				showImage(imageView, imgSpinnerImageSize, docPickDir.getImgPathname());
				TextView textView = (TextView)view.findViewById(getLibRes().getTextSpinnerImageDocPickActivityResId());
				textView.setText(docPickDir.toString());
				return view;
			}
		};
		cbxImage.setAdapter(adptCbxImage);
		cbxImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting an entry rebuilds the file list and clears the selection.
				initDocPickFiles(docPickDirItems.get(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		grdImage = (GridView)findViewById(getLibRes().getGridImageDocPickActivityResId());
		// Image grid adapter over docPickFiles. Each bind starts a thumbnail thread and replaces
		// the click listener of the reused cell.
		adptGrdImage = new BaseAdapter() {
			@Override
			public int getCount() {
				return docPickFiles == null ? 0 : docPickFiles.size();
			}
			@Override
			public Object getItem(int position) {
				return docPickFiles.get(position);
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@SuppressLint("NewApi")
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if(view == null) {
					LayoutInflater inflater = getLayoutInflater();
					view = inflater.inflate(getLibRes().getLayoutDocPickImageGridItemResId(), null);
				}
				final DocPickFile docPickFile = (DocPickFile)getItem(position);
				ImageView imageView = (ImageView)view.findViewById(getLibRes().getImageViewGridDocPickActivityResId());
				showImage(imageView, grdImage.getColumnWidth(), docPickFile.getPathName());
				final ImageView checkMark = (ImageView)view.findViewById(getLibRes().getImageCheckGridDocPickActivityResId());
				if(docPickFile.isChecked()) {
					checkMark.setVisibility(View.VISIBLE);
				} else {
					checkMark.setVisibility(View.GONE);
				}
				// Toggles through the activity, then updates this cell's check mark directly
				// instead of rebinding the grid.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toggleSelected(docPickFile);
						if (docPickFile.isChecked()) {
							checkMark.setVisibility(View.VISIBLE);
						} else {
							checkMark.setVisibility(View.GONE);
						}
					}
				});
				return view;
			}
		};
		grdImage.setAdapter(adptGrdImage);
		frmDocument = (FrameLayout)findViewById(getLibRes().getFrameDocPickActivityResId());
		cbxDocument = (Spinner)findViewById(getLibRes().getSpinnerDocPickActivityResId());
		adptCbxDocument = new ArrayAdapter<DocPickDir>(this, android.R.layout.simple_spinner_item) {
			@Override
			public DocPickDir getItem(int position) {
				return docPickDirItems.get(position);
			}
			@Override
			public int getCount() {
				return docPickDirItems == null ? 0 : docPickDirItems.size();
			}
			@Override
			public View getDropDownView(int position, View view, ViewGroup parent) {
				if(view == null) {
					LayoutInflater inflater = getLayoutInflater();
					view = inflater.inflate(getLibRes().getLayoutDocPickDocumentSpinnerItemResId(), null);
				}
				DocPickDir docPickDir = getItem(position);
				TextView textView = (TextView)view.findViewById(getLibRes().getTextSpinnerDocumentDocPickActivityResId());
				textView.setText(docPickDir.toString());
				return view;
			}
		};
		cbxDocument.setAdapter(adptCbxDocument);
		cbxDocument.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				initDocPickFiles(docPickDirItems.get(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		lstDocument = (ListView)findViewById(getLibRes().getListDocPickActivityResId());
		// Document rows go to FileListAdapter, which reads docPickFiles and docCategory from this
		// activity.
		adptLstDocument = new FileListAdapter(this);
		lstDocument.setAdapter((FileListAdapter)adptLstDocument);
		chkOriginal = (CheckBox)findViewById(getLibRes().getCheckOriginalImageDocPickActivityResId());
		// Changing the check box only changes the size shown, switching between the 300 KB
		// estimate and the real total.
		chkOriginal.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setChecked(isChecked);
				refreshSelectedFiles();
			}
		});
		lblSelected = (TextView)findViewById(getLibRes().getTextSelectedDocPickActivityResId());
		btnOK = (TextView)findViewById(getLibRes().getButtonOKDocPickActivityResId());
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check uses the same size as the label. A null message confirms at
				// once, a message containing 没有 is only shown as a toast, and any other message
				// asks for confirmation before done().
				String message;
				if (docCategory == DocCategory.IMAGE && !chkOriginal.isChecked())
					message = DocUtil.getNetworkOKMessage(that, 1024L * 300 * selectedFiles.size(), true);
				else
					message = DocUtil.getNetworkOKMessage(that, selectedFilesSize, true);
				if (message == null) {
					done();
				} else if (message.contains("没有")) {
					Toast.makeText(that, message, Toast.LENGTH_SHORT).show();
				} else {
					new YesNo(that).show(null, message + "\n继续吗？", new YesNo.OnChoiceListener() {
						@Override
						public void onYes() {
							done();
						}
						@Override
						public void onNo() {
						}
					});
				}
			}
		});
		that.getActionBar().setTitle("选择本地文件");
		// A first start opens the first visible tab in image, audio, video, document order; null
		// hides the picking UI when no type is allowed.
		if(savedInstanceState == null) { // 第一次启动默认选择第一个可显示的类型
			if(lblImage.getVisibility() == View.VISIBLE) {
				setDocCategory(DocCategory.IMAGE);
			} else if(lblAudio.getVisibility() == View.VISIBLE) {
				setDocCategory(DocCategory.AUDIO);
			} else if(lblVideo.getVisibility() == View.VISIBLE) {
				setDocCategory(DocCategory.VIDEO);
			} else if(lblDocument.getVisibility() == View.VISIBLE) {
				setDocCategory(DocCategory.OTHER);
			} else {
				setDocCategory(null);
			}
		}
	}

	/**
	 * 显示缩略图.
	 */
	protected void showImage(final ImageView imageView, final int size, final String path) {
		// Tags the view with this path, so the posted result can be dropped if the view was
		// rebound meanwhile.
		imageView.setTag(path);
		// Decoding runs off the UI thread; each call starts its own thread, one per grid bind or
		// drop-down row.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the bounds, to compute a downsampling factor.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				float rawWidth = options.outWidth;
				float rawHeight = options.outHeight;
				int inSampleSize = 1;
				// The factor comes from the longer side: a 4000x3000 image with size 200 gives
				// round(4000/200 + 0.5) = 21. Images within size keep a factor of 1.
				if (rawHeight > size || rawWidth > size) {
					if (rawWidth < rawHeight) {
						inSampleSize = Math.round(rawHeight / size + 0.5f);
					} else {
						inSampleSize = Math.round(rawWidth / size + 0.5f);
					}
				}
				// Fresh options, so the second decode returns pixels rather than only bounds.
				options = new BitmapFactory.Options();
				options.inSampleSize = inSampleSize;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skipped if the view was hidden or bound to another path in the meantime.
						if (imageView.getVisibility() == View.VISIBLE && imageView.getTag() == path) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
