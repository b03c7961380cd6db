/*
 * Finds empty folders on external storage: getEmptyDirs walks the tree depth first and collects
 * each directory with no listed children, scanEmptyFolder starts that walk at the storage root and
 * wraps each hit in a FolderItem, and obScanEmptyFolder hands the result to RxJava subscribers as
 * one list followed by completion. Only the deepest empty folders are collected; a folder holding
 * nothing but empty subfolders is not itself listed.
 */
package com.galnelix.cleanking.util.scan;

import android.os.Environment;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.util.StorageUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderScanner
{
    public static void getEmptyDirs(List<File> emptyFiles, String sPath)
    {
        File file = new File(sPath);
        if (!file.exists())
        {
            return;
        }
        if (!file.isDirectory())
        {
            return;
        }
        File[] childs = file.listFiles();
        // A null listing, as for an unreadable directory, is treated like an empty one.
        if (childs == null || childs.length == 0)
        {
            emptyFiles.add(file);
        }
        else
            for (int i = 0; i < childs.length; i++)
            {
                File child = childs[i];
                // Recursion only enters subdirectories, skipping .android_secure and anything
                // under the data directory path.
                if (child.isDirectory() && !child.getName().equals(".android_secure") && !child.getAbsolutePath().startsWith(Environment.getDataDirectory().getAbsolutePath()))
                    getEmptyDirs(emptyFiles, child.getAbsolutePath());
            }
    }

    public static class FolderItem
    {
        public long length;
        public File file;

        public FolderItem(File file)
        {
            this.file = file;
            // Length starts at 0 and is not measured here.
            this.length = 0;
        }
    }

    public static Observable<List<FolderItem>> obScanEmptyFolder()
    {
        return Observable.create(new ObservableOnSubscribe<List<FolderItem>>()
        {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<FolderItem>> e) throws Exception
            {
                List<FolderItem> emptyFolder = scanEmptyFolder();
                if (emptyFolder != null)
                {
                    e.onNext(emptyFolder);
                }
                e.onComplete();
            }
        });
    }

    public static List<FolderItem> scanEmptyFolder()
    {
        List<FolderItem> result = new ArrayList<>();
        List<File> files = new ArrayList<>();

        // With no mounted storage the empty list is returned, not null.
        if (!StorageUtils.isExternalStorageMounted())
        {
            return result;
        }
        String sDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        getEmptyDirs(files, sDPath);

        result = CollectionHelper.map(files, file -> new FolderItem(file));

        return result;
    }
}
