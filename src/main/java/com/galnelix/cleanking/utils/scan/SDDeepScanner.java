package com.galnelix.cleanking.utils.scan;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.model.AppInfo;
import com.galnelix.cleanking.provider.IgnoreFileProvider;
import com.galnelix.cleanking.provider.PackageProvider;
import com.galnelix.cleanking.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDDeepScanner extends Thread
{
	private List<File> scanFiles;

	private String[] scanFileNames = null;

	private boolean isScanRecusive = true;

	public Context context;

	private int nSearchType = 0; // 0: All 1: APK

	private List<ScanResult> apks;

	private ScanCallback callback;

	private Handler handler;

	private boolean isCancel = false;

	public static final int TYPE_APK = 0;

	public static final int TYPE_LARGE = 1;

	public static final int TYPE_LOG = 2;

	public static final int MEDIA_APK = 0;

	public static final int MEDIA_MUSIC = 1;

	public static final int MEDIA_VIDEO = 2;

	public static final int MEDIA_ZIP = 3;

	public static final int MEDIA_IMAGE = 4;

	public static final int MEDIA_DOC = 5;

	public static final int MEDIA_OBB = 6;

	public static final int MEDIA_TFF = 7;

	public static final int MEDIA_OTHER = 99;

	public static final long LARGE_MIN_SIZE = 10 * 1024 * 1024L;

	private static final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static final String[] ingoreDirs = {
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

	private List<ScanResult> logs;

	private List<ScanResult> largeFiles;

	public static final SparseArray<String[]> exts = new SparseArray<String[]>();

	public static final SparseArray<String> extNames = new SparseArray<String>();

	public static final SparseIntArray extIcons = new SparseIntArray();

	public SDDeepScanner(ScanCallback callback)
	{
		this.callback = callback;
		this.handler = new Handler();
		apks = new ArrayList<ScanResult>();
		logs = new ArrayList<ScanResult>();
		largeFiles = new ArrayList<ScanResult>();
	}

	public SDDeepScanner(ScanCallback callback, int nSearchType)
	{
		this.callback = callback;
		this.handler = new Handler();
		apks = new ArrayList<ScanResult>();
		logs = new ArrayList<ScanResult>();
		largeFiles = new ArrayList<ScanResult>();
		this.nSearchType = nSearchType;
	}

	public static void init(Context context)
	{
		exts.put(MEDIA_APK, new String[]
				{
						"apk"
				});
		exts.put(MEDIA_DOC, new String[]
				{
						"doc", "docx", "txt", "pdf", "html", "json", "pptx", "ppt", "xls"
				});
		exts.put(MEDIA_IMAGE, new String[]
				{
						"jpg", "jpeg", "gif", "bmp", "png", "psd", "svg"
				});
		exts.put(MEDIA_MUSIC, new String[]
				{
						"mp3", "wma", "ogg", "aac", "wav", "flac", "ape"
				});
		exts.put(MEDIA_VIDEO, new String[]
				{
						"flv", "avi", "wmv", "vob", "mp4", "mkv", "mov", "rmvb"
				});
		exts.put(MEDIA_ZIP, new String[]
				{
						"zip", "rar", "7z", "tar", "tar.gz", "tar.bz2", "iso", "gzip", "bz2"
				});
		exts.put(MEDIA_TFF, new String[]
				{
						"ttf", "otf"
				});
		exts.put(MEDIA_OBB, new String[]
				{
						"obb"
				});
		extNames.put(MEDIA_APK, str(context, R.string.media_type_apk));
		extNames.put(MEDIA_DOC, str(context, R.string.media_type_document));
		extNames.put(MEDIA_IMAGE, str(context, R.string.media_type_image));
		extNames.put(MEDIA_MUSIC, str(context, R.string.media_type_music));
		extNames.put(MEDIA_VIDEO, str(context, R.string.media_type_video));
		extNames.put(MEDIA_ZIP, str(context, R.string.media_type_zip));
		extNames.put(MEDIA_OBB, str(context, R.string.media_type_obb));
		extNames.put(MEDIA_TFF, str(context, R.string.media_type_font));
		extNames.put(MEDIA_OTHER, str(context, R.string.media_type_other));
		extIcons.put(MEDIA_APK, R.drawable.list_small_apk);
		extIcons.put(MEDIA_DOC, R.drawable.list_small_word);
		extIcons.put(MEDIA_IMAGE, R.drawable.list_small_thumbnail);
		extIcons.put(MEDIA_MUSIC, R.drawable.list_small_music);
		extIcons.put(MEDIA_VIDEO, R.drawable.list_small_movie);
		extIcons.put(MEDIA_ZIP, R.drawable.list_small_rar);
		extIcons.put(MEDIA_OBB, R.drawable.list_small_obb);
		extIcons.put(MEDIA_TFF, R.drawable.list_small_ttf);
		extIcons.put(MEDIA_OTHER, R.drawable.list_small_other);
	}

	private static String str(Context context, int strId)
	{
		return context.getResources().getString(strId);
	}

	private void delay(long t)
	{
		try
		{
			sleep(t);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private void delay()
	{
		try
		{
			sleep(1);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private int getFileMediaType(File file)
	{
		if (file.isDirectory())
		{
			return MEDIA_OTHER;
		}
		for (int i = 0; i < exts.size(); i++)
		{
			int key = exts.keyAt(i);
			String[] eext = exts.get(key);
			for (String ext : eext)
			{
				if (file.getName().toLowerCase().endsWith("." + ext))
				{
					return key;
				}
			}
		}
		return MEDIA_OTHER;
	}

	public class ScanResult
	{
		public File file;

		public AppInfo appInfo;

		public int type;

		public long size;

		public int mediaType;

		public ScanResult(File file, int type)
		{
			this(file, type, true);
		}

		public ScanResult(File file, int type, boolean getSize)
		{
			this.file = file;
			this.type = type;
			this.mediaType = getFileMediaType(file);
			if (getSize)
			{
				this.size = StorageUtil.getFolderSize(file);
			}
		}
	}

	public interface ScanCallback
	{
		void onComplete(List<ScanResult> apks, List<ScanResult> logs,
				List<ScanResult> largeFiles);

		void onScanSuccess(SDDeepScanner.ScanResult scanResult);

		void onScaning(File file);
	}

	public void cancel()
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
	public boolean isIngore(File file)
	{
		if (file != null && file.isDirectory())
		{
			String fullPath = file.getAbsolutePath().toLowerCase();
			for (String dir : ingoreDirs)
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

		if (isIngore(file)) //是否忽略扫描 true为忽略
		{
			return 0;
		}

		if (!isCancel)
		{
			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					callback.onScaning(file);
				}
			});
			delay();
		}

		if (file.isDirectory()) //是否是文件夹 true为文件夹
		{
			// 判断是否为log文件夹
			if (file.getName().toLowerCase().endsWith(".log"))
			{
				final ScanResult result = new ScanResult(file, TYPE_LOG);
				logs.add(result);
				if (!SDDeepScanner.this.isCancel)
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							callback.onScanSuccess(result);
						}
					});
					delay();
				}
			} else
			{
				File[] files = file.listFiles();
				if (files != null && files.length > 0)
				{
					int count = 0;
					for (File sonFile : files)
					{
						if (isScanRecusive)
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
				final ScanResult result = new ScanResult(file, TYPE_APK);
				try
				{
					result.appInfo = PackageProvider.getInstance().getAppInfoByPath(
							file.getAbsolutePath(), false);
					apks.add(result);
					if (!SDDeepScanner.this.isCancel && result.appInfo != null)
					{
						handler.post(new Runnable()
						{

							@Override
							public void run()
							{
								callback.onScanSuccess(result);
							}
						});
						delay();
					}
				} catch (Exception ex)
				{
					System.out.println("Scan APK Error : " + ex.getMessage());
				}
				return 1;
			} else if (file.getName().toLowerCase().endsWith(".log")) //文件是否是log后缀
			{
				final ScanResult result = new ScanResult(file, TYPE_LOG);
				logs.add(result);
				if (!SDDeepScanner.this.isCancel)
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							callback.onScanSuccess(result);
						}
					});
					delay();
				}
			} else if (file.length() > LARGE_MIN_SIZE) // 文件大小是否大于10M
			{
				final ScanResult result = new ScanResult(file, TYPE_LARGE);
				if (IgnoreFileProvider.getInstance().isIngore(result.mediaType))
				{
					// 判断是否属于应该忽略的文件
					return 0;
				}
				largeFiles.add(result);
				if (!SDDeepScanner.this.isCancel)
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							callback.onScanSuccess(result);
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
						File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + scanFileNames[i]);
						if (path.exists())
						{
							scanFile(path);
						}
					}
				}
				delay(40);
				callback.onComplete(apks, logs, largeFiles);
			} catch (Exception e)
			{
				e.printStackTrace();
				delay(40);
				callback.onComplete(apks, logs, largeFiles);
			}
			isCancel = true;
		}
	}

	public void setScanFiles(List<File> scanFiles)
	{
		this.scanFiles = scanFiles;
	}

	public void setScanFiles(String[] scanFileNames)
	{
		this.scanFileNames = scanFileNames;
	}

	public void setScanRecusive(boolean scanRecusive)
	{
		this.isScanRecusive = scanRecusive;
	}
}
