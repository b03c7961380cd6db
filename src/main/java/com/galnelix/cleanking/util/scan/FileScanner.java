/*
 * Walks external storage on a background thread. It collects APK files, .log files and .log
 * folders, and files over 10 MiB into three lists. start runs run on a new thread, which scans
 * either the File list from setScanFiles or the paths from setScanPaths below the storage root,
 * then hands all three lists to onScanFinished. Each visited path and each found item is also
 * posted through a Handler created in the constructor, so the scanner must be built on a thread
 * with a Looper, and those callbacks run there. init must fill the static type tables first;
 * otherwise every file is typed MEDIA_OTHER.
 */
package com.galnelix.cleanking.util.scan;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.settings.LargeFileIgnoreList;
import com.galnelix.cleanking.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanner implements Runnable
{
	/**
	 * When this list is non-empty, run scans it and ignores scanFileNames.
	 */
	private List<File> scanFiles;

	/**
	 * Paths relative to the external storage root, e.g. "/DCIM"; run appends each one to the root
	 * path.
	 */
	private String[] scanFileNames = null;

	/**
	 * False limits the walk of a folder to its direct files, so subfolders are skipped.
	 */
	private boolean isScanRecursive = true;

	public Context context;

	/**
	 * With 1, isIgnored skips every non-folder whose name does not end in .apk, so only APKs are
	 * examined.
	 */
	private int nSearchType = 0; // 0: All 1: APK

	private List<ScannedFile> apks;

	private ScanListener callback;

	private Handler handler;

	/**
	 * Set by stop, and also by run after its one pass. A second start on the same instance
	 * therefore finds it true and does nothing.
	 */
	private boolean isCancel = false;

	/**
	 * Values for ScannedFile.kind: which list the item went into.
	 */
	public static final int TYPE_APK = 0;

	public static final int TYPE_LARGE = 1;

	public static final int TYPE_LOG = 2;

	/**
	 * Keys shared by typeExtensions, typeNames and typeIcons; MEDIA_OTHER has a name and an icon
	 * but no extensions.
	 */
	public static final int MEDIA_APK = 0;

	public static final int MEDIA_MUSIC = 1;

	public static final int MEDIA_VIDEO = 2;

	public static final int MEDIA_ZIP = 3;

	public static final int MEDIA_IMAGE = 4;

	public static final int MEDIA_DOC = 5;

	public static final int MEDIA_OBB = 6;

	public static final int MEDIA_TFF = 7;

	public static final int MEDIA_OTHER = 99;

	/**
	 * 10 MiB, that is 10485760 bytes; a file must be strictly larger than this to be kept as
	 * large.
	 */
	public static final long LARGE_MIN_SIZE = 10 * 1024 * 1024L;

	private static final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Each entry is joined to sdCardPath and compared case-insensitively with a folder's whole
	 * absolute path, so only these exact folders are skipped.
	 */
	private static final String[] ignoreDirs = {
			"/Android/data",
			"/Android/obb",
			"/Download/baby-emotion"
	};

	private static final String[] dirs = {
			"/Documents",
			"/Music",
			"/Movies",
			"/DCIM",
			"/Pictures",
			"/Podcasts",
			"/Download"
	};

	private List<ScannedFile> logs;

	private List<ScannedFile> largeFiles;

	/**
	 * Filled by init. SparseArray iterates keys in ascending order, and that order decides which
	 * type wins when extensions overlap.
	 */
	public static final SparseArray<String[]> typeExtensions = new SparseArray<String[]>();

	public static final SparseArray<String> typeNames = new SparseArray<String>();

	/**
	 * The same object as typeNames, not a copy.
	 */
	public static final SparseArray<String> typeTitles = typeNames;

	public static final SparseIntArray typeIcons = new SparseIntArray();

	public FileScanner(ScanListener callback)
	{
		this.callback = callback;
		this.handler = new Handler();
		apks = new ArrayList<ScannedFile>();
		logs = new ArrayList<ScannedFile>();
		largeFiles = new ArrayList<ScannedFile>();
	}

	public FileScanner(ScanListener callback, int nSearchType)
	{
		this.callback = callback;
		this.handler = new Handler();
		apks = new ArrayList<ScannedFile>();
		logs = new ArrayList<ScannedFile>();
		largeFiles = new ArrayList<ScannedFile>();
		this.nSearchType = nSearchType;
	}

	/**
	 * Fills the three static tables with labels from the app's resources. Calling it again
	 * replaces the same entries.
	 */
	public static void init(Context context)
	{
		typeExtensions.put(MEDIA_APK, new String[]
				{
						"apk"
				});
		typeExtensions.put(MEDIA_DOC, new String[]
				{
						"doc", "docx", "txt", "pdf", "html", "json", "pptx", "ppt", "xls"
				});
		typeExtensions.put(MEDIA_IMAGE, new String[]
				{
						"jpg", "jpeg", "gif", "bmp", "png", "psd", "svg"
				});
		typeExtensions.put(MEDIA_MUSIC, new String[]
				{
						"mp3", "wma", "ogg", "aac", "wav", "flac", "ape"
				});
		typeExtensions.put(MEDIA_VIDEO, new String[]
				{
						"flv", "avi", "wmv", "vob", "mp4", "mkv", "mov", "rmvb"
				});
		typeExtensions.put(MEDIA_ZIP, new String[]
				{
						"zip", "rar", "7z", "tar", "tar.gz", "tar.bz2", "iso", "gzip", "bz2"
				});
		typeExtensions.put(MEDIA_TFF, new String[]
				{
						"ttf", "otf"
				});
		typeExtensions.put(MEDIA_OBB, new String[]
				{
						"obb"
				});
		typeNames.put(MEDIA_APK, str(context, R.string.media_type_apk));
		typeNames.put(MEDIA_DOC, str(context, R.string.media_type_document));
		typeNames.put(MEDIA_IMAGE, str(context, R.string.media_type_image));
		typeNames.put(MEDIA_MUSIC, str(context, R.string.media_type_music));
		typeNames.put(MEDIA_VIDEO, str(context, R.string.media_type_video));
		typeNames.put(MEDIA_ZIP, str(context, R.string.media_type_zip));
		typeNames.put(MEDIA_OBB, str(context, R.string.media_type_obb));
		typeNames.put(MEDIA_TFF, str(context, R.string.media_type_font));
		typeNames.put(MEDIA_OTHER, str(context, R.string.media_type_other));
		typeIcons.put(MEDIA_APK, R.drawable.list_small_apk);
		typeIcons.put(MEDIA_DOC, R.drawable.list_small_word);
		typeIcons.put(MEDIA_IMAGE, R.drawable.list_small_thumbnail);
		typeIcons.put(MEDIA_MUSIC, R.drawable.list_small_music);
		typeIcons.put(MEDIA_VIDEO, R.drawable.list_small_movie);
		typeIcons.put(MEDIA_ZIP, R.drawable.list_small_rar);
		typeIcons.put(MEDIA_OBB, R.drawable.list_small_obb);
		typeIcons.put(MEDIA_TFF, R.drawable.list_small_ttf);
		typeIcons.put(MEDIA_OTHER, R.drawable.list_small_other);
	}

	private static String str(Context context, int strId)
	{
		return context.getResources().getString(strId);
	}

	private void delay(long t)
	{
		try
		{
			Thread.sleep(t);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sleeps 1 ms after each post, so the walk slows by about 1 ms per callback.
	 */
	private void delay()
	{
		try
		{
			Thread.sleep(1);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first key, in ascending order, that has an extension matching the end of the
	 * lower-cased name; "a.TAR.GZ" gives MEDIA_ZIP. Folders and unmatched names give MEDIA_OTHER.
	 */
	private int getFileMediaType(File file)
	{
		if (file.isDirectory())
		{
			return MEDIA_OTHER;
		}
		for (int i = 0; i < typeExtensions.size(); i++)
		{
			int key = typeExtensions.keyAt(i);
			String[] extensions = typeExtensions.get(key);
			for (String ext : extensions)
			{
				if (file.getName().toLowerCase().endsWith("." + ext))
				{
					return key;
				}
			}
		}
		return MEDIA_OTHER;
	}

	/**
	 * A non-static inner class, so it is created through a FileScanner instance and uses that
	 * instance's getFileMediaType.
	 */
	public class ScannedFile
	{
		public File file;

		public AppInfo appInfo;

		public int kind;

		public long size;

		public int type;

		public ScannedFile(File file, int kind)
		{
			this(file, kind, true);
		}

		/**
		 * With getSize false, size stays 0.
		 */
		public ScannedFile(File file, int kind, boolean getSize)
		{
			this.file = file;
			this.kind = kind;
			this.type = getFileMediaType(file);
			if (getSize)
			{
				this.size = StorageUtils.getFileSize(file);
			}
		}
	}

	/**
	 * The scanner calls onFileCounted and onScanDirectory; by default they hand on to onItemFound
	 * and onScanning, so a listener overrides whichever pair it uses.
	 */
	public interface ScanListener
	{
		/**
		 * Called directly on the scan thread, not through the handler. It receives the scanner's
		 * own lists, not copies.
		 */
		void onScanFinished(List<ScannedFile> apks, List<ScannedFile> logs,
				List<ScannedFile> largeFiles);

		default void onFileCounted(FileScanner.ScannedFile scannedFile)
		{
			onItemFound(scannedFile);
		}

		default void onScanDirectory(File file)
		{
			onScanning(file);
		}

		default void onItemFound(FileScanner.ScannedFile scannedFile)
		{
		}

		default void onScanning(File file)
		{
		}
	}

	public void start()
	{
		new Thread(this).start();
	}

	/**
	 * The walk stops at the next scanFile call, and onScanFinished still runs with the items found
	 * so far. A stop before the thread reaches its loop skips onScanFinished.
	 */
	public void stop()
	{
		isCancel = true;
	}

	public List<File> getScanFiles()
	{
		return scanFiles;
	}

	private int scanFile(String sPath)
	{
		return scanFile(new File(sPath));
	}

	/**
	 * 是否忽略扫描
	 */
	public boolean isIgnored(File file)
	{
		// Folders are checked only against ignoreDirs, and files only against the APK-only filter.
		if (file != null && file.isDirectory())
		{
			String fullPath = file.getAbsolutePath().toLowerCase();
			for (String dir : ignoreDirs)
			{
				if ((sdCardPath + dir).toLowerCase().equals(fullPath))
				{
					return true;
				}
			}
		} else
		{
			if (nSearchType == 1 && !file.getName().toLowerCase().endsWith(".apk"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the number of APK files met in this subtree. Log and large files add 0, as do log
	 * folders, which are not entered.
	 */
	private int scanFile(File file)
	{
		if (isCancel)
		{
			return 0;
		}

		// 不存在的扫描目录在列表中为null
		if (file == null)
		{
			return 0;
		}

		if (isIgnored(file)) //是否忽略扫描 true为忽略
		{
			return 0;
		}

		if (!isCancel)
		{
			// Reports the path being visited, including files, before any classification.
			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					callback.onScanDirectory(file);
				}
			});
			delay();
		}

		if (file.isDirectory()) //是否是文件夹 true为文件夹
		{
			// 判断是否为log文件夹
			if (file.getName().toLowerCase().endsWith(".log"))
			{
				// A folder whose name ends in .log is kept whole as one log item, and its contents
				// are not scanned.
				final ScannedFile result = new ScannedFile(file, TYPE_LOG);
				logs.add(result);
				if (!FileScanner.this.isCancel)
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							callback.onFileCounted(result);
						}
					});
					delay();
				}
			} else
			{
				// listFiles gives null for an unreadable folder; that case and an empty folder
				// fall through and return 0.
				File[] files = file.listFiles();
				if (files != null && files.length > 0)
				{
					int count = 0;
					for (File sonFile : files)
					{
						if (isScanRecursive)
						{
							count += scanFile(sonFile);
						} else
						{
							// 非递归时只扫描文件
							if (!sonFile.isDirectory())
							{
								count += scanFile(sonFile);
							}
						}
					}
					return count;
				}
			}
		} else // file 是文件类型
		{
			if (file.getName().toLowerCase().endsWith(".apk")) //是否是apk
			{
				final ScannedFile result = new ScannedFile(file, TYPE_APK);
				try
				{
					// The item joins apks even when createScannedApp gives null, but only items
					// with appInfo are reported. If the call throws, the item is neither kept nor
					// reported.
					result.appInfo = InstalledPackages.getInstance().createScannedApp(
							file.getAbsolutePath(), false);
					apks.add(result);
					if (!FileScanner.this.isCancel && result.appInfo != null)
					{
						handler.post(new Runnable()
						{

							@Override
							public void run()
							{
								callback.onFileCounted(result);
							}
						});
						delay();
					}
				} catch (Exception ex)
				{
					System.out.println("Scan APK Error : " + ex.getMessage());
				}
				// The APK counts as 1 even when parsing it failed.
				return 1;
			} else if (file.getName().toLowerCase().endsWith(".log")) //文件是否是log后缀
			{
				final ScannedFile result = new ScannedFile(file, TYPE_LOG);
				logs.add(result);
				if (!FileScanner.this.isCancel)
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							callback.onFileCounted(result);
						}
					});
					delay();
				}
			} else if (file.length() > LARGE_MIN_SIZE) // 文件大小是否大于10M
			{
				// Reached only by files over LARGE_MIN_SIZE that are neither .apk nor .log. For
				// example, a 12 MiB .mp4 is typed MEDIA_VIDEO and dropped when that type is on the
				// ignore list.
				final ScannedFile result = new ScannedFile(file, TYPE_LARGE);
				if (LargeFileIgnoreList.getInstance().isIgnored(result.type))
				{
					// 判断是否属于应该忽略的文件
					return 0;
				}
				largeFiles.add(result);
				if (!FileScanner.this.isCancel)
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							callback.onFileCounted(result);
						}
					});
					delay();
				}
			}
		}
		return 0;
	}

	@Override
	public void run()
	{

		// isCancel is set at the end of the body, so the body runs at most once.
		while (!isCancel)
		{
			try
			{
				if (scanFiles != null && scanFiles.size() > 0)
				{
					for (File f : scanFiles)
					{
						scanFile(f);
					}
				} else if (scanFileNames != null)
				{
					for (int i = 0; i < scanFileNames.length; i++)
					{
						// Each entry is appended directly to the root path, so it needs a leading
						// "/".
						File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + scanFileNames[i]);
						// A recursive scan walks a folder below another listed one already.
						if (path.exists() && !(isScanRecursive && ScanPaths.isInsideAnother(scanFileNames, i)))
						{
							scanFile(path);
						}
					}
				}
				// Waits 40 ms after the last post, then reports the final lists.
				delay(40);
				callback.onScanFinished(apks, logs, largeFiles);
			} catch (Exception e)
			{
				// Any exception ends the walk early, but the listener still gets the partial
				// lists.
				e.printStackTrace();
				delay(40);
				callback.onScanFinished(apks, logs, largeFiles);
			}
			isCancel = true;
		}
	}

	public void setScanFiles(List<File> scanFiles)
	{
		// Must be set before start; run reads it when the thread starts its pass.
		this.scanFiles = scanFiles;
	}

	public void setScanPaths(String[] scanFileNames)
	{
		this.scanFileNames = scanFileNames;
	}

	/**
	 * The default paths are walked recursively; configured paths only down to their own files.
	 */
	public void setUseDefaultPaths(boolean scanRecursive)
	{
		// When false, run also scans listed paths that sit inside another listed path, because the
		// parent's walk will not reach them.
		this.isScanRecursive = scanRecursive;
	}
}
