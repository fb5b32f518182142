/*
 * Static helpers that save a JSONObject to a file path and load one back from a file path or from
 * an Android content Uri. The public string constants name the keys callers put into or read from
 * such objects. Both readers return null instead of throwing when the source cannot be opened or
 * the text cannot be parsed. Both can parse the text from the first { to the last }, dropping
 * extra characters around the object.
 */
package it.drd.genclienti;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class DJSON {

   // Costanti JSON
    public static String CODICEAG="code";
    public static String NOMEAG="name";
    public static String MAILAG="mail";
    public static String AREAAG="area";
    public static String MACROAG="macro";
    public static String LINKAG="link";
    public static String LINKAGLIST="linklistino";
    public static String LINKAGORDINI="linkordini";
    /**
     * The four ATTI keys are not read or written anywhere in this class.
     */
    public static String ATTI1="atti1";
    public static String ATTI2="atti2";
    public static String ATTI3="atti3";
    public static String ATTI4="atti4";

    // Scrivi JSON

    public static boolean writeJsonFromFile(JSONObject jObject, String fileString) {

        // Becomes true only after the write and flush succeed; an IOException is logged and false
        // is returned.
        boolean ritorno=false;

     // FileWriter(File) replaces any existing content of the file and creates it if absent. The
     // automatic close at the end of the try block has no further effect after the explicit close.
     try (FileWriter file = new FileWriter(new File(fileString))) {
            file.write(jObject.toString());
            file.flush();
            file.close();
            ritorno=true;
        } catch (IOException e) {
            Log.i("DJSON", "JSON writeJsonFromFile/"+e.getMessage() );
            }

        return ritorno;

    }


    public static JSONObject readJsonFromFile(String fileString) {

     JSONObject jSon=null;
     // Starts as null, and Java string concatenation turns the first += into "null" followed by
     // the character. A file holding {"a":1} therefore yields null{"a":1}. An empty or unopenable
     // file leaves it null, and null is returned.
     String JsonStr=null;

     // Read file e Converti in una stringa
        try{
            FileInputStream stream=new FileInputStream(new File(fileString));
            while(stream.available()>0){
                char carattere=(char)stream.read();
                JsonStr+=carattere;
            }
            stream.close();

        } catch (Exception e){
            Log.i("DJSON", "JSON readJsonFromFile1/"+e.getMessage() );

        }


        // Converti la stringa in  JObject

        if(JsonStr!=null)
        {
        try {
            // Cutting from the first { drops that leading "null": in null{"a":1}, indexOf gives 4
            // and the substring is {"a":1}. Text without braces makes substring throw, which is
            // caught below.
            jSon=new JSONObject(JsonStr.substring(JsonStr.indexOf("{"), JsonStr.lastIndexOf("}")+1));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }

        }
        return jSon;

    }

    public static JSONObject readJsonFromUri(Context context ,Uri content) {
        JSONObject jSon=null;

        InputStream inputStream=null;
        Log.i("MAIN READ FILE","URI/"+content);
        try {
            inputStream= context.getContentResolver().openInputStream(content);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // "\\A" makes the rest of the stream one token, and an empty stream gives "". If opening
        // failed, inputStream is still null and null is returned.
        if(inputStream==null) return jSon;
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        String dataOutPut= s.hasNext() ? s.next() : "";
        // Closing the Scanner also closes the stream obtained from the content resolver.
        s.close();
        Log.i("DJSON", "IMPORT/"+dataOutPut+"____");

        try {
            Log.i("DJSON", "IMPORT/"+dataOutPut+"____");
            Log.i("DJSON", "IMPORT/"+ dataOutPut.lastIndexOf("}")+dataOutPut.length());

            // Text ending in "}" is parsed whole. Otherwise it is cut from the first "{" to the
            // last "}"; text that is not an object (no braces) fails here and null is returned.
            if(dataOutPut.lastIndexOf("}")==dataOutPut.length()-1) {

                Log.i("DJSON", "IMPORT1/"+ dataOutPut.lastIndexOf("}")+dataOutPut.length());

                // An empty stream also takes this branch, since lastIndexOf gives -1 and length
                // minus one is also -1. new JSONObject("") then throws, and null is returned.
                jSon=new JSONObject(dataOutPut);
                Log.i("DJSON", "IMPORT2/"+ dataOutPut.lastIndexOf("}")+dataOutPut.length());

            }else{

                Log.i("DJSON", "IMPORT3/"+ dataOutPut.lastIndexOf("}")+dataOutPut.length());

                // For text x{"k":1} followed by a newline, the last } is at length minus two, so
                // this branch keeps {"k":1} and drops the x and the newline.
                jSon = new JSONObject(dataOutPut.substring(dataOutPut.indexOf("{"), dataOutPut.lastIndexOf("}")+1));
                Log.i("DJSON", "IMPORT4/"+ dataOutPut.lastIndexOf("}")+dataOutPut.length());

            }

        } catch (JSONException | RuntimeException e) {
            Log.i("DJSON", "IMPORT ERROR /"+e.getMessage());
        }

        return jSon;

    }

}
