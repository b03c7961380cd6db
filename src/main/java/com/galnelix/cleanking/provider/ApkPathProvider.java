/*
 * Holds one shared list of lines read from the "apkpath" asset as UTF-8.
 */
package com.galnelix.cleanking.provider;

import android.content.Context;

import com.galnelix.cleanking.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

public class ApkPathProvider {
	private static ApkPathProvider instance;
	public static ApkPathProvider getInstance(){
		if(instance==null){
			instance = new ApkPathProvider();
		}
		return instance;
	}
	
	private Context context;

	private List<String> paths = new ArrayList<String>();
	
	private ApkPathProvider(){
		
	}
	
	public List<String> getPaths(){
		return paths;
	}
	
	/**
	 * Replaces the list on each call; until init runs, getPaths returns an empty list and context
	 * stays null.
	 */
	public void init(Context context){
		this.context = context;
		paths = AssetUtil.readAssetLines(context, "apkpath","utf-8");
	}
}
