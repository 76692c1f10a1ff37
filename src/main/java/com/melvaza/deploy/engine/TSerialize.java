/*
 * Turns a Vector or Map into a String and back by passing Java object serialization through fixed
 * temporary files under the install home's tmp directory. Serializing writes the object stream to
 * a file, then reads those bytes back as ISO-8859-1 characters, so the string carries the raw
 * stream; deserializing writes the string out in the same charset and reads the object back. All
 * four methods are static synchronized on the class, so calls through this class never overlap on
 * a temp file. Each failure is printed and turned into a null return.
 */
package com.melvaza.deploy.engine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 *
 * This class provides methods to serialize a Vector or Map to a String and
 * de serialize them back from a String, using temporary files.
 * 
 */
class TSerialize {
       
    /*******
     * This method serializes a Vector to a file 
     * and returns a String which is read from file
     ******/
    public static synchronized String vectorSerialize(Vector obj) {
      
      TDeploySvrEngine.log("serializing the object ");
      
      StringWriter sw = new StringWriter();
      
      String odInstHome = TDeploySvrEngine.getOdInstHome();
          
      // The install home must hold an existing tmp directory; otherwise FileOutputStream throws,
      // and the catch below returns null.
      String tmpFile = odInstHome + File.separator+ "tmp" + File.separator;
  
      // The same fixed file is overwritten on every call, which is why the method is synchronized.
      tmpFile = tmpFile + ".serialize";
      
      // If writing fails, for example because an element is not Serializable, the stack trace is
      // printed and null is returned instead of a partial string.
      try {
        FileOutputStream fout = new FileOutputStream(tmpFile);
        ObjectOutputStream oos = new ObjectOutputStream(fout);
        oos.writeObject(obj);
        oos.close();
        fout.close();
        
      } catch(Exception e) {
        e.printStackTrace();
        return null;
      }
      
      //parse through the file and read the object into a string 
      try {
        // ISO-8859-1 maps each byte 0 to 255 to the char of the same value, so byte 0xAC becomes
        // char U+00AC and the string length equals the file length in bytes.
        InputStreamReader fr = new InputStreamReader(new FileInputStream(tmpFile), "ISO-8859-1");
        BufferedReader br = new BufferedReader(fr);
        BufferedWriter bw = new BufferedWriter(sw);
        // Copies one char at a time until read returns -1 at end of file.
        for (int c = br.read(); c != -1; c = br.read()) {
          bw.write(c);
        }
        // bw is closed last, and that close flushes its buffered chars into sw; closing a
        // StringWriter has no effect, so sw still holds the full text when read below.
        fr.close();
        br.close();
        sw.close();
        bw.close();
        
      } catch(IOException e) {
        e.printStackTrace();
        return null;
        
      }
      TDeploySvrEngine.log("Object ="+sw.toString());
      
      return sw.toString(); 

    }
    
    /*******
     * This method de serializes the vector by writing the string
     * to the .deSerialize file and reading it back,
     * and returns Vector which is de serialized from file
     ******/
    public static synchronized Vector vectorDeSerialize(String vectorStr) {
    
    TDeploySvrEngine.log("unserializing the Vector ");
    String odInstHome = TDeploySvrEngine.getOdInstHome();
        
    String tmpFile = odInstHome + File.separator+ "tmp" + File.separator;

    tmpFile = tmpFile + ".deSerialize";
    
    Vector newVector = new Vector();
            
    try {
    
      FileOutputStream fos = new FileOutputStream(tmpFile);

      // Encoding with the same charset turns each char back into its original byte, which rebuilds
      // the exact stream that vectorSerialize read.
      OutputStreamWriter fw = new OutputStreamWriter(fos, "ISO-8859-1");
      
      int vectorStrLen = vectorStr.length();
      
      fw.write(vectorStr, 0, vectorStrLen);
      fw.flush();
      fw.close();
      fos.close();
      
    } catch(UnsupportedEncodingException e) {
    
      TDeploySvrEngine.log("Exception in deSerialize");
      e.printStackTrace();
      return null;
      
    } catch(IOException e) {
    
      TDeploySvrEngine.log("Exception in deSerialize");
      e.printStackTrace();
      return null;
    }
    
    try {
    
      FileInputStream fin = new FileInputStream(tmpFile);
      ObjectInputStream ois = new ObjectInputStream(fin);
      // readObject rebuilds whatever object the stream holds; if it is not a Vector, the cast
      // throws ClassCastException, which the catch below turns into null.
      newVector = (Vector) ois.readObject();
      
      ois.close();
      fin.close();
      return newVector;
      
    } catch(Exception e) {
    
      TDeploySvrEngine.log("Exception in deSerialize");
      
      e.printStackTrace();
      return null;
    }

  }
  
      
    /**
    
     * This method serializes a Map to a file 
     * and returns a String which is read from file
     * 
     ***/
    
