/*
 * Gathers every file under the DCIM thumbnail folder on external storage, walking its subfolders,
 * and pairs each file with its size. scan and loadThumbnails wrap scanThumbs in an Observable that
 * does the walk only when subscribed, emits the list, then completes. When storage isn't mounted
 * or the folder is missing, the list is empty rather than null.
 */
package com.galnelix.cleanking.util.scan;

import android.os.Environment;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.util.StorageUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailScanner{
    public static String thumbnailDir = "/DCIM/.thumbnails/";

    /**
     * Adds to realFile and returns that same list; a missing or unlistable folder (listFiles gives
     * null) adds nothing, and subfolders are walked depth first.
     */
    public static List<File> getFiles(List<File> realFile, String filePath) {
        File file = new File(filePath);
        if(!file.exists()){
            return realFile;
        }
        File[] files = file.listFiles();
        if(files==null){
            return realFile ;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()){
                realFile.add(f);
            }else{
                getFiles(realFile, f.getAbsolutePath());
            }
        }
        return realFile;
    }
    public static Observable<List<ThumbnailInfo>> scan(){
        return loadThumbnails();
    }
    public static Observable<List<ThumbnailInfo>> loadThumbnails(){
        return  Observable.create(emitter -> {
            List<ThumbnailInfo> fileArrayList = scanThumbs();
            if(fileArrayList!=null){
                emitter.onNext(fileArrayList);
            }
            // Completes even when no list was emitted, so subscribers always see the end.
            emitter.onComplete();
        });
    }
    public static List<ThumbnailInfo> scanThumbs() {
        File file = null;
        if(!StorageUtils.isExternalStorageMounted()){
            return new ArrayList<>();
        }
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +thumbnailDir);
        if(!file.exists()){
            return new ArrayList<>();
        }

        return CollectionHelper.map(getFiles(new ArrayList<File>(), file.getAbsolutePath()), ThumbnailInfo::new);
    }

    public static class ThumbnailInfo{

        public File file;
        public long size;

        public ThumbnailInfo(File file) {
            this.file = file;
            // Length is read once here, so it stays the size at scan time even if the file later
            // changes.
            size = file.length();
        }
    }
}
