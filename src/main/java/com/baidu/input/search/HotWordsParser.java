/*
 * Supplies the hot words. It prefers a JSON file located through FilesManager and falls back to
 * the hotwords string-array resource when the file is absent, unreadable or does not parse.
 */
package com.baidu.input.search;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotWordsParser
{
  public static final String[] getHotWords(Context ctx)
  {
    String tmpWords = readHotWordsFile();
    String[] words = parseWords(tmpWords);
    if(words == null){
      words = ctx.getResources().getStringArray(R.array.hotwords);
    }
    return words;
  }
  
  public static final String[] parseWords(String wordsInJson){
    String[] words = null;
    if(wordsInJson != null){
      try {
        JSONObject root = new JSONObject(wordsInJson);
        // getJSONArray throws when the words key is missing, so the whole parse yields null and
        // getHotWords falls back to the resource.
        JSONArray jsonArray = root.getJSONArray("words");
        if(jsonArray != null){
          int len = jsonArray.length();
          words = new String[len];
          // Entries keep array order, and each must be an object with a word string.
          for (int i = 0; i < len; i++) {
            JSONObject jObj = jsonArray.optJSONObject(i);
            String word = jObj.getString("word");
            words[i] = word;
          }
        }
      } catch (JSONException e) {
        return null;
      }
    }
    
    return words;
  }
  
  private static final String readHotWordsFile(){
    String wordsInJson = null;;
    FileInputStream fis = null;
    try{
      fis = new FileInputStream(FilesManager.getInstance().getFilePath("hotwords.json"));
      // The buffer is sized from available(); any exception is swallowed and the method returns
      // null.
      byte[] buf = new byte[fis.available()];
      fis.read(buf);
      if(buf != null){
        wordsInJson = new String(buf);
      }
    }catch(Exception e){
      
    }finally{
      try{
        if(fis != null){
          fis.close();
        }
      }catch(Exception e){
        
      }
    }
    
    return wordsInJson;
  }

}