    public static synchronized String mapSerialize(Map obj) {
      
      TDeploySvrEngine.log("serializing map  object ");
      
      StringWriter sw = new StringWriter();
      
      String odInstHome = TDeploySvrEngine.getOdInstHome();
          
      String tmpFile = odInstHome + File.separator+ "tmp" + File.separator;
  
      // Uses a file name distinct from the Vector methods' files, so map and vector calls do not
      // write to the same temp file.
      tmpFile = tmpFile + ".serializemap";
      
      try {
        FileOutputStream fout = new FileOutputStream(tmpFile);
        ObjectOutputStream oos = new ObjectOutputStream(fout);
        oos.writeObject(obj);
        oos.close();
        fout.close();
        
      } catch(Exception e) {
        e.printStackTrace();
        return null;
      }
      
      //parse through the file and read the object into a string 
      try {
        InputStreamReader fr = new InputStreamReader(new FileInputStream(tmpFile), "ISO-8859-1");
        BufferedReader br = new BufferedReader(fr);
        BufferedWriter bw = new BufferedWriter(sw);
        for (int c = br.read(); c != -1; c = br.read()) {
          bw.write(c);
        }
        fr.close();
        br.close();
        sw.close();
        bw.close();
        
      } catch(IOException e) {
        e.printStackTrace();
        return null;
        
      }
      TDeploySvrEngine.log("Object ="+sw.toString());
      
      return sw.toString(); 

    }
    
    
    
    /**
    
    * This method de serializes a Map by writing the string to 
    * a file and reading it back
    
    **/
    public static synchronized Map mapDeSerialize(String mapStr) {
    
    TDeploySvrEngine.log("unserializing the Map ");
    String odInstHome = TDeploySvrEngine.getOdInstHome();
        
    String tmpFile = odInstHome + File.separator+ "tmp" + File.separator;

    tmpFile = tmpFile + ".deSerilaizeMap";
    
    Map newMap = new HashMap();
            
    try {
    
       
      FileOutputStream fos = new FileOutputStream(tmpFile);

      OutputStreamWriter fw = new OutputStreamWriter(fos, "ISO-8859-1");
      
      int mapStrLen = mapStr.length();
      
      fw.write(mapStr, 0, mapStrLen);
      fw.flush();
      fw.close();
      fos.close();
      
    } catch(UnsupportedEncodingException e) {
    
      TDeploySvrEngine.log("Exception in deSerialize");
      e.printStackTrace();
      return null;
      
    } catch(IOException e) {
    
      TDeploySvrEngine.log("Exception in deSerialize");
      e.printStackTrace();
      return null;
    }
    
    try {
    
      FileInputStream fin = new FileInputStream(tmpFile);
      ObjectInputStream ois = new ObjectInputStream(fin);
      // Only a serialized HashMap passes this cast; any other Map type raises ClassCastException,
      // and the catch below returns null.
      newMap = (HashMap) ois.readObject();
      
      ois.close();
      fin.close();
      return newMap;
      
    } catch(Exception e) {
    
      TDeploySvrEngine.log("Exception in deSerialize");
      
      e.printStackTrace();
      return null;
    }

  }

  
  /**
   * Round-trips a Vector of 400 strings (200 loops, two adds each) and a HashMap through the four
   * methods and prints each result.
   */
  public static void main(String[] args) {
    
    Vector v = new Vector();
    for (int k=0; k < 200; k++) {
      v.add("10");
      v.add("10");
    }
    String serializedStr = TSerialize.vectorSerialize(v);
    System.out.println("de-Serilaizing Vector");
    
    Vector v1 = TSerialize.vectorDeSerialize(serializedStr);
    
    System.out.println(v1.toString());
    
    HashMap map = new HashMap();
    for (int j=0;j < 200;j++) {
       // Every put reuses the key "test", so the map ends with one entry, not 200.
       map.put("test", "xxxx");
     
    }
    
    serializedStr = TSerialize.mapSerialize(map);
    
    Map map1 = TSerialize.mapDeSerialize(serializedStr);
    
    System.out.println(map1.toString());
    

  }
}
