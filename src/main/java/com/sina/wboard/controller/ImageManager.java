/*
 * Caches images for one type on disk: the type string is the folder, holding image files and an
 * ImageIndex.json of url/path pairs. Memory holds the pairs twice: a map for lookup, and a
 * JSONArray that is the form written to disk. addOneImage appends to both, while deleteOneImage
 * rebuilds the array from the map. Instances should come from initWithRootType, which creates or
 * loads the index; a plain new ImageManager() leaves the map null.
 */
package com.sina.wboard.controller;

import android.graphics.Bitmap;

import com.sina.wboard.dataCenterDefine.ImageMsg;
import com.sina.wboard.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对图片缓存的控制。有imageIndexDictionary 每张图片url对应本地的地址。
 */
public class ImageManager {
	private static final String IMAGE_INDEX = "ImageIndex.json";

	/**
	 * Also serves as the image folder path, since file_getImagesFolderPath returns it unchanged.
	 */
	private String type;  //表明的类型，
	/**
	 * Maps an image url to its stored file path. It stays null until initWithRootType assigns it.
	 */
	private HashMap<String, String> imageIndexDictionary;

	/**
	 * Exactly what writeDictionary serializes to the index file. Each write replaces the whole
	 * file with this array.
	 */
	private JSONArray jArray = new JSONArray();

	/**
	 * 创建一个对象，这个对象的类型是type
	 * @param type
	 */
	public static ImageManager initWithRootType(String type) {
		ImageManager iManager = new ImageManager();
		iManager.setType(type);
		File folder = new File(iManager.file_getImagesFolderPath(type));
		File f = new File(iManager.file_getImageIndexPlistPath(type));
		// 如果这个类型的文件夹不存在，那么本地肯定也不存在这些文件。
		if (!folder.exists()) {
			folder.mkdirs();
			// 新建索引文件
			try {
				f.createNewFile();
				iManager.imageIndexDictionary = new HashMap<String, String>();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (!f.exists()) {
			// 如果索引文件不存在 新建索引文件
			try {
				f.createNewFile();
				iManager.imageIndexDictionary = new HashMap<String, String>();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			//读取本地文件中的内容。
			String content = Util.readFromInternalStorage(iManager.file_getImageIndexPlistPath(type));
			// A blank index gives an empty map. convertToHashMap also reloads jArray from the
			// content, so later writes keep the entries already on disk.
			if(!Util.isEmptyOrBlank(content)){
				//将本地的文字转成map
				iManager.imageIndexDictionary = iManager.convertToHashMap(content);
			}else{
				iManager.imageIndexDictionary = new HashMap<String, String>();
			}
		}
		return iManager;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns null for a url that was never added.
	 */
	public String getLocPathwith(String url){
		return  imageIndexDictionary.get(url);
	}

	/**
	 * Writes the bitmap to path and records url -> path in the local index.
	 * 
	 * @param url
	 * @param path
	 * @param imageData
	 * @return true if the image was written and added to the index, false if
	 *         there is no image data or writing failed
	 */
	public boolean addOneImage(String url, String path, Object imageData) {
		boolean flag = false;
		File f = new File(path);
		FileOutputStream foS = null;
		try {
			// The stream is opened before the null check, so a null imageData still creates or
			// empties the file at path.
			foS = new FileOutputStream(f);
			if (imageData != null) {
				Bitmap bm = (Bitmap) imageData;
				if (bm != null) {
					// The format follows the url ending: "x.png" is saved as PNG, and anything
					// else, such as "x.gif", as JPEG at quality 100.
					if(url.endsWith("png") || url.endsWith("PNG")){
						bm.compress(Bitmap.CompressFormat.PNG, 100, foS);
					}else{
						bm.compress(Bitmap.CompressFormat.JPEG, 100, foS);
					}
					// Adding a url twice overwrites it in the map but appends a second entry to
					// jArray. On reload, convertToHashMap keeps the later entry. If the index
					// write throws, false is returned even though the image and the in-memory
					// entry are already stored.
					imageIndexDictionary.put(url, path);
					JSONObject object = new JSONObject();
					object.put("url", url);
					object.put("path", path);
					jArray.put(object);
					writeImageIndexDictionaryToLocal();
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (foS != null) {
				try {
					foS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * remove the image and dictionary index at local by url. the image file
	 * path is derived from the url and this manager's type.
	 * 
	 * @param url
	 */
	public void  deleteOneImage(String url) {
		imageIndexDictionary.remove(url);
		ImageMsg msg = new ImageMsg();
		msg.setUrl(url);
		msg.setType(getType());
		// Deletes the file at the path computed from the url and type, not the path stored in the
		// index.
		File f = new File(FileManager.getImagePath(msg));
		if (f.exists()) {
			f.delete();
		}
		// Rebuilding from the map drops the removed url and any duplicate entries from the array.
		jArray = convertToJsonArray(imageIndexDictionary);
		try {
			writeImageIndexDictionaryToLocal();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the jArray field as a side effect. Missing keys become "" through optString. On
	 * malformed JSON it returns the pairs read before the error.
	 */
	public HashMap<String, String> convertToHashMap(String jsonArray) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		String imageUrl = null;
		String localPath = null;
		try {
			jArray = new JSONArray(jsonArray);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject object = jArray.getJSONObject(i);
				imageUrl = object.optString("url");
				localPath = object.optString("path");
				hashmap.put(imageUrl, localPath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashmap;
	}
	
	/**
	 * The parameter shadows the field. Entries follow HashMap iteration order, so the file order
	 * can differ from insertion order.
	 */
	public JSONArray convertToJsonArray(HashMap<String, String> imageIndexDictionary) {
		JSONArray jArray = new JSONArray();
		Iterator<String> itr = imageIndexDictionary.keySet().iterator();

		while (itr.hasNext()) {
			String key = itr.next();
			String value = imageIndexDictionary.get(key);
			JSONObject object = new JSONObject();
			try {
				object.put("url", key);
				object.put("path", value);
				jArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jArray;
	}

	/**
	 * deletes the image folder of this type
	 */
	public void deleteAllImage(boolean asynchronous) {
		// The folder goes with its images and index file, and the in-memory index is emptied.
		Util.delFolder(file_getImagesFolderPath(getType()));
		// The folder is gone after this, so the next addOneImage cannot open its file until the
		// folder is created again, for example by initWithRootType.
		imageIndexDictionary.clear();
		jArray = new JSONArray();
	}

	public String file_getImagesFolderPath(String type) {
		return type;
	}

	public String file_getImageIndexPlistPath(String type) {
		return type + "/" + IMAGE_INDEX;
	}


	private void writeImageIndexDictionaryToLocal() throws Exception {
		writeDictionary();
	}

	/**
	 * Errors are not caught here; they propagate to addOneImage or deleteOneImage, which handle
	 * them.
	 */
	private void writeDictionary() throws Exception {
		File file = new File(file_getImageIndexPlistPath(getType()));
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(jArray.toString().getBytes());
		} finally {
			fos.close();
		}
	}

}
