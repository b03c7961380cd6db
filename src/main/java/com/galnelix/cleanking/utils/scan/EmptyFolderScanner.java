package com.galnelix.cleanking.utils.scan;

import android.os.Environment;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.utils.StorageUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmptyFolderScanner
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
        if (childs == null || childs.length == 0)
        {
            emptyFiles.add(file);
        }
        else
            for (int i = 0; i < childs.length; i++)
            {
                File f1 = childs[i];
                if (f1.isDirectory() && !f1.getName().equals(".android_secure") && !f1.getAbsolutePath().startsWith(Environment.getDataDirectory().getAbsolutePath()))
                    getEmptyDirs(emptyFiles, f1.getAbsolutePath());
            }
    }

    public static class Folder
    {
        public long length;
        public File file;

        public Folder(File file)
        {
            this.file = file;
            this.length = 0;
        }
    }

    public static Observable<List<Folder>> obScanEmptyFolder()
    {
        return Observable.create(new ObservableOnSubscribe<List<Folder>>()
        {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Folder>> e) throws Exception
            {
                List<Folder> emptyFolder = scanEmptyFolder();
                if (emptyFolder != null)
                {
                    e.onNext(emptyFolder);
                }
                e.onComplete();
            }
        });
    }

    public static List<Folder> scanEmptyFolder()
    {
        List<Folder> result = new ArrayList<>();
        List<File> files = new ArrayList<>();

        if (!StorageUtil.checkSDCardWritable())
        {
            return result;
        }
        String sDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        getEmptyDirs(files, sDPath);

        result = CollectionHelper.map(files, file -> new Folder(file));

        return result;
    }
}
